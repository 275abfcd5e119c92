/*
 * Runs a one-shot splash step on resume and cancels it on pause, but only when the "isAnimation"
 * argument is true. A subclass either sets m_animator itself or builds and starts one in
 * startSplashDelay. The shared listener calls doAction once the animator ends without being
 * cancelled, and doAction marks the step done so that later resumes do not replay it.
 */
package com.renvevik.client.activities.loginscreens;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public abstract class CommonSplashFragment extends Fragment
		implements ISplashInterface {

	public final static String KEY_ANIMATION = "isAnimation";

	/**
	 * Set by doAction; once true, resuming no longer restarts an existing animator.
	 */
	private boolean m_isHadAnimation = false;

	protected Animator m_animator = null;
	protected View mRootView = null;

	private boolean m_isAnimation = false;


	protected abstract void startSplashDelay();


	public interface IValidationInterface {
		public void validate();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			m_isAnimation = bundle.getBoolean(KEY_ANIMATION, false);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (m_isAnimation) {
			startAnimationOrDelay();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (m_isAnimation) {
			cancelAnimationOrDelay();
		}
	}


	@Override
	public void cancelAnimationOrDelay() {
		if (m_animator != null) {
			m_animator.cancel();
		}
	}


	@Override
	public void startAnimationOrDelay() {
		// The first resume with no animator lets the subclass build one; later resumes restart it
		// until doAction has run.
		if (m_animator == null) {
			startSplashDelay();
		} else if (!m_isHadAnimation) {
			m_animator.start();
		}
	}


	protected Activity doAction() {
		m_isHadAnimation = true;
		return getActivity();
	}


	protected Animator.AnimatorListener createAnimatorListener() {

		return new Animator.AnimatorListener() {
			// Reset on each start, so a run restarted after a pause can still finish.
			private boolean m_isCancel = false;

			@Override
			public void onAnimationStart(Animator animator) {
				m_isCancel = false;
			}

			@Override
			public void onAnimationRepeat(Animator animator) {}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Animator.cancel() reports onAnimationCancel before onAnimationEnd, so this check
				// keeps a paused splash from triggering doAction.
				if (!m_isCancel) {
					doAction();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				m_isCancel = true;
			}
		};
	}
}
