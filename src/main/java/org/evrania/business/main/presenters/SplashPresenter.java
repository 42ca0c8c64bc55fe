/*
 * Declares the callback a splash presenter gets when its view starts.
 */
package org.evrania.business.main.presenters;

public interface SplashPresenter {
    void onStartView();
}
