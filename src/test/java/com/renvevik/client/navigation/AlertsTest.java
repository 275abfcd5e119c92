/*
 * Tests the alert report window and the incoming alert popup, both fragments on
 * NavigationActivity, with the test playing the core. setUp resets shared state through
 * NavigationTest.reset and opens the navigation screen through fromSplash. Each test sends core
 * actions with act and reads what the app answered with lastEvent. The report() and notification()
 * helpers find the fragments by tag. openReport has to send ActionShowReportAlertPopup after the
 * click, since the click by itself only sends the button event and does not show the window.
 */
package com.renvevik.client.navigation;

import static com.renvevik.client.navigation.NavigationTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.idle;
import static com.renvevik.client.trails.CategoriesAndListTest.act;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvevik.client.R;
import com.renvevik.client.activities.NavigationActivity;
import com.renvevik.client.activities.alerts.AlertsPopupNotificationFragment;
import com.renvevik.client.activities.alerts.AlertsReportFragment;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.standin.CoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reporting an alert and the incoming alert notification over the navigation screen. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Controller names that the core actions here are addressed to.
     */
    private static final ControllerNames REPORT = ControllerNames.AlertsReportController;
    private static final ControllerNames NOTIFICATION = ControllerNames.MapAlertNotificationController;

    /**
     * Replaced in the recreate test, because the activity from setUp is destroyed there.
     */
    private NavigationActivity m_nav;

    @Before
    public void setUp() throws Exception {
        NavigationTest.reset();
        m_nav = openNavigation();
    }

    private AlertsReportFragment report() {
        // Looks the fragment up by tag each time, so it is found again after a recreate.
        return (AlertsReportFragment) m_nav.getFragmentManager().findFragmentByTag("AlertsReportFragment");
    }

    private AlertsPopupNotificationFragment notification() {
        return (AlertsPopupNotificationFragment) m_nav.getFragmentManager().findFragmentByTag("AlertsNotificationFragment");
    }

    private void openReport() {
        click(m_nav, R.id.alertsShowBtn);
        // The core's answer to the ButtonReport click, which is what shows the window.
        act(MAP, "ActionShowReportAlertPopup", "");
        // 400 ms of looper time lets the show transition end before isShow is checked.
        idleFor(400);
    }

    @Test
    public void reportAnAlert() throws Exception {
        openReport();
        assertTrue(report().isShow());
        // Showing the window sends EventShowView with an empty payload.
        assertEquals("AlertsReportController EventShowView ", lastEvent());

        // Index 1 leaves the Alert primary button disabled and Hazard enabled; a text naming a
        // string resource, alerts_hazard, shows as "Hazard", and an empty image name makes the
        // icon INVISIBLE.
        act(REPORT, "ActionSetButtons", "{'selectedPrimaryTypeButtonIndex':1,'typeButtons':["
                + "{'image':'alerts_general','text':'alerts_hazard'},{'image':'','text':'Rock fall'}]}");
        assertFalse(m_nav.findViewById(R.id.alertsPrimaryAlert).findViewById(R.id.imageButton).isEnabled());
        assertTrue(m_nav.findViewById(R.id.alertsPrimaryHazard).findViewById(R.id.imageButton).isEnabled());
        View first = m_nav.findViewById(R.id.alertItemBtn11);
        View second = m_nav.findViewById(R.id.alertItemBtn12);
        assertEquals("Hazard", text(first, R.id.alertItemText));
        assertEquals(View.VISIBLE, first.findViewById(R.id.alertItemImage).getVisibility());
        assertEquals("Rock fall", text(second, R.id.alertItemText));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.alertItemImage).getVisibility());

        // The test expects alertItemBtn11 to send value 0 and alertItemBtn22 to send value 4.
        click(m_nav, R.id.alertItemBtn22);
        assertEquals("AlertsReportController EventTypeButtonSelected {'value':4}", lastEvent());
        // The background changes only when the core confirms the selection: value 4 marks button
        // 22, value 1 sets it back to the normal background.
        act(REPORT, "ActionSetSelectedTypeButton", "{'value':4}");
        View selected = m_nav.findViewById(R.id.alertItemBtn22);
        assertEquals(R.drawable.secondary_alert_background, shadowOf(selected.getBackground()).getCreatedFromResId());
        act(REPORT, "ActionSetSelectedTypeButton", "{'value':1}");
        assertEquals(R.drawable.alerts_btn_background, shadowOf(selected.getBackground()).getCreatedFromResId());

        // The comment button only sends an event; the edit box shows once the core answers with
        // ActionShowComment.
        clicks(m_nav, "AlertsReportController", new int[] {R.id.alertsCommentBtn}, "ButtonComment");
        act(REPORT, "ActionShowComment", "{}");
        assertEquals(View.VISIBLE, m_nav.findViewById(R.id.alertsTextEditContainer).getVisibility());
        ((EditText) m_nav.findViewById(R.id.alertsCommentText)).setText("Big rock");
        assertEquals("AlertsReportController EventTextChanged {'textboxId':'TextboxComment','text':'Big rock'}", lastEvent());

        clicks(m_nav, "AlertsReportController", new int[] {R.id.alertsOkBtn, R.id.alertsCloseBtnContainer}, "ButtonOK", "ButtonClose");
        // The window hides only on the core's ActionFinish, not on the OK or Close click.
        act(REPORT, "ActionFinish", "");
        idleFor(400);
        assertFalse(report().isShow());
    }

    @Test
    public void reportWindowWorksAfterItsViewIsRecreated() throws Exception {
        openReport();
        // Detaching and attaching the fragment rebuilds its view; commitNow applies each step
        // before the next line runs.
        m_nav.getFragmentManager().beginTransaction().detach(report()).commitNow();
        m_nav.getFragmentManager().beginTransaction().attach(report()).commitNow();
        openReport();
        // Before any ActionSetButtons the secondary type buttons are INVISIBLE.
        assertEquals(View.INVISIBLE, m_nav.findViewById(R.id.alertsSecondaryAlertsContainer).getVisibility());
        // A click on the rebuilt view still reaches the core.
        click(m_nav, R.id.alertItemBtn11);
        assertEquals("AlertsReportController EventTypeButtonSelected {'value':0}", lastEvent());
    }

    @Test
    public void bothWindowsStillWorkAfterTheScreenIsRecreated() throws Exception {
        // Recreates the activity in front; the new instance has to be read again from s_front.
        s_front.recreate();
        idle();
        m_nav = (NavigationActivity) s_front.get();
        openReport();
        assertTrue(report().isShow());
        int[] ids = {R.id.alertsPrimaryHazard, R.id.alertsPrimaryAlert, R.id.alertsPrimaryPOI};
        String[] tags = {"ButtonHazard", "ButtonAlert", "ButtonPOI"};
        for (int i = 0; i < ids.length; i++) {
            m_nav.findViewById(ids[i]).findViewById(R.id.imageButton).performClick();
            assertEquals("AlertsReportController EventButtonClick {'value':'" + tags[i] + "'}", lastEvent());
        }
        // Back closes the report window here, and asks the core to cancel the notification.
        m_nav.onBackPressed();
        idleFor(400);
        assertFalse(report().isShow());
        act(NOTIFICATION, "ActionShowAlertNotification", ALERT);
        idleFor(400);
        m_nav.onBackPressed();
        // With the alert popup up, back sends a Cancel press and no EventBackPressed, as the count
        // of zero shows for both backs.
        assertEquals("MapAlertNotificationController EventButtonPress {'value':'Cancel'}", lastEvent());
        assertEquals(0, count("EventBackPressed"));
    }

    /**
     * Shared alert payload: typeImage and typeText name resources, and likes show as the text of
     * the There button.
     */
    private static final String ALERT = "{'typeImage':'alerts_general','distance':'300 m','typeText':'alerts_hazard',"
            + "'contributor':'ann','time':'5 min','comment':'Fallen tree','likes':'3','typeColor':{'r':1,'g':0,'b':0}}";

    @Test
    public void alertNotification() throws Exception {
        act(NOTIFICATION, "ActionShowAlertNotification", ALERT);
        idleFor(400);
        assertTrue(notification().isShow());
        assertEquals(R.drawable.alerts_general, shadowOf(((ImageView) m_nav.findViewById(R.id.alertsPopupImageType))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Hazard", text(m_nav, R.id.alertPopupTypeText));
        // The order of the views joined here is distance, contributor, time, details, then the
        // There button's text.
        assertEquals("300 m ann 5 min Fallen tree 3", text(m_nav, R.id.alertPopupDistanceText, R.id.alertPopupContributorName,
                R.id.alertPopupTime, R.id.alertPopupDetails, R.id.alertPopupThereBtnText));
        assertEquals(View.VISIBLE, m_nav.findViewById(R.id.alertPopupBtnContainer).getVisibility());

        // Each popup button, matched with the value its press sends.
        int[] ids = {R.id.alertPopupThereBtn, R.id.alertPopupNotThereBtn, R.id.alertsPopupCloseBtnContainer};
        String[] values = {"There", "NotThere", "Cancel"};
        for (int i = 0; i < ids.length; i++) {
            click(m_nav, ids[i]);
            assertEquals("MapAlertNotificationController EventButtonPress {'value':'" + values[i] + "'}", lastEvent());
        }

        // A text that names no string shows as it is; the buttons can be left out.
        act(NOTIFICATION, "ActionShowAlertNotification", ALERT.replace("alerts_hazard", "Mud").replace("'likes'",
                "'enableButtons':false,'likes'"));
        assertEquals("Mud", text(m_nav, R.id.alertPopupTypeText));
        assertEquals(View.GONE, m_nav.findViewById(R.id.alertPopupBtnContainer).getVisibility());

        // Back asks the core to cancel; the popup stays until the core hides it.
        m_nav.onBackPressed();
        assertEquals("MapAlertNotificationController EventButtonPress {'value':'Cancel'}", lastEvent());
        idleFor(400);
        // The popup stays after back, because only the core's hide action closes it.
        assertTrue(notification().isShow());
        act(NOTIFICATION, "ActionHideAlertNotification", "");
        idleFor(400);
        assertFalse(notification().isShow());
        assertEquals(0, count("EventBackPressed"));

        // A new alert while the popup still slides out brings it back.
        act(NOTIFICATION, "ActionShowAlertNotification", ALERT);
        CoreStandIn.controller(NOTIFICATION).invokeAction("ActionHideAlertNotification", "");
        act(NOTIFICATION, "ActionShowAlertNotification", ALERT);
        // A show that comes right after a hide, with no looper run in between, leaves the popup
        // shown.
        assertTrue(notification().isShow());
    }
}
