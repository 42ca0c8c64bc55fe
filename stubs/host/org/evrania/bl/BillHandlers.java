/*
 * Business-logic stand-in: bill requests (see BusinessLogic).
 */
package org.evrania.bl;

final class BillHandlers {

    private BillHandlers() {
    }

    static void register(BusinessLogic bl) {
    }
}
