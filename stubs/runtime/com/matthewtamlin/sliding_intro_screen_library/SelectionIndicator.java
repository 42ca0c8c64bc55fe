/*
 * Stand-in for SelectionIndicator of Matthew Tamlin's sliding-intro-screen library (1.x, where it
 * is a concrete view in the package root). It draws a centred row of round dots, one of them in
 * the active colour. The number of dots comes from the XML attribute app:numberOfItems (default 1,
 * declared in res/values/attrs_utils.xml); setActiveItem throws IllegalArgumentException for an
 * index past the last dot, as the library does.
 */
package com.matthewtamlin.sliding_intro_screen_library;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SelectionIndicator extends View {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final String ATTR_NUMBER_OF_ITEMS = "numberOfItems";
    private static final int ACTIVE_COLOR = 0xFF1565C0;
    private static final int INACTIVE_COLOR = 0xFFBDBDBD;
    private static final long TRANSITION_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float dotDiameter;
    private final float dotSpacing;

    private int numberOfItems;
    private int activeItem = 0;
    private int previousItem = -1;
    /**
     * 1 when the last change of the active dot is complete; less while it is being animated.
     */
    private float transition = 1f;
    private ValueAnimator animator;

    public SelectionIndicator(Context context) {
        this(context, null);
    }

    public SelectionIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = 8 * density;
        dotSpacing = 8 * density;
        numberOfItems = Math.max(1, readNumberOfItems(attrs));
    }

    private static int readNumberOfItems(AttributeSet attrs) {
        if (attrs == null) {
            return 1;
        }
        int value = attrs.getAttributeIntValue(APP_NAMESPACE, ATTR_NUMBER_OF_ITEMS, -1);
        if (value != -1) {
            return value;
        }
        // Some resource compilers rewrite the res-auto namespace to the app's package; match by
        // name then.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (ATTR_NUMBER_OF_ITEMS.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeIntValue(i, 1);
            }
        }
        return 1;
    }

    /**
     * Makes the dot at index the active one, fading between the two dots when animate is true.
     */
    public void setActiveItem(int index, boolean animate) {
        if (index < 0 || index >= numberOfItems) {
            throw new IllegalArgumentException("index must be between 0 and " + (numberOfItems - 1)
                    + ", was " + index);
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (index == activeItem) {
            transition = 1f;
            invalidate();
            return;
        }
        previousItem = activeItem;
        activeItem = index;
        if (animate) {
            transition = 0f;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(TRANSITION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    transition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            transition = 1f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(numberOfItems * dotDiameter + (numberOfItems - 1) * dotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = numberOfItems * dotDiameter + (numberOfItems - 1) * dotSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        float radius = dotDiameter / 2f;

        for (int i = 0; i < numberOfItems; i++) {
            int color;
            if (i == activeItem) {
                color = (Integer) evaluator.evaluate(transition, INACTIVE_COLOR, ACTIVE_COLOR);
            } else if (i == previousItem) {
                color = (Integer) evaluator.evaluate(transition, ACTIVE_COLOR, INACTIVE_COLOR);
            } else {
                color = INACTIVE_COLOR;
            }
            paint.setColor(color);
            float centerX = startX + radius + i * (dotDiameter + dotSpacing);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
