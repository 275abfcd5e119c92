/*
 * Hosts a TrailDetailsFragment and decides where back navigation leads, based on two flags. The
 * fragment is added to the container on first creation and looked up again by its tag after
 * recreation. KEY_LINK_ACTIVITY and KEY_APP_RUN are read from the launching intent the first time,
 * then saved into and restored from the instance state bundle. onBackPressed can return to the
 * previous screen, open SplashActivity or CategoriesActivity, or set m_isExit so that onDestroy
 * terminates the app. The fragment calls back to open NavigationActivity, show dialogs or shift
 * the GL view container vertically.
 */
package com.renvevik.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;

import com.renvevik.client.R;
import com.renvevik.client.patterns.BaseGLActivity;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.traildetails.PhotoInfo;
import com.renvevik.client.traildetails.TrailDetailsFragment;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;

/**
 * implementation of a trail details activity.
 *
 */

public class TrailDetailsActivity extends BaseGLActivity implements TrailDetailsFragment.ITrailDetails {
    public static final String KEY_LINK_ACTIVITY = "KEY_LINK_ACTIVITY";
    public static final String KEY_APP_RUN = "KEY_APP_RUN";
    private static final String TAG = TrailDetailsActivity.class.getSimpleName();
    /**
     * Set only on the back path where the screen came from a link and KEY_APP_RUN was false;
     * onDestroy reads it after finish() to call Utils.terminateApp.
     */
    private boolean m_isExit = false;
    private TrailDetailsFragment m_trailDetailsFragment;
    private boolean m_isLinkActivity = false;
    private boolean m_isAppRunning = false;

    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState) {
        super.onCreateWithCoreInitilazed(savedInstanceState);
        setContentView(R.layout.trail_details_activity);
        final String fragmentTag = "TrailDetailsFragment";

        // A null bundle means first creation, so the fragment is added and the flags come from the
        // intent. After recreation the fragment manager has already re-attached the fragment, so
        // it is found by the same tag rather than added a second time.
        if (savedInstanceState == null) {
            m_isLinkActivity = getIntent().getBooleanExtra(KEY_LINK_ACTIVITY, false);
            m_isAppRunning = getIntent().getBooleanExtra(KEY_APP_RUN, false);
            m_trailDetailsFragment = new TrailDetailsFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.trailDetailsContainer, m_trailDetailsFragment, fragmentTag)
                    .commit();
        } else {
            m_trailDetailsFragment = (TrailDetailsFragment) getFragmentManager()
                    .findFragmentByTag(fragmentTag);
            m_isLinkActivity = savedInstanceState.getBoolean(KEY_LINK_ACTIVITY, false);
            m_isAppRunning = savedInstanceState.getBoolean(KEY_APP_RUN, false);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_isExit){
            Utils.terminateApp(getApplicationContext(), true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The restore branch of onCreateWithCoreInitilazed reads these values instead of rereading
        // the intent, so without them both flags would fall back to false.
        outState.putBoolean(KEY_LINK_ACTIVITY, m_isLinkActivity);
        outState.putBoolean(KEY_APP_RUN, m_isAppRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        Log.d(TAG, "onSupportNavigateUp");
        onBackPressed();
        // Navigation is already handled by onBackPressed, which either finishes this activity or
        // defers to the default back behaviour.
        return false;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (m_fragmentInterface != null){
            m_fragmentInterface.terminate();
        }
        // Outcomes when this check is true: link and app running opens SplashActivity; link and
        // app not running sets m_isExit and finishes; not a link opens CategoriesActivity. When
        // the check is false, the default back behaviour applies.
        if (Utils.isThisActivityIsSingleInStack(this)){
            if (m_isLinkActivity){
                if (m_isAppRunning){
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                } else {
                    // Set before finish() so that the flag is already true when onDestroy runs.
                    m_isExit = true;
                }
                finish();
            } else {
                Intent intent = new Intent(this, CategoriesActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    // BaseGLActivity implemented methods

    @Override
    protected ViewGroup getGLViewContainer() {
        return (ViewGroup)findViewById(R.id.of_gl_surface_container);
    }

    @Override
    public void onUpdateLanguage() {

    }

    @Override
    public void goToNavigationView() {
        Intent intent = new Intent(this, NavigationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showMessageDialog(MessageDialogFragment dialogFragment) {
        // The dialog is made non-cancelable before the presenter shows it; a null dialog instead
        // leads to Utils.loguot(this, true).
        if (dialogFragment != null){
            dialogFragment.setCancelable(false);
            Presenter.getInstance().doShowDialog(dialogFragment, this);
        } else {
            Utils.loguot(this, true);
        }
    }

    @Override
    public void setPhotoInfo(PhotoInfo photoInfo) {

    }

    @Override
    public void setTranslationYOfMap(int value) {
        // The offset is in pixels on the GL container; for example, -200 draws the map 200 px
        // higher without changing the layout.
        getGLViewContainer().setTranslationY(value);
    }
}
