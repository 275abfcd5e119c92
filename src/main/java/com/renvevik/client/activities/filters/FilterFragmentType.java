package com.renvevik.client.activities.filters;

/**
 * Enum for filter menu items.
 * using this you can handle particular menu items and define what 
 * fragment you are using on fragment activity (builder).
 */
public enum FilterFragmentType
{
	/**
	 * The only constant; FiltersFragment hands it to setItemFragment in its constructor.
	 */
	MainFilterFragment;
}
