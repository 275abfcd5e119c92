/*
 * Drives DeepLinkingActivity and RoutingActivity under Robolectric and checks what they hand to
 * the core through CoreStandIn, which activities they start and whether they finish. open first
 * asserts that the manifest routes an intent to DeepLinkingActivity, then idles the main looper so
 * posted work and dialogs settle; sent reads back the last value recorded for a core method, and
 * started takes the next started-activity intent and checks its class.
 */
package com.renvevik.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.renvevik.client.CoreBridgeContract.Methods;
import com.renvevik.client.KeepAliveService;
import com.renvevik.client.R;
import com.renvevik.client.activities.DeepLinkingActivity;
import com.renvevik.client.activities.LoginActivity;
import com.renvevik.client.activities.RoutingActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.activities.TrailDetailsActivity;
import com.renvevik.standin.CoreStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Links and GPX files opened in the app (DeepLinkingActivity, reached through the manifest's
 * filters), and the keep-alive notification's routing (RoutingActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndRoutingTest {

    private final Application m_app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset before each test, since sent reads values recorded in CoreStandIn and the tests
        // share one process.
        CoreStandIn.reset();
    }

    @Test
    public void trailLinkGoesToCoreAndOpensTrailDetailsAfterLogin() {
        ActivityController<DeepLinkingActivity> link = open(view("renvevik://goto/trail/t-42"));
        // The trail id from the link reaches the core at once, before any login.
        assertEquals("t-42", sent(Methods.AppContextSetSharedTrailToDisplay).optString("value"));

        // No account yet: the login comes first; skipping it goes on to the trail.
        Intent loginIntent = started(link.get(), LoginActivity.class);
        // Follows the framework's order when one activity covers another: the link pauses, the
        // login is built and resumed, and only then does the link stop.
        link.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        link.stop();
        idle();
        // Skipping the welcome screen ends the login; its result code is then delivered to the
        // link activity as the answer to loginIntent before it restarts.
        login.get().findViewById(R.id.welcome_skip_btn).performClick();
        idle();
        login.pause();
        shadowOf(link.get()).receiveResult(loginIntent, shadowOf(login.get()).getResultCode(), null);
        link.restart().resume();
        login.stop().destroy();
        idle();
        // Given the login result, the link activity starts trail details marked as coming from a
        // link, and finishes.
        assertTrue(started(link.get(), TrailDetailsActivity.class)
                .getBooleanExtra(TrailDetailsActivity.KEY_LINK_ACTIVITY, false));
        assertTrue(link.get().isFinishing());
    }

    @Test
    public void eachLinkFormHandsItsIdToTheCore() {
        // Each row holds a link, the name of the core method it must reach and the id that method
        // must receive; valueOf turns the name into the enum constant and throws if there is none.
        String[][] linkMethodId = {
                {"renvevik://goto/activity/a-7", "AppContextSetSharedActivityToDisplay", "a-7"},
                {"https://share.hikeapp.example/t/t-1", "AppContextSetSharedTrailToDisplay", "t-1"},
                {"http://share.hikeapp.example/a/a-2", "AppContextSetSharedActivityToDisplay", "a-2"},
                {"https://share.hikeapp.example/#/t/t-3", "AppContextSetSharedTrailToDisplay", "t-3"},
                {"https://goto.hikeapp.example/share/trail/t-5", "AppContextSetSharedTrailToDisplay", "t-5"},
                {"https://goto.hikeapp.example/share/#/trail?id=t-6", "AppContextSetSharedTrailToDisplay", "t-6"},
                {"http://goto.hikeapp.example/share/#/mobile/trail?id=t-7", "AppContextSetSharedTrailToDisplay", "t-7"}};
        for (String[] link : linkMethodId) {
            open(view(link[0]));
            assertEquals(link[0], link[2], sent(Methods.valueOf(link[1])).optString("value"));
            // A valid link must show no dialog.
            assertNull(link[0], dialogMessage());
        }
    }

    @Test
    public void invalidLinkShowsDialogAndOkCloses() {
        // A new char array holds NUL characters, which replace turns into 51 x characters.
        String tooLong = new String(new char[51]).replace('\0', 'x');
        // Each intent must be rejected: an id with an apostrophe, a 51-character id, share links
        // with no id, an unknown path kind, and a GPX file inside the app's own files folder.
        Intent[] links = {view("renvevik://goto/trail/it's"), view("renvevik://goto/trail/" + tooLong),
                view("https://share.hikeapp.example/t"), view("https://share.hikeapp.example/"),
                view("https://goto.hikeapp.example/share/walks/9"),
                // A GPX file of the app's own data.
                new Intent(Intent.ACTION_VIEW).setDataAndType(
                        Uri.fromFile(new File(m_app.getFilesDir(), "own.gpx")), "application/gpx+xml")};
        for (Intent intent : links) {
            ActivityController<DeepLinkingActivity> link = open(intent);
            assertEquals(intent.getDataString(), m_app.getString(R.string.splash_invalid_link_message), dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Pressing the neutral OK button, then idling, lets the dismissal finish the activity.
            idle();
            assertTrue(link.get().isFinishing());
        }
        // No rejected link may reach the core.
        assertNull(sent(Methods.AppContextSetSharedTrailToDisplay));
        assertNull(sent(Methods.AppContextSetSharedGPXToDisplay));
    }

    @Test
    public void gpxFileAndContentAreHandedToTheCore() throws Exception {
        // A file link is passed by its path, marked local, with the file name as its name.
        open(view("file:///sdcard/Download/walk.gpx"));
        JSONObject gpx = sent(Methods.AppContextSetSharedGPXToDisplay);
        assertEquals("/sdcard/Download/walk.gpx", gpx.getString("path"));
        assertTrue(gpx.getBoolean("isLocal"));
        assertEquals("walk.gpx", gpx.getString("name"));

        Uri content = Uri.parse("content://com.example.files/shared/17");
        // Gives the content resolver bytes for this URI so the copy made from it can be compared
        // byte for byte.
        shadowOf(m_app.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream("<gpx>walk</gpx>".getBytes(StandardCharsets.UTF_8)));
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(content, "application/gpx+xml"));
        gpx = sent(Methods.AppContextSetSharedGPXToDisplay);
        File copy = new File(gpx.getString("path"));
        // A content URI has no file path, so its data is copied to a file named import.gpx and
        // sent with the untitled-file name string.
        assertEquals("import.gpx", copy.getName());
        assertEquals("<gpx>walk</gpx>", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertTrue(gpx.getBoolean("isLocal"));
        assertEquals(m_app.getString(R.string.trail_details_untitled_gpx_file), gpx.getString("name"));
    }

    @Test
    public void notificationRoutingPowersOffRestartsOrCloses() {
        // The intents of the keep-alive service's notification: a tap, and its power-off action.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
        // Building the service yields the exact pending intents the user would tap; the first
        // action is the power-off one.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Intent powerOff = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onDestroy();

        // The core is not running: the app starts again at the splash.
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, open).setup().get();
        // Without a running core, routing starts the splash with CLEAR_TOP set and then finishes.
        assertTrue((started(routing, SplashActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(routing.isFinishing());

        // The core runs: the routing closes to show the screen beneath.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling lets the splash start the core; the started-activity queue is then cleared so the
        // next check sees only what routing starts.
        idle();
        shadowOf(m_app).clearNextStartedActivities();
        routing = Robolectric.buildActivity(RoutingActivity.class, open).setup().get();
        // With the core up, routing starts nothing and finishes, revealing the screen beneath.
        assertNull(shadowOf(routing).getNextStartedActivity());
        assertTrue(routing.isFinishing());

        // Empties the queue of stopped services so the next read can only be the stop caused by
        // power off.
        while (shadowOf(m_app).getNextStoppedService() != null) {
            // Drops the stop of the start-up.
        }
        routing = Robolectric.buildActivity(RoutingActivity.class, powerOff).setup().get();
        assertTrue(routing.isFinishing());
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
        // Power off must stop the keep-alive service, kill the process and record an analytics
        // entry containing powerOff.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(CoreStandIn.analytics().toString().contains("powerOff"));
    }

    // Helpers

    private static void idle() {
        // Advances the main looper three seconds of virtual time, running the posted and delayed
        // tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Opens the link as Android would: the activity the manifest's filters give, past the splash. */
    private ActivityController<DeepLinkingActivity> open(Intent intent) {
        // resolveActivity uses the manifest's intent filters, so a filter change that sends an
        // intent elsewhere fails here with the intent named in the message.
        ResolveInfo resolved = m_app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(intent.toString(), DeepLinkingActivity.class.getName(),
                resolved == null ? null : resolved.activityInfo.name);
        // setup carries the activity through creation to resumed and visible.
        ActivityController<DeepLinkingActivity> link = Robolectric.buildActivity(DeepLinkingActivity.class, intent).setup();
        idle();
        return link;
    }

    /** What the app last handed to the core with this method. */
    private static JSONObject sent(Methods method) {
        // null when nothing was handed to the core with that method, which the invalid-link test
        // asserts.
        return (JSONObject) CoreStandIn.value(method);
    }

    private static Intent started(Activity from, Class<?> activity) {
        // Takes the intent off the queue, so each call checks the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing, so one already dismissed by an earlier link
        // gives null.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }
}
