/*
 * Adds no behaviour of its own: each constructor passes straight to InstallPinEdit, so the 4-digit
 * limit, hidden digits and keyboard flag apply unchanged.
 */
package org.evrania.business.main.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Поле повторного ввода ПИН-кода; ведёт себя так же, как InstallPinEdit.
 */

public class RepeatInstallPinEdit extends InstallPinEdit {

    public RepeatInstallPinEdit(Context context) {
        super(context);
    }

    public RepeatInstallPinEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatInstallPinEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
