/*
 * Holds a result code and an authenticated-user flag, exposed only through getters.
 */
package org.evrania.business.main.models.response;

public class InitResponse {

    private int code;
    private boolean userIsAuth;

    public int getCode() {
        return code;
    }

    public boolean isUserIsAuth() {
        return userIsAuth;
    }
}
