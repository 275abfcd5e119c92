/*
 * Runs a trail-planning map screen whose behaviour is driven by a controller through a
 * ViewAdapter. The activity hooks buttons and named events for the controller to receive. It also
 * registers named action callbacks that the controller triggers on the UI thread: show an error,
 * show a "navigate here" popup, finish, update the profile button, fill and reveal the details
 * bar, and offer a profile picker. While the activity is resumed, a global layout listener reports
 * the visible area's bounds through EventCriticalArea and keeps the details bar off-screen until
 * details arrive. onResume and onPause forward to the adapter, which is created in
 * onCreateWithCoreInitilazed.
 */
package com.renvevik.client.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.BaseGLActivity;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.PopupItemLocation;
import com.renvevik.client.views.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * implementation of a trail planning activity.
 *
 */

public class TrailPlanningActivity extends BaseGLActivity {
    private static final String TAG = TrailPlanningActivity.class.getSimpleName();
    /**
     * The action bar's custom view, used to show the current profile name set by
     * ActionUpdateProfileText.
     */
    private Button m_profileBtn = null;
    private View m_barDetails;
    /**
     * Duration in milliseconds of the animation that slides the details bar and buttons.
     */
    public static final int DURATION = 300;
    private ViewAdapter m_viewAdapter = null;
    private PopupWindow m_popup = null;
    private ViewAdapter.EventNoArgs m_eventFetchPlanningTrail;
    private ViewAdapter.EventWithArg m_eventUpdateCriticalArea;
    private ViewAdapter.EventWithArg m_eventSetProfile;
    private ViewTreeObserver.OnGlobalLayoutListener m_layoutListener;
    /**
     * Becomes true in showBar; until then each layout pass pushes the details bar below the
     * screen.
     */
    private boolean m_isBarShown = false;

    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState) {
        super.onCreateWithCoreInitilazed(savedInstanceState);
        setContentView(R.layout.trail_planning_activity);

        // Below Lollipop, elevation is applied through ViewCompat, and the GO button gets the
        // higher value (105 against 65).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(findViewById(R.id.imageButtonLocation), 65);
            ViewCompat.setElevation(findViewById(R.id.imageButtonGO), 105);
        }

        m_barDetails = findViewById(R.id.details_bar_container);

        ViewHelper.setBackgroungTint((AppCompatImageButton) findViewById(R.id.imageButtonLocation), R.color.btn_color_list_blue);
        ViewHelper.setBackgroungTint((AppCompatImageButton) findViewById(R.id.imageButtonGO), R.color.btn_color_list_blue);

        Log.d(TAG, "onCreate2");

        // The event fields are assigned here, before the callbacks that use them (the popup click
        // and the profile choice) are registered.
        m_viewAdapter = new ViewAdapter(ControllerNames.TrailPlanningController, this);
        m_eventFetchPlanningTrail = m_viewAdapter.hookEventNoArgs("EventFetchPlanningTrail");
        m_eventUpdateCriticalArea = m_viewAdapter.hookEventWithArgs("EventCriticalArea");
        m_eventSetProfile = m_viewAdapter.hookEventWithArgs("EventSetProfile");
        m_viewAdapter.hookButton("ButtonFindMe", findViewById(R.id.imageButtonLocation));
        m_viewAdapter.hookButton("ButtonGo", findViewById(R.id.imageButtonGO));

        m_viewAdapter.registerUIThreadActionCallback("ActionShowError", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + " params: " + param);
                final String title = getString(R.string.common_dialog_connection_error_title);
                final String body = getString(R.string.common_dialog_connection_error_text);
                MessageDialogFragment dFragment;

                // Every value, including TrailError and ProfilesError, ends in the default block,
                // so each error shows the same connection-error dialog with only an OK button.
                switch (param.optString("value")) {
                    case "TrailError":
                    case "ProfilesError":
                    default: {
                        dFragment = MessageDialogFragment.createMessageDialogFragment(
                                title,
                                body,
                                getString(R.string.common_dialog_ok),
                                null);
                    }
                    break;
                }
                m_presenter.doShowDialog(dFragment, TrailPlanningActivity.this);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowDialog", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: " + actionName);
                // Any earlier popup is dismissed first, so at most one is visible and the field
                // always refers to the current one.
                if (m_popup != null) {
                    m_popup.dismiss();
                }
                final View v = findViewById(R.id.coordinator);
                m_popup = PopupItemLocation.createAndShowInCenter(TrailPlanningActivity.this, v, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the fetch request with no parameters, then clears the field so
                        // that a later ActionShowDialog does not dismiss a popup that is already
                        // closed.
                        m_eventFetchPlanningTrail.notifyEvent();
                        m_popup.dismiss();
                        m_popup = null;
                    }
                }, getString(R.string.trail_planning_navigate_here));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionFinish", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: " + actionName);
                finish();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateProfileText", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + " params: " + param);
                m_profileBtn.setText(param.optString("value"));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateTrailDitails", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + " params: " + param);
                // The text views are filled before the bar slides up, so the bar appears with
                // current values.
                updateTrailDetails(param);
                showBar();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowProfilesView", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + " params: " + param);
                // Builds parallel lists: profiles holds the objects and profilesName holds their
                // display names, at the same index. checkedItem stays -1 when no key matches the
                // selected profile; for keys a, b, c with b selected, it becomes 1.
                JSONArray profiles_json = param.optJSONArray("profiles");
                Profile selectedProfile = new Profile(param.optJSONObject("selectedProfile"));
                final ArrayList<Profile> profiles = new ArrayList<>(profiles_json.length());
                CharSequence[] profilesName = new CharSequence[profiles_json.length()];
                int checkedItem = -1;
                for (int i = 0; i < profiles_json.length(); i++){
                    Profile profile = new Profile(profiles_json.optJSONObject(i));
                    // Matching uses the key only; if keys repeat, the last matching index is the
                    // one checked.
                    if (profile.m_key.equals(selectedProfile.m_key)) {
                        checkedItem = i;
                    }
                    profiles.add(profile);
                    profilesName[i] = profile.m_stringName;
                }

                MessageDialogFragment dialogFragment = MessageDialogFragment.createSingleChoiceDialogFragment(
                        getString(R.string.trail_planning_profiles),
                        profilesName,
                        checkedItem,
                        getString(R.string.common_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "MessageDialogFragment onClick: " + profiles.get(which));
                                // which indexes the same order as profilesName, so the tapped
                                // row's key and name are sent as the event's parameters before the
                                // event is notified.
                                m_eventSetProfile.setParams(profiles.get(which).toJson());
                                m_eventSetProfile.notifyEvent();
                                dialog.dismiss();
                            }
                        });
                m_presenter.doShowDialog(dialogFragment, TrailPlanningActivity.this);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // An existing custom view is reused and not hooked again. Otherwise a new button is
            // inflated, hooked as ButtonProfile and installed centred in the action bar.
            m_profileBtn = (Button) actionBar.getCustomView();
            if (m_profileBtn == null) {
                ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                m_profileBtn = (Button) LayoutInflater.from(this). inflate(R.layout.trail_details_btn_map_view, null);
                m_viewAdapter.hookButton("ButtonProfile", m_profileBtn);
                actionBar.setCustomView(m_profileBtn, param);
            }
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_viewAdapter.onResume();

        final View visibleArea = findViewById(R.id.visibeArea);
        // A new listener is built on each resume and removed in onPause, so only one is attached
        // while the activity is resumed.
        m_layoutListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The bounds are the view's position relative to its parent, in pixels. For
                // example, a visible area at top 56, left 0, width 1080 and height 1500 is sent
                // with exactly those four numbers.
                m_eventUpdateCriticalArea.setParams(EventParamsBuilder
                        .create()
                        .addParams("top", visibleArea.getTop())
                        .addParams("left", visibleArea.getLeft())
                        .addParams("width", visibleArea.getWidth())
                        .addParams("height", visibleArea.getHeight())
                        .build());
                m_eventUpdateCriticalArea.notifyEvent();
                // hide details bar, until trail details have shown it
                if (!m_isBarShown) {
                    // Shifting the bar by its own height places it just below its resting
                    // position; the listener repeats this on every layout until showBar sets
                    // m_isBarShown.
                    m_barDetails.setTranslationY(m_barDetails.getHeight());
                }
            }
        };
        visibleArea.getViewTreeObserver().addOnGlobalLayoutListener(m_layoutListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_viewAdapter != null){
            m_viewAdapter.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
        View visibeArea = findViewById(R.id.visibeArea);
        // Before Jelly Bean only removeGlobalOnLayoutListener exists, so the removal call depends
        // on the API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            visibeArea.getViewTreeObserver().removeGlobalOnLayoutListener(m_layoutListener);
        } else {
            visibeArea.getViewTreeObserver().removeOnGlobalLayoutListener(m_layoutListener);
        }
    }

    // BaseGLActivity implemented methods

    @Override
    protected ViewGroup getGLViewContainer() {
        return (ViewGroup)findViewById(R.id.of_gl_surface_container);
    }

    @Override
    public void onUpdateLanguage() {

    }

    /**
     * All eight values are read before any view is touched, so a missing key throws and is caught
     * before any text changes. The screen then keeps its previous values in full.
     */
    private void updateTrailDetails(JSONObject param) {
        try {
            final String length = param.getString("lengthValue");
            final String lengthUnits = param.getString("lengthUnits");
            final String time = param.getString("timeValue");
            final String timeUnits = param.getString("timeUnits");
            final String climb = param.getString("climbValue");
            final String climbUnits = param.getString("climbUnits");
            final String descent = param.getString("descentValue");
            final String descentUnits = param.getString("descentUnits");

            TextView tempView = (TextView) findViewById(R.id.textTrailDetailsClimb);
            tempView.setText(climb);
            tempView = (TextView) findViewById(R.id.textTrailDetailsClimbUnits);
            tempView.setText(climbUnits);
            tempView = (TextView) findViewById(R.id.textTrailDetailsDescent);
            tempView.setText(descent);
            tempView = (TextView) findViewById(R.id.textTrailDetailsDescentUnits);
            tempView.setText(descentUnits);
            tempView = (TextView) findViewById(R.id.textTrailDetailsDistance);
            tempView.setText(length);
            tempView = (TextView) findViewById(R.id.textTrailDetailsDistanceUnits);
            tempView.setText(lengthUnits);
            tempView = (TextView) findViewById(R.id.textTrailDetailsTime);
            tempView.setText(time);
            tempView =  (TextView) findViewById(R.id.textTrailDetailsTimeUnits);
            tempView.setText(timeUnits);

        } catch (JSONException e){
            Log.e(TAG, "updateTrailDetails has't value! message: " + e.getMessage());
        }
    }

    private void showBar(){
        // Shift details bottom navbar
        m_isBarShown = true;
        // Uses the bar's height as the distance. For a 120 px bar, the bar moves from its hidden
        // offset of 120 to 0, and both buttons move to -120 so they stay above the bar.
        float moveBy = m_barDetails.getHeight();
        animateBottomBarAndButtons(moveBy, true);
    }

    /**
     * The values are absolute translation targets, not relative moves. up places the bar at 0 and
     * the buttons at -toMove; otherwise the bar goes to toMove and the buttons return to 0.
     */
    private void animateBottomBarAndButtons(float toMove, boolean up) {
        float barMoveToY = 0, buttonsMoveToY = 0;
        if (up) {
            barMoveToY = 0;
            buttonsMoveToY = -toMove;
        } else {
            barMoveToY = toMove;
            buttonsMoveToY = 0;
        }

        AnimatorSet movement = new AnimatorSet();

        movement.playTogether(
                ObjectAnimator.ofFloat(m_barDetails, View.TRANSLATION_Y, barMoveToY),
                ObjectAnimator.ofFloat(findViewById(R.id.imageButtonLocation), View.TRANSLATION_Y, buttonsMoveToY),
                ObjectAnimator.ofFloat(findViewById(R.id.imageButtonGO), View.TRANSLATION_Y, buttonsMoveToY)
                );

        movement.setDuration(DURATION);
        movement.start();
    }

    /**
     * Holds a profile's key and display name, read from the controller's JSON and sent back in the
     * same two-field form by toJson.
     */
    private static class Profile{
        public String m_key;
        public String m_stringName;

        public Profile(JSONObject obj){
            // With a null object both fields stay null.
            if (obj != null) {
                m_key = obj.optString("key");
                m_stringName = obj.optString("stringName");
            }
        }

        public JSONObject toJson() {
            return EventParamsBuilder.create().addParams("key", m_key).addParams("stringName", m_stringName).build();
        }
    }
}
