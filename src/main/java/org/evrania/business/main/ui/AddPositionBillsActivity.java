/*
 * Shows the positions that can be added to a bill, in tabs filled by a pager adapter built from
 * the launch extras. The floating button opens EditPositionBillsActivity for a result, and a
 * successful result is forwarded to this screen's caller before it finishes. Search works through
 * a chain of steps. Typing is passed to BackPressureDebounce, which calls
 * callbackDebounceListener. That method asks positionsFragment to search within the tab that was
 * current. The answer comes back as an answerInSearchPositions event on the EventBus, which
 * refreshes the search adapter. The bus registration made in onCreate is removed in onDestroy.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.evrania.business.main.adapters.SearchPositionAdapter;
import org.evrania.business.main.adapters.viewpager.PositionsViewPagerAdapter;
import org.evrania.business.main.dto.PositionDTO;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.ui.fragments.PositionsFragment;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.BackPressureDebounce;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class AddPositionBillsActivity extends BLActivity implements BackPressureDebounce.CallbackDebounce {

    /**
     * The class's simple name, passed to the search adapter as the caller identifier.
     */
    private final String CALLER_ACTIVITY = getClass().getSimpleName();
    /**
     * Sent with every launch; onActivityResult does not check it.
     */
    private final int REQUEST_CODE = 1;

    private AppCompatEditText searchEdit;
    private CardView cardFrame;
    private ImageView imageSearchClose;
    private View lineSearch;
    private int positionInTab, billId;
    private PositionsFragment positionsFragment;
    private ViewPager viewPager;
    private SearchPositionAdapter searchAdapter;
    private ListView responseList;
    private SearchHelper searchHelper;
    private ArrayList<PositionDTO> searchResultPositionList = new ArrayList<>();

    /**
     * Runs when the object is constructed, before onCreate.
     */
    public AddPositionBillsActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_position_bills);

        viewPager = (ViewPager) findViewById(R.id.position_view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.position_tabs);

        final Intent billToPositionIntent = getIntent();

        // A missing "billId" extra becomes 0 here and is passed on to the pager, the search
        // adapter and the edit screen.
        billId = billToPositionIntent.getIntExtra("billId", 0);
        String callerActivity = billToPositionIntent.getStringExtra("callerActivity");
        boolean isNdsFlag = billToPositionIntent.getBooleanExtra("isNdsFlag", false);
        // Stays null when the launch intent has no "positionType" extra.
        final Types.DocItemType docItemType = (Types.DocItemType) billToPositionIntent.getSerializableExtra("positionType");

        final FragmentStatePagerAdapter fragmentStatePagerAdapter = new PositionsViewPagerAdapter(getSupportFragmentManager(),
                billId, isNdsFlag, docItemType, callerActivity);

        viewPager.setAdapter(fragmentStatePagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        initViews();
        EventBus.getBus().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK leaves this screen open. With RESULT_OK, data is read
        // without a null check.
        if (resultCode == RESULT_OK) {

            final Intent intent = new Intent();

            // With "backFlag" set, the screen finishes without calling setResult, so its caller
            // gets the default RESULT_CANCELED.
            if (data.getBooleanExtra("backFlag", false)) {
                finish();
            } else {
                // Copies the four extras from the edit screen into the result; "docItemPosition"
                // defaults to 0.
                intent.putExtra("docItems", data.getSerializableExtra("docItems"));
                intent.putExtra("billId", data.getSerializableExtra("billId"));
                intent.putExtra("bill", data.getSerializableExtra("bill"));
                intent.putExtra("docItemPosition", data.getIntExtra("docItemPosition", 0));
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }

    /**
     * initSearch must run before closeSearch and searchListener, because both use the views and
     * the SearchHelper that it assigns.
     */
    private void initViews() {
        initToolbar();
        createPosition();
        initSearch();
        closeSearch();
        searchListener();
    }

    private void searchListener() {
        // This instance receives the search calls and holds the result list that the event handler
        // reads.
        positionsFragment = new PositionsFragment();
        final BackPressureDebounce backPressureDebounce = new BackPressureDebounce(this);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                showSearch();
                searchHelper.hideClearDepends(s.toString());
                // The tab is read on every change, so the search runs in the tab shown when the
                // text last changed.
                positionInTab = viewPager.getCurrentItem();
                backPressureDebounce.debounce(s.toString());

            }

        });
    }

    private void showSearch() {
        responseList.setVisibility(View.VISIBLE);
        lineSearch.setVisibility(View.VISIBLE);
    }

    private void initSearch() {
        cardFrame = (CardView) findViewById(R.id.search_card);
        imageSearchClose = (ImageView) findViewById(R.id.image_search_close);
        searchEdit = (AppCompatEditText) findViewById(R.id.search_edittext);
        responseList = (ListView) findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);

        // The search overlay starts hidden and is opened by the search menu item.
        responseList.setVisibility(View.INVISIBLE);
        cardFrame.setVisibility(View.INVISIBLE);

        searchAdapter = new SearchPositionAdapter(searchResultPositionList, CALLER_ACTIVITY, billId, this);

        searchHelper = new SearchHelper(R.id.text_clear, searchEdit, this);
    }

    private void closeSearch() {

        // Closing hides the overlay and the list, empties the query and hides the keyboard.
        imageSearchClose.setOnClickListener(v -> {

            cardFrame.setVisibility(View.GONE);
            responseList.setVisibility(View.INVISIBLE);
            searchEdit.getText().clear();
            SystemKeyboardUtils.hide(searchEdit, getApplicationContext());

        });

        searchHelper.clearSearchField();

    }

    private void createPosition() {

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // A layout without the button simply has no create action.
        if (fab != null)
            fab.setOnClickListener(view -> startActivityForResult(EditPositionBillsActivity.class));

    }

    /**
     * Opens the given screen in add-new mode, passing the bill id, this class's name and the
     * current tab index.
     */
    private void startActivityForResult(Class<?> activity) {

        final Intent intent = new Intent(this, activity);
        intent.putExtra("billId", billId);
        intent.putExtra("callerActivity", AddPositionBillsActivity.class.getSimpleName());
        intent.putExtra("addNewPositionFlag", true);
        intent.putExtra("position", viewPager.getCurrentItem());
        startActivityForResult(intent, REQUEST_CODE);

    }

    private void initToolbar() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.arrow);
            toolbar.setTitle(R.string.add_bill_position_activity_title);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
            setSupportActionBar(toolbar);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        // Each open starts from an empty query and empty adapter data, shows the keyboard, and
        // attaches the adapter to the list.
        if (id == R.id.search_position) {
            cardFrame.setVisibility(View.VISIBLE);
            responseList.setVisibility(View.INVISIBLE);
            lineSearch.setVisibility(View.INVISIBLE);
            searchAdapter.clearData();
            searchEdit.getText().clear();
            searchEdit.requestFocus();
            SystemKeyboardUtils.showImplicit(searchEdit, getApplicationContext());
            responseList.setAdapter(searchAdapter);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_position, menu);
        // Menu creation hides the overlay again.
        cardFrame.setVisibility(View.INVISIBLE);
        responseList.setVisibility(View.INVISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SystemKeyboardUtils.hideAlways(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate; a closed screen takes no more search events.
        EventBus.getBus().unregister(this);
    }

    @Override
    public void callbackDebounceListener(String s) {

        // The check is made on the raw text, but the search uses the trimmed text. For example, "
        // ab " searches "ab", and "   " searches an empty string.
        if (!s.isEmpty()) {
            positionsFragment.search(s.trim(), positionInTab);

        } else {

            // An empty query clears the fragment's existing results, if there are any; the adapter
            // is not refreshed here.
            if (positionsFragment.resultList() != null)
                positionsFragment.resultList().clear();
        }
    }

    @Override
    public void callbackClearFieldIfEmpty() {

    }

    /**
     * Otto subscriber; only the search-answer event type is acted on.
     */
    @Subscribe
    public void callbackPositionsPresenter(EventTypes eventTypes) {

        if (eventTypes == EventTypes.answerInSearchPositions) {

            // Posting to the UI thread keeps the adapter update on the main thread, whichever
            // thread posted the event.
            runOnUiThread(() -> searchAdapter.updateData(positionsFragment.resultList()));
        }

    }

}
