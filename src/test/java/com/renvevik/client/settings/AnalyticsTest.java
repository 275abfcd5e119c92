package com.renvevik.client.settings;

import static com.renvevik.client.settings.SettingsTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static com.renvevik.client.trails.CategoriesAndListTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.renvevik.client.activities.SettingsActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.analytics.FlurryAnalytics;
import com.renvevik.client.analytics.RenvevikGoogleAnalytics;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        CoreStandIn.reset();
        // The tracker is static, so without clearing it a tracker created in an earlier test would
        // carry over.
        ReflectionHelpers.setStaticField(RenvevikGoogleAnalytics.class, "mTracker", null);
    }

    /** The backend is static: back to the default for the next test. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(AnalyticsCore.class, "m_analytics_type", AnalyticsCore.NONE);
        ReflectionHelpers.setStaticField(AnalyticsCore.class, "m_analytics_interface", null);
    }

    private static String log(String tag) {
        // Joins every message logged under the tag, one per line; gives an empty string when
        // nothing was logged.
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            s.append(item.msg).append('\n');
        }
        return s.toString();
    }

    @Test
    public void splashStartsGoogleAnalyticsInDryRun() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // Logs from starting the splash are cleared so the match only sees the event logged next;
        // (?s) lets .* cross the newlines between messages.
        ShadowLog.clear();
        RenvevikGoogleAnalytics.logEvent("TrailOpened", false);
        assertTrue(log("GoogleAnalytics"), log("GoogleAnalytics").matches("(?s).*\\(dry run\\).*TrailOpened.*"));
    }

    @Test
    public void eventsReachTheActiveBackend() throws Exception {
        Activity categories = openCategories("FACEBOOK");
        act(ControllerNames.TrailCategoriesController, "ActionGoTo", "{\"value\":\"SettingsView\"}");
        Intent intent = shadowOf(categories).getNextStartedActivity();
        // The started intent is only recorded, not run, so the settings screen is built from it
        // here.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        act(ControllerNames.ProfileSettingsController, "ActionShowError", "{\"value\":\"ServerDown\"}");
        AlertDialog retry = dialog(settings.get());
        // The screen closes before the Retry tap is handled: its controller is gone.
        settings.pause().stop().destroy();
        press(retry, AlertDialog.BUTTON_NEUTRAL);
        // With the default backend the press becomes one logEvent record named
        // ViewAdapterDestroyedEvent, whose eventTag joins controller and event with a semicolon;
        // the retry event itself is not among the sent events.
        List<CoreStandIn.Record> core = CoreStandIn.analytics();
        assertEquals(1, core.size());
        assertEquals("logEvent", core.get(0).m_controller);
        assertEquals("ViewAdapterDestroyedEvent", core.get(0).m_id);
        JSONObject params = new JSONObject(core.get(0).m_json);
        assertEquals("ProfileSettingsController;EventRetryButtonPressed", params.getString("eventTag"));
        assertTrue(CoreStandIn.events().toString(), CoreStandIn.events().toString().indexOf("EventRetryButtonPressed") < 0);

        // After switching to Flurry the same press and a timed event go to the library logs
        // instead: the core count stays at 1, FlurryAgent and Answers both get the
        // destroyed-adapter event, only FlurryAgent gets Recording marked timed, and setUser2
        // reaches the Crashlytics tag.
        AnalyticsCore.initFlurryAnalytics();
        ShadowLog.clear();
        press(retry, AlertDialog.BUTTON_NEUTRAL);
        FlurryAnalytics.logEvent("Recording", "{\"trail\":\"t1\"}", true);
        FlurryAnalytics.setUser2("u2");
        assertEquals(1, CoreStandIn.analytics().size());
        assertTrue(log("FlurryAgent").contains("event ViewAdapterDestroyedEvent {"));
        assertTrue(log("FlurryAgent").contains("event Recording {trail=t1} (timed)"));
        assertTrue(log("Answers").startsWith("ViewAdapterDestroyedEvent {"));
        assertFalse(log("Answers").contains("Recording"));
        assertTrue(log("Crashlytics").contains("u2"));
    }
}
