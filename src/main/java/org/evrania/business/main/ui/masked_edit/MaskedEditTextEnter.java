package org.evrania.business.main.ui.masked_edit;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;

/**
 * Поле ввода телефона с маской +7(XXX)XXX-XX-XX. While the user types, the digits are put into
 * the mask, so a full number is 16 characters, e.g. "+7(999)123-45-67". Separators are added
 * only in front of a following digit, so deleting works character by character. A number typed
 * with a leading 8 or 7 (11 digits) gets that digit replaced by the +7 prefix.
 */

public class MaskedEditTextEnter extends AppCompatEditText {

    private static final String PREFIX = "+7";
    private static final int SUBSCRIBER_DIGITS = 10;
    private static final int MASKED_LENGTH = 16;

    private boolean formatting;

    public MaskedEditTextEnter(Context context) {
        super(context);
        init();
    }

    public MaskedEditTextEnter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditTextEnter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // The watcher is added here, before any caller's, so callers see the masked text.
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String masked = mask(s.toString());
                if (!masked.contentEquals(s)) {
                    formatting = true;
                    InputFilter[] filters = s.getFilters();
                    s.setFilters(new InputFilter[0]);
                    s.replace(0, s.length(), masked);
                    s.setFilters(filters);
                    Selection.setSelection(s, s.length());
                    formatting = false;
                }
            }
        });
    }

    /**
     * Text without subscriber digits ("", "+", "+7") is left as it is, so the field can be
     * cleared with backspace.
     */
    static String mask(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        String trimmed = text.trim();
        if (trimmed.startsWith(PREFIX)) {
            // The 7 of the prefix is not part of the subscriber number.
            digits.deleteCharAt(0);
        } else if (digits.length() == SUBSCRIBER_DIGITS + 1
                && (digits.charAt(0) == '8' || digits.charAt(0) == '7')) {
            digits.deleteCharAt(0);
        }
        if (digits.length() == 0) {
            return text;
        }
        if (digits.length() > SUBSCRIBER_DIGITS) {
            digits.setLength(SUBSCRIBER_DIGITS);
        }

        StringBuilder masked = new StringBuilder(MASKED_LENGTH).append(PREFIX);
        for (int i = 0; i < digits.length(); i++) {
            if (i == 0) {
                masked.append('(');
            } else if (i == 3) {
                masked.append(')');
            } else if (i == 6 || i == 8) {
                masked.append('-');
            }
            masked.append(digits.charAt(i));
        }
        return masked.toString();
    }

}
