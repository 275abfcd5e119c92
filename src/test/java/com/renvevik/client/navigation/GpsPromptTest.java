/*
 * Tests the dialog NavigationActivity shows when the GPS provider is off. setGps flips the
 * provider on the shadow LocationManager and runs the looper so the app reacts. The test buttons
 * are pressed on the latest dialog through NavigationTest.press. isSettingsAsked checks the
 * location-settings request the positive button starts. tearDown clears the static
 * don't-show-again flag, which would otherwise stop the prompt in later tests of the same process.
 */
package com.renvevik.client.navigation;

import static com.renvevik.client.navigation.NavigationTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.idle;
import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;

import com.renvevik.client.R;
import com.renvevik.client.activities.NavigationActivity;
import com.renvevik.client.utils.GPSListener;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The "location is off" prompt of the navigation screen. */
@RunWith(RobolectricTestRunner.class)
public class GpsPromptTest {

    @Before
    public void setUp() throws Exception {
        NavigationTest.reset();
    }

    /** "Don't show again" lasts for the process, which here outlives the test. */
    @After
    public void tearDown() throws Exception {
        // The field is static, so it is written with a null receiver after being made accessible.
        Field dontShow = GPSListener.class.getDeclaredField("m_dontShowAgain");
        dontShow.setAccessible(true);
        dontShow.setBoolean(null, false);
    }

    private static void setGps(boolean isEnabled) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, isEnabled);
        // Runs the looper so the app's reaction to the provider change happens before the test
        // checks.
        idle();
    }

    private static boolean isPromptShown(NavigationActivity nav) {
        // Counts as the prompt only when the latest dialog is showing the no-location message.
        return dialog() != null && dialog().isShowing()
                && message().equals(nav.getString(R.string.main_no_location_message));
    }

    /** Whether the prompt's location settings change was asked for. */
    private static boolean isSettingsAsked(NavigationActivity nav) {
        // Consumes the request, so a second call sees only a later one; the test expects request
        // code 9999 with the location source settings action.
        ShadowActivity.IntentForResult asked = shadowOf(nav).getNextStartedActivityForResult();
        return asked != null && asked.requestCode == 9999
                && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(asked.intent.getAction());
    }

    @Test
    public void gpsOffShowsThePromptThatAsksForTheSettingsAndGpsOnDismissesIt() throws Exception {
        // GPS is off before the screen opens, so the prompt shows as soon as navigation starts.
        setGps(false);
        NavigationActivity nav = openNavigation();
        assertTrue(isPromptShown(nav));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(isSettingsAsked(nav));

        // Turning GPS on and then off again brings the prompt back.
        setGps(true);
        setGps(false);
        assertTrue(isPromptShown(nav));
        setGps(true);
        // GPS coming back on dismisses the prompt by itself.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void dontShowAgainStopsThePrompt() throws Exception {
        setGps(false);
        NavigationActivity nav = openNavigation();
        // Neutral is don't show again: it asks for no settings change, and a later loss of GPS
        // shows no prompt.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(isSettingsAsked(nav));
        setGps(true);
        setGps(false);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void thePromptKeepsItsButtonsAfterAnotherDialog() throws Exception {
        setGps(true);
        NavigationActivity nav = openNavigation();
        // The finish question is shown and answered first, so the prompt is the second dialog of
        // the activity.
        act(MAP, "ActionShowFinishActivityQuestion", "");
        press(DialogInterface.BUTTON_NEUTRAL);
        setGps(false);
        assertTrue(isPromptShown(nav));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(isSettingsAsked(nav));
        // Exactly one finish answer was sent, so the prompt's positive press did not go through
        // the finish question's handler.
        assertEquals(1, count("EventShowFinishActivityResponse"));
    }
}
