/*
 * Lets the user pick a city or, in street mode, a street from lists fetched through the
 * Connectivity layer. onCreate reads the launch extras, chooses the mode, fills the list from the
 * extras and sends a first request. Each later edit of the search field registers the one-shot
 * listener for the current mode and sends a new request. The sendRequest methods store the query
 * in requestedFilter, and a listener applies only the reply whose filter equals it, then updates
 * cityStreetAdapter and unregisters itself. onDestroy removes any listener still registered.
 */
package org.evrania.business.main.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.evrania.business.main.Constants;
import org.evrania.business.main.adapters.CityStreetInfoAdapter;
import org.evrania.business.main.adapters.SearchCityAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.CityInfoDTO;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.SearchHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.business.main.widgets.DividerItemDecoration;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class CityInfoActivity extends AppCompatActivity{
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Holds the list on screen: first the launch extra, then each accepted reply. Both listeners
     * replace it before updating cityStreetAdapter.
     */
    private ArrayList citiesStreetsList;
    private AppCompatEditText searchEdit;
    private CardView cardViewSearch;
    private ListView searchListView;
    private View lineSearch;
    private CityStreetInfoAdapter cityStreetAdapter;
    /**
     * Overwritten in onCreate with the "streetFormalName" extra, which may be null. The text
     * watcher sends it as the query when the field is empty and no city key was given.
     */
    private String defaultStreet = "";
    private ImageView imageSearchClose;
    private Connectivity.ConnectivityListener connectivityGetCity;
    /**
     * Taken from the "streetKey" extra. When it is null, street requests use the city code cached
     * under SAVE_CITY_CODE.
     */
    private String cityCode;
    private SearchCityAdapter searchCityAdapter;
    private SearchHelper searchHelper;
    private String callerActivity;
    /**
     * Fixed once in onCreate from whether "callerActivity" is present. The text watcher reads it
     * to choose between a street request and a city request.
     */
    private boolean showStreets;
    private Connectivity.ConnectivityListener connectivityGetStreet;
    /**
     * The last query sent. Example: the user types "Ле" and then "Лен", so requestedFilter is
     * "Лен"; a reply for "Ле" returns early and its listener stays registered for the "Лен" reply.
     */
    private String requestedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_info_activity);

        setupViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras, because the bundle is dereferenced below without
        // a check.
        Bundle bundle = getIntent().getExtras();
        callerActivity = bundle.getString("callerActivity");
        // Only the presence of a value matters here, not its content.
        if (callerActivity != null) {

            showStreets = true;
            getSupportActionBar().setTitle("Улица");
        } else {
            showStreets = false;
            getSupportActionBar().setTitle("Город");
        }

        String streetFormalName = bundle.getString("streetFormalName");
        defaultStreet = streetFormalName;
        // The initial list arrives under the "isCreateAccountFromDetails" key. If it is null,
        // cityStreetAdapter starts empty (see initCityStreetAdapter).
        citiesStreetsList = (ArrayList) bundle.getSerializable("isCreateAccountFromDetails");
        cityCode = bundle.getString("streetKey");

        // Both listeners are registered regardless of mode, so one is in place before the first
        // request below is sent.
        addStreetListListener();
        addCityListListener();
        closeSearch();
        addTextChangedListener();
        initCityStreetAdapter();

        searchCityAdapter = new SearchCityAdapter(citiesStreetsList, getParent(), showStreets);
        searchListView.setAdapter(searchCityAdapter);
        // At launch the search card is visible while the suggestion list and its divider stay
        // hidden; results go to the recycler view instead.
        cardViewSearch.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.INVISIBLE);
        lineSearch.setVisibility(View.INVISIBLE);

        // The text watcher is already attached, so each setText below also runs afterTextChanged
        // for the new text.
        searchEdit.getText().clear();

        // With a street name and a city key, streets are requested for that key. With a street
        // name but no key, the cached city code is used. Without a street name, the
        // "CITY_FORMAL_NAME" extra is searched as a city name, even in street mode.
        if (streetFormalName != null && cityCode  != null) {
            searchEdit.setText(streetFormalName);
            sendRequestGetStreetList(cityCode, streetFormalName);
        } else  if (streetFormalName != null && cityCode  == null) {
            searchEdit.setText(streetFormalName);
            // Expects a code cached under SAVE_CITY_CODE, because toString is called on the cache
            // result directly.
            sendRequestGetStreetList(MDApplication.getKeyCache(Constants.SAVE_CITY_CODE).toString(), streetFormalName);
        } else {
            searchEdit.setText(bundle.getString("CITY_FORMAL_NAME"));
            sendRequestGetCityList(searchEdit.getText().toString());
        }

    }

    /**
     * Both modes use the same adapter type, and the boolean is true only in street mode. With no
     * initial list the user gets a toast and the adapter starts empty until a response fills it.
     */
    private void initCityStreetAdapter() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        if (callerActivity != null) {
            if (citiesStreetsList == null) {
                Toast.makeText(getApplicationContext(), "Список еще не загрузился.Перезайдите!", Toast.LENGTH_SHORT).show();
                cityStreetAdapter = new CityStreetInfoAdapter(new ArrayList<>(), this, true);
            } else {
                cityStreetAdapter = new CityStreetInfoAdapter(citiesStreetsList, this, true);
            }
        } else {
            if (citiesStreetsList == null) {
                Toast.makeText(getApplicationContext(), "Список еще не загрузился.Перезайдите!", Toast.LENGTH_SHORT).show();
                cityStreetAdapter = new CityStreetInfoAdapter(new ArrayList<>(), this, false);
            } else {
                cityStreetAdapter = new CityStreetInfoAdapter(citiesStreetsList, this, false);
            }
        }


        recyclerView.setAdapter(cityStreetAdapter);
    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.city_recyclerview);
        cardViewSearch = (CardView) findViewById(R.id.search_card);
        imageSearchClose = (ImageView) findViewById(R.id.image_search_close);
        searchEdit = (AppCompatEditText) findViewById(R.id.search_edittext);
        searchListView = (ListView) findViewById(R.id.listview_search);
        lineSearch = findViewById(R.id.search_line);
        searchListView.setVisibility(View.INVISIBLE);
        cardViewSearch.setVisibility(View.INVISIBLE);
        // Binds the clear control R.id.text_clear to the search field; the text watcher later
        // calls hideClearDepends with each new text.
        searchHelper = new SearchHelper(R.id.text_clear, searchEdit, this);
        searchEdit.requestFocus();
        // The field takes focus but the keyboard is hidden, so the list stays in view until the
        // user taps the field.
        SystemKeyboardUtils.hide(searchEdit,getApplicationContext());
        ViewGroup.LayoutParams params = searchListView.getLayoutParams();
        params.height = 8;
        searchListView.setLayoutParams(params);
        searchListView.requestLayout();
    }

    private void addTextChangedListener() {
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Each edit hides the suggestion list and divider; matching results reach the
                // recycler view through the listeners.
                searchListView.setVisibility(View.INVISIBLE);
                lineSearch.setVisibility(View.INVISIBLE);

                searchHelper.hideClearDepends(s.toString());

                if (showStreets) {
                    // The previous listener may have removed itself after its reply, so one is
                    // registered before every request; the null check inside stops duplicates.
                    addStreetListListener();
                    if (cityCode != null) {
                        sendRequestGetStreetList(cityCode,  s.toString());
                    } else {
                        // Without a city key, the cached city code used at launch is sent. An empty
                        // query falls back to the street name passed in at launch.
                        sendRequestGetStreetList(MDApplication.getKeyCache(Constants.SAVE_CITY_CODE).toString(), s.toString().isEmpty() ? defaultStreet : s.toString());
                    }

                } else {
                    addCityListListener();
                    sendRequestGetCityList(s.toString());
                }

            }

        });
    }

    private void closeSearch() {

        // If the field held text, clear() fires the watcher, so an empty-query request follows the
        // close.
        imageSearchClose.setOnClickListener(v -> {
             cardViewSearch.setVisibility(View.INVISIBLE);
            searchListView.setVisibility(View.INVISIBLE);

            searchEdit.getText().clear();
            SystemKeyboardUtils.hide(searchEdit, getApplicationContext());
        });

        searchHelper.clearSearchField();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_city,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so no selection is passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if ( item.getItemId() == R.id.search_city) {
            cardViewSearch.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.INVISIBLE);
            lineSearch.setVisibility(View.INVISIBLE);

            // Clearing a non-empty field fires the watcher, which sends a request for the empty
            // query (or for defaultStreet, in street mode without a city key).
            searchEdit.getText().clear();
            searchEdit.requestFocus();
            SystemKeyboardUtils.hide(searchEdit, getApplicationContext());
        }
        return true;
    }

    /**
     * This is a one-shot registration. The null check prevents duplicates, and onComplete
     * unregisters the listener and nulls the field so the next call can register again. onError
     * leaves it registered; onDestroy releases what is still registered.
     */
    private void addStreetListListener() {
        if (connectivityGetStreet == null) {
            connectivityGetStreet = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetStreetList,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelGetStreetList modelGetStreetList = (Types.ModelGetStreetList) model;
                            // A reply to an older query is skipped; the listener waits for the
                            // latest one.
                            if (!modelGetStreetList.getTextFilter().equals(requestedFilter)) return;
                            // The reply becomes the new list and updates the existing adapter. The
                            // listener then unregisters only after a matching reply, so stale
                            // replies keep it alive.
                            citiesStreetsList = CityInfoDTO.buildStreetList(CityInfoActivity.this, modelGetStreetList);
                            cityStreetAdapter.update(citiesStreetsList);
                            Connectivity.getConnectivity().removeListener(connectivityGetStreet);
                            connectivityGetStreet = null;

                        }

                        @Override
                        protected void onError(BLException exception) {
                            // Errors leave the listener registered; a later edit finds it non-null
                            // and reuses it.
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    });
        }
    }

    private void addCityListListener() {
        if (connectivityGetCity == null) {
            connectivityGetCity = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetCityList,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelGetCityList modelGetCityList = (Types.ModelGetCityList) model;
                            // Same filter check as the street listener: replies for an older city
                            // query are dropped.
                            if (!modelGetCityList.getTextFilter().equals(requestedFilter)) return;
                            citiesStreetsList = CityInfoDTO.buildCityList(CityInfoActivity.this, modelGetCityList);
                            cityStreetAdapter.update(citiesStreetsList);
                            Connectivity.getConnectivity().removeListener(connectivityGetCity);
                            connectivityGetCity = null;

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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only listeners that are still registered are removed; ones that completed already nulled
        // their fields.
        if (connectivityGetStreet != null) {
            Connectivity.getConnectivity().removeListener(connectivityGetStreet);
        }
        if (connectivityGetCity != null) {
            Connectivity.getConnectivity().removeListener(connectivityGetCity);
        }
    }

    private void sendRequestGetStreetList(String cityCode, String streetName) {
        // Set before sending, so even a fast reply is compared with this query rather than the
        // previous one.
        requestedFilter = streetName;
        Connectivity.getConnectivity().sendRequestModelGetStreetList(cityCode, streetName);
    }

    private void sendRequestGetCityList(String cityName)  {
        requestedFilter = cityName;
        Connectivity.getConnectivity().sendRequestModelGetCityList(cityName);
    }

}
