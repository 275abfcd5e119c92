package com.renvevik.client.navigation;

import static com.renvevik.client.navigation.NavigationTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.idle;
import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renvevik.client.R;
import com.renvevik.client.activities.SelectLocationActivity;
import com.renvevik.client.activities.TrailPlanningActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a location for the trail list, and planning a trail from the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationAndPlanningTest {

    private static final ControllerNames SELECT = ControllerNames.SelectLocationController;
    private static final ControllerNames PLANNING = ControllerNames.TrailPlanningController;

    @Before
    public void setUp() throws Exception {
        NavigationTest.reset();
    }

    @Test
    public void selectLocationFromTheTrailList() throws Exception {
        fromSplash(false);
        // The trail list is opened through the categories controller, and its select-location
        // button leads to the screen under test.
        act(ControllerNames.TrailCategoriesController, "ActionGoTo", "{'value':'TrailListView'}");
        click(go(), R.id.selectLocationButton);
        SelectLocationActivity select = go();

        act(SELECT, "ActionUpdatePlaceName", "{'value':'Old town'}");
        // The place name goes on a second line under Search here.
        assertEquals("Search here\nOld town", text(select, R.id.select_location_btn));
        clicks(select, "SelectLocationController", new int[] {R.id.select_location_btn, R.id.imageButtonLocation},
                "ButtonSelect", "ButtonFindMe");
        act(SELECT, "ActionShowSelectButton", "{'value':false}");
        assertEquals("I", shown(select, R.id.select_location_btn));

        // Back does not close the screen on its own; it only sends EventBackPressed with an empty
        // payload and leaves the decision to the core.
        select.onBackPressed();
        assertEquals("SelectLocationController EventBackPressed ", lastEvent());
        assertFalse(select.isFinishing());

        act(SELECT, "ActionShowConfirmationDialog", "");
        assertEquals("Save changes?", text(dialog().getWindow().getDecorView(), R.id.alertTitle));
        // The positive button reports true and the neutral button reports false, each as the value
        // of EventConfirmationDialogClick; the dialog is shown again before the second press.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SelectLocationController EventConfirmationDialogClick {'value':true}", lastEvent());
        act(SELECT, "ActionShowConfirmationDialog", "");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("SelectLocationController EventConfirmationDialogClick {'value':false}", lastEvent());

        act(SELECT, "ActionFinish", "");
        assertTrue(select.isFinishing());
    }

    @Test
    public void trailPlanningFromTheNavigationMenu() throws Exception {
        CoreStandIn.setEventReturn("EventPopupMenuItems", "{\"return\":{\"vector\":[{\"value\":\"TrailPlanning\"}]}}");
        openMenu(openNavigation()).getChildAt(0).performClick();
        idle();
        TrailPlanningActivity planning = go();

        act(PLANNING, "ActionShowDialog", "");
        // The popup is found through the application's shadow; its button reuses the
        // select_location_btn id but is labelled Navigate here.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Button here = (Button) popup.getContentView().findViewById(R.id.select_location_btn);
        assertEquals("Navigate here", here.getText().toString());
        // One tap must both ask the core for the trail and dismiss the popup.
        here.performClick();
        idle();
        assertEquals("TrailPlanningController EventFetchPlanningTrail ", lastEvent());
        assertFalse(popup.isShowing());

        act(PLANNING, "ActionUpdateTrailDitails", "{'lengthValue':'8.1','lengthUnits':'km','timeValue':'2:05','timeUnits':'h',"
                + "'climbValue':'310','climbUnits':'m','descentValue':'290','descentUnits':'m'}");
        // Waits 400 ms so the details bar filled by the update has settled at a translation of
        // zero before it is checked.
        idleFor(400);
        assertEquals("8.1 km 2:05 h 310 m 290 m", text(planning, R.id.textTrailDetailsDistance,
                R.id.textTrailDetailsDistanceUnits, R.id.textTrailDetailsTime, R.id.textTrailDetailsTimeUnits,
                R.id.textTrailDetailsClimb, R.id.textTrailDetailsClimbUnits, R.id.textTrailDetailsDescent,
                R.id.textTrailDetailsDescentUnits));
        assertEquals(0f, planning.findViewById(R.id.details_bar_container).getTranslationY(), 0);

        act(PLANNING, "ActionShowProfilesView", "{'profiles':[{'key':'bike','stringName':'Bike'},"
                + "{'key':'foot','stringName':'Walk'}],'selectedProfile':{'key':'foot','stringName':'Walk'}}");
        // The checked row comes from selectedProfile: foot matches the second profile, so position
        // 1 is checked while row 0 shows Bike.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        assertEquals("Bike", dialog().getListView().getAdapter().getItem(0).toString());
        // Clicking row 0 sends that profile back whole, key and name, and closes the dialog.
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("TrailPlanningController EventSetProfile {'key':'bike','stringName':'Bike'}", lastEvent());
        assertFalse(dialog().isShowing());

        // The profile button is the action bar's custom view rather than a view found by id, so it
        // is clicked directly further down.
        Button profile = (Button) planning.getSupportActionBar().getCustomView();
        act(PLANNING, "ActionUpdateProfileText", "{'value':'Bike'}");
        assertEquals("Bike", profile.getText().toString());
        // The relayout the new text brings leaves the shown details up.
        idleFor(100);
        assertEquals(0f, planning.findViewById(R.id.details_bar_container).getTranslationY(), 0);
        clicks(planning, "TrailPlanningController", new int[] {R.id.imageButtonLocation, R.id.imageButtonGO},
                "ButtonFindMe", "ButtonGo");
        profile.performClick();
        assertEquals("TrailPlanningController EventButtonClick {'value':'ButtonProfile'}", lastEvent());

        // TrailError is shown with the common connection error text.
        act(PLANNING, "ActionShowError", "{'value':'TrailError'}");
        assertEquals(planning.getString(R.string.common_dialog_connection_error_text), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        act(PLANNING, "ActionFinish", "");
        assertTrue(planning.isFinishing());
    }
}
