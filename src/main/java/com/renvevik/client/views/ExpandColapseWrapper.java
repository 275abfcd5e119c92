/*
 * Shows and hides a ViewGroup by animating its layout height between its current height and a
 * fixed maximum, and can fade every descendant along with it. setVisible either jumps straight to
 * the end state or runs expand or collapse. Each of those builds an AnimatorSet, cancels any set
 * still running, and flips m_isColapsed when the animation starts. Callers must set the maximum
 * height and the duration first, since both default to zero.
 */
package com.renvevik.client.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

public class ExpandColapseWrapper {
    private ViewGroup m_layout;
    /**
     * Starts false, so the layout counts as expanded until setColapsed or setVisible says
     * otherwise; expand and collapse do nothing when the state already matches.
     */
    private boolean m_isColapsed = false;
    private boolean m_enableFadeIn = true;
    /**
     * Latest set, kept so that a new expand or collapse can cancel it midway.
     */
    private AnimatorSet m_animatorSet = null;
    private Animator.AnimatorListener m_expandListener = null;
    private Animator.AnimatorListener m_collapsListener = null;

    /**
     * Target height for expand and for the non-animated visible state; the layout's natural height
     * is not used.
     */
    private int m_maxHeight;
    /**
     * Milliseconds; setDuration on the set applies it to every child animator, the fades included.
     */
    private int m_animate_duration;


    public ExpandColapseWrapper(ViewGroup layout) {
        m_layout = layout;
    }

    public boolean isColapsed() {
        return m_isColapsed;
    }

    public void setColapsed(boolean isColapsed) {
        m_isColapsed = isColapsed;
    }

    public void setEnabledFadeIn(boolean enableFadeIn) {
        m_enableFadeIn = enableFadeIn;
    }

    public void setAnimateDuration(int animateDuration) {
        this.m_animate_duration = animateDuration;
    }

    public void setMaxHeight(int maxHeight) {
        this.m_maxHeight = maxHeight;
    }

    public void setCollapsAnimationListener(Animator.AnimatorListener collapsListener) {
        m_collapsListener = collapsListener;
    }

    public void setExpandAnimationListener(Animator.AnimatorListener expandlistener) {
        m_expandListener = expandlistener;
    }

    public void setAnimationListeners(Animator.AnimatorListener expandlistener, Animator.AnimatorListener collapsListener) {
        m_expandListener = expandlistener;
        m_collapsListener = collapsListener;
    }

    public View getView() {
        return m_layout;
    }


    public void expand() {
        // The flag flips when the animation starts, so a quick second call already sees the new
        // state and can reverse the motion.
        if (m_isColapsed) {
            m_animatorSet = expandAnimation();
            m_animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    m_isColapsed = false;
                    // Made visible before the first height frame, undoing the GONE left by an
                    // earlier collapse.
                    m_layout.setVisibility(View.VISIBLE);
                    Log.d("Expand", "ActionArrangeTopPanels expand id: " + m_layout.getId());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Added after the internal listener, so the caller's callbacks run after the state
            // flip.
            if (m_expandListener != null) {
                m_animatorSet.addListener(m_expandListener);
            }
            m_animatorSet.start();
        }
    }

    private void collapse() {
        if (!m_isColapsed) {
            final int finalHeight = m_layout.getHeight();
            Log.d("Expand", "ActionArrangeTopPanels finalHeight: " + finalHeight + " collapse id: " + m_layout.getId());


            m_animatorSet = collapseAnimation();
            m_animatorSet.addListener(new Animator.AnimatorListener() {
                // Set when an expand cancels this collapse. A cancel also delivers onAnimationEnd,
                // and without this flag that end would hide the layout the expand just showed.
                private boolean m_isCanceled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    m_isColapsed = true;
                    Log.d("Expand", "ActionArrangeTopPanels collapse id: " + m_layout.getId());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!m_isCanceled) {
                        m_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    m_isCanceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            if (m_collapsListener != null) {
                m_animatorSet.addListener(m_collapsListener);
            }
            m_animatorSet.start();
        }
    }

    public void setVisible(boolean visible, boolean animation) {
        // Non-animated path: the height snaps to 0 or m_maxHeight, and the hidden state is
        // INVISIBLE rather than the GONE an animated collapse leaves. Children get alpha 0 or 1 so
        // that a later fade starts from a matching value.
        if (!animation) {

            setHeight(visible ? m_maxHeight : 0);
            m_layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (m_enableFadeIn) {
                setAlphaForChildren(m_layout, visible ? 1 : 0);
            }

            m_isColapsed = !visible;
        } else {
            if (visible) {
                expand();
            } else {
                collapse();
            }
        }
    }


    /**
     * Every frame writes the animated value into the layout params, which lays the layout out
     * again on each frame.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                Log.d("slideAnimator", "Height: " + value);
                setHeight(value);
            }
        });
        animator.setDuration(m_animate_duration);

        return animator;
    }

    private AnimatorSet collapseAnimation() {
        // Cancelling first means the new slide starts from whatever height the previous one had
        // reached.
        if (m_animatorSet != null && m_animatorSet.isRunning()) {
            m_animatorSet.cancel();
        }

        int finalHeight = m_layout.getHeight();
        // Example: interrupted mid-expand at 120 px, the collapse slides from 120 to 0.
        ValueAnimator animation = slideAnimator(finalHeight, 0);

        AnimatorSet animator = new AnimatorSet();
        if (m_enableFadeIn) {
            AnimatorSet fadeAnim = fadeAllChildren(1f, 0f);
            animator.play(animation).with(fadeAnim);
        } else {
            animator.play(animation);
        }
        animator.setDuration(m_animate_duration);

        return animator;
    }

    private AnimatorSet expandAnimation() {
        if (m_animatorSet != null && m_animatorSet.isRunning()) {
            m_animatorSet.cancel();
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        m_layout.measure(widthSpec, heightSpec);
        Log.d("Expand", "ActionArrangeTopPanels getHeight: " + m_layout.getHeight() + " finalHeight: " + m_layout.getMeasuredHeight() + " m_maxHeight: " + m_maxHeight + " expand id: " + m_layout.getId());
        // Starts from the current height, so expanding from a collapse stopped at 40 px slides
        // from 40 up to m_maxHeight.
        ValueAnimator animation = slideAnimator(m_layout.getHeight(), m_maxHeight);

        AnimatorSet animator = new AnimatorSet();
        if (m_enableFadeIn) {
            AnimatorSet fadeAnim = fadeAllChildren(0f, 1f);
            animator.play(animation).with(fadeAnim);
        } else {
            animator.play(animation);
        }
        animator.setDuration(m_animate_duration);

        return animator;
    }


    private AnimatorSet fadeAllChildren(float startAlpha, float endAlpha) {
        return fadeAllChildren(m_layout, startAlpha, endAlpha);
    }

    /**
     * Recursion builds one group that plays together. Each child ViewGroup adds a nested set for
     * its own descendants, then the child itself gets an alpha animator, and everything is joined
     * to the first entry through builder.with. A parent with no children yields an empty set.
     */
    private AnimatorSet fadeAllChildren(ViewGroup parent, float startAlpha, float endAlpha) {
        AnimatorSet animator = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        for (int i = 0; i < parent.getChildCount(); ++i) {
            if (ViewGroup.class.isInstance(parent.getChildAt(i))) {
                if (builder == null) {
                    builder = animator.play(fadeAllChildren((ViewGroup) parent.getChildAt(i), startAlpha, endAlpha));
                } else {
                    builder.with(fadeAllChildren((ViewGroup) parent.getChildAt(i), startAlpha, endAlpha));
                }
            }
            ValueAnimator anim = ObjectAnimator.ofFloat(parent.getChildAt(i), "alpha", startAlpha, endAlpha);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(m_animate_duration);
            if (builder == null) {
                builder = animator.play(anim);
            } else {
                builder.with(anim);
            }
        }
        return animator;
    }

    /**
     * Assigning the params back makes the layout request a new layout pass with the changed
     * height.
     */
    private void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = m_layout.getLayoutParams();
        layoutParams.height = height;
        m_layout.setLayoutParams(layoutParams);
    }

    /**
     * Walks the tree depth-first, covering the same views that fadeAllChildren animates.
     */
    private void setAlphaForChildren(ViewGroup parent, float alpha) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            parent.getChildAt(i).setAlpha(alpha);
            if (ViewGroup.class.isInstance(parent.getChildAt(i))) {
                setAlphaForChildren((ViewGroup) parent.getChildAt(i), alpha);
            }
        }
    }
}
