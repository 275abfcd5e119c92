/*
 * Shows the personal zone as swipeable tabs: a ViewPager fed by PersonalZoneViewPagerAdapter,
 * linked to a TabLayout whose tabs get custom icon and text views. The adapter supplies the icon,
 * title and analytics name for each page index. Each page change logs an analytics event and sets
 * the toolbar subtitle to that page's title. Resume and pause are forwarded to the presenter.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.privatearea.PersonalZoneViewPagerAdapter;
import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.patterns.BaseSplashRedirectActivity;

import java.util.HashMap;

public class PersonalZoneActivity extends BaseSplashRedirectActivity
{
	private ViewPager m_viewPager;
	private TabLayout m_tabLayout;
	private Toolbar m_toolbar;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
	{
		setContentView(R.layout.view_pager_activity);
		m_toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(m_toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeAsUpIndicator(R.drawable.ic_back_home);
			actionBar.setDisplayShowTitleEnabled(true);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		int colorWhite = ContextCompat.getColor(this, R.color.renvevik_white);
		m_toolbar.setTitleTextColor(colorWhite);
		m_toolbar.setSubtitleTextColor(colorWhite);
        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        PersonalZoneViewPagerAdapter adapter = new PersonalZoneViewPagerAdapter(getSupportFragmentManager());
        // The listener is attached after the adapter is set; it updates the subtitle only on later
        // page changes.
        m_viewPager.setAdapter(adapter);
        m_viewPager.addOnPageChangeListener(new OnPageChangeListener());
        m_tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the loop below can index tabs
        // and pages with the same i.
        m_tabLayout.setupWithViewPager(m_viewPager);
        m_tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.renvevik_white));
        m_tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.height_tab_indicator));
	
        LayoutInflater inflater = LayoutInflater.from(this);
        // Replaces each generated tab's content with an inflated icon-and-text view taken from
        // page i of the adapter.
        for (int i = 0; i < adapter.getCount(); i++)
        {
        	View viewTab = inflater.inflate(R.layout.tab_layout, null, false);
        	ImageView imageViewTab = (ImageView) viewTab.findViewById(R.id.imageViewTab);
        	imageViewTab.setImageResource(adapter.getPageIcon(i));
        	TextView textViewTab = (TextView) viewTab.findViewById(R.id.textViewTab);
        	textViewTab.setText(adapter.getPageResTitle(i));
			m_tabLayout.getTabAt(i).setCustomView(viewTab);
		}
        // The first page's title is set here because the page listener updates the subtitle only
        // on later page changes.
        getSupportActionBar().setSubtitle(adapter.getPageResTitle(0));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_presenter.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		m_presenter.onPause();
	}
	
	@Override
	public void onUpdateLanguage()
	{}

	@Override
	public void onBackPressed() { super.onBackPressed(); }
	
	@Override
	public boolean onSupportNavigateUp()
	{
		onBackPressed();
		// Up navigation behaves like back and reports itself as handled.
		return true;
	}

	public void goToDetails()
	{
		Intent intent = new Intent(this, TrailDetailsActivity.class);
		startActivity(intent);
	}

	private class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// A single-entry map: "tab" maps to the selected page's analytics name, logged under
			// the "PersonalZone" event.
			HashMap<String, String> params = new HashMap<>(1);
			PersonalZoneViewPagerAdapter adapter = (PersonalZoneViewPagerAdapter) m_viewPager.getAdapter();
			params.put("tab", adapter.getAnalyticsName(position));
			AnalyticsCore.getAnalytics().logEvent("PersonalZone", params, false);
			// Keeps the subtitle in step with the selected page.
			m_toolbar.setSubtitle(adapter.getPageResTitle(position));
		}
	}
}
