/*
 * Main screen activity that holds a navigation drawer, a toolbar, a fragment container and a
 * search panel laid over the container. Back stack changes go through onFrontFragmentChanged,
 * which closes search and keeps fragmentTag, the tag cached in MDApplication and the main logo in
 * line with the fragment in front. The search panel is toggled from the menu action, and a text
 * watcher runs search on every change. Search picks a repository by the front fragment's tag and
 * refills one of three reusable adapters. Logout asks for confirmation, registers a connectivity
 * listener once and sends the request; either reply leads to logOut, which clears the stored
 * session and starts the login screen in a new task.
 */
package org.evrania.business.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.Constants;
import org.evrania.business.main.adapters.NavigationMenuAdapter;
import org.evrania.business.main.adapters.SearchBanksOperationsAdapter;
import org.evrania.business.main.adapters.SearchBillsAdapter;
import org.evrania.business.main.adapters.SearchContragentsAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BanksOperationsDTO;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.repository.BanksOperationsRepository;
import org.evrania.business.main.repository.BillsRepository;
import org.evrania.business.main.repository.ContragentsRepository;
import org.evrania.business.main.ui.fragments.MainFragment;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;

/**
 * Главный экран: боковое меню, тулбар и контейнер фрагментов (главная, банк, счета,
 * контрагенты). Поиск в тулбаре ищет по данным фрагмента, открытого сейчас.
 */
public class MainActivity extends BLActivity {

    /**
     * These tags are also the keys of search's switch, so a front fragment tagged Main, or with
     * any other tag outside Bank, Bills and Contragents, gets no search results.
     */
    private static final String MAIN_FRAGMENT_TAG = "Main";
    private static final String BANK_FRAGMENT_TAG = "Bank";
    private static final String BILLS_FRAGMENT_TAG = "Bills";
    private static final String CONTRAGENTS_FRAGMENT_TAG = "Contragents";
    /**
     * Passed to the contragents search adapter as the name of the screen that created it.
     */
    private static final String CALLER_ACTIVITY_NAME = "MainActivity";
    /**
     * Bundle key under which fragmentTag survives recreation; onCreate reads it back.
     */
    private static final String KEY_FRAGMENT_TAG = "fragment_tag";

    /**
     * Read and changed by NavigationMenuAdapter and MainActivityManager (logo and title).
     */
    public Toolbar toolbar;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Starts as the main tag so getFragmentTag has an answer before any switch; it is also the
     * last fallback in getFrontFragmentTag.
     */
    private String fragmentTag = MAIN_FRAGMENT_TAG;

    private LinearLayout searchPanel;
    private EditText searchField;
    private ListView searchList;
    private TextView searchEmpty;
    private SearchHelper searchHelper;
    private TextWatcher searchWatcher;
    private SearchBillsAdapter searchBillsAdapter;
    private SearchContragentsAdapter searchContragentsAdapter;
    private SearchBanksOperationsAdapter searchBanksOperationsAdapter;

    /**
     * Created on the first logout request and kept so that confirming again does not register a
     * second listener; logOut removes it and sets it back to null.
     */
    private Connectivity.ConnectivityListener logoutListener;

    /**
     * Runs before onCreate, so no view or layout exists yet.
     */
    public MainActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initToolbar();
        initSearchViews();
        // The adapter reads toolbar and getFragmentTag() in its constructor.
        initDrawer();

        // Registered before the first transaction, so each later back stack change, whether a
        // switch or a Back press, runs onFrontFragmentChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onFrontFragmentChanged);
        // On a fresh start the main fragment is added and the cached tag is set to match it. After
        // recreation the fragment manager restores the fragments itself, so only the tag is read
        // back, defaulting to Main if the key is missing.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new MainFragment(), MAIN_FRAGMENT_TAG)
                    .commit();
            MDApplication.getCache().put(Constants.FRAGMENT_TAG, MAIN_FRAGMENT_TAG);
        } else {
            fragmentTag = savedInstanceState.getString(KEY_FRAGMENT_TAG, MAIN_FRAGMENT_TAG);
        }
        // Must come after initSearchViews; with searchField still null, textListener would return
        // without attaching a watcher.
        textListener();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title set before setSupportActionBar, so the app label is not put in the logo's place.
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.logo_main_screen);
        setSupportActionBar(toolbar);
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing the toolbar puts the drawer icon in it; syncState in onPostCreate then matches
        // that icon to the drawer's state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        ListView navigationList = (ListView) findViewById(R.id.navigation_list);
        navigationList.setAdapter(new NavigationMenuAdapter(this, drawerLayout));
    }

    private void initSearchViews() {
        searchPanel = (LinearLayout) findViewById(R.id.main_search_panel);
        searchField = (EditText) findViewById(R.id.main_search_field);
        searchList = (ListView) findViewById(R.id.main_search_list);
        searchEmpty = (TextView) findViewById(R.id.main_search_empty);
        searchHelper = new SearchHelper(R.id.main_search_clear, searchField, this);
        searchHelper.clearSearchField();

        // The three adapters start empty and are reused; search refills the one for the front
        // fragment instead of building a new adapter on each keystroke.
        searchBillsAdapter = new SearchBillsAdapter(new ArrayList<BillsModelDTO>());
        searchContragentsAdapter = new SearchContragentsAdapter(new ArrayList<ContragentsDTO>(), CALLER_ACTIVITY_NAME);
        searchBanksOperationsAdapter = new SearchBanksOperationsAdapter(new ArrayList<BanksOperationsDTO>());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after onCreate because the drawer's saved open or closed state is restored only
        // once onCreate has returned.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its icon for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tag is saved; the fragments themselves are restored by the fragment manager.
        outState.putString(KEY_FRAGMENT_TAG, fragmentTag);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    /**
     * Keeps the tag, the cached tag and the main screen's logo in step with the fragment in front
     * after a switch or a Back press.
     */
    private void onFrontFragmentChanged() {
        // An open query is dropped on every change, since its results came from the previous
        // fragment's data.
        closeSearch();
        Fragment front = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment added without a tag leaves fragmentTag and the cache as they were, so search
        // keeps using the cached tag.
        if (front == null || front.getTag() == null) {
            return;
        }
        fragmentTag = front.getTag();
        MDApplication.getCache().put(Constants.FRAGMENT_TAG, fragmentTag);
        // Other screens change the logo and title, so coming back to the main fragment by Back
        // must restore the main logo and blank the title.
        if (front instanceof MainFragment) {
            toolbar.setLogo(R.mipmap.logo_main_screen);
            toolbar.setTitle("");
        }
    }

    /**
     * The tag of the fragment in R.id.container; a fragment added without a tag (the bank screen
     * opened from a card) is named by the cached tag.
     */
    private String getFrontFragmentTag() {
        Fragment front = getSupportFragmentManager().findFragmentById(R.id.container);
        if (front != null && front.getTag() != null) {
            return front.getTag();
        }
        Object cachedTag = MDApplication.getKeyCache(Constants.FRAGMENT_TAG);
        // Example: an untagged bank fragment in front, with "Bank" in the cache, yields "Bank";
        // with nothing cached, the last fragmentTag is returned.
        return cachedTag != null ? cachedTag.toString() : fragmentTag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both chat menu items open the same chats screen.
        if (id == R.id.chat_button || id == R.id.chat_answer_button) {
            startActivity(new Intent(this, ChatsActivity.class));
            return true;
        }
        if (id == R.id.action_search) {
            // The search action toggles: a second tap closes the panel and empties the query.
            if (isSearchShown()) {
                closeSearch();
            } else {
                openSearch();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isSearchShown() {
        return searchPanel != null && searchPanel.getVisibility() == View.VISIBLE;
    }

    private void openSearch() {
        searchPanel.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        }
        // Searches whatever text is already in the field; after closeSearch it is empty, which
        // only clears the result list.
        search(searchField.getText().toString());
    }

    /**
     * Hides the search panel and empties the query. Safe to call before the views exist.
     */
    public void closeSearch() {
        if (searchPanel == null) {
            return;
        }
        // The keyboard is hidden only when the panel was showing, but the clearing below runs
        // every time.
        if (searchPanel.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }
        searchPanel.setVisibility(View.GONE);
        // Clearing the text fires the watcher, and search on the empty query removes the list
        // adapter and hides the empty label.
        searchField.getText().clear();
        searchField.clearFocus();
    }

    /**
     * (Re)attaches the watcher that searches on every change of the query.
     */
    public void textListener() {
        if (searchField == null) {
            return;
        }
        // Removing the previous watcher first keeps a repeated call from running search twice for
        // each edit.
        if (searchWatcher != null) {
            searchField.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                searchHelper.hideClearDepends(s.toString());
                search(s.toString());
            }
        };
        searchField.addTextChangedListener(searchWatcher);
    }

    /**
     * Searches the saved data of the fragment in front: bills, contragents or bank operations.
     */
    private void search(String text) {
        // Trimming makes a query of only spaces count as empty, so "   " clears the results
        // instead of searching.
        String query = text.trim();
        if (query.isEmpty()) {
            searchList.setAdapter(null);
            searchEmpty.setVisibility(View.GONE);
            return;
        }
        // The tag is resolved on each keystroke, so the same query goes to another repository once
        // the front fragment changes.
        String tag = getFrontFragmentTag();
        if (tag == null) {
            return;
        }
        BaseAdapter adapter;
        boolean nothingFound;
        switch (tag) {
            case BILLS_FRAGMENT_TAG:
                ArrayList<BillsModelDTO> bills = BillsRepository.getRepos().search(query);
                searchBillsAdapter.updateAdapter(bills, this);
                adapter = searchBillsAdapter;
                nothingFound = bills.isEmpty();
                break;
            case CONTRAGENTS_FRAGMENT_TAG:
                ArrayList<ContragentsDTO> contragents = ContragentsRepository.getRepo().search(query);
                searchContragentsAdapter.updateAdapter(contragents);
                adapter = searchContragentsAdapter;
                nothingFound = contragents.isEmpty();
                break;
            case BANK_FRAGMENT_TAG:
                ArrayList<BanksOperationsDTO> operations = BanksOperationsRepository.getRepos().search(query);
                searchBanksOperationsAdapter.updateAdapter(operations, this);
                adapter = searchBanksOperationsAdapter;
                nothingFound = operations.isEmpty();
                break;
            // Main and any unknown tag have no searchable data; the list and empty label keep
            // their previous state.
            default:
                return;
        }
        // The adapter's data was already replaced above, so the list gets a new adapter only when
        // the fragment type has changed.
        if (searchList.getAdapter() != adapter) {
            searchList.setAdapter(adapter);
        }
        // The empty label shows only for a non-empty query with zero matches.
        searchEmpty.setVisibility(nothingFound ? View.VISIBLE : View.GONE);
    }

    public void startDetailsActivity() {
        startActivity(new Intent(this, DetailsAccountActivity.class));
    }

    /**
     * Offers to call the support phone; the number is handed to the dialer, not called directly.
     */
    public void showCallDialog() {
        final String phone = getString(R.string.support_phone_number);
        new AlertDialog.Builder(this)
                .setTitle(R.string.call_dialog_title)
                .setMessage(getString(R.string.call_dialog_message, phone))
                .setPositiveButton(R.string.call_dialog_call, (dialog, which) -> {
                    // Every character except digits and plus is removed for the URI, e.g. "+1
                    // (555) 010-2000" becomes "+15550102000", while the dialog message keeps the
                    // formatted string. ACTION_DIAL only opens the dialer with the number filled
                    // in.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("[^0-9+]", "")));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void showDialogByLogOut() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout_dialog_title)
                .setMessage(R.string.logout_dialog_message)
                .setPositiveButton(R.string.logout_dialog_ok, (dialog, which) -> sendRequestLogout())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void sendRequestLogout() {
        if (logoutListener == null) {
            // The listener is added before the request is sent, so the reply cannot arrive before
            // anyone is listening for it.
            logoutListener = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelLogout, new ProgressReceiver(this) {

                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            // The local session is cleared only once the server has answered.
                            logOut();
                        }

                        @Override
                        protected void onError(BLException exception) {
                            // The error is shown, and the local session is dropped anyway: the
                            // user asked to leave.
                            super.onError(exception);
                            logOut();
                        }
                    });
        }
        try {
            Connectivity.getConnectivity().sendRequestLogout();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the stored PIN and login (as EnterPinActivity does after the last wrong PIN), the
     * cached lists, and returns to the login screen with a fresh task.
     */
    private void logOut() {
        // Removing and nulling the listener lets a later sendRequestLogout register a new one.
        if (logoutListener != null) {
            Connectivity.getConnectivity().removeListener(logoutListener);
            logoutListener = null;
        }
        // Reported before the login is cleared, so the events still carry it.
        AnalyticsHelper.logoutLoginEventAtGoogle(true);
        AnalyticsHelper.logoutLoginEventAtYandex(true);

        // Setting the attempts to zero resets the wrong-PIN counter for the next PIN entry.
        PreferencesHelper.clearLastPin();
        PreferencesHelper.saveAttemptsForEnterPin(0);
        // Clears every entry in the LOGIN preferences file, not only the login name.
        getSharedPreferences(Constants.LOGIN, Context.MODE_PRIVATE).edit().clear().apply();

        // Cached bills and bank operations are dropped so the next account does not see them in
        // search.
        BillsRepository.getRepos().clearRepository();
        BanksOperationsRepository.getRepos().clearRepository();

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes this and every other activity in the task, so Back on
        // the login screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the search panel, and only then falls through to
        // popping the fragment back stack or leaving the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isSearchShown()) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}
