/*
 * Wires a clear icon, looked up by id in the activity, to a search EditText. Clicking the icon
 * empties the field and hides the icon, and hideClearDepends shows or hides it from the current
 * text. clearSearchField must be called for the click listener to be installed.
 */
package org.evrania.business.main.utils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Класс реализовывающий вспомогательную функцию - очистку строки поиска.
 */

public class SearchHelper {

    private int id;
    private EditText field;
    private Activity context;
    private ImageView viewClearSearchField;

    public SearchHelper(int id, EditText field, Activity context) {
        this.id = id;
        this.field = field;
        this.context = context;
        // The view is looked up once here, so the id must exist in the activity's current layout
        // when the helper is created.
        viewClearSearchField = (ImageView) context.findViewById(id);
    }

    public void clearSearchField() {
        viewClearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                field.getText().clear();
                viewClearSearchField.setVisibility(View.GONE);

            }
        });
    }

    /**
     * searchText must not be null. The icon shows only while the search text is non-empty.
     */
    public void hideClearDepends(String searchText) {

        if (!searchText.isEmpty()) {
            viewClearSearchField.setVisibility(View.VISIBLE);
        } else {
            viewClearSearchField.setVisibility(View.GONE);
        }

    }

}
