package com.renvevik.client.patterns;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

import cc.openframeworks.OFAndroidLifeCycle;

import com.facebook.appevents.AppEventsLogger;
import com.renvevik.client.KeepAliveService;
import com.renvevik.client.R;
import com.renvevik.client.activities.LoginActivity;
import com.renvevik.client.activities.NavigationActivity;
import com.renvevik.client.activities.loginscreens.CommonSplashFragment;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.activities.loginscreens.PurchaseJerseyFragment;
import com.renvevik.client.analytics.RenvevikGoogleAnalytics;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;

import org.json.JSONObject;

/**
 * Base activity which depends on parent {@link BaseActivity} and support splash screen.
 * Splash screen starts with {@link SplashFragment}.
 * {@link BaseCoreInitializeActivity} holds a static flag which tells if to provide
 * the user the ability to purchase jersey.
 */
public abstract class BaseCoreInitializeActivity extends BaseActivity
		implements CommonSplashFragment.IValidationInterface,
		PurchaseJerseyFragment.IPurchaseJersyInterface
{

	public static final String TAG = BaseCoreInitializeActivity.class.getSimpleName();
	/**
	 * Flag which tells whether the app should be terminated when this activity is destroyed.
	 */
	private boolean m_isExit = false;
	/**
	 * Flag to express is purchase jersey screen should show or not.
	 */
	protected static boolean m_SHOW_PURCHASE_JERSEY = false;
	/**
	 * Controller reference for the splash controller.
	 */
	protected ViewAdapter m_viewAdapter = null;
	/**
	 * Request the adapter controller to decide to where should go next
	 */
	protected ViewAdapter.EventNoArgs m_requestGoTo;
	/**
	 * Saved flag. Indicates if Animation is end. {@link CommonSplashFragment}
	 */
	protected boolean m_isAnimationEnd = false;
	/**
	 * Saved flag. Indicates if Validation is end.
	 */
	protected boolean m_isValidationEnd = false;

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The launch intent is routed through the same handler as intents delivered later.
		onNewIntent(getIntent());


		// The core is started here. Runnables passed to addInitializer below and in onResume wait
		// for this initialization.
		OFAndroidLifeCycle.init(false);

		this.addInitializer(new Runnable()
		{
			@Override
			public void run()
			{
				Context ctx = getApplicationContext();
				// Analytics is initialized in debug mode whenever the app is not in production
				// mode.
				RenvevikGoogleAnalytics.initIfNeeded(ctx, !Utils.isProductionMode());
				ctx.startService(new Intent(ctx, com.renvevik.client.KeepAliveService.class));
			}
		});

		setContentView(R.layout.splash_activity);


		// The fragment is added only on first creation. After recreation the retained splash
		// fragment is already in the container, and adding it again would duplicate it.
		if (savedInstanceState == null)
		{
			CommonSplashFragment fragment = new SplashFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean(CommonSplashFragment.KEY_ANIMATION, true);
			fragment.setArguments(bundle);
			fragment.setRetainInstance(true);
			getFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer, fragment,
							LoginFragmentType.SplashFragment.toString())
					.commit();
			Log.d(TAG, "onCreate first");
		}
		Log.d(TAG, "onCreate last");

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_viewAdapter != null)
		{
			m_viewAdapter.onDestroy();
		}
		m_viewAdapter = null;

		// m_isExit is set only by a back press or by an EXIT_MESSAGE result from login.
		if (m_isExit)
		{
			Utils.terminateApp(getApplicationContext(), isCoreInit());
		}
		Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (m_viewAdapter != null)
		{
			m_viewAdapter.onPause();
		}
		m_presenter.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_presenter.onResume(this);

		this.addInitializer(new Runnable()
		{
			@Override
			public void run()
			{
				// The adapter is created lazily on the first resume after the core is ready and
				// then reused. onDestroy releases it.
				if (m_viewAdapter == null)
				{
					initViewAdapter();
				}
				m_viewAdapter.onResume();
			}
		});

		getSupportActionBar().hide();
		AppEventsLogger.activateApp(this);
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// 2000 is the request code used in goTologinActivity. Other requests and non-OK results
		// are ignored.
		if (requestCode == 2000)
		{
			if (resultCode == RESULT_OK)
			{
				Log.d(TAG, "onActivityResult");

				// When login reports an exit, m_isExit makes onDestroy terminate the whole app
				// instead of only closing this screen.
				if (data.getBooleanExtra("EXIT_MESSAGE", false))
				{
					m_isExit = true;
					finish();
				}
				else
				{
					proccessAuthenticationResponse(
							data.getStringExtra(getString(R.string.key_validation_response)));
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// set the exit action and close activity
		Log.d(TAG, "onBackPressed");
		// Back on the splash screen always ends the app, through onDestroy.
		m_isExit = true;
		finish();
	}

	/**
	 * Initializes AM's components to communicate with AM.
	 * Supports the next functionality:
	 * -ActionGoTo. Occurs when login/logout done - go to next activity.
	 */
	private void initViewAdapter()
	{

		final String ACTION_SHOW_WAIT = "ActionShowWait";
		final String ACTION_GO_TO = "ActionGoTo";
		final String ACTION_SHOW_ERROR = "ActionShowError";


		m_viewAdapter = new ViewAdapter(ControllerNames.SplashController, this);

		m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_WAIT,
				new ViewAdapter.IActionListenerNoArgs()
				{
					@Override
					public void viewControllerActionCallback(String inActionName)
					{
						Log.d(TAG, "action: " + inActionName);
					}
				});

		m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_ERROR,
				new ViewAdapter.IActionListenerNoArgs()
				{
					@Override
					public void viewControllerActionCallback(String inActionName)
					{
						// Every ActionShowError is shown as the unsupported-client-version dialog.
						proccessAuthenticationResponse("CLIENT_VERSION_NOT_SUPPORTED");
					}
				});


		m_viewAdapter.registerUIThreadActionCallback(ACTION_GO_TO,
				new ViewAdapter.IActionListenerWithArgs()
				{
					@Override
					public void viewControllerActionCallback(String inActionName,
															 JSONObject inParams)
					{
						Log.d(TAG, "action: " + inActionName + " params: " + inParams);

						// Validation is done
						m_isValidationEnd = true;
						//Once animation had been done
						if (m_isAnimationEnd)
						{
							//Assume that at this point animation is 100% done
							Log.d(TAG, "action: " + inActionName + " done");
							// A reply without "value" passes "" on, which reaches goToNext.
							goToActivity(inParams.optString("value", ""));
						}
					}
				});

		// m_requestGoTo stays null until the adapter is built, hence the null check in validate().
		m_requestGoTo = m_viewAdapter.hookEventNoArgs("EventRequestGoTo");
	}

	/**
	 * Determine where should user go - login activity  or main activity.
	 *
	 * @param inGoTo destination identifier.
	 */
	private void goToActivity(String inGoTo)
	{
		// Only "LoginView" opens login here. Every other destination is left to the subclass's
		// goToNext.
		switch (inGoTo)
		{
			case "LoginView":
				goTologinActivity();
				break;
			default:
				goToNext(inGoTo);
		}
	}

	/**
	 * Set visibility from Progress UI and Splash UI - showing animation Or showing progress login UI.
	 *
	 * @param isVisible The state of the ui.
	 */
	public void setVisibilityOfProgressUI(boolean isVisible)
	{
		// The splash container and the login progress bar are always shown one at a time.
		findViewById(R.id.fragmentContainer).setVisibility(isVisible ? View.GONE : View.VISIBLE);
		findViewById(R.id.progBarLogin).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/***
	 * Show main Activity
	 */
	public void startMainActivity() {
        // CLEAR_TASK with NEW_TASK leaves the navigation activity alone in a new task, so Back
        // cannot return to the splash screen.
        Intent intent = new Intent(this, NavigationActivity.class).addFlags
                (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	/**
	 * Activates {@link LoginActivity} screen
	 */
	private void goTologinActivity()
	{
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.putExtra("EXTRA_CALL_FOR_RESULT", true);
		// The request code must match the check in onActivityResult.
		startActivityForResult(loginIntent, 2000);
	}

	/**
	 * Request from Validation screen Fragment to Validate
	 */
	@Override
	public void validate()
	{
		m_isAnimationEnd = true;
		// Before the adapter exists the request is dropped, and only m_isAnimationEnd stays set.
		if (m_requestGoTo != null)
		{
			m_requestGoTo.notifyEvent();
		}
	}

	/**
	 * Authentication response
	 *
	 * @param inStatus the status.
	 */
	private void proccessAuthenticationResponse(String inStatus)
	{
		String SPLASH_REPLY_UNSUPPORTED_CLIENT_VERSION = "CLIENT_VERSION_NOT_SUPPORTED";
		// Only this status shows a dialog, and all others are ignored. A null status throws
		// NullPointerException.
		if (inStatus.equals(SPLASH_REPLY_UNSUPPORTED_CLIENT_VERSION))
		{
			Log.d(TAG, "UnsupportedClientVersion!!!");
			MessageDialogFragment dialog = MessageDialogFragment.createMessageDialogFragment(
					getString(R.string.splash_unsupported_client_version_title),
					getString(R.string.splash_unsupported_client_version_text),
					getString(R.string.common_dialog_ok), null);
			m_presenter.doShowDialog(dialog, this);
		}
	}

	/**
	 * From Purchase Fragment start Purchase activity.
	 */
	@Override
	public void pushOnPurchase()
	{
		Intent purchaseJersyIntetn = com.renvevik.client.utils.Utils.createPurchaseIntent(getString(R.string.purchase_link));
		// The purchase link opens through a chooser, so the user picks the app that handles it.
		startActivity(Intent.createChooser(purchaseJersyIntetn, getString(R.string.common_open_app_chooser_title)));
	}

	abstract public void goToNext(String inStatus);

	/**
	 * Fragment which holds the Splash Layout - Not Generic.
	 */
	public static class SplashFragment extends CommonSplashFragment
	{
		private static final String TAG = "SplashFragment";
		// Animation Progress Bar duration.
		private static final long ANIMATION_DURATION = 2000;

		@Override
		public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState)
		{
			mRootView = inInflater.inflate(R.layout.splash_fragment_lin, inContainer, false);
			Log.d(TAG, "onCreateView");
			return mRootView;
		}

		/**
		 * Start alpha animation for Progress Bar (to fully opaque).
		 */
		@Override
		protected void startSplashDelay()
		{
			ProgressBar progressBar =
					(ProgressBar) mRootView.findViewById(R.id.splashProgressBar);
			// With a single value the animator runs from the bar's current alpha to 1, over 2000
			// ms, starting slowly.
			m_animator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f);
			m_animator.setDuration(ANIMATION_DURATION);
			m_animator.setInterpolator(new AccelerateInterpolator());
			m_animator.addListener(createAnimatorListener());
			m_animator.start();
		}

		/**
		 * Request from {@link BaseCoreInitializeActivity} to validate user info.
		 *
		 * @return The Activity.
		 */
		@Override
		protected Activity doAction()
		{
			final BaseCoreInitializeActivity baseInitializeActivity =
					(BaseCoreInitializeActivity) super.doAction();

			// With no activity returned, nothing is queued for validation.
			if(baseInitializeActivity == null)  {
				return null;
			}

			// Validation is deferred until the core is initialized, since the splash controller's
			// adapter is only built after that.
			baseInitializeActivity.addInitializer(new Runnable()
			{
				@Override
				public void run()
				{
					baseInitializeActivity.validate();
				}
			});
			return baseInitializeActivity;
		}

	}

}
