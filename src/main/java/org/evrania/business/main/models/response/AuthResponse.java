/*
 * Gson-mapped authentication answer that adds a firm id, refresh token and access token, read from
 * the JSON keys FirmId, RefreshToken and AccessToken, to BaseResponse's error code and
 * description. BasePresenter saves the firm id and refresh token from it after each answer.
 */
package org.evrania.business.main.models.response;

import com.google.gson.annotations.SerializedName;

public class AuthResponse extends BaseResponse {
    @SerializedName("FirmId")
    private int firmId;

    @SerializedName("RefreshToken")
    private String refreshToken;

    @SerializedName("AccessToken")
    private String accessToken;

    /**
     * Passes the error pair up to BaseResponse and sets the three auth fields directly.
     */
    public AuthResponse(int errorCode, String errorDescription, int firmId, String refreshToken, String accessToken) {
        super(errorCode, errorDescription);
        this.firmId = firmId;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

    public int getFirmId() {
        return firmId;
    }

    public void setFirmId(int firmId) {
        this.firmId = firmId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
