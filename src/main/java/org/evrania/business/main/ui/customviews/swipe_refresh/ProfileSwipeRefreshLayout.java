/*
 * Watches each touch gesture in dispatchTouchEvent before the refresh layout handles it. The first
 * move past the touch slop becomes onStartScroll, and the following lift or cancel becomes
 * onStopScroll. canChildScrollUp is widened to search the whole view tree, so a nested list that
 * is scrolled down blocks the pull.
 */
package org.evrania.business.main.ui.customviews.swipe_refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * SwipeRefreshLayout, который кроме запроса обновления сообщает о начале и конце прокрутки
 * пальцем внутри него: onStartScroll when a drag passes the touch slop, onStopScroll when that
 * finger is lifted or the gesture is cancelled. A pull starts a refresh only when no list or
 * scroll view inside it can still scroll up, wherever it sits in the content.
 */

public class ProfileSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private OnRefreshListener listener;
    private float downY;
    private float downX;
    private boolean scrolling;

    public ProfileSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ProfileSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Keeps the listener for the scroll calls and gives the base class a wrapper that forwards
     * only onRefresh. Passing null clears the refresh callback too.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp() || canScrollUp(this);
    }

    /**
     * Depth-first search over visible children: any view that can still scroll towards the top
     * (direction -1) makes this return true, even several layouts deep.
     */
    private static boolean canScrollUp(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            if (child instanceof ViewGroup && canScrollUp((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement on either axis counts, so a sideways swipe also starts a scroll. The
                // flag makes onStartScroll fire once per gesture.
                if (!scrolling && (Math.abs(ev.getY() - downY) > touchSlop
                        || Math.abs(ev.getX() - downX) > touchSlop)) {
                    scrolling = true;
                    if (listener != null) {
                        listener.onStartScroll();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    if (listener != null) {
                        listener.onStopScroll();
                    }
                }
                break;
            default:
                break;
        }
        // Events are only observed here; every one still reaches the base class, so refresh
        // handling is unchanged.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {

        void onRefresh();

        void onStartScroll();

        void onStopScroll();
    }

}
