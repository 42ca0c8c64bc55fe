/*
 * Lets the user edit one free-text note. The screen is prefilled from the "addInfo" extra, or else
 * from the "contragent" extra. The done action returns the edited text to the caller with
 * RESULT_OK.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AddInfoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText addInfoEditText;
    private String addInfo, addInfoContragent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_info);

        // Both variables refer to the same launch intent; each is read for one extra.
        final Intent billIntent = getIntent();
        final Intent contragentIntent = getIntent();

        addInfo = billIntent.getStringExtra("addInfo");
        addInfoContragent = contragentIntent.getStringExtra("contragent");

        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle(R.string.add_info_activity_title);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        setSupportActionBar(toolbar);

        addInfoEditText = (EditText) findViewById(R.id.add_info_editText);
        // "addInfo" takes precedence. "contragent" is used only when "addInfo" is absent, and it
        // is not copied into the field when it equals the add_information_text resource.
        if (addInfo != null) {
            addInfoEditText.setText(addInfo);
        } else if (addInfoContragent != null) {
            if (addInfoContragent.equals(getString(R.string.add_information_text))) {
                addInfoEditText.setHint(addInfoEditText.getText().toString());
            } else {
                addInfoEditText.setText(addInfoContragent);
            }

        }

        // Focuses the field and forces the soft keyboard open so typing can start at once.
        addInfoEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_done_bill) {

            Intent intent = new Intent();
            // The same text is put under both keys, so a caller that launched with either extra
            // can read it back.
            intent.putExtra("addInfo", addInfoEditText.getText().toString());
            intent.putExtra("contragent", addInfoEditText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_info_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
