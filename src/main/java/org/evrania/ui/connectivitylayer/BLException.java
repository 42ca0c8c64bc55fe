/*
 * Carries a request failure to UI callbacks: a message meant for display, a numeric error code, an
 * optional response model and an optional wrapped Throwable. BaseReceiver builds one from a
 * response header whose error code is positive, and ProgressReceiver prefers the nested
 * exception's message over the UI message when choosing what to show.
 */
package org.evrania.ui.connectivitylayer;

public class BLException extends Throwable
{
    private int mErrorCode;
    private String mUIMessage;
    private Object mModel;
    private Throwable mNestedException;

    public BLException() {
    }

    public BLException(Throwable nestMe)
    {
        mNestedException = nestMe;
    }

    public BLException(String uiMessage, int ErrorCode, Object model)
    {
        mErrorCode = ErrorCode;
        mUIMessage = uiMessage;
        mModel = model;
    }

    public BLException(String uiMessage, int ErrorCode) {
        this(uiMessage, ErrorCode, null);
    }

    /**
     * Message-only failures get error code -1, outside the positive codes taken from response
     * headers; the no-argument and Throwable constructors leave the code at 0 and the message
     * null.
     */
    public BLException (String uimessage)
    {
        mErrorCode = -1;
        mUIMessage = uimessage;
    }

    public String getUIMessage() {
        return mUIMessage;
    }

    public void setUIMessage(String mUIMessage) {
        this.mUIMessage = mUIMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public Throwable getNestedException() {
        return mNestedException;
    }

    public void setNestedException(Throwable mNestedException) {
        this.mNestedException = mNestedException;
    }



    @Override
    public String toString() {
        return "BLException{" +
                "mUIMessage='" + mUIMessage + '\'' +
                ", mErrorCode=" + mErrorCode +
                ", mNestedException=" + (mNestedException == null ? "null" : mNestedException.getMessage()) +
                '}';
    }

    public Object getModel() {
        return mModel;
    }
}
