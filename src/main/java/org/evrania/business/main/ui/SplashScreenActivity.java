/*
 * Startup screen that shows the app version and a three-dot animated indicator while
 * SplashPresenterImpl initialises, then routes to PIN creation, PIN entry or the intro screen from
 * onModelInitComplete. It is also the Java peer of a Mono-managed class: the static block
 * registers it, the constructor activates the managed side and onPostCreate calls the native
 * n_onCreate. With a stored token the request starts at once. Without one, it subscribes to
 * EventBus and waits for a refreshedToken event, showing an error first if offline. The indicator
 * task starts in onPostCreate and onRestart and is cancelled in onStop, and the bus subscription
 * is dropped in onDestroy.
 */
package org.evrania.business.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.matthewtamlin.sliding_intro_screen_library.SelectionIndicator;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.presenters.SplashPresenterImpl;
import org.evrania.business.main.ui.interfaces.IBaseView;
import org.evrania.business.main.ui.interfaces.ISplashView;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.Connectivity;

public class SplashScreenActivity extends BLActivity implements IGCUserPeer, IBaseView, ISplashView {

    /**
     * Handed to mono.android.Runtime.register together with this class in the static block below.
     */
    static final String __md_methods;

    private LinearLayout errorLayout;
    private TextView errorView;
    private SelectionIndicator progressBar;
    /**
     * Holds objects passed to monodroidAddReference; created on first add and emptied, not
     * dropped, by monodroidClearReferences.
     */
    ArrayList refList;

    private SplashPresenterImpl splashPresenter;
    private Button tryAgainButton;
    /**
     * Set only in the no-token branch, so onDestroy unregisters only an instance that was actually
     * registered.
     */
    private boolean registeredOnBus;
    /**
     * Kept so onStop can cancel it; each startAsyncProgress call replaces it with a new task.
     */
    private AsyncTask<Void, Integer, Void> progressTask;

    // Регистрация класса в среде Mono
    static {
        __md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n";
        mono.android.Runtime.register("MD.Mono.Android.SplashScreenActivity, MD.Android, Version=1.0.0.0, Culture=ru-Ru, PublicKeyToken=null",
                SplashScreenActivity.class, __md_methods);
    }

    public SplashScreenActivity() throws Throwable {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
        // The managed counterpart is activated only when the runtime class is exactly this one,
        // not a subclass.
        if (getClass() == SplashScreenActivity.class) {
            TypeManager.Activate("MD.Mono.Android.SplashScreenActivity, MD.Android, Version=1.0.0.0, Culture=ru-Ru, PublicKeyToken=null",
                    "", this, new Object[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        finishActivityIfTaskIsnotRoot(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are looked up first because getProgress, showError and the indicator task all read
        // these fields.
        initViews();
        try {
            splashPresenter = new SplashPresenterImpl(this, this);
            // Runs the managed onCreate logic after the presenter exists.
            n_onCreate(savedInstanceState);
            startAsyncProgress();
            // A non-empty stored token takes the same path as a bus event by calling getToken
            // directly, so no bus registration happens.
            if (!PreferencesHelper.getToken(getContext()).isEmpty()) {
                getToken(EventTypes.refreshedToken);
            } else {
                // When offline, the indicator is hidden and the error with its retry button is
                // shown. The bus registration still follows, so a later refreshedToken event
                // starts the request.
                if (!NetHelper.isOnline()) {
                    getProgress().setVisibility(View.GONE);
                    showError(true, getString(R.string.server_connection_error));
                }
                EventBus.getBus().register(this);
                registeredOnBus = true;
            }
        } catch (java.lang.VerifyError exception) {
            // On a VerifyError the rest of the block is skipped and only the message is logged.
            Log.d("VerifyError", exception.getMessage());
        }
    }

    @Subscribe
    public void getToken(EventTypes event) {
        // Other event values are ignored. The indicator is shown again if the offline branch had
        // hidden it.
        if (event == EventTypes.refreshedToken) {
            if (getProgress().getVisibility() == View.GONE)
                getProgress().setVisibility(View.VISIBLE);
            splashPresenter.initRequest();
        }
    }

    @Override
    public void initViews() {
        progressBar = (SelectionIndicator) findViewById(R.id.preloader_bar);
        errorLayout = (LinearLayout) findViewById(R.id.login_activity_error_layout);
        errorView = (TextView) findViewById(R.id.splash_activity_error_text_view);
        TextView versionApp = (TextView) findViewById(R.id.app_version);
        versionApp.setText(getString(R.string.title_version) + getVersionName());
        tryAgainButton = (Button) findViewById(R.id.splash_activity_try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts the presenter request again and shows the indicator; the error
                // layout is left as it is here.
                splashPresenter.initRequest();
                getProgress().setVisibility(View.VISIBLE);
            }
        });
    }

    private String getVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    @Override
    public void onModelInitComplete(boolean authenticated) {
        // A chat screen opened from a push or restored skips all routing.
        if (ChatActivity.openedFromPush || ChatActivity.activityWasRestored) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("123", MODE_PRIVATE);
        // Authenticated with no stored "pin" goes to CreatePinActivity, but only when a login is
        // saved; otherwise nothing opens. Authenticated with a stored pin and a non-empty last pin
        // goes to PIN entry. Everything else, including every unauthenticated case, clears the
        // last pin and opens the intro. For example, authenticated with a stored pin but an empty
        // last pin lands in the final branch.
        if (authenticated && sharedPreferences.getString("pin", "").equals("")) {
            if (!PreferencesHelper.getLogin().isEmpty()){
                startActivity(new Intent(SplashScreenActivity.this, CreatePinActivity.class));
            }
        } else if (authenticated && !PreferencesHelper.getLastPin().isEmpty()) {
            startEnterPin();
        } else {
            PreferencesHelper.clearLastPin();
            startIntroScreen();
        }
    }

    @Override
    public void startEnterPin() {
        Intent enterPinIntent = new Intent(SplashScreenActivity.this, EnterPinActivity.class);
        startActivity(enterPinIntent);
    }

    @Override
    public void startIntroScreen() {
        Intent intent = new Intent(SplashScreenActivity.this, IntroActivity.class);
        startActivity(intent);
    }

    @Override
    public void textChangeListeners() {
    }

    @Override
    public void startAsyncProgress() {
        progressTask = new ProgressBarTask(this).execute();
    }

    @Override
    public void showError(final boolean show, final String uiMessage) {
        // runOnUiThread lets the presenter call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                tryAgainButton.setVisibility(show ? View.VISIBLE : View.GONE);
                // Without the indicator above it, the error block gets 150 px of top padding to
                // keep its position.
                if (progressBar.getVisibility() == View.GONE)
                    errorLayout.setPadding(0, 150, 0, 0);
                errorView.setText(uiMessage);
            }
        });
    }

    /**
     * Moves the indicator through items 0, 1, 2, one step every 250 ms, so one full round takes
     * 750 ms. The loop ends after the round in which the task is cancelled (onStop).
     */
    private class ProgressBarTask extends AsyncTask<Void, Integer, Void> {
        /**
         * The weak reference lets onProgressUpdate skip updates once the activity has been
         * collected.
         */
        WeakReference<SplashScreenActivity> mActivity;
        private int[] nextItem = new int[]{0, 1, 2};

        public ProgressBarTask(SplashScreenActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                for (int i = 0; i < nextItem.length; i++) {
                    publishProgress(nextItem[i]);
                    SystemClock.sleep(250);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mActivity.get() != null) {
                try {
                    // A NullPointerException here, for example before the indicator view exists,
                    // is logged instead of ending the task.
                    progressBar.setActiveItem(values[0], true);
                } catch (NullPointerException exception) {
                    Log.d("NullPointerException", exception.getMessage());
                }
            }
        }

    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public void monodroidAddReference(Object obj) {
        if (refList == null) {
            // Created lazily on the first reference.
            refList = new ArrayList<>();
        }
        refList.add(obj);
    }

    @Override
    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public SelectionIndicator getProgress() {
        return progressBar;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The indicator runs only while the screen is shown; onRestart starts it again.
        if (progressTask != null) {
            // cancel(false) does not interrupt the current sleep; the loop stops at its next
            // isCancelled check.
            progressTask.cancel(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh task is needed because an AsyncTask instance can be executed only once.
        startAsyncProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag prevents unregistering an object that was never registered, which Otto rejects.
        if (registeredOnBus) {
            EventBus.getBus().unregister(this);
        }
    }

    // Реализован в управляемой части Mono
    private native void n_onCreate(Bundle p0);

}
