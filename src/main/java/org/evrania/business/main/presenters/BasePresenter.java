/*
 * Base Retrofit callback for presenters. On each answer it stores the response and persists the
 * firm id and refresh token when the body is an AuthResponse holding both. It then posts
 * answerSuccess or answerError on the EventBus from the main thread. Success means a non-null body
 * whose error code is 0, and transport failures always yield answerError. Subclasses read the
 * stored answer through getBaseResponse.
 */
package org.evrania.business.main.presenters;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Objects;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.callbacks.RetrofitCallback;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.business.main.models.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BasePresenter<T> implements RetrofitCallback<T> {
    private Response<T> response;
    private Response<BaseResponse> baseResponse;
    private ProgressDialog progressDialog;
    private final int successCode = 0;
    protected final int userIsNotAuth = 30201;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Both fields hold the same Response under two types; the typed field must be set before
        // saveFirmIdRefreshToken, which reads it.
        setBaseResponse((Response<BaseResponse>) response);
        setTypedResponse(response);
        saveFirmIdRefreshToken();
        progressDialog = new ProgressDialog(MDApplication.getContext());
        // a missing body (e.g. HTTP error) is reported as an error answer
        if (response.body() != null && ((BaseResponse) response.body()).getErrorCode() == successCode) {
            // Error code 0 marks success; the body is cast to BaseResponse, so T must extend it.
            sendServerEvent(EventTypes.answerSuccess);
        } else {
            Log.d("Error ", response.message());
            sendServerEvent(EventTypes.answerError);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // String.valueOf keeps the log call working when the throwable has no message.
        Log.d(call.toString(), String.valueOf(t.getMessage()));
        sendServerEvent(EventTypes.answerError);
    }

    private void handleProgressDialog() {
        if (progressDialog != null)
            if (!progressDialog.isShowing())
                progressDialog.show();
            else {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
    }

    protected Response<BaseResponse> getBaseResponse() {
        return baseResponse;
    }

    protected void setTypedResponse(Response<T> response) {
        this.response = response;
    }

    protected void setBaseResponse(Response<BaseResponse> baseResponse) {
        this.baseResponse = baseResponse;
    }

    private void sendServerEvent(EventTypes eventType) {
        // A main-looper Handler delivers events on the UI thread, whatever thread Retrofit called
        // back on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> EventBus.getBus().post(eventType));
    }

    private void saveFirmIdRefreshToken() {
        // instanceof is false for a null body, so answers without a body skip saving.
        if (response.body() instanceof AuthResponse) {
            int firmId = ((AuthResponse) response.body()).getFirmId();
            String refreshToken = ((AuthResponse) response.body()).getRefreshToken();
            // Saves only when both values are present: firm id 12 with a token is stored, but firm
            // id 0 or a null token leaves the stored pair as it was.
            if (firmId != 0 && refreshToken != null) {
                PreferencesHelper.saveFirmId(firmId);
                PreferencesHelper.saveRefreshToken(refreshToken);
            }
        }
    }

    protected void registerEvent(Objects objects) {
        EventBus.getBus().register(objects);
    }

    protected void unregisterEvent(Objects objects) {
        EventBus.getBus().unregister(objects);
    }
}
