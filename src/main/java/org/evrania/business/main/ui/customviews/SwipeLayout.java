package org.evrania.business.main.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Строка списка со скрытыми действиями, открываемыми свайпом влево. The last child is the
 * surface; the children before it are laid out under it at the right edge. Dragging the surface
 * to the left reveals them; on release it snaps open when pulled past half their width and
 * closed otherwise. A tap on the surface of an open row closes it.
 */

public class SwipeLayout extends FrameLayout {

    private static final long SNAP_DURATION_MS = 200;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private boolean closingTap;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The hidden children sit against the right edge, whatever gravity they were given.
        int width = right - left;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int offset = width - getPaddingRight() - childWidth - child.getLeft();
            child.offsetLeftAndRight(offset);
        }
    }

    private View getSurface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * The widest of the hidden children: how far the surface can be pulled.
     */
    private int getRevealWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            width = Math.max(width, getChildAt(i).getWidth());
        }
        return width;
    }

    private boolean isOpen() {
        View surface = getSurface();
        return surface != null && surface.getTranslationX() < 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View surface = getSurface();
        if (surface == null || getRevealWidth() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = surface.getTranslationX();
                dragging = false;
                surface.animate().cancel();
                // On an open row, a touch on the visible part of the surface only closes it.
                closingTap = isOpen() && ev.getX() < getWidth() + startOffset;
                return closingTap;
            case MotionEvent.ACTION_MOVE:
                return startDragIfSwiping(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurface();
        if (surface == null || getRevealWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = surface.getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSwiping(ev);
                }
                if (dragging) {
                    float offset = startOffset + ev.getX() - downX;
                    surface.setTranslationX(Math.max(-getRevealWidth(), Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snap(surface.getTranslationX() < -getRevealWidth() / 2f);
                } else if (closingTap) {
                    snap(false);
                }
                dragging = false;
                closingTap = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging || closingTap) {
                    snap(surface.getTranslationX() < -getRevealWidth() / 2f);
                }
                dragging = false;
                closingTap = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfSwiping(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            closingTap = false;
            // From here on the list must not take the gesture for a vertical scroll.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            downX = ev.getX();
            startOffset = getSurface().getTranslationX();
        }
        return dragging;
    }

    private void snap(boolean open) {
        View surface = getSurface();
        if (surface != null) {
            surface.animate().translationX(open ? -getRevealWidth() : 0).setDuration(SNAP_DURATION_MS).start();
        }
    }

}
