/*
 * Contract for a view that shows errors, sets up widgets and text listeners, and exposes its
 * context and activity.
 */
package org.evrania.business.main.ui.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IBaseView {
    void showError(boolean progressBarShow, String error);
    void initViews();
    void textChangeListeners();
    Context getViewContext();
    Activity getViewActivity();
}
