/*
 * Detects the soft keyboard by watching height changes. The first measure pass records the
 * available height as the full height, and later passes compare their proposed height with it and
 * report to the listener given through setKeyboardInterface. That listener must be set before any
 * measure pass after the first layout.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MyLinearLayout extends LinearLayoutCompat {
    private int m_heightMeasureSpecFull;
    private IKeyboardShowEvent m_interfaceKeyboard;

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);

        // While the view has never been laid out, the incoming spec is taken as the full height.
        if (getHeight() == 0) {
            m_heightMeasureSpecFull = heightMeasureSpec;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int fullHeight = View.MeasureSpec.getSize(m_heightMeasureSpecFull);

            // For example, with a full height of 1920 px and a proposed height of 1200 px,
            // keyboardShown(1200) receives the proposed height, and the view is still measured at
            // 1920.
            if (fullHeight == proposedheight) {
                Log.d("Keyboard", "close keyboard");
                m_interfaceKeyboard.keyboardClosed(proposedheight);
            } else if (fullHeight > proposedheight) {
                Log.d("Keyboard", "open keyboard");
                m_interfaceKeyboard.keyboardShown(proposedheight);
            } else {
                Log.w("Keyboard", "full height enlargement!!!!");
                // A taller proposal becomes the new full height and is reported as the keyboard
                // being closed.
                m_heightMeasureSpecFull = heightMeasureSpec;
                m_interfaceKeyboard.keyboardClosed(proposedheight);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Measuring with the stored full spec keeps the layout at full height while the
            // keyboard covers part of it.
            super.onMeasure(widthMeasureSpec, m_heightMeasureSpecFull);
        }
    }

    public interface IKeyboardShowEvent {
        void keyboardShown(int heightKeyboard);

        void keyboardClosed(int heightKeyboard);
    }

    public void setKeyboardInterface(IKeyboardShowEvent interfaceKeyboard) {
        m_interfaceKeyboard = interfaceKeyboard;
    }
}
