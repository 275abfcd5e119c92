/*
 * Hosts the trail navigation screen: a navigation fragment fills the main container, two alert
 * fragments sit in their own containers, and recording dialogs share a third container. The
 * navigation fragment registers itself through setNavigationInterfaceFragment and then drives the
 * activity through the NavigationInterface.Activity callbacks: title updates, dialogs, fragment
 * swaps and leaving the screen. Lifecycle, saved-state and activity-result events are forwarded to
 * a GPSListener. Back presses, the toolbar up arrow and the popup menu are passed to the
 * navigation fragment, so it must have registered before any of these reach it.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cc.openframeworks.OFAndroid;

import com.renvevik.client.R;
import com.renvevik.client.activities.alerts.AlertsPopupNotificationFragment;
import com.renvevik.client.activities.alerts.AlertsReportFragment;
import com.renvevik.client.activities.navigation.NavigationFragment;
import com.renvevik.client.activities.navigation.NavigationInterface;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.messagesdialogs.IRecordingInterface;
import com.renvevik.client.messagesdialogs.RecordingDeleteFragment;
import com.renvevik.client.messagesdialogs.RecordingPausedFragment;
import com.renvevik.client.patterns.BaseGLActivity;
import com.renvevik.client.patterns.IFragment;
import com.renvevik.client.utils.GPSListener;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.MyLinearLayout;

import vc.followtheseed.FTSAnalytics;

public class NavigationActivity extends BaseGLActivity implements NavigationInterface.Activity, IRecordingInterface, MyLinearLayout.IKeyboardShowEvent
{
	private static final String TAG = NavigationActivity.class.getSimpleName();
	/**
	 * Set only by setNavigationInterfaceFragment. onBackPressed and the popup menu item
	 * dereference it without a null check.
	 */
	private NavigationInterface.Fragment m_navigationIFragment = null;
	private boolean m_isProductionMode;
	private View m_titleView;
	/**
	 * Shared by the pause and delete recording dialogs. replaceToFragment swaps one for the other
	 * inside this container.
	 */
	private final static int RECORDING_CONTEINER_ID = R.id.recordingDialogConteiner;
	/**
	 * Created eagerly, but onCreate swaps in the instance the fragment manager already holds under
	 * its tag, so after recreation the field points at the fragment on screen.
	 */
	private AlertsReportFragment m_alertsReportFragment = new AlertsReportFragment();
	private AlertsPopupNotificationFragment m_alertNotification = new AlertsPopupNotificationFragment();
	private GPSListener m_gpsListener = null;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
	{
		super.onCreateWithCoreInitilazed(savedInstanceState);
		setContentView(R.layout.navigation_layout_activity);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_home);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Two-line custom title (trail name over category); updateTitle later writes into this
		// view.
		m_titleView = LayoutInflater.from(this).inflate(R.layout.title_two_lines, null);
		getSupportActionBar().setCustomView(m_titleView, param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// After recreation the fragment manager restores the navigation fragment itself, so adding
		// one here only on a fresh start avoids a second copy.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.fragmentContainer, new NavigationFragment()).commit();
		// Built with the saved state so it can restore whatever onSaveInstanceState wrote into the
		// bundle.
		m_gpsListener = new GPSListener(this, savedInstanceState);
		String tagAlertsNotification = "AlertsNotificationFragment";
		// Looked up by tag rather than by savedInstanceState, so a restored notification fragment
		// is reused and the field refers to it instead of to the unattached instance.
		if(getFragmentManager().findFragmentByTag(tagAlertsNotification) == null)
			getFragmentManager().beginTransaction().add(R.id.alertNotificationConteiner, m_alertNotification, tagAlertsNotification).commit();
		else
			m_alertNotification = (AlertsPopupNotificationFragment)getFragmentManager().findFragmentByTag(tagAlertsNotification);
		String tagAlertsReport = "AlertsReportFragment";
		if(getFragmentManager().findFragmentByTag(tagAlertsReport) == null)
			getFragmentManager().beginTransaction().add(R.id.alertsContainer, m_alertsReportFragment, tagAlertsReport).commit();
		else
			m_alertsReportFragment = (AlertsReportFragment)getFragmentManager().findFragmentByTag(tagAlertsReport);
		Log.d(TAG, "onCreateWithCoreInitilazed");
		MyLinearLayout layout = (MyLinearLayout)findViewById(R.id.rootConteiner);
		layout.setKeyboardInterface(this);
		// Read once here. onStart and onStop use it to decide whether to run the analytics
		// session.
		m_isProductionMode = Utils.isProductionMode();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_gpsListener.onResume();
		// While resumed the screen stays on and shows over the lock screen. onPause clears only
		// the keep-on flag; the two lock-screen flags are cleared in onDestroy.
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		m_gpsListener.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy()
	{
		getWindow().clearFlags (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
										WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		m_gpsListener.onStop();
		// Ends the analytics session that onStart opened under the same production check.
		if(m_isProductionMode)
			FTSAnalytics.endSession();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	    m_gpsListener.onStart();
		// Initialises analytics and opens a session on each start, only in production mode.
		if(m_isProductionMode)
		{
			FTSAnalytics.init(this, "YOUR_FTS_APP_KEY");
			FTSAnalytics.startSession();
		}
	}

	@Override
	protected ViewGroup getGLViewContainer() { return (ViewGroup) findViewById(R.id.of_gl_surface_container); }

	@Override
	public void onUpdateLanguage()
	{
		super.onUpdateLanguage();
		m_gpsListener.createOrUpdateMessageDialog(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the topmost overlay first: the popup notification, then the report window
		// (close(true)). Only when neither is showing does the navigation fragment handle it.
		if(m_alertNotification.isShow())
			m_alertNotification.close();
		else if(m_alertsReportFragment.isShow())
			m_alertsReportFragment.close(true);
		else 
			m_navigationIFragment.onBackPressed();
	}
	
	@Override
	public boolean onSupportNavigateUp()
	{
		onBackPressed();
		// Back handling has already run, so this returns false to the support library.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_gpsListener.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The GPS listener writes into the bundle before the base class saves its state.
		m_gpsListener.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.common_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@SuppressLint("RtlHardcoded")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.popup_menu:
			Log.d(TAG, "onOptionsItemSelected");
			// The popup is anchored to the navigation root view.
			m_navigationIFragment.showPopupWindow(this, findViewById(R.id.navigationRootView));
            break;
		default:
			break;
		}
	    // Every item id, including popup_menu, is also offered to OFAndroid. If it reports the
	    // item as handled the result is true; otherwise the base class decides.
	    return OFAndroid.menuItemSelected(item.getItemId()) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void setNavigationInterfaceFragment(NavigationInterface.Fragment iFragment) { m_navigationIFragment = iFragment; }

	@Override
	public void showMessageDialog(MessageDialogFragment dialogFragment) { m_presenter.doShowDialog(dialogFragment, this); }

	@Override
	public void finish(String finishArg)
	{
		// "TrailDetails" opens trail details and "FinishScreen" opens the finish screen. Any other
		// argument opens categories only when this is the only activity in the stack. In every
		// case this activity finishes.
		if(finishArg.equals("TrailDetails"))
			startActivity(new Intent(this, TrailDetailsActivity.class));
		else if(finishArg.equals("FinishScreen"))
			startActivity(new Intent(this, FinishScreenActivity.class));
		else if(Utils.isThisActivityIsSingleInStack(this))
			startActivity(new Intent(this, CategoriesActivity.class));
		finish();
	}

	@Override
	public void updateTitle(String category, String trailName)
	{
		TextView text = (TextView)m_titleView.findViewById(R.id.title);
		text.setText(trailName);
		TextView subtitle = (TextView)m_titleView.findViewById(R.id.subtitle);
		subtitle.setText(category);
	}
	
	@Override
	public void showReportAlertWindow()
	{
		m_alertsReportFragment.show();
	}

	@Override
	public void showRecordingPauseDialog()
	{
		String tagFragment = "RecordingPause";
		// Added only when no fragment with this tag exists, so repeated calls show a single pause
		// dialog.
		if(getFragmentManager().findFragmentByTag(tagFragment) == null)
		{
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(RECORDING_CONTEINER_ID, new RecordingPausedFragment(), tagFragment);
			m_presenter.doCommit(transaction);
		}
	}
	
	@Override
	public void removeSelf(Fragment fragment)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The fragment's terminate() runs before the removal is committed.
		if(IFragment.class.isInstance(fragment))
			((IFragment)fragment).terminate();
		transaction.remove(fragment);
		m_presenter.doCommit(transaction);
	}
	
	@Override
	public void replaceToFragment(ControllerNames fragmentName, Fragment fragment)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment newfragment = null;
		// Only RecordingPausedDialogController yields the pause dialog; every other name yields
		// the delete dialog. The replacement is added without a tag, so showRecordingPauseDialog's
		// tag lookup cannot find it.
		switch(fragmentName)
		{
			case RecordingPausedDialogController:
				newfragment = new RecordingPausedFragment();
				break;
			default:
				newfragment = new RecordingDeleteFragment();
				break;
		}
		if(IFragment.class.isInstance(fragment))
			((IFragment)fragment).terminate();
		transaction.replace(RECORDING_CONTEINER_ID, newfragment);
		m_presenter.doCommit(transaction);
	}
	
	@Override
	public void goToRecordingFinishScreen(Fragment fragment)
	{
		// The removal goes through the presenter before the finish screen starts. This activity is
		// not finished here.
		removeSelf(fragment);
		startActivity(new Intent(this, FinishScreenActivity.class));
	}

	@Override
	public void keyboardShown(int height)
	{
		// The height passed on excludes the action bar, e.g. 800 − 56 = 744. This happens only
		// while the report window is showing.
		if(m_alertsReportFragment.isShow())
			m_alertsReportFragment.keyboardShown(height - getSupportActionBar().getHeight());
	}

	@Override
	public void keyboardClosed(int height)
	{
		// Same action-bar correction as keyboardShown, also applied only while the report is
		// visible.
		if(m_alertsReportFragment.isShow())
			m_alertsReportFragment.keyboardClosed(height - getSupportActionBar().getHeight());
	}
}
