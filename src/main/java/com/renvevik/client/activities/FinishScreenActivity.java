/*
 * Runs the screen shown after an activity ends, first as a progress view and then as a summary
 * with share and Facebook actions. A ViewAdapter bound to the FinishScreenController links the
 * screen to its logic in both directions. Hooked buttons and events carry clicks, the
 * critical-area bounds, the Facebook token and retry presses to the controller. Named actions come
 * back as UI-thread callbacks that update progress, show the details, toggle wait and error
 * states, choose the main button or finish. The adapter, the Facebook wrapper and the event fields
 * are created in onCreateWithCoreInitilazed, and the lifecycle methods and callbacks use them
 * afterwards.
 */
package com.renvevik.client.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.controller.ViewAdapter.IActionListenerNoArgs;
import com.renvevik.client.controller.ViewAdapter.IActionListenerWithArgs;
import com.renvevik.client.patterns.BaseGLActivity;
import com.renvevik.client.social.FacebookLoginWrapper;
import com.renvevik.client.social.FacebookLoginWrapper.IFacebookInterface;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.FinishScreenItem;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.ViewHelper;

import org.json.JSONObject;

public class FinishScreenActivity extends BaseGLActivity {
	private static final String TAG = FinishScreenActivity.class.getSimpleName();
	private ViewAdapter m_viewAdapter = null;
	/**
	 * Carries the position and size of the critical-area view, measured after layout in onResume,
	 * to the controller.
	 */
	private ViewAdapter.EventWithArg m_eventCriticalArea;
	/**
	 * Carries the Facebook access token to the controller; it is fired only when the granted
	 * permissions include publish_actions.
	 */
	private ViewAdapter.EventWithArg m_eventGotFacebookToken;
	/**
	 * Fired by the Retry choice of both the Facebook error dialog and the ServerError dialog.
	 */
	private ViewAdapter.EventNoArgs m_eventRetryButtonPressed;
	private FacebookLoginWrapper m_facebook;
	private Button m_doneBtn;
	private Button m_facebookBtn;
	
	@Override
	protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
	{
		super.onCreateWithCoreInitilazed(savedInstanceState);
		setContentView(R.layout.finish_screen_layout);
		
		// Each name keys one callback registered below through registerUIThreadActionCallback.
		String action_update_progress = "ActionUpdateProgress";
		String action_show_info = "ActionShowInfo";
		String action_show_map = "ActionShowMap";
		String action_share_activity = "ActionShareActivity";
		String action_get_facebook_token = "ActionGetFacebookToken";
		String action_show_wait = "ActionShowWait";
		String action_hide_wait = "ActionHideWait";
		String action_show_error = "ActionShowError";
		String action_set_main_button = "ActionSetMainButton";
		String action_enable_share = "ActionEnableShare";
		String action_finish = "ActionFinish";
		
		
		// getSupportActionBar returns null when the activity has no action bar, hence the check
		// before configuring it.
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			bar.setDisplayShowTitleEnabled(false);
	        bar.setDisplayShowHomeEnabled(true);
	        bar.setHomeAsUpIndicator(R.drawable.ic_back_home);
		}
	
		m_doneBtn = (Button)findViewById(R.id.finishScreenDoneBtn);
		// The tint is applied through ViewCompat and again through ViewHelper; the cast needs the
		// layout button to be an AppCompatButton or it throws ClassCastException.
		ViewCompat.setBackgroundTintList(m_doneBtn, ContextCompat.getColorStateList(this, R.color.btn_color_green));
		ViewHelper.setBackgroungTint((AppCompatButton)m_doneBtn, R.color.btn_color_green);
		
		m_facebookBtn = (Button)findViewById(R.id.finishScreenFacebookBtn);
		ViewCompat.setBackgroundTintList(m_facebookBtn, ContextCompat.getColorStateList(this, R.color.btn_facebook_color));
		ViewHelper.setBackgroungTint((AppCompatButton)m_facebookBtn, R.color.btn_facebook_color);
		
		// The emailNotGranted, error and cancel callbacks re-enable m_facebookBtn, because the
		// get-token action disables it before starting a login; success leaves it disabled.
		m_facebook = new FacebookLoginWrapper(this, null, true);
		m_facebook.setFacebookInterface(new IFacebookInterface()
		{

			@Override
			public void emailNotGrantedFacebook() {
				Log.d(TAG, "emailNotGrantedFacebook");
				showEmailNotGrantedFacebookMessage();
				m_facebookBtn.setEnabled(true);
			}

			@Override
			public void successFacebook(String token) {
				Log.d(TAG, "successFacebook");
				// Only a token whose granted permissions include publish_actions is passed on; any
				// other successful login sends nothing to the controller.
				if (m_facebook.getToken().getPermissions().contains("publish_actions"))
				{
					//success
					m_eventGotFacebookToken.setParams(EventParamsBuilder.create().addValue(token).build());
					// The parameters are set first because notifyEvent sends whatever the event
					// currently holds.
					m_eventGotFacebookToken.notifyEvent();
				}
				
			}

			@Override
			public void errorFacebook(String error) {
				Log.d(TAG, "errorFacebook");
				// The dialog shows the Facebook error text with Retry, which fires
				// EventRetryButtonPressed, and Cancel, which has no listener.
				MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(getString(R.string.facebook_error_title),
						error, getText(R.string.common_dialog_retry), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								m_eventRetryButtonPressed.notifyEvent();
								
							}
						}, getText(R.string.common_dialog_cancel), null);
				m_presenter.doShowDialog(dialogFragment, FinishScreenActivity.this);
				m_facebookBtn.setEnabled(true);
			}

			@Override
			public void cancelFacebook() {
				Log.d(TAG, "cancelFacebook");
				m_facebookBtn.setEnabled(true);
			}
		});
		

		// onCreateView runs before any button, event or callback is hooked on the adapter.
		m_viewAdapter = new ViewAdapter(ControllerNames.FinishScreenController, this);
		m_viewAdapter.onCreateView(this);
		// Hooking a view by name routes its clicks to the controller under that name; the same
		// share view is fetched again below as shareBtn to control its state.
		m_viewAdapter.hookButton("ButtonShare", findViewById(R.id.finishScreenShareBtn));
		m_viewAdapter.hookButton("ButtonShareOnFacebook", m_facebookBtn);
		m_viewAdapter.hookButton("ButtonDone", m_doneBtn);
		
		// These handles are kept in fields because the Facebook callbacks, the dialogs and
		// onResume fire them later.
		m_eventCriticalArea = m_viewAdapter.hookEventWithArgs("EventUpdateCriticalArea");
		m_eventGotFacebookToken = m_viewAdapter.hookEventWithArgs("EventGotFacebookToken");
		m_eventRetryButtonPressed = m_viewAdapter.hookEventNoArgs("EventRetryButtonPressed");
		
		// The bar spins indeterminately with a maximum of 100 until the first progress action
		// switches it to determinate.
		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.finishScreenProgressBar);
		progressBar.setIndeterminate(true);
		progressBar.setMax(100);
		final TextView text = (TextView)findViewById(R.id.finishScreenProgressText);
		
		final View shareBtn = findViewById(R.id.finishScreenShareBtn);
		// The share button starts faded to 0.2 alpha and disabled, with its own spinner showing,
		// until the enable-share action restores it.
		shareBtn.setAlpha(0.2f);
		shareBtn.setEnabled(false);
		findViewById(R.id.finishScreenShareBtnProgressBar).setVisibility(View.VISIBLE);
		//register action callbacks
		
		//action_update_progress
		m_viewAdapter.registerUIThreadActionCallback(action_update_progress, new IActionListenerWithArgs()
		{
			@Override
			public void viewControllerActionCallback(String actionName, JSONObject param)
			{
				Log.d(TAG, "actionName: " + actionName + " param: " + param.toString());
				String textProgress = "textProgress";
				String valueProgress = "valueProgress";
				// For a param of valueProgress 40 the bar shows 40 of 100 and the text line
				// becomes visible; missing keys give 0 and an empty string through optInt and
				// optString.
				progressBar.setIndeterminate(false);
				progressBar.setProgress(param.optInt(valueProgress));
				text.setVisibility(View.VISIBLE);
				text.setText(param.optString(textProgress));
			}
		});
		
		//action_show_info
		m_viewAdapter.registerUIThreadActionCallback(action_show_info, new IActionListenerWithArgs()
		{
			@Override
			public void viewControllerActionCallback(String actionName, JSONObject param) {
				Log.d(TAG, "actionName: " + actionName + " param: " + param.toString());
				// Receiving the details swaps the progress panel for the buttons panel and the
				// statistics.
				setActivityDetails(param);
			}
			
		});
		
		//action_show_map
		m_viewAdapter.registerUIThreadActionCallback(action_show_map, new IActionListenerNoArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName) {
				Log.d(TAG, "actionName: " + actionName);
				// Sets the GL map container to full opacity.
				findViewById(R.id.gl_surface_container).setAlpha(1f);
			}
		});
		
		//action_share_activity
		m_viewAdapter.registerUIThreadActionCallback(action_share_activity, new IActionListenerWithArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName, JSONObject param) {
				Log.d(TAG, "action name: " + actionName);
				// A missing or empty value opens no share sheet at all.
				String shareTrailText = param.optString("value", ""); //$NON-NLS-1$
				if (!shareTrailText.isEmpty())
				{
					Intent intentShareText = new Intent(Intent.ACTION_SEND);
			        intentShareText.setType("text/plain"); //$NON-NLS-1$
			        intentShareText.putExtra(Intent.EXTRA_SUBJECT,
			        		getString(R.string.share_activity_subject));
			        intentShareText.putExtra(Intent.EXTRA_TEXT, shareTrailText);
			        
			        // Wrapping the intent in a chooser makes the system show the target list with
			        // the given title.
			        intentShareText = Intent.createChooser(intentShareText, getString(R.string.share_activity_chooser_title));
			        startActivity(intentShareText);
				}
				
			}
		});
		
		//action_get_facebook_token
		m_viewAdapter.registerUIThreadActionCallback(action_get_facebook_token, new IActionListenerNoArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName) {
				Log.d(TAG, "action name: " + actionName);
				// The button stays disabled while the login runs; the Facebook callbacks decide
				// when it comes back.
				m_facebookBtn.setEnabled(false);
				m_facebook.logInWithPublish(FinishScreenActivity.this);
			}
		});
		
		//action_show_wait
		m_viewAdapter.registerUIThreadActionCallback(action_show_wait, new IActionListenerNoArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName) {
				// Dims and disables the Facebook button and shows the main spinner; the hide-wait
				// action undoes these three changes.
				m_facebookBtn.setEnabled(false);
				m_facebookBtn.setAlpha(0.2f);
				findViewById(R.id.finishScreenMainProgressBar).setVisibility(View.VISIBLE);
			}
		});
		
		//action_hide_wait
		m_viewAdapter.registerUIThreadActionCallback(action_hide_wait, new IActionListenerNoArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName) {
				m_facebookBtn.setEnabled(true);
				m_facebookBtn.setAlpha(1f);
				findViewById(R.id.finishScreenMainProgressBar).setVisibility(View.GONE);
			}
		});
		
		//action_show_error
		m_viewAdapter.registerUIThreadActionCallback(action_show_error, new IActionListenerWithArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName,
					JSONObject param) {
				Log.d(TAG, "action name: " + actionName + " params: " + param.toString());
				// The value selects the dialog text in showErrorDialogMessage; a missing value
				// becomes an empty string and takes the default branch.
				showErrorDialogMessage(param.optString("value")); //$NON-NLS-1$
			}
		});
		
		//action_set_main_button
		m_viewAdapter.registerUIThreadActionCallback(action_set_main_button, new IActionListenerWithArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName,
					JSONObject param) {
				Log.d(TAG, "action name: " + actionName + "params: " + param.toString());
				// Only the exact value ShareOnFacebook shows the Facebook button; any other or
				// missing value shows Done, so exactly one of the two is visible afterwards.
				if (param.optString("value", "").equals("ShareOnFacebook")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					m_facebookBtn.setVisibility(View.VISIBLE);
					m_doneBtn.setVisibility(View.GONE);
				}
				else
				{
					m_doneBtn.setVisibility(View.VISIBLE);
					m_facebookBtn.setVisibility(View.GONE);
				}
			}
		});
		
		//action_finish
		m_viewAdapter.registerUIThreadActionCallback(action_finish,
				new IActionListenerNoArgs() {

					@Override
					public void viewControllerActionCallback(String actionName) {
						// The adapter is terminated before finish(), the same order onBackPressed
						// uses.
						m_viewAdapter.terminate();
						finish();

					}
				});
		
		//action_enable_share
		m_viewAdapter.registerUIThreadActionCallback(action_enable_share, new IActionListenerNoArgs() {
			
			@Override
			public void viewControllerActionCallback(String actionName) {
				// Undoes the faded, disabled state the share button was given in
				// onCreateWithCoreInitilazed.
				shareBtn.setAlpha(1f);
				shareBtn.setEnabled(true);
				findViewById(R.id.finishScreenShareBtnProgressBar).setVisibility(View.GONE);
				
			}
		});
	}
	
	/**
	 * Hides the progress container, shows the buttons and details, and fills six statistic rows,
	 * each from a Value and a Units key; a missing key shows as empty text through optString.
	 */
	private void setActivityDetails(JSONObject details)
	{
		findViewById(R.id.finishScreenProgressBarContainer).setVisibility(View.GONE);
		findViewById(R.id.finishScreenButtonsPanel).setVisibility(View.VISIBLE);
		findViewById(R.id.finishScreenItemsDetailsContainer).setVisibility(View.VISIBLE);
		
		FinishScreenItem distanceItem = (FinishScreenItem)findViewById(R.id.finishScreenDetailsItemDistance);
		distanceItem.setValueAndUnits(details.optString("lengthValue"), details.optString("lengthUnits")); //$NON-NLS-1$ //$NON-NLS-2$
		FinishScreenItem durationItem = (FinishScreenItem)findViewById(R.id.finishScreenDetailsItemDuration);
		durationItem.setValueAndUnits(details.optString("totalDurationValue"), details.optString("totalDurationUnits")); //$NON-NLS-1$ //$NON-NLS-2$
		FinishScreenItem movingSpeedItem = (FinishScreenItem)findViewById(R.id.finishScreenDetailsItemMovingSpeed);
		movingSpeedItem.setValueAndUnits(details.optString("avgMovingSpeedValue"), details.optString("avgMovingSpeedUnits")); //$NON-NLS-1$ //$NON-NLS-2$
		FinishScreenItem avgSpeedItem = (FinishScreenItem)findViewById(R.id.finishScreenDetailsItemAvgSpeed);
		avgSpeedItem.setValueAndUnits(details.optString("avgSpeedValue"), details.optString("avgSpeedUnits")); //$NON-NLS-1$ //$NON-NLS-2$
		FinishScreenItem climbItem = (FinishScreenItem)findViewById(R.id.finishScreenDetailsItemClimb);
		climbItem.setValueAndUnits(details.optString("climbValue"), details.optString("climbUnits")); //$NON-NLS-1$ //$NON-NLS-2$
		FinishScreenItem descentItem = (FinishScreenItem)findViewById(R.id.finishScreenDetailsItemDescent);
		descentItem.setValueAndUnits(details.optString("descentValue"), details.optString("descentUnits")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The Facebook wrapper is started and stopped together with the activity.
		m_facebook.onStop();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		m_facebook.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_viewAdapter.onResume();
		// The view's bounds are only known after layout, so they are read from a global layout
		// listener rather than directly here.
		final View criticalArea = findViewById(R.id.finishScreenCriticalArea);
		OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Log.d(TAG, "criticalArea top : " + criticalArea.getTop()); //$NON-NLS-1$
				// For example, a view at left 0 and top 120 sized 1080 by 600 sends top 120, left
				// 0, width 1080 and height 600.
				m_eventCriticalArea.setParams(EventParamsBuilder.create().addParams("top", criticalArea.getTop()) //$NON-NLS-1$
						.addParams("left", criticalArea.getLeft()) //$NON-NLS-1$
						.addParams("width", criticalArea.getWidth()) //$NON-NLS-1$
						.addParams("height", criticalArea.getHeight()) //$NON-NLS-1$
						.build());
				m_eventCriticalArea.notifyEvent();
				// unregister so the listener runs only once
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			        criticalArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    else
			    	criticalArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
			}
		};
		// A new listener is added on every resume and removes itself after its first call, so the
		// bounds are reported once per resume.
		criticalArea.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);	
	}
    
    @Override
	protected void onPause()
    {
    	super.onPause();
    	// The adapter follows the activity's pause and resume.
    	m_viewAdapter.onPause();
    }

	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// The check covers a destroy that happens before the adapter was created.
    	if (m_viewAdapter!=null)
    		m_viewAdapter.onDestroy();
    }
	
	@Override
    public boolean onSupportNavigateUp() {
        // The Up arrow is treated exactly like the back key.
        onBackPressed();
        return false;
    }
	
	@Override
	public void onBackPressed()
	{
		// The controller is terminated on every back press, before choosing where to go.
		m_viewAdapter.terminate();
		// When this activity is alone in its task, back would leave the app, so CategoriesActivity
		// is opened and this one finished instead.
		if (Utils.isThisActivityIsSingleInStack(this)) {
			
			startActivity(new Intent(this, CategoriesActivity.class));
			finish();
		}
		else
			super.onBackPressed();
		
	}

	@Override
	public void onUpdateLanguage() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so the login started by logInWithPublish can complete.
		m_facebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected ViewGroup getGLViewContainer() {
		// This container is also the view the show-map action sets to full opacity.
		return (ViewGroup)findViewById(R.id.gl_surface_container);
	}
	
	public void showEmailNotGrantedFacebookMessage() {
		Log.d(TAG, "showEmailNotGrantedFacebookMessage"); //$NON-NLS-1$
		// The {1} placeholder in the title is replaced with the localized Facebook name; the
		// dialog has no click listener.
		showDialogMessage(getString(R.string.welcome_third_party_connection_error_title).
				replace("{1}", getString(R.string.common_facebook)),  //$NON-NLS-1$
				getString(R.string.welcome_email_not_granted_facebook_message), null);
	}
	
	private void showErrorDialogMessage(String errorType) {
		String title = getString(R.string.facebook_error_title);
		String message = null;
		OnClickListener onClickListener = null;
		
		// InvalidToken and AccountAlreadyLinked keep the Facebook error title with their own text;
		// ServerError shows the connection-error title and text with a retry listener; any other
		// value, including an empty one, shows the same connection error without retry.
		switch (errorType)
		{
		case "InvalidToken": //$NON-NLS-1$
			message = getString(R.string.facebook_error_invalid_token);
			break;
		case "AccountAlreadyLinked": //$NON-NLS-1$
			message = getString(R.string.facebook_error_account_already_linked);
			break;
		case "ServerError": //$NON-NLS-1$
			title = getString(R.string.common_dialog_connection_error_title);
			message = getString(R.string.common_dialog_connection_error_text);
			onClickListener = new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_eventRetryButtonPressed.notifyEvent();
					
				}
			};
			break;
		default:
			title = getString(R.string.common_dialog_connection_error_title);
			message = getString(R.string.common_dialog_connection_error_text);
			break;
		}
		
		showDialogMessage(title, message, onClickListener);
	}
	
	public void showDialogMessage(String title, String message, OnClickListener onClickListener) {
		MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(title,
				message, getString(R.string.common_dialog_ok), onClickListener);
		// The dialog has a single OK button; the listener may be null, as the default error branch
		// passes.
		m_presenter.doShowDialog(dialogFragment, this);
	}
	
}
