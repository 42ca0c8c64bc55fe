/*
 * Drives the main screen: a pager of account cards, a list of bills, and a toolbar chat icon that
 * shows whether a chat has an answer the user has not seen. Every server call goes through the
 * Connectivity singleton: a one-shot BaseReceiver is registered for the response type before the
 * matching send call. After its first success, the receiver removes itself and its field is set to
 * null, so the next cycle registers a fresh one. On resume or pull-to-refresh while online,
 * accounts and bills are requested and shown; offline, the data last saved in the repositories is
 * shown with an error message. After the view is created, the latest chat messages are fetched,
 * then the chat list, which picks the icon.
 */
package org.evrania.business.main.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.evrania.business.main.adapters.BankViewPagerAdapter;
import org.evrania.business.main.adapters.MainScreenAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.callbacks.UpdateDataFromBank;
import org.evrania.business.main.dto.AccountDTO;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.dto.ChatDTO;
import org.evrania.business.main.dto.MessageDTO;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.repository.BanksOperationsRepository;
import org.evrania.business.main.repository.BillsRepository;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.customviews.CustomLinearLayoutManager;
import org.evrania.business.main.ui.customviews.CustomViewPager;
import org.evrania.business.main.ui.customviews.swipe_refresh.ProfileSwipeRefreshLayout;
import org.evrania.business.main.utils.AlertDialogExcerpt;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.MainActivityManager;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Implements UpdateDataFromBank so that setAdapter can hand this fragment to the bills adapter,
 * which can then trigger a statement request through updateData.
 */
public class MainFragment extends Fragment implements UpdateDataFromBank {
    private View view;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    /**
     * Static, so it is shared by every instance; it stays null until the user selects a pager page
     * and is read through getBankPosition.
     */
    public static Integer bankPosition;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why the chat listener
     * checks them before changing their visibility.
     */
    private MenuItem answerChatItem;
    private MenuItem passiveChatItem;
    private MainScreenAdapter mAdapter;
    /**
     * The shorter list is what the recycler shows first, and the full list goes to the adapter
     * alongside it; both are replaced by each bills response.
     */
    private ArrayList<BillsModelDTO> billsListSomeItem = new ArrayList<>();
    private ArrayList<BillsModelDTO> billsList = new ArrayList<>();
    ProfileSwipeRefreshLayout swipeRefreshBanks;
    private List<MessageDTO> listMessagesLocal = new ArrayList<>();
    private ArrayList<AccountDTO> listOfAccounts = new ArrayList<>();
    private ArrayList<ChatDTO> listChats;
    /**
     * Holds the text of the newest loaded chat message; it stays empty until a message response
     * arrives.
     */
    private String lastMessage = "";
    /**
     * True when the newest message equals the one saved in preferences; it starts true, so the
     * answer icon stays hidden until a message response says otherwise.
     */
    private boolean isLastMessage = true;
    private Types.KayakoChatInfo info;
    ProgressDialog progressDialog;
    /**
     * Each listener field is non-null only while its receiver is registered, so the create methods
     * use a null check to avoid registering twice.
     */
    private Connectivity.ConnectivityListener connectivityGetChatListener;
    private Connectivity.ConnectivityListener connectivityGetBills;
    private Connectivity.ConnectivityListener connectivityGetAccountWithBalance;
    private Connectivity.ConnectivityListener connectivityChatsListener;
    private Connectivity.ConnectivityListener connectivityModelGetAllBankStatement;


    /**
     * Handed to every BankViewPagerAdapter, so pager pages can ask for a bank statement; offline
     * it only shows a snackbar on the fragment's view.
     */
    private UpdateDataFromBank callbackUpdateDataFromBank = new UpdateDataFromBank() {
        @Override
        public void updateData() {
            if (NetHelper.isOnline()) {
                addModelGetAllBankStatementListener();
                sendRequestModelGetAllBankStatement();
            } else {
                showSnack(getView(), R.string.connection_error);
            }
        }
    };

    /**
     * The callback of a pager page that the system re-created.
     */
    @Override
    public void updateData() {
        callbackUpdateDataFromBank.updateData();
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        // Without this call onCreateOptionsMenu is never invoked, and the chat menu items stay
        // null.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While offline the chat chain is skipped entirely, and the icons keep the visibility the
        // inflated menu gives them.
        if (NetHelper.isOnline()) {
            startProgressDialog();
            getKayakoChatListener();
            // The offset is the number of messages already held locally, which is 0 on a fresh
            // fragment, and at most 10 messages are asked for.
            sendGetChatMessages(PreferencesHelper.getChatId(), listMessagesLocal.size(), 10);
        }

        swipeRefreshObservable();

        // Keeps the soft keyboard closed whenever the main screen appears.
        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.main_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_bank);
        swipeRefreshBanks = (ProfileSwipeRefreshLayout) view.findViewById(R.id.swipe_bank_refresh);
        // One dialog per created view; once onStop releases it, the progress methods do nothing
        // until a new view is inflated.
        progressDialog = new ProgressDialog(getActivity());
    }

    private void swipeRefreshObservable() {
        swipeRefreshBanks.setOnRefreshListener(new ProfileSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetHelper.isOnline()) {
                    // Same requests as the online path of onResume, except the dialog is shown at
                    // once instead of after a delay; the spinner is stopped by the accounts
                    // response or the six-second timeout.
                    swipeRefreshBanks.setRefreshing(true);
                    startProgressDialog();
                    createAccountWithBalanceListener();
                    sendCreateAccountWithBalance();
                    createBillsListener();
                    sendCreateBills();
                } else {
                    // Offline, the pager and list are rebuilt from repository data, so a refresh
                    // still redraws the screen without a request.
                    setupViewPager();
                    setAdapter(BillsRepository.getRepos().getFilteredBills(), BillsRepository.getRepos().getTotalBills());
                    swipeRefreshBanks.setRefreshing(false);
                    showToast(getContext(), getString(R.string.connection_error));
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

    private void setupViewPager() {
        if (getActivity() != null) {
            // Prefers the accounts from the latest response and falls back to the repository list
            // while none have arrived; the activity check matters because getChildFragmentManager
            // needs an attached fragment.
            BankViewPagerAdapter bankViewPagerAdapter = new BankViewPagerAdapter(getChildFragmentManager(), listOfAccounts.isEmpty() ? BanksOperationsRepository.getRepos().getListAccount() : listOfAccounts, callbackUpdateDataFromBank, true);
            configureViewPager();
            setupViewPagerAdapter(bankViewPagerAdapter);
        }
    }

    private void configureViewPager() {
        viewPager.setClipToPadding(false);
        // Keeps three pages on each side of the current one alive, so swiping between nearby
        // account cards does not re-create them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new CustomViewPager() {
            @Override
            public void onPageSelected(int position) {
                // Records the selected card in the static field, which other code reads through
                // getBankPosition.
                bankPosition = position;
            }
        });
    }

    private void setupViewPagerAdapter(BankViewPagerAdapter viewPagerAdapter) {
        // Both exception types are swallowed, so the caller carries on with whatever adapter the
        // pager ends up holding.
        try {
            viewPager.setAdapter(viewPagerAdapter);
        } catch (IllegalArgumentException | IllegalStateException ignored) {
        }
    }


    private void delayProgressDialog() {
        // The Handler is bound to the looper of the calling thread, which is the main thread when
        // onResume calls this; the Timer fires on its own thread, so the dialog is only touched
        // through this handler.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask myTask;
            myTask = new TimerTask() {
                @Override
                public void run() {
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            startProgressDialog();
                            }
                    };
                    try {
                        handler.post(runnable);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            };

        // Waits 1000 ms before the dialog appears, so a fast response after onResume does not
        // flash it.
        timer.schedule(myTask, 1000);

    }


    final void startProgressDialog() {
        try {
            // Fixed wait text that ignores string resources and the device locale.
            String msg = "Пожалуйста, подождите…";
            if (progressDialog != null) {
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(false);
                // Works as a toggle: a hidden dialog is shown unless the activity is finishing,
                // and a visible one is dismissed, so two calls in a row leave it closed.
                if (!progressDialog.isShowing() && !getActivity().isFinishing()) {
                    progressDialog.show();
                } else if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Every call starts its own timer, so a timer from an earlier call can close a
                // dialog that a later call opened, for example at six seconds after a call made at
                // zero and another at three.
                timeOutProgress();
            }
        } catch (NullPointerException ignored) {
        }
    }

    // Hides the progress dialog and the refresh indicator if they are still shown after the timeout
    private void timeOutProgress() {
        Timer timer = new Timer();
        TimerTask myTask;
        myTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Null once the fragment is detached; then there is no screen to change.
                    final Activity activity = getActivity();
                    if (progressDialog != null && progressDialog.isShowing() && activity != null) {
                        // The timer runs on its own thread, so the dialog and refresh indicator
                        // are changed only through the UI thread, where onStop may have dropped
                        // the dialog meanwhile.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }

                    // isRefreshing is read on the timer thread; only the change itself is posted
                    // to the UI thread.
                    if (swipeRefreshBanks.isRefreshing() && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               swipeRefreshBanks.setRefreshing(false);
                            }
                        });
                    }
                } catch (IllegalArgumentException e) {
                    Log.d("IllegalArgumentEx", e.getMessage());
                }
            }
        };
        // Six seconds is the longest the dialog or spinner stays up when no response closes it
        // first.
        timer.schedule(myTask, 6000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the activity toolbar already holds before this fragment's menu is
        // inflated, so items from an earlier screen do not stay alongside it.
        MainActivityManager.getField(getActivity()).getToolbar().getMenu().clear();
        inflater.inflate(R.menu.menu_item, menu);
        answerChatItem = menu.findItem(R.id.chat_answer_button);
        passiveChatItem = menu.findItem(R.id.chat_button);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    private void createBillsListener() {
        if (connectivityGetBills == null) {
            connectivityGetBills = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetBillsMainScreen, new BaseReceiver() {

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    final Types.ModelGetBills modelGetBills = (Types.ModelGetBills) model;
                    // Both lists are built from the same response: the full list and the shorter
                    // list shown first.
                    billsList = BillsModelDTO.buildBillsList(getContext(), modelGetBills);
                    billsListSomeItem = BillsModelDTO.buildBillsSomeList(getContext(), modelGetBills);
                    setAdapter(billsListSomeItem, billsList);
                    // Saving to the repository is what lets the offline paths in onResume and
                    // onRefresh show these bills later.
                    BillsRepository.getRepos().saveSomeBills(billsListSomeItem);
                    BillsRepository.getRepos().saveTotalBills(billsList);
                    // Removal comes after the work so this receiver handles exactly one response;
                    // a later refresh registers a new one.
                    Connectivity.getConnectivity().removeListener(connectivityGetBills);
                    connectivityGetBills = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    Toast.makeText(MDApplication.getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    // On error the receiver is not removed, so the next createBillsListener call
                    // finds the field set and reuses it.
                    swipeRefreshBanks.setRefreshing(false);
                }

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }
            });
        }
    }


    private void createAccountWithBalanceListener() {
        if (connectivityGetAccountWithBalance == null) {
            connectivityGetAccountWithBalance = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelAccountWithBalance, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    final Types.ModelGetSettlementAccountsWithBalance modelAccountWithBalance = (Types.ModelGetSettlementAccountsWithBalance) model;
                    listOfAccounts = AccountDTO.buildAccountWithBalance(getContext(), modelAccountWithBalance);
                    // Rebuilding the pager replaces its adapter with one built from the fresh
                    // accounts.
                    setupViewPager();
                    swipeRefreshBanks.setRefreshing(false);
                    Connectivity.getConnectivity().removeListener(connectivityGetAccountWithBalance);
                    connectivityGetAccountWithBalance = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    // The pager is rebuilt even on failure, falling back to repository accounts
                    // when none were loaded.
                    setupViewPager();
                    // Only error code 1000 produces a toast; any other code just leaves the
                    // rebuilt pager, and the receiver stays registered.
                    switch (exception.getErrorCode()) {
                        case 1000:
                            Toast.makeText(MDApplication.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            break;
                    }
                }

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }
            });
        }
    }


    private void addModelGetAllBankStatementListener() {
        if (connectivityModelGetAllBankStatement == null) {

            connectivityModelGetAllBankStatement = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetAllBankStatement, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    final Types.ModelGetAllBankStatement statement = (Types.ModelGetAllBankStatement) model;
                    // The response model is cast but its data is not read; success only opens the
                    // statement dialog and logs an analytics event.
                    AlertDialogExcerpt.showExcerpt(getContext());
                    AnalyticsHelper.requestExcerptEventAnalytics();
                    Connectivity.getConnectivity().removeListener(connectivityModelGetAllBankStatement);
                    connectivityModelGetAllBankStatement = null;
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

    private void addGetKayakoChatsListener() {
        if (connectivityChatsListener == null) {
            connectivityChatsListener = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetKayakoChats, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    final Types.ModelGetKayakoChats modelGetKayakoChats = (Types.ModelGetKayakoChats) model;
                    fillChatsList(modelGetKayakoChats);
                    // When the menu items exist, both branches break on the first chat, so only
                    // the first entry decides: status "Answered" plus a newest message that
                    // differs from the stored one shows the answer icon, anything else shows the
                    // passive one.
                    for (int i = 0; i < listChats.size(); i++) {
                        info = modelGetKayakoChats.getItems(i);
                        if (info != null && info.getStatus().equals("Answered") && isLastMessage == false) {
                            if (passiveChatItem != null || answerChatItem != null) {
                                passiveChatItem.setVisible(false);
                                answerChatItem.setVisible(true);
                                break;
                            }
                        } else {
                            if (passiveChatItem != null || answerChatItem != null) {
                                passiveChatItem.setVisible(true);
                                answerChatItem.setVisible(false);
                                break;
                            }
                        }
                    }

                    Connectivity.getConnectivity().removeListener(connectivityChatsListener);
                    connectivityChatsListener = null;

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

    private void getKayakoChatListener() {
        if (connectivityGetChatListener == null) {
            connectivityGetChatListener = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetKayakoLastMessages, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    final Types.ModelGetKayakoChat modelGetKayakoChat = (Types.ModelGetKayakoChat) model;
                    listMessagesLocal = MessageDTO.buildMessageList(getContext(), modelGetKayakoChat);
                    // The loop leaves the last element's text in lastMessage; an empty list keeps
                    // the previous value, which is empty on the first response.
                    for (int i = 0; i < listMessagesLocal.size(); i++) {
                        lastMessage = listMessagesLocal.get(i).getMessage();
                    }

                    // Compares against the message stored in preferences; a difference means a new
                    // message arrived since that value was saved.
                    if (lastMessage.equals(PreferencesHelper.getLastMessage())) {
                        isLastMessage = true;
                    } else
                        isLastMessage = false;
                    // The chats receiver is registered before the request goes out, so the
                    // response always finds a listener.
                    addGetKayakoChatsListener();
                    requestChats();

                    Connectivity.getConnectivity().removeListener(connectivityGetChatListener);
                    connectivityGetChatListener = null;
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

    public static Integer getBankPosition() {
        return bankPosition;
    }

    /*** ******************** Connectivity methods *************************/


    private void sendGetChatMessages(int ticketId, int offset, int countMes) {
        try {
            // The second argument is always 0; failures are only printed, so the chat chain
            // silently stops there.
            Connectivity.getConnectivity().sendRequestGetKayakoLastMessages(ticketId, 0, offset, countMes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fillChatsList(Types.ModelGetKayakoChats modelGetKayakoChats) {
        listChats = ChatDTO.buildChatList(getContext(), modelGetKayakoChats);
    }

    private void requestChats() {
        try {
            // Asks for up to 20 chats starting at offset 0, with an empty first argument.
            Connectivity.getConnectivity().sendRequestGetKayakoChats("", 0, 20);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showSnack(@NonNull View view, int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
    }


    private void sendCreateBills() {
        try {
            // Requests up to 1000 bills of every status starting at offset 0.
            Connectivity.getConnectivity().sendRequestBills(0, Types.BillListStatus.AllBills, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendCreateAccountWithBalance() {
        try {
            Connectivity.getConnectivity().sendRequestAccountInfoWithBalanceMainScreen();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRequestModelGetAllBankStatement() {
        Connectivity.getConnectivity().sendRequestModelGetAllBankStatement();
    }


    /*** ******************** Private methods *************************/

    private void setAdapter(ArrayList<BillsModelDTO> listBills, ArrayList<BillsModelDTO> billsList) {
        CustomLinearLayoutManager customLayoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // A new adapter and layout manager are built on every call, so each update redraws the
        // whole list.
        mAdapter = new MainScreenAdapter(getContext(), listBills, this, (MainActivity) getActivity(), billsList);
        recyclerView.setLayoutManager(customLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // Returns the list to the top after every rebuild.
        recyclerView.smoothScrollToPosition(0);
    }


    /*** ******************** Application States *************************/

    @Override
    public void onResume() {
        super.onResume();
        if (NetHelper.isOnline()) {
            // Online, the dialog appears after a second while account and bill requests run in
            // parallel; each receiver is registered before its request is sent.
            delayProgressDialog();
            createAccountWithBalanceListener();
            sendCreateAccountWithBalance();
            createBillsListener();
            sendCreateBills();
        } else {
            setupViewPager();
            // Offline, the screen is filled from repository data saved by earlier successful
            // responses, with a long toast telling the user the connection failed.
            setAdapter(BillsRepository.getRepos().getFilteredBills(), BillsRepository.getRepos().getTotalBills());
            Toast.makeText(MDApplication.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
        }

        // Reports a resume to the AppMetrica SDK for the host activity, paired with the pause
        // report in onPause.
        YandexMetrica.onResumeActivity(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the dialog here means any pending timeout or progress call afterwards finds it
        // null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(getActivity());
    }

    public boolean isSwipeRefreshFocused() {
        // Reports whether the refresh layout holds focus, for code outside this fragment.
        return swipeRefreshBanks.isFocused();
    }

    private void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
