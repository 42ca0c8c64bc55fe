/*
 * Shows the contracts for the bill whose billId and settlementNumber arrive in the launching
 * intent. onCreate builds the views, registers a one-shot listener and sends the projects-list
 * request. The reply builds the contract list, saves it to ContractsRepository, shows it through a
 * new ContractAdapter and toggles an empty-state layout. Search runs locally: the text watcher
 * filters what ContractsRepository holds and feeds SearchContractAdapter, so results come from the
 * list saved by the reply handler.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.ContractAdapter;
import org.evrania.business.main.adapters.SearchContractAdapter;
import org.evrania.business.main.dto.ContractsDTO;
import org.evrania.business.main.repository.ContractsRepository;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class ContractActivity extends BLActivity {

    private Toolbar toolbar;
    /**
     * Stays null until the first reply arrives.
     */
    private ArrayList<ContractsDTO> contractsList;
    private RecyclerView recyclerViewContract;
    private RecyclerView.Adapter contractAdapter;

    private AppCompatEditText searchEdit;
    private ListView listViewResponseSearch;
    private CardView cardViewSearch;

    private View lineSearch;
    private ImageView imageSearchClose;
    /**
     * Starts empty and is handed to SearchContractAdapter; search results later come through
     * updateData.
     */
    private ArrayList<ContractsDTO> searchContractsResult = new ArrayList<>();
    private SearchContractAdapter searchContractAdapter;
    private Connectivity.ConnectivityListener connectivityGetContractsList;
    private SearchHelper searchHelper;
    /**
     * Defaults to 0 when the intent has no "billId"; it is passed to both adapters.
     */
    private int billId;
    private String settlementNumber;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout noOperationContractLinear;

    /**
     * Runs before onCreate. It points Connectivity at this instance and passes the simple class
     * name, "ContractActivity", to AddKey.
     */
    public ContractActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        Intent intent = getIntent();
        // billId and settlementNumber must be read before initViews, which builds
        // SearchContractAdapter with them.
        billId = intent.getIntExtra("billId", 0);
        settlementNumber = intent.getStringExtra("settlementNumber");
        initViews();
        setToolbar();
        // Comes after initViews because the reply handler uses the recycler view and the
        // empty-state layout.
        getContractsList();
        clickCloseImageSearch();
        addTextChangedListener();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerViewContract = (RecyclerView) findViewById(R.id.recyclerView_contact);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewContract.setLayoutManager(linearLayoutManager);
        cardViewSearch = (CardView) findViewById(R.id.search_card);
        imageSearchClose = (ImageView) findViewById(R.id.image_search_close);
        searchEdit = (AppCompatEditText) findViewById(R.id.search_edittext);
        listViewResponseSearch = (ListView) findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        cardViewSearch.setVisibility(View.INVISIBLE);

        // Built here but attached to the list view only when the search item is chosen.
        searchContractAdapter = new SearchContractAdapter(searchContractsResult, billId, settlementNumber);

        noOperationContractLinear = (LinearLayout) findViewById(R.id.no_contract_operation);

        searchHelper = new SearchHelper(R.id.text_clear, searchEdit, this);
    }

    private void clickCloseImageSearch() {
        imageSearchClose.setOnClickListener(v -> {
            cardViewSearch.setVisibility(View.INVISIBLE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            searchEdit.getText().clear();
            SystemKeyboardUtils.hide(searchEdit, getApplicationContext());
        });

        searchHelper.clearSearchField();
    }

    /**
     * The listener is registered before the request is sent.
     */
    private void getContractsList() {
        addContractsListListener();
        sendContractsList();

    }

    private void addTextChangedListener() {
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit shows the results list and searches the repository without a network
                // call, so before the first reply the search sees only what the repository already
                // held.
                listViewResponseSearch.setVisibility(View.VISIBLE);
                lineSearch.setVisibility(View.VISIBLE);
                searchHelper.hideClearDepends(s.toString());
                searchContractAdapter.updateData(ContractsRepository.getRepos().search(s.toString()), getApplicationContext());

            }

        });
    }

    private void setToolbar() {
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.contract_activity_toolbar_title);
        // The navigation arrow acts like the back button.
        toolbar.setNavigationOnClickListener((view)-> ContractActivity.this.onBackPressed());
        setSupportActionBar(toolbar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id  = item.getItemId();
        // Opens the search card with an empty field and shows the keyboard. If the field held
        // text, clear() fires the watcher, which makes the list visible again and searches for the
        // empty string.
        if (id ==  R.id.search_contracts) {
            cardViewSearch.setVisibility(View.VISIBLE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            lineSearch.setVisibility(View.INVISIBLE);

            searchContractAdapter.clearData();
            searchEdit.getText().clear();
            searchEdit.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit,InputMethodManager.SHOW_IMPLICIT);

            listViewResponseSearch.setAdapter(searchContractAdapter);
        } else {
            // Home acts as back; any other item goes to the superclass, and its result is
            // returned.
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contracts, menu);
        // The search UI is hidden again whenever the menu is built.
        cardViewSearch.setVisibility(View.INVISIBLE);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This is a one-shot listener. onComplete unregisters it and nulls the field so another call
     * to getContractsList registers a fresh one. onError leaves it registered until onDestroy.
     */
    private void addContractsListListener() {
        if (connectivityGetContractsList == null) {
            connectivityGetContractsList = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetProjectsList, new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelGetProjectsList projectList = (Types.ModelGetProjectsList) model;
                            contractsList = ContractsDTO.buildContractsList(projectList);
                            // An empty reply shows the empty-state layout; a non-empty one hides
                            // it.
                            if (contractsList.isEmpty()) {
                                noOperationContractLinear.setVisibility(View.VISIBLE);
                            } else {
                                noOperationContractLinear.setVisibility(View.GONE);
                            }
                            // Saved before the adapter is built, so later searches run over the
                            // list just received.
                            ContractsRepository.getRepos().saveContracts(contractsList);

                            // Each reply creates a new adapter rather than updating the previous
                            // one.
                            contractAdapter = new ContractAdapter(getApplicationContext(), contractsList, billId, settlementNumber);
                            recyclerViewContract.setAdapter(contractAdapter);

                            Connectivity.getConnectivity().removeListener(connectivityGetContractsList);
                            connectivityGetContractsList = null;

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

    private void sendContractsList() {
        try {
            // A failure is only printed; the listener stays registered until onDestroy.
            Connectivity.getConnectivity().sendRequestProjectsList();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener still waiting (the screen closed before the answer, or after an error) goes
        // with the screen.
        Connectivity.getConnectivity().removeListener(connectivityGetContractsList);
        connectivityGetContractsList = null;
    }
}
