/*
 * Shows a paged list of bills in three tabs (all, paid, not paid), with a recycler view,
 * swipe-to-refresh and endless scrolling. Requests go through the Connectivity singleton:
 * billsSubscriber registers a one-shot receiver, then sendRequestBills maps the current tab index
 * to a BillListStatus and asks for one page. The receiver saves non-empty results to
 * BillsRepository, then updates the empty-state layouts and the adapter.
 * postDelayedSendRequestBills delays each request by 1300 ms on a Timer, and a newer call replaces
 * any pending one. Tab switches, scrolling and the reply handler all share position, page and
 * allBillsList, so every reload resets page to 1 and clears the list first.
 */
package org.evrania.business.main.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.evrania.business.main.adapters.BillsAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.repository.BillsRepository;
import org.evrania.business.main.ui.BLActivity;
import org.evrania.business.main.ui.BillsOpenEditActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.business.main.utils.MainActivityManager;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Lint's ValidFragment check is suppressed because the class also has a constructor taking an
 * Activity; the framework recreates fragments through the no-argument constructor, which skips
 * that setup.
 */
@SuppressLint("ValidFragment")
public class BillsFragment extends Fragment {

    public static final String SETTLEMENT_ID = "settlementId";
    public static final String SETTLEMENT_NUMBER = "settlementNumber";
    public static final String BACK_FLAG = "backFlag";
    public static final String BILLS_LIST = "billsList";
    public static final String CONTRAGENT_ID = "contragentId";
    public static final String CONTRAGENT_NAME = "contragentName";
    public static final String CONTRACT = "contract";
    public static final String CONTRACT_NAME = "contractName";
    public static final String CONTRACT_ID = "contractId";
    public static final String CONTRACT_NUMBER = "contractNumber";
    public static final String CONTRACT_SUBJECT = "contractSubject";
    public static final String FIRM = "firm";
    public static final String BIK = "bik";
    public static final String BANK_ADDRESS = "bankAddress";
    public static final String BANK_ID = "bankId";
    public static final String BANK_NAME = "bankName";
    public static final String STOCK_PRODUCT_ID = "product_id";
    public static final String LOCAL_ID = "local_id";
    public static final String CALLER_ACTIVITY = "callerActivity";
    public static final String ADD_INFO = "addInfo";
    public static final String UNITS = "units";
    public static final String UNIT_NAME = "unitName";
    public static final String POSITION_BILL = "positionBill";
    public static final String POSITION_STOCK_ID = "positionStockId";
    public static final String POSITION_NAME = "positionName";
    public static final String POSITION_TYPE = "positionType";
    public static final String POSITION = "position";
    public static final String DOC_ITEMS = "docItems";
    public static final String DOC_ITEM_POSITION = "docItemPosition";
    public static final String LISTGOODSTOKSCATALOG= "listGoodStocksCatalog";
    public static final String ADD_NEW_POSITION_FLAG = "addNewPositionFlag";
    public static final String BILL_ID = "billId";
    public static final String BILL = "bill";
    public static final String IS_NDS_FLAG = "isNdsFlag";
    public static final String LIST_DOC_ITEMS = "listDocItems";
    public static final String FLAG_DELETE = "flagDelete";
    public static final String FLAG_SWITCH_SUBJECT = "FLAG_SWITCH_SUBJECT";

    private ContentLoadingProgressBar loader;
    private View view;
    private LinearLayout layoutNoBills;
    private LinearLayout layoutNoPaidBills;
    private LinearLayout layoutNotpaidBills;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rebuilt by setAdapter on every initial load and every tab change, so never keep a reference
     * to an older instance.
     */
    BillsAdapter mAdapter;
    private TabHost tabHost;
    private ProgressDialog    progressDialog;
    /**
     * In-memory bills for the current tab; while a further page is loading, the list temporarily
     * ends with a null placeholder.
     */
    ArrayList<BillsModelDTO> allBillsList = new ArrayList<>();
    private ArrayList<BillsModelDTO> billsList;
    /**
     * One-based page number for the next request; reset to 1 on reload and on tab change, and
     * incremented only by the scroll listener.
     */
    int page = 1;
    /**
     * Current tab index, 0 to 2; it selects both the BillListStatus sent to the server and the
     * empty-state layout that is shown.
     */
    private int position = 0;
    /**
     * Non-null while a receiver is registered; billsSubscriber checks it so that repeated calls do
     * not register a second receiver.
     */
    private Connectivity.ConnectivityListener connectivityGetBills;
    /**
     * Replaced on every schedule, because a cancelled java.util.Timer rejects any further tasks.
     */
    private Timer timer = new Timer();
    /**
     * Set when the All tab came back empty, so the paid and unpaid tabs then show the general
     * no-bills layout instead of their own.
     */
    boolean noAllBills = false;

    public BillsFragment() {
    }

    /**
     * The activity must be a BLActivity, or the cast throws ClassCastException; Connectivity
     * receives the application context, so it does not hold on to the activity.
     */
    public BillsFragment(Activity activity) {
        Connectivity.getConnectivity().setContext(activity.getApplicationContext());
        BLActivity blActivity = (BLActivity) activity;
        blActivity.AddKey(activity.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_bills, container, false);
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivityManager.changeTitle(getActivity(), getString(R.string.bills_fragment_toolbar_title));

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_create_bill);
        fab.setOnClickListener((v) -> startActivityForResult(BillsOpenEditActivity.class));

        // initViews must run first, because the request path reads tabHost, recyclerView and the
        // empty-state layouts that it looks up.
        initViews();
        checkConnectionSendRequestBills();
        refreshBills();
    }

    /**
     * Offline, the repository cache and a toast are shown and no request is made; online, a
     * request is scheduled behind a progress dialog and the list is reset.
     */
    private void checkConnectionSendRequestBills(){
        if (!NetHelper.isOnline()) {
            showConnectionError();
            initRecyclerViewAdapter();
            showNoBillsLayout();
        }else {
            postDelayedSendRequestBills();
            showDelayProgress();
            reloadedData();
        }
    }


    /**
     * Does nothing while offline; otherwise it clears the list and its repository copy, goes back
     * to page 1 and schedules a request for the current tab.
     */
    private void reloadedData() {
        if (NetHelper.isOnline()) {
            ((MainActivity) getActivity()).closeSearch();
            allBillsList.clear();
            page = 1;
            BillsRepository.getRepos().saveAllBills(allBillsList);
            position = tabHost.getCurrentTab();
            tabHost.setCurrentTab(position);
            initRecyclerViewAdapter();
            setPosition(position);
            runContentLoader();
            // Together with onViewCreated and onResume this schedules several times in a row, but
            // each call restarts the timer, so only the last one sends a request.
            Executors.newFixedThreadPool(1).submit(() -> {
                postDelayedSendRequestBills();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onViewCreated, so returning
        // from the create-bill screen also reloads the list.
        reloadedData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the shared toolbar menu first, so that items added by other screens do not pile
        // up alongside the search menu.
        MainActivityManager.getField(getActivity()).getToolbar().getMenu().clear();
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initRecyclerViewAdapter() {
        // An empty in-memory list falls back to the repository cache, for example when the screen
        // opens offline.
        setAdapter(allBillsList.isEmpty() ? BillsRepository.getRepos().getAllBills() : allBillsList);
        recyclerViewListener((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    private void initViews() {
        layoutNoBills = (LinearLayout) view.findViewById(R.id.no_bills_relative_layout);
        layoutNoPaidBills = (LinearLayout) view.findViewById(R.id.no_paid_bills_layout);
        layoutNotpaidBills = (LinearLayout) view.findViewById(R.id.no_notpaid_bills_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_bills);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_bills);
        loader = view.findViewById(R.id.progress);
                initTabHost();
        // runContentLoader toggles the loader rather than simply showing it, so its visibility
        // depends on how many times it was called before.
        if (NetHelper.isOnline()) runContentLoader();
    }

    private void refreshBills() {
        Handler handler = new Handler();
        // A pull waits 2000 ms and then requests page 1 of the current tab; page and allBillsList
        // are left as they are.
        swipeRefreshLayout.setOnRefreshListener(() -> handler.postDelayed(
                () -> {
                    billsSubscriber();
                    sendRequestBills(getPosition(), 1);
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                }, 2000));
    }

    /**
     * The dialog closes after a fixed 3000 ms, whether or not the response has arrived.
     */
    private void showDelayProgress() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Пожалуйста, подождите…");
        progressDialog.show();
        new Handler().postDelayed(() -> {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {
                        Log.d("IllegalArgumentEx", e.getMessage());
        }}, 3000);
    }

    private void initTabHost() {
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();
        // The order in which tabs are added fixes the indices 0, 1 and 2 that sendRequestBills and
        // showNoBillsLayout switch on.
        setNewTab(tabHost, "tab1", "ВСЕ", R.id.linearLayout);
        setNewTab(tabHost, "tab2", "ОПЛАЧЕННЫЕ", R.id.linearLayout2);
        setNewTab(tabHost, "tab3", "НЕОПЛАЧЕННЫЕ", R.id.linearLayout3);
        tabHostListener();
    }

    private void tabHostListener() {
        // Performs the same reset as reloadedData, but binds the freshly cleared list directly
        // instead of falling back to the cache.
        tabHost.setOnTabChangedListener((tabId) -> {
            if (NetHelper.isOnline()) {
                allBillsList.clear();
                page = 1;
                BillsRepository.getRepos().saveAllBills(allBillsList);
                position = tabHost.getCurrentTab();
                tabHost.setCurrentTab(position);
                setAdapter(allBillsList);
                recyclerViewListener((LinearLayoutManager) recyclerView.getLayoutManager());
                setPosition(position);
                runContentLoader();
                postDelayedSendRequestBills();
            } else {
                // While offline, the previous tab's data stays bound to the list.
                showConnectionError();
            }
        });
    }

    /**
     * Posted to the main thread so that calls from any thread can touch the view; each call flips
     * the loader, so two calls in a row cancel each other out.
     */
    private void runContentLoader() {
        Handler handler = new Handler();
        handler.post(() -> {

            if (!loader.isShown()) {
                loader.setVisibility(View.VISIBLE);
                loader.show();
            } else {
                loader.hide();
            }
        });
    }

    // Restarts the timer so that only the latest of rapid consecutive requests is sent
    final void postDelayedSendRequestBills(){
        timer.cancel();
        timer = new Timer();
        // The task runs on the timer's background thread; the receiver is registered before the
        // request so the reply always has a listener.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                billsSubscriber();
                // position and page are read when the timer fires rather than when it was
                // scheduled, so a tab switch within the 1300 ms wins.
                sendRequestBills(position,page);
            }
        }, 1300);
    }

    private void setNewTab(TabHost tabHost, String tag, String title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, String title) {
        // Inflated with no parent, because TabHost attaches the indicator itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv =  view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    final int getPosition() {
        return this.position;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private void startActivityForResult(Class<?> activity) {
        // The result is ignored because onActivityResult is empty; the list refreshes through
        // onResume instead.
        int REQUEST_CODE = 1;
        Intent intent = new Intent(getActivity(), activity);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void setAdapter(ArrayList<BillsModelDTO> list) {
        // The adapter keeps a reference to the list it is given, so later changes to that list
        // appear after a notify call.
        mAdapter = new BillsAdapter(getContext(), this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Registers only when no receiver is active; a successful reply unregisters it, so each
     * request needs its own call here first.
     */
    final void billsSubscriber() {
        if (connectivityGetBills == null) {
            connectivityGetBills = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetBillsMainScreen, new BaseReceiver() {

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);

                    Types.ModelGetBills modelGetBills = (Types.ModelGetBills)model;
                    billsList = BillsModelDTO.buildBillsList(getContext(), modelGetBills);

                    // An empty page leaves both the in-memory list and the repository copy
                    // unchanged.
                    if(!billsList.isEmpty()){
                        allBillsList.addAll(billsList);
                        BillsRepository.getRepos().saveAllBills(allBillsList);
                    }

                    // Must run before updateAdapter, because updateAdapter clears allBillsList,
                    // which this method reads.
                    showNoBillsLayout();
                    updateAdapter();
                    hideLoader();

                    // One-shot listener: unsubscribe after the response arrives
                    Connectivity.getConnectivity().removeListener(connectivityGetBills);
                    connectivityGetBills = null;
                }

                @Override
                protected void onError(BLException exception) {
                    // The receiver stays registered after an error, so the next billsSubscriber
                    // call reuses it instead of adding another.
                    super.onError(exception);
                    loader.hide();
                    showNoBillsLayout();
                }

                @Override
                protected void onStart(Object model) { super.onStart(model); }
                });
        }
    }

    private void hideLoader(){
        loader.hide();
    }

    /**
     * Clears the accumulated list and hands the adapter only the latest page from billsList.
     */
    private void updateAdapter(){
        allBillsList.clear();
        mAdapter.update(billsList);
    }

    /**
     * Picks the list to check: in memory when online and non-empty, otherwise the repository
     * cache. Example: with no bills on tab 0, noAllBills becomes true, and tab 1 then shows
     * layoutNoBills rather than layoutNoPaidBills.
     */
    private void showNoBillsLayout() {
        ArrayList<BillsModelDTO> checkBillsSize;

        if(NetHelper.isOnline() && allBillsList.size() != 0){
            checkBillsSize = allBillsList;
        }else {
            checkBillsSize = BillsRepository.getRepos().getAllBills();
        }

        if (checkBillsSize.size() == 0) {
            // A position outside 0 to 2 leaves all three layouts unchanged.
            switch (position){
                case 0:
                    noAllBills = true;
                    layoutNoBills.setVisibility(View.VISIBLE);
                    layoutNoPaidBills.setVisibility(View.GONE);
                    layoutNotpaidBills.setVisibility(View.GONE);
                    break;
                case 1:
                    if(noAllBills) layoutNoBills.setVisibility(View.VISIBLE);
                    else {
                        layoutNoBills.setVisibility(View.GONE);
                        layoutNoPaidBills.setVisibility(View.VISIBLE);
                        layoutNotpaidBills.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if(noAllBills) layoutNoBills.setVisibility(View.VISIBLE);
                    else {
                        layoutNoBills.setVisibility(View.GONE);
                        layoutNoPaidBills.setVisibility(View.GONE);
                        layoutNotpaidBills.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else {
            noAllBills = false;
            layoutNoBills.setVisibility(View.GONE);
            layoutNoPaidBills.setVisibility(View.GONE);
            layoutNotpaidBills.setVisibility(View.GONE);
        }
    }

    final void sendRequestBills(int position, int page) {
        try {
            // Any position other than 1 or 2 requests all bills.
            Types.BillListStatus billListStatus = Types.BillListStatus.AllBills;
            switch (position) {
                case 0:
                    billListStatus = Types.BillListStatus.AllBills;
                    break;
                case 1:
                    billListStatus = Types.BillListStatus.PaidBills;
                    break;
                case 2:
                    billListStatus = Types.BillListStatus.NotPaidBills;
                    break;
            }

            Connectivity.getConnectivity().sendRequestBills(0, billListStatus, page);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds a further scroll listener to the recycler view; it does not replace the
     * earlier ones.
     */
    private void recyclerViewListener(LinearLayoutManager linearLayoutManager) {
        Handler handler = new Handler();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A null entry at the end serves as the loading-more placeholder
                if (allBillsList.size() > 0 && allBillsList.get(allBillsList.size() - 1) != null) {
                    allBillsList.add(null);
                    mAdapter.notifyItemInserted(allBillsList.size() - 1);
                    // After 1000 ms the placeholder is removed before any next page is requested,
                    // so the results are never appended after a null entry.
                    handler.postDelayed(() -> {
                        if (allBillsList.size() > 0) {
                            allBillsList.remove(allBillsList.size() - 1);
                            mAdapter.notifyItemRemoved(allBillsList.size());
                            // When the first visible row is row 0, the user is back at the top, so
                            // no further page is requested.
                            if(!(linearLayoutManager.findFirstVisibleItemPosition()==0)) {
                                page++;
                                billsSubscriber();
                                sendRequestBills(getPosition(), page);
                                mAdapter.notifyItemInserted(allBillsList.size());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void showConnectionError() {
        // Uses the application context, so the toast still works while the fragment is detached.
        Toast.makeText(MDApplication.getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending request or reply must not reach the views left behind; the next view
        // schedules and subscribes again.
        timer.cancel();
        Connectivity.getConnectivity().removeListener(connectivityGetBills);
        connectivityGetBills = null;
    }
}
