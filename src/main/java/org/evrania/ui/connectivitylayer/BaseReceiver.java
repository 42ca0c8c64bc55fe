package org.evrania.ui.connectivitylayer;

import android.util.Log;

import java.lang.reflect.Method;

import org.evrania.ui.utils.L;

/**
 * Model classes report errors through a public getResponseHeader() method, found by reflection.
 */
public abstract class BaseReceiver extends ModelReceiver {


    /**
     * Override onResponse only if you need anything else
     * than checking response header for error
     * and then invoking onComplete() or onError()
     * @param model Model to receive
     */
    @Override
    public void onResponse(Object model) {

        // A null model triggers neither onComplete nor onError.
        if (model != null) {
            L.d("onResponse()" + model.getClass() );
            Types.ResponseHeader responseHeader = null;

            try {
                Method m = model.getClass().getMethod("getResponseHeader");
                responseHeader = (Types.ResponseHeader) m.invoke(model);
                L.d("Retrieved ResponseHeader");
            } catch (Exception e) {
                L.e(e);
            }

            // Only a positive error code counts as an error; zero or negative means success.
            if (responseHeader != null && responseHeader.getErrorCode() > 0) {
                L.d("ResponseHeader has error = " + responseHeader.getErrorCode());
                L.d("Description = " + responseHeader.getErrorDescription());
                L.d("Invoking onError()");
                onError(new BLException(responseHeader.getErrorDescription(), responseHeader.getErrorCode(), model));
            } else {
                L.d("Invoking onComplete()");
                onComplete(model);
            }
        }

    }

    /**
     * callback. Override if you need an access to response.
     */
    protected void onComplete(Object model){}

    /**
     * callback. Override to catch exception.
     */
    protected void onError(BLException e) {
        Log.d("LOG_", String.valueOf(e.getUIMessage()));
    }

}
