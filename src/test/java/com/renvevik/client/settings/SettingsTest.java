/*
 * Exercises the settings screen end to end. openSettings() signs in through CoreBridge, launches
 * from the splash to the categories, and has the categories controller send ActionGoTo
 * SettingsView, so the settings activity is started and built. Tests then play the core with act()
 * on a settings controller and tap preference rows through the real ListView of the
 * PreferenceFragment. They compare the events CoreStandIn records per controller, using sent().
 * OfflineMapsTest imports these static helpers too, and each test resets the core first while the
 * default locale is saved and restored around it.
 */
package com.renvevik.client.settings;

import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static com.renvevik.client.trails.CategoriesAndListTest.idle;
import static com.renvevik.client.trails.CategoriesAndListTest.launchToCategories;
import static com.renvevik.client.trails.CategoriesAndListTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract.Methods;
import com.renvevik.client.EnvironmentHelper;
import com.renvevik.client.R;
import com.renvevik.client.activities.AboutActivity;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.LoginActivity;
import com.renvevik.client.activities.OffLineMapsActivity;
import com.renvevik.client.activities.SettingsActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.standin.CoreStandIn;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the default locale at test start. tearDown puts it back, so a locale change made
     * during a test cannot carry into later tests.
     */
    private Locale m_locale;

    @Before
    public void setUp() {
        CoreStandIn.reset();
        m_locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(m_locale);
    }

    /** Signs in (with Facebook, or a password when provider is null) and launches the app to the categories. */
    static CategoriesActivity openCategories(String provider) throws Exception {
        // A null provider signs up and authenticates a password account; otherwise the provider
        // string goes to a third-party sign-in with a fixed token. Either way the core holds a
        // signed-in user before launchToCategories() expects the splash to open the categories.
        if (provider == null) {
            CoreBridge.invoke(Methods.AuthenticationSignUp, "{\"email\":\"a@b.c\",\"userName\":\"ann\",\"password\":\"pw\"}");
            CoreBridge.invoke(Methods.AuthenticationAuthenticate, "{\"userName\":\"ann\",\"password\":\"pw\"}");
        } else {
            CoreBridge.invoke(Methods.AuthenticationSignInThirdParty, "{\"socialProvider\":\"" + provider + "\",\"token\":\"t\"}");
        }
        return launchToCategories();
    }

    /** The categories' menu choice comes back from the core as ActionGoTo SettingsView. */
    static SettingsActivity openSettings(String provider) throws Exception {
        CategoriesActivity categories = openCategories(provider);
        act(ControllerNames.TrailCategoriesController, "ActionGoTo", "{\"value\":\"SettingsView\"}");
        return next(categories, SettingsActivity.class);
    }

    /** The events sent to this controller, as "id json". */
    static List<String> sent(ControllerNames controller) {
        // Keeps only records whose controller equals the enum name, in recorded order, as the id,
        // a space and the JSON. An event with empty JSON therefore ends in a space, as in
        // "EventYesPressed ".
        List<String> list = new ArrayList<>();
        for (CoreStandIn.Record record : CoreStandIn.events()) {
            if (record.m_controller.equals(controller.name())) {
                list.add(record.m_id + " " + record.m_json);
            }
        }
        return list;
    }

    /** The dialog the app shows through its Presenter. */
    static android.support.v7.app.AlertDialog dialog(Activity activity) {
        // Returns null only when no fragment is tagged "dialog". Unlike
        // CategoriesAndListTest.dialog, it returns the dialog even when it is no longer showing,
        // which lets callers check isShowing() after a press.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        return fragment == null ? null : (android.support.v7.app.AlertDialog) fragment.getDialog();
    }

    static String message(android.support.v7.app.AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(android.support.v7.app.AlertDialog dialog, int button) {
        // The idle() call runs any work the click posted on the main looper before the caller
        // asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    private static PreferenceFragment fragment(Activity activity) {
        // The preferences are shown by a PreferenceFragment placed in the activity's content
        // frame.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static <P extends Preference> P pref(Activity activity, int key) {
        // The cast to P is unchecked, so asking for the wrong preference type fails only where the
        // result is used as that type.
        return (P) fragment(activity).findPreference(activity.getString(key));
    }

    /** Taps the row in the settings list. */
    static <P extends Preference> P click(Activity activity, int key) {
        // Finds the adapter item by identity and clicks its position, which goes through the
        // list's item click handling as a tap does. A key whose preference is not in the list
        // clicks nothing, yet the preference is still returned.
        P pref = pref(activity, key);
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        return pref;
    }

    /** Taps the list row, then the entry at index in its dialog. */
    private static ListPreference choose(Activity activity, int key, int index) {
        ListPreference pref = click(activity, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
        return pref;
    }

    private static String list(String a, String b) {
        // Builds a two-entry JSON array whose displayName is the id plus " name". For example,
        // list("en", "he") gives the ids en and he, shown as "en name" and "he name".
        return "[{\"id\":\"" + a + "\",\"displayName\":\"" + a + " name\"},{\"id\":\"" + b + "\",\"displayName\":\"" + b + " name\"}]";
    }

    @Test
    public void localizationListsSendChoicesAndLanguageRecreatesScreen() throws Exception {
        SettingsActivity activity = openSettings("FACEBOOK");
        // Selected indexes 0, 1 and 1 pick en, Mile and MDY, which the summaries show.
        act(ControllerNames.LocalizationSettingsController, "ActionSetModel", "{\"languages\":" + list("en", "he")
                + ",\"lengthUnitTypes\":" + list("Km", "Mile") + ",\"dateFormatTypes\":" + list("DMY", "MDY")
                + ",\"selectedLanguageIndex\":0,\"selectedLengthUnitTypeIndex\":1,\"selectedDateFormatTypeIndex\":1}");
        ListPreference units = pref(activity, R.string.key_pref_units);
        assertTrue(units.isEnabled());
        assertEquals("Mile name", units.getSummary());
        assertArrayEquals(new CharSequence[] {"Km name", "Mile name"}, units.getEntries());
        assertEquals("en name", pref(activity, R.string.key_pref_language).getSummary());

        // Choosing Mile again picks the current entry and sends nothing. Km and DMY are changes,
        // so the expected list holds only those two events.
        choose(activity, R.string.key_pref_units, 1);
        choose(activity, R.string.key_pref_units, 0);
        choose(activity, R.string.key_pref_date_format, 0);
        assertEquals("Km name", units.getSummary());
        assertEquals("DMY name", pref(activity, R.string.key_pref_date_format).getSummary());
        assertEquals(Arrays.asList("EventSetLengthUnit {\"value\":\"Km\"}", "EventSetDateFormat {\"value\":\"DMY\"}"),
                sent(ControllerNames.LocalizationSettingsController));

        PreferenceFragment before = fragment(activity);
        ViewAdapter adapter = CoreStandIn.controller(ControllerNames.LocalizationSettingsController);
        // Choosing he changes the configuration locale and sends its language code as the third
        // event. Both the settings fragment and the controller's adapter are replaced, and the new
        // fragment must reach the resumed state.
        choose(activity, R.string.key_pref_language, 1);
        String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        assertEquals(new Locale("he").getLanguage(), language);
        assertEquals("EventSetLanguage {\"value\":\"" + language + "\"}",
                sent(ControllerNames.LocalizationSettingsController).get(2));
        assertNotSame(before, fragment(activity));
        assertNotSame(adapter, CoreStandIn.controller(ControllerNames.LocalizationSettingsController));
        assertTrue(fragment(activity).isResumed());
    }

    @Test
    public void languageChoiceAfterRecreationRecreatesScreen() throws Exception {
        CategoriesActivity categories = openCategories("FACEBOOK");
        act(ControllerNames.TrailCategoriesController, "ActionGoTo", "{\"value\":\"SettingsView\"}");
        // The started intent is taken and built by hand, so the activity can be recreated before
        // any model arrives. The model sent afterwards has no selected indexes.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().recreate();
        idle();
        SettingsActivity activity = settings.get();
        act(ControllerNames.LocalizationSettingsController, "ActionSetModel", "{\"languages\":" + list("en", "he")
                + ",\"lengthUnitTypes\":" + list("Km", "Mile") + ",\"dateFormatTypes\":" + list("DMY", "MDY") + "}");
        PreferenceFragment before = fragment(activity);
        choose(activity, R.string.key_pref_language, 1);
        assertNotSame(before, fragment(activity));
        assertTrue(fragment(activity).isResumed());
    }

    @Test
    public void alertSwitchesAndAutomaticPosting() throws Exception {
        SettingsActivity activity = openSettings("FACEBOOK");
        act(ControllerNames.AlertsSettingsController, "ActionSetModel", "{\"isNotifyAlerts\":true,\"isShowOnMap\":false}");
        assertTrue(((SwitchPreference) pref(activity, R.string.key_pref_alert_notify)).isChecked());
        assertFalse(((SwitchPreference) pref(activity, R.string.key_pref_alert_show_on_map)).isChecked());
        click(activity, R.string.key_pref_alert_notify);
        click(activity, R.string.key_pref_alert_show_on_map);
        assertEquals(Arrays.asList("EventNotifyAlertsToggle ", "EventShowOnMapToggle "),
                sent(ControllerNames.AlertsSettingsController));

        // Tapping automatic posting disables the row and shows the wait text until the core
        // answers with ActionSetState. Its false value enables the row again, unchecked, with an
        // empty summary.
        SwitchPreference posting = click(activity, R.string.key_pref_automatic_posting);
        assertFalse(posting.isEnabled());
        assertEquals(activity.getString(R.string.settings_automatic_posting_please_wait), posting.getSummary());
        assertEquals(Arrays.asList("EventAutomaticPostingClick "), sent(ControllerNames.ProfileSettingsController));
        act(ControllerNames.ProfileSettingsController, "ActionSetState", "{\"value\":false}");
        assertTrue(posting.isEnabled());
        assertFalse(posting.isChecked());
        assertEquals("", posting.getSummary());

        // The Facebook step asks for publishing; the stand-in SDK cancels it.
        ShadowLog.clear();
        // ActionGetFacebookToken takes an empty JSON string. The check is that the login manager
        // logs a request for the publishing permission and that no error dialog appears.
        act(ControllerNames.ProfileSettingsController, "ActionGetFacebookToken", "");
        assertTrue(ShadowLog.getLogsForTag("LoginManager").get(0).msg.contains("publish_actions"));
        assertNull(dialog(activity));
    }

    @Test
    public void eachErrorCodeShowsItsDialog() throws Exception {
        SettingsActivity activity = openSettings("FACEBOOK");
        // Each known error code shows its own message, and a second error's message is the one
        // found under the tag. NotEnoughPermissions shows no dialog at all.
        act(ControllerNames.ProfileSettingsController, "ActionShowError", "{\"value\":\"InvalidToken\"}");
        assertEquals(activity.getString(R.string.facebook_error_invalid_token), message(dialog(activity)));
        act(ControllerNames.ProfileSettingsController, "ActionShowError", "{\"value\":\"AccountAlreadyLinked\"}");
        assertEquals(activity.getString(R.string.facebook_error_account_already_linked), message(dialog(activity)));
        press(dialog(activity), AlertDialog.BUTTON_NEUTRAL);
        assertNull(dialog(activity));
        act(ControllerNames.ProfileSettingsController, "ActionShowError", "{\"value\":\"NotEnoughPermissions\"}");
        assertNull(dialog(activity));

        // ServerDown shows the connection error, whose neutral button sends
        // EventRetryButtonPressed with empty JSON.
        act(ControllerNames.ProfileSettingsController, "ActionShowError", "{\"value\":\"ServerDown\"}");
        android.support.v7.app.AlertDialog dialog = dialog(activity);
        assertEquals(activity.getString(R.string.common_dialog_connection_error_text), message(dialog));
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("EventRetryButtonPressed "), sent(ControllerNames.ProfileSettingsController));
    }

    @Test
    public void mapsRowCacheAndAbout() throws Exception {
        // The tile file is created before the settings open, so the first summary already counts
        // it. setLength gives it 2,600,000 bytes without writing any content.
        File tiles = new File(EnvironmentHelper.getCachePath(), "tiles/12");
        tiles.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(tiles, "1.png"), "rw")) {
            file.setLength(2600000);
        }
        SettingsActivity activity = openSettings("FACEBOOK");
        Preference cache = pref(activity, R.string.key_pref_cache);
        assertEquals("Cached map tiles: 2 MB. Tap to clear.", cache.getSummary());
        // Tapping the cache row deletes the tiles directory and refreshes the summary to 0 MB.
        click(activity, R.string.key_pref_cache);
        assertEquals("Cached map tiles: 0 MB. Tap to clear.", cache.getSummary());
        assertFalse(tiles.exists());

        // Each case is a status, an isOfflineOnly value and the expected maps-row summary.
        // Downloading and pausing show percentText, Available splits on isOfflineOnly, and None
        // reads as online only.
        String[][] cases = {
                {"Downloading", "false", "Downloading offline map: 45%"},
                {"DownloadPaused", "false", "Download paused: 45%"},
                {"Available", "true", "Offline map only"},
                {"Available", "false", "Offline map and internet"},
                {"None", "false", "Online map only"}};
        Preference maps = pref(activity, R.string.key_pref_maps);
        for (String[] c : cases) {
            act(ControllerNames.OffLineMapsController, "ActionUpdateProgress", "{\"status\":\"" + c[0]
                    + "\",\"isOfflineOnly\":" + c[1] + ",\"percentText\":\"45%\"}");
            assertEquals(c[2], maps.getSummary());
        }
        click(activity, R.string.key_pref_maps);
        // getNextStartedActivity removes the intent it returns, so the about check below sees only
        // the start from the about row.
        assertEquals(OffLineMapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.string.key_pref_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected fragment index 0.
        assertEquals(0, about.getIntExtra(AboutActivity.KEY_FRAGMENT, -1));
    }

    @Test
    public void logoutSignsOutOfProviderAndStartsAgainAtLogin() throws Exception {
        SettingsActivity activity = openSettings("FACEBOOK");
        ShadowLog.clear();
        // Logging out of a provider account writes exactly one LoginManager log; the password
        // account in the next test writes none there.
        click(activity, R.string.key_pref_logout);
        assertEquals(1, ShadowLog.getLogsForTag("LoginManager").size());
        assertTrue(activity.isFinishing());
        SplashActivity splash = next(activity, SplashActivity.class);
        // Three seconds of main-looper time let the splash's delayed start of its next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOfPasswordAccountHasNoProviderSignOut() throws Exception {
        SettingsActivity activity = openSettings(null);
        ShadowLog.clear();
        click(activity, R.string.key_pref_logout);
        assertTrue(ShadowLog.getLogsForTag("LoginManager").isEmpty());
        assertTrue(activity.isFinishing());
    }
}
