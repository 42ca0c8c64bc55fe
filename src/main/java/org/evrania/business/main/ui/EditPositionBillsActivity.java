/*
 * Drives one bill line-item screen: it shows an existing item passed in the extras, or starts a
 * new one, lets the user edit name, count, unit and price, recomputes the sums and sends save or
 * delete requests through Connectivity. onCreate reads the extras first, then builds the views,
 * fills the spinners and adds watchers, and finally registers two Connectivity listeners whose
 * onComplete callbacks return the outcome to the caller and finish. Price and count text flow
 * through setSumToTextView into the sum views, and saveSum reads those views back into the DocItem
 * builder before sendRequestSaveDocItem sends it. State is shared through the static billDocItem,
 * ndsType and sumNds fields and through the static ndsSwitch, ndsMode and typePosition fields of
 * BillsOpenEditActivity.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.ui.masked_edit.DecimalDigitsInputFilter;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Класс EditPositionBillsActivity предназначен для добавления информации о позиции счета в активити.
 * Для хранения информации о выставляемом счете используется BillsModelDTO.
 * Класс EditPositionBillsActivity наследует класс AppCompatActivity.
 *
 */
public class EditPositionBillsActivity extends AppCompatActivity {

    /**
     * Имена активити, из которых может быть открыт этот экран.
     */
    private final String ADD_POSITION = "AddPositionBillsActivity";
    /**
     * These names are compared with the "callerActivity" extra to choose the menu, which fields
     * stay editable and which identifiers go into the save request. ADD_POSITION and
     * ADD_POSITION_BILLS_ACTIVITY_NAME hold the same text, so either one matches the same caller.
     */
    private final String OPEN_EDIT_ACTIVITY_NAME = "BillsOpenEditActivity";
    private final String CREATE_BILL_ACTIVITY_NAME = "CreateBillActivity";
    private final String ADD_POSITION_BILLS_ACTIVITY_NAME = "AddPositionBillsActivity";
    private final String EDIT_POSITION_BILLS_ACTIVITY_NAME = "EditPositionBillsActivity";
    /**
     * Holds the text of the last item chosen in the type spinner, and starts empty.
     */
    private String previousPositionType = "";
    /**
     * The simple name of BillsOpenEditActivity, so it has the same text as
     * OPEN_EDIT_ACTIVITY_NAME. It is compared with callerActivity only when the type spinner
     * selection is chosen.
     */
    private final String BILL_OPEN_EDIT_SCREEN = BillsOpenEditActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * Set only from a child result in onActivityResult. When it is non-null, it takes precedence
     * over both the "units" extra and the existing item's unit name when the unit text is filled.
     */
    private String unitName;

    /**
     * Отдельные виджеты для указания информации о выставляемом счете.
     */
    private EditText namePosition;
    private EditText countPosition;
    private EditText pricePosition;
    private TextView unitNamePosition;
    /**
     * The three NDS sum views are shown when NDS applies, and the single sum view when it does
     * not. saveSum parses whatever text these views hold, so the displayed text is the source of
     * the saved sums.
     */
    private TextView sumWithoutNdsPosition;
    private TextView sumNdsPosition;
    private TextView sumWithNdsPosition;
    private TextView sum;
    private AppCompatSpinner typePosition;
    private AppCompatSpinner rateNdsPosition;

    /**
     * Виджеты контейнеры, в которых содержатся изначальные виджеты для указания информации о выставляемом счете.
     */
    private LinearLayout containerDeletePosition;
    private LinearLayout containerUnit;
    private LinearLayout containerNdsTypePosition;
    private LinearLayout containerThreeSum;
    private LinearLayout containerNamePosition;
    private RelativeLayout containerSum;

    /**
     * Переменные для заполненности полей.
     */
    private boolean namePositionFlag;
    /**
     * Each flag is updated only by the afterTextChanged watchers in buttonDoneListener. All four
     * must be true before the done action sends a save.
     */
    private boolean countPositionFlag;
    private boolean unitPositionFlag;
    private boolean pricePositionFlag;

    /**
     * Виджеты содержащие информацию о заполненности обязательного поля.
     */
    private TextView namePositionTextView;
    /**
     * These labels are turned red by checkFields and get their normal colour back as soon as their
     * field receives text.
     */
    private TextView countPositionTextView;
    private TextView unitPositionTextView;
    private TextView pricePositionTextView;

    /**
     * Переменные для хранения информаци о выставляемом счете.
     */
    private Integer position;
    /**
     * Starts from the "positionType" extra and is then overwritten by the type spinner listener.
     * It is passed on to the unit child screen, and when it is Good the save attaches the stock
     * product id.
     */
    private Types.DocItemType docItemType;
    private Types.DocItem extrasBillDocItem;
    /**
     * Static, so it outlives this instance. It is set from the extras, replaced by the built item
     * after each save and cleared in onDestroy. The back and delete results return it to the
     * caller.
     */
    private static Types.DocItem billDocItem;
    private BillsModelDTO billIntent;
    /**
     * One builder is kept for the whole screen, so a value set during an earlier save (stock id,
     * NDS type, ids) stays in it whenever a later save does not set that field again.
     */
    private Types.DocItem.Builder builder = Types.DocItem.newBuilder();
    /**
     * Static and null until the rate spinner reports a selection. While it is null, the save
     * leaves the builder's NDS type untouched.
     */
    public static Types.NdsType ndsType;
    /**
     * Written by saveSum: the NDS sum parsed from its view, or 0 when NDS does not apply.
     */
    public static double sumNds;
    /**
     * The rate as a percentage (18, 10 or 0). It stays unchanged when the spinner text is not
     * recognised, and it feeds both sum modes and priceWithNDS.
     */
    private double rateNds;
    private String units;
    /**
     * Stays 0 unless the "product_id" extra is non-zero.
     */
    private long positionStockId;
    private String positionName;
    private int posId;
    private int billId;
    /**
     * Passed back unchanged in every result so that the caller can find the item in its own list.
     */
    private int docItemPosition;
    /**
     * The name of the opening screen. It may be null, and most checks allow for that, but it must
     * be non-null whenever BillsOpenEditActivity.typePosition is set, because the type spinner
     * code calls equals on it.
     */
    private String callerActivity;
    /**
     * From the extras. It decides the NDS layout only when BillsOpenEditActivity.ndsSwitch is
     * null, and otherwise it is ORed with the switch state when sums are computed and saved.
     */
    private boolean isNdsFlag;

    /**
     * Переменные для хранения конектинти слушателя.
     */
    private Connectivity.ConnectivityListener connectivitySaveDocItem;
    /**
     * A null value means no listener is registered. Each save and delete method registers one only
     * when its field is null, and each onComplete clears its own field.
     */
    private Connectivity.ConnectivityListener connectivityDeleteDocItem;

    /**
     * Метод onCreate запускается один раз при создании активити.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_position_bills);
        Intent intent = getIntent();
        // A missing extra gives 0, and that 0 is then sent as the bill id in requests.
        billId = intent.getIntExtra("billId", 0);
        billIntent = (BillsModelDTO) intent.getSerializableExtra("bill");
        positionName = intent.getStringExtra("positionName");
        posId = intent.getIntExtra("positionStockId", 0);
        if (intent.getLongExtra("product_id", 0) != 0) {
            positionStockId = intent.getLongExtra("product_id", 0);
        }
        // Only when "docItems" is present is an existing item being edited. Otherwise the static
        // billDocItem keeps whatever value it already held.
        if (intent.getSerializableExtra("docItems") != null) {
            extrasBillDocItem = (Types.DocItem) intent.getSerializableExtra("docItems");
            billDocItem = extrasBillDocItem;
        }
        docItemPosition = intent.getIntExtra("docItemPosition", 0);
        callerActivity = intent.getStringExtra("callerActivity");
        isNdsFlag = intent.getBooleanExtra("isNdsFlag", false);
        docItemType = (Types.DocItemType) intent.getSerializableExtra("positionType");
        // Defaults to 0, which the spinner setup and the save both treat as Good. Any other value
        // means Service.
        position = intent.getIntExtra("position", 0);
        units = intent.getStringExtra("units");
        // Has to run after the extras are read, because initViews checks callerActivity,
        // isNdsFlag, billIntent and billDocItem. It also has to run before every later step,
        // because those steps use the view fields.
        initViews();
        if (docItemType != null) {
            setPositionTypeToTextViewForBill();
        }
        addSpinnersListeners();
        buttonDoneListener();
        setDataToViews();
        // The filters are attached after the restored text has been set, so setText at that point
        // did not pass through them.
        countPosition.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
        pricePosition.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
        addTextChangedListener();
        addModelSaveDocItem();
        addModelDeleteDocItem();
        // Runs after initViews and has the last word on the NDS layout, and on the price label
        // when NDS is off.
        changePricePosition();
        if(getCurrentFocus() != null){
            SystemKeyboardUtils.hide(getCurrentFocus(), getApplicationContext());
        }

        // toggleSoftInput flips the keyboard's current state rather than forcing it to show.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);


    }

    @Override
    public void onBackPressed() {
        // The result carries backFlag and the current static item, which may be the item built by
        // the last save, or null. setResult must be called before finish for the caller to receive
        // it.
        Intent intent = new Intent(getApplicationContext(), EditPositionBillsActivity.class);
        intent.putExtra("backFlag", true);
        intent.putExtra("billId", billId);
        intent.putExtra("docItems", billDocItem);
        intent.putExtra("docItemPosition", docItemPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     *  Метод onActivityResult
     * @param requestCode Код в виде положительного целого числа, уникально идентифицирующий запрос.
     * @param resultCode Код результата, возвращенный дочерним действием через его метод setResult().
     * @param data Данные интента, из которых может быть извлечен результат.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the unit child is started here (with request code 1), so the code is not checked.
        // If the child returns "docItems", this screen forwards them and closes, so the caller
        // receives the child's item directly.
        if (resultCode == RESULT_OK) {
            unitName = data.getStringExtra("unitName");
            billId = data.getIntExtra("billId", 0);
            billIntent = (BillsModelDTO) data.getSerializableExtra("bill");
            if (data.getSerializableExtra("docItems") != null) {
                Intent intent = new Intent();
                intent.putExtra("docItems", data.getSerializableExtra("docItems"));
                intent.putExtra("billId", data.getSerializableExtra("billId"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // Runs for every result, including a cancel. If no unit was ever returned, the unit text
        // becomes empty, and its watcher then clears unitPositionFlag.
        unitNamePosition.setText(unitName != null ? unitName : "");
    }

    /**
     * Метод проверяет заполненность полей.
     * @param item Созданный элемент меню.
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();
        // The save is sent only when all four flags are true, and its reply arrives in the save
        // listener. Otherwise checkFields marks the first empty field. The done item and home both
        // return true, and any other item falls through to super.
        if (id == R.id.action_done_bill) {
            if (setDoneButtonEnable()) {
                sendRequestSaveDocItem();
            } else {
                checkFields();
                Toast.makeText(getApplicationContext(), "Заполните требуемые поля", Toast.LENGTH_SHORT).show();
            }
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    return result;
            }
        }
        return true;
    }

    /**
     * Подключение разметки меню.
     * @param menu меню, которое будет отображено при нажатии на 3 точки в тулбаре.
     * @return результат родительского метода.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu with the done item is inflated only for these callers, so other callers have no
        // toolbar save. The done item is hidden when the item has custom sums.
        if (callerActivity != null && (callerActivity.equals(OPEN_EDIT_ACTIVITY_NAME) || callerActivity.equals(ADD_POSITION) || callerActivity.equals(EDIT_POSITION_BILLS_ACTIVITY_NAME))) {
            getMenuInflater().inflate(R.menu.menu_bills_check_open_edit_activity, menu);
            MenuItem doneMenuItem = menu.findItem(R.id.action_done_bill);
            if (billDocItem != null && billDocItem.getIsCustomSums()) {
                doneMenuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Метод переключает видимость полей сумм и ставки НДС в зависимости от того, учитывается ли НДС.
     */
    private void changePricePosition() {
        // The BillsOpenEditActivity switch takes precedence, and isNdsFlag decides only when the
        // switch is null. With NDS on, the rate row and the three sums are shown and the label set
        // by initViews stays. With NDS off, only the single sum is shown and the label reads plain
        // price per unit.
        if (BillsOpenEditActivity.ndsSwitch != null) {
            if (BillsOpenEditActivity.ndsSwitch.isChecked()) {
                containerNdsTypePosition.setVisibility(View.VISIBLE);
                containerThreeSum.setVisibility(View.VISIBLE);
                containerSum.setVisibility(View.GONE);
            } else {
                containerThreeSum.setVisibility(View.GONE);
                containerSum.setVisibility(View.VISIBLE);
                containerNdsTypePosition.setVisibility(View.GONE);
                pricePositionTextView.setText("Цена за единицу");
            }
        } else {
            if (!isNdsFlag) {
                containerThreeSum.setVisibility(View.GONE);
                containerSum.setVisibility(View.VISIBLE);
                containerNdsTypePosition.setVisibility(View.GONE);
                pricePositionTextView.setText("Цена за единицу");
            } else {
                containerNdsTypePosition.setVisibility(View.VISIBLE);
                containerThreeSum.setVisibility(View.VISIBLE);
                containerSum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Метод initViews инициализирует все виджеты.
     */
    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        namePosition = (EditText) findViewById(R.id.name_position);
        countPosition = (EditText) findViewById(R.id.count_position);
        pricePosition = (EditText) findViewById(R.id.price_without_nds);
        unitNamePosition = (TextView) findViewById(R.id.unit_position);
        sumWithoutNdsPosition = (TextView) findViewById(R.id.sum_without_nds);
        sumNdsPosition = (TextView) findViewById(R.id.nds);
        sum = (TextView) findViewById(R.id.sum);
        sumWithNdsPosition = (TextView) findViewById(R.id.sum_with_nds);
        rateNdsPosition = (AppCompatSpinner) findViewById(R.id.rate_nds_position);
        typePosition = (AppCompatSpinner) findViewById(R.id.type_position);
        containerUnit = (LinearLayout) findViewById(R.id.layout_unit);
        containerDeletePosition = (LinearLayout) findViewById(R.id.delete_position);
        containerNdsTypePosition = (LinearLayout) findViewById(R.id.nds_type__edit_position_layout);
        containerThreeSum = (LinearLayout) findViewById(R.id.three_sum_layout);
        containerNamePosition = (LinearLayout) findViewById(R.id.name_position_layout);
        containerSum = (RelativeLayout) findViewById(R.id.sum_layout);

        namePositionTextView = (TextView) findViewById(R.id.name_position_textView);
        countPositionTextView = (TextView) findViewById(R.id.count_position_textView);
        unitPositionTextView = (TextView) findViewById(R.id.unit_position_textView);
        pricePositionTextView = (TextView) findViewById(R.id.price_position_textView);

        // This is the first layout pass: either flag on shows NDS. Its no-NDS label is then
        // overwritten by the ndsMode labels just below, and changePricePosition restores it later
        // when NDS is off.
        if (BillsOpenEditActivity.ndsSwitch != null) {
            if (!isNdsFlag && !BillsOpenEditActivity.ndsSwitch.isChecked()) {
                containerThreeSum.setVisibility(View.GONE);
                containerSum.setVisibility(View.VISIBLE);
                containerNdsTypePosition.setVisibility(View.GONE);
                pricePositionTextView.setText("Цена за единицу");
            } else {
                containerNdsTypePosition.setVisibility(View.VISIBLE);
                containerThreeSum.setVisibility(View.VISIBLE);
                containerSum.setVisibility(View.GONE);
            }
        }

        if (BillsOpenEditActivity.ndsMode == Types.NdsMode.NdsInside) {
            pricePositionTextView.setText("Цена за единицу с НДС");
        } else if (BillsOpenEditActivity.ndsMode == Types.NdsMode.NdsTop) {
            pricePositionTextView.setText("Цена за единицу без НДС");
        }

        final String OPEN_ACTIVITY_NAME = "BillsOpenActivity";
        // The BillsOpenActivity caller gets a read-only view. Create and add callers get a new
        // item, so delete is hidden but the unit picker still works. Every other caller, including
        // a null one, can edit and delete.
        if (callerActivity != null && callerActivity.equals(OPEN_ACTIVITY_NAME)) {
            forbidEditing();
        } else if (callerActivity != null && (callerActivity.equals(CREATE_BILL_ACTIVITY_NAME) || callerActivity.equals(ADD_POSITION_BILLS_ACTIVITY_NAME))) {
            containerDeletePosition.setVisibility(View.GONE);
            layoutOnClickListeners();
        } else {
            layoutOnClickListeners();
        }
        if (BillsOpenEditActivity.ndsSwitch != null) {
            // The switch state decides this: checked shows the NDS layout. Unchecked with an NDS
            // bill shows the single sum. Unchecked without an NDS bill hides only the rate row.
            if ((billIntent != null && billIntent.getIsNds() && BillsOpenEditActivity.ndsSwitch != null) || BillsOpenEditActivity.ndsSwitch.isChecked()) {
                if (BillsOpenEditActivity.ndsSwitch.isChecked()) {
                    containerNdsTypePosition.setVisibility(View.VISIBLE);
                    containerThreeSum.setVisibility(View.VISIBLE);
                    containerSum.setVisibility(View.GONE);
                } else {
                    containerThreeSum.setVisibility(View.GONE);
                    containerSum.setVisibility(View.VISIBLE);
                    containerNdsTypePosition.setVisibility(View.GONE);
                }
            } else {
                containerNdsTypePosition.setVisibility(View.GONE);
            }
            // An item with custom sums is made read-only here, including the name, unit and type
            // containers. Editing callers get a toast explaining why. This happens only while
            // ndsSwitch is non-null.
            if (billDocItem != null && billDocItem.getIsCustomSums() == true) {
                forbidEditing();
                containerNamePosition.setClickable(false);
                containerUnit.setClickable(false);
                typePosition.setClickable(false);
                if (callerActivity != null && (callerActivity.equals(OPEN_EDIT_ACTIVITY_NAME) || callerActivity.equals(ADD_POSITION) || callerActivity.equals(EDIT_POSITION_BILLS_ACTIVITY_NAME))) {
                    Toast.makeText(getApplicationContext(), R.string.editing_enabled_only_web_service, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Метод forbidEditing запрещает редактирование полей.
     */
    private void forbidEditing() {
        // The EditTexts lose focusability so they cannot be typed into, the spinners are disabled,
        // and delete is hidden.
        containerDeletePosition.setVisibility(View.GONE);
        namePosition.setFocusable(false);
        namePosition.setClickable(false);
        countPosition.setFocusable(false);
        pricePosition.setFocusable(false);
        unitNamePosition.setFocusable(false);
        unitNamePosition.setClickable(false);
        rateNdsPosition.setFocusable(false);
        rateNdsPosition.setEnabled(false);
        rateNdsPosition.setClickable(false);
        typePosition.setEnabled(false);
        typePosition.setClickable(false);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Метод setDataToViews позволяет редактировать данные с помощью переданного в интенте билда Types.DocItem.
     */
    private void setDataToViews() {
        // The toolbar is set first because setSupportActionBar must come before the menu is built.
        // The spinner adapters are then filled before any values are shown.
        setToolbar();
        setPositionTypeToTextViewForBill();
        setNdsTypeToTextViewForBill();
        if (extrasBillDocItem != null) {
            // An existing item's numbers are written with Double.toString, so a count of 2 shows
            // as "2.0". The unit text prefers a unit returned by a child screen over the item's
            // own unit.
            unitNamePosition.setText(unitName != null ? unitName : billDocItem.getUnitName());
            namePosition.setText(extrasBillDocItem.getName() == null ? namePosition.getText().toString() : extrasBillDocItem.getName());
            countPosition.setText(Double.toString(extrasBillDocItem.getCount()));
            pricePosition.setText(Double.toString(extrasBillDocItem.getPrice()));
            sumNdsPosition.setText(Double.toString(extrasBillDocItem.getSumNDS()));
            sumWithNdsPosition.setText(Double.toString(extrasBillDocItem.getSumWithNDS()));
            sumWithoutNdsPosition.setText(Double.toString(extrasBillDocItem.getSum()));
            sum.setText(Double.toString(extrasBillDocItem.getSum()));

        } else {
            // For a new item, the unit comes from a child result or else the "units" extra, and a
            // missing name extra leaves the name text as it was.
            unitNamePosition.setText(unitName != null ? unitName : units);
            namePosition.setText(positionName == null ? namePosition.getText().toString() : positionName);
        }
        namePosition.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Метод setToolbar позволяет перемещаться на предыдущую активити с помощью стрелки в левом верхнем углу.
     */
    private void setToolbar() {
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.add_position_bills_activity_toolbar_title);
        // The toolbar arrow leads to onBackPressed, so it returns the same result as the system
        // back button and the home menu item.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
    }

    /**
     * Вызов метода startActivityForResult для дочерней активити.
     */
    private void layoutOnClickListeners() {
        // The unit container opens UnitsActivity through the one-argument helper, and its result
        // comes back in onActivityResult.
        containerUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(UnitsActivity.class);
            }
        });
        containerDeletePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the delete request is sent here. The screen closes only when the delete
                // listener's onComplete runs.
                sendRequestDeleteDocItem();
            }
        });
    }

    /**
     * Метод setPositionTypeToTextViewForBill заполняет список типов позиции (товар/услуга) и выбирает текущий тип.
     */
    private void setPositionTypeToTextViewForBill() {
        // Index 0 stands for Good and index 1 for Service, matching getAliveBillDocItemType.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.bills_edit_spinner_style);
        Resources res = getResources();
        String positionTypesArray[] = res.getStringArray(R.array.types_position);
        adapter.addAll(positionTypesArray);
        this.typePosition.setAdapter(adapter);
        if (BillsOpenEditActivity.typePosition == null) {
            // With no item, the index comes from position: position 0 gives 0, while null or 3
            // give 1. With an item, its type decides.
            this.typePosition.setSelection(billDocItem == null ? position == null || position != 0 ? 1 : 0 : getAliveBillDocItemType());
        } else {
            // The shared selection from BillsOpenEditActivity is used only when that screen opened
            // this one. onStop clears it.
            if (callerActivity.equals(BILL_OPEN_EDIT_SCREEN)) {
                this.typePosition.setSelection(BillsOpenEditActivity.typePosition);
            } else {
                this.typePosition.setSelection(position == null || position != 0 ? 1 : 0);
            }
        }
        // The spinner is disabled, so the type cannot be changed from this screen.
        this.typePosition.setEnabled(false);
    }

    /**
     * Метод getAliveBillDocItemType метод для определения типа позиции счета.
     * @return Метод возвращает числовое значение типа.
     */
    private int getAliveBillDocItemType() {
        int index = 0;
        // Good maps to 0 and Service to 1. Any other type keeps the initial 0.
        switch (billDocItem.getType()) {
            case Good:
                index = 0;
                break;
            case Service:
                index = 1;
                break;
        }

        return index;
    }

    /**
     * Метод setNdsTypeToTextViewForBill заполняет список ставок НДС и выбирает ставку позиции.
     */
    private void setNdsTypeToTextViewForBill() {
        // A new item gets no explicit selection here, so the spinner shows its first entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.bills_edit_spinner_style);
        adapter.setDropDownViewResource(R.layout.bills_edit_spinner_dropdown_style);
        Resources res = getResources();
        String ndsTypesArray[] = res.getStringArray(R.array.types_nds_position);
        adapter.addAll(ndsTypesArray);
        rateNdsPosition.setAdapter(adapter);
        if (billDocItem != null) {
            rateNdsPosition.setSelection(getPositionRateNds());
        }
    }

    /**
     * Метод проверяет тип позиции у выбранного счета.
     * @param docItemType
     * @return integer - значение, задаваемое переключателям.
     */
    private int getPositionDocItemType(Types.DocItemType docItemType) {
        // Any value other than Good, including null, maps to 1.
        return docItemType == Types.DocItemType.Good ? 0 : 1;
    }

    /**
     * Метод getPositionRateNds() возвращает индекс ставки НДС позиции в списке ставок.
     * @return индекс ставки НДС.
     */
    private int getPositionRateNds() {
        // Only these three types have their own index. Nds18, UnknownNds and every other type
        // share index 3.
        int ndsValue;
        if (billDocItem.getNdsType() == Types.NdsType.WithoutNds) {
            ndsValue = 0;
        } else if (billDocItem.getNdsType() == Types.NdsType.NdsZero) {
            ndsValue = 1;
        } else if (billDocItem.getNdsType() == Types.NdsType.Nds10) {
            ndsValue = 2;
        } else {
            ndsValue = 3;
        }
        return ndsValue;
    }

    /**
     * Метод начинает дочернее активити и задаёт ему дополнительные параметры для этого.
     * @param activity - Класс, идентифицирующий это активити в качестве дочернего.
     */
    private void startActivityForResult(Class<?> activity) {
        // This overload adds the bill id, the current name text and the type, and always uses
        // request code 1.
        Intent intent = new Intent(EditPositionBillsActivity.this, activity);
        intent.putExtra("billId", billId);    // отправляем Id счета дальше
        intent.putExtra("positionName", namePosition.getText().toString());
        intent.putExtra("positionType", docItemType);
        final int REQUEST_CODE = 1;
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Метод назначает слушатели выбора для списков типа позиции и ставки НДС.
     */
    private void addSpinnersListeners() {
        typePosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is matched by its displayed text, and text that matches neither
                // case sets UnknownDocItemType.
                String selectPositionType = parent.getItemAtPosition(position).toString();
                switch (selectPositionType) {
                    case "Услуга":
                        docItemType = Types.DocItemType.Service;
                        break;
                    case "Товар":
                        docItemType = Types.DocItemType.Good;
                        break;
                    default:
                        docItemType = Types.DocItemType.UnknownDocItemType;
                        break;
                }
                // The empty previousPositionType skips clearing on the first selection. That first
                // selection comes from setSelection during setup, and clearing then would wipe the
                // name just restored from the extras. Only a real change of type clears the name.
                if (!selectPositionType.equals(previousPositionType) && !previousPositionType.equals("")) {
                    namePosition.getText().clear();
                }
                previousPositionType = selectPositionType;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rateNdsPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each recognised text sets both the enum and the numeric rate. Unrecognised text
                // sets UnknownNds and leaves rateNds at its previous value.
                String selectNdsType = parent.getItemAtPosition(position).toString();
                switch (selectNdsType) {
                    case "18%":
                        ndsType = Types.NdsType.Nds18;
                        rateNds = 18;
                        break;
                    case "10%":
                        ndsType = Types.NdsType.Nds10;
                        rateNds = 10;
                        break;
                    case "0%":
                        ndsType = Types.NdsType.NdsZero;
                        rateNds = 0;
                        break;
                    case "Без НДС":
                        ndsType = Types.NdsType.WithoutNds;
                        rateNds = 0;
                        break;
                    default:
                        ndsType = Types.NdsType.UnknownNds;
                        break;
                }
                // The sums are recomputed on every rate selection, including the one made while
                // the spinners are being set up.
                setSumToTextView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Метод подсвечивает красным подпись первого незаполненного обязательного поля.
     */
    private void checkFields() {
        // Only the first empty field in this order is marked on each call. For example, with the
        // name and the price both empty, only the name label turns red, and the price label turns
        // red on the next attempt after the name has been filled.
        if (namePosition.getText().toString().isEmpty()) {
            namePositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        } else if (countPosition.getText().toString().isEmpty()) {
            countPositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        } else if (unitNamePosition.getText().toString().isEmpty()) {
            unitPositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        } else if (pricePosition.getText().toString().isEmpty()) {
            pricePositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        }
    }

    /**
     * Метод buttonDoneListener отслеживает заполненность обязательных полей.
     */
    private void buttonDoneListener() {
        namePosition.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the label colour is restored here. The filled flag is updated in
                // afterTextChanged.
                if (s.length() > 0) {
                    namePositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                namePositionFlag = !namePosition.getText().toString().isEmpty();
                setDoneButtonEnable();
            }
        });

        countPosition.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    countPositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                countPositionFlag = !countPosition.getText().toString().isEmpty();
                setDoneButtonEnable();
            }
        });

        unitNamePosition.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    unitPositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                unitPositionFlag = !unitNamePosition.getText().toString().isEmpty();
                setDoneButtonEnable();
            }
        });

        pricePosition.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    pricePositionTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                pricePositionFlag = !pricePosition.getText().toString().isEmpty();
                setDoneButtonEnable();
            }
        });
    }

    /**
     * Проверяет, заполнены ли все обязательные поля.
     * @return true, если все обязательные поля заполнены.
     */
    private boolean setDoneButtonEnable() {
        // A pure check with no effect on any view. Despite its name, it returns whether all four
        // required fields hold text.
        return namePositionFlag && countPositionFlag && unitPositionFlag && pricePositionFlag;
    }

    /**
     * Метод пересчитывает сумму при изменении цены или количества.
     */
    private void addTextChangedListener() {
        // Any change to the price recomputes the sums.
        pricePosition.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setSumToTextView();
            }
        });

        countPosition.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // While the price is empty, editing the count leaves the sum views unchanged.
                if (!pricePosition.getText().toString().isEmpty()) {
                    setSumToTextView();
                }
            }
        });
    }

    /**
     * Метод для задания суммы для позиции выставляемого счета.
     */
    private void setSumToTextView() {
        // The NDS branch runs under the same condition that saveSum uses, so saveSum reads back
        // the views written here. If parsing fails, a toast appears and the value that failed
        // stays 0, which makes the product 0.
        if (isNdsFlag || (BillsOpenEditActivity.ndsSwitch != null && BillsOpenEditActivity.ndsSwitch.isChecked())) {
            if (pricePosition.getText().toString().length() != 0 && countPosition.getText().toString().length() != 0) {
                double price = 0, count = 0;
                try {
                    price = Double.parseDouble(pricePosition.getText().toString());
                    count = Double.parseDouble(countPosition.getText().toString());

                } catch (NumberFormatException e) {
                    showToastNumberFormatException();
                }
                if (BillsOpenEditActivity.ndsMode == Types.NdsMode.NdsTop) {
                    // NdsTop treats the price as net. For price 100, count 3 and rate 18: the
                    // rounded total is 300.00, NDS is 54, and the views show 300, 54 and 354.
                    double
                            roundSumWithNds = (double) (Math.round((price * count) * 100)) / 100,
                            nds = (rateNds * roundSumWithNds) / 100;

                    sumWithoutNdsPosition.setText(String.format(getString(R.string.bill_format_sum), price * count));
                    sumNdsPosition.setText(String.format(getString(R.string.bill_format_sum), nds));
                    sumWithNdsPosition.setText(String.format(getString(R.string.bill_format_sum), roundSumWithNds + nds));
                } else if (BillsOpenEditActivity.ndsMode == Types.NdsMode.NdsInside) {
                    // NdsInside treats the price as gross. For price 118, count 1 and rate 18: the
                    // total is 118.00, NDS is 18*118/118 = 18, and the views show 100, 18 and 118.
                    // When ndsMode is neither value, no sum view is written.
                    double roundPrice = (double) (Math.round(price * 100)) / 100;
                    double roundCount = (double) (Math.round(count * 100)) / 100;
                    double roundSumWithNds = (double) (Math.round((roundPrice * roundCount) * 100)) / 100;
                    double nds = (rateNds * roundSumWithNds) / (rateNds + 100);
                    double roundNds = (double) (Math.round(nds * 100)) / 100;

                    sumWithoutNdsPosition.setText(String.format(getString(R.string.bill_format_sum), (price * count) - roundNds));
                    sumNdsPosition.setText(String.format(getString(R.string.bill_format_sum), roundNds));
                    sumWithNdsPosition.setText(String.format(getString(R.string.bill_format_sum), price * count));
                }
            } else {
                // The NDS sum view is not reset here and keeps its previous text.
                sumWithoutNdsPosition.setText("0,00");
                sumWithNdsPosition.setText("0,00");
            }
        } else {
            if (pricePosition.getText().toString().length() != 0 && countPosition.getText().toString().length() != 0) {
                double summ = 0;
                try {
                    // Double.parseDouble rejects a comma decimal separator, so "1,5" ends in the
                    // toast and a sum of 0.
                    summ = Double.parseDouble(pricePosition.getText().toString()) * Double.parseDouble(countPosition.getText().toString());

                } catch (NumberFormatException e) {
                    showToastNumberFormatException();
                }
                // For price 2.5 and count 4, the sum is 10, formatted with bill_format_sum.
                sum.setText(String.format(getString(R.string.bill_format_sum), summ));
            } else {
                sum.setText("0,00");
            }

        }
    }

    /**
     * Метод, выводящий сообщение о неправильном формате введенных данных.
     */
    private void showToastNumberFormatException() {
        Toast.makeText(getApplicationContext(),
                "Некорректный формат ввода количества товаров/услуг",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Метод, показывающий сообщение об ошибке.
     * @param exception - Ошибка.
     */
    private void setErrorAlertDialog(BLException exception) {
        // Shows the exception's UI message as a long toast.
        Toast.makeText(getApplicationContext(), exception.getUIMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Метод регистрирует слушатель результата сохранения позиции счета.
     */
    private void addModelSaveDocItem() {
        if (connectivitySaveDocItem == null) {
            // Registered at most once per instance.
            connectivitySaveDocItem = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelSaveDocItem,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            // The server's item from the reply is returned, not the builder's,
                            // together with the bill and the item's position. setResult comes
                            // before finish so that the caller receives it.
                            Types.ModelSaveDocItem modelSaveDocItem = (Types.ModelSaveDocItem) model;
                            Intent intent = new Intent();
                            intent.putExtra("billId", billId);
                            intent.putExtra("bill", billIntent);
                            intent.putExtra("docItems", modelSaveDocItem.getDocItem());
                            intent.putExtra("docItemPosition", docItemPosition);
                            setResult(RESULT_OK, intent);
                            finish();
                            // After a success the listener removes itself. After an error it stays
                            // registered, so a retried save is still heard.
                            Connectivity.getConnectivity().removeListener(connectivitySaveDocItem);
                            connectivitySaveDocItem = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                            setErrorAlertDialog(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    });
        }
    }

    /**
     * Метод регистрирует слушатель результата удаления позиции счета.
     */
    private void addModelDeleteDocItem() {
        if (connectivityDeleteDocItem == null) {
            connectivityDeleteDocItem = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelDeleteDocItem,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelDeleteDocItem item = (Types.ModelDeleteDocItem) model;
                            Connectivity.getConnectivity().removeListener(connectivityDeleteDocItem);
                            connectivityDeleteDocItem = null;
                            // The component set on a result intent does not route it: the result
                            // returns to whichever activity started this one. flagDelete and the
                            // locally known item tell the caller which entry to remove.
                            Intent intent = new Intent(EditPositionBillsActivity.this, BillsOpenEditActivity.class);
                            intent.putExtra("billId", billId);
                            intent.putExtra("bill", billIntent);
                            intent.putExtra("flagDelete", true);
                            intent.putExtra("docItems", billDocItem);
                            intent.putExtra("docItemPosition", docItemPosition);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                            setErrorAlertDialog(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    });
        }
    }


    /**
     * Метод отправляет запрос на сохранение позиции счета.
     */
    private void sendRequestSaveDocItem() {
        // The type sent is taken from the position extra, not from the spinner: 0 gives Good, and
        // null or any other value gives Service.
        builder.setType(position != null && position == 0 ? Types.DocItemType.Good : Types.DocItemType.Service);
        Log.d("Position ", builder.getType().toString());
        builder.setName(namePosition.getText().toString());
        builder.setCount(countPosition.getText().toString().equals("") ? 0 : Double.parseDouble(countPosition.getText().toString()));
        builder.setUnitName(unitNamePosition.getText().toString());
        builder.setPrice(pricePosition.getText().toString().equals("") ? 0 : Double.parseDouble(pricePosition.getText().toString()));
        // priceWithNDS is always computed from rateNds, whatever the NDS mode. For price 100 and
        // rate 18 it gives 100/100*18+100 = 118.
        builder.setPriceWithNDS(pricePosition.getText().toString().equals("") ? 0 : ((Double.parseDouble(pricePosition.getText().toString()) / 100) * rateNds) + Double.parseDouble(pricePosition.getText().toString()));
        // The stock product id is attached only for goods. It is 0 when no "product_id" extra
        // arrived.
        if (docItemType == Types.DocItemType.Good || position != null && position == 0) {
            builder.setStockProductId(positionStockId);
        }
        if (ndsType != null) {
            builder.setNdsType(ndsType);
        }

        // For add, create and edit-position callers, only the item ids are copied. For other
        // callers, the parent document id and type are copied as well.
        if (callerActivity != null && (callerActivity.equals(ADD_POSITION_BILLS_ACTIVITY_NAME) || callerActivity.equals(CREATE_BILL_ACTIVITY_NAME) || callerActivity.equals(EDIT_POSITION_BILLS_ACTIVITY_NAME))) {
            if (billDocItem != null) {
                builder.setLocalId(billDocItem.getLocalId());
                builder.setId(billDocItem.getId());
            }
            // The sums are not recalculated here. saveSum takes them from the views that
            // setSumToTextView last wrote.
            saveSum(builder);
            Connectivity.getConnectivity().sendRequestSaveDocItem(billId, Types.DocType.Bill, builder.build());
        } else {
            if (billDocItem != null) {
                builder.setId(billDocItem.getId());
                builder.setLocalId(billDocItem.getLocalId());
                builder.setParentDocumentId(billDocItem.getParentDocumentId());
                builder.setParentDocumentType(billDocItem.getParentDocumentType());
            }
            saveSum(builder);
            Connectivity.getConnectivity().sendRequestSaveDocItem(billId, Types.DocType.Bill, builder.build());
        }
        // The static item is replaced as soon as the request is sent, before any reply, so a back
        // press afterwards returns this item.
        billDocItem = builder.build();
    }

    /**
     * Метод для сохранения суммы.
     * @param builder - Класс Types.Docitem.Builder.
     */
    private void saveSum(Types.DocItem.Builder builder) {
        if (isNdsFlag || (BillsOpenEditActivity.ndsSwitch != null && BillsOpenEditActivity.ndsSwitch.isChecked())) {
            // The comma is turned into a point before parsing, so "354,00" becomes 354.0. An empty
            // view is saved as 0.
            builder.setSum(sumWithoutNdsPosition.getText().toString().equals("") ? 0 : Double.parseDouble(sumWithoutNdsPosition.getText().toString().replaceAll(",", ".")));
            builder.setSumNDS(sumNdsPosition.getText().toString().equals("") ? 0 : Double.parseDouble(sumNdsPosition.getText().toString().replaceAll(",", ".")));
            builder.setSumWithNDS(sumWithNdsPosition.getText().toString().equals("") ? 0 : Double.parseDouble(sumWithNdsPosition.getText().toString().replaceAll(",", ".")));
            sumNds = Double.parseDouble(sumNdsPosition.getText().toString().replaceAll(",", "."));
        } else {
            // Without NDS, the single sum is saved both as the sum and as the sum with NDS. The
            // builder's NDS sum is left as it was.
            builder.setSum(sum.getText().toString().equals("") ? 0 : Double.parseDouble(sum.getText().toString().replaceAll(",", ".")));
            builder.setSumWithNDS(sum.getText().toString().equals("") ? 0 : Double.parseDouble(sum.getText().toString().replaceAll(",", ".")));
            sumNds = 0;
        }
    }

    /**
     * Метод отправляет запрос на удаление позиции счета.
     * Параметры запроса - Id родителя позиции счета, Id локальной позиции счета, Тип документа - родителя позиции счета.
     */
    private void sendRequestDeleteDocItem() {
        try {
            // This relies on billDocItem being non-null: delete is hidden for new items and for
            // read-only views. An IOException is only printed, so no result is set and the screen
            // stays open.
            Connectivity.getConnectivity().sendRequestDeleteDocItem(billDocItem.getParentDocumentId(), billDocItem.getLocalId(), billDocItem.getParentDocumentType());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Метод onStop вызывает родительский метод onStop и сбрасывает выбранный тип позиции.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The shared type selection is cleared so that the next opening of this screen chooses its
        // type from the position extra or the item.
        BillsOpenEditActivity.typePosition = null;
    }

    /**
     * Метод onDestroy вызывает соотв. метод родительского класса onDestroy и сбрасывает позицию счета.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static item is cleared so that a later instance opened without "docItems" starts
        // with no item.
        billDocItem = null;
        // Listeners still registered (the screen left by back, or after an error) go with it.
        Connectivity.getConnectivity().removeListener(connectivitySaveDocItem);
        Connectivity.getConnectivity().removeListener(connectivityDeleteDocItem);
    }
}
