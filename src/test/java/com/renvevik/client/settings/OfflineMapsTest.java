/*
 * Drives the offline maps screen, reached from the settings list. It plays the core's side through
 * act() on OffLineMapsController and reads back both the widgets and the events the screen sends,
 * through sent(MAPS). Each test opens the screen with open(), then feeds ActionUpdateProgress,
 * ActionUpdateState or ActionShowDialog JSON. It then checks the visibility strings from shown(),
 * the texts and the enabled states. Event lists are compared whole, so each test relies on setUp
 * resetting CoreStandIn before anything is sent.
 */
package com.renvevik.client.settings;

import static com.renvevik.client.settings.SettingsTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static com.renvevik.client.trails.CategoriesAndListTest.next;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.OffLineMapsActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {
    private static final ControllerNames MAPS = ControllerNames.OffLineMapsController;

    @Before
    public void setUp() {
        CoreStandIn.reset();
    }

    /** Opens the offline maps from the settings' maps row. */
    private static Activity open() throws Exception {
        // Signs in with the provider string and launches to the settings. Tapping the maps row
        // starts OffLineMapsActivity, whose intent next() takes from the started-activity queue,
        // checks and builds.
        Activity settings = openSettings("FACEBOOK");
        click(settings, R.string.key_pref_maps);
        return next(settings, OffLineMapsActivity.class);
    }

    private static void progress(String status, boolean changed, int current, int total) {
        // Status, statusChanged and the two sizes pass as given, while both texts derive from
        // current. For example, progress("Downloading", false, 50, 200) sends percentText "50%"
        // and sizeText "50 MB", which the assertions on the two text views read back.
        act(MAPS, "ActionUpdateProgress", "{\"status\":\"" + status + "\",\"statusChanged\":" + changed
                + ",\"currentSize\":" + current + ",\"totalSize\":" + total
                + ",\"percentText\":\"" + current + "%\",\"sizeText\":\"" + current + " MB\"}");
    }

    /** Visibility (V, I or G) of the button, bar, progress texts, download label and storage label. */
    private static String shown(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.offlineBtnStopDelete, R.id.offlineMapPrgBar, R.id.offlineMapProgressText,
                R.id.offlineMapDownloadLabel, R.id.offlineMapTextStorage}) {
            // The View visibility constants VISIBLE 0, INVISIBLE 4 and GONE 8, divided by 4, give
            // indexes 0, 1 and 2 into "VIG". The letters follow the id order above.
            s.append("VIG".charAt(a.findViewById(id).getVisibility() / 4));
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void progressShowsEachStatus() throws Exception {
        Activity a = open();
        Button button = (Button) a.findViewById(R.id.offlineBtnStopDelete);
        ProgressBar bar = (ProgressBar) a.findViewById(R.id.offlineMapPrgBar);

        // A total of 0 leaves the bar indeterminate. The next update, with a total of 200, makes
        // it determinate with max 200 and progress 50.
        progress("Downloading", true, 0, 0);
        assertEquals("VVVVV", shown(a));
        assertEquals(a.getString(R.string.common_dialog_cancel), button.getText().toString());
        assertTrue(bar.isIndeterminate());
        progress("Downloading", false, 50, 200);
        assertFalse(bar.isIndeterminate());
        assertEquals(200, bar.getMax());
        assertEquals(50, bar.getProgress());
        assertEquals("50%", text(a, R.id.offlineMapPrecentText));
        assertEquals("50 MB", text(a, R.id.offlineMapSizeText));
        assertFalse(a.findViewById(R.id.switchOnlineMapOnly).isEnabled());

        // Pausing hides only the fourth view, the download label, which gives VVVIV, while the bar
        // keeps taking the new current size of 60.
        progress("DownloadPaused", true, 60, 200);
        assertEquals("VVVIV", shown(a));
        assertEquals(60, bar.getProgress());

        progress("Available", true, 200, 200);
        assertEquals("VIIVV", shown(a));
        assertEquals(a.getString(R.string.offline_map_delete_offline_map), button.getText().toString());
        assertEquals(a.getString(R.string.offline_map_available_message_title), text(a, R.id.offlineMapDownloadLabel));

        // While deleting, only the button stays visible, and both it and the radio group are
        // disabled. The None status then hides all five views and enables the group and the
        // online-only button again.
        progress("Deleting", true, 0, 0);
        assertEquals("VIIII", shown(a));
        assertFalse(button.isEnabled());
        assertFalse(a.findViewById(R.id.switchOfflineMap).isEnabled());

        progress("None", false, 0, 0);
        assertEquals("IIIII", shown(a));
        assertEquals("0%", text(a, R.id.offlineMapPrecentText));
        assertEquals(0, bar.getProgress());
        assertTrue(a.findViewById(R.id.switchOfflineMap).isEnabled());
        assertTrue(a.findViewById(R.id.switchOnlineMapOnly).isEnabled());
    }

    @Test
    public void radioStateAndButtonSendEvents() throws Exception {
        Activity a = open();
        RadioGroup group = (RadioGroup) a.findViewById(R.id.switchOfflineMap);
        // OnlinePlusOffline checks the offline-and-internet button and disables the online-only
        // one; the Online state below checks it and enables it again.
        act(MAPS, "ActionUpdateState", "{\"value\":\"OnlinePlusOffline\"}");
        assertEquals(R.id.switchOfflineMapAndInternet, group.getCheckedRadioButtonId());
        assertFalse(a.findViewById(R.id.switchOnlineMapOnly).isEnabled());
        ((RadioButton) a.findViewById(R.id.switchOfflineMapOnly)).performClick();
        ((RadioButton) a.findViewById(R.id.switchOfflineMapOnly)).performClick();
        act(MAPS, "ActionUpdateState", "{\"value\":\"Online\"}");
        assertEquals(R.id.switchOnlineMapOnly, group.getCheckedRadioButtonId());
        assertTrue(a.findViewById(R.id.switchOnlineMapOnly).isEnabled());
        progress("Downloading", true, 1, 100);
        a.findViewById(R.id.offlineBtnStopDelete).performClick();
        // The expected list holds one EventSetState per change of the checked button, counting the
        // two changes from ActionUpdateState as well as the tap. The second tap on the already
        // checked offline-only button adds none. The button click during the download sends the
        // single value ButtonCancleOrDelete.
        assertEquals(Arrays.asList("EventSetState {\"value\":\"OnlinePlusOffline\"}", "EventSetState {\"value\":\"Offline\"}",
                "EventSetState {\"value\":\"Online\"}", "EventButtonClick {\"value\":\"ButtonCancleOrDelete\"}"), sent(MAPS));
    }

    /** Shows the controller's dialog and presses one of its buttons. */
    private static AlertDialog ask(Activity a, String type, int button) {
        // ActionShowDialog carries the message and a type. The dialog is returned so callers can
        // read its button labels after the press, when it may already be dismissed.
        act(MAPS, "ActionShowDialog", "{\"message\":\"Sure?\",\"type\":\"" + type + "\"}");
        AlertDialog dialog = dialog(a);
        assertEquals("Sure?", message(dialog));
        press(dialog, button);
        return dialog;
    }

    @Test
    public void dialogsAskYesNoOrStorage() throws Exception {
        Activity a = open();
        // With no removable storage, the download dialog is a plain yes/no. Positive sends
        // EventYesPressed and neutral sends EventNoPressed, each with empty JSON, hence the
        // trailing space from sent().
        AlertDialog dialog = ask(a, "Download", AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.common_dialog_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask(a, "Delete", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("EventYesPressed ", "EventNoPressed "), sent(MAPS));

        // A writable removable card: downloads ask where to store.
        Context context = ReflectionHelpers.getStaticField(com.renvevik.client.EnvironmentHelper.class, "context");
        // The context comes from EnvironmentHelper's static field, so the card is marked on the
        // first external files dir of that context. Marking it removable and mounted makes the
        // download dialog offer a storage choice.
        File card = ContextCompat.getExternalFilesDirs(context, null)[0];
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        // Positive now reads as internal memory and the dialog closes after the press; it sends
        // EventCheckExternalSD false before EventYesPressed. Negative sends true before
        // EventYesPressed, neutral still sends EventNoPressed, and a Delete dialog stays yes/no.
        dialog = ask(a, "Download", AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.offline_map_button_internal_memory), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.isShowing());
        ask(a, "Download", AlertDialog.BUTTON_NEGATIVE);
        ask(a, "Download", AlertDialog.BUTTON_NEUTRAL);
        ask(a, "Delete", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("EventYesPressed ", "EventNoPressed ",
                "EventCheckExternalSD {\"value\":false}", "EventYesPressed ",
                "EventCheckExternalSD {\"value\":true}", "EventYesPressed ", "EventNoPressed ", "EventYesPressed "), sent(MAPS));
    }
}
