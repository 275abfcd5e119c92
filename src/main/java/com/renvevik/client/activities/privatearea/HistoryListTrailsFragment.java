/*
 * History tab of the personal zone; it is the only tab that turns on the scrolling header.
 */
package com.renvevik.client.activities.privatearea;

import android.os.Bundle;

import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

public class HistoryListTrailsFragment extends PersonalZoneFragment {
    public HistoryListTrailsFragment() {
        m_item = PersonalZoneFragmentType.HistoryListTrailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.m_viewAdapter = new ViewAdapter(ControllerNames.HistoryTrailListController, this);
        // Must run before onCreateView, which reads this flag to attach the scroll listener;
        // updateHeader ignores text while it is false.
        setEnableHeader(true);
    }
}
