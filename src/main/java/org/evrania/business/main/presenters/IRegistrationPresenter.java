/*
 * Declares sending the registration request and registering its result listener.
 */
package org.evrania.business.main.presenters;

public interface IRegistrationPresenter {
    void sendRequestRegistration();

    void registerAccountListener();
}
