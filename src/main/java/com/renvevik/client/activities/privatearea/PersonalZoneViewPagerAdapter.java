/*
 * Pager adapter for the personal zone. It builds one instance of each tab fragment up front and
 * answers each position query by indexing that list and reading the fragment's title or type.
 */
package com.renvevik.client.activities.privatearea;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonalZoneViewPagerAdapter extends FragmentPagerAdapter {
    List<PersonalZoneFragment> m_fragmentList = new ArrayList<>(PersonalZoneFragmentType.values().length);

    public PersonalZoneViewPagerAdapter(FragmentManager fm) {
        super(fm);
        // Insertion order fixes the tab positions: 0 history, 1 downloaded, 2 likes, 3 my trails.
        // This differs from the enum's declaration order.
        m_fragmentList.add(new HistoryListTrailsFragment());
        m_fragmentList.add(new DownloadedListTrailsFragment());
        m_fragmentList.add(new LikeListTrailsFragment());
        m_fragmentList.add(new MyListTrailsFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return m_fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return m_fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is empty until the fragment's onCreate has run, because getTitle returns a
        // string cached there.
        return m_fragmentList.get(position).getTitle();
    }

    public @DrawableRes
    int getPageIcon(int position) {
        return m_fragmentList.get(position).getItemType().m_drawableRes;
    }
    public @StringRes int getPageResTitle(int position) {
        return m_fragmentList.get(position).getItemType().m_title;
    }
    public String getAnalyticsName(int position) {
        return m_fragmentList.get(position).getItemType().m_stringName;
    }
}
