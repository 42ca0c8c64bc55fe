package org.evrania.business.main.utils;

import android.widget.AdapterView;

/**
 * Слушатель выбора в выпадающем списке, в котором достаточно переопределить onItemSelected.
 */

public abstract class SimpleDropView implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
