package com.renvevik.client.activities.selecttrail;

/**
 * Enums for types of trail selection fragment
 */
public enum SelectTrailsFragmentsType {
	/**
	 * Identifies which trail selection screen a fragment is; passed to setItemFragment.
	 */
	SelectTrailFragment, TrailDetailsFragment, CategoriesFragment 
}
