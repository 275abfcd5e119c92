package com.renvevik.client.activities.filters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.filters.FiltersModel.Item;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.controller.ViewAdapter.EventNoArgs;
import com.renvevik.client.controller.ViewAdapter.EventWithArg;
import com.renvevik.client.controller.ViewAdapter.EventWithArgAndRet;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.views.ExpandColapseWrapper;
import com.renvevik.client.views.TextViewWithCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main filter view layer of application.
 */
public class FiltersFragment extends FragmentWithoutTitle<FilterFragmentType> implements
		OnClickListener, OnCheckedChangeListener
{
	private static final String TAG = FiltersFragment.class.getSimpleName();

	/**
	 * The arrow rotations also run for 300 ms and start in the same click, so the list and the
	 * arrow move together.
	 */
	private static final int DURATION_FOR_COLLAPS_ANIMATION = 300;
	private static final int CATEGORIES = 2;

	private ViewAdapter m_viewAdapter = null;
	private FiltersModel m_model;

	/** used for display categories items for inflating item view */
	private LayoutInflater m_inflater;

	/** necessary for updateing switcher Listener doesn't work properly */
	private boolean m_isForceUpdatedSwitch = false;

	/** handler for collaps expend categories */
	private ExpandColapseWrapper m_categories = null;

	/** used for catogories updating view. */
	private Map<TextViewWithCheckbox, Item> m_mapViewToItem = new HashMap<TextViewWithCheckbox, Item>();

	private View m_rootView;

	// events.

	/** when user dose click on category. JObject will be return from controller. */
	private EventWithArgAndRet m_eventCategorySelectedChanged;

	/** When user changes length seek bar. */
	private EventWithArgAndRet m_eventMaxLengthChanged;

	/** when user changes circular mode switcher. */
	private EventWithArg m_eventCircularChanged;

	/** when user changes tbt mode switcher. */
	private EventWithArg m_eventTbtChanged;

	/** when user eccess to reset filters method. */
	private EventNoArgs m_eventResetFilters;

	/** Notify when user changes the switcher */
	private EventWithArg m_eventOfficialChanged;

	/** Used for update MaxLength view for first time */
	private EventWithArgAndRet m_eventUpdateMaxLengthAttribute;

	public FiltersFragment()
	{
		super();
		setItemFragment(FilterFragmentType.MainFilterFragment);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Created here rather than in onCreateView because every later lifecycle callback and
		// event hook goes through it; the destroy callbacks still null-check it.
		m_viewAdapter = new ViewAdapter(ControllerNames.TrailFiltersController, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		m_viewAdapter.onCreateView(getActivity());

		m_rootView = inflater.inflate(R.layout.filters_layout, container, false);
		m_inflater = inflater;

		m_eventCategorySelectedChanged = m_viewAdapter
				.hookEventWithArgsAndRet("EventCategorySelectedChanged");
		m_eventMaxLengthChanged = m_viewAdapter
				.hookEventWithArgsAndRet("EventMaxLengthChanged");
		m_eventCircularChanged = m_viewAdapter
				.hookEventWithArgs("EventCircularChanged");
		m_eventTbtChanged = m_viewAdapter.hookEventWithArgs("EventTbtChanged");
		m_eventResetFilters = m_viewAdapter.hookEventNoArgs("EventResetFilters");
		m_eventOfficialChanged = m_viewAdapter
				.hookEventWithArgs("EventOfficialChanged");
		m_eventUpdateMaxLengthAttribute = m_viewAdapter
				.hookEventWithArgsAndRet("EventUpdateMaxLengthAttribute");

		// Called on the UI thread each time the controller pushes a model; the first call also
		// builds the category rows.
		m_viewAdapter.registerUIThreadActionCallback("ActionSetModel",
				new ViewAdapter.IActionListenerWithArgs()
				{
					@Override
					public void viewControllerActionCallback(String actionName, JSONObject params)
					{
						Log.d(TAG, "action name: " + actionName + " params: " + params);
						updateView(params);
					}
				});

		final Switch switchCircular = (Switch) m_rootView
				.findViewById(R.id.trailFiltersSwitchCircularController);
		switchCircular.setOnCheckedChangeListener(this);

		// Tapping the label toggles the switch, which fires onCheckedChanged like a direct user
		// change, so the controller is notified.
		m_rootView.findViewById(R.id.trailFiltersSwitchCircularText).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switchCircular.toggle();
					}
				});

		final Switch switchTbt = (Switch) m_rootView
				.findViewById(R.id.trailFiltersSwitchTBTController);
		switchTbt.setOnCheckedChangeListener(this);

		m_rootView.findViewById(R.id.trailFiltersSwitchTBTText).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switchTbt.toggle();
					}
				});

		final Switch switchOfficial = (Switch) m_rootView
				.findViewById(R.id.trailFiltersSwitchOfficialController);
		switchOfficial.setOnCheckedChangeListener(this);

		m_rootView.findViewById(R.id.trailFiltersSwitchOfficialText).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switchOfficial.toggle();
					}
				});

		final SeekBar bar = (SeekBar) m_rootView.findViewById(R.id.trailFiltersSeekBar);
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				Log.d(TAG, "onStopTrackingTouch progrees:");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				Log.d(TAG, "onStartTrackingTouch");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				Log.d(TAG, "progress: " + progress + " fromUser: " + fromUser);
				// Only user drags are sent. setProgress from updateView reports fromUser false, so
				// a model update is not echoed back to the controller.
				if (fromUser)
				{
					updateMaxLengthSendEvent(progress);
				}
			}
		});

		// A retained instance keeps its model when its view is recreated, so the new view gets its
		// category rows here, filled from that model.
		if (m_model != null)
		{
			initViewFirstTime();
			updateFilters(CATEGORIES);
		}

		return m_rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		m_viewAdapter.onResume();

		// Runs on every resume and asks the controller synchronously for the seek bar range and
		// labels, because these can change between visits.
		updateMaxLengthView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		m_viewAdapter.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (m_viewAdapter != null)
		{
			m_viewAdapter.onDestroyView();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (m_viewAdapter != null)
		{
			m_viewAdapter.onDestroy();
		}
	}

	/**
	 * Update Filters model and all view updates. call this method whenever you want to
	 * update view with new JObject model. For the first time build view for filters based on this
	 * model items.
	 * 
	 * @param model
	 *            view model for updating.
	 */
	private void updateView(final JSONObject model)
	{
		// Rows are built from the first model (and again in onCreateView for a recreated view).
		// Every later model must carry the same number of categories, or updateFilters throws.
		if (m_model == null)
		{
			m_model = new FiltersModel();
			m_model.updateFilterModel(model);
			initViewFirstTime();
		}
		else
		{
			m_model.updateFilterModel(model);
		}

		// updateFilterModel replaces every Item object, so the old view-to-item entries would
		// point at stale items; updateFilters rebuilds them.
		m_mapViewToItem.clear();

		updateFilters(CATEGORIES);

		updateSwitcher(R.id.trailFiltersSwitchCircular, R.id.trailFiltersSwitchCircularController,
				m_model.isCircular());
		updateSwitcher(R.id.trailFiltersSwitchTBT, R.id.trailFiltersSwitchTBTController,
				m_model.isTBTMode());
		updateSwitcher(R.id.trailFiltersSwitchOfficial,
				R.id.trailFiltersSwitchOfficialController, m_model.isOfficial());

		((SeekBar) m_rootView.findViewById(R.id.trailFiltersSeekBar)).setProgress(m_model
				.getMaxLength());
		((TextView) m_rootView.findViewById(R.id.trailFiltersLengthText)).setText(m_model
				.getMaxLegthDisplay());

		// setChecked calls the listener only when the state actually changes. A switch whose value
		// did not change leaves the flag set, and this reset keeps it from swallowing the next
		// user toggle.
		m_isForceUpdatedSwitch = false;
	}

	/**
	 * Update switcher. If tranmited property's value is null then hide view if not show view.
	 * 
	 * @param conteinerId
	 *            main contain id. hide or show view.
	 * @param switcherId
	 *            Switch View id inside of conteinerId.
	 * @param value
	 *            value ot update. if is null hide conteinerId. otherwise show conteinerId.
	 */
	private void updateSwitcher(@IdRes int conteinerId, @IdRes int switcherId, Boolean value)
	{
		// A null value hides the whole row and leaves the Switch untouched.
		m_rootView.findViewById(conteinerId).setVisibility(value == null ? View.GONE : View.VISIBLE);
		if (value != null)
		{
			// Set just before setChecked, which calls onCheckedChanged synchronously; the listener
			// clears it and sends no event.
			m_isForceUpdatedSwitch = true;

			((Switch) m_rootView.findViewById(switcherId)).setChecked(value);
		}
	}

	/**
	 * Update group description.
	 * 
	 * @param containerId
	 *            groupviews id
	 * @param displayString
	 *            formated string for displaying on view text view.
	 */
	private void updateDisplayText(int containerId, String displayString)
	{
		// The description is looked up inside the given container, so each group keeps its own
		// groupDescription.
		TextView textView = (TextView) m_rootView.findViewById(containerId).findViewById(
				R.id.groupDescription);
		Log.d(TAG, "displayString: " + displayString);
		textView.setText(displayString);
	}

	/**
	 * Initialize view for first time. If Filters view has children construct your own view for
	 * these items.
	 */
	private void initViewFirstTime()
	{
		ViewGroup viewGroup = (ViewGroup) m_rootView.findViewById(R.id.filtersCategoryContainer);
		viewGroup.findViewById(R.id.groupRootView).setOnClickListener(this);

		((TextView) viewGroup.findViewById(R.id.groupTitle)).setText(R.string.trail_search_filters_categories_title);

		ViewGroup itemsContainer = (ViewGroup) viewGroup.findViewById(R.id.filtersCategoryItemsContainer);
		int sizeOfTextView = m_model.getCategoriesData().size();
		
		// With fewer than two categories the whole group is hidden. The rows are still created, so
		// the row count keeps matching the item count in updateFilters.
		if(sizeOfTextView < 2)
		{
			m_rootView.findViewById(R.id.filtersCategoryContainer).setVisibility(View.GONE);
		}
		
		createTextViewsForGroup(sizeOfTextView, itemsContainer);

		m_categories = new ExpandColapseWrapper(
				((ViewGroup) m_rootView
						.findViewById(R.id.filtersCategoryItemsContainerForCollaps)));
		// The expanded height is one sub-item height per row, e.g. 48 px × 5 categories = 240 px.
		m_categories
				.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.trail_filters_subitem_height)
						* sizeOfTextView);
		m_categories.setAnimateDuration(DURATION_FOR_COLLAPS_ANIMATION);
		// Starts collapsed, so the first header click expands it and rotates the arrow open.
		m_categories.setVisible(false, false);
	}

	/**
	 * Create predeffided count of items and add into parent view.
	 * 
	 * @param size
	 *            count of text views to create.
	 * @param parrent
	 *            contains parent to container.
	 */
	private void createTextViewsForGroup(int size, ViewGroup parrent)
	{
		for (int i = 0; i < size; i++)
		{
			// Inflated without attaching and then added, so the row gets the parent's layout
			// params. Row clicks reach the default branch of onClick.
			View child = m_inflater.inflate(R.layout.chield_item_layout, parrent, false);
			parrent.addView(child);
			child.setOnClickListener(this);
		}
	}

	/**
	 * Update filter items. Data items for display getting from FiltersModel using filterType.
	 * 
	 * @param groupType
	 *            filters this filter.
	 */
	private void updateFilters(int groupType)
	{
		View childLayout = m_categories.getView().findViewById(R.id.filtersCategoryItemsContainer);
		List<Item> items = m_model.getCategoriesData();
		m_model.printAll();
		updateDisplayText(R.id.filtersCategoryContainer, m_model.getDisplayCategory());

		Log.d(TAG, "view: " + childLayout);

		// The description text is already updated before this early return, even when no rows can
		// be filled.
		if (childLayout == null || items == null)
		{
			return;
		}

		// Rows and items are paired by position. Their counts must be equal, or an
		// IllegalStateException is thrown.
		List<TextViewWithCheckbox> textViews = getAllTextView((ViewGroup) childLayout);
		if (items.size() != textViews.size())
		{
			throw new IllegalStateException("size of items: " + items.size()
					+ " not equal to size of textViews: " + textViews.size() + "!");
		}

		for (int i = 0; i < textViews.size(); i++)
		{
			Log.d(TAG, "i: " + i);
			TextViewWithCheckbox textView = textViews.get(i);
			Item item = items.get(i);
			m_mapViewToItem.put(textView, item);
			Log.d(TAG, "TextView: " + textView.hashCode() + " item: " + item.hashCode());
			textView.setText(item.getDisplayName());
			textView.setChecked(item.isSelected());
		}

		Log.d(TAG, "Map Size: " + m_mapViewToItem.size());
	}

	/**
	 * parrent view can has more than text views so get only instances of TextViewWithCheckbox.
	 * 
	 * @param parrent
	 *            view with items.
	 * @return
	 */
	private List<TextViewWithCheckbox> getAllTextView(ViewGroup parrent)
	{
		// Only TextViewWithCheckbox children count, so other views in the container do not shift
		// the pairing by index.
		ArrayList<TextViewWithCheckbox> textViews = new ArrayList<TextViewWithCheckbox>(
				parrent.getChildCount());
		for (int i = 0; i < parrent.getChildCount(); i++)
		{
			if (TextViewWithCheckbox.class.isInstance(parrent.getChildAt(i)))
			{
				textViews.add((TextViewWithCheckbox) parrent.getChildAt(i));
			}
		}
		return textViews;
	}

	// ====================================================================
	// listeners here.
	// ====================================================================

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.groupRootView:
			// A collapsed list is expanded and its arrow rotated open; an expanded one is collapsed
			// and its arrow rotated closed.
			boolean isShow = m_categories.isColapsed();
			m_categories.setVisible(isShow, true);
			animationArrow(v, isShow);
			Log.d(TAG, "onClick filtersCategoryContainer");
			break;

		default:
			Log.d(TAG, "onClick default");
			// Any click other than the group header comes from a category row registered in
			// initViewFirstTime.
			Item item = m_mapViewToItem.get(v); // get item associated with
													// view
			boolean isUpdated = updateCategories(item); // update
			if (!isUpdated)
			{
				// if not updated (event rejected) disaply old view state if you
				// don't do this trick view state will be unknown (can be
				// selected or not).
				((TextViewWithCheckbox) v).setChecked(item.isSelected());
			}
			break;
		}
	}

	/**
	 * Update filters view using passed item. in addition send Event with key item to the controller.
	 * 
	 * @param item
	 *            filter item.
	 * @return true if category updated successfully.
	 */
	private boolean updateCategories(Item item)
	{
		boolean updated = true;
		// At least one category must stay selected. Deselecting the last selected one is refused
		// and no event is sent.
		if (m_model.getCategoriesSelectegCount() <= 1)
		{
			if (item.isSelected())
			{
				updated = false;
			}
		}
		if (updated)
		{
			// The item is toggled before sending, so the "selected" parameter carries the new
			// state.
			item.toggle();
			m_eventCategorySelectedChanged.setParams(EventParamsBuilder.create()
					.addParams("key", item.getKey()).addParams("selected", item.isSelected())
					.build());
			// The controller's reply under "return" holds displayString and selectedCount. A
			// missing count keeps the local one, and a missing string clears the label.
			JSONObject result = m_eventCategorySelectedChanged.notifyEvent().optJSONObject("return");
			Log.d(TAG, "updateCategories: " + result);

			// set categories ui.
			m_model.setDisplayCategory(result.optString("displayString", ""));
			m_model.setCategoriesSelectegCount(result.optInt("selectedCount",
					m_model.getCategoriesSelectegCount()));
			updateDisplayText(R.id.filtersCategoryContainer, m_model.getDisplayCategory());
		}
		return updated;
	}

	/**
	 * Update length seek bar string label and as well send to the controller new MaxLength index.
	 * 
	 * @param progress
	 *            MaxLength index for enocding.
	 */
	private void updateMaxLengthSendEvent(int progress)
	{
		// The seek bar progress is stored as an index, not a length. The controller turns it into
		// the label text under "return"."value"; if that value is missing, the old label stays.
		m_model.setMaxLength(progress);

		EventParamsBuilder params = EventParamsBuilder.create();
		params.addParams("maxLengthIndex", m_model.getMaxLength());

		m_eventMaxLengthChanged.setParams(params.build());
		JSONObject result = m_eventMaxLengthChanged.notifyEvent();

		Log.d(TAG, "updateMaxLength progres: " + progress + " max length: " + m_model.getMaxLength()
				+ " return: " + result);

		m_model.setMaxLegthDisplay(result.optJSONObject("return").optString("value",
				m_model.getMaxLegthDisplay()));
		((TextView) m_rootView.findViewById(R.id.trailFiltersLengthText)).setText(m_model
				.getMaxLegthDisplay());
	}

	/**
	 * Rotate arrow.
	 * 
	 * @param view
	 * @param open
	 */
	private void animationArrow(View view, boolean open)
	{
		if (open)
		{
			openAnimation(view);
		}
		else
		{
			closeAnimation(view);
		}
	}

	/**
	 * rotate arrow 180 to 360 grade in clockwise direction for open state.
	 * 
	 * @param view
	 *            view with arrow.
	 */
	private void openAnimation(View view)
	{
		Log.d(TAG, "openAnimation " + view.findViewById(R.id.groupArrow));

		// Open rotates 180→360 and close rotates 0→180. Since 360° and 0° look the same, each
		// animation starts where the other one ended.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view.findViewById(R.id.groupArrow),
				View.ROTATION, 180f, 360f);
		anim.setDuration(DURATION_FOR_COLLAPS_ANIMATION);
		anim.start();
	}

	/**
	 * Rotate arrow 0 to 180 grade in clockwise for close state.
	 * 
	 * @param view
	 *            view with arrow.
	 */
	private void closeAnimation(View view)
	{
		Log.d(TAG, "closeAnimation " + view.findViewById(R.id.groupArrow));

		ObjectAnimator anim = ObjectAnimator.ofFloat(view.findViewById(R.id.groupArrow),
				View.ROTATION, 0f, 180f);
		anim.setDuration(DURATION_FOR_COLLAPS_ANIMATION);
		anim.start();
	}

	/**
	 * Update seek bar and min max length label for first time. Note that those values can be
	 * changed.
	 */
	private void updateMaxLengthView()
	{
		// The reply under "return" supplies the seek bar max index and the min and middle labels.
		// A missing maxLengthMaxIndex gives 0 through optInt.
		m_eventUpdateMaxLengthAttribute.setParams(EventParamsBuilder.create().addValue(true).build());
		JSONObject result = m_eventUpdateMaxLengthAttribute.notifyEvent();
		result = result.optJSONObject("return");
		((SeekBar) m_rootView.findViewById(R.id.trailFiltersSeekBar)).setMax(result
				.optInt("maxLengthMaxIndex"));
		((TextView) m_rootView.findViewById(R.id.minMaxLengthText)).setText(result
				.optString("minValue"));
		((TextView) m_rootView.findViewById(R.id.middleMaxLengthText)).setText(result
				.optString("middleValue"));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_filters, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		if (item.getItemId() == R.id.resetFilters)
		{
			// The arrow is turned back only when the list is expanded, so a collapsed arrow is not
			// rotated from the wrong angle.
			if (!m_categories.isColapsed())
			{
				closeAnimation(m_rootView.findViewById(R.id.filtersCategoryContainer));
			}
			m_categories.setVisible(false, true);

			m_eventResetFilters.notifyEvent();
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// skip the callback caused by a programmatic update in updateSwitcher.
		if (m_isForceUpdatedSwitch)
		{
			// Consumes the flag set in updateSwitcher, so exactly one programmatic change is
			// skipped.
			m_isForceUpdatedSwitch = false;
		}
		else
		{
			EventWithArg event = null;
			switch (buttonView.getId())
			{
			case R.id.trailFiltersSwitchOfficialController:
				m_model.setOfficial(isChecked);
				event = m_eventOfficialChanged;
				break;
			case R.id.trailFiltersSwitchCircularController:
				m_model.setCircular(isChecked);
				event = m_eventCircularChanged;
				break;
			// Only the three filter switches use this listener, so any id not matched above is the
			// TBT switch.
			default:
				m_model.setTBTMode(isChecked);
				event = m_eventTbtChanged;
				break;
			}
			// The new checked state is sent as the only argument.
			event.setParams(EventParamsBuilder.create().addValue(isChecked).build());
			event.notifyEvent();
		}
	}
}
