/*
 * Extends the support SwipeRefreshLayout in two ways: a chosen descendant view can decide whether
 * the pull-to-refresh gesture may start, and an optional drawable set in XML is painted over the
 * whole layout. setScrollUpChild stores the view that canChildScrollUp asks, and with none stored
 * the base class check applies. The overlay is read once in the constructor, given bounds in
 * onSizeChanged, and painted after the children in draw.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.lordavia.musictracker.R;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * The view whose scroll position decides whether refresh may start; while null,
     * canChildScrollUp defers to the base class.
     */
    private View scrollUpChild;
    /**
     * Optional overlay from the overlayDrawable attribute; null when the attribute is absent, and
     * then no overlay code runs.
     */
    private Drawable overlayDrawable;

    public MultiSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSwipeRefreshLayout, 0, 0);
        overlayDrawable = a.getDrawable(R.styleable.MultiSwipeRefreshLayout_overlayDrawable);
        if (overlayDrawable != null) {
            // The callback lets the drawable request redraws of this layout, and clearing the
            // will-not-draw flag makes sure draw is called, so the overlay actually gets painted.
            overlayDrawable.setCallback(this);
            setWillNotDraw(false);
        }
        // The TypedArray must be recycled once the drawable has been read out of it.
        a.recycle();
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            // On platforms older than Ice Cream Sandwich the upward scroll state is worked out by
            // hand; newer ones use the compat call alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (scrollUpChild instanceof AbsListView) {
                    AbsListView absListView = (AbsListView) scrollUpChild;
                    // A list counts as scrolled when it has children and either its first visible
                    // item is past position 0 or the top child sits above the top padding, e.g.
                    // first position 0 with the top child at -12px and padding 0 gives true.
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView
                            .getChildAt(0).getTop() < absListView.getPaddingTop());
                } else {
                    // Direction -1 asks about scrolling up; a positive scrollY also counts as not
                    // being at the top.
                    return ViewCompat.canScrollVertically(scrollUpChild, -1) || scrollUpChild.getScrollY() > 0;
                }
            } else {
                return ViewCompat.canScrollVertically(scrollUpChild, -1);
            }
        } else {
            // With no child registered, the base class decides from its own target view.
            return super.canChildScrollUp();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        if (overlayDrawable != null) {
            // Painted after super.draw so the overlay sits on top of the children and the refresh
            // indicator.
            overlayDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlayDrawable != null) {
            // Bounds span the full new size; without this the drawable keeps its old or empty
            // bounds and would not cover the layout.
            overlayDrawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * Pass null to go back to the base class scroll check.
     */
    public void setScrollUpChild(View view) {
        scrollUpChild = view;
    }
}
