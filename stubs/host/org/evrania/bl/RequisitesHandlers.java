/*
 * Business-logic stand-in: the signed-in firm's requisites (see BusinessLogic).
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

final class RequisitesHandlers {

    private RequisitesHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelGetFirmRequisites.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            return request.toBuilder().setFirmRequisitesInfo(firm.requisites).build();
        });
    }
}
