/*
 * Shows a purchase button and a skip button, and when started with animation enabled, runs a
 * four-second timer that moves on when it expires uncancelled. Purchase is forwarded to the host
 * activity if it implements IPurchaseJersyInterface. Skip and the timer both go through doAction,
 * which marks the splash done and asks the host SplashActivity to start the main activity.
 */
package com.renvevik.client.activities.loginscreens;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.renvevik.client.R;
import com.renvevik.client.activities.SplashActivity;

public class PurchaseJerseyFragment extends CommonSplashFragment {

	/**
	 * In milliseconds; the animated value is unused, and only the end event matters.
	 */
	private static final long ANIMATION_DURATION = 4000;


	@SuppressWarnings("unused")
	private static final String TAG = PurchaseJerseyFragment.class.getSimpleName();


	public interface IPurchaseJersyInterface {
		void pushOnPurchase();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.purchase_jersey_fragment, container, false);
		Log.d(TAG, "onCreateView");


		mRootView.findViewById(R.id.btnPurchaseJersey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// A host that lacks the callback ignores the tap instead of failing a cast.
				if (activity != null && IPurchaseJersyInterface.class.isInstance(activity)) {
					((IPurchaseJersyInterface) activity).pushOnPurchase();
				}
			}
		});
		mRootView.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAction();
			}
		});

		return mRootView;
	}


	@Override
	protected Activity doAction() {
		// Assumes the host is a SplashActivity; a null activity, as after detaching, skips
		// navigation.
		SplashActivity activity = (SplashActivity) super.doAction();
		if (activity != null) {
			activity.startMainActivity();
		}
		return activity;
	}


	@Override
	protected void startSplashDelay() {

		// Built on the first resume and reused by later resumes through startAnimationOrDelay.
		m_animator = ValueAnimator.ofInt(0, 1);
		m_animator.setDuration(ANIMATION_DURATION);
		m_animator.setInterpolator(new AccelerateInterpolator());
		m_animator.addListener(createAnimatorListener());
		m_animator.start();
	}
}
