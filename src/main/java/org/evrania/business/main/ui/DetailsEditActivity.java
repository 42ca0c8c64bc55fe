/*
 * Loads firm requisites from the launching intent's extras into edit fields, spinners and an
 * accounts list, lets the user change them, and saves them through the shared Connectivity
 * singleton. Each server call follows one pattern: register a typed listener if its field is null,
 * send the request, then in onComplete remove the listener and null the field so the next call
 * registers again. City and street come back from CityInfoActivity through onActivityResult, which
 * then requests the post index for the chosen code. Text watchers keep innValid and kppValid
 * current, and the save item sends the request only when both are true.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.Constants;
import org.evrania.business.main.adapters.DetailsBanksAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.dto.CityInfoDTO;
import org.evrania.business.main.dto.SettlementAccountDto;
import org.evrania.business.main.enums.CorpsEnum;
import org.evrania.business.main.enums.HouseEnum;
import org.evrania.business.main.enums.OfficeEnum;
import org.evrania.business.main.ui.customviews.CustomLinearLayoutManager;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Editor of the firm requisites handed over by DetailsAccountActivity: names, INN, KPP, phone and
 * address (city and street picked in CityInfoActivity), plus the settlement accounts, which open in
 * NewSettlementAccountActivity. Saving sends ModelSaveFirmRequisites and returns to the caller.
 */
public class DetailsEditActivity extends BLActivity {

    /**
     * Request codes for the two CityInfoActivity launches; the account screen uses
     * DetailsAccountActivity.REQUEST_CODE_BANK, which onActivityResult checks before these.
     */
    private final int REQUEST_CODE_CITY = 1;
    private final int REQUEST_CODE_STREET = 2;

    /**
     * Looked up once in initViews; fillFields and the watchers rely on them being set first.
     */
    private EditText fullNameEdit;
    private EditText shortNameEdit;
    private EditText lastNameEdit;
    private EditText firstNameEdit;
    private EditText middleNameEdit;
    private EditText innEdit;
    private EditText kppEdit;
    private EditText phoneEdit;
    private EditText indexEdit;
    private EditText houseNumberEdit;
    private EditText buildingNumberEdit;
    private EditText flatNumberEdit;
    private TextView cityView;
    private TextView streetView;
    private Spinner houseTypeSpinner;
    private Spinner buildingTypeSpinner;
    private Spinner flatTypeSpinner;
    private RecyclerView accountsRecyclerView;
    /**
     * Null until onCreateOptionsMenu runs; the save listener enables and disables it.
     */
    private MenuItem menuItemSave;

    /**
     * Built in fillFields from the bundle's accounts and bank list, and refreshed by the
     * settlement accounts listener.
     */
    private DetailsBanksAdapter detailsBanksAdapter;
    /**
     * Earlier search results passed to CityInfoActivity under KEY; streetList is reset to empty
     * when the city changes.
     */
    private ArrayList<CityInfoDTO> cityList;
    private ArrayList<CityInfoDTO> streetList;
    /**
     * Codes and names sent in the saved address; cityCode also goes with the street search.
     */
    private String cityCode;
    private String cityName;
    private String streetCode;
    private String streetName;
    /**
     * A LegalType constant name; empty means UnknownLegalType on save, and Individual switches
     * which fields are visible.
     */
    private String typeOfCompany;
    private int firmId;
    /**
     * Start true so empty fields pass; the setText calls in fillFields already run the watchers,
     * which update these for loaded values.
     */
    private boolean innValid = true;
    private boolean kppValid = true;

    /**
     * Non-null while a listener is registered; each is removed and set back to null in its own
     * onComplete.
     */
    private Connectivity.ConnectivityListener connectivitySaveFirmRequisites;
    private Connectivity.ConnectivityListener connectivityGetPostIndex;
    private Connectivity.ConnectivityListener connectivityGetSettlementAccounts;

    public DetailsEditActivity() {
        // Connectivity is pointed at this activity as soon as the object exists, before onCreate
        // runs.
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_edit);
        initViews();
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields fill from an empty bundle: strings become null or the given
        // defaults and the spinners show their first entry.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The watchers are attached first, so filling the fields checks the loaded INN and KPP.
        listenerSomeFields();
        // Needs the views from initViews and the watchers attached just above.
        fillFields(bundle);
        checkConnection();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The close icon finishes without saving.
        toolbar.setNavigationIcon(R.mipmap.close);
        toolbar.setTitle(R.string.details_edit_activity_toolbar_title);
        toolbar.setNavigationOnClickListener(view -> finish());
        setSupportActionBar(toolbar);
        fullNameEdit = (EditText) findViewById(R.id.details_edit_full_name);
        shortNameEdit = (EditText) findViewById(R.id.details_edit_short_name);
        lastNameEdit = (EditText) findViewById(R.id.details_edit_last_name);
        firstNameEdit = (EditText) findViewById(R.id.details_edit_first_name);
        middleNameEdit = (EditText) findViewById(R.id.details_edit_middle_name);
        innEdit = (EditText) findViewById(R.id.details_edit_inn);
        kppEdit = (EditText) findViewById(R.id.details_edit_kpp);
        phoneEdit = (EditText) findViewById(R.id.details_edit_phone);
        indexEdit = (EditText) findViewById(R.id.details_edit_index);
        cityView = (TextView) findViewById(R.id.details_edit_city);
        streetView = (TextView) findViewById(R.id.details_edit_street);
        houseTypeSpinner = (Spinner) findViewById(R.id.details_edit_house_type);
        houseNumberEdit = (EditText) findViewById(R.id.details_edit_house_number);
        buildingTypeSpinner = (Spinner) findViewById(R.id.details_edit_building_type);
        buildingNumberEdit = (EditText) findViewById(R.id.details_edit_building_number);
        flatTypeSpinner = (Spinner) findViewById(R.id.details_edit_flat_type);
        flatNumberEdit = (EditText) findViewById(R.id.details_edit_flat_number);
        accountsRecyclerView = (RecyclerView) findViewById(R.id.details_edit_accounts);
    }

    /**
     * The spinner positions arrive as enum ordinal minus one, so an unknown type (-1) shows the
     * first entry.
     */
    @SuppressWarnings("unchecked")
    private void fillFields(Bundle bundle) {
        // Defaults to empty so the equals and isEmpty calls below never meet null.
        typeOfCompany = bundle.getString(DetailsAccountActivity.TYPE_OF_COMPANY, "");
        // Zero when the extra is absent.
        firmId = bundle.getInt(DetailsAccountActivity.FIRM_ID);
        cityCode = bundle.getString(DetailsAccountActivity.CITY_CODE);
        cityName = bundle.getString(DetailsAccountActivity.CITY_NAME, "");
        streetName = bundle.getString(DetailsAccountActivity.STREET_NAME, "");
        // The street code is not in the bundle; DetailsAccountActivity caches it.
        Object cachedStreetCode = MDApplication.getKeyCache(Constants.SAVE_STREET_CORE);
        // The cache holds Object, so the stored value is turned into a string; no entry gives an
        // empty code.
        streetCode = cachedStreetCode != null ? cachedStreetCode.toString() : "";
        // An absent extra gives null; an extra of another type makes the cast throw
        // ClassCastException.
        cityList = (ArrayList<CityInfoDTO>) bundle.getSerializable(DetailsAccountActivity.CITY_LIST);
        streetList = (ArrayList<CityInfoDTO>) bundle.getSerializable(DetailsAccountActivity.STREET_LIST);

        fullNameEdit.setText(bundle.getString(DetailsAccountActivity.FULL_NAME_FIRM));
        shortNameEdit.setText(bundle.getString(DetailsAccountActivity.SHORT_NAME));
        lastNameEdit.setText(bundle.getString(DetailsAccountActivity.LAST_NAME));
        firstNameEdit.setText(bundle.getString(DetailsAccountActivity.FIRST_NAME));
        middleNameEdit.setText(bundle.getString(DetailsAccountActivity.MIDDLE_NAME));
        innEdit.setText(bundle.getString(DetailsAccountActivity.INN_FIRM));
        kppEdit.setText(bundle.getString(DetailsAccountActivity.KPP_FIRM));
        phoneEdit.setText(bundle.getString(DetailsAccountActivity.PHONE_FIRM));
        indexEdit.setText(bundle.getString(DetailsAccountActivity.INDEX));
        cityView.setText(cityName);
        streetView.setText(streetName);
        houseNumberEdit.setText(bundle.getString(DetailsAccountActivity.HOUSE_NUMBER));
        buildingNumberEdit.setText(bundle.getString(DetailsAccountActivity.BUILDING_NUMBER));
        flatNumberEdit.setText(bundle.getString(DetailsAccountActivity.FLAT_NUMBER));

        // Spinner items are the enum constants, so spinner position i is the i-th constant of
        // HouseEnum, CorpsEnum or OfficeEnum.
        setSpinner(houseTypeSpinner, new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, HouseEnum.values()),
                bundle.getInt(DetailsAccountActivity.HOUSE_TYPE, -1));
        setSpinner(buildingTypeSpinner, new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CorpsEnum.values()),
                bundle.getInt(DetailsAccountActivity.BUILDING_TYPE, -1));
        setSpinner(flatTypeSpinner, new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, OfficeEnum.values()),
                bundle.getInt(DetailsAccountActivity.FLAT_TYPE, -1));

        // An individual entrepreneur has a person's name and no KPP; a company has its names and
        // a KPP.
        boolean individual = typeOfCompany.equals(Types.LegalType.Individual.name());
        // Any type other than Individual, including an empty one, shows the company fields.
        int companyVisibility = individual ? View.GONE : View.VISIBLE;
        int personVisibility = individual ? View.VISIBLE : View.GONE;
        findViewById(R.id.details_edit_full_name_container).setVisibility(companyVisibility);
        findViewById(R.id.details_edit_short_name_container).setVisibility(companyVisibility);
        findViewById(R.id.details_edit_kpp_container).setVisibility(companyVisibility);
        findViewById(R.id.details_edit_person_container).setVisibility(personVisibility);

        ArrayList<SettlementAccountDto> settlementAccounts =
                (ArrayList<SettlementAccountDto>) bundle.getSerializable(DetailsAccountActivity.SETTLEMENT_LIST);
        ArrayList<BanksDTO> banksList = (ArrayList<BanksDTO>) bundle.getSerializable(DetailsAccountActivity.BANKS_ALL_LIST);
        detailsBanksAdapter = new DetailsBanksAdapter(settlementAccounts, banksList);
        accountsRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        accountsRecyclerView.setAdapter(detailsBanksAdapter);
    }

    private void setSpinner(Spinner spinner, ArrayAdapter<?> adapter, int position) {
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A position past the end, e.g. 7 with 4 items, also falls back to 0.
        spinner.setSelection(position >= 0 && position < adapter.getCount() ? position : 0);
    }

    private void listenerSomeFields() {
        cityView.setOnClickListener(view -> {
            Intent intent = new Intent(this, CityInfoActivity.class);
            // The current name and earlier results go to the picker; null values become an empty
            // string or list.
            intent.putExtra(DetailsAccountActivity.CITY_FORMAL_NAME, cityName != null ? cityName : "");
            // A list is always sent, so the picker gets an empty list rather than a missing extra.
            intent.putExtra(DetailsAccountActivity.KEY, cityList != null ? cityList : new ArrayList<CityInfoDTO>());
            startActivityForResult(intent, REQUEST_CODE_CITY);
        });

        streetView.setOnClickListener(view -> {
            // A non-null caller puts CityInfoActivity in street mode; the street name must be
            // non-null too, or it would search cities.
            Intent intent = new Intent(this, CityInfoActivity.class);
            intent.putExtra("callerActivity", getClass().getSimpleName());
            intent.putExtra(DetailsAccountActivity.STREET_FORMAL_NAME, streetName != null ? streetName : "");
            intent.putExtra(DetailsAccountActivity.KEY, streetList != null ? streetList : new ArrayList<CityInfoDTO>());
            // The city code is added only when one is set, from the bundle or an earlier city
            // pick.
            if (cityCode != null && !cityCode.isEmpty()) {
                intent.putExtra(DetailsAccountActivity.CITY_CODE_FOR_STREET_REQUEST, cityCode);
            }
            startActivityForResult(intent, REQUEST_CODE_STREET);
        });

        findViewById(R.id.details_edit_add_account).setOnClickListener(view -> {
            Intent intent = new Intent(this, NewSettlementAccountActivity.class);
            intent.putExtra("callerActivity", getClass().getSimpleName());
            // Tells NewSettlementAccountActivity it was opened from this screen.
            intent.putExtra(NewSettlementAccountActivity.isCreateAccountFromDetails, true);
            // Any return from this launch reloads the accounts, whatever the result code.
            startActivityForResult(intent, DetailsAccountActivity.REQUEST_CODE_BANK);
        });

        innEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // INN is accepted when empty or exactly 10 or 12 characters long.
                if (((charSequence.toString().length() != 10) && (charSequence.toString().length() != 12)) && !charSequence.toString().isEmpty()) {
                    innEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    innValid = false;
                } else {
                    innEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    innValid = true;
                }
            }
        });

        kppEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // KPP is accepted when empty or exactly 9 characters long.
                if (charSequence.toString().length() != 9 && !charSequence.toString().isEmpty()) {
                    kppEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    kppValid = false;
                } else {
                    kppEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    kppValid = true;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DetailsAccountActivity.REQUEST_CODE_BANK) {
            // Deleting an account finishes without RESULT_OK, so the list is reloaded after any
            // return from the account screen.
            addSettlementAccountsListener();
            // The listener is registered before the request, so the reply has a receiver.
            sendRequestSettlementAccounts();
            // Returning here keeps the account result out of the city and street branches.
            return;
        }
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CITY) {
            String newCityCode = data.getStringExtra(DetailsAccountActivity.CITY_CODE);
            // Another city makes the old street meaningless, so it is cleared.
            if (newCityCode != null && !newCityCode.equals(cityCode)) {
                streetCode = "";
                streetName = "";
                streetList = new ArrayList<>();
                streetView.setText(streetName);
            }
            // Stored even when null; requestPostIndex then sends nothing.
            cityCode = newCityCode;
            cityName = data.getStringExtra(DetailsAccountActivity.CITY_FORMAL_NAME);
            cityView.setText(cityName);
            // Uses the city code; a later street pick requests the index again with the street
            // code.
            requestPostIndex(cityCode);
        } else if (requestCode == REQUEST_CODE_STREET) {
            // Replaces the code read from the cache in fillFields.
            streetCode = data.getStringExtra(DetailsAccountActivity.STREET_CODE);
            streetName = data.getStringExtra(DetailsAccountActivity.STREET);
            streetView.setText(streetName);
            requestPostIndex(streetCode);
        }
    }

    private void requestPostIndex(String code) {
        // A null or empty code sends nothing and the index field keeps its value.
        if (code == null || code.isEmpty()) {
            return;
        }
        addPostIndexListener();
        Connectivity.getConnectivity().sendRequestModelGetPostIndex(code);
    }

    /**
     * A non-empty post index replaces the one in the field; an empty reply keeps it.
     */
    private void addPostIndexListener() {
        // At most one listener is held; a request sent while one is waiting reuses it.
        if (connectivityGetPostIndex == null) {
            connectivityGetPostIndex = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetPostIndex, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetPostIndex modelGetPostIndex = (Types.ModelGetPostIndex) model;
                    String postIndex = modelGetPostIndex.getPostIndex();
                    if (postIndex != null && !postIndex.isEmpty()) {
                        indexEdit.setText(postIndex);
                    }
                    // Removed only after a reply; after an error it stays registered and the field
                    // stays non-null.
                    Connectivity.getConnectivity().removeListener(connectivityGetPostIndex);
                    connectivityGetPostIndex = null;
                }

                @Override
                protected void onError(BLException exception) {
                    // Errors go to the base receiver only; the index field is not touched.
                    super.onError(exception);
                }
            });
        }
    }

    private void addSettlementAccountsListener() {
        if (connectivityGetSettlementAccounts == null) {
            connectivityGetSettlementAccounts = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalance, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetSettlementAccounts modelSettlementAccounts = (Types.ModelGetSettlementAccounts) model;
                    // The reply is turned into SettlementAccountDto objects and handed to the
                    // adapter's updateList.
                    detailsBanksAdapter.updateList(SettlementAccountDto.CREATOR.buildSettlementList(modelSettlementAccounts));
                    Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccounts);
                    connectivityGetSettlementAccounts = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }
            });
        }
    }

    private void sendRequestSettlementAccounts() {
        try {
            // An IOException is only logged, and the listener registered before stays in place.
            Connectivity.getConnectivity().sendRequestSettlementAccountsWithBalance();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveFirmRequisitesListener() {
        if (connectivitySaveFirmRequisites == null) {
            // ProgressReceiver gets this activity; the overrides add save-button handling around
            // its own callbacks.
            connectivitySaveFirmRequisites = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelSaveFirmRequisites, new ProgressReceiver(this) {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                    // No second save while this one runs.
                    menuItemSave.setEnabled(false);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    AnalyticsHelper.editRequisitesEventAnalytics();
                    // Re-enabled before finishing, so the item is usable if the activity stays
                    // visible.
                    menuItemSave.setEnabled(true);
                    // DetailsAccountActivity is still below this screen and reloads on resume.
                    setResult(RESULT_OK);
                    finish();
                    // The listener is removed and cleared after finish is called, still inside
                    // this callback.
                    Connectivity.getConnectivity().removeListener(connectivitySaveFirmRequisites);
                    connectivitySaveFirmRequisites = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    // Re-enabled so the user can retry; the listener stays registered and the
                    // guard in saveFirmRequisitesListener skips adding it again.
                    menuItemSave.setEnabled(true);
                }
            });
        }
    }

    /**
     * An address part without a number is sent with the unknown type.
     */
    private void sendRequestSaveFirmRequisites() {
        // Trimmed so whitespace-only input counts as empty and gets the unknown type below.
        String house = houseNumberEdit.getText().toString().trim();
        String building = buildingNumberEdit.getText().toString().trim();
        String flat = flatNumberEdit.getText().toString().trim();
        Types.AddressInfo.Builder address = Types.AddressInfo.newBuilder();
        address.setPostIndex(indexEdit.getText().toString().trim());
        address.setCityInfo(Types.CityInfo.newBuilder()
                .setCode(cityCode != null ? cityCode : "")
                .setFormalName(cityName != null ? cityName : ""));
        address.setStreetInfo(Types.StreetInfo.newBuilder()
                .setCode(streetCode != null ? streetCode : "")
                .setFormalName(streetName != null ? streetName : ""));
        address.setHouse(house);
        // Example: house "12" with the spinner at position 0 sends HouseType.forNumber(1); an
        // empty house sends UnknownHouseType whatever the spinner shows.
        address.setHouseName(house.isEmpty() ? Types.AddressInfo.HouseType.UnknownHouseType
                : Types.AddressInfo.HouseType.forNumber(houseTypeSpinner.getSelectedItemPosition() + 1));
        address.setBuilding(building);
        // Same rule as the house: the spinner position plus one picks the type number.
        address.setBuildingName(building.isEmpty() ? Types.AddressInfo.BuildingType.UnknownBuildingType
                : Types.AddressInfo.BuildingType.forNumber(buildingTypeSpinner.getSelectedItemPosition() + 1));
        address.setFlat(flat);
        address.setFlatName(flat.isEmpty() ? Types.AddressInfo.FlatType.UnknownFlatType
                : Types.AddressInfo.FlatType.forNumber(flatTypeSpinner.getSelectedItemPosition() + 1));

        Types.FirmRequisitesInfo.Builder builder = Types.FirmRequisitesInfo.newBuilder();
        builder.setFirmId(firmId);
        // valueOf needs an exact LegalType constant name; a non-empty string naming no constant
        // makes it throw IllegalArgumentException.
        builder.setLegalType(typeOfCompany.isEmpty() ? Types.LegalType.UnknownLegalType : Types.LegalType.valueOf(typeOfCompany));
        builder.setName(fullNameEdit.getText().toString().trim());
        builder.setShortName(shortNameEdit.getText().toString().trim());
        builder.setLastName(lastNameEdit.getText().toString().trim());
        builder.setFirstName(firstNameEdit.getText().toString().trim());
        builder.setMiddleName(middleNameEdit.getText().toString().trim());
        // INN and KPP are sent as typed; their lengths were checked in onOptionsItemSelected
        // before this runs.
        builder.setInn(innEdit.getText().toString().trim());
        builder.setKpp(kppEdit.getText().toString().trim());
        builder.setPhone(phoneEdit.getText().toString().trim());
        builder.setAddressInfo(address);
        try {
            // On IOException the error is only logged, nothing is shown to the user and the screen
            // stays open.
            Connectivity.getConnectivity().sendRequestGetModelSaveFirmRequisites(builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_details_edit_activity, menu);
        // Kept for the save listener, which disables it while a save runs.
        menuItemSave = menu.findItem(R.id.save_details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home button also closes without saving.
            finish();
        } else if (id == R.id.save_details) {
            // Either flag false blocks the save with a toast; empty INN and KPP fields pass.
            if (!innValid || !kppValid) {
                Toast.makeText(getApplicationContext(), R.string.fill_requisites_required_fields, Toast.LENGTH_SHORT).show();
            } else {
                // The listener is registered before the request, so the reply has a receiver.
                saveFirmRequisitesListener();
                sendRequestSaveFirmRequisites();
            }
        }
        // Returns true for every item, so unknown ids are consumed too.
        return true;
    }
}
