/*
 * Drives the launch path and the first two trail screens under Robolectric. The app is signed in
 * through CoreBridge and started from its launcher intent at the splash, and each next screen is
 * built from the intent the previous one started. act() plays the core by invoking a controller
 * action with JSON and idle() runs the main looper. sent(), text() and shown() turn the recorded
 * events and the views into short strings for assertions. JSON here is written with single quotes
 * that act() converts, and tile(), categories(), trail() and trails() build the models.
 */
package com.renvevik.client.trails;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract.Methods;
import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.SearchTrailsListActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The categories and the searchable trail list, reached from the start as the app reaches them;
 * the core stand-in plays the core. The static helpers serve the other trail tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CategoriesAndListTest {

    static final ControllerNames CATEGORIES = ControllerNames.TrailCategoriesController;
    static final ControllerNames LIST = ControllerNames.SearchableTrailListController;

    /** Resets the core, signs up and in through it, launches the app and opens the screen the splash picks. */
    static CategoriesActivity openCategories() throws Exception {
        // Resetting first gives each caller a fresh core whose recorded events start empty. Here
        // credentials go through the JSONObject form of invoke rather than a JSON string.
        CoreStandIn.reset();
        CoreBridge.invoke(Methods.AuthenticationSignUp,
                new JSONObject().put("email", "h@x.org").put("userName", "hiker").put("password", "pw"));
        CoreBridge.invoke(Methods.AuthenticationAuthenticate, new JSONObject().put("userName", "hiker").put("password", "pw"));
        return launchToCategories();
    }

    /** Launches the app, signed in, and opens the categories that the splash goes to. */
    public static CategoriesActivity launchToCategories() {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is the one a launcher sends, so the splash starts as
        // it would on a device.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Moves the main looper clock three seconds ahead, so the splash's delayed start of its
        // next screen has run before next() reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash, CategoriesActivity.class);
    }

    static SearchTrailsListActivity openList() throws Exception {
        CategoriesActivity categories = openCategories();
        act(CATEGORIES, "ActionGoTo", "{'value':'TrailListView'}");
        return next(categories, SearchTrailsListActivity.class);
    }

    /** Opens the activity that from started last, with the app's own intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each start is
        // seen once, and if nothing was started the null fails at getComponent(). setup() creates,
        // starts and resumes the activity, and idle() then runs whatever it posted.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The simple class name of the activity that from started last. */
    static String started(Activity from) {
        // This also removes the started intent. The text after the last dot is the simple name, so
        // com.renvevik.client.activities.SettingsActivity gives SettingsActivity.
        String name = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void idle() {
        // ShadowLooper.idle() runs only the tasks due now without moving the clock, which is why
        // the splash needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The core calls the controller's action; ' stands for " in the JSON. */
    public static void act(ControllerNames controller, String action, String json) {
        // Every ' becomes ", which turns the single-quoted JSON in these tests into valid JSON; an
        // apostrophe meant as text would be converted too. Calls with ordinary double-quoted JSON
        // pass through unchanged, and idle() lets the posted UI updates run before assertions.
        CoreStandIn.controller(controller).invokeAction(action, json.replace('\'', '"'));
        idle();
    }

    /** The JSON of each event with this id that the app sent, with ' for " and - for none. */
    static String sent(String eventId) {
        List<String> jsons = new ArrayList<>();
        for (CoreStandIn.Record record : CoreStandIn.events()) {
            // Matches on event id across all controllers, unlike SettingsTest.sent. Empty JSON
            // becomes - and every " becomes ', so results compare with single-quoted literals, and
            // List.toString joins them as "[a, b]".
            if (record.m_id.equals(eventId)) {
                jsons.add(record.m_json.isEmpty() ? "-" : record.m_json.replace('"', '\''));
            }
        }
        return jsons.toString();
    }

    /** The texts of the views, joined by |. */
    static String text(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The first text gets no separator, so two views reading A and B give "A|B". An id
            // whose view is missing or is not a TextView throws.
            texts.append(texts.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** V, I or G for each view: visible, invisible, gone. */
    static String shown(View root, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append("VIG".charAt(root.findViewById(id).getVisibility() / 4));
        }
        return shown.toString();
    }

    static AlertDialog dialog(Activity activity) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // A dialog that was dismissed while its fragment remains counts as no dialog here. That
        // lets tests expect null after a press or a move to another screen.
        return fragment == null || !fragment.getDialog().isShowing() ? null : (AlertDialog) fragment.getDialog();
    }

    static String title(AlertDialog dialog) {
        // The title is looked up in the dialog window's decor view under the alertTitle id.
        return text(dialog.getWindow().getDecorView(), R.id.alertTitle);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Clicks a row of the popup menu shown last. */
    static void popupItem(int index) {
        // The first idle lets the popup opened by the menu click appear. The index picks a child
        // of the popup's RecyclerView, so it has to be a laid-out row.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RecyclerView) popup.getContentView().findViewById(R.id.popup_menu_recyclerview)).getChildAt(index).performClick();
        idle();
    }

    static String tile(String key, String name, String url, boolean selected) {
        // isSelected is written unquoted as a JSON boolean; the other fields are strings.
        return "{'key':'" + key + "','displayName':'" + name + "','imageUrl':'" + url + "','isSelected':" + selected + "}";
    }

    static String categories(String mapUrl, String bikeUrl) {
        // The map and personal-zone tiles go in their own fields and only bike is selected, which
        // the categories test reads back as the V and G of the selected marks.
        return "{'map':" + tile("map", "Map", mapUrl, false) + ",'personalZone':" + tile("pz", "Mine", "", false)
                + ",'categories':[" + tile("bike", "Bike", bikeUrl, true) + "," + tile("hike", "Hike", "", false) + "]}";
    }

    /** A trail of the list; a circular one is also official, downloaded and liked by some. */
    static String trail(String uuid, String name, boolean circular, String imageUrl) {
        // circular also sets isPublished, isCircular, isOfficial and isDownloaded, and only then
        // is likesCount "3". A non-circular trail gets an empty likes count and is unpublished.
        return "{'trailIdentifier':{'uuid':'" + uuid + "','source':'osm'},'category':'Hike','name':'" + name
                + "','contributor':'Ann','isPublished':" + circular + ",'isCircular':" + circular + ",'isOfficial':"
                + circular + ",'length':'12 km','time':'3 h','climb':'400 m','imageUrl':'" + imageUrl
                + "','travelCount':'7','likesCount':'" + (circular ? "3" : "") + "','isTravelled':true,'isLiked':false,"
                + "'isDownloaded':" + circular + "}";
    }

    static String trails(String imageUrl) {
        // There are two groups: Near holds t1 and t2, Far holds t3, and only t1 carries the image
        // URL.
        return "{'scrollToTop':true,'listItemGroup':[{'groupHeaderText':'Near','items':[" + trail("t1", "Lake loop", true, imageUrl)
                + "," + trail("t2", "Ridge", false, "") + "]},{'groupHeaderText':'Far','items':[" + trail("t3", "Coast", true, "") + "]}]}";
    }

    @Test
    public void categoriesShowTheModelSendClicksAndGoTo() throws Exception {
        CategoriesActivity activity = openCategories();
        act(CATEGORIES, "ActionSetModel", categories("", ""));
        RecyclerView list = activity.findViewById(R.id.categoryListView);
        // There are three rows: the first holds the map and personal-zone tiles side by side, then
        // there is one row per category.
        assertEquals(3, list.getChildCount());
        View tiles = list.getChildAt(0);
        assertEquals("Map|Mine|Bike|Hike", text(tiles.findViewById(R.id.categoryLeft), R.id.categoryText) + "|"
                + text(tiles.findViewById(R.id.categoryRight), R.id.categoryText) + "|"
                + text(list.getChildAt(1), R.id.categoryText) + "|" + text(list.getChildAt(2), R.id.categoryText));
        assertEquals("VG", shown(list.getChildAt(1), R.id.categoryImageSelected) + shown(list.getChildAt(2), R.id.categoryImageSelected));
        // A model without its map and personal zone is only logged: the list stays as it was.
        act(CATEGORIES, "ActionSetModel", "{'categories':[]}");
        assertEquals(3, list.getChildCount());

        // Row 2 is hike and the left tile is map, which gives the two EventCategoryListItemClick
        // values in click order.
        list.getChildAt(2).performClick();
        tiles.findViewById(R.id.categoryLeft).performClick();
        assertEquals("[{'category':'hike'}, {'category':'map'}]", sent("EventCategoryListItemClick"));
        String[] views = {"TrailList", "Settings", "PersonalZone", "Navigation"};
        String[] screens = {"SearchTrailsListActivity", "SettingsActivity", "PersonalZoneActivity", "NavigationActivity"};
        // Each GoTo value is the view name plus View. started() removes each start, so every step
        // of the loop checks exactly one screen.
        for (int i = 0; i < views.length; i++) {
            act(CATEGORIES, "ActionGoTo", "{'value':'" + views[i] + "View'}");
            assertEquals(screens[i], started(activity));
        }
    }

    @Test
    public void categoriesLocationDialogMenuAndBack() throws Exception {
        CategoriesActivity activity = openCategories();
        act(CATEGORIES, "ActionShowDialogNoLocation", "");
        assertEquals("Searching for your location…", title(dialog(activity)));
        // The neutral button cancels and sends EventDialogNoLocationCancel with empty JSON, which
        // sent() shows as -.
        press(dialog(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[-]", sent("EventDialogNoLocationCancel"));
        // A move to another screen closes the dialog first.
        act(CATEGORIES, "ActionShowDialogNoLocation", "");
        act(CATEGORIES, "ActionGoTo", "{'value':'SettingsView'}");
        assertNull(dialog(activity));

        // The toolbar menu item opens the popup, whose row 0 sends SettingsView.
        shadowOf(activity).clickMenuItem(R.id.popup_menu);
        popupItem(0);
        assertEquals("[{'value':'SettingsView'}]", sent("EventClickOnMenuItem"));

        // Back does not finish at once but shows the Exit dialog; only its positive button
        // finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals("Exit", title(dialog(activity)));
        assertFalse(activity.isFinishing());
        press(dialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listShowsGroupsAndOpensTheTappedTrail() throws Exception {
        SearchTrailsListActivity activity = openList();
        View root = activity.findViewById(R.id.selectTrailFragmentContainer);
        act(LIST, "ActionShowWait", "");
        assertEquals("VG", shown(root, R.id.trailListProgBar, R.id.trailListView));
        act(LIST, "ActionSetModel", trails(""));
        // After the model arrives, the progress bar is gone and both the list and the group header
        // container are visible. The first group's header text sits in that container.
        assertEquals("GVV", shown(root, R.id.trailListProgBar, R.id.trailListView, R.id.toolbarHeaderConteiner));
        assertEquals("Near", text(root, R.id.select_list_view_header));
        RecyclerView list = root.findViewById(R.id.trailListView);
        // There are four adapter items: t1, t2, a header row for Far, then t3. The first group has
        // no header row of its own, so child 2 is the Far header.
        assertEquals(4, list.getAdapter().getItemCount());
        int[] fields = {R.id.textNameTrail, R.id.textNameOwnerTrail, R.id.textCategory, R.id.textTrailDist,
                R.id.textTrailTime, R.id.textTrailClimb, R.id.textTrailDirection, R.id.trail_details_likes_text};
        int[] badges = {R.id.trail_details_likes_text, R.id.trail_details_official, R.id.trail_details_downloaded_image,
                R.id.selectTrailItemUnpablishde};
        assertEquals("Lake loop|Ann|Hike|12 km|3 h|400 m|Circular|3", text(list.getChildAt(0), fields));
        // The badges are the likes text, official, downloaded and unpublished marks. The circular
        // t1 shows the first three and hides the unpublished mark, while t2 gives IGIV.
        assertEquals("VVVI", shown(list.getChildAt(0), badges));
        assertEquals("A to B", text(list.getChildAt(1), R.id.textTrailDirection));
        assertEquals("IGIV", shown(list.getChildAt(1), badges));
        assertEquals("Far", ((TextView) list.getChildAt(2)).getText().toString());

        // Tapping t2 sends its trailIdentifier and opens the trail details.
        list.getChildAt(1).performClick();
        assertEquals("[{'uuid':'t2','source':'osm'}]", sent("EventTrailListItemSelected"));
        assertEquals("TrailDetailsActivity", started(activity));
    }

    @Test
    public void listErrorAndSearch() throws Exception {
        SearchTrailsListActivity activity = openList();
        View root = activity.findViewById(R.id.selectTrailFragmentContainer);
        act(LIST, "ActionShowError", "{'messageText':'No trails here','buttonText':'Clear filters'}");
        // The error hides the list and shows the container, with the button labelled by
        // buttonText. An error without buttonText leaves the button invisible.
        assertEquals("VGV", shown(root, R.id.trail_list_error_conteiner, R.id.trailListView, R.id.buttonNotFoundTrails));
        assertEquals("No trails here|Clear filters", text(root, R.id.textViewNotFoundMessage, R.id.buttonNotFoundTrails));
        root.findViewById(R.id.buttonNotFoundTrails).performClick();
        assertEquals("[-]", sent("EventNoTrailsButtonPressed"));
        act(LIST, "ActionShowError", "{'messageText':'Offline'}");
        assertEquals("I", shown(root, R.id.buttonNotFoundTrails));

        // The search menu item shows the search toolbar. ActionClearSearchText from the core then
        // empties the query and hides the toolbar again.
        shadowOf(activity).clickMenuItem(R.id.menu_selectTrailSearch);
        assertEquals("V", shown(root, R.id.toolbarSearch));
        EditText query = root.findViewById(R.id.search_src_text);
        query.setText("lake");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        act(LIST, "ActionClearSearchText", "");
        assertEquals("", query.getText().toString());
        assertEquals("G", shown(root, R.id.toolbarSearch));
        // Back first closes an open search with an empty query.
        shadowOf(activity).clickMenuItem(R.id.menu_selectTrailSearch);
        activity.onBackPressed();
        assertEquals("[{'value':'lake'}, {'value':''}]", sent("EventSearchStringChanged"));
        assertEquals("G", shown(root, R.id.toolbarSearch));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listViewsMenuAndLogout() throws Exception {
        SearchTrailsListActivity activity = openList();
        // ActionUpdateViews fills the toolbar subtitle and the location button, while the title is
        // the screen's own text.
        act(LIST, "ActionUpdateViews", "{'category':'Bike','location':'Near Oslo'}");
        assertEquals("Select a trail|Bike|Near Oslo",
                text(activity.getWindow().getDecorView(), R.id.title, R.id.subtitle, R.id.selectLocationButton));
        activity.findViewById(R.id.filtersButton).performClick();
        assertEquals("FiltersActivity", started(activity));
        activity.findViewById(R.id.selectLocationButton).performClick();
        assertEquals("SelectLocationActivity", started(activity));
        // Popup rows 0 to 2 open personal zone, navigation and settings, with the menu opened
        // again for each row.
        String[] menu = {"PersonalZoneActivity", "NavigationActivity", "SettingsActivity"};
        for (int i = 0; i < menu.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.popup_menu);
            popupItem(i);
            assertEquals(menu[i], started(activity));
        }

        // GoTo Login leaves the core without credentials, as HasCredentials now returns false,
        // starts the splash and finishes this screen.
        act(LIST, "ActionGoTo", "{'value':'Login'}");
        assertFalse(CoreBridge.invoke(Methods.AuthenticationHasCredentials).optBoolean("return"));
        assertEquals("SplashActivity", started(activity));
        assertTrue(activity.isFinishing());
    }
}
