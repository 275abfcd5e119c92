/*
 * Downloaded-trails tab of the personal zone, built on the shared base fragment with its header
 * left off.
 */
package com.renvevik.client.activities.privatearea;

import android.os.Bundle;

import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

public class DownloadedListTrailsFragment extends PersonalZoneFragment {
    public DownloadedListTrailsFragment() {
        m_item = PersonalZoneFragmentType.DownloadedListTrailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class never creates a view adapter, so it must be set here before onCreateView
        // calls it.
        super.m_viewAdapter = new ViewAdapter(ControllerNames.DownloadedTrailListController, this);
    }
}
