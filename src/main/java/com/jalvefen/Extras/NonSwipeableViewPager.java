/*
 * ViewPager whose own touch handling can be turned off with setSwipeable.
 */
package com.jalvefen.Extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose finger paging can be switched off; setCurrentItem still works when it is.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean swipeable = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When off, both methods return false, so the pager neither starts a drag nor takes
        // touches from its pages.
        return swipeable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }
}
