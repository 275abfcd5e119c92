/*
 * Tests NavigationActivity and holds the static helpers that AlertsTest and GpsPromptTest import.
 * fromSplash signs in through CoreBridge and can keep a current trail id; it then runs the splash,
 * and go opens what the splash started, keeping the front activity in s_front. go follows the
 * system's order of lifecycle steps and can be called again to move on to the next screen. Tests
 * send core actions with act, check views with shown, text and panel, and read what the app sent
 * with lastEvent and count. reset must run before each test, because CoreStandIn and the activity
 * count are static.
 */
package com.renvevik.client.navigation;

import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static com.renvevik.client.trails.CategoriesAndListTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract.Methods;
import com.renvevik.client.R;
import com.renvevik.client.Renvevik;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.FinishScreenActivity;
import com.renvevik.client.activities.NavigationActivity;
import com.renvevik.client.activities.PersonalZoneActivity;
import com.renvevik.client.activities.SettingsActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.activities.TrailDetailsActivity;
import com.renvevik.client.activities.TrailPlanningActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The navigation screen as the splash (a current trail kept) and the categories open it, with the
 * core stand-in playing MapController.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The controller that the navigation screen's actions come from and its events go to.
     */
    static final ControllerNames MAP = ControllerNames.MapController;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The core stand-in and the app's activity count (a static that outlives each test). */
    static void reset() throws Exception {
        CoreStandIn.reset();
        // The count is a static of the app and outlives each test, so the activities of an earlier
        // test would otherwise stay counted.
        Field count = Renvevik.class.getDeclaredField("m_activitiesCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The last event the app sent but layout areas, as "controller event json" with ' for ". */
    static String lastEvent() {
        // Walks back from the newest event, skipping any whose id contains "Area"; e.g. with
        // events [EventButtonClick, EventLayoutArea] it returns the click.
        List<CoreStandIn.Record> events = CoreStandIn.events();
        int i = events.size() - 1;
        while (events.get(i).m_id.contains("Area")) {
            i--;
        }
        // Swaps " for ' so expected strings can be written in Java without escapes, e.g.
        // {"value":4} becomes {'value':4}.
        return events.get(i).toString().replace('"', '\'');
    }

    /** Clicks each view and checks the click event the controller got. */
    static void clicks(Activity activity, String controller, int[] ids, String... tags) {
        // tags must be at least as long as ids, and in the same order.
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            assertEquals(controller + " EventButtonClick {'value':'" + tags[i] + "'}", lastEvent());
        }
    }

    /** The class name of the activity this one started last. */
    static String started(Activity activity) {
        // Consumes the started intent, so two calls report two different starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The visibility of each view, as V, I or G. */
    static String shown(Activity activity, int... ids) {
        String shown = "";
        for (int id : ids) {
            shown += "VIG".charAt(activity.findViewById(id).getVisibility() / 4);
        }
        return shown;
    }

    static long count(String eventId) {
        return CoreStandIn.events().stream().filter(record -> record.m_id.equals(eventId)).count();
    }

    /** The texts of the views, joined by spaces. */
    static String text(View root, int... ids) {
        String text = "";
        for (int id : ids) {
            // Each text is added with a leading space, e.g. "12.5" then "km" gives " 12.5 km".
            text += " " + ((TextView) root.findViewById(id)).getText();
        }
        // Cuts the first space; this needs at least one id, since the substring fails on an empty
        // string.
        return text.substring(1);
    }

    static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    static AlertDialog dialog() {
        // The latest dialog, or null when none has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The activity in front, as the system keeps it. */
    static ActivityController<? extends Activity> s_front;

    /**
     * Opens the activity that the front one started last, as the system does: the front one pauses,
     * the new one comes up, then the old one stops, and is destroyed when it finished or the new
     * one cleared the task.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T go() throws Exception {
        ActivityController<? extends Activity> from = s_front;
        // Consumes the front activity's latest start, so each go opens only one new activity.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        from.pause();
        // The class comes from the intent's component, so any activity the app starts can be
        // opened.
        s_front = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        from.stop();
        // An activity that is still alive, for example the categories below the map, stays stopped
        // rather than destroyed.
        if (from.get().isFinishing() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            from.destroy();
        }
        idle();
        return (T) s_front.get();
    }

    /**
     * Signs in, starts the splash and opens what it goes to: the map with a current trail, else the
     * categories.
     */
    static <T extends Activity> T fromSplash(boolean isTrailKept) throws Exception {
        // Signing up and in through CoreBridge makes the splash find a signed-in user and skip the
        // login.
        CoreBridge.invoke(Methods.AuthenticationSignUp, "{\"email\":\"ann@x.org\",\"userName\":\"ann\",\"password\":\"pw\"}");
        CoreBridge.invoke(Methods.AuthenticationAuthenticate, "{\"userName\":\"ann\",\"password\":\"pw\"}");
        if (isTrailKept) {
            // A current trail id makes the splash go to the map instead of the categories.
            CoreStandIn.setValue(Methods.TrailSelectionGetCurrentTrailId, "trail-7");
        }
        s_front = Robolectric.buildActivity(SplashActivity.class).setup();
        // 3000 ms of looper time lets the splash reach the point where it starts the next screen.
        idleFor(3000);
        return go();
    }

    static NavigationActivity openNavigation() throws Exception {
        return fromSplash(true);
    }

    /** A top panel's three items as "value units" joined by |. */
    static String panel(Activity nav, int panel) {
        String items = "";
        // Items in the order distance, time, climb, e.g. "12.5 km|3:10 h|420 m".
        for (int item : new int[] {R.id.navigationDistItem, R.id.navigationTimeItem, R.id.navigationClimbItem}) {
            View view = nav.findViewById(panel).findViewById(item);
            items += "|" + text(view, R.id.navigationTabItemTextValue, R.id.navigationTabItemTextUnits);
        }
        // Cuts the leading "|" that the loop adds before the first item.
        return items.substring(1);
    }

    @Test
    public void buttonsPanelsTitleAndBackGoToAndFromTheCore() throws Exception {
        NavigationActivity nav = openNavigation();
        // Each button only sends its click to MapController, with the tag given in the same
        // position.
        clicks(nav, "MapController", new int[] {R.id.findMeBtn, R.id.locationModeButton, R.id.restartPlaybackButton,
                R.id.alertsShowBtn, R.id.recordingBtn}, "ButtonFindMe", "ButtonLocationUpMode", "ButtonRestartPlayback",
                "ButtonReport", "ButtonRecording");

        act(MAP, "ActionUpdateRemaining", "{'textColor':{'r':1,'g':0,'b':0},'distLeftValue':'12.5','distLeftUnits':'km',"
                + "'etrValue':'3:10','etrUnits':'h','climbLeftValue':'420','climbLeftUnits':'m'}");
        act(MAP, "ActionUpdateAccumulated", "{'accDistValue':'4.2','accDistUnits':'km','accDurationValue':'1:05',"
                + "'accDurationUnits':'h','accClimbValue':'130','accClimbUnits':'m'}");
        assertEquals("12.5 km|3:10 h|420 m", panel(nav, R.id.navigationRemainingPanel));
        assertEquals("4.2 km|1:05 h|130 m", panel(nav, R.id.navigationRecordingPanel));
        // The test expects a colour with r=1 and g=b=0 to become opaque red, 0xFFFF0000, on the
        // first value text of the remaining panel.
        assertEquals(0xFFFF0000, ((TextView) nav.findViewById(R.id.navigationRemainingPanel)
                .findViewById(R.id.navigationTabItemTextValue)).getCurrentTextColor());

        act(MAP, "ActionUpdateInstruction", "{'distance':'200 m','instruction':'navigation_record'}");
        assertEquals("200 m", text(nav, R.id.navigationInstractionTextView));
        // The instruction's name is looked up as a drawable resource of the same name.
        assertEquals(R.drawable.navigation_record, shadowOf(((ImageView) nav.findViewById(
                R.id.navigationInstractionImageView)).getDrawable()).getCreatedFromResId());

        act(MAP, "ActionUpdateAlert", "{'backgroundColor':{'r':0,'g':0,'b':1},'text':'Off the trail'}");
        assertEquals("Off the trail", text(nav, R.id.textDeviation));
        assertEquals(0xFF0000FF, ((ColorDrawable) nav.findViewById(R.id.navigationDeviationPanel).getBackground()).getColor());

        act(MAP, "ActionUpdateTitle", "{'category':'Hiking','trail':'Ridge loop'}");
        assertEquals("Ridge loop Hiking", text(nav, R.id.title, R.id.subtitle));

        nav.onBackPressed();
        assertEquals("MapController EventBackPressed ", lastEvent());
        // Back is only passed on to the core; the screen stays until the core finishes it.
        assertFalse(nav.isFinishing());
    }

    @Test
    public void categoriesNavigationViewOpensTheMapAndFinishThereKeepsTheCategories() throws Exception {
        // No trail is kept, so the splash opens the categories.
        CategoriesActivity categories = fromSplash(false);
        act(ControllerNames.TrailCategoriesController, "ActionGoTo", "{'value':'NavigationView'}");
        // go keeps the categories alive below the map, because they did not finish and the intent
        // does not clear the task.
        NavigationActivity nav = go();
        clicks(nav, "MapController", new int[] {R.id.findMeBtn}, "ButtonFindMe");

        // The categories are still below, so another value only finishes the map.
        act(MAP, "ActionFinish", "{'value':'CategoriesView'}");
        assertTrue(nav.isFinishing());
        assertNull(shadowOf(nav).getNextStartedActivity());
        assertFalse(categories.isFinishing());
    }

    @Test
    public void finishOpensTheScreenItNames() throws Exception {
        // Each finish value paired with the screen it starts.
        Class<?>[] screens = {TrailDetailsActivity.class, FinishScreenActivity.class, CategoriesActivity.class};
        String[] values = {"TrailDetails", "FinishScreen", "StopNavigation"};
        NavigationActivity nav = openNavigation();
        for (int i = 0; i < values.length; i++) {
            act(MAP, "ActionFinish", "{'value':'" + values[i] + "'}");
            assertEquals(screens[i].getName(), started(nav));
            // The same activity is used on each pass; started() consumes one start per pass.
            assertTrue(nav.isFinishing());
        }
    }

    @Test
    public void recordingStateSwapsTheButtonAndPausedOpensTheDialog() throws Exception {
        NavigationActivity nav = openNavigation();
        ImageButton button = (ImageButton) nav.findViewById(R.id.recordingBtn);
        String[] states = {"Recording", "Stopped", "Paused"};
        int[] images = {R.drawable.navigation_pause, R.drawable.navigation_record, R.drawable.navigation_pause};
        int[] backgrounds = {R.drawable.background_btn_navigation_green, R.drawable.background_btn_navigation_red,
                R.drawable.background_btn_navigation_green};
        // Recording and Paused show the pause image on green, Stopped the record image on red.
        for (int i = 0; i < states.length; i++) {
            act(MAP, "ActionUpdateRecordingState", "{'activityRecordingState':'" + states[i] + "'}");
            assertEquals(images[i], shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(backgrounds[i], shadowOf(button.getBackground()).getCreatedFromResId());
            // Only Paused puts the panel with the resume button into the recording container.
            assertEquals(i == 2, nav.findViewById(R.id.recordingDialogConteiner).findViewById(R.id.recordingPanelResumeBtn) != null);
        }
    }

    @Test
    public void panelVisibilityAndAnUnknownInstructionImage() throws Exception {
        NavigationActivity nav = openNavigation();
        act(MAP, "ActionUpdateInstruction", "{'distance':'80 m','instruction':'navigation_pause'}");
        // An image name the app does not have leaves the panel as it was.
        act(MAP, "ActionUpdateInstruction", "{'distance':'50 m','instruction':'no_such_turn'}");
        assertEquals("80 m", text(nav, R.id.navigationInstractionTextView));

        int[] panels = {R.id.navigationInstractionPanel, R.id.debugConteiner, R.id.navigationDeviationPanel,
                R.id.navigationRemainingPanel, R.id.navigationRecordingPanel};
        // Not animated: Instruction false gives G, DebugPanel true V, Alert false I,
        // RemainingContent true V, AccumulatedContent false I, so "GVIVI".
        act(MAP, "ActionUpdateTopPanelsVisibility", "{'topPanelsVisibility':{'Instruction':false,'DebugPanel':true,"
                + "'Alert':false,'RemainingContent':true,'AccumulatedContent':false},'animated':false}");
        assertEquals("GVIVI", shown(nav, panels));
        // Animated updates slide the panels and leave the debug panel alone.
        act(MAP, "ActionUpdateTopPanelsVisibility", "{'topPanelsVisibility':{'Instruction':true,'DebugPanel':false,"
                + "'RemainingContent':false,'AccumulatedContent':true},'animated':true}");
        idleFor(400);
        // Animated: Instruction shows, debug stays V as before, Alert is missing and stays I,
        // Remaining false goes G and Accumulated true goes V, so "VVIGV".
        assertEquals("VVIGV", shown(nav, panels));
    }

    @Test
    public void finishQuestionSendsTheAnswer() throws Exception {
        openNavigation();
        act(MAP, "ActionShowFinishActivityQuestion", "");
        // The question's text is checked as a literal English string.
        assertEquals("Do you want to finish this activity?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("MapController EventShowFinishActivityResponse {'value':true}", lastEvent());
        act(MAP, "ActionShowFinishActivityQuestion", "");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("MapController EventShowFinishActivityResponse {'value':false}", lastEvent());
    }

    /** Opens the menu and returns its rows once laid out. */
    static RecyclerView openMenu(NavigationActivity nav) {
        // Picks the options item that opens the popup menu, then finds the popup's row list.
        shadowOf(nav).clickMenuItem(R.id.popup_menu);
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.popup_menu_recyclerview);
        // The RecyclerView creates its rows only when measured and laid out, so without this step
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void menuShowsTheCoreItemsAndEachDoesItsJob() throws Exception {
        // The return the core gives for EventPopupMenuItems: six items, the last disabled; the '
        // are turned into " to make valid JSON.
        CoreStandIn.setEventReturn("EventPopupMenuItems", ("{'return':{'vector':[{'value':'StopNav'},{'value':'ShowTrail'},"
                + "{'value':'PersonalZone'},{'value':'TrailPlanning'},{'value':'SettingItem'},{'value':'MapView','enabled':false}]}}")
                .replace('\'', '"'));
        NavigationActivity nav = openNavigation();
        RecyclerView list = openMenu(nav);
        assertEquals("MapController EventPopupMenuItems {'value':true}", lastEvent());
        // One row per item the core returned.
        assertEquals(6, list.getChildCount());
        assertEquals("Stop navigation", text(list.getChildAt(0), R.id.menu_item_text));
        assertFalse(list.getChildAt(5).findViewById(R.id.menu_item_text).isEnabled());
        // A disabled row does nothing.
        list.getChildAt(5).performClick();
        idle();
        // The popup is still open after the disabled row was clicked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        String[] events = {"EventStopNavigation", "EventShowTrail"};
        for (int i = 0; i < events.length; i++) {
            // The menu is opened again before each pick, so every click goes to a fresh list.
            openMenu(nav).getChildAt(i).performClick();
            idle();
            assertEquals("MapController " + events[i] + " ", lastEvent());
        }
        Class<?>[] screens = {PersonalZoneActivity.class, TrailPlanningActivity.class, SettingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows 2 to 4 start the personal zone, trail planning and settings screens, in that
            // order.
            openMenu(nav).getChildAt(2 + i).performClick();
            idle();
            assertEquals(screens[i].getName(), started(nav));
        }
        // No other start was left over from the menu picks.
        assertNull(shadowOf(nav).getNextStartedActivity());
    }
}
