package com.renvevik.client.activities.filters;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is view layer of model.
 * Properties are set from the controller's JSON model and
 * displayed on UI. Also
 * using this properties you can set new properties and send them to the controller.
 */
public class FiltersModel
{
	public static final String TAG = FiltersModel.class.getSimpleName();

	/**
	 * represent filter item.
	 */
	public static class Item 
	{
		private String m_key;
		private String m_displayName;
		private boolean m_selected;
		
		public Item(String key, String displayName, boolean selected)
		{
			m_key = key;
			m_displayName = displayName;
			m_selected = selected;
		}
		
		/**
		 * A missing isSelected counts as selected. A missing key or display name becomes an empty
		 * string.
		 */
		public Item(JSONObject item)
		{
			m_key = item.optString("key", "");
			m_displayName = item.optString("displayName", "");
			m_selected = item.optBoolean("isSelected", true);
		}
		
		public String getKey()
		{
			return m_key;
		}
		
		public String getDisplayName()
		{
			return m_displayName;
		}
		
		public boolean isSelected()
		{
			return m_selected;
		}
		
		public void setSelected(boolean selected)
		{
			m_selected = selected;
		}
		
		public void toggle()
		{
			m_selected = !m_selected;
		}
	}
	
	/** list of filter items. */
	private List<Item> m_categoriesData = null;
	
	/** representing how many items selected by user. */
	private int m_categoriesSelectegCount = 1;
	
	/** displays string for items. */
	private String m_displayCategory = "";
	
	// can be: null(if properties is null mean we don't need display on UI), false, true.
	private Boolean m_circular = null;
	private Boolean m_tbt_mode = null;
	private Boolean m_official = null;
	
	/** shows length of seek bar. */
	private String m_maxLegthDisplay = "";
	
	/** current max length index. */
	private int m_maxLength = -1;
	
	/**
	 * is initialized really means we are already updated.
	 * @return true if model initialized.
	 */
	public boolean isInit()
	{
		// True after the first updateFilterModel call.
		return m_categoriesData != null;
	}
	
	/**
	 * All properties of model are set in this method more precisely we need call this method
	 * for updating model.
	 * @param model model values.
	 */
	public void updateFilterModel(JSONObject model)
	{
		JSONArray tempArray;
		// The list is allocated once, sized by the first categories array, and reused afterwards.
		// The first model must contain a categories array.
		if(!isInit()) // make one time data for reducing data allocation.
		{
			tempArray = model.optJSONArray("categories");
			m_categoriesData = new ArrayList<Item>(tempArray.length());
		}
		
		// Falls back to 1 when the controller leaves out the count.
		m_categoriesSelectegCount = model.optInt("selectedCategoriesCount", 1);
		m_displayCategory = model.optString("categoriesDisplayString", "");
		
		// "Selected" gives true, "Unselected" gives false, and any other or missing value gives
		// null, which hides that switch.
		setCircular(model.optString("isCircular", ""));
		setTBTMode(model.optString("isTbt", ""));
		setOfficial(model.optString("isOfficial", ""));
		
		m_maxLegthDisplay = model.optString("maxLengthDisplayString", "");
		// -1 when the controller gives no current index.
		m_maxLength = model.optInt("maxLengthCurrentIndex", -1);
		
		tempArray = model.optJSONArray("categories");
		// Cleared and refilled with new Item objects, so Items handed out earlier no longer belong
		// to the list.
		m_categoriesData.clear();
		for(int i = 0; i < tempArray.length(); i++)
		{
			JSONObject temp = tempArray.optJSONObject(i);
			// Non-object entries are skipped, so the list can be shorter than the JSON array.
			if(temp != null)
			{
				m_categoriesData.add(new Item(temp));
			}
		}
	}
	
	/**
	 * Returns the live list that updateFilterModel refills.
	 */
	public List<Item> getCategoriesData() {
		return m_categoriesData;
	}
	
	public void printAll()
	{
		Log.d(TAG, "Categories: ");
		for (Item item : m_categoriesData)
		{
			Log.d(TAG, "Item: key: " + item.getKey() + " value: " +item.getDisplayName());
		}
	}

	public String getDisplayCategory() {
		return m_displayCategory;
	}

	public int getCategoriesSelectegCount() {
		return m_categoriesSelectegCount;
	}

	public void setDisplayCategory(String displayCategory) {
		this.m_displayCategory = displayCategory;
	}

	public void setCategoriesSelectegCount(int categoriesSelectegCount) {
		this.m_categoriesSelectegCount = categoriesSelectegCount;
	}

	@Nullable
	public Boolean isCircular() {
		return m_circular;
	}

	public void setCircular(String circular) {
		m_circular = getBooleanFromTernaryProperty(circular);
	}

	/**
	 * Used for user toggles; these overloads never set the hidden (null) state.
	 */
	public void setCircular(boolean circular) {
		m_circular = circular;
	}

	@Nullable
	public Boolean isTBTMode() {
		return m_tbt_mode;
	}

	public void setTBTMode(boolean tBT_Mode) {
		m_tbt_mode = tBT_Mode;
	}

	public void setTBTMode(String tBT_Mode) {
		m_tbt_mode = getBooleanFromTernaryProperty(tBT_Mode);
	}
	
	public void setOfficial(String official) {
		m_official = getBooleanFromTernaryProperty(official);
	}

	public void setOfficial(boolean official) {
		m_official = official;
	}

	@Nullable
	public Boolean isOfficial() {
		return m_official;
	}

	public String getMaxLegthDisplay() {
		return m_maxLegthDisplay;
	}

	public void setMaxLegthDisplay(String maxLegthDisplay) {
		m_maxLegthDisplay = maxLegthDisplay;
	}

	public int getMaxLength() {
		return m_maxLength;
	}

	public void setMaxLength(int maxLength) {
		m_maxLength = maxLength;
	}
	
	/**
	 * create Boolean properties by passed value.
	 * @param value value for case.
	 * @return null if not switcher.
	 */
	private Boolean getBooleanFromTernaryProperty(String value)
	{
		Boolean property;
		// A switch on a null String throws NullPointerException; the callers pass optString
		// results with a "" fallback.
		switch (value)
		{
		case "Selected":
			property = true;
			break;
		case "Unselected":
			property = false;
			break;
		default: // any other value means hidden.
			property = null;
			break;
		}
		return property;
	}
}
