/*
 * Shows a pageable list of chats fetched through the shared Connectivity singleton, with a search
 * field placed in the toolbar, an overlay that dims the list while searching, and a menu action
 * that reloads. Every resume and every reload clears the lists, resets the page offset and sends a
 * first-page request. The reply arrives in a one-shot receiver that rebuilds chatsContainer and
 * pushes it into ChatListAdapter. callbackChats, handed to the adapter, requests further pages of
 * 20 up to a fixed cap. Search filters the adapter's current chats locally by subject, while an
 * emptied query reloads from the server.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.ChatListAdapter;
import org.evrania.business.main.dto.ChatDTO;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.business.main.widgets.DividerItemDecoration;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class ChatsActivity<T extends ChatDTO> extends BLActivity {

    public static boolean needUpdateChatList = true;

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private ArrayList<ChatDTO> listFoundChats;
    private ChatListAdapter chatListAdapter;
    private LinearLayout linearLayoutEmpty;
    private ArrayList<ChatDTO> foundedChats;
    public static String KEY = "key";
    private ArrayList<ChatDTO> listChats;
    private ArrayList<ChatDTO> chatsContainer;
    private InputMethodManager imm;
    private Toolbar toolbar;
    private MenuItem menuLoader;
    private MenuItem imageLoader;
    private View inflatedView;
    private TextView noSearchResults;
    private TextView listFogging;
    private MenuItem searchItem;
    /**
     * Offset of the first chat in the next request: 0 for the first page, then 20 and 40 as
     * incrementPages moves it.
     */
    private int startReq = 0;
    private int countReq = 20;
    /**
     * Running total that picks between setting and updating adapter data and caps paging; it
     * returns to 20 with each fresh load.
     */
    private int sizeOfChats = 20;
    /**
     * Receiver for the chats reply; it is non-null only while one is registered, so requestChats
     * never adds a second.
     */
    private Connectivity.ConnectivityListener chatListener;

    /**
     * Runs before onCreate, so the shared Connectivity gets this activity as its context as soon
     * as the screen is instantiated.
     */
    public ChatsActivity() {
        listChats = new ArrayList<>();
        listFoundChats = new ArrayList<>();
        chatsContainer = new ArrayList<>();
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_all_chats);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        showBeforeDestroyActivityProgressDialog(this);
    }

    /**
     * modifyRecycler must run before initAdapter, which sets the adapter on recyclerView, and
     * setSearchViewToActionBar needs the toolbar found first.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        linearLayoutEmpty = (LinearLayout) findViewById(R.id.chat_list_empty);
        noSearchResults = (TextView) findViewById(R.id.no_results);
        modifyRecycler();
        setSearchViewToActionBar();
        setListFogging();
        initFloatingActionButton();
        initAdapter();
    }

    private void initFloatingActionButton() {
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.create_new_chat_button);
        floatingActionButton.setOnClickListener(view -> {
            startCreateChatScreen();
        });
    }

    private void setListFogging() {
        listFogging = (TextView) findViewById(R.id.list_fogging);
        // Tapping the overlay closes the search, which also clears the query.
        listFogging.setOnClickListener(view -> showSearchBar(false));
    }

    private void setSearchViewToActionBar() {
        // Inflated without a parent and added to the toolbar filling it; it and the field stay
        // hidden until the search action shows them.
        inflatedView = getLayoutInflater().inflate(R.layout.action_bar, null);
        LinearLayoutCompat.LayoutParams layoutParams =
                new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.FILL_PARENT,
                        LinearLayoutCompat.LayoutParams.FILL_PARENT);
        toolbar.addView(inflatedView, layoutParams);
        searchEdit = (EditText) inflatedView.findViewById(R.id.action_bar_search_field);
        searchEdit.setVisibility(View.GONE);
        inflatedView.setVisibility(View.GONE);
        textSearchingListener();
        ImageView closeSearch = (ImageView) inflatedView.findViewById(R.id.actionbar_search_close);
        // Clearing the text goes through the watcher's empty-query path, which reloads all chats
        // from the first page.
        closeSearch.setOnClickListener(view -> searchEdit.getText().clear());
    }

    private void textSearchingListener() {
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Results are rebuilt from scratch on each edit; an empty query reloads from the
                // server instead of filtering.
                listFoundChats.clear();
                if (!s.toString().isEmpty()) {
                    setSearchResult(s.toString());
                } else {
                    changeFoundChatsToAllChats();
                }
            }
        });
    }

    private void changeFoundChatsToAllChats() {
        // refreshChats requests the first page again, so leaving a search shows server data rather
        // than the filtered list. The overlay returns because the search bar may still be open.
        refreshChats();
        showFogging(true);
        if (noSearchResults.getVisibility() == View.VISIBLE) {
            noSearchResults.setVisibility(View.GONE);
        }
    }

    private void setSearchResult(String searchQuery) {
        if (chatsContainer != null) {
            // The source is the adapter's filtered chats only when that list is non-empty.
            // Otherwise foundedChats keeps the list from an earlier call, so a query with no hits
            // still searches the last non-empty list. If neither ever held chats, nothing is
            // searched.
            if (!chatListAdapter.getFilteredChats().isEmpty()) {
                foundedChats = chatListAdapter.getFilteredChats();
            }
            if (foundedChats != null) {
                fillSearchCollection(searchQuery);
            }
            // The no-results label shows only when chats are loaded but none matched; with no
            // chats loaded it stays hidden.
            if (chatsContainer.size() != 0 && listFoundChats.size() == 0) {
                noSearchResults.setVisibility(View.VISIBLE);
            } else {
                noSearchResults.setVisibility(View.GONE);
            }
            if (chatListAdapter != null) {
                chatListAdapter.setData(listFoundChats);
            }
            showFogging(false);
        }
    }

    private void fillSearchCollection(String searchQuery) {
        for (ChatDTO chat : foundedChats) {
            String theme = chat.getChatSubject();
            // The query is compared with the theme as is and, both uppercased, without regard to
            // case: "TA" and "ta" both match "Tax".
            if (theme.contains(searchQuery) || theme.toUpperCase().contains(searchQuery.toUpperCase())) {
                listFoundChats.add(chat);
            }
        }
    }

    private void modifyRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.chats_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Sends one request. An IOException is printed and swallowed, so the caller gets no signal
     * that nothing was sent.
     */
    private void requestChats(int start, int countReq, String searchFilter, boolean isSearch) {
        try {
            Connectivity.getConnectivity().sendRequestGetKayakoFixedChats(searchFilter, start, countReq, isSearch);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startCreateChatScreen() {
        Intent intent = new Intent(this, CreateNewChatActivity.class);
        startActivity(intent);
    }

    /**
     * Registers a receiver for the reply only when none is pending. On success it replaces
     * chatsContainer and unregisters itself, so the next request registers a fresh one. On error
     * it stays registered and is reused by the next request.
     */
    private void kayakoChatsListener() {
        if (chatListener == null) {
            chatListener =
                    Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetKayakoFixedChats, new BaseReceiver() {

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }

                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            dismissLoaderOnDestroyActivityOrSuccessFromServer(ChatsActivity.this);
                            // The adapter was built with the first chatsContainer list; after this
                            // assignment the field holds a new list, which fillChatsList hands to
                            // the adapter.
                            chatsContainer = ChatDTO.buildChatList(ChatsActivity.this, (Types.ModelGetKayakoChats) model);
                            fillChatsList();
                            Connectivity.getConnectivity().removeListener(chatListener);
                            chatListener = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                            dismissLoaderOnDestroyActivityOrSuccessFromServer(ChatsActivity.this);
                            checkConnection();
                            placeHolderEmptyChats();
                        }
                    });
        }
    }

    private void fillChatsList() {
        // sizeOfChats at 20 marks a first page, so the data is set outright. Example: the second
        // page is requested after sizeOfChats grew from 20 to 40, so its reply goes to update.
        if (sizeOfChats <= 20) {
            chatListAdapter.setData(chatsContainer);
        } else {
            chatListAdapter.update(chatsContainer);
        }
        placeHolderEmptyChats();
    }

    private void placeHolderEmptyChats() {
        // The empty-state layout follows the adapter's filtered list; it is also checked after an
        // error reply.
        if (chatListAdapter.getFilteredChats().size() == 0) {
            linearLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            linearLayoutEmpty.setVisibility(View.GONE);
        }
    }

    private void requestChats() {
        // countReq is passed as the count of chats to fetch. Only startReq moves
        // between pages.
        requestChats(startReq, countReq, "", false);
        kayakoChatsListener();
    }

    /**
     * Moves the offset by a fixed 20, the same as countReq.
     */
    private void incrementPages() {
        startReq += 20;
    }

    private void setDefaultPages() {
        startReq = 0;
    }

    // Loads the next page when the list is scrolled to the end, up to a fixed limit
    ChatListAdapter.CallbackChats callbackChats = () -> {
        // Paging runs only when the last response filled a whole page (countReq, 20) and the search
        // field is hidden. If each page brings 20 chats, sizeOfChats goes 20, 40, 60, so two more
        // pages load before the "list is full" snackbar appears.
        if (chatsContainer.size() >= countReq) {
            // Makes the check of sizeOfChats, its increase and the request one step against other
            // code synchronized on the activity.
            synchronized (ChatsActivity.this) {
                if (!searchEdit.isShown()) {
                    if (sizeOfChats <= 40) {
                        incrementPages();
                        sizeOfChats += chatsContainer.size();
                        requestChats();
                    } else {
                        // The snackbar needs a focused view to attach to; with none, the cap is
                        // reached silently.
                        if (getCurrentFocus() != null) {
                            Snackbar.make(getCurrentFocus(), R.string.list_operation_is_full, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_chat_activity, menu);
        // These items are kept for showSearchBar and actionUpdate, which change their visibility
        // later.
        searchItem = menu.findItem(R.id.action_search);
        menuLoader = menu.findItem(R.id.progress);
        imageLoader = menu.findItem(R.id.action_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchEdit.setVisibility(View.VISIBLE);
            inflatedView.setVisibility(View.VISIBLE);
            showSearchBar(true);
            return true;
        } else if (id == android.R.id.home) {
            if (searchEdit.isShown()) {
                // Hiding the bar clears the query, which reloads all chats.
                showSearchBar(false);
                checkConnection();
            } else {
                // Up with the search hidden opens MainActivity as a new screen rather than
                // finishing this one.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.action_update) {
            // When online, the update icon hides and the progress item shows. refreshChats then
            // reloads and schedules the icon's return after 3 seconds. When offline, only
            // checkConnection runs.
            if (NetHelper.isOnline()) {
                actionUpdate(false, true);
                runOnUiThread(this::refreshChats);
            } else {
                checkConnection();
            }
        }
        // Only the search action returns true directly; the other items fall through to the base
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties all three lists before notifying, so the adapter shows no stale rows, then scrolls
     * to the top and requests page one. sizeOfChats returns to 20 so that the reply sets the
     * adapter data.
     */
    private void clearUpdateChats() {
        clearChatContainers();
        setDefaultPages();
        chatListAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        requestChats();
        sizeOfChats = 20;
    }

    private void clearChatContainers() {
        listChats.clear();
        listFoundChats.clear();
        chatsContainer.clear();
    }

    final void refreshChats() {
        clearUpdateChats();
        // Restores the update icon and hides the progress item 3000 ms later, whether or not the
        // reply has arrived.
        new Handler().postDelayed(() -> actionUpdate(true, false), 3000);
    }

    /**
     * fakeLoader drives the update item and loader the progress item; both must already be set by
     * onCreateOptionsMenu.
     */
    private void actionUpdate(boolean fakeLoader, boolean loader) {
        imageLoader.setVisible(fakeLoader);
        menuLoader.setVisible(loader);
    }

    /**
     * Opening hides the search action, focuses the field and forces the keyboard. Closing hides
     * the keyboard and the field only when a view has focus, then clears the query, which reloads
     * all chats.
     */
    private void showSearchBar(boolean show) {
        getSupportActionBar().setDisplayShowCustomEnabled(show);
        searchItem.setVisible(!show);
        if (show) {
            searchEdit.requestFocus();
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                searchEdit.setVisibility(View.VISIBLE);
                inflatedView.setVisibility(View.VISIBLE);
            }
        } else {
            View view = getCurrentFocus();
            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchEdit.setVisibility(View.GONE);
                inflatedView.setVisibility(View.GONE);
            }
            clearSearch();
        }
        // Runs after clearSearch, so on closing it hides the overlay that the empty-query path has
        // just shown.
        showFogging(show);
    }

    private void clearSearch() {
        searchEdit.getText().clear();
        searchEdit.clearFocus();
    }

    private void showFogging(boolean show) {
        listFogging.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any loading dialog and the keyboard whenever the screen leaves view.
        dismissLoaderOnDestroyActivityOrSuccessFromServer(this);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Chats are requested from the first page on every resume, so a return replaces the pages
        // shown. The listener guard keeps this to a single receiver.
        clearUpdateChats();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener still waiting for a reply is released with the screen.
        Connectivity.getConnectivity().removeListener(chatListener);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void initAdapter() {
        chatListAdapter = new ChatListAdapter(chatsContainer, this, callbackChats);
        recyclerView.setAdapter(chatListAdapter);
    }

}
