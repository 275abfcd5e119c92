/*
 * Holds a small report item and a large primary alert button in one view that can morph from the
 * first into the second. Text, image, enabled and selected state go to both children, while clicks
 * go only to the primary button. The expected order is setStartPosition, then addToView into a
 * parent that honours the margins, then starting the animator from getMoveAndReplaceAnimation.
 * That animator slides the view to a target point while fading the report item out and the primary
 * button in.
 */
package com.renvevik.client.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvevik.client.R;

import java.util.ArrayList;
import java.util.List;

public class AlertCombineButton extends RelativeLayout {
    /**
     * Added after the primary button, so it is drawn on top of it, at the square size
     * alert_secondary_btn_size.
     */
    private ReportItemView m_reportItemView;
    private AlertPrimaryButton m_alertPrimaryButton;

    /**
     * Start point in the parent: addToView applies it as left and top margins, and the move
     * animation measures its offset from it.
     */
    private int m_startX;
    private int m_startY;

    public AlertCombineButton(Context context) {
        super(context);

        m_reportItemView = new ReportItemView(context);

        m_alertPrimaryButton = new AlertPrimaryButton(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(m_alertPrimaryButton, params);

        int alertBtnSize = getResources().getDimensionPixelSize(R.dimen.alert_secondary_btn_size);
        params = new LayoutParams(alertBtnSize, alertBtnSize);
        addView(m_reportItemView, params);
    }

    public void setAlertText(CharSequence text) {
        m_reportItemView.setText(text);
        m_alertPrimaryButton.setAlertText(text);
    }

    public void setAlertImage(Drawable drawable) {
        m_reportItemView.setImageDrawable(drawable);
        m_alertPrimaryButton.setImageDrawable(drawable);
    }

    public void setBackgroundRect(Drawable background) {
        m_reportItemView.setBackground(background);
    }

    public void setBackgroundRound(Drawable background) {
        m_alertPrimaryButton.setButtonBackground(background);
    }

    public void setBackgroundResourceRect(int resid) {
        m_reportItemView.setBackgroundResource(resid);
    }

    public void setBackgroundResourceRound(int resid) {
        m_alertPrimaryButton.setButtonBackgroundResource(resid);
    }

    /**
     * Only the primary button gets the listener; the report item and this layout are given none.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        m_alertPrimaryButton.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        m_alertPrimaryButton.setEnabled(enabled);
        m_reportItemView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        m_alertPrimaryButton.setSelected(selected);
        m_reportItemView.setSelected(selected);
    }

    public void setStartPosition(int x, int y) {
        // Resets to the report-item look and clears any earlier translation, so a reused view
        // starts at its margins again.
        m_alertPrimaryButton.setVisibility(View.INVISIBLE);
        m_alertPrimaryButton.setAlpha(0);
        m_reportItemView.setVisibility(View.VISIBLE);
        m_reportItemView.setAlpha(1);

        m_startX = x;
        m_startY = y;
        setTranslationX(0);
        setTranslationY(0);

        // Logs the start point for debugging.
        Log.d("AAA", "start x: " + x + " y: " + y);
    }

    public void removeFromParent() {
        // Detaches only if currently attached; a view with no parent is left alone.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void addToView(ViewGroup parent) {
        // Margins place the view at the start point when the parent is a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = m_startY;
        params.leftMargin = m_startX;

        parent.addView(this, params);

        // Marked selected and disabled while it sits in the parent, on both children.
        setSelected(true);
        setEnabled(false);
    }

    public Animator getMoveAndReplaceAnimation(int x, int y) {
        // Turns the target into an offset from the start; translating by minus that offset lands
        // the top-left corner on the target. Example: start (100,200) and target (40,50) give x 60
        // and y 150, so the translations are -60 and -150 and the view ends at (40,50).
        x = m_startX - x;
        y = m_startY - y;
        Log.d("AAA", "finish x: " + x + " y: " + y);
        AnimatorSet animSet = new AnimatorSet();
        List<Animator> anims = new ArrayList<Animator>(4);
        // Each animator gives only an end value, so it starts from whatever the property holds
        // when it begins; the start listener sets those starting values.
        anims.add(ObjectAnimator.ofFloat(m_alertPrimaryButton, ALPHA, 1  ));        //show big button
        anims.add(ObjectAnimator.ofFloat(m_reportItemView, ALPHA, 0));              //hide report item
        anims.add(ObjectAnimator.ofFloat(this, TRANSLATION_X, -x));         //move translation
        anims.add(ObjectAnimator.ofFloat(this, TRANSLATION_Y, -y));         //move translation
        animSet.playTogether(anims);

        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // setStartPosition left the primary button INVISIBLE; it must be VISIBLE at alpha
                // 0 for its fade-in to show.
                m_alertPrimaryButton.setVisibility(View.VISIBLE);
                m_alertPrimaryButton.setAlpha(0);
                m_reportItemView.setVisibility(View.VISIBLE);
                m_reportItemView.setAlpha(1);

            }
        });
        return animSet;
    }
}
