/*
 * Passes each scroll change of the support NestedScrollView to one optional listener, handing over
 * this subclass rather than the base type so the listener needs no cast.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support NestedScrollView with a scroll listener that receives this view.
 */
public class NestedScrollView extends android.support.v4.widget.NestedScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Only one listener is held; setting another replaces it and null stops the reports.
     */
    private OnScrollChangeListener m_onScrollChangeListener = null;

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        m_onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_onScrollChangeListener != null) {
            m_onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
