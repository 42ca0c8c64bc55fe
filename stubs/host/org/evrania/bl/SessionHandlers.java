/*
 * Business-logic stand-in: start and session requests (see BusinessLogic).
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

final class SessionHandlers {

    private SessionHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelInit.class, (request, store) -> request.toBuilder()
                .setIsUserAuthenticated(store.session != null).build());
    }
}
