/*
 * Gson-mapped registration answer that carries an access token, expiry, firm id and refresh token
 * from the JSON keys AccessToken, ExpiresIn, FirmId and RefreshToken. These sit on top of
 * BaseResponse's error code and description.
 */
package org.evrania.business.main.models.response;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends BaseResponse{

    @SerializedName("AccessToken")
    private String accessToken;
    @SerializedName("ExpiresIn")
    private int expiresIn;
    @SerializedName("FirmId")
    private int firmId;
    @SerializedName("RefreshToken")
    private String refreshToken;

    /**
     * Sets only the error pair; the token fields stay null and the ints stay 0 until Gson or the
     * setters fill them.
     */
    public RegisterResponse(int errorCode, String errorDescription) {
        super(errorCode, errorDescription);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getFirmId() {
        return firmId;
    }

    public void setFirmId(int firmId) {
        this.firmId = firmId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
