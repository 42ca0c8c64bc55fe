/*
 * Runs the bank screen: a pager of settlement accounts above a list of operations for the selected
 * account, with the list loaded page by page as the user scrolls. When online at creation, it
 * first requests accounts with balance. Their reply stores the accounts, resets paging, requests
 * page 1 for the chosen account and then builds the list and the pager. Selecting a pager page,
 * reaching the bottom of the scroll view and pull-to-refresh each send new requests. Each
 * successful operations reply is appended to banksOperationsList, stored in
 * BanksOperationsRepository and pushed to the adapter. Offline, the screen is built from the
 * repository's stored accounts and operations, and each request registers a Connectivity listener
 * held in a field until a successful reply or onDestroyView removes it.
 */
package org.evrania.business.main.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.Constants;
import org.evrania.business.main.adapters.BankScreenAdapter;
import org.evrania.business.main.adapters.BankViewPagerAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.callbacks.UpdateDataFromBank;
import org.evrania.business.main.dto.AccountDTO;
import org.evrania.business.main.dto.BanksOperationsDTO;
import org.evrania.business.main.repository.BanksOperationsRepository;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.customviews.CustomLinearLayoutManager;
import org.evrania.business.main.ui.customviews.ScrollViewExt;
import org.evrania.business.main.ui.customviews.ScrollViewListener;
import org.evrania.business.main.ui.customviews.swipe_refresh.ProfileSwipeRefreshLayout;
import org.evrania.business.main.utils.AlertDialogExcerpt;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.MainActivityManager;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * As UpdateDataFromBank, updateData forwards to requestBankStatement, the same action the pager
 * pages get through updateDataFromBank.
 */
public class BankFragment extends Fragment implements UpdateDataFromBank {

    private RecyclerView recyclerViewBanksOperations;
    private ViewPager viewPager;

    private BankScreenAdapter bankScreenAdapter;
    private View view;

    private RelativeLayout noBanksOperationsLayout;
    /**
     * Holds every page fetched for the current account, in arrival order. It is cleared when the
     * selected account changes and when the accounts are loaded again.
     */
    private ArrayList<BanksOperationsDTO> banksOperationsList = new ArrayList<>();
    private ArrayList<AccountDTO> accountsList = new ArrayList<>();
    /**
     * Each of these three listener fields is null while no receiver of that type is registered;
     * the create methods register only when the field is null, so repeated calls reuse one
     * receiver.
     */
    private Connectivity.ConnectivityListener connectivityGetSettlementAccountOperations;
    private Connectivity.ConnectivityListener connectivityGetAccountWithBalance;
    private Connectivity.ConnectivityListener connectivityModelGetAllBankStatement;
    private Context context;
    /**
     * Index of the last page selected while online; it stays 0 until a page is selected, and is
     * the fallback whenever MainFragment.getBankPosition() returns null.
     */
    private int positionViewPager;
    /**
     * The first page is 1. It goes up by one per bottom-reached scroll that sends a request, down
     * by one when that request fails, and back to 1 on account change and when the accounts are
     * loaded again.
     */
    private int page = 1;
    /**
     * Starts at 1 and rises on every offline page selection, so the connection toast shows only
     * for the first such selection in this fragment instance.
     */
    private int counterShowToastOnce = 1;
    private ProfileSwipeRefreshLayout swipeBanksRefresh;

    private ScrollViewListener scrollViewListener = new ScrollViewListener() {
        @Override
        public void onScrollChanged(ScrollViewExt scrollView,
                                    int x, int y, int oldX, int oldY) {

            // The last child holds the whole scrolled content, so its bottom edge marks the end of
            // the scroll range.
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            // Bottom is reached when the content bottom equals the visible bottom, e.g. child
            // bottom 2000, height 800, scrollY 1200 gives 2000 - (800 + 1200) = 0; any other value
            // means content remains below.
            int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());

            if (diff == 0) {

                // More pages are requested only while at most 40 operations are held. The page
                // number rises only when the request is sent, just before it.
                if (banksOperationsList.size() <= 40) {
                    if (NetHelper.isOnline()) {
                        page += 1;
                        getBankOperationsList(positionViewPager, page);
                    }
                } else {
                    // With 41 or more operations held, no request is sent and only this message
                    // appears.
                    Snackbar.make(getView(), R.string.list_operation_is_full, Snackbar.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * Handed to BankViewPagerAdapter so a pager page can ask this fragment to request the bank
     * statement.
     */
    private UpdateDataFromBank updateDataFromBank = () -> requestBankStatement();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up views through it rather than through the
        // onViewCreated argument.
        view = inflater.inflate(R.layout.bank_fragment, container, false);
        // Without this, onCreateOptionsMenu would not be called and the search menu would not
        // appear.
        setHasOptionsMenu(true);
        MainActivityManager.changeTitle(getActivity(), getString(R.string.bank_fragment_toolbar_title));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        swipeRefresh();
    }

    private void initViews() {
        recyclerViewBanksOperations = (RecyclerView) view.findViewById(R.id.accounts_recyclerview);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_bank);
        noBanksOperationsLayout = (RelativeLayout) view.findViewById(R.id.no_banks_operations_relative_layout);
        swipeBanksRefresh = (ProfileSwipeRefreshLayout) view.findViewById(R.id.swipe_banks_refresh);

        // The page-change listener is added only on this online branch, so page selections are not
        // tracked for a view created offline.
        if (NetHelper.isOnline()) {
            createAccountWithBalanceListener();
            sendRequestAccountWithBalance();

            // Selecting an account starts its operations from page 1 with an empty list, so
            // operations of different accounts are never mixed.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (NetHelper.isOnline()) {
                        // The repository remembers the selected account position along with the
                        // stored accounts and operations.
                        BanksOperationsRepository.getRepos().saveAccountPosition(position);
                        positionViewPager = position;
                        page = 1;
                        banksOperationsList.clear();
                        getBankOperationsList(positionViewPager, page);
                    } else {
                        if (counterShowToastOnce <= 1) {
                            showToast(getContext(), getString(R.string.connection_error));
                        }
                        counterShowToastOnce++;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // The pager is attached before the list, and checkBanksOperations then chooses between
            // the list and the empty-state layout using the stored data.
            attachViewPager();
            attachAdapter(BanksOperationsRepository.getRepos().getBanksOperations());
            checkBanksOperations();
            showErrorConnection();
        }
        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.bank_fragment_scrollview);
        // The bottom-reached paging is wired on both branches; each scroll to the bottom requests
        // the next page only while online.
        scrollView.setScrollViewListener(scrollViewListener);
    }

    private void swipeRefresh() {
        swipeBanksRefresh.setOnRefreshListener(new ProfileSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off by the accounts reply in
                // createAccountWithBalanceListener, or right away on the offline branch.
                swipeBanksRefresh.setRefreshing(true);
                if (NetHelper.isOnline()) {
                    // Refresh repeats the initial load: accounts first, whose reply resets paging
                    // and reloads operations from page 1.
                    createAccountWithBalanceListener();
                    sendRequestAccountWithBalance();
                } else {
                    showErrorConnection();
                    swipeBanksRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onStartScroll() {

            }

            @Override
            public void onStopScroll() {

            }
        });
    }

    /**
     * The receiver is registered before the request is sent, so the reply has a listener to reach.
     */
    private void getBankOperationsList(int position, int page) {
        if (NetHelper.isOnline()) {
            createSettlementAccountOperationsListener();
            sendRequestSettlementAccountOperations(position, page);
        }
    }

    private void attachViewPager() {
        FragmentActivity activity = getActivity();
        // An IllegalArgumentException raised while setting up the pager is swallowed, leaving the
        // pager as it was.
        try {
            if (activity != null) {
                // The pager shows accountsList, or the stored accounts while it is empty;
                // sendRequestSettlementAccountOperations picks its account by the same rule, so
                // page indices match account entries.
                BankViewPagerAdapter bankViewPagerAdapter = new BankViewPagerAdapter(getChildFragmentManager(),
                        accountsList.isEmpty() ? BanksOperationsRepository.getRepos().getListAccount() : accountsList,
                        updateDataFromBank,
                        false);
                viewPager.setClipToPadding(false);
                // Up to three pages on each side of the current one are kept alive.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setAdapter(bankViewPagerAdapter);

                // A non-null MainFragment.getBankPosition() takes precedence over the last
                // selected position.
                viewPager.setCurrentItem(MainFragment.getBankPosition() != null ? MainFragment.getBankPosition() : positionViewPager);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void createAccountWithBalanceListener() {
        if (connectivityGetAccountWithBalance == null) {
            connectivityGetAccountWithBalance = Connectivity.getConnectivity()
                    .addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalanceBankScreen,
                            new ProgressReceiver(getActivity()) {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelGetSettlementAccountsWithBalance modelAccountWithBalance = (Types.ModelGetSettlementAccountsWithBalance) model;
                                    // Building the DTO list needs the context; the result replaces
                                    // the previous account list rather than extending it.
                                    accountsList = AccountDTO.buildAccountWithBalance(getContext(), modelAccountWithBalance);
                                    BanksOperationsRepository.getRepos().saveAccountList(accountsList);
                                    // Paging restarts for the reloaded accounts: page 1 and an
                                    // empty operations list.
                                    page = 1;
                                    banksOperationsList.clear();

                                    if (!accountsList.isEmpty()) {
                                        // Operations are requested only when there is at least one
                                        // account; with none, the empty-state check runs instead.
                                        getBankOperationsList(MainFragment.getBankPosition() != null ? MainFragment.getBankPosition() : positionViewPager, page);
                                    } else {
                                        checkBanksOperations();
                                    }
                                    // The list adapter starts on the just-cleared list; the
                                    // operations reply then fills it through
                                    // bankScreenAdapter.update.
                                    attachAdapter(banksOperationsList);
                                    attachViewPager();
                                    swipeBanksRefresh.setRefreshing(false);

                                    // Cleared after use, so later pager setups fall back to
                                    // positionViewPager.
                                    MainFragment.bankPosition = null;
                                    // Removing and nulling the field lets the next refresh
                                    // register a fresh receiver.
                                    Connectivity.getConnectivity().removeListener(connectivityGetAccountWithBalance);
                                    connectivityGetAccountWithBalance = null;
                                }

                                @Override
                                protected void onError(BLException error) {
                                    super.onError(error);
                                    // The pager and the list are still built, from stored
                                    // accounts and operations, so the screen is not left blank on
                                    // failure.
                                    attachViewPager();
                                    attachAdapter(BanksOperationsRepository.getRepos().getBanksOperations());
                                    checkBanksOperations();
                                }

                                @Override
                                protected void onStart(Object inputModel) {
                                    super.onStart(inputModel);
                                }
                            });
        }
    }

    private void createSettlementAccountOperationsListener() {
        if (connectivityGetSettlementAccountOperations == null) {
            connectivityGetSettlementAccountOperations = Connectivity.getConnectivity()
                    .addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetSettlementAccountOperations,
                            new ProgressReceiver(getActivity()) {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);

                                    Types.ModelGetSettlementAccountOperations modelGetSettlementAccountOperations =
                                            (Types.ModelGetSettlementAccountOperations) model;

                                    // A reply holds one page; it is appended rather than
                                    // replacing, so scrolled pages accumulate, e.g. pages 1 and 2
                                    // of 20 operations each give 40 held.
                                    ArrayList<BanksOperationsDTO> list = BanksOperationsDTO.buildBanksOperationsList(modelGetSettlementAccountOperations);
                                    banksOperationsList.addAll(list);
                                    // The whole accumulated list is stored, which is what the
                                    // offline branch and onError later show.
                                    BanksOperationsRepository.getRepos().saveBanksOperations(banksOperationsList);
                                    // bankScreenAdapter must already be set by attachAdapter when
                                    // a reply arrives here.
                                    bankScreenAdapter.update(banksOperationsList);
                                    checkBanksOperations();

                                    Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccountOperations);
                                    connectivityGetSettlementAccountOperations = null;
                                }

                                @Override
                                protected void onError(BLException error) {
                                    super.onError(error);
                                    // The page did not arrive, so the next scroll asks for it again.
                                    page -= 1;
                                    // The pager is rebuilt even though only the operations request
                                    // failed.
                                    attachViewPager();
                                }

                                @Override
                                protected void onStart(Object inputModel) {
                                    super.onStart(inputModel);
                                }
                            });
        }
    }

    private void modelGetAllBankStatementListener() {
        if (connectivityModelGetAllBankStatement == null) {
            connectivityModelGetAllBankStatement = Connectivity.getConnectivity()
                    .addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetAllBankStatement,
                            new ProgressReceiver(getActivity()) {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Connectivity.getConnectivity().removeListener(connectivityModelGetAllBankStatement);
                                    Types.ModelGetAllBankStatement modelGetAllBankStatement = (Types.ModelGetAllBankStatement) model;
                                    // A successful statement reply opens the excerpt dialog and
                                    // records an analytics event.
                                    AlertDialogExcerpt.showExcerpt(getContext());
                                    AnalyticsHelper.requestExcerptEventAnalytics();

                                    Connectivity.getConnectivity().removeListener(connectivityModelGetAllBankStatement);
                                    connectivityModelGetAllBankStatement = null;
                                }

                                @Override
                                protected void onError(BLException error) {
                                    super.onError(error);
                                }

                                @Override
                                protected void onStart(Object inputModel) {
                                    super.onStart(inputModel);
                                }
                            });
        }
    }

    private void showSnack(@NonNull View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * viewPagePosition must be a valid index into the accounts the pager shows: accountsList, or
     * the stored accounts while it is empty, as in attachViewPager. An IOException is only logged.
     */
    private void sendRequestSettlementAccountOperations(int viewPagePosition, int page) {
        // Positions refer to accountsList, or to the stored accounts while it is empty, matching
        // attachViewPager.
        ArrayList<AccountDTO> accounts = accountsList.isEmpty() ? BanksOperationsRepository.getRepos().getListAccount() : accountsList;
        try {
            // The account id and the account number come from the same account entry, together
            // with the requested page.
            Connectivity.getConnectivity().sendRequestSettlementAccountOperations(
                    accounts.get(viewPagePosition).getSettlementAccountId(),
                    page,
                    accounts.get(viewPagePosition).getSettlementNumber()
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRequestModelGetAllBankStatement() {
        Connectivity.getConnectivity().sendRequestModelGetAllBankStatement();
    }

    /**
     * The reply arrives through the receiver from createAccountWithBalanceListener, which must be
     * registered first; an IOException here is only printed.
     */
    private void sendRequestAccountWithBalance() {
        try {
            Connectivity.getConnectivity().sendRequestAccountInfoWithBalanceBankScreen();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from pager pages through updateDataFromBank and from updateData; offline, it shows a
     * snackbar and sends nothing.
     */
    final void requestBankStatement() {
        if (NetHelper.isOnline()) {
            modelGetAllBankStatementListener();
            sendRequestModelGetAllBankStatement();
        } else {
            showSnack(getView(), R.string.connection_error);
        }
    }

    /**
     * The callback of a pager page that the system re-created.
     */
    @Override
    public void updateData() {
        requestBankStatement();
    }

    /**
     * Each call builds a new layout manager and adapter, replacing the previous ones, and
     * bankScreenAdapter then points at the new adapter that operations replies update.
     */
    private void attachAdapter(ArrayList<BanksOperationsDTO> dataSet) {
        CustomLinearLayoutManager customLayoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBanksOperations.setLayoutManager(customLayoutManager);
        // The RecyclerView sits inside the scroll view, and making it non-focusable keeps it from
        // taking focus there.
        recyclerViewBanksOperations.setFocusable(false);
        bankScreenAdapter = new BankScreenAdapter(getActivity(), dataSet);
        recyclerViewBanksOperations.setAdapter(bankScreenAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar menu is cleared first so items from the previous screen do not stay next to
        // the search menu.
        MainActivityManager.getField(getActivity()).getToolbar().getMenu().clear();
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainFragment.bankPosition = null;
        // Unregistering all three receivers and nulling their fields lets initViews register again
        // when the view is recreated.
        setGoneInvalidLayouts();
        // Replies that come later must not reach this view; initViews registers again.
        Connectivity.getConnectivity().removeListener(connectivityGetAccountWithBalance);
        connectivityGetAccountWithBalance = null;
        Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccountOperations);
        connectivityGetSettlementAccountOperations = null;
        Connectivity.getConnectivity().removeListener(connectivityModelGetAllBankStatement);
        connectivityModelGetAllBankStatement = null;
    }

    private void checkBanksOperations() {
        try {
            // Visibility changes only while the cached fragment tag is "Bank"; a
            // NullPointerException, such as from a missing cache entry, is swallowed and leaves
            // visibility unchanged.
            if (MDApplication.getCache().get(Constants.FRAGMENT_TAG).equals("Bank")) {
                // The empty state appears only when both the in-memory list and the stored
                // operations are empty.
                if (banksOperationsList.isEmpty() && BanksOperationsRepository.getRepos().getBanksOperations().isEmpty()) {
                    noBanksOperationsLayout.setVisibility(View.VISIBLE);
                    recyclerViewBanksOperations.setVisibility(View.GONE);
                } else {
                    noBanksOperationsLayout.setVisibility(View.GONE);
                    recyclerViewBanksOperations.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    /*** Скрываем невалидные слои.**/
    private void setGoneInvalidLayouts() {
        // Both views are hidden while the view is torn down.
        noBanksOperationsLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Yandex Metrica is told of each resume and, in onPause, of each pause, so it can track
        // the activity session.
        YandexMetrica.onResumeActivity(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(getActivity());
    }

    private void showToast(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    private void showErrorConnection() {
        // Shown on the offline branch of initViews and on an offline pull-to-refresh.
        showToast(getContext(), getString(R.string.connection_error));
    }
}
