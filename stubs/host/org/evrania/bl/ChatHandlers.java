/*
 * Business-logic stand-in: chat requests (see BusinessLogic).
 */
package org.evrania.bl;

final class ChatHandlers {

    private ChatHandlers() {
    }

    static void register(BusinessLogic bl) {
    }
}
