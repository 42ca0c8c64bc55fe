package org.evrania.bl;

/** Reads the BL stand-in's session from its store, for tests' assertions. */
public final class SessionInStore {

    private SessionInStore() {
    }

    /** The signed-in account's login, or null when nobody is signed in. */
    public static String login() {
        Store.Account account = BusinessLogic.get().store().session;
        return account == null ? null : account.login;
    }

    /** The PIN stored for the signed-in account. */
    public static String pin() {
        return BusinessLogic.get().store().session.pin;
    }

    /** The signed-in firm's legal form and tax system, e.g. "Company USN". */
    public static String firm() {
        Store.Firm firm = BusinessLogic.get().store().firm();
        return firm.requisites.getLegalType() + " " + firm.taxSystem;
    }
}
