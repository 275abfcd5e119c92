/*
 * Runs a batch of ObjectAnimator float animations, one per view, each lasting duration
 * milliseconds, and keeps the animators so they can be cancelled or restarted together.
 * initAnimationFloat cancels and drops the previous batch before starting a new one, while
 * addAnimation appends to whatever is already running. The isAnimationStarted flag guards
 * startAnimation and stopAnimation, so repeated calls of either do nothing.
 */
package com.renvevik.client.patterns;

import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class KeyboardAnimation {

    private List<ObjectAnimator> m_listAnimations = new ArrayList<ObjectAnimator>();
    private boolean isAnimationStarted = false;

    public static final int duration = 300;

    public interface IKeyboardAnimation {
        void keyboardAnimation(float keyboayValue, KeyboardAnimation instance);
    }

    public void initAnimationFloat(String p_propertyname, float p_tagetValue, List<View> list_children) {
        stopAnimation();
        m_listAnimations.clear();
        addAnimation(p_propertyname, p_tagetValue, list_children);

    }

    /**
     * Null entries are skipped and each animator starts at once; an empty or all-null list adds
     * nothing and leaves the flag unchanged.
     */
    public void addAnimation(String p_propertyname, float p_tagetValue, List<View> list_children) {
        for (View child : list_children) {
            if (child != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(child, p_propertyname, p_tagetValue);
                animator.setDuration(KeyboardAnimation.duration);
                animator.start();
                isAnimationStarted = true;
                m_listAnimations.add(animator);
            }
        }
    }

    /**
     * Restarts every kept animator only after stopAnimation has cleared the flag; while the batch
     * counts as started this does nothing.
     */
    public void startAnimation() {
        if (isAnimationStarted == false) {
            isAnimationStarted = true;
            for (ObjectAnimator animator : m_listAnimations) {
                animator.start();
            }
        }
    }

    public void stopAnimation() {
        if (isAnimationStarted) {
            for (ObjectAnimator animator : m_listAnimations) {
                if (animator.isStarted()) {
                    animator.cancel();
                }

            }
            isAnimationStarted = false;
        }
    }

}
