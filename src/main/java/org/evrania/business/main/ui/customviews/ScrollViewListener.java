/*
 * Callback that a ScrollViewExt invokes with its new and previous scroll offsets.
 */
package org.evrania.business.main.ui.customviews;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);

}
