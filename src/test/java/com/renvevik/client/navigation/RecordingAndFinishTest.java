/*
 * Drives the recording dialogs and the finish screen under Robolectric by feeding the actions the
 * core would send through act, each with a controller and a JSON payload, and then checking views,
 * started intents and the events sent back. Each test starts from NavigationTest.reset and then
 * opens the navigation screen. Order matters because the paused and delete dialogs fill the same
 * container in turn. The finish screen is reached two ways: from the paused dialog, which keeps
 * the map below, or from the map's own ActionFinish, after which Back leads to the categories
 * screen.
 */
package com.renvevik.client.navigation;

import static com.renvevik.client.navigation.NavigationTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.FinishScreenActivity;
import com.renvevik.client.activities.NavigationActivity;
import com.renvevik.client.controller.ControllerNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recording dialogs over the navigation screen and the finish screen after them. */
@RunWith(RobolectricTestRunner.class)
public class RecordingAndFinishTest {

    private static final ControllerNames PAUSED = ControllerNames.RecordingPausedDialogController;
    private static final ControllerNames DELETE = ControllerNames.RecordingDeleteDialogController;
    private static final ControllerNames FINISH = ControllerNames.FinishScreenController;

    @Before
    public void setUp() throws Exception {
        NavigationTest.reset();
    }

    @Test
    public void pausedAndDeleteDialogsThenTheFinishScreenOverTheMap() throws Exception {
        NavigationActivity nav = openNavigation();
        // Looked up once and reused, so every later check reads whatever panel the paused or
        // delete dialog has put into this host view.
        View container = nav.findViewById(R.id.recordingDialogConteiner);
        // A Paused recording state from the map controller brings up the paused dialog; each
        // button id is then paired by position with the button name it must report.
        act(MAP, "ActionUpdateRecordingState", "{'activityRecordingState':'Paused'}");
        clicks(nav, "RecordingPausedDialogController", new int[] {R.id.recordingPanelSaveBtn,
                R.id.recordingPanelResumeBtn, R.id.recordingPanelDeleteBtn}, "ButtonSave", "ButtonResume", "ButtonDelete");

        // The delete dialog reuses the paused panel: the title changes, Delete is hidden, and Save
        // and Resume are relabelled Yes and No, read back as one space-joined string.
        act(PAUSED, "ActionShowDelete", "");
        assertEquals("Delete this recording?", text(container, R.id.recordingPanelTitleText));
        assertEquals(View.GONE, container.findViewById(R.id.recordingPanelDeleteBtn).getVisibility());
        assertEquals("Yes No", text(container, R.id.recordingPanelSaveBtn, R.id.recordingPanelResumeBtn));
        clicks(nav, "RecordingDeleteDialogController", new int[] {R.id.recordingPanelSaveBtn,
                R.id.recordingPanelResumeBtn}, "ButtonYes", "ButtonNo");

        // Going back to the paused dialog must make Delete visible again, because the delete
        // dialog hid it.
        act(DELETE, "ActionShowPaused", "");
        assertEquals(View.VISIBLE, container.findViewById(R.id.recordingPanelDeleteBtn).getVisibility());
        clicks(nav, "RecordingPausedDialogController", new int[] {R.id.recordingPanelSaveBtn}, "ButtonSave");
        act(PAUSED, "ActionFinish", "");
        // After ActionFinish the panel is gone from the container, so the Save button is no longer
        // found there.
        assertNull(container.findViewById(R.id.recordingPanelSaveBtn));

        // The paused dialog is opened again because the previous step removed it; going to the
        // finish screen from it must also clear the container.
        act(MAP, "ActionUpdateRecordingState", "{'activityRecordingState':'Paused'}");
        act(PAUSED, "ActionGoToFinishScreen", "");
        assertNull(container.findViewById(R.id.recordingPanelSaveBtn));
        FinishScreenActivity finish = go();
        // The map is still below, so Back goes back to it.
        finish.onBackPressed();
        assertTrue(finish.isFinishing());
        // Nothing new is started and the navigation screen stays alive, unlike the last test,
        // where Back starts the categories screen.
        assertNull(shadowOf(finish).getNextStartedActivity());
        assertFalse(nav.isFinishing());
    }

    /**
     * Reaches the finish screen through the map's ActionFinish with FinishScreen as its value
     * rather than through the paused dialog; the Back check in the third test relies on this path.
     */
    private static Activity openFinishScreen() throws Exception {
        openNavigation();
        act(MAP, "ActionFinish", "{'value':'FinishScreen'}");
        return go();
    }

    @Test
    public void finishScreenShowsTheResultsAndShares() throws Exception {
        Activity finish = openFinishScreen();
        ProgressBar progress = (ProgressBar) finish.findViewById(R.id.finishScreenProgressBar);
        // The bar stays indeterminate until the first progress update; the update with 45 and
        // Saving makes it determinate at 45 and sets the text beside it.
        assertTrue(progress.isIndeterminate());
        act(FINISH, "ActionUpdateProgress", "{'valueProgress':45,'textProgress':'Saving'}");
        assertFalse(progress.isIndeterminate());
        assertEquals(45, progress.getProgress());
        assertEquals("Saving", text(finish, R.id.finishScreenProgressText));

        act(FINISH, "ActionShowInfo", "{'lengthValue':'12.5','lengthUnits':'km','totalDurationValue':'3:10',"
                + "'totalDurationUnits':'h','avgMovingSpeedValue':'4.8','avgMovingSpeedUnits':'km/h','avgSpeedValue':'3.9',"
                + "'avgSpeedUnits':'km/h','climbValue':'420','climbUnits':'m','descentValue':'380','descentUnits':'m'}");
        // Once the info arrives, the three containers must read GVV, one letter per id in the
        // order the ids are given.
        assertEquals("GVV", shown(finish, R.id.finishScreenProgressBarContainer, R.id.finishScreenItemsDetailsContainer,
                R.id.finishScreenButtonsPanel));
        String cells = "";
        for (int id : new int[] {R.id.finishScreenDetailsItemDistance, R.id.finishScreenDetailsItemDuration,
                R.id.finishScreenDetailsItemMovingSpeed, R.id.finishScreenDetailsItemAvgSpeed,
                R.id.finishScreenDetailsItemClimb, R.id.finishScreenDetailsItemDescent}) {
            // Every detail cell has its value and units views under the same ids, so they are
            // looked up inside each cell; the distance cell gives 12.5 km, and each cell adds a
            // leading bar.
            cells += "|" + text(finish.findViewById(id), R.id.finishScreenDetailsItemTextValue, R.id.finishScreenDetailsItemTextUnits);
        }
        assertEquals("|12.5 km|3:10 h|4.8 km/h|3.9 km/h|420 m|380 m", cells);

        View share = finish.findViewById(R.id.finishScreenShareBtn);
        // Share stays disabled until the core sends ActionEnableShare.
        assertFalse(share.isEnabled());
        act(FINISH, "ActionEnableShare", "");
        assertTrue(share.isEnabled());
        assertEquals("G", shown(finish, R.id.finishScreenShareBtnProgressBar));
        // Tapping Share only reports ButtonShare; the chooser starts once the core answers with
        // ActionShareActivity carrying the text.
        clicks(finish, "FinishScreenController", new int[] {R.id.finishScreenShareBtn}, "ButtonShare");
        act(FINISH, "ActionShareActivity", "{'value':'I walked 12.5 km'}");
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the inner intent under EXTRA_INTENT, and its EXTRA_TEXT must be
        // exactly the value that was sent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I walked 12.5 km", send.getStringExtra(Intent.EXTRA_TEXT));

        // The two main-button values swap which of the Facebook and Done buttons is visible.
        act(FINISH, "ActionSetMainButton", "{'value':'ShareOnFacebook'}");
        assertEquals("VG", shown(finish, R.id.finishScreenFacebookBtn, R.id.finishScreenDoneBtn));
        act(FINISH, "ActionSetMainButton", "{'value':'Done'}");
        assertEquals("GV", shown(finish, R.id.finishScreenFacebookBtn, R.id.finishScreenDoneBtn));
        // Done only reports ButtonDone; the screen finishes when ActionFinish comes back.
        clicks(finish, "FinishScreenController", new int[] {R.id.finishScreenDoneBtn}, "ButtonDone");
        act(FINISH, "ActionFinish", "");
        assertTrue(finish.isFinishing());
    }

    @Test
    public void errorDialogsAndBackWhenItIsTheLastScreen() throws Exception {
        Activity finish = openFinishScreen();
        String[] codes = {"InvalidToken", "AccountAlreadyLinked", "Other", "ServerError"};
        // codes and texts pair by index; Other and ServerError share the connection error text, so
        // only the retry count below tells them apart.
        int[] texts = {R.string.facebook_error_invalid_token, R.string.facebook_error_account_already_linked,
                R.string.common_dialog_connection_error_text, R.string.common_dialog_connection_error_text};
        for (int i = 0; i < codes.length; i++) {
            act(FINISH, "ActionShowError", "{'value':'" + codes[i] + "'}");
            assertEquals(finish.getString(texts[i]), message());
            press(DialogInterface.BUTTON_NEUTRAL);
            // Only the server error's button asks the core to retry.
            assertEquals(i == 3 ? 1 : 0, count("EventRetryButtonPressed"));
        }

        // The map was finished before this screen opened, so Back finishes it and starts the
        // categories screen instead.
        finish.onBackPressed();
        assertTrue(finish.isFinishing());
        assertEquals(CategoriesActivity.class.getName(), started(finish));
    }
}
