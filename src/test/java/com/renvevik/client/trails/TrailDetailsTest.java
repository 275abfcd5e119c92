/*
 * Tests TrailDetailsActivity against CoreStandIn. setUp opens the list, pushes trails, taps the
 * first row, takes the started details activity and pushes the full model of t1 to the details
 * controller. Later models go through update(), which wraps a part with its updateType and the
 * current m_direction, and the tests check that each part merges into what the screen already
 * shows. The other tests click buttons or push actions, then check the events, intents, dialogs
 * and analytics records these produce. ImagesTest also builds its details model with model().
 */
package com.renvevik.client.trails;

import static com.renvevik.client.trails.CategoriesAndListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract.Methods;
import com.renvevik.client.R;
import com.renvevik.client.activities.SearchTrailsListActivity;
import com.renvevik.client.activities.TrailDetailsActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The trail details, opened by a tap on a trail of the list; the core sends the models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TrailDetailsTest {

    private static final ControllerNames DETAILS = ControllerNames.TrailDetailsRootController;

    private SearchTrailsListActivity m_list;
    private TrailDetailsActivity m_activity;
    private View m_root;
    /**
     * The direction update() sends with each part; a test sets it before a Direction update so
     * that later parts keep the new value.
     */
    private String m_direction = "Normal";

    @Before
    public void setUp() throws Exception {
        m_list = openList();
        act(LIST, "ActionSetModel", trails(""));
        ((RecyclerView) m_list.findViewById(R.id.trailListView)).getChildAt(0).performClick();
        m_activity = next(m_list, TrailDetailsActivity.class);
        // Lookups go through the details container, not the whole window.
        m_root = m_activity.findViewById(R.id.trailDetailsContainer);
        act(DETAILS, "ActionSetModel", model(""));
    }

    /** A full model of the trail t1. */
    static String model(String imageUrl) {
        // The description's first text is a link, which explanationDeletionAndLinksAsk taps at its
        // first letter. startLocation is the trailhead for Normal direction, and endLocation is
        // null. imageUrl reaches the list item built by trail().
        return "{'model':{'descriptionHtml':'<p><a href=\\'https://maps.example.org/x\\'>Lake loop</a> by the <b>lake</b></p>',"
                + "'direction':'Normal','canLike':true,'canShare':true,'photoInfo':null,'startLocation':{'lat':'59.9',"
                + "'lon':'10.7','description':'Parking'},'endLocation':null,'trailListItem':" + trail("t1", "Lake loop", true, imageUrl)
                + ",'mapState':'Progress','distance':'12 km','downloadState':'NotDownloaded','downloadProgressClipPath':"
                + "[{'x':0,'y':0},{'x':1,'y':1}],'downloadProgressStr':'','showGoButton':true}}";
    }

    private int image(int id) {
        // Reads, through the Robolectric shadow, the resource id that the ImageView's drawable was
        // created from.
        return shadowOf(((ImageView) m_root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean enabled(int id) {
        return m_root.findViewById(id).isEnabled();
    }

    /** A later model; the core sends the direction with each. */
    private void update(String type, String model) {
        // A comma follows direction, so model must hold one or more fields and cannot be empty.
        act(DETAILS, "ActionSetModel", "{'updateType':'" + type + "','model':{'direction':'" + m_direction + "'," + model + "}}");
    }

    private String nextUri() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reads the
        // next started activity.
        return shadowOf(m_activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void theFullModelShowsTheTrail() {
        assertEquals("Lake loop", text(m_root, R.id.textNameTrail));
        // The HTML is shown as plain text, so the tags and link markup drop out.
        assertTrue(text(m_root, R.id.trailDetailsDescription).startsWith("Lake loop by the lake"));
        assertEquals("VVGI", shown(m_root, R.id.trailDetailsGoBtn, R.id.trailDetailsProgressBar, R.id.trailDetailsWaitView,
                R.id.trailDetailsMapRetryBtn));
        assertTrue(enabled(R.id.trailDetailsGoBtn) && enabled(R.id.trailDetailsLike) && enabled(R.id.trailDetailsShare)
                && enabled(R.id.trailDetailsDownload));
        // Normal direction shows the plain reverse icon; the selected icon is expected only later,
        // in buttonsSendClicksAndActionsOpenTheirIntents.
        assertEquals(R.drawable.trail_details_reverse, image(R.id.trailDetailsImageChangeDirection));
        assertEquals(R.drawable.trail_details_like, image(R.id.trail_details_like_checkbox));
        // The trailhead button holds its label and the model's distance on two lines.
        assertEquals("Download|Drive to trailhead\n12 km", text(m_root, R.id.trailDetailsTextDownload, R.id.trailDetailsTrailheadBtn));
        // After the model, the screen reports one critical area as a rectangle of whole numbers.
        assertTrue(sent("EventUpdateCriticalArea").matches("\\[\\{'top':\\d+,'left':\\d+,'width':\\d+,'height':\\d+}]"));
    }

    @Test
    public void laterModelsMergeIntoTheFirst() {
        // The Like part carries only two fields of trailListItem, and the name from the full model
        // must survive it.
        update("Like", "'trailListItem':{'isLiked':true,'likesCount':'4'}");
        assertEquals(R.drawable.trail_details_like_selected, image(R.id.trail_details_like_checkbox));
        assertEquals("Lake loop|4", text(m_root, R.id.textNameTrail, R.id.trail_details_likes_text));
        // A turn of direction brings the other trailhead.
        m_direction = "Reversed";
        // With Reversed, startLocation is now the top, so the trailhead button must target
        // 60.1,11.0.
        update("Direction", "'descriptionHtml':'Back down','startLocation':{'lat':'60.1','lon':'11.0','description':'Top'},"
                + "'endLocation':{'lat':'59.9','lon':'10.7','description':'Parking'}");
        assertEquals("Back down", text(m_root, R.id.trailDetailsDescription));
        m_root.findViewById(R.id.trailDetailsTrailheadBtn).performClick();
        // The URL is built as loc:lat,lon(description) from the current startLocation.
        assertEquals("https://maps.google.com/maps?q=loc:60.1,11.0(Top)", nextUri());
        update("MapState", "'mapState':'Failed'");
        // When mapState is Failed, retry is shown and progress is gone.
        assertEquals("VG", shown(m_root, R.id.trailDetailsMapRetryBtn, R.id.trailDetailsProgressBar));
        m_root.findViewById(R.id.trailDetailsMapRetryBtn).performClick();
        assertEquals("[-]", sent("EventRetryPressed"));
        update("Distance", "'distance':'3 km'");
        assertEquals("Drive to trailhead\n3 km", text(m_root, R.id.trailDetailsTrailheadBtn));
        update("Download", "'downloadState':'Downloading','downloadProgressStr':'40%'");
        assertEquals("Downloading|40%", text(m_root, R.id.trailDetailsTextDownload, R.id.trailDetailsTextDownloadProgress));
        update("Download", "'downloadState':'Available'");
        // Available reads as Downloaded, and the 40% from the previous part stays.
        assertEquals("Downloaded|40%", text(m_root, R.id.trailDetailsTextDownload, R.id.trailDetailsTextDownloadProgress));
        assertTrue(m_root.findViewById(R.id.trailDetailsImageDownload).isSelected());
        // A full refresh shows what the later models left out as it was.
        update("Full", "'canLike':true,'canShare':true");
        // Retry stays visible because no part since the Failed one has changed mapState.
        assertEquals("V|Back down|Drive to trailhead\n3 km|Downloaded|40%|4", shown(m_root, R.id.trailDetailsMapRetryBtn) + "|"
                + text(m_root, R.id.trailDetailsDescription, R.id.trailDetailsTrailheadBtn, R.id.trailDetailsTextDownload,
                R.id.trailDetailsTextDownloadProgress, R.id.trail_details_likes_text));
    }

    @Test
    public void aFirstModelThatFailsToParseStillShowsTheTrailAndTakesLaterParts() {
        ((RecyclerView) m_list.findViewById(R.id.trailListView)).getChildAt(0).performClick();
        View root = next(m_list, TrailDetailsActivity.class).findViewById(R.id.trailDetailsContainer);
        // The full model without canShare still has to show the trail's name.
        act(DETAILS, "ActionSetModel", model("").replace("'canShare':true,", ""));
        assertEquals("Lake loop", text(root, R.id.textNameTrail));
        // A later part without a direction keeps the direction.
        act(DETAILS, "ActionSetModel", "{'updateType':'Like','model':{'trailListItem':{'isLiked':true,'likesCount':'4'}}}");
        // The likes count is applied even after a first model that was incomplete.
        assertEquals("4", text(root, R.id.trail_details_likes_text));
    }

    @Test
    public void buttonsSendClicksAndActionsOpenTheirIntents() {
        for (int id : new int[] {R.id.trailDetailsGoBtn, R.id.trailDetailsChangeDirection, R.id.trailDetailsLike,
                R.id.trailDetailsShare, R.id.trailDetailsDownload}) {
            m_root.findViewById(id).performClick();
        }
        // The five clicks send five ButtonClick events, in click order, with the matching values.
        assertEquals("[{'value':'ButtonGo'}, {'value':'ButtonReverse'}, {'value':'ButtonLike'}, {'value':'ButtonShare'}, "
                + "{'value':'ButtonDownload'}]", sent("EventButtonClick"));
        // A like waits for the core's answer.
        assertEquals("V", shown(m_root, R.id.trailDetailsLikeProgressBar));
        // Like stays disabled, with its progress bar shown, while it waits.
        assertFalse(enabled(R.id.trailDetailsLike));
        // A second of main-looper time lets the posted work run, after which the reverse icon is
        // expected selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.trail_details_reverse_selected, image(R.id.trailDetailsImageChangeDirection));

        m_root.findViewById(R.id.trailDetailsTrailheadBtn).performClick();
        // In Normal direction the trailhead is Parking at 59.9,10.7, taken from the full model's
        // startLocation.
        assertEquals("https://maps.google.com/maps?q=loc:59.9,10.7(Parking)", nextUri());
        // The same tap logs DriveToTrailhead as the latest analytics record.
        assertEquals("DriveToTrailhead", CoreStandIn.analytics().get(CoreStandIn.analytics().size() - 1).m_id);

        act(DETAILS, "ActionShareTrail", "{'value':'See the Lake loop'}");
        // The chooser wraps the send intent under EXTRA_INTENT; the action's value becomes
        // EXTRA_TEXT, and the subject is fixed text.
        Intent chooser = shadowOf(m_activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + "|See the Lake loop|Check out this trail", chooser.getAction() + "|"
                + share.getStringExtra(Intent.EXTRA_TEXT) + "|" + share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachmentPath arrives in EXTRA_STREAM as a file URI.
        act(DETAILS, "ActionSendMail", "{'to':'help@x.org','subject':'Bad GPX','body':'Attached','attachmentPath':'/data/t1.gpx'}");
        Intent mail = shadowOf(m_activity).getNextStartedActivity();
        assertEquals("help@x.org|Bad GPX|Attached|file:///data/t1.gpx", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + "|"
                + mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT) + "|"
                + mail.getParcelableExtra(Intent.EXTRA_STREAM));

        act(DETAILS, "ActionShowWait", "");
        assertEquals("V", shown(m_root, R.id.trailDetailsWaitView));
        // ActionShowWait and ActionHideWait toggle the wait view between V and G.
        act(DETAILS, "ActionHideWait", "");
        assertEquals("G", shown(m_root, R.id.trailDetailsWaitView));
        act(DETAILS, "ActionGoToMap", "");
        assertEquals("NavigationActivity", started(m_activity));
    }

    @Test
    public void errorCodesShowTheirDialogs() {
        // code, title, the button pressed, the event it sends
        Object[][] errors = {{"ParseError", "Cannot read the trail", DialogInterface.BUTTON_NEGATIVE, "EventSendMailPressed"},
                {"DownloadError", "Download failed", DialogInterface.BUTTON_NEUTRAL, "EventCancelPressed"},
                {"Timeout", "Connection error", DialogInterface.BUTTON_POSITIVE, "EventRetryPressed"}};
        for (Object[] error : errors) {
            // Each code disables Go and opens a dialog titled for that code.
            act(DETAILS, "ActionShowError", "{'value':'" + error[0] + "'}");
            assertFalse(enabled(R.id.trailDetailsGoBtn));
            assertEquals(error[1], title(dialog(m_activity)));
            // Each code has its own button: negative sends the mail event, neutral cancels,
            // positive retries.
            press(dialog(m_activity), (Integer) error[2]);
            assertEquals("[-]", sent((String) error[3]));
        }
        // InvalidCredentials clears the stored credentials and starts SplashActivity.
        act(DETAILS, "ActionShowError", "{'value':'InvalidCredentials'}");
        assertFalse(CoreBridge.invoke(Methods.AuthenticationHasCredentials).optBoolean("return"));
        assertEquals("SplashActivity", started(m_activity));

        act(DETAILS, "ActionShowError", "{'value':'TrailNotFound'}");
        assertEquals("Trail not found", title(dialog(m_activity)));
        // TrailNotFound's neutral button finishes the details activity.
        press(dialog(m_activity), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(m_activity.isFinishing());
    }

    @Test
    public void explanationDeletionAndLinksAsk() {
        act(DETAILS, "ActionShowDownloadExplanation", "");
        assertEquals("Download trail", title(dialog(m_activity)));
        // The explanation's neutral button sends EventDontShowAgainPressed.
        press(dialog(m_activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[-]", sent("EventDontShowAgainPressed"));
        act(DETAILS, "ActionShowDeleteConfirmation", "");
        // Confirming the delete dialog with the positive button sends EventDeleteConfirmed.
        press(dialog(m_activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[-]", sent("EventDeleteConfirmed"));

        // A tap on the first letter, in the link.
        View description = m_root.findViewById(R.id.trailDetailsDescription);
        // One pixel in from the padding lands on the first glyph, which lies inside the link.
        float x = description.getPaddingLeft() + 1;
        float y = description.getPaddingTop() + 1;
        // A down and then an up at the same point make a tap, and the idle() that follows lets the
        // link handling show its dialog.
        description.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        description.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        AlertDialog dialog = dialog(m_activity);
        assertEquals("Open link|Open a page on maps.example.org?", title(dialog) + "|"
                + text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Nothing is started before the user confirms.
        assertNull(shadowOf(m_activity).getNextStartedActivity());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the link's href.
        assertEquals("https://maps.example.org/x", nextUri());
    }
}
