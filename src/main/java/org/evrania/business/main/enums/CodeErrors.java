/*
 * Pairs server error codes with text. The outer constants hold English messages, and the nested
 * Response constants hold the numeric codes. Constants in the two enums that share a number in
 * their names belong together, for example AUTH_ERROR_30100 and ERROR_30100. Nothing in the code
 * links one enum to the other, so a caller has to match them by that number.
 */
package org.evrania.business.main.enums;

public enum CodeErrors {

    SERVER_SUCCESS_0("success"),
    SYSTEM_ERROR_10000("service error"),
    SYSTEM_ERROR_10101("field not be null"),
    CONFIGURATION_ERROR_10100("current version of mobile application not support.Please update app"),
    AUTH_ERROR_30100("Login or password are wrong"),
    AUTH_ERROR_30101("Error in update the token"),
    AUTH_ERROR_30200("Your account not supported work with mobile app"),
    AUTH_ERROR_30201("You are not auth"),
    AUTH_ERROR_30300("The subcribe was expired"),
    AUTH_ERROR_30700("You are not permission for this action");


    String error;

    CodeErrors(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }


    /**
     * Numeric codes, where 0 means success; each constant stores the number given in its name.
     */
    public enum Response {
        OK(0),
        ERROR_10000(10000),
        ERROR_10101(10101),
        ERROR_10100(10100),
        ERROR_30100(30100),
        ERROR_30101(30101),
        ERROR_30200(30200),
        ERROR_30201(30201),
        ERROR_30300(30300),
        ERROR_30700(30700);

        int codeError;

        Response(int code) {
            this.codeError = code;
        }

        public int getCodeError() {
            return codeError;
        }

        /**
         * Returns 0, the OK code, on whichever constant it is called.
         */
        public int getSuccessCode() {
            return OK.getCodeError();
        }
    }


}
