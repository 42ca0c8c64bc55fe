package org.evrania.business.main.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;

/**
 * Класс для проверки длины вводимого значения (например, номера расчётного счёта).
 */

public class TextListenerHandler {

    /**
     * Limits the field to maxLength characters and shows its text in red while it is started but
     * shorter than maxLength (for example 19 of the 20 digits of an account number). An empty or
     * complete value keeps the field's own text colour.
     */
    public static void validateEditField(final EditText field, Context context, final int maxLength) {
        InputFilter[] filters = field.getFilters();
        InputFilter[] withLength = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withLength, 0, filters.length);
        withLength[filters.length] = new InputFilter.LengthFilter(maxLength);
        field.setFilters(withLength);

        final ColorStateList normalColors = field.getTextColors();
        final int errorColor = ContextCompat.getColor(context, R.color.red);

        field.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && s.length() < maxLength) {
                    field.setTextColor(errorColor);
                } else {
                    field.setTextColor(normalColors);
                }
            }
        });
    }

}
