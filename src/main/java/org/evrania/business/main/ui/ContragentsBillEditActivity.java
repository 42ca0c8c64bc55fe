/*
 * Lets the user pick a contragent for a bill and hands its id and name back to the calling
 * activity through setResult. The main list fills page by page: scrolling to the end raises page
 * and calls getContragentsList, which registers a one-shot listener on the shared Connectivity
 * singleton and sends a contractors request with an empty text filter. The toolbar search item
 * opens a search card whose text watcher sends a filtered request on each edit, and a second
 * one-shot listener takes the answer for the current text and keeps at most five results. Both
 * listeners share one listener type, so each sees every contractors answer and tells its own apart
 * by the text filter. Tapping a search result, or a positive result in onActivityResult, ends the
 * activity.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import org.evrania.business.main.adapters.ContragentsBillEditAdapter;
import org.evrania.business.main.adapters.SearchContragentsAdapter;
import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.repository.ContragentsRepository;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class ContragentsBillEditActivity extends BLActivity {
    private Toolbar toolbar;
    private FloatingActionButton fb;
    private RecyclerView recyclerViewContragents;
    private ImageView imageSearchClose;
    private AppCompatEditText searchEditText;
    private CardView cardViewSearch;
    private ListView listViewResponseSearch;
    private SearchContragentsAdapter searchContragentsAdapter;
    /**
     * Bill id from the starting intent, 0 when the extra is absent; it goes to the list adapter
     * and back out with a picked search result.
     */
    private int billId;
    /**
     * Page number for the main list request; starts at 1 and only grows, once per load-more in
     * recyclerViewListener.
     */
    int page = 1;

    {
        // Runs on construction, before onCreate, so the Connectivity singleton holds this activity
        // as its context before any request is sent.
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    private View lineSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contragents_bill_edit);
        // Read before initViews because the list adapter is built with billId.
        billId = getIntent().getIntExtra("billId", 0);
        // The order matters: initViews creates the adapter that the list listener updates, and the
        // search views that the click and text listeners below attach to.
        initViews();
        getContragentsList();
        itemClickListeners();
        addTextChangedListener();
        addContragentByButton();

    }

    private void initViews() {
        setToolbar();
        // The layout manager must be set before recyclerViewListener, which casts it back to
        // LinearLayoutManager for the endless scroll listener.
        recyclerViewContragents = (RecyclerView) findViewById(R.id.recyclerView_contragents_bill_edit);
        fb = (FloatingActionButton) findViewById(R.id.add_contragent_bills);
        recyclerViewContragents.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerViewListener((LinearLayoutManager) recyclerViewContragents.getLayoutManager());
        // The adapter is built over contragentsList itself, so the load-more placeholder added to
        // that list shows up as a row.
        contragentsBillEditAdapter = new ContragentsBillEditAdapter(getApplicationContext(), contragentsList, billId);
        recyclerViewContragents.setAdapter(contragentsBillEditAdapter);
        initSearch();
    }

    private void initSearch() {
        cardViewSearch = (CardView) findViewById(R.id.search_card);
        imageSearchClose = (ImageView) findViewById(R.id.image_search_close);
        searchEditText = (AppCompatEditText) findViewById(R.id.search_edittext);
        listViewResponseSearch = (ListView) findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);
        // The search card and result list start hidden; the search menu item reveals the card.
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        cardViewSearch.setVisibility(View.INVISIBLE);
        // The search adapter wraps searchResultContragentsList, the list the search listener
        // refills; it is attached to the ListView only when the search item is chosen.
        searchContragentsAdapter = new SearchContragentsAdapter(searchResultContragentsList, getClass().getSimpleName());
    }
    private void itemClickListeners() {
        listViewResponseSearch.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("billId", billId);
            // The position indexes searchResultContragentsList, the list backing the search
            // adapter, so the picked row's id and name are returned.
            intent.putExtra("contragentId", searchResultContragentsList.get(position).getId());
            intent.putExtra("contragentName", searchResultContragentsList.get(position).getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setResult(RESULT_OK, intent);
            ContragentsBillEditActivity.this.finish();
        });
    }

    private void addTextChangedListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including the clear done when the search item is opened.
            @Override
            public void afterTextChanged(Editable s) {
                listViewResponseSearch.setVisibility(View.VISIBLE);
                lineSearch.setVisibility(View.VISIBLE);
                // The request is asynchronous, so the two lines below redraw whatever results are
                // already in the list; the fresh ones arrive later in the search listener's
                // onComplete, which notifies the adapter again.
                getSearchContragentsList(s.toString());
                searchContragentsAdapter.updateAdapter(searchResultContragentsList);
                searchContragentsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void addContragentByButton() {
        fb.setOnClickListener(v -> {
            startActivityResult();
        });
    }

    private void startActivityResult() {
        Intent intent = new Intent(this, ContragentEditActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's pending result target on to
        // ContragentEditActivity, so a result set there goes to the activity that started this
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        contragentsBillEditAdapter.update(contragentsList);
        // Only a positive result with a nonzero contragentId is passed on; any other result leaves
        // the activity open with the list refreshed.
        if (resultCode == RESULT_OK && data.getIntExtra("contragentId", 0) != 0) {
            Intent intent = new Intent();
            intent.putExtra("contragentId", data.getIntExtra("contragentId", 0));
            intent.putExtra("contragentName", data.getStringExtra("contragentName"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.contragents_bill_edit_activity_title);
        toolbar.setNavigationOnClickListener(view -> ContragentsBillEditActivity.this.onBackPressed());
        setSupportActionBar(toolbar);
    }

    /**
     * Shared between the list adapter, the load-more placeholder and the repository save.
     */
    ArrayList<ContragentsDTO> contragentsList = new ArrayList<>();
    ContragentsBillEditAdapter contragentsBillEditAdapter;

    final void getContragentsList() {
        addModelContragentsListener();
        sendRequestModelContragents();
    }

    /**
     * Search mirrors the list flow: register the search listener if none is waiting, then send the
     * request with the typed text.
     */
    private void getSearchContragentsList(String textFilter) {
        addSearchContragentsListener();
        sendRequestSearchContragents(textFilter);
    }

    private Connectivity.ConnectivityListener connectivityGetContragents;

    /**
     * Registers at most one pending list listener; it removes itself after a list answer, so each
     * page request after that registers a fresh one.
     */
    private void addModelContragentsListener() {

        if (connectivityGetContragents == null) {

            connectivityGetContragents = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetContractors, new BaseReceiver() {

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetContractors modelGetContractors = (Types.ModelGetContractors) model;
                    // A search answer, which carries its text filter, is the search listener's.
                    if (!modelGetContractors.getTextFilter().isEmpty()) return;
                    // Builds only the newly received page; the adapter's update takes that page
                    // rather than the whole list.
                    ArrayList<ContragentsDTO> pageContragents = ContragentsDTO.buildContragentsList(getApplicationContext(), modelGetContractors);
                    // Stores contragentsList as it stands when the answer arrives, before the page
                    // is handed to the adapter.
                    ContragentsRepository.getRepo().saveData(contragentsList);
                    contragentsBillEditAdapter.update(pageContragents);
                    // Unregistering and nulling the field make the listener one-shot, so the next
                    // getContragentsList adds a new one.
                    Connectivity.getConnectivity().removeListener(connectivityGetContragents);
                    connectivityGetContragents = null;
                }

                @Override
                protected void onError(BLException e) {
                    super.onError(e);
                }
            });
        }

    }

    private void sendRequestModelContragents() {
        // The current page goes in both number arguments, and the empty filter marks the answer as
        // a list page for the list listener.
        Connectivity.getConnectivity().sendRequestGetContractors(page, page, "");
    }

    private Connectivity.ConnectivityListener connectivitySearchContragents;

    /**
     * Registered only when no search listener is waiting, so rapid typing keeps one listener that
     * stays until an answer for the current text arrives.
     */
    private void addSearchContragentsListener() {

        if (connectivitySearchContragents == null) {

            connectivitySearchContragents = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetContractors, new BaseReceiver() {

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetContractors modelGetContractors = (Types.ModelGetContractors) model;
                    // Only the answer for the text now in the field is shown; a list page or the
                    // answer for an earlier keystroke leaves the listener waiting for it.
                    if (!modelGetContractors.getTextFilter().equals(searchEditText.getText().toString())) return;
                    ArrayList<ContragentsDTO> foundContragents = ContragentsDTO.buildContragentsList(getApplicationContext(), modelGetContractors);
                    // The list is cleared and refilled in place because the search adapter holds
                    // this same list.
                    searchResultContragentsList.clear();
                    // Keeps the first five contragents and skips the rest; with eight found, rows
                    // 0 to 4 are shown.
                    for (ContragentsDTO contragent : foundContragents) {
                        if (searchResultContragentsList.size() < 5)
                            searchResultContragentsList.add(contragent);
                    }
                    searchContragentsAdapter.notifyDataSetChanged();
                    // Removed only after a matching answer, so answers for older text never end
                    // the search listener.
                    Connectivity.getConnectivity().removeListener(connectivitySearchContragents);
                    connectivitySearchContragents = null;
                }

                @Override
                protected void onError(BLException e) {
                    super.onError(e);
                }
            });
        }

    }

    private void sendRequestSearchContragents(String textFilter) {
        // Every search asks for the first page only.
        Connectivity.getConnectivity().sendRequestGetContractors(1, 1, textFilter);
    }

    /**
     * The Handler is created on the thread running onCreate, so the delayed step runs on the UI
     * thread.
     */
    private void recyclerViewListener(LinearLayoutManager linearLayoutManager) {
        final Handler handler = new Handler();
        recyclerViewContragents.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A null entry is appended as a placeholder row while the next page is awaited.
                contragentsList.add(null);
                contragentsBillEditAdapter.notifyItemInserted(contragentsList.size() - 1);
                // After 1000 ms the placeholder is dropped, page is raised and the next page
                // requested; with 20 rows the null sits at index 20, is removed there, and page
                // goes from 1 to 2.
                handler.postDelayed(() -> {
                    contragentsList.remove(contragentsList.size() - 1);
                    // After the removal the size equals the placeholder's old index, so
                    // notifyItemRemoved gets the right position.
                    contragentsBillEditAdapter.notifyItemRemoved(contragentsList.size());
                    page++;
                    getContragentsList();
                    contragentsBillEditAdapter.notifyDataSetChanged();
                }, 1000);
            }
        });
    }

    /**
     * Filled only by the search listener, capped at five, and read by the item click listener.
     */
    private ArrayList<ContragentsDTO> searchResultContragentsList = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Opening search resets its state: clears old results and text, hides the list until
        // typing, and raises the soft keyboard on the field.
        if (id == R.id.search_contragents_bill_edit) {
            cardViewSearch.setVisibility(View.VISIBLE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            lineSearch.setVisibility(View.INVISIBLE);
            searchContragentsAdapter.clearData();
            searchEditText.getText().clear();
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            // The search adapter is attached here, not in initSearch, so the ListView has no
            // adapter until search is first opened.
            listViewResponseSearch.setAdapter(searchContragentsAdapter);

        } else {
            // The toolbar's own navigation click also calls onBackPressed; this case covers the
            // home item arriving as a menu selection.
            switch (item.getItemId()) {
                case android.R.id.home:
                    ContragentsBillEditActivity.this.onBackPressed();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contragents_bill_edit, menu);
        // Hides the search card and list once more when the menu is built.
        cardViewSearch.setVisibility(View.INVISIBLE);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

}
