/*
 * Shows a searchable list of trails with a header, filter, location and back buttons, and passes
 * user actions to the hosting activity through ISelectTrailInterface and to a controller through a
 * ViewAdapter. The ViewAdapter carries controller actions into the fragment (clearing the search,
 * updating category and location) and carries the search-string event out. TrailListCommonHelper
 * fills the list and calls back setListOfTrails and doWhenChangeVisibilityOfListAndProgresBar. The
 * query and header title live in fields that are saved to and restored from the instance-state
 * bundle. The SearchView is built on the first resume that has a host, detached in onPause and
 * re-added on each later resume.
 */
package com.renvevik.client.activities.selecttrail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvevik.client.ImageProvider;
import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.patterns.TrailListCommonHelper;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.ListDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectTrailFragment extends
		FragmentWithoutTitle<SelectTrailsFragmentsType> implements
		SelectTrailAdapter.IOnTrailClickListener, ISearchTextInterface,
		TrailListCommonHelper.ITrailListInterface {

	private final static String TAG = SelectTrailFragment.class.getSimpleName();

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String QUERY_STRING_KEY = "QUERY_STRING_KEY";
	private static final String CURRENT_TITLE_KEY = "CURRENT_TITLE_KEY";

	/**
	 * Contract the host activity must implement: onAttach casts the activity to it when the core
	 * is initialized, so a host without it fails there with a ClassCastException.
	 */
	public interface ISelectTrailInterface extends ISearchTrailCommonInterface {
		public void goToFilters();
		public void goToSelectLocation();
		public void setCategory(String category);
		public void goToTrailDetails();
		public void setSearchInterface(ISearchTextInterface searchInterface);
		public void setDisplayHomeAsUpEnabled(boolean enable);
	}
	/**
	 * Null when the core was not initialized at attach, and again after onDetach; every use below
	 * checks for null first.
	 */
	private ISelectTrailInterface m_selectTrailInterface = null;
	private View mRootView = null;
	private SelectTrailAdapter m_adapter = null;
	private ViewAdapter.EventWithArg m_eventSearchStringChanged;
	/**
	 * Last submitted or restored query, where empty means no active search; onResume uses it to
	 * decide whether to reopen the search bar, and onQueryTextChange compares typed text against
	 * it.
	 */
	private String m_searchQuery = "";
	/**
	 * Header text; an empty value hides the header container.
	 */
	private String m_current_title = "";
	private ViewAdapter m_viewAdapter = null;
	/**
	 * Built lazily by createSearchItem and kept across pause and resume so it is not rebuilt.
	 */
	private SearchView m_searchView = null;
	private TrailListCommonHelper m_trailListHelper;

	public SelectTrailFragment() {
		setItemFragment(SelectTrailsFragmentsType.SelectTrailFragment);
		// The helper exists from construction, before onCreateView hands it the adapter and root
		// view.
		m_trailListHelper = new TrailListCommonHelper(TAG, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		if (isCoreInit()) {
			m_selectTrailInterface = (ISelectTrailInterface) activity;
		} else {
			m_selectTrailInterface = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Both adapters are made here rather than in onCreateView, so they outlive a recreated
		// view; onCreateView and onResume rely on them being non-null.
		m_adapter = new SelectTrailAdapter(this, ImageProvider.getInstance()
				.getImageLoader());
		m_viewAdapter = new ViewAdapter(
				ControllerNames.SearchableTrailListController, this);
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		m_viewAdapter.onCreateView(getActivity());
		mRootView = inflater.inflate(
				R.layout.select_trail_list_collaps_bar_fragment, container,
				false);

		// Clears and hides the header only when the field still holds an earlier title; on a fresh
		// instance the field is already empty, so the call changes nothing.
		updateHeader("");

		if (savedInstanceState != null) {
			m_searchQuery = savedInstanceState.getString(QUERY_STRING_KEY, "");
			// The stored title replaces the header; the additional-results string is used only
			// when the bundle lacks the key.
			updateHeader(savedInstanceState.getString(CURRENT_TITLE_KEY, getString(R.string.trail_selection_group_additional_results)));
		}

		RecyclerView listView = (RecyclerView) mRootView.findViewById(R.id.trailListView);

		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(mRootView.getContext()));
		listView.addOnScrollListener(m_adapter.getScrollLitener());
		listView.setAdapter(m_adapter);
		listView.addItemDecoration(new ListDecoration(getActivity(),
				R.drawable.devider_of_trail_list, getResources()
				.getDimensionPixelSize(
						R.dimen.trail_list_devider_space)));

		Button btnFilter = (Button) mRootView.findViewById(R.id.filtersButton);
		btnFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_selectTrailInterface != null) {
					m_selectTrailInterface.goToFilters();
				}
			}

		});

		final Button btnSelectLocation = (Button) mRootView.findViewById(R.id.selectLocationButton);
		btnSelectLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_selectTrailInterface != null) {
					m_selectTrailInterface.goToSelectLocation();
				}
			}

		});

		// Runs after the list is configured; from here on the helper drives list content through
		// setListOfTrails.
		m_trailListHelper.onCreateView(m_adapter, m_viewAdapter, mRootView);

		// Kept so actionTextSearch can set the query as parameters and fire it.
		m_eventSearchStringChanged = m_viewAdapter.hookEventWithArgs("EventSearchStringChanged");
		// Unlike the close button, this controller action also collapses the search bar.
		m_viewAdapter.registerUIThreadActionCallback("ActionClearSearchText",
				new ViewAdapter.IActionListenerNoArgs() {
					@Override
					public void viewControllerActionCallback(String actionName) {
						android.util.Log.d(TAG, "action name: " + actionName);
						m_searchView.setQuery("", false);
						m_searchQuery = "";
						setDisplaySearchView(false);
					}
				}
		);

		Log.d(TAG, "onCreateView");

		ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		// The ActionUpdateViews callback is registered only when the activity has a support action
		// bar, so without one those controller updates are not handled here.
		if(supportActionBar!=null) {
			supportActionBar.setTitle(R.string.trail_selection_title);

			m_viewAdapter.registerUIThreadActionCallback("ActionUpdateViews",
					new ViewAdapter.IActionListenerWithArgs() {
						@Override
						public void viewControllerActionCallback(String actionName,
																 JSONObject param) {
							Log.d(TAG, "actionName: " + actionName + " params: " + param);

							// Missing keys give empty strings; for example {"category":"Hiking"}
							// sets the category and blanks the location button's text.
							String selectedCategory = param.optString("category", "");
							if (m_selectTrailInterface != null) {
								m_selectTrailInterface.setCategory(selectedCategory);
							}

							btnSelectLocation.setText(param.optString("location", ""));
						}
					}
			);
		}
		ImageButton btn = (ImageButton) mRootView.findViewById(R.id.backBtn);
		// The wrapped drawable accepts a tint on older API levels too, so the back icon is
		// recoloured black.
		Drawable icon = DrawableCompat.wrap(btn.getDrawable());
		DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(), R.color.renvevik_black));
		btn.setImageDrawable(icon);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// getActivity returns null once the fragment is detached, so a late click does
				// nothing.
				if(activity != null){
					activity.onBackPressed();
				}
			}
		});
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_viewAdapter != null) {
			m_viewAdapter.onDestroy();
		}
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (m_viewAdapter != null) {
			m_viewAdapter.onDestroyView();
		}
		Log.d(TAG, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
		m_selectTrailInterface = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		m_viewAdapter.onPause();

		// The view is collapsed and removed from its container here because a View can have only
		// one parent; createSearchItem adds the same instance again on resume.
		setDisplaySearchView(false);

		((ViewGroup) mRootView.findViewById(R.id.searchViewContainer))
				.removeView(m_searchView);
		Log.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		m_viewAdapter.onResume();
		// Restores the header text in a recreated view from the title held in the field.
		setTextHeader(m_current_title);
		if (m_selectTrailInterface != null) {
			// Registered here and cleared in onStop, so the host forwards search text only between
			// resume and stop.
			m_selectTrailInterface.setSearchInterface(this);
			createSearchItem((ViewGroup) mRootView
					.findViewById(R.id.searchViewContainer));
			// Reopening with a non-empty query makes setDisplaySearchView submit it, which reruns
			// the search through onQueryTextSubmit.
			if (!TextUtils.isEmpty(m_searchQuery)) {
				setDisplaySearchView(true);
			}
		}
		if(m_searchView!=null) {
			Utils.hideSoftKeyboard(getActivity(),
					(EditText) m_searchView.findViewById(R.id.search_src_text));
			Log.d(TAG, "onResume ddfdf");
		}
		Log.d(TAG, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (m_selectTrailInterface != null) {
			m_selectTrailInterface.setSearchInterface(null);
		}
		Log.d(TAG, "onStop");
	}

	@Override
	public void onActivityResult(int requestCode,
								 int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode: " + requestCode);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(QUERY_STRING_KEY, m_searchQuery);
		outState.putString(CURRENT_TITLE_KEY, m_current_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Log.d(TAG, "onCreateOptionsMenu");

		inflater.inflate(R.menu.menu_select_trail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected: ");
		// Only the search item is handled here; false is returned in every case, so the event is
		// never reported as consumed.
		if (item.getItemId() == R.id.menu_selectTrailSearch) {
			setDisplaySearchView(true);
		}

		super.onOptionsItemSelected(item);
		return false;
	}

	@Override
	public void actionTextSearch(String query) {
		Log.d(TAG, "actionTextSearch: " + query);
		// Focus is cleared first to drop the keyboard; an empty query collapses the bar, yet the
		// event still fires with the empty string when a host exists.
		m_searchView.clearFocus();
		m_searchQuery = query;
		if (TextUtils.isEmpty(query)) {
			setDisplaySearchView(false);
		}
		if (m_selectTrailInterface != null) {
			m_eventSearchStringChanged.setParams(Utils.wrapStringInJson(query));
			m_eventSearchStringChanged.notifyEvent();
		}
	}

	@Override
	public boolean isSearchTextOpen() {
		// The search bar counts as open while the toolbarSearch container is visible, the state
		// setDisplaySearchView toggles.
		return (mRootView.findViewById(R.id.toolbarSearch).getVisibility() == View.VISIBLE);
	}

	public void createSearchItem(ViewGroup toolbar) {
		if (m_searchView != null) {
			// The existing SearchView is reused so its listeners and hint survive pause and resume.
			toolbar.addView(m_searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			m_searchView = new SearchView(getActivity());
			m_searchView.setQueryHint(this
					.getString(R.string.trail_selection_search_hint));
			// The close button clears the text and the stored query but leaves the bar open.
			m_searchView.findViewById(R.id.search_close_btn)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "onClick to close btn");
							m_searchView.setQuery("", false);
							m_searchQuery = "";
						}

					});
			m_searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {
							Log.d(TAG, "searchView.getQuery(): " + query);
							actionTextSearch(query);
							// Returning true tells SearchView the submit was handled.
							return true;
						}

						@Override
						public boolean onQueryTextChange(String queryText) {
							Log.d(TAG, "onQueryTextChange: " + queryText);
							// While new non-empty text differs from the last submitted query, the
							// list and header stay hidden until a submit brings results; retyping
							// the same query or clearing the text hides nothing.
							if(!TextUtils.isEmpty(queryText)) {
								if(!m_searchQuery.equals(queryText)) {
									m_trailListHelper.setListVisible(false);
									setVisibleHeader(false);
								}
							}
							return true;
						}
					});
			m_searchView.setOnSearchClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "setOnSearchClickListener");
					// Refills the field with the stored query whenever the search icon is tapped.
					m_searchView.setQuery(m_searchQuery, false);
				}
			});
			toolbar.addView(m_searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private void setDisplaySearchView(boolean display) {
		// Without a host at attach, onResume created no search view, so there is none to show
		// or hide.
		if (m_searchView == null) {
			return;
		}
		final View searchcontainer = mRootView.findViewById(R.id.toolbarSearch);
		if (display) {
			searchcontainer.setVisibility(View.VISIBLE);
			m_searchView.onActionViewExpanded();
			// Passing true submits a non-empty query, which reaches actionTextSearch through the
			// listener; an empty query is not submitted.
			m_searchView.setQuery(m_searchQuery, true);
		} else {
			m_searchView.onActionViewCollapsed();
			searchcontainer.setVisibility(View.GONE);
		}
		if (m_selectTrailInterface != null) {
			// Home-as-up is turned off while the bar is shown and back on when it hides.
			m_selectTrailInterface.setDisplayHomeAsUpEnabled(!display);
		}

	}

	@Override
	public void onClickTrail(JSONObject trailIdentifier) {
		// The selection is raised through the helper before navigation, so the helper has the
		// trail before details are opened.
		m_trailListHelper.invokeEventTrailListItemSelecetd(trailIdentifier);
		if (m_selectTrailInterface != null) {
			m_selectTrailInterface.goToTrailDetails();
		}
	}

	@Override
	public void updateHeader(String text) {
		// Updates only on a change: with the title "" a call with "Nearby" stores it, shows the
		// header and sets its text, and a repeated "Nearby" does nothing.
		if (m_current_title == null || !m_current_title.equals(text)) {
			m_current_title = text;
			setVisibleHeader(!m_current_title.isEmpty());
			setTextHeader(m_current_title);
		}
	}

	private void setTextHeader(String text) {
		TextView header = (TextView) mRootView
				.findViewById(R.id.select_list_view_header);
		header.setText(text);
	}

	public void setVisibleHeader(boolean vis) {
		Log.d(TAG, "setVisibleHeader " + vis);
		mRootView.findViewById(R.id.toolbarHeaderConteiner).setVisibility(
				vis ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onUpdateLanguage() {
		super.onUpdateLanguage();
		// Strings already on screen are read again so they follow the new language.
		if (m_searchView != null) {
			m_searchView.setQueryHint(getString(R.string.trail_selection_search_hint));
		}
		Button btnFilter = (Button) mRootView.findViewById(R.id.filtersButton);
		if (btnFilter != null) {
			btnFilter.setText(R.string.trail_selection_filters_button);
		}
	}

    @Override
    public void setListOfTrails(ArrayList<Object> items, String firstHeaderText) {
        updateHeader(firstHeaderText);
        // Visibility is set again because updateHeader skips unchanged text, while
        // onQueryTextChange or the helper may have hidden the header meanwhile.
        setVisibleHeader(!TextUtils.isEmpty(firstHeaderText));
        m_adapter.setItems(items);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void doWhenChangeVisibilityOfListAndProgresBar(boolean isVisible) {
        // The header hides with the list but is only shown again by setListOfTrails or a changed
        // title.
        if (!isVisible) {
            setVisibleHeader(false);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }
}
