package org.evrania.business.main.ui.customviews;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * LinearLayoutManager для списка внутри прокручиваемого контейнера. While the RecyclerView sits
 * in a ScrollView (or another scrolling parent), it does not scroll vertically itself: it lays out
 * all its rows and the parent scrolls them. Outside such a parent it scrolls as usual.
 */

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean insideScrollingParent;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        insideScrollingParent = false;
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof ScrollingView) {
                insideScrollingParent = true;
                break;
            }
        }
        if (insideScrollingParent) {
            view.setNestedScrollingEnabled(false);
        }
    }

    /**
     * A ScrollView measures its child with its own height as the limit (API 23+), so without this
     * only the rows that fit on screen would be laid out, and the parent could not reach the rest.
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return insideScrollingParent ? Integer.MAX_VALUE / 4 : super.getExtraLayoutSpace(state);
    }

    @Override
    public boolean canScrollVertically() {
        return !insideScrollingParent && super.canScrollVertically();
    }

}
