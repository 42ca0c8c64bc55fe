package org.evrania.bl;

/** Reads the signed-in firm's bank requests from the BL stand-in's store, for tests' assertions. */
public final class BankInStore {

    private BankInStore() {
    }

    /** How many times the firm asked its banks for statements. */
    public static int statementRequests() {
        return BusinessLogic.get().store().firm().statementRequests.size();
    }
}
