/*
 * Declares the Retrofit endpoints for a token refresh, account registration and logon; each one
 * deserializes its answer into AuthResponse.
 */
package org.evrania.business.main.models.service;

import org.evrania.business.main.models.request.RegisterRequest;
import org.evrania.business.main.models.response.AuthResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitService {
    String baseUrl = "https://m.accounting.example";

    /**
     * Sends both tokens as URL query parameters of a GET request.
     */
    @GET("/Auth/Refresh")
    Call<AuthResponse> sendInitRequest(@Query("refreshToken") String refreshToken,
                                       @Query("pushToken") String token);

    /**
     * Sends RegisterRequest as the request body through the configured converter.
     */
    @POST("/Registration/RegisterAccount")
    Call<AuthResponse> sendRequestRegister(@Body RegisterRequest registerRequest);

    /**
     * Form-encoded POST: the three values go in the body as the fields userName, password and
     * pushToken, not in the URL.
     */
    @FormUrlEncoded
    @POST("/Auth/LogOn")
    Call<AuthResponse> sendRequestLogOn(@Field("userName") String userName,
                                        @Field("password") String password,
                                        @Field("pushToken") String pushToken);
}
