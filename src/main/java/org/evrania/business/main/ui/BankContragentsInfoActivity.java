/*
 * Shows a paged list of banks for the bill id from the intent, with a search panel over it; both
 * are fed by replies from the shared Connectivity object. onCreate finds the views, then sets up
 * the toolbar, then sends the first page request, so the adapter and search helper exist before
 * any reply or click uses them. Each request first registers a one-shot listener of the banks-list
 * type, which removes itself after the first reply it accepts; replies are told apart by their
 * text filter. Scrolling near the end shows a placeholder row for one second and then asks for the
 * next page. Typed text goes through a debounce whose callback runs the search on the UI thread.
 */
package org.evrania.business.main.ui;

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
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.BankContragentsInfoAdapter;
import org.evrania.business.main.adapters.SearchBanksAdapter;
import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.repository.BanksRepository;
import org.evrania.business.main.ui.customviews.EndlessRecyclerOnScrollListener;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.BackPressureDebounce;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Activity выбора банка
 */
public class BankContragentsInfoActivity
        extends BLActivity
        implements BackPressureDebounce.CallbackDebounce {

    // коллекция отображаемых данных активити
    ArrayList<BanksDTO> banksList = new ArrayList<>();
    /**
     * Holds only the latest accepted search reply; it is cleared and refilled on each one and is
     * the list given to the search adapter.
     */
    private ArrayList<BanksDTO> searchResultBanksList = new ArrayList<>();

    // адаптер для данных о банках
    BankContragentsInfoAdapter bankContragentsInfoAdapter;
    private SearchBanksAdapter searchBanksAdapter;

    private RecyclerView recyclerViewBanks;

    private CardView cardViewSearch;

    private ListView listViewResponseSearch;

    private View lineSearch;
    private ImageView imageSearchClose;
    private AppCompatEditText searchEdit;

    /**
     * Non-null only while a request of that kind waits for its reply; the null check in the add
     * methods keeps at most one listener of each kind registered by this activity.
     */
    private Connectivity.ConnectivityListener connectivityGetModelBanksList;
    private Connectivity.ConnectivityListener connectivitySearchBanksList;

    private SearchHelper searchHelper;

    /**
     * This private field hides the protected toolbar of BLActivity, so code in this class sets and
     * reads this one.
     */
    private Toolbar toolbar;

    // начальная страница
    int page = 1;

    // id конкретного счета
    private int billId;

    /**
     * Runs before onCreate and registers the class name, here "BankContragentsInfoActivity", as
     * the key that BLActivity passes to removeCurrent in onDestroy; AddKey keeps only the first
     * key given to an instance.
     */
    public BankContragentsInfoActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_selection);
        // With no "billId" extra the id is 0; it must be read before initViews, because the
        // adapter receives it in its constructor.
        billId = getIntent().getIntExtra("billId", 0);


        initViews();

        // setToolbar uses the toolbar field found in initViews, so it must come after it.
        setToolbar();

        getBanksList();
        // Needs searchHelper and the search views made in initSearch.
        clickCloseImageSearch();

        addTextChangedListener();
    }

    private void clickCloseImageSearch() {
        imageSearchClose.setOnClickListener(v -> {
            cardViewSearch.setVisibility(View.INVISIBLE);
            listViewResponseSearch.setVisibility(View.INVISIBLE);
            searchEdit.getText().clear();

            SystemKeyboardUtils.hide(searchEdit, getApplicationContext());
        });
        // Runs once during setup, not on each click of the close image.
        searchHelper.clearSearchField();
    }

    /**
     * Инициализация компонентов
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerViewBanks = findViewById(R.id.recyclerView_bank_selection);
        recyclerViewBanks.setLayoutManager(new LinearLayoutManager(this));

        // The endless-scroll listener adds and removes placeholder rows in banksList and notifies
        // the adapter set just below.
        recyclerViewListener((LinearLayoutManager) recyclerViewBanks.getLayoutManager());

        // The adapter receives banksList itself, and the scroll listener calls its notify methods
        // after changing that list.
        bankContragentsInfoAdapter = new BankContragentsInfoAdapter(getApplicationContext(), banksList, billId);
        recyclerViewBanks.setAdapter(bankContragentsInfoAdapter);

        initSearch();
    }

    /**
     * Ииициализация элементов для поиска данных
     */
    private void initSearch() {
        cardViewSearch = findViewById(R.id.search_card);
        imageSearchClose = findViewById(R.id.image_search_close);
        searchEdit = findViewById(R.id.search_edittext);
        listViewResponseSearch = findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);
        // Both stay hidden until the search menu item shows the card and text is typed.
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        cardViewSearch.setVisibility(View.INVISIBLE);

        searchBanksAdapter = new SearchBanksAdapter(searchResultBanksList);

        searchHelper = new SearchHelper(R.id.text_clear, searchEdit, this);
    }

    /**
     * Работа поиска
     */
    private void addTextChangedListener() {
        BackPressureDebounce debounce = new BackPressureDebounce(this);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The results list and divider become visible on any text change, including
                // deletion.
                listViewResponseSearch.setVisibility(View.VISIBLE);
                lineSearch.setVisibility(View.VISIBLE);

                searchHelper.hideClearDepends(s.toString());
                // No request is sent here; the debounce later calls callbackDebounceListener with
                // the text.
                debounce.debounce(s.toString());
            }
        });
    }

    /**
     * Установка параметров для панели Toolbar
     */
    private void setToolbar() {
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.bank_selection_activity_toolbar_title);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setSupportActionBar(toolbar);
    }

    /**
     * Запрос списка банков
     */
    final void getBanksList() {
        addCreateBanksListener();
        // The first call sends page 1 with an empty filter; later calls come from the scroll
        // listener after it raises the page.
        sendRequestGetBanksList(page, "");
    }

    private void getSearchBanksList(String textFilter) {
        // The listener is registered before the request is sent, so it is in place when the reply
        // comes.
        addCreateSearchBanksListener();
        sendRequestSearchBanksList(textFilter);
    }

    /**
     * Создание connectivityGetModelBanksList
     */
    private void addCreateBanksListener() {
        // If a page reply is still pending, the existing listener is kept and only a new request
        // is sent.
        if (connectivityGetModelBanksList == null) {
            connectivityGetModelBanksList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelBanksList, new ProgressReceiver(this) {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    // The adapter holds banksList and appends the new page to it in update; the
                    // repository keeps the same list object.
                    Types.ModelBanksList modelBanksList = (Types.ModelBanksList) model;
                    // Search replies come on the same type; only a page of the list is taken.
                    if (!modelBanksList.getTextFilter().isEmpty()) return;
                    // получаем список из банков
                    ArrayList<BanksDTO> list = BanksDTO.buildBanksList(getApplicationContext(), modelBanksList);
                    // сохраняем коллекцию в репозитории
                    BanksRepository.getRepos().saveBanks(banksList);
                    // уведомляем адаптер, что данные были изменены и перересовываем список
                    bankContragentsInfoAdapter.update(list);
                    // удаляем listener
                    Connectivity.getConnectivity().removeListener(connectivityGetModelBanksList);
                    // Clearing the field lets the next addCreateBanksListener register a fresh
                    // listener.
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


    private void sendRequestGetBanksList(int page, String textFilter) {
        try {
            // The same page number fills both numeric arguments, e.g. page 3 sends 3, 3 and "". An
            // IOException is only printed; the listener registered before the call stays in place.
            Connectivity.getConnectivity().sendRequestBanksList(page, page, textFilter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Создание connectivitySearchBanksList для поиска банка
     */
    private void addCreateSearchBanksListener() {
        // While a search reply is pending, a new query reuses the waiting listener, which accepts
        // only the reply whose filter equals the field text at that moment.
        if (connectivitySearchBanksList == null) {
            // This uses the same listener type as the paged list request, so each listener
            // checks the reply's text filter.
            connectivitySearchBanksList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelBanksList, new ProgressReceiver(this) {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    // With an empty search field, a page reply with an empty filter also passes
                    // the check below.
                    Types.ModelBanksList modelBanksList = (Types.ModelBanksList) model;
                    // Page replies of the list come on the same type; only the typed query's is
                    // taken.
                    if (!modelBanksList.getTextFilter().equals(searchEdit.getText().toString())) return;
                    // получаем список из банков
                    ArrayList<BanksDTO> list = BanksDTO.buildBanksList(getApplicationContext(), modelBanksList);
                    // удаляем рузудбтаты предыдущего ответа
                    searchResultBanksList.clear();
                    // добавляем полученный список в список на показ
                    for (BanksDTO bank : list) {
                        // Results of a reply replace the previous ones rather than extend them.
                        searchResultBanksList.add(bank);
                    }

                    // уведомляем адаптер, что данные были изменены и перересовываем список
        searchBanksAdapter.updateData(searchResultBanksList, getApplicationContext());
                    // удаляем listener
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


    private void sendRequestSearchBanksList(String textFilter) {
        try {
            // Search always sends the fixed arguments 1 and 1000 with the typed text, not the
            // current page.
            Connectivity.getConnectivity().sendRequestBanksList(1, 1000, textFilter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Бесконечный скроллинг
     *
     * @param linearLayoutManager LinearLayoutManager
     */
    private void recyclerViewListener(LinearLayoutManager linearLayoutManager) {

        // The Handler is created on the UI thread during onCreate, so the delayed block also runs
        // there.
        final Handler handler = new Handler();

        recyclerViewBanks.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A null entry is a placeholder row at the end; with 20 banks it goes to index 20
                // and notifyItemInserted(20) is called.
                banksList.add(null);
                bankContragentsInfoAdapter.notifyItemInserted(banksList.size() - 1);

                handler.postDelayed(() -> {
                    //Remove loading item
                    banksList.remove(banksList.size() - 1);
                    // After the removal the size equals the removed index, so with 20 banks this
                    // calls notifyItemRemoved(20).
                    bankContragentsInfoAdapter.notifyItemRemoved(banksList.size());
                    //Load data
                    page++; // увеличиваем страницу при бесконечном скролинге
                    getBanksList();
                    bankContragentsInfoAdapter.notifyDataSetChanged();
                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; only items other than search and home take the
        // superclass result.
        boolean result = true;

        int id = item.getItemId();
        if (id == R.id.search_banks) {
            // The card appears with the results list and divider hidden; typing makes them
            // visible.
            showCustomSearch();
            clearSearchFieldRequestFocusSearchData();
            SystemKeyboardUtils.showImplicit(searchEdit, this);
            // The search adapter is attached again each time search is opened.
            setSearchAdapter();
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


    /**
     * Очистка дада, очистка текстового значения и фокус
     */
    final void clearSearchFieldRequestFocusSearchData() {
        searchBanksAdapter.clearData();
        searchEdit.getText().clear();
        searchEdit.requestFocus();
    }

    private void showCustomSearch() {
        cardViewSearch.setVisibility(View.VISIBLE);
        listViewResponseSearch.setVisibility(View.INVISIBLE);
        lineSearch.setVisibility(View.INVISIBLE);
    }

    private void setSearchAdapter() {
        listViewResponseSearch.setAdapter(searchBanksAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each time the menu is created, the search card and results are hidden again.
        getMenuInflater().inflate(R.menu.menu_selection_banks, menu);

        // закрываем данные искомые
        cardViewSearch.setVisibility(View.INVISIBLE);
        listViewResponseSearch.setVisibility(View.INVISIBLE);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Слушатель debounce поиска
     * @param searchText String
     */
    @Override
    public void callbackDebounceListener(String searchText) {
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise, so listener registration and the request always start on the UI thread.
        runOnUiThread(() -> {
            getSearchBanksList(searchText);
        });
    }

    /**
     * Метод при назажитии крестика, если данные пусты
     */
    @Override
    public void callbackClearFieldIfEmpty() {
        // Clears the search adapter data, empties the field and refocuses it, on the UI thread.
        runOnUiThread(() -> {
            clearSearchFieldRequestFocusSearchData();
        });
    }
}
