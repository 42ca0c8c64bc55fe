/*
 * Generic single-method callback that receives one argument of type T.
 */
package org.evrania.ui;

public interface IAction<T> {
	public void Invoke(T Argument);
}
