/*
 * Shows the personal-zone tabs inside a MainActivityAbstract that can also place trail-details or
 * navigation fragments in a separate container. The show methods keep two states in step: when a
 * fragment occupies the container, the pager's root view is hidden; when the container is cleared
 * for the trail list or personal zone, the root view is shown again. ISearchTrailCommonInterface
 * calls are routed to these show methods, and page changes are logged to analytics.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.navigation.NavigationFragment;
import com.renvevik.client.activities.privatearea.PersonalZoneViewPagerAdapter;
import com.renvevik.client.activities.selecttrail.ISearchTrailCommonInterface;
import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.patterns.MainActivityAbstract;
import com.renvevik.client.traildetails.TrailDetailsFragment;
import com.renvevik.client.views.MessageDialogFragment;

import java.util.HashMap;

public class PersonalZoneActivityNew extends MainActivityAbstract implements ISearchTrailCommonInterface
{
    private ViewPager m_viewPager;
    private TabLayout m_tabLayout;
    private Toolbar m_toolbar;
    private View m_rootPersonalZonView;

    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
    {
        super.onCreateWithCoreInitilazed(savedInstanceState);
        setContentView(R.layout.view_pager_activity);
        // The pager's root view, whose visibility the show methods toggle.
        m_rootPersonalZonView = findViewById(R.id.personal_zone_coordinator_layout);
        // Must be set before any show method runs, because they add, replace and look up fragments
        // by this id.
        m_fragmentContainerId = R.id.navigationFragmentContainer;
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_home);
            // The title is hidden, and the page listener does not set a subtitle.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int colorWhite = ContextCompat.getColor(this, R.color.renvevik_white);
        m_toolbar.setTitleTextColor(colorWhite);
        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        PersonalZoneViewPagerAdapter adapter = new PersonalZoneViewPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(adapter);
        m_viewPager.addOnPageChangeListener(new OnPageChangeListener());
        m_tabLayout = (TabLayout) findViewById(R.id.tabs);
        m_tabLayout.setupWithViewPager(m_viewPager);
        m_tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.renvevik_white));
        m_tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.height_tab_indicator));

        LayoutInflater inflater = LayoutInflater.from(this);
        // setupWithViewPager has created one tab per page, so tab i receives the icon and title of
        // page i.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View viewTab = inflater.inflate(R.layout.tab_layout, null, false);
            ImageView imageViewTab = (ImageView) viewTab.findViewById(R.id.imageViewTab);
            imageViewTab.setImageResource(adapter.getPageIcon(i));
            TextView textViewTab = (TextView) viewTab.findViewById(R.id.textViewTab);
            textViewTab.setText(adapter.getPageResTitle(i));
            m_tabLayout.getTabAt(i).setCustomView(viewTab);
        }

        Log.d("PersonalZoneActivity", "onCreate");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("PersonalZoneActivity", "onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("PersonalZoneActivity", "onPause");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("PersonalZoneActivity", "onDestroy");
    }


    @Override
    public void onUpdateLanguage()
    {
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    public void goToDetails()
    {
    }

    /**
     * Only logs which tab became selected, under the "PersonalZone" event with key "tab".
     */
    private class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
    {
        @Override
        public void onPageSelected(int position)
        {
            super.onPageSelected(position);
            HashMap<String, String> params = new HashMap<>(1);
            PersonalZoneViewPagerAdapter adapter = (PersonalZoneViewPagerAdapter) m_viewPager.getAdapter();
            params.put("tab", adapter.getAnalyticsName(position));
            AnalyticsCore.getAnalytics().logEvent("PersonalZone", params, false);
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    protected void showTrailList()
    {
        if (m_currentFragment != null)
        {
            // Removes whatever fragment the container holds (found by id, not through
            // m_currentFragment), then clears the field so the next show method starts from empty.
            m_presenter.doCommit(getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(m_fragmentContainerId)));
            m_currentFragment = null;
        }
        // The pager comes back into view once the container is empty.
        m_rootPersonalZonView.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("CommitTransaction")
    protected void showPersonalZone()
    {
        if (m_currentFragment != null)
        {
            // Same steps as showTrailList: clear the container, then reveal the pager.
            m_presenter.doCommit(getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(m_fragmentContainerId)));
            m_currentFragment = null;
        }
        m_rootPersonalZonView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showTrailDetails()
    {
        // Repeat calls while trail details are already current do nothing. The fragment replaces
        // whatever the container holds, so no navigation fragment stays beneath it.
        if (m_currentFragment == null || !TrailDetailsFragment.class.isInstance(m_currentFragment))
        {
            m_currentFragment = new TrailDetailsFragment();
            m_presenter.doCommit(replaseFragment(m_currentFragment, m_fragmentContainerId));
            // The pager is hidden while trail details fill the container.
            m_rootPersonalZonView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showNavigation()
    {
        // Repeat calls while navigation is already current do nothing.
        if (m_currentFragment == null || !NavigationFragment.class.isInstance(m_currentFragment))
        {
            m_currentFragment = new NavigationFragment();
            // The fragment instance is retained across configuration changes.
            m_currentFragment.setRetainInstance(true);
            if(m_currentFragment != null)
                m_presenter.doCommit(replaseFragment(m_currentFragment, m_fragmentContainerId));
            else
                m_presenter.doCommit(addFragment(m_currentFragment, m_fragmentContainerId));
            // The pager is hidden while navigation fills the container.
            m_rootPersonalZonView.setVisibility(View.GONE);
        }
    }

    @Override
    public void goToSettings()
    {
        startSettingsActivity();
    }

    @Override
    public void goToSelectTrailList() { showTrailList(); }

    @Override
    public void goToNavigationView() { showNavigation(); }

    @Override
    public void goToPersonalZone() { showPersonalZone(); }

    @Override
    public void showMessageDialog(MessageDialogFragment dialog)
    {
        // Passes the dialog to the base class's showDialog.
        showDialog(dialog);
    }
}
