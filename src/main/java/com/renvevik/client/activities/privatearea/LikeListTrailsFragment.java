/*
 * Likes tab of the personal zone, sharing list, click and lifecycle handling with the base
 * fragment.
 */
package com.renvevik.client.activities.privatearea;

import android.os.Bundle;

import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

public class LikeListTrailsFragment extends PersonalZoneFragment {

    /**
     * The type is set in the constructor because the base onCreate uses it to build the helper and
     * the title.
     */
    public LikeListTrailsFragment() {
        m_item = PersonalZoneFragmentType.LikeListTrailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.m_viewAdapter = new ViewAdapter(ControllerNames.LikesTrailListController, this);
    }
}
