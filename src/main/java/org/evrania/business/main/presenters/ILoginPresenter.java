/*
 * Declares sending the authentication request and registering its result listeners.
 */
package org.evrania.business.main.presenters;

public interface ILoginPresenter {
    void sendRequestAuth();

    void authListener();
}
