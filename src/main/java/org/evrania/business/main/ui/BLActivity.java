package org.evrania.business.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import java.util.ArrayList;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.Connectivity;

/**
 * Базовая activity
 */
public class BLActivity extends AppCompatActivity {

    private Connectivity connectivity = Connectivity.getConnectivity();
    private boolean keySet;
    public ArrayList<String> keys = new ArrayList<>();

    /**
     * Only the first call records its key; keySet then stays true, so every later call does
     * nothing.
     */
    public void AddKey(String key) {
        if (!keySet) {
            keys.add(key);
            keySet = true;
        }
    }

    protected Toolbar toolbar;

    @Override
    protected void onResume() {
        super.onResume();
        // The shared Connectivity is pointed at this activity each time it comes back to the
        // foreground.
        connectivity.setContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keys collected through AddKey are handed to Connectivity when this activity is
        // destroyed.
        connectivity.removeCurrent(keys);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Nullable
    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Универсальный показ Toast
     *
     * @param context  Context
     * @param massage  String
     */
    protected void showToast(Context context, String massage) {
        Toast.makeText(context, massage, Toast.LENGTH_SHORT).show();
    }

    protected void checkConnection() {
        int res = R.string.server_error;
        if (!NetHelper.isOnline()) {
            // The toast uses the application context and shows the server_error text only when
            // NetHelper reports no connection.
            Toast.makeText(MDApplication.getContext(), res, Toast.LENGTH_SHORT).show();
        }
    }

    private ProgressDialog loader;

    /**
      * Старт ProgressDialog если активити ещё живо,
      * стоп - отменить loader
      * или если он ещё не показан
      *
      * @param activity Activity
      */
    protected void showBeforeDestroyActivityProgressDialog(Activity activity) {
        // A new dialog is made only when none is kept, so a second call reaches the shown one; the
        // posted lambda reads the field when it runs, not when it was posted.
        if (loader == null) {
            loader = new ProgressDialog(activity);
            loader.setMessage("Пожалуйста, подождите…");
            loader.setCancelable(true);
        }
        // Nothing is shown for an activity that is already finishing.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if(loader != null) {
                    // The call toggles: a dialog that is not showing is shown, and one that is
                    // showing is dismissed and cleared.
                    if (!loader.isShowing()) {
                        loader.show();
                    } else {
                        loader.dismiss();
                        loader = null;
                    }
                }
            });
        }
    }

    protected void dismissLoaderOnDestroyActivityOrSuccessFromServer(Activity activity) {
        // Posted to the UI thread, so it can be called from any thread; once loader is null,
        // further calls do nothing.
        activity.runOnUiThread(() -> {
            if (loader != null) {
                loader.dismiss();
                loader = null;
            }
        });
    }

    protected void cancelCustomLoader(final ProgressDialog dialog) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Если стек не пуст, т.е. таска не root, закрываем текущее активити,
     * чтобы вернуть в последнюю активити из стека
     * @param activity
     */
    protected void finishActivityIfTaskIsnotRoot(Activity activity) {
        // The check uses the activity passed in, while finish() closes this one.
        if (!activity.isTaskRoot()) {
            finish();
        }
    }
}
