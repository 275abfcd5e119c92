/*
 * Hosts the trail selection screen: a toolbar used as the action bar and a fragment container
 * whose current fragment is tracked in fields inherited from MainActivityAbstract. It answers the
 * select-trail fragment's callbacks by opening settings, filters, location selection, the personal
 * zone or dialogs, and by setting the title and toolbar visibility. The fragment can register a
 * search interface, and back then closes an open text search before any normal back handling.
 */
package com.renvevik.client.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.renvevik.client.R;
import com.renvevik.client.activities.selecttrail.ISearchTextInterface;
import com.renvevik.client.activities.selecttrail.SelectTrailFragment;
import com.renvevik.client.activities.selecttrail.SelectTrailsFragmentsType;
import com.renvevik.client.patterns.MainActivityAbstract;
import com.renvevik.client.traildetails.TrailDetailsFragment;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;

public class MainActivity extends MainActivityAbstract
		implements SelectTrailFragment.ISelectTrailInterface {
	private ISearchTextInterface m_searchTextInterface = null;
	public static final String OPEN_FROM_SPLASH = "OPEN_FROM_SPLASH"; //$NON-NLS-1$
	/**
	 * Request code used when FiltersActivity is started for a result.
	 */
	private static final int FILTERS_REQUEST = 1000;


	@Override
	protected void onCreateWithCoreInitilazed(Bundle savedInstanceState) {
		// The layout, container id and toolbar are set before super.onCreateWithCoreInitilazed
		// runs last; getSupportActionBar would return null before setSupportActionBar.
		setContentView(R.layout.main_layout);
		m_fragmentContainerId = R.id.fragmentContainer;
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_home);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreateWithCoreInitilazed(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected ViewGroup getGLViewContainer() {
		return (ViewGroup) findViewById(R.id.of_gl_surface_container);
	}

	@Override
	public void onUpdateLanguage() {

	}

	@Override
	public void onBackPressed() {
		
		// With a registered search interface whose search is open, back clears the search with an
		// empty string instead of leaving the screen.
		if (m_searchTextInterface != null && m_searchTextInterface.isSearchTextOpen())
			m_searchTextInterface.actionTextSearch(""); //$NON-NLS-1$
		else
			super.onBackPressed();
	}
	
	@Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }



	@Override
	protected void showTrailList() {
		// Does nothing when the current fragment is already a SelectTrailFragment; otherwise, with
		// two or more back-stack entries it pops one and reads whatever is now in the container,
		// and with fewer it adds a new list fragment without a stack entry.
		if (m_currentFragment == null
				|| !SelectTrailFragment.class.isInstance(m_currentFragment)) {
			if (getStackSize() >= 2) {
				getFragmentManager().popBackStackImmediate();
				m_currentFragment = getFragmentManager().findFragmentById(
						m_fragmentContainerId);
				Log.d("MainActivity",
						"showTrailList m_currentFragment: " + m_currentFragment.getClass().getSimpleName());
			} else {
				addSelectTrailFragment(
						SelectTrailsFragmentsType.SelectTrailFragment, false);
			}
		}
	}

	@Override
	protected void showPersonalZone() {
		Utils.goToPersonalZone(this, "MainActivity"); //$NON-NLS-1$
	}

	private void addSelectTrailFragment(SelectTrailsFragmentsType fragmentType,
			boolean addFragmentToStack) {
		switch (fragmentType) {
		case SelectTrailFragment:
			m_currentFragment = new SelectTrailFragment();
			break;
		default:
			m_currentFragment = new TrailDetailsFragment();
			break;
		}
		// The fragment instance is retained across configuration changes.
		m_currentFragment.setRetainInstance(true);
		FragmentTransaction frTransaction = null;
		// The flag chooses between a transaction recorded on the back stack and a plain add;
		// either is committed through the presenter.
		if (addFragmentToStack)
			frTransaction = addFragmentToStack(m_currentFragment,
					this.m_fragmentContainerId);
		else
			frTransaction = addFragment(m_currentFragment,
					this.m_fragmentContainerId);
		m_presenter.doCommit(frTransaction);
	}

	@Override
	public void goToSettings() {
		startSettingsActivity();
	}

	@Override
	public void goToSelectTrailList() {

	}

	@Override
	public void goToNavigationView() {
		showNavigation();
	}

	@Override
	public void goToPersonalZone() {
		showPersonalZone();
	}

	@Override
	public void showMessageDialog(MessageDialogFragment errorDialog) {
		showDialog(errorDialog);
	}

	@Override
	public void goToFilters() {
		Intent intent = new Intent(this, FiltersActivity.class);
        startActivityForResult(intent, FILTERS_REQUEST);
	}

	@Override
	public void goToTrailDetails() {
		
	}

	@Override
	public void goToSelectLocation() {
		startActivity(new Intent(this, SelectLocationActivity.class));
	}

	@Override
	public void setCategory(String query) {
		String title;
		
		// An empty query gives the default title; a query such as lake gives the search title
		// followed by lake.
		if (query.isEmpty())
			title = getString(R.string.trail_selection_title);
		else
			title = getString(R.string.trail_selection_search_title) + query;
		getSupportActionBar().setTitle(title);
		
	}

	@Override
	public void setSearchInterface(ISearchTextInterface searchTextInterface) {
		m_searchTextInterface = searchTextInterface;
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean show) {
		// Hiding removes the whole toolbar, not only the Up arrow.
		if (show)
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.toolbar).setVisibility(View.GONE);
	}
}
