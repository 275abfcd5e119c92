package com.renvevik.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A scroll view that can stop taking touches, so that they reach the views inside it (the map)
 * instead of scrolling.
 */
public class ScrollView extends NestedScrollView {
    private boolean m_isInterceptTouches = true;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableModeInterceptTouches(boolean isEnable) {
        m_isInterceptTouches = isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return m_isInterceptTouches && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return m_isInterceptTouches && super.onTouchEvent(ev);
    }
}
