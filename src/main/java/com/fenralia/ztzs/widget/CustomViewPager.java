/*
 * ViewPager with swipe paging off by default. Both touch handlers return false until
 * setPagingEnabled(true) is called, so pages change only through code calls.
 */
package com.fenralia.ztzs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context) {
        super(context);
        pagingEnabled =false;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled =false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips super while disabled, so the pager never sees the gesture and it
        // goes to other views.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
