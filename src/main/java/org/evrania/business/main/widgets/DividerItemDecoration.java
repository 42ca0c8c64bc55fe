/*
 * Draws a divider after each visible child of a RecyclerView and reserves space for it through
 * getItemOffsets. Drawing and spacing both use getThickness, so the line fits exactly into the gap
 * each item leaves. The constructor checks the orientation and picks the drawable once; onDraw
 * then chooses between row dividers and column dividers.
 */
package org.evrania.business.main.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Разделитель между строками списка RecyclerView: the theme's list divider (android:listDivider),
 * or a 1 px grey line when the theme has none. Orientation is LinearLayoutManager.VERTICAL (lines
 * under rows) or HORIZONTAL (lines right of columns).
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * This is a single-attribute array, so the theme's divider is read at index 0 of the
     * TypedArray.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private static final int FALLBACK_COLOR = 0xFFE0E0E0;

    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Other values are rejected here, so the else branches below only ever see HORIZONTAL.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation: " + orientation);
        }
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        Drawable themeDivider = a.getDrawable(0);
        // The TypedArray is recycled right after reading, while the Drawable taken from it is
        // kept.
        a.recycle();
        divider = themeDivider != null ? themeDivider : new ColorDrawable(FALLBACK_COLOR);
    }

    /**
     * A ColorDrawable reports -1 as its intrinsic size, so the fallback colour becomes a 1 px
     * line; a themed drawable keeps its own height or width.
     */
    private int getThickness() {
        int size = orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin. Adding translationY makes it follow
            // rows that are moving during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + getThickness());
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as for rows: the line is placed after the right margin and shifted with
            // translationX.
            int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            divider.setBounds(left, top, left + getThickness(), bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The space is reserved under each row, where drawVertical draws; for columns it is
            // reserved on the right.
            outRect.set(0, 0, 0, getThickness());
        } else {
            outRect.set(0, 0, getThickness(), 0);
        }
    }

}
