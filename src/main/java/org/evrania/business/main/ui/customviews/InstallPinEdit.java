package org.evrania.business.main.ui.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Поле ввода ПИН-кода: до 4 цифр, скрытых точками. It remembers whether the screen has shown the
 * keyboard for it; closing the keyboard with Back clears that flag, so the next tap on the PIN
 * row opens it again.
 */

public class InstallPinEdit extends AppCompatEditText {

    private static final int PIN_LENGTH = 4;

    private boolean shownKeyboard;

    public InstallPinEdit(Context context) {
        super(context);
        init();
    }

    public InstallPinEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallPinEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            shownKeyboard = false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public boolean isShownKeyboard() {
        return shownKeyboard;
    }

    public void setShownKeyboard(boolean shownKeyboard) {
        this.shownKeyboard = shownKeyboard;
    }

}
