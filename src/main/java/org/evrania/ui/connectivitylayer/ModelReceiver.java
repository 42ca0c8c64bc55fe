package org.evrania.ui.connectivitylayer;

/**
 * onStart comes before the request; onResponse delivers the final result.
 */
public abstract class ModelReceiver {


    /**
     * final response callback
     */
    protected abstract void onResponse(Object model);

    /**
     * callback before request is sent to server
     */
    protected void onStart(Object model) {}


}
