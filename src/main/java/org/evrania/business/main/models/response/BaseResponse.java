/*
 * Holds the error code and description that Gson fills from a server reply's ErrorCode and
 * ErrorDescription fields.
 */
package org.evrania.business.main.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Общая часть ответов сервера: код ошибки (0 - успех) и её описание.
 */

public class BaseResponse {

    /**
     * Gson matches by these JSON names, so renaming the Java fields does not change parsing.
     */
    @SerializedName("ErrorCode")
    private int errorCode;

    @SerializedName("ErrorDescription")
    private String errorDescription;

    public BaseResponse(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

}
