/*
 * Shows a modal wait dialog while a request runs and reports the outcome with a toast. onStart
 * creates the dialog once, posts its show to the main looper and arms a six-second dismiss timer;
 * BaseReceiver then routes each response to onComplete or onError, and both dismiss the dialog.
 * The dialog and context fields are shared by these callbacks, the timer and the cancel listener,
 * and after a cancel both are null, so later callbacks show nothing.
 */
package org.evrania.ui.connectivitylayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.evrania.ui.utils.L;

public class ProgressReceiver extends BaseReceiver {

    private ProgressDialog progressDialog;
    private Context context;

    public ProgressReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Object model) {
        super.onResponse(model);
    }


    @Override
    protected void onComplete(Object model) {
        if (model != null) {
            L.d("ProgressReceiver onComplete()", model.getClass().getSimpleName());
        }
        super.onComplete(model);
        // An IllegalArgumentException from dismiss is swallowed so completion still reaches the
        // connectivity check below.
        if (progressDialog != null && progressDialog.isShowing() && context != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }

        if (!isOnline()) {
            try {
                if (context != null)
                    Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    protected void onError(BLException exception) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                // Unlike onComplete, the error path drops the dialog, so the next onStart builds a
                // fresh one.
                progressDialog = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (exception != null) {
            L.e("ProgressReceiver onError()", exception.toString());
        }

        // A nested exception wins: its message, or its class's simple name when that is null, so a
        // bare NullPointerException shows "NullPointerException". Without one, a UI message
        // containing "40900" is swapped for a fixed text. The default text remains only when
        // exception is null.
        String msg = "Ошибка при выполнении запроса";
        if (exception != null) {
            if (exception.getNestedException() == null) {
                if (exception.getUIMessage().contains("40900"))
                    msg = "Контрагент вашего счета не совпадает с контрагентом в договоре";
                else msg = exception.getUIMessage();
            } else {
                msg = exception.getNestedException().getMessage();
                if (msg == null) msg = exception.getNestedException().getClass().getSimpleName();
            }
        }

        Log.d("ProgressReciver onError", msg);

        try {
            // Being offline overrides whatever message was chosen above.
            if (!isOnline()) msg = context
                    .getString(R.string.connection_error);

            if (context != null) Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {

        }


    }


    /**
     * Before onStart has built the dialog this has no effect, because the field is still null.
     */
    protected void setCancelable(boolean flag) {
        if (progressDialog != null) progressDialog.setCancelable(flag);
    }


    @Override
    protected void onStart(Object model) {

        if (model != null)
            L.d("ProgressReceiver onStart()", model.getClass().getSimpleName());


        String msg = "Пожалуйста, подождите…";
        if (progressDialog == null && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling drops both dialog and context, which turns the later UI steps in every
            // callback into no-ops.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    context = null;
                }
            });
            progressDialog.setMessage(msg);
        }

        if (progressDialog != null && context != null) {
            // Context must be an Activity here; the isFinishing check inside run avoids showing
            // over an activity that is closing.
            final Activity stateActivity = (Activity) context;
            if (!progressDialog.isShowing()) {
                // The show is posted to the main looper, so onStart may run on another thread.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!stateActivity.isFinishing()) progressDialog.show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // A failed show drops the dialog so a later onStart can rebuild it.
                            if( progressDialog != null ) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                });
            }
            timeOutDismiss();
        }
    }

    /**
     * Each call starts a new Timer whose task reads the shared field when it fires, so it
     * dismisses whichever dialog is current after 6000 ms.
     */
    private void timeOutDismiss() {
        //dismisses the dialog after 6 seconds if it is still showing
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 6000);
    }

    public boolean isOnline() {
        // Without a context this reports online, so the connection-error toasts are skipped.
        boolean isOnline = true;
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isOnline = netInfo != null && netInfo.isConnected();
        }
        return isOnline;
    }
}
