/*
 * Shows a contract subject passed in through intent extras, either as read-only text or in an
 * editable field, and returns the edited text to the caller when the done action is chosen. The
 * extras set the mode. A true "FLAG_SWITCH_SUBJECT" shows the text read-only. A "callerActivity"
 * equal to OPEN_ACTIVITY disables the field and hides the keyboard. initViews sets
 * visibleEditIcon, and onCreateOptionsMenu later reads it to decide whether the done item appears.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.evrania.business.main.utils.SystemKeyboardUtils;

public class ContractSubjectActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText contractSubjectEdit;
    private TextView contractSubjectView;
    public Bundle extras;
    private MenuItem doneItem;
    private final String OPEN_ACTIVITY = "BillsOpenActivity";
    private String callerActivity;
    /**
     * True hides the done item, and it starts true. Only the editable branch clears it, and the
     * OPEN_ACTIVITY check sets it back.
     */
    private boolean visibleEditIcon = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_subject);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.contract_subject_activity_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        contractSubjectEdit = (EditText) findViewById(R.id.contract_subject_editText);
        contractSubjectView = (TextView) findViewById(R.id.contract_subject_textView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        extras = getIntent().getExtras();
        // With the flag, the EditText is gone and visibleEditIcon stays true, so nothing can be
        // returned.
        if(extras.getBoolean("FLAG_SWITCH_SUBJECT", false)){
            contractSubjectView.setVisibility(View.VISIBLE);
            contractSubjectEdit.setVisibility(View.GONE);
            contractSubjectView.setText(extras.getString("contractSubject"));
        } else {
            visibleEditIcon = false;
            contractSubjectEdit.setText(extras.getString("contractSubject"));
        }

        callerActivity = extras.getString("callerActivity");
        // The null check lets a missing "callerActivity" fall through to the modes chosen above.
        if (callerActivity != null && callerActivity.equals(OPEN_ACTIVITY)){
            contractSubjectEdit.setEnabled(false);
            visibleEditIcon = true;
            SystemKeyboardUtils.hideAlways(this);
        }

        //move to end string
        contractSubjectEdit.setSelection(contractSubjectEdit.getText().length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        } else if (id == R.id.action_done_subject){
            Intent intent =new Intent();
            // The result uses the same "contractSubject" key the caller used as input.
            intent.putExtra("contractSubject", contractSubjectEdit.getText().toString());
            setResult(RESULT_OK,intent);
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contract_subject_activity, menu);
        doneItem = menu.findItem(R.id.action_done_subject);
        // Inverted because visibleEditIcon true means editing is not offered.
        doneItem.setVisible(!visibleEditIcon);
        return super.onCreateOptionsMenu(menu);
    }
}
