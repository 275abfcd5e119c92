/*
 * Enumerates the four personal-zone tabs, pairing each one with a title string resource, a tab
 * icon drawable and a short lowercase name; the pager adapter reads these to label tabs and to
 * report analytics names.
 */
package com.renvevik.client.activities.privatearea;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.renvevik.client.R;

public enum PersonalZoneFragmentType {
    HistoryListTrailsFragment(R.string.common_history, R.drawable.trail_list_tab_history,"history"),
    LikeListTrailsFragment(R.string.common_likes, R.drawable.trail_list_tab_likes,"likes"),
    DownloadedListTrailsFragment(R.string.common_downloaded, R.drawable.trail_list_tab_downloaded,"downloaded"),
    MyListTrailsFragment(R.string.common_my_trails, R.drawable.trail_list_tab_my,"my");

    final
    @DrawableRes int m_drawableRes;
    final
    @StringRes int m_title;
    final String m_stringName;

    /**
     * The arguments come in the order title then drawable, which differs from the order the fields
     * are declared in.
     */
    PersonalZoneFragmentType(@StringRes int title, @DrawableRes int drawable,String stringName) {
        m_title = title;
        m_drawableRes = drawable;
        m_stringName = stringName;
    }
}
