/*
 * Declares success and error event handlers, a request starter and a reaction to error codes.
 */
package org.evrania.business.main.presenters;

import org.evrania.business.main.enums.EventTypes;

public interface IBasePresenter {
    void onSuccessHandler(EventTypes eventTypes);

    void onErrorHandler(EventTypes eventTypes);

    void baseRequest();

    void handleErrorCode();
}
