/*
 * All three TextWatcher callbacks do nothing, so a subclass such as the phone mask watcher
 * overrides only afterTextChanged.
 */
package org.evrania.business.main.ui.masked_edit;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher с пустыми методами: наследник переопределяет только нужные.
 */

public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
