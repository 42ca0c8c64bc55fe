/*
 * Shows a firm's details screen: company or sole-trader requisites, a formatted address and a list
 * of settlement accounts with banks, and opens the edit and e-mail screens. Each resume binds the
 * views and, when online, registers one listener per reply type on the shared Connectivity
 * singleton before sending the matching request. Each reply handler fills fields or views and then
 * unregisters itself, nulling its handle so the next resume can register again. The requisites
 * reply also starts the street-list and post-index requests, because both need the city code it
 * carries. The gathered lists and requisites are later packed into a Bundle for the edit screen.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.Constants;
import org.evrania.business.main.R;
import org.evrania.business.main.adapters.DetailsBanksAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.dto.CityInfoDTO;
import org.evrania.business.main.dto.FirmRequisitesDTO;
import org.evrania.business.main.dto.SettlementAccountDto;
import org.evrania.business.main.repository.BanksRepository;
import org.evrania.business.main.ui.customviews.CustomLinearLayoutManager;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Reply handlers run in any order, so each one writes only its own fields; startEditMode and the
 * e-mail click read whatever has arrived by then.
 */
public class DetailsAccountActivity extends BLActivity {

    /**
     * Request code passed to startActivityForResult when the e-mail screen is opened.
     */
    private final int REQUEST_CODE = 1;

    /**
     * Resolves to "DetailsAccountActivity" and is sent to the e-mail screen as the
     * "callerActivity" extra.
     */
    private final String CALLER_ACTIVITY = this.getClass().getSimpleName();

    private TextView fullNameTextView;
    private TextView sendEmailDetailsTextView;
    private TextView innNameTextView;
    private TextView kppNameTextView;
    private TextView phoneTextView;
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView middleNameTextView;
    private TextView adressNameTextView;
    private TextView shortNameCompanyView;
    private TextView fullNameIndividualView;
    private LinearLayout firstNameTextLinear, lastNameTextLinear, middleNameTextLinear, fullNameFirmLinear;
    /**
     * City code taken from the requisites reply; startEditMode passes it under CITY_CODE.
     */
    public String cityCode;
    /**
     * Starts as a single space and is replaced by the city's formal name when requisites arrive;
     * fillUi appends it to the address.
     */
    private String cityName = " ";
    /**
     * Set first from the requisites address and then overwritten by the post-index reply, which
     * may set it to null or "".
     */
    private String postIndex;
    /**
     * Holds the post-index reply only when that reply is non-null and non-empty, so an empty reply
     * keeps the earlier value.
     */
    private String index = "";
    private TextView shortNameTextView;
    /**
     * Name of the legal-type enum from the firm-account reply; it stays "" until that reply
     * arrives and is passed to the edit screen.
     */
    private String typeOfCompany = "";
    /**
     * True when the legal type's enum name is exactly "Individual"; set by initLegalTypeFirm.
     */
    public boolean isIndividual;


    /**
     * Bundle keys read by DetailsEditActivity; startEditMode writes the requisites and lists under
     * these names.
     */
    public final static String FIRM_ID = "firm_id";
    public final static String FULL_NAME_FIRM = "full_name_firm";
    public final static String FIRST_NAME = "first_name";
    public final static String LAST_NAME = "last_name";
    public final static String MIDDLE_NAME = "middle_name";
    public final static String SHORT_NAME = "short_name";
    public final static String INN_FIRM = "inn_firm";
    public final static String KPP_FIRM = "kpp_firm";
    public final static String PHONE_FIRM = "phone_firm";
    public final static String HOUSE_NUMBER = "house_number";
    public final static String BUILDING_NUMBER = "building_number";
    public final static String FLAT_NUMBER = "flat_number";
    public final static String HOUSE_TYPE = "house_type";
    public final static String BUILDING_TYPE = "building_type";
    public final static String FLAT_TYPE = "flat_type";
    public final static String CITY_NAME = "city_name";
    public final static String INDEX = "index";
    public final static String STREET_NAME = "street_name";
    public final static String BANKS_LIST = "banks_list";
    public final static String BANKS_ALL_LIST = "banks_all_list";
    public final static String STREET_LIST = "street_list";
    public final static String CITY_LIST = "city_list";
    public final static String SETTLEMENT_LIST = "bills_list";
    public final static String TYPE_OF_COMPANY = "type_of_company";
    public final static String KEY = "isCreateAccountFromDetails";
    public final static String STREET_CODE = "STREET_CODE";
    public final static String CITY_CODE = "CITY_CODE";
    public final static String STREET_FORMAL_NAME = "streetFormalName";
    public final static String CITY_CODE_FOR_STREET_REQUEST = "streetKey";
    public final static String CITY_FORMAL_NAME = "CITY_FORMAL_NAME";
    public final static String STREET = "STREET";

    public static int REQUEST_CODE_BANK = 3;
    private RecyclerView recyclerView;
    /**
     * Last firm-account reply, kept after the handler has unregistered.
     */
    private Types.ModelFirmAccountInfo modelInit;
    /**
     * Rebuilt from scratch on every fillUi call, and shared with translateAdressFirm, which
     * appends to it.
     */
    private StringBuilder adressBuilder;
    private TextView kppTitle;
    private LinearLayout shortNameCompanyContainer, fullNameIndividualContainer, kppContainer;
    /**
     * Stays null until the requisites reply arrives; startEditMode checks it for null, and the
     * e-mail click sends firm id 0 while it is null.
     */
    private FirmRequisitesDTO firmRequisitesDto;
    /**
     * Copies of the city and street formal names, sent to the edit screen as CITY_NAME and
     * STREET_NAME.
     */
    private String saveCity = "";
    private String saveStreet = "";
    private DetailsBanksAdapter detailsAdapter;
    private ArrayList<BanksDTO> banksFixedList, banksAllList;
    private ArrayList<CityInfoDTO> cityList;
    private ArrayList<CityInfoDTO> streetList;
    /**
     * Built from the balance reply and shared with detailsAdapter and with the edit screen.
     */
    private ArrayList<SettlementAccountDto> settlementAccounts;
    private ArrayList<BillsModelDTO> billsList;

    /**
     * Handles of registered listeners; a non-null handle means that listener is still waiting, and
     * each handler sets its own handle back to null after it unregisters.
     */
    private Connectivity.ConnectivityListener
            connectivityGetFirmrequisities, connectivityModelGetPostIndex, connectivityGetModelBanksList, connectivityGetModelBanksFixedList,
            connectivityGetFirmAccount,connectivityGetCity,connectivityGetStreet,connectivityGetSettlementAccountsWithBalance;

    /**
     * Runs before onCreate, binding the shared Connectivity to this instance and passing the
     * class's simple name to AddKey.
     */
    public DetailsAccountActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    /**
     * Only sets the layout; views are bound and requests are sent in onPostResume so they are
     * repeated on every resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
    }

    /**
     * Called on each resume, so every field is re-bound to the current layout before any listener
     * touches a view.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shortNameTextView = (TextView) findViewById(R.id.first_name_textview);
        sendEmailDetailsTextView = (TextView) findViewById(R.id.send_email_details);
        fullNameTextView = (TextView) findViewById(R.id.full_name_textview);
        innNameTextView = (TextView) findViewById(R.id.inn_textview);
        kppNameTextView = (TextView) findViewById(R.id.kpp_textview);
        adressNameTextView = (TextView) findViewById(R.id.adress_textview);
        phoneTextView = (TextView) findViewById(R.id.phone_name_textview);
        firstNameTextView = (TextView) findViewById(R.id.first_name_textview);
        lastNameTextView = (TextView) findViewById(R.id.last_name_textview);
        middleNameTextView = (TextView) findViewById(R.id.middle_name_textview);
        kppTitle = (TextView) findViewById(R.id.kpp_title);

        shortNameCompanyView = (TextView) findViewById(R.id.short_name_for_ooo_view);
        fullNameIndividualView = (TextView) findViewById(R.id.full_name_ip_view);

        firstNameTextLinear = (LinearLayout) findViewById(R.id.name_person_ip);
        lastNameTextLinear = (LinearLayout) findViewById(R.id.middle_person_ip);
        middleNameTextLinear = (LinearLayout) findViewById(R.id.last_person_ip);

        fullNameFirmLinear = (LinearLayout) findViewById(R.id.full_name_firm_text_view_linear);
        fullNameIndividualContainer = (LinearLayout) findViewById(R.id.full_name_ip_container);
        kppContainer = (LinearLayout) findViewById(R.id.kpp_container);
        shortNameCompanyContainer = (LinearLayout) findViewById(R.id.short_name_for_ooo_container);

        recyclerView = (RecyclerView) findViewById(R.id.details_recycler_view_mode_watch);
    }


    /**
     * Does nothing while a previous registration is still waiting, which prevents duplicate
     * handlers on repeated resumes.
     */
    private void firmRequisitesListener() {
        if (connectivityGetFirmrequisities == null) {
            connectivityGetFirmrequisities = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetFirmRequisites, new ProgressReceiver(this) {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetFirmRequisites modelRequisites = (Types.ModelGetFirmRequisites) model;
                    firmRequisitesDto = FirmRequisitesDTO.build(DetailsAccountActivity.this, modelRequisites.getFirmRequisitesInfo());

                    // Each address value is read straight from the DTO; getAdressFirm, getCityInfo
                    // or getStreetInfo returning null would throw here.
                    cityName = firmRequisitesDto.getAdressFirm().getCityInfo().getFormalName();
                    saveCity = firmRequisitesDto.getAdressFirm().getCityInfo().getFormalName();
                    saveStreet = firmRequisitesDto.getAdressFirm().getStreetInfo().getFormalName();
                    postIndex = firmRequisitesDto.getAdressFirm().getPostIndex();
                    cityCode = firmRequisitesDto.getAdressFirm().getCityInfo().getCode();

                    // The street listener was registered in onPostResume before this request, so
                    // the reply has a handler when it arrives.
                    sendRequestGetStreetList(firmRequisitesDto.getAdressFirm().getCityInfo().getCode());
                    // The post-index listener is registered here rather than in onPostResume,
                    // right before its request, because that request needs the city code from this
                    // reply.
                    addModelGetPostIndex();
                    sendRequestGetPostIndex(firmRequisitesDto.getAdressFirm().getCityInfo().getCode());

                    // fillUi needs cityName, which was just set above, and the views bound by
                    // initViews.
                    fillUi();
                    saveCityAndStreetCode();
                    // Unregistering and nulling the handle ensures a later resume registers a
                    // fresh listener.
                    Connectivity.getConnectivity().removeListener(connectivityGetFirmrequisities);
                    connectivityGetFirmrequisities = null;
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

    /**
     * Writes every requisites field into its view whatever the legal type; changeFieldsByCompany
     * decides which of those views show.
     */
    private void fillUi() {
        // Joins first, last and middle names after a prefix; with first "A", last "B", middle "C"
        // the result is "ИП A B C".
        String individualName = "ИП " + firmRequisitesDto.getFirstName() + " " + firmRequisitesDto.getLastName() + " " + firmRequisitesDto.getMiddleName();
        shortNameTextView.setText(firmRequisitesDto.getShortNameFirm());
        shortNameCompanyView.setText(firmRequisitesDto.getShortNameFirm());
        fullNameTextView.setText(firmRequisitesDto.getFullNameFirm());
        innNameTextView.setText(firmRequisitesDto.getInnFirm());
        kppNameTextView.setText(firmRequisitesDto.getKppFirm());
        phoneTextView.setText(firmRequisitesDto.getPhone());
        firstNameTextView.setText(firmRequisitesDto.getFirstName());
        lastNameTextView.setText(firmRequisitesDto.getLastName());
        middleNameTextView.setText(firmRequisitesDto.getMiddleName());
        fullNameIndividualView.setText(individualName);
        adressBuilder = new StringBuilder();
        // The post index comes from the DTO, not from postIndex or index, so a later post-index
        // reply does not change this text.
        adressBuilder.append(!firmRequisitesDto.getAdressFirm().getPostIndex().isEmpty() ? firmRequisitesDto.getAdressFirm().getPostIndex() + ", " : "");
        // The emptiness test reads the DTO's city name but appends cityName. Both are set from
        // the same value in firmRequisitesListener.
        adressBuilder.append(!firmRequisitesDto.getAdressFirm().getCityInfo().getFormalName().isEmpty() ? cityName + ", " : "");
        // The street part ends with a space, so the next part's comma follows it: street "Y" then
        // house "12" of type House gives "ул. Y ,дом  12".
        adressBuilder.append(!firmRequisitesDto.getAdressFirm().getStreetInfo().getFormalName().isEmpty() ? "ул. " + firmRequisitesDto.getAdressFirm().getStreetInfo().getFormalName() + " " : "");
        // Must run after the street is appended and before setText, since it appends house, flat
        // and building parts to the same builder.
        translateAdressFirm();
        adressNameTextView.setText(adressBuilder.toString());
    }

    /**
     * Appends up to three parts in the fixed order house, flat, building, each as a comma, a
     * label, a space and the number.
     */
    private void translateAdressFirm() {
        String houseName = "";
        String flatName = "";
        String buildingName = "";

        // A part is written only when its number is non-empty and its type enum's name matches one
        // of the listed cases; any other name leaves the label empty, so the part is skipped.
        if (!firmRequisitesDto.getAdressFirm().getHouse().isEmpty()) {
            switch (firmRequisitesDto.getAdressFirm().getHouseName().name()) {
                case "Demesne": {
                    houseName = "владение ";
                    break;
                }
                case "House": {
                    houseName = "дом ";
                    break;
                }
                case "HouseAndGrounds": {
                    houseName = "домовладение ";
                    break;
                }

            }
            // houseName already ends with a space, so one more is added: house "12" of type House
            // yields ",дом  12".
            if (!houseName.isEmpty())
                adressBuilder.append(",").append(houseName).append(" ").append(firmRequisitesDto.getAdressFirm().getHouse());
        }

        if (!firmRequisitesDto.getAdressFirm().getFlat().isEmpty()) {
            switch (firmRequisitesDto.getAdressFirm().getFlatName().name()) {
                case "Flat": {
                    flatName = "квартира ";
                    break;
                }
                case "Office": {
                    // This label has no trailing space, so flat "5" of type Office yields ",офис
                    // 5" with a single space.
                    flatName = "офис";
                    break;
                }
                case "Room": {
                    flatName = "комната ";
                    break;
                }
            }
            if (!flatName.isEmpty())
                adressBuilder.append(",").append(flatName).append(" ").append(firmRequisitesDto.getAdressFirm().getFlat());
        }


        // The building is appended after the flat, so the address reads house, flat, building.
        if (!firmRequisitesDto.getAdressFirm().getBuilding().isEmpty()) {
            switch (firmRequisitesDto.getAdressFirm().getBuildingName().name()) {
                case "Construction": {
                    buildingName = "сооружение ";
                    break;
                }
                case "Building": {
                    buildingName = "строение ";
                    break;
                }
                case "Housing": {
                    buildingName = "корпус ";
                    break;
                }
                case "Liter": {
                    buildingName = "литер ";
                    break;
                }
            }

            if (!buildingName.isEmpty())
                adressBuilder.append(",").append(buildingName).append(" ").append(firmRequisitesDto.getAdressFirm().getBuilding());
        }
    }

    /**
     * An IOException is only printed; the listener registered before it stays waiting.
     */
    private void sendRequestFirmRequisities() {
        try {
            Connectivity.getConnectivity().sendRequestGetFirmRequisites();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its reply fills settlementAccounts and pushes it into detailsAdapter.
     */
    private void settlementAccountsWithBalanceListener() {
        if (connectivityGetSettlementAccountsWithBalance == null) {
            connectivityGetSettlementAccountsWithBalance = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalance, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetSettlementAccounts modelSettlementAccounts = (Types.ModelGetSettlementAccounts) model;
                    settlementAccounts = SettlementAccountDto.CREATOR.buildSettlementList(modelSettlementAccounts);
                    // detailsAdapter is created by setAdapter at the end of onPostResume; this
                    // handler needs it to exist by the time the reply arrives.
                    detailsAdapter.updateList(settlementAccounts);
                    // Saves banksAllList as it stands now, i.e. whatever createBanksListener has
                    // stored so far.
                    BanksRepository.getRepos().saveBanks(banksAllList);
                    Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccountsWithBalance);
                    connectivityGetSettlementAccountsWithBalance = null;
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

    /**
     * IOException is printed and swallowed, as in the other send methods.
     */
    private void sendRequestSettlementAccountsWithBalance() {
        try {
            Connectivity.getConnectivity().sendRequestSettlementAccountsWithBalance();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered only from the requisites reply; its handler updates postIndex and, for a
     * non-empty value, index.
     */
    private void addModelGetPostIndex() {
        if (connectivityModelGetPostIndex == null) {
            connectivityModelGetPostIndex = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetPostIndex, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetPostIndex modelPostIndex = (Types.ModelGetPostIndex) model;
                    postIndex = modelPostIndex.getPostIndex();
                    // Both null and "" leave index at its previous value, which starts as "".
                    if (postIndex != null && !postIndex.equals("")){
                        index = postIndex;
                    }
                    Connectivity.getConnectivity().removeListener(connectivityModelGetPostIndex);
                    connectivityModelGetPostIndex = null;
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

    /**
     * Takes the city code from the requisites reply; unlike the try-wrapped send methods it needs
     * no IOException handling.
     */
    private void sendRequestGetPostIndex(String code) {
        Connectivity.getConnectivity().sendRequestModelGetPostIndex(code);
    }

    /**
     * Stores the city list for the edit screen only; nothing on this screen displays it.
     */
    private void cityListListener() {
        if (connectivityGetCity == null) {
            connectivityGetCity = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetCityList, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetCityList modelGetCityList = (Types.ModelGetCityList) model;
                    // Builds DTOs with this Activity as context; the list is later put in the
                    // Bundle as CITY_LIST.
                    cityList = CityInfoDTO.buildCityList(DetailsAccountActivity.this, modelGetCityList);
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

    /**
     * Its reply switches the layout between company and individual and records the legal type.
     */
    private void firmAccountInfoListener() {
        if (connectivityGetFirmAccount == null) {
            connectivityGetFirmAccount = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelFirmAccountInfo, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    modelInit = (Types.ModelFirmAccountInfo) model;
                    // Visibility is decided before typeOfCompany and isIndividual are set; both
                    // read the same enum name.
                    changeFieldsByCompany(modelInit);
                    typeOfCompany = modelInit.getFirmAccountInfo().getLegalType().name();
                    initLegalTypeFirm(modelInit);
                    Connectivity.getConnectivity().removeListener(connectivityGetFirmAccount);
                    connectivityGetFirmAccount = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }
            });
        }
    }


    /**
     * Its reply goes both to banksFixedList and to BanksRepository.
     */
    private void createFixedBanksListener() {
        if (connectivityGetModelBanksFixedList == null) {
            connectivityGetModelBanksFixedList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelBanksList, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelBanksList modelBanksList = (Types.ModelBanksList) model;
                    // Both bank lists answer on one type; this one takes only the first-page reply.
                    if (modelBanksList.getPageTo() != 1) return;
                    banksFixedList = BanksDTO.buildBanksList(getApplicationContext(), modelBanksList);
                    // Saves the fixed list into the shared repository as soon as it is built; the
                    // settlement handler later saves banksAllList into the same repository.
                    BanksRepository.getRepos().saveBanks(banksFixedList);
                    Connectivity.getConnectivity().removeListener(connectivityGetModelBanksFixedList);
                    connectivityGetModelBanksFixedList = null;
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

    /**
     * The test is an exact match of the enum name against "Individual"; every other legal type
     * takes the company branch.
     */
    private void changeFieldsByCompany(Types.ModelFirmAccountInfo modelFirmAccountInfo) {
        if (modelFirmAccountInfo.getFirmAccountInfo().getLegalType().name().equals("Individual")) {
            shortNameTextView.setVisibility(View.GONE);
            kppContainer.setVisibility(View.GONE);
            kppTitle.setVisibility(View.GONE);
            firstNameTextView.setVisibility(View.VISIBLE);
            fullNameFirmLinear.setVisibility(View.GONE);

            // The three name rows are hidden in both branches, so separate first, last and middle
            // names never show; an individual gets the combined name container instead.
            firstNameTextLinear.setVisibility(View.GONE);
            lastNameTextLinear.setVisibility(View.GONE);
            middleNameTextLinear.setVisibility(View.GONE);

            fullNameIndividualContainer.setVisibility(View.VISIBLE);
        } else {
            shortNameCompanyContainer.setVisibility(View.VISIBLE);
            shortNameCompanyView.setVisibility(View.VISIBLE);
            shortNameTextView.setVisibility(View.VISIBLE);
            fullNameTextView.setVisibility(View.VISIBLE);
            firstNameTextView.setVisibility(View.GONE);
            fullNameFirmLinear.setVisibility(View.VISIBLE);
            middleNameTextView.setVisibility(View.GONE);
            lastNameTextView.setVisibility(View.GONE);
            kppTitle.setVisibility(View.VISIBLE);

            firstNameTextLinear.setVisibility(View.GONE);
            lastNameTextLinear.setVisibility(View.GONE);
            middleNameTextLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the firm-account reply handled by firmAccountInfoListener.
     */
    private void sendFirmAccountInfo() {
        try {
            Connectivity.getConnectivity().sendRequestGetModelFirmAccountInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The "" argument is passed as is, and the reply is picked out by createFixedBanksListener's
     * first-page check.
     */
    private void sendRequestGetBanksFixedList() {
        try {
            Connectivity.getConnectivity().sendRequestBanksFixedList("");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes "" as the argument; the reply fills cityList.
     */
    private void sendRequestGetCityList() {
        Connectivity.getConnectivity().sendRequestModelGetCityList("");
    }


    /**
     * Registered in onPostResume, but its request is sent only from the requisites reply once the
     * city code is known.
     */
    private void streetListListener() {
        if (connectivityGetStreet == null) {
            connectivityGetStreet = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetStreetList, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetStreetList modelGetStreetList = (Types.ModelGetStreetList) model;
                    streetList = CityInfoDTO.buildStreetList(DetailsAccountActivity.this, modelGetStreetList);
                    Connectivity.getConnectivity().removeListener(connectivityGetStreet);
                    connectivityGetStreet = null;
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

    /**
     * The second argument is always "" here.
     */
    private void sendRequestGetStreetList(String cityCode) {
        Connectivity.getConnectivity().sendRequestModelGetStreetList(cityCode, "");
    }

    /**
     * Shares its listener type with the fixed-bank listener, so both receive every bank-list reply
     * and each filters by page.
     */
    private void createBanksListener() {
        if (connectivityGetModelBanksList == null) {
            connectivityGetModelBanksList = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelBanksList, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelBanksList modelBanksList = (Types.ModelBanksList) model;
                    // Accepts only a reply whose pageTo is 1000, matching sendRequestBanksList(1,
                    // 1000, ""); other replies leave this listener registered and waiting.
                    if (modelBanksList.getPageTo() != 1000) return;
                    banksAllList = BanksDTO.buildBanksList(getApplicationContext(), modelBanksList);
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

    /**
     * Asks for pages 1 to 1000 in one request so that createBanksListener can recognise the reply
     * by its pageTo.
     */
    private void sendRequestGetBanksList() {
        try {
            Connectivity.getConnectivity().sendRequestBanksList(1, 1000, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-attached on every resume; a new click listener replaces the old one on the view.
     */
    private void onClickSendEmailListener() {
        sendEmailDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsAccountActivity.this, SendEmailActivity.class);
                intent.putExtra("short_name", shortNameCompanyView.getText().toString());
                // Sends 0 as the firm id until the requisites reply has arrived.
                intent.putExtra("firm",(firmRequisitesDto!= null)? firmRequisitesDto.getFirmId() : 0);
                intent.putExtra("callerActivity", CALLER_ACTIVITY);
                // Uses REQUEST_CODE 1 for the e-mail screen.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }

    /**
     * Inflates the menu that holds the edit_details item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_details_activity, menu);
        return true;
    }

    /**
     * Returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button starts MainActivity and finishes this screen instead of only popping back.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(DetailsAccountActivity.this, MainActivity.class));
            finish();
            // The keyboard is hidden only when some view has focus, since getCurrentFocus returns
            // null otherwise and there is then no window token to pass.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        if (item.getItemId() == R.id.edit_details) {
            startEditMode();
        }
        return true;
    }

    /**
     * Opens the edit screen only after requisites have loaded; otherwise shows a toast built from
     * a string resource plus " реквизиты".
     */
    private void startEditMode() {
        Intent intent = new Intent(DetailsAccountActivity.this, DetailsEditActivity.class);
        Bundle bundle = new Bundle();
        if (firmRequisitesDto != null) {
            bundle.putString(CITY_CODE, cityCode);
            // Text fields are read back from the views, so they carry what fillUi wrote, not the
            // DTO fields.
            bundle.putString(FULL_NAME_FIRM, fullNameTextView.getText().toString());
            bundle.putString(FIRST_NAME, firstNameTextView.getText().toString());
            bundle.putString(LAST_NAME, lastNameTextView.getText().toString());
            bundle.putString(MIDDLE_NAME, middleNameTextView.getText().toString());
            bundle.putString(SHORT_NAME, shortNameCompanyView.getText().toString());
            bundle.putString(INN_FIRM, innNameTextView.getText().toString());
            bundle.putString(KPP_FIRM, kppNameTextView.getText().toString());
            bundle.putString(PHONE_FIRM, phoneTextView.getText().toString());
            // Lists are put as they stand; any whose reply has not arrived yet is sent as null.
            bundle.putSerializable(CITY_LIST, cityList);
            bundle.putSerializable(STREET_LIST, streetList);
            // Each address type is sent as its enum ordinal minus one, so an enum at ordinal 2 is
            // sent as 1 and one at ordinal 0 as -1.
            bundle.putInt(HOUSE_TYPE, firmRequisitesDto.getAdressFirm().getHouseName().ordinal() - 1);
            bundle.putInt(BUILDING_TYPE, firmRequisitesDto.getAdressFirm().getBuildingName().ordinal() - 1);
            bundle.putInt(FLAT_TYPE, firmRequisitesDto.getAdressFirm().getFlatName().ordinal() - 1);
            bundle.putString(CITY_NAME, saveCity);
            bundle.putString(STREET_NAME, saveStreet);
            bundle.putString(TYPE_OF_COMPANY, typeOfCompany);
            bundle.putString(INDEX, firmRequisitesDto.getAdressFirm().getPostIndex());
            bundle.putSerializable(SETTLEMENT_LIST, settlementAccounts);
            bundle.putSerializable(BANKS_LIST, banksFixedList);
            bundle.putSerializable(BANKS_ALL_LIST, banksAllList);
            bundle.putString(HOUSE_NUMBER, firmRequisitesDto.getAdressFirm().getHouse());
            bundle.putString(BUILDING_NUMBER, firmRequisitesDto.getAdressFirm().getBuilding());
            bundle.putString(FLAT_NUMBER, firmRequisitesDto.getAdressFirm().getFlat());
            bundle.putInt(FIRM_ID,firmRequisitesDto.getFirmId());

            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showToast(this, this.getString(R.string.turn_on_ethernet_and_restart) + " реквизиты");
        }
    }

    /**
     * Uses the same "Individual" name test as changeFieldsByCompany.
     */
    private void initLegalTypeFirm(Types.ModelFirmAccountInfo modelFirmAccountInfo) {
        isIndividual = modelFirmAccountInfo.getFirmAccountInfo().getLegalType().name().equals("Individual");
    }

    /**
     * Creates a new adapter on each resume from the current settlementAccounts and the given bank
     * list.
     */
    private void setAdapter(ArrayList<BanksDTO> banksFixedList) {
        detailsAdapter = new DetailsBanksAdapter(settlementAccounts, banksFixedList);
        // Vertical, not reversed, using the project's own CustomLinearLayoutManager.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(detailsAdapter);
    }

    /**
     * Caches the city and street codes under application-wide keys, so they outlive this Activity.
     */
    private void saveCityAndStreetCode() {
        MDApplication.getCache().put(Constants.SAVE_CITY_CODE, firmRequisitesDto.getAdressFirm().getCityInfo().getCode());
        MDApplication.getCache().put(Constants.SAVE_STREET_CORE, firmRequisitesDto.getAdressFirm().getStreetInfo().getCode());
    }


    /**
     * All binding and network work runs here, after the Activity has resumed, rather than in
     * onCreate.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Views are bound first, since the listeners and the click handler below use them.
        initViews();
        // When offline, no listener is registered and no request is sent; only the server_error
        // toast shows.
        if (NetHelper.isOnline()) {
            // Each listener is registered before its request is sent, so a reply never arrives
            // without a handler.
            firmRequisitesListener();
            sendRequestFirmRequisities();
            cityListListener();
            sendRequestGetCityList();
            streetListListener();
            firmAccountInfoListener();
            sendFirmAccountInfo();
            createBanksListener();
            sendRequestGetBanksList();
            createFixedBanksListener();
            sendRequestGetBanksFixedList();
            settlementAccountsWithBalanceListener();
            sendRequestSettlementAccountsWithBalance();
            onClickSendEmailListener();
            // Passes banksFixedList as it is now; the fixed-list reply that arrives later updates
            // the field and BanksRepository, not this adapter.
            setAdapter(banksFixedList);
        } else {
            Toast.makeText(MDApplication.getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
