package org.evrania.business.main.ui.masked_edit;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Фильтр ввода десятичного числа: не больше digitsBeforeZero цифр до точки и digitsAfterZero
 * после неё. For (7, 4): "1234567.1234" is accepted, "12345678" and "1.12345" are not.
 */

public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    /**
     * Checks the text the edit would produce. A comma typed as the decimal separator becomes a
     * dot, because the values are read with Double.parseDouble.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String inserted = source.subSequence(start, end).toString();
        String replacement = inserted.replace(',', '.');
        String result = dest.subSequence(0, dstart) + replacement + dest.subSequence(dend, dest.length());

        if (!pattern.matcher(result).matches()) {
            return dest.subSequence(dstart, dend);
        }
        return replacement.equals(inserted) ? null : replacement;
    }

}
