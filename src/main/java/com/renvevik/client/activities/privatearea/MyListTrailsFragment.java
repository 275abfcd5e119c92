/*
 * Own-trails tab of the personal zone, which wires the base fragment to the my-trail-list
 * controller.
 */
package com.renvevik.client.activities.privatearea;

import android.os.Bundle;

import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

public class MyListTrailsFragment extends PersonalZoneFragment {
    public MyListTrailsFragment() {
        m_item = PersonalZoneFragmentType.MyListTrailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before onCreateView, which calls the view adapter without a
        // null check.
        super.m_viewAdapter = new ViewAdapter(ControllerNames.MyTrailListController, this);
    }
}
