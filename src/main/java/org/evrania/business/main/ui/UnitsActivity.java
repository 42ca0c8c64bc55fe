/*
 * Shows a paged list of measure units for a bill, plus a search panel over them, both filled from
 * Connectivity answers of one listener type. Before each request a listener is registered and kept
 * in a field, so at most one of each kind waits; it removes itself after handling its answer. The
 * text filter an answer carries decides whether the list listener or the search listener acts on
 * it. Typing goes through a BackPressureDebounce that calls back into this activity, and scrolling
 * to the end advances the shared page counter and asks for the next list page.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.SearchUnitsAdapter;
import org.evrania.business.main.adapters.UnitsAdapter;
import org.evrania.business.main.dto.UnitsDTO;
import org.evrania.business.main.repository.UnitsRepository;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.BackPressureDebounce;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class UnitsActivity extends BLActivity implements BackPressureDebounce.CallbackDebounce {

    private Toolbar toolbar;
    private RecyclerView recyclerViewUnits;
    /**
     * Non-null while a list listener is registered; the null check in measureUnitsListener uses it
     * to stop a second one being added.
     */
    private Connectivity.ConnectivityListener connectivityGetModelMeasureUnitsList;
    private int billId;
    /**
     * Backs unitsAdapter; during load-more it briefly holds a trailing null placeholder.
     */
    ArrayList<UnitsDTO> unitsList = new ArrayList<>();
    private CardView cardViewSearch;
    private ImageView imageSearchClose;
    private AppCompatEditText searchEdit;
    private ListView listViewResponseSearch;
    private ArrayList<UnitsDTO> searchResultUnitsList = new ArrayList<>();
    private View lineSearch;
    private SearchUnitsAdapter searchUnitsAdapter;
    private Connectivity.ConnectivityListener connectivitySearchMeasureUnitsList;
    private SearchHelper searchHelper;
    private String positionName;

    UnitsAdapter unitsAdapter;
    /**
     * Starts at 1 and is advanced only by the scroll listener, but both list and search requests
     * send it.
     */
    int page = 1;

    {
        // Runs during construction, before onCreate, so the Connectivity singleton already has
        // this activity as context when onCreate sends the first request.
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing; the value goes to both adapters.
        billId = intent.getIntExtra("billId", 0);
        positionName = intent.getStringExtra("positionName");
        initViews();
        getUnitsList();
        // Needs initViews first, because the watcher uses searchEdit, listViewResponseSearch,
        // lineSearch and searchHelper.
        textChangedListener();
    }

    private void initViews() {
        setToolbar();
        recyclerViewUnits = (RecyclerView) findViewById(R.id.recyclerView_unit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewUnits.setLayoutManager(linearLayoutManager);
        recyclerViewListener(linearLayoutManager);
        unitsAdapter = new UnitsAdapter(this.getApplicationContext(), unitsList, billId);
        recyclerViewUnits.setAdapter(unitsAdapter);
        // Must precede onCloseSearchClickListener, which uses imageSearchClose and searchHelper
        // set here.
        initSearch();
        onCloseSearchClickListener();
    }

    private void initSearch() {
        cardViewSearch = (CardView) findViewById(R.id.search_card);
        imageSearchClose = (ImageView) findViewById(R.id.image_search_close);
        searchEdit = (AppCompatEditText) findViewById(R.id.search_edittext);
        listViewResponseSearch = (ListView) findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        cardViewSearch.setVisibility(View.INVISIBLE);
        // Built now but attached to listViewResponseSearch only when the search menu item is
        // chosen.
        searchUnitsAdapter = new SearchUnitsAdapter(searchResultUnitsList, billId);

        searchHelper = new SearchHelper(R.id.text_clear, searchEdit, this);
    }

    private void textChangedListener() {
        BackPressureDebounce debounce = new BackPressureDebounce(this);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any text change reveals the results list and its line, which the search menu
                // item hides until the user types.
                listViewResponseSearch.setVisibility(View.VISIBLE);
                lineSearch.setVisibility(View.VISIBLE);
                searchHelper.hideClearDepends(s.toString());
                // The debouncer later calls callbackDebounceListener or callbackClearFieldIfEmpty
                // on this activity.
                debounce.debounce(s.toString());
            }
        });
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.units_activity_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setSupportActionBar(toolbar);
    }

    final void getUnitsList() {
        // Registering before sending lets the answer find the listener; if one is still waiting,
        // for example after a failed send, no duplicate is added.
        measureUnitsListener();
        sendRequestGetMeasureUnitsList(page);
    }

    private void requestUnits(String textFilter) {
        // Sends the shared page counter, so after two load-mores (page 3) a search asks for page
        // 3.
        sendRequestSearchMeasureUnitsList(page, textFilter);
    }

    private void measureUnitsListener() {

        if (connectivityGetModelMeasureUnitsList == null) {

            connectivityGetModelMeasureUnitsList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelMeasureUnitsList,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelMeasureUnitsList modelUnitsList = (Types.ModelMeasureUnitsList) model;
                            // A search answer, which carries its text filter, is the search listener's.
                            if (!modelUnitsList.getTextFilter().isEmpty()) return;
                            ArrayList<UnitsDTO> list = UnitsDTO.buildUnitsList(getApplicationContext(), modelUnitsList);
                            // Saved to UnitsRepository before the adapter shows it.
                            UnitsRepository.getRepos().saveUnits(list);
                            unitsAdapter.update(list);
                            // Removing and nulling make the listener one-shot, so the next
                            // getUnitsList registers a fresh one. A search answer returns earlier
                            // and leaves this listener in place.
                            Connectivity.getConnectivity().removeListener(connectivityGetModelMeasureUnitsList);
                            connectivityGetModelMeasureUnitsList = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    });

        }
    }

    private void sendRequestGetMeasureUnitsList(int page) {

        try {
            // The empty filter is what routes the answer to the list listener.
            Connectivity.getConnectivity().sendRequestMeasureUnitsList(page, "", false);
        } catch (IOException e) {
            // The IOException is only printed; the listener stays registered with no request
            // pending.
            e.printStackTrace();
        }
    }

    final void searchUnitsListener() {

        if (connectivitySearchMeasureUnitsList == null) {

            connectivitySearchMeasureUnitsList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelMeasureUnitsList, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);

                    Types.ModelMeasureUnitsList modelUnitsList = (Types.ModelMeasureUnitsList) model;
                    // A list page, asked with no text filter, is the list listener's.
                    if (modelUnitsList.getTextFilter().isEmpty()) return;
                    ArrayList<UnitsDTO> foundUnits = UnitsDTO.buildUnitsList(getApplicationContext(), modelUnitsList);
                    searchUnitsAdapter.updateData(foundUnits, getApplicationContext());
                    // Same one-shot pattern as the list listener; a list answer returns before
                    // this and leaves the listener registered.
                    Connectivity.getConnectivity().removeListener(connectivitySearchMeasureUnitsList);
                    connectivitySearchMeasureUnitsList = null;

                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }
            });

        }
    }

    private void sendRequestSearchMeasureUnitsList(int page, String textFilter) {

        try {
            // The filter sent here comes back in the answer and makes the search listener, not the
            // list listener, handle it.
            Connectivity.getConnectivity().sendRequestMeasureUnitsList(page, textFilter, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void recyclerViewListener(LinearLayoutManager linearLayoutManager) {

        // Created while onCreate runs, on the UI thread, so the delayed block below runs there
        // too.
        Handler handler = new Handler();

        recyclerViewUnits.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                // Appends a placeholder row; with 20 units the size becomes 21 and the insert is
                // reported at index 20.
                unitsList.add(null);
                unitsAdapter.notifyItemInserted(unitsList.size() - 1);

                handler.postDelayed(() -> {
                    // Removing it brings the size back to 20, which is the index the placeholder
                    // had.
                    unitsList.remove(unitsList.size() - 1);
                    unitsAdapter.notifyItemRemoved(unitsList.size());
                    //  load more data here

                    page++;
                    // Uses the page field, not current_page, to choose the next page.
                    getUnitsList();

                    // Redraws the whole list after the request is sent, before its answer arrives.
                    unitsAdapter.notifyDataSetChanged();

                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for items handled here; other items take the superclass's answer.
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.search_units) {
            // Opens the panel with results hidden until typing, clearing earlier results and text.
            cardViewSearch.setVisibility(View.VISIBLE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            lineSearch.setVisibility(View.INVISIBLE);
            searchUnitsAdapter.clearData();
            searchEdit.getText().clear();
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            // The adapter is set again each time search opens.
            listViewResponseSearch.setAdapter(searchUnitsAdapter);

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
        getMenuInflater().inflate(R.menu.menu_units, menu);
        // Menu creation hides the panel again, matching its state after initSearch.
        cardViewSearch.setVisibility(View.INVISIBLE);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    private void onCloseSearchClickListener() {
        imageSearchClose.setOnClickListener(view -> {
            // GONE removes the card from layout, while elsewhere the panel is only made INVISIBLE.
            cardViewSearch.setVisibility(View.GONE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            searchEdit.getText().clear();
            SystemKeyboardUtils.hide(searchEdit, getApplicationContext());
        });
        // Called once during setup, not on each close click.
        searchHelper.clearSearchField();
    }

    /**
     * The request is sent from the calling thread. Listener registration is posted to the UI
     * thread, which suggests this callback can arrive off the UI thread; it is posted before the
     * request goes out, so the answer, delivered on the UI thread, finds the listener.
     */
    @Override
    public void callbackDebounceListener(String searchText) {
        runOnUiThread(this::searchUnitsListener);
        requestUnits(searchText);
    }

    @Override
    public void callbackClearFieldIfEmpty() {
        // Both steps touch views, so they are posted to the UI thread.
        runOnUiThread(() -> {
            searchUnitsAdapter.clearData();
            searchEdit.getText().clear();
        });
    }

}
