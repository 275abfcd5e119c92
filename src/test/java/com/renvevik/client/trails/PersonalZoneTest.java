/*
 * Follows the personal-zone tile from the categories screen into PersonalZoneActivity, then walks
 * its four tabs in order. For each tab the test selects it and checks the action-bar subtitle. It
 * pushes a trail list to that tab's own controller and reads the page of the fragment the pager
 * adapter gives for that index. It then taps the first row, checks that the last event names that
 * controller and that TrailDetailsActivity is started. At the end it collects the analytics
 * records named PersonalZone.
 */
package com.renvevik.client.trails;

import static com.renvevik.client.trails.CategoriesAndListTest.*;
import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.PersonalZoneActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The personal zone, opened from the categories' personal-zone tile: one list controller per tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PersonalZoneTest {

    @Test
    public void eachTabShowsItsControllersListAndOpensTrails() throws Exception {
        CategoriesActivity categories = openCategories();
        act(CATEGORIES, "ActionSetModel", categories("", ""));
        RecyclerView tiles = categories.findViewById(R.id.categoryListView);
        // The right half of the first tile row is the personal-zone tile; its click only sends the
        // event, so ActionGoTo is pushed next to open the screen.
        tiles.getChildAt(0).findViewById(R.id.categoryRight).performClick();
        assertEquals("[{'category':'pz'}]", sent("EventCategoryListItemClick"));
        act(CATEGORIES, "ActionGoTo", "{'value':'PersonalZoneView'}");
        PersonalZoneActivity activity = next(categories, PersonalZoneActivity.class);

        // Controllers, titles and tab indexes line up by position, so the arrays must keep the tab
        // order.
        ControllerNames[] controllers = {ControllerNames.HistoryTrailListController,
                ControllerNames.DownloadedTrailListController, ControllerNames.LikesTrailListController,
                ControllerNames.MyTrailListController};
        String[] titles = {"History", "Downloaded", "Likes", "My trails"};
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> logged = new ArrayList<>();
        for (int i = 0; i < controllers.length; i++) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(titles[i], activity.getSupportActionBar().getSubtitle().toString());
            act(controllers[i], "ActionSetModel", trails(""));
            // The view of the fragment the adapter returns for index i holds that tab's own list.
            View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
            RecyclerView list = page.findViewById(R.id.trailListView);
            assertEquals(4, list.getAdapter().getItemCount());
            assertEquals("Ridge", text(list.getChildAt(1), R.id.textNameTrail));
            // Only the history keeps the first group's header above its list.
            assertEquals(i == 0 ? "VNear" : "G", shown(page, R.id.toolbarHeaderConteiner) + text(page, R.id.select_list_view_header));

            list.getChildAt(0).performClick();
            // Only the newest recorded event is checked, so the row tap must be the last thing
            // sent.
            CoreStandIn.Record selected = CoreStandIn.events().get(CoreStandIn.events().size() - 1);
            assertEquals(controllers[i] + " EventTrailListItemSelected {\"uuid\":\"t1\",\"source\":\"osm\"}", selected.toString());
            assertEquals("TrailDetailsActivity", started(activity));
        }
        for (CoreStandIn.Record record : CoreStandIn.analytics()) {
            if (record.m_id.equals("PersonalZone")) {
                logged.add(record.m_json);
            }
        }
        // History, the first tab, adds no entry; the other three tabs log in tab order.
        assertEquals("[{\"tab\":\"downloaded\"}, {\"tab\":\"likes\"}, {\"tab\":\"my\"}]", logged.toString());
    }
}
