/*
 * Lets the user pick a bank from a paged list, or search banks by typed text, through the shared
 * Connectivity instance. The page list and the search send the same banks-list request and get
 * replies on one listener type. Each listener therefore filters replies: the page listener takes
 * only the current page with an empty filter, and the search listener takes only the reply for the
 * text now in the box. A listener is registered when its request is made, and it is removed and
 * its field nulled once it accepts a reply. Scrolling near the end shows a placeholder row, and
 * one second later raises the page number and requests the next page.
 */
package org.evrania.business.main.ui;

import android.app.Activity;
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

import org.evrania.business.main.adapters.BanksSelectionAdapter;
import org.evrania.business.main.adapters.SearchBanksAdapter;
import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.repository.BanksRepository;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class BankSelectionActivity extends BLActivity {
    /**
     * Rows of the page list, handed to the selection adapter; the scroll listener briefly appends
     * a null row here while the next page is pending.
     */
    ArrayList<BanksDTO> banksList = new ArrayList<>();
    private RecyclerView recyclerViewBanks;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page of the main list last requested, starting at 1; raised by the scroll listener and
     * checked against each reply's pageFrom.
     */
    private int page = 1;
    private BanksSelectionAdapter banksSelectionAdapter;
    private ListView listViewResponseSearch;
    /**
     * Reused for search results; it is cleared on each accepted search reply and never holds more
     * than five entries.
     */
    private ArrayList<BanksDTO> searchResultBanksList = new ArrayList<>();
    private SearchBanksAdapter searchBanksAdapter;
    private AppCompatEditText searchEdit;
    private SearchHelper searchHelper;
    private Toolbar toolbar;
    private CardView cardViewSearch;
    private ImageView imageSearchClose;
    private View lineSearch;
    /**
     * Non-null only while its listener is registered; the reply handlers null these after removing
     * the listener, so the next request registers a fresh one.
     */
    private Connectivity.ConnectivityListener connectivityGetModelBanksList;
    private Connectivity.ConnectivityListener connectivitySearchBanksList;
    /**
     * Bill the bank is chosen for, read from the intent in onCreate; 0 when the extra is absent.
     */
    private int billId;

    /**
     * Points the shared Connectivity at this activity and passes the class's simple name to AddKey
     * as soon as the instance is built, before onCreate runs.
     */
    public BankSelectionActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(this.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_selection);
        // Read before initViews because the selection adapter receives billId when it is
        // constructed there.
        billId = getIntent().getIntExtra("billId", 0);
        initViews();
        setToolbar();
        // The first page request goes out only after initViews, so the adapter that the reply
        // updates already exists.
        getBanksList();
        clickCloseImageSearch();
        addTextChangedListener();

    }

    private void clickCloseImageSearch() {
        imageSearchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the card and results with INVISIBLE, so they keep their place in
                // the layout.
                cardViewSearch.setVisibility(View.INVISIBLE);
                listViewResponseSearch.setVisibility(View.INVISIBLE);
                searchEdit.getText().clear();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerViewBanks = (RecyclerView) findViewById(R.id.recyclerView_bank_selection);
        recyclerViewBanks.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerViewListener((LinearLayoutManager) recyclerViewBanks.getLayoutManager());
        banksSelectionAdapter = new BanksSelectionAdapter(getApplicationContext(), banksList, billId);
        recyclerViewBanks.setAdapter(banksSelectionAdapter);
        initSearch();
        closeSearch();
    }

    private void initSearch() {
        cardViewSearch = (CardView) findViewById(R.id.search_card);
        imageSearchClose = (ImageView) findViewById(R.id.image_search_close);
        searchEdit = (AppCompatEditText) findViewById(R.id.search_edittext);
        listViewResponseSearch = (ListView) findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        cardViewSearch.setVisibility(View.INVISIBLE);
        searchBanksAdapter = new SearchBanksAdapter(searchResultBanksList);
        // Created here so that closeSearch, which runs right after this in initViews, can call
        // clearSearchField on it.
        searchHelper = new SearchHelper(R.id.text_clear, searchEdit, this);
    }

    private void addTextChangedListener() {
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and sends one search request per change; replies for older
                // text are dropped by the search listener.
                listViewResponseSearch.setVisibility(View.VISIBLE);
                lineSearch.setVisibility(View.VISIBLE);
                searchHelper.hideClearDepends(s.toString());
                getSearchBanksList(s.toString());
            }
        });
    }

    private void setToolbar() {
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.bank_selection_activity_toolbar_title);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setSupportActionBar(toolbar);
    }

    private void getBanksList() {
        // Registering before sending gives the reply a handler; a listener still waiting from an
        // earlier request is reused rather than added twice.
        addCreateBanksListener();
        sendRequestGetBanksList(page);
    }

    private void getSearchBanksList(String textFilter) {
        addCreateSearchBanksListener();
        // Search always asks for the first page of matches, whatever page the main list is on.
        sendRequestSearchBanksList(1, textFilter);
    }

    private void addCreateBanksListener() {
        if (connectivityGetModelBanksList == null) {
            connectivityGetModelBanksList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelBanksList, new ProgressReceiver(this) {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);

                    Types.ModelBanksList modelBanksList = (Types.ModelBanksList) model;
                    // Search replies come on the same type; only the page asked for is taken.
                    if (modelBanksList.getPageFrom() != page || !modelBanksList.getTextFilter().isEmpty()) return;
                    ArrayList<BanksDTO> list = BanksDTO.buildBanksList(getApplicationContext(), modelBanksList);
                    // Accepted pages are stored in BanksRepository before the adapter shows them.
                    BanksRepository.getRepos().saveBanks(list);
                    banksSelectionAdapter.update(list);
                    // Removed only after an accepted reply; the next getBanksList call registers a
                    // new listener.
                    Connectivity.getConnectivity().removeListener(connectivityGetModelBanksList);
                    connectivityGetModelBanksList = null;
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

    private void sendRequestGetBanksList(int page) {
        try {
            // A failed send only prints the exception, so the listener stays registered and no
            // rows change.
            Connectivity.getConnectivity().sendRequestBanksList(page, page, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addCreateSearchBanksListener() {
        if (connectivitySearchBanksList == null) {
            connectivitySearchBanksList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelBanksList, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelBanksList modelBanksList = (Types.ModelBanksList) model;
                    // Page replies of the main list come on the same type; only the typed
                    // query's is taken.
                    if (!modelBanksList.getTextFilter().equals(searchEdit.getText().toString())) return;
                    ArrayList<BanksDTO> list = BanksDTO.buildBanksList(getApplicationContext(), modelBanksList);
                    // Earlier results are dropped, so the list always reflects only the latest
                    // accepted query.
                    searchResultBanksList.clear();
                    // Only the first five matches are shown
                    for (BanksDTO bank : list) {
                        // Example: a reply with eight banks fills five rows; the loop still visits
                        // the last three but skips them.
                        if (searchResultBanksList.size() < 5) {
                            searchResultBanksList.add(bank);
                        }
                    }
                    searchBanksAdapter.updateData(searchResultBanksList, getApplicationContext());
                    // Removed after the first accepted reply; the next edit registers it again
                    // through addCreateSearchBanksListener.
                    Connectivity.getConnectivity().removeListener(connectivitySearchBanksList);
                    connectivitySearchBanksList = null;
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

    private void sendRequestSearchBanksList(int page, String textFilter) {
        try {
            Connectivity.getConnectivity().sendRequestBanksList(page, page, textFilter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void recyclerViewListener(final LinearLayoutManager linearLayoutManager) {
        // Created on the thread running onCreate, the main thread, so the delayed runnable updates
        // the list on that thread.
        final Handler handler = new Handler();
        recyclerViewBanks.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The null row is appended and announced so the adapter has a row standing for the
                // pending page.
                banksList.add(null);
                banksSelectionAdapter.notifyItemInserted(banksList.size() - 1);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Example: with 20 banks the null sits at index 20; removing it leaves
                        // size 20, which is the index passed to notifyItemRemoved.
                        banksList.remove(banksList.size() - 1);
                        banksSelectionAdapter.notifyItemRemoved(banksList.size());
                        // page is raised before getBanksList, so the request and the reply filter
                        // both use the new number.
                        page++;
                        getBanksList();
                        banksSelectionAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.search_banks) {
            // The search card opens with the result list and its line hidden; they become visible
            // once the text watcher sees an edit.
            cardViewSearch.setVisibility(View.VISIBLE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            lineSearch.setVisibility(View.INVISIBLE);
            // Old results and old text are cleared each time search opens.
            searchBanksAdapter.clearData();
            searchEdit.getText().clear();
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            // The results adapter is attached here, each time search opens, not in initSearch.
            listViewResponseSearch.setAdapter(searchBanksAdapter);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    // Items other than search and home fall through to the base activity, and its
                    // result is returned.
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection_banks, menu);
        // Keeps the search card and the results hidden whenever the menu is built.
        cardViewSearch.setVisibility(View.INVISIBLE);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    private void closeSearch() {
        imageSearchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler uses GONE, so the card gives up its space in the layout.
                cardViewSearch.setVisibility(View.GONE);
                listViewResponseSearch.setVisibility(View.INVISIBLE);
                searchEdit.getText().clear();
                SystemKeyboardUtils.hide(searchEdit, getApplicationContext());
            }
        });
        // Relies on searchHelper, which initSearch creates just before this in initViews.
        searchHelper.clearSearchField();
    }

}
