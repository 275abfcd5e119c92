/*
 * Hosts the trail-selection fragment under a toolbar whose custom two-line title it fills in, and
 * acts as that fragment's host: the fragment calls back through ISelectTrailInterface to set the
 * category subtitle, hand over its search handle, toggle the toolbar, or open other screens. Back
 * presses, Up and the hardware back key all pass through onBackPressed, which closes an open
 * search before leaving the screen. The overflow menu item opens a three-entry popup that routes
 * to the personal zone, the navigation view or settings. setCategory relies on m_titleView, which
 * exists only once onCreateWithCoreInitilazed has inflated it.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.selecttrail.ISearchTextInterface;
import com.renvevik.client.activities.selecttrail.SelectTrailFragment;
import com.renvevik.client.activities.selecttrail.SelectTrailsFragmentsType;
import com.renvevik.client.patterns.BaseSplashRedirectActivity;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MenuPopup;
import com.renvevik.client.views.MessageDialogFragment;

public class SearchTrailsListActivity extends BaseSplashRedirectActivity implements SelectTrailFragment.ISelectTrailInterface {

    private static final String TAG = SearchTrailsListActivity.class.getSimpleName();
    /**
     * Inflated once during creation and kept so setCategory can reach its title and subtitle text
     * views without inflating again.
     */
    private View m_titleView;
    /**
     * Held in a field, not a local, so the anonymous click listener can dismiss it; each opening
     * of the menu replaces it with a new popup.
     */
    private PopupWindow m_popup;
    /**
     * Stays null until the fragment calls setSearchInterface; while it is null, back presses go
     * straight to the default behaviour.
     */
    private ISearchTextInterface m_searchTextInterface = null;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState) {

        setContentView(R.layout.select_trail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Log.d(TAG, "bar.getCustomView() == null");
        // MATCH_PARENT width with centre gravity makes the custom title span the whole bar and sit
        // centred in it.
        ActionBar.LayoutParams param_title = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Inflated with a null root because the action bar attaches the view itself; the
        // InflateParams suppression on the method covers this call.
        m_titleView = LayoutInflater.from(this).inflate(R.layout.title_two_lines, null);
        getSupportActionBar().setCustomView(m_titleView, param_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // On recreation the FragmentManager restores the fragment already in the container, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.selectTrailFragmentContainer, new SelectTrailFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed so that an open search is closed first, just as with
        // the back key.
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // While the fragment reports its search as open, back hands an empty search text to that
        // handle and stays on this screen; only with no search open does the default back run.
        if (m_searchTextInterface != null && m_searchTextInterface.isSearchTextOpen()) {
            m_searchTextInterface.actionTextSearch("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUpdateLanguage() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown KEYCODE_BACK");
        }

        // Only the first key-down of the back key counts; repeats produced by holding it fall
        // through to super, so one long press does not fire onBackPressed many times. Returning
        // true consumes the event so the framework does not handle back a second time.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (0 == event.getRepeatCount())) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.popup_menu:
                // The listener first dismisses the popup and then dispatches: PersonalZone and
                // MapView have their own cases, and every other item, here SettingItem, lands in
                // the default and opens settings.
                m_popup = MenuPopup.createMenu(getBaseContext(), new MenuPopup.IOnClickListener() {
                    @Override
                    public void onClick(MenuPopup.PopupItem item) {
                        m_popup.dismiss();
                        switch (item) {
                            case PersonalZone:
                                goToPersonalZone();
                                break;
                            case MapView:
                                goToNavigationView();
                                break;
                            default:
                                goToSettings();
                                break;
                        }
                    }
                }, MenuPopup.PopupItem.PersonalZone, MenuPopup.PopupItem.MapView, MenuPopup.PopupItem.SettingItem);

                View v = findViewById(R.id.selectTrailFragmentContainer);
                // The popup is anchored to the fragment container and centred on screen with zero
                // offsets.
                m_popup.showAtLocation(v, Gravity.CENTER, 0, 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void goToSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToSelectTrailList() {
        // go to current activity. do nothing
    }

    @Override
    public void goToNavigationView() {
        Intent intent = new Intent(this, NavigationActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToPersonalZone() {
        // Passes the SelectTrailFragment type's name as a string to Utils.goToPersonalZone.
        Utils.goToPersonalZone(this, SelectTrailsFragmentsType.SelectTrailFragment.toString());
    }


    @Override
    public void showMessageDialog(MessageDialogFragment errorDialog) {
        // A null dialog is never shown; it calls Utils.loguot with true instead.
        if (errorDialog != null) {
            Presenter.getInstance().doShowDialog(errorDialog, this);
        } else {
            Utils.loguot(this, true);
        }
    }


    @Override
    public void goToFilters() {
        Intent intent = new Intent(this, FiltersActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToTrailDetails() {
        startActivity(new Intent(this, TrailDetailsActivity.class));
    }

    @Override
    public void goToSelectLocation() {
        startActivity(new Intent(this, SelectLocationActivity.class));
    }

    @Override
    public void setCategory(String category) {
        // The title always gets the fixed trail-selection string; only the subtitle changes with
        // the category.
        TextView textView_title = (TextView) m_titleView.findViewById(R.id.title);
        textView_title.setText(R.string.trail_selection_title);
        TextView textView_category = (TextView) m_titleView.findViewById(R.id.subtitle);
        textView_category.setText(category);

    }

    @Override
    public void setSearchInterface(ISearchTextInterface searchTextInterface) {
        m_searchTextInterface = searchTextInterface;

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean show) {
        // Changes the visibility of the whole toolbar, not just the Up arrow; GONE also releases
        // its layout space.
        if (show) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }
}
