/*
 * Runs the navigation screen: top panels, turn-by-turn instruction panel, recording button and
 * debug views, all wired by name to a ViewAdapter for MapController. onCreate creates the adapter.
 * onCreateView inflates the layout and caches the bar items, then hooks events, buttons, labels
 * and UI-thread action callbacks, then wraps three panels in expand/collapse wrappers. The
 * controller pushes JSON actions that update labels, colours and panel visibility. The fragment
 * sends events back for back presses, menu choices, finish-dialog answers and layout changes of
 * two screen areas. Title, dialog, alert-window and finish requests go to the host activity
 * through NavigationInterface.Activity.
 */
package com.renvevik.client.activities.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.SettingsActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.RenvevikFragment;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.ExpandColapseWrapper;
import com.renvevik.client.views.InstructionTBTPanel;
import com.renvevik.client.views.MenuPopup;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.NavigationBarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationFragment extends RenvevikFragment<String> implements NavigationInterface.Fragment {

    private static final String TAG = NavigationFragment.class.getSimpleName();

    /**
     * Bridge to MapController. It is null until onCreate runs, which is why the destroy callbacks
     * check it before use.
     */
    private ViewAdapter m_viewAdapter = null;

    private View m_rootView;
    /**
     * Set in onAttach only when the host implements NavigationInterface.Activity. onResume and
     * several action callbacks call it directly, so the host is expected to implement that
     * interface.
     */
    private NavigationInterface.Activity m_navigationIActivity = null;
    private ImageButton m_recordingBtn;
    /**
     * Filled by ActionUpdateRemaining with what is left of the route. All three share one text
     * colour sent by the controller.
     */
    private NavigationBarItem m_lblRemainingDist;
    private NavigationBarItem m_lblRemainingTime;
    private NavigationBarItem m_lblRemainingClimb;
    /**
     * Filled by ActionUpdateAccumulated with what has been recorded so far. These views sit in a
     * different panel but use the same child ids as the remaining items.
     */
    private NavigationBarItem m_lblRecDist;
    private NavigationBarItem m_lblRecTime;
    private NavigationBarItem m_lblRecClimb;
    private InstructionTBTPanel m_tbtPanel = null;

    /**
     * Holds the menu most recently built by showPopupWindow; its click handler dismisses it
     * through this field.
     */
    private PopupWindow m_popup;

    /**
     * Applied to every expand/collapse wrapper in initTopPanel.
     */
    private static final int DURATION_FOR_COLLAPS_ANIMATION = 300;

    /**
     * Keyed by "Alert", "RemainingContent" and "AccumulatedContent", matching the keys the
     * controller sends in topPanelsVisibility. It is built in initTopPanel, which runs after the
     * callbacks that read it are registered.
     */
    private Map<String, ExpandColapseWrapper> m_expandColapseWrapers;

    /**
     * A single instance is shared by two views and kept in this field so onPause can remove
     * exactly the listener that onResume added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener m_layoutListener;

    /**
     * Each event is looked up by name in bindViewAdapter and stays null until onCreateView has
     * run.
     */
    private ViewAdapter.EventNoArgs m_eventStopNavigation;
    private ViewAdapter.EventNoArgs m_eventShowTrail;
    private ViewAdapter.EventNoArgs m_eventBackPressed;
    private ViewAdapter.EventWithArg m_eventUpdateRenderingAreas;
    private ViewAdapter.EventWithArgAndRet m_eventPopupMenuItems;
    private ViewAdapter.EventWithArg m_eventShowFinishActivityResponse;

    /**
     * Used to turn the drawable names sent in ActionUpdateInstruction into resource ids.
     */
    private String m_package = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves m_navigationIActivity null.
        if (NavigationInterface.Activity.class.isInstance(activity)) {
            m_navigationIActivity = (NavigationInterface.Activity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before onCreateView, which calls its onCreateView and hooks views
        // to it.
        m_viewAdapter = new ViewAdapter(ControllerNames.MapController, this);

        m_package = getActivity().getPackageName();
    }

    /**
     * CutPasteId is suppressed because the same item ids are looked up twice, once under each
     * panel.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_rootView = inflater.inflate(R.layout.navigation_layout_fragment, container, false);

        //get top bar object
        View panel = m_rootView.findViewById(R.id.navigationRemainingPanel);
        // Lookups are scoped to the panel view, not the root, because both panels contain children
        // with identical ids.
        m_lblRemainingDist = (NavigationBarItem) panel.findViewById(R.id.navigationDistItem);
        m_lblRemainingTime = (NavigationBarItem) panel.findViewById(R.id.navigationTimeItem);
        m_lblRemainingClimb = (NavigationBarItem) panel.findViewById(R.id.navigationClimbItem);

        panel = m_rootView.findViewById(R.id.navigationRecordingPanel);
        m_lblRecDist = (NavigationBarItem) panel.findViewById(R.id.navigationDistItem);
        m_lblRecTime = (NavigationBarItem) panel.findViewById(R.id.navigationTimeItem);
        m_lblRecClimb = (NavigationBarItem) panel.findViewById(R.id.navigationClimbItem);

        m_recordingBtn = (ImageButton) m_rootView.findViewById(R.id.recordingBtn);

        m_tbtPanel = new InstructionTBTPanel(m_rootView.findViewById(R.id.navigationInstractionPanel),
                R.id.navigationInstractionImageView, R.id.navigationInstractionTextView);
        
        
        // Order matters here. The adapter gets the activity first, then events and callbacks are
        // hooked, then initTopPanel builds the wrapper map that the visibility callback reads.
        m_viewAdapter.onCreateView(getActivity());
        bindViewAdapter();
        initTopPanel();

        Log.d(TAG, "onCreateView");
        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the host as its NavigationInterface.Fragment on every
        // resume.
        m_navigationIActivity.setNavigationInterfaceFragment(this);
        m_viewAdapter.onResume();

        final View progressBar = m_rootView.findViewById(R.id.progressBarArea);
        final View visibleArea = m_rootView.findViewById(R.id.navigationCriticalArea);


        // One listener covers both views, so a layout pass in either of them re-sends both
        // rectangles through invokeEventUpdateRenderingAreas.
        m_layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                invokeEventUpdateRenderingAreas(progressBar, visibleArea);
            }
        };
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(m_layoutListener);
        visibleArea.getViewTreeObserver().addOnGlobalLayoutListener(m_layoutListener);
        
        Log.d(TAG, "onResume");
    }


    @Override
    public void onPause() {
        super.onPause();

        m_viewAdapter.onPause();

        View progressBar = m_rootView.findViewById(R.id.progressBarArea);
        View visibleArea = m_rootView.findViewById(R.id.navigationCriticalArea);
        // Before API 16 only the older removeGlobalOnLayoutListener name exists. Removing the
        // listener here pairs with the add in onResume, so listeners do not pile up across resume
        // cycles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(m_layoutListener);
            visibleArea.getViewTreeObserver().removeGlobalOnLayoutListener(m_layoutListener);
        }
        else
        {
            progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(m_layoutListener);
            visibleArea.getViewTreeObserver().removeOnGlobalLayoutListener(m_layoutListener);
        }
        Log.d(TAG, "onPause");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (m_viewAdapter != null)
            m_viewAdapter.onDestroyView();

        Log.d(TAG, "onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (m_viewAdapter != null)
            m_viewAdapter.onDestroy();

        Log.d(TAG, "onDestroy");
    }

    @Override
    public String getTagInStack() {
        // A fixed name, not derived from the class name.
        return "NavigationFragment";
    }

    /**
     * Applies the controller's visibility map to the top area. Keys are stripped of newlines and
     * double quotes only for matching; values are still read with the raw key. For example, the
     * key "\"Alert\"" matches the Alert wrapper, and its boolean is read under "\"Alert\"". Keys
     * that match no case and no wrapper are ignored.
     */
    private void updateTopBar(JSONObject visibleMap, boolean isAnimate) {

        Iterator<String> keys = visibleMap.keys();

        while (keys.hasNext()) {
            String keyJosn = keys.next();
            String key = keyJosn.replace("\n", "").replace("\"", "");

            switch (key) {
                case "Instruction":
                    // A missing or non-boolean value hides the instruction panel.
                    if (m_tbtPanel != null)
                        m_tbtPanel.setVisible(visibleMap.optBoolean(keyJosn, false));
                    break;
                case "DebugPanel":
                    // DebugPanel is applied only for non-animated updates. An animated update
                    // leaves the debug view as it was.
                    if (!isAnimate) {
                        View debugView = m_rootView.findViewById(R.id.debugConteiner);
                        if (debugView != null)
                            debugView.setVisibility(visibleMap.optBoolean(keyJosn, false) ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    // optBoolean without a default yields false for a missing or non-boolean
                    // value, so the wrapper collapses.
                    if (m_expandColapseWrapers.containsKey(key))
                        m_expandColapseWrapers.get(key).setVisible(visibleMap.optBoolean(keyJosn), isAnimate);
                    break;
            }
        }
    }

    /**
     * Every name string here must match the name the controller uses. A mismatched name leaves
     * that event, view or action unwired on the controller side.
     */
    private void bindViewAdapter() {

        m_eventStopNavigation = m_viewAdapter.hookEventNoArgs("EventStopNavigation");
        m_eventShowTrail = m_viewAdapter.hookEventNoArgs("EventShowTrail");
        m_eventUpdateRenderingAreas = m_viewAdapter.hookEventWithArgs("EventUpdateRenderingAreas");
        m_eventPopupMenuItems = m_viewAdapter.hookEventWithArgsAndRet("EventPopupMenuItems");
        m_eventBackPressed = m_viewAdapter.hookEventNoArgs("EventBackPressed");
        m_eventShowFinishActivityResponse = m_viewAdapter.hookEventWithArgs("EventShowFinishActivityResponse");

        m_viewAdapter.hookButton("ButtonFindMe", m_rootView.findViewById(R.id.findMeBtn));
        m_viewAdapter.hookLabel("LabelServerName", (TextView) m_rootView.findViewById(R.id.serverName));
        m_viewAdapter.hookButton("ButtonLocationUpMode", m_rootView.findViewById(R.id.locationModeButton));
        m_viewAdapter.hookButton("ButtonRestartPlayback", m_rootView.findViewById(R.id.restartPlaybackButton));
        m_viewAdapter.hookButton("ButtonReport", m_rootView.findViewById(R.id.alertsShowBtn));
        m_viewAdapter.hookLabel("LabelDebugLog", (TextView) m_rootView.findViewById(R.id.debugText));
        m_viewAdapter.hookButton("ButtonRecording", m_recordingBtn);
        m_viewAdapter.hookLabel("LabelBeta", (TextView) m_rootView.findViewById(R.id.navigationLableVersionTag));

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateRecordingState",
                new ViewAdapter.IActionListenerWithArgs() {
                    @Override
                    public void viewControllerActionCallback(String actionName, JSONObject param) {
                        Log.d(TAG, "action: " + actionName + " params: " + param.toString());
                        // Only "Paused" asks the host for the pause dialog. The button shows
                        // record on red only for "Stopped"; any other value, including a missing
                        // one (empty string), shows pause on green. For example, "Paused" opens
                        // the dialog and sets pause on green.
                        String activityRecordingState = param.optString("activityRecordingState", "");
                        if (activityRecordingState.equals("Paused")) {
                            m_navigationIActivity.showRecordingPauseDialog();
                        }

                        if (activityRecordingState.equals("Stopped")){
                            m_recordingBtn.setImageResource(R.drawable.navigation_record);
                            m_recordingBtn.setBackgroundResource(R.drawable.background_btn_navigation_red);
                        }
                        else {
                            m_recordingBtn.setImageResource(R.drawable.navigation_pause);
                            m_recordingBtn.setBackgroundResource(R.drawable.background_btn_navigation_green);
                        }
                    }
                });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateAccumulated", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());

                // Values and units are passed through as the controller formatted them; missing
                // keys become empty strings.
                String value = param.optString("accClimbValue");
                String units = param.optString("accClimbUnits");
                m_lblRecClimb.setValueAndUnits(value, units);

                value = param.optString("accDistValue");
                units = param.optString("accDistUnits");
                m_lblRecDist.setValueAndUnits(value, units);

                value = param.optString("accDurationValue");
                units = param.optString("accDurationUnits");
                m_lblRecTime.setValueAndUnits(value, units);
            }
        });
        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateRemaining", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());

                int color;
                // One colour from textColor is applied to all three remaining items after their
                // values are set.
                JSONObject colorJosn = param.optJSONObject("textColor");
                color = ViewAdapter.createColorFromRGBFloat(colorJosn);

                String value = param.optString("climbLeftValue");
                String units = param.optString("climbLeftUnits");
                m_lblRemainingClimb.setValueAndUnits(value, units);

                value = param.optString("distLeftValue");
                units = param.optString("distLeftUnits");
                m_lblRemainingDist.setValueAndUnits(value, units);

                value = param.optString("etrValue");
                units = param.optString("etrUnits");
                m_lblRemainingTime.setValueAndUnits(value, units);

                m_lblRemainingClimb.setTextColor(color);
                m_lblRemainingDist.setTextColor(color);
                m_lblRemainingTime.setTextColor(color);

            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateTopPanelsVisibility", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());

                // The two loops only log wrapper states and cleaned keys; updateTopBar does the
                // actual change.
                for (String key : m_expandColapseWrapers.keySet())
                {
                    Log.d(TAG, "key: " + key + " isColapse: " + m_expandColapseWrapers.get(key).isColapsed());
                }

                JSONObject mapVisible = param.optJSONObject("topPanelsVisibility");
                Iterator<String> keys = mapVisible.keys();

                while (keys.hasNext())
                {
                    String key = keys.next().replace("\n", "").replace("\"", "");
                    Log.d(TAG, "aaa key:" + key + "bbb");
                }
                // A missing "animated" flag means false, which also lets a DebugPanel entry take
                // effect.
                boolean isAnimate = param.optBoolean("animated");

                updateTopBar(mapVisible, isAnimate);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateAlert", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());

                int color;

                JSONObject colorJosn = param.optJSONObject("backgroundColor");
                color = ViewAdapter.createColorFromRGBFloat(colorJosn);

                // The deviation panel is the same view that the "Alert" wrapper expands and
                // collapses; this only sets its colour and text.
                m_rootView.findViewById(R.id.navigationDeviationPanel).setBackgroundColor(color);
                ((TextView) m_rootView.findViewById(R.id.textDeviation)).setText(param.optString("text"));
                
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateTitle", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());

                m_navigationIActivity.updateTitle(param.optString("category","") ,param.optString("trail",""));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateInstruction", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());

                // The instruction string is treated as a drawable name and resolved against this
                // app's package.
                String distance = param.optString("distance", "--m");
                String instruction = param.optString("instruction", "");
                JSONObject instructionColor = param.optJSONObject("instructionColor");

                int imageInstruction = Utils.getResourceDrawableId(getResources(), instruction, m_package);
                // The colour stays -1 when instructionColor is absent, and it is passed to
                // setImage as is.
                int color = -1;
                if (instructionColor != null)
                    color = ViewAdapter.createColorFromARGBFloat(instructionColor);
                
                // When no drawable matches the name, both image and distance text keep their
                // previous content.
                if (imageInstruction != -1) {
                    m_tbtPanel.setImage(imageInstruction, color);
                    m_tbtPanel.setText(distance);
                }
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionFinish", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action: " + actionName + " params: " + param.toString());
                // The controller's "value" string is forwarded to the host as the finish result.
                m_navigationIActivity.finish(param.optString("value", ""));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowReportAlertPopup", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action: " + actionName);
                m_navigationIActivity.showReportAlertWindow();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowFinishActivityQuestion", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action: " + actionName);
                // Yes sends true and No sends false through EventShowFinishActivityResponse. The
                // host decides how the dialog is shown.
                MessageDialogFragment dialog = MessageDialogFragment.createMessageDialogFragment(getString(R.string.navigation_finish_activity_question_title),
                        getString(R.string.navigation_finish_activity_question_message),
                            getString(R.string.common_dialog_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    
                                    m_eventShowFinishActivityResponse.setParams(EventParamsBuilder.create().addValue(true).build());
                                    m_eventShowFinishActivityResponse.notifyEvent();
                                }

                            }, getString(R.string.common_dialog_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_eventShowFinishActivityResponse.setParams(EventParamsBuilder.create().addValue(false).build());
                                    m_eventShowFinishActivityResponse.notifyEvent();
                                }
                            });
                m_navigationIActivity.showMessageDialog(dialog);
            }
        });
    }

    /**
     * Sends {progressBarArea:{top,height,left,width}, visibleArea:{top,left,width,height}} using
     * positions relative to each view's parent.
     */
    private void invokeEventUpdateRenderingAreas(View progressBar, View visibleArea) {
        EventParamsBuilder params = EventParamsBuilder.create();

        int progressHeight = getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
        // When the view is taller than the progress_bar_height dimension, only a strip of that
        // height at its bottom is reported. Example: progressHeight 40, view top 100, height 120,
        // bottom 220 gives top 180 and height 40. Otherwise the whole view is reported.
        if(progressHeight < progressBar.getHeight()) {
            params.addParams("top", progressBar.getBottom() - progressHeight)
                    .addParams("height", progressHeight);
        }
        else {
            params.addParams("top", progressBar.getTop())
                    .addParams("height", progressBar.getHeight());
        }
        
        params.addParams("left", progressBar.getLeft())
                    .addParams("width", progressBar.getWidth());
        // The flat rectangle built so far is nested under "progressBarArea" in a fresh builder.
        params = EventParamsBuilder.create().addParams("progressBarArea", params.build());
        params.addParams("visibleArea", EventParamsBuilder.create()
                .addParams("top", visibleArea.getTop())
                .addParams("left", visibleArea.getLeft())
                .addParams("width", visibleArea.getWidth())
                .addParams("height", visibleArea.getHeight())
                .build());
        
        m_eventUpdateRenderingAreas.setParams(params.build());
        m_eventUpdateRenderingAreas.notifyEvent();
    }

    private void initTopPanel() {

        // Keys must equal those handled by updateTopBar's default branch.
        m_expandColapseWrapers = new HashMap<String, ExpandColapseWrapper>();

        m_expandColapseWrapers.put("Alert",
                new ExpandColapseWrapper((ViewGroup) m_rootView.findViewById(R.id.navigationDeviationPanel)));

        m_expandColapseWrapers.put("RemainingContent",
                new ExpandColapseWrapper((ViewGroup) m_rootView.findViewById(R.id.navigationRemainingPanel)));

        m_expandColapseWrapers.put("AccumulatedContent",
                new ExpandColapseWrapper((ViewGroup) m_rootView.findViewById(R.id.navigationRecordingPanel)));


        // The shared duration is set on each wrapper before the per-panel maximum heights.
        for (ExpandColapseWrapper wrapper : m_expandColapseWrapers.values()) {
            wrapper.setAnimateDuration(DURATION_FOR_COLLAPS_ANIMATION);
        }
        

       // The alert panel has its own maximum height; the remaining and recording panels share
       // navigation_height_bar_panel.
       m_expandColapseWrapers.get("Alert").setMaxHeight(getResources().getDimensionPixelSize(R.dimen.height_tab_allert));

        m_expandColapseWrapers.get("RemainingContent").setMaxHeight(getResources().getDimensionPixelSize(R.dimen.navigation_height_bar_panel));
        m_expandColapseWrapers.get("AccumulatedContent").setMaxHeight(getResources().getDimensionPixelSize(R.dimen.navigation_height_bar_panel));

    }

    
    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the controller; nothing is done locally.
        m_eventBackPressed.notifyEvent();
    }

    @Override
    public boolean showPopupWindow(final Activity activity, View view) {
        // Asks the controller synchronously for the menu entries. It reads return.vector from the
        // reply, and each element carries a "value" and an optional "enabled" flag.
        m_eventPopupMenuItems.setParams(EventParamsBuilder.create().addValue(true).build());
        JSONObject result = m_eventPopupMenuItems.notifyEvent();

        JSONArray items_json = result.optJSONObject("return").optJSONArray("vector");

        Log.d(TAG,"m_eventPopupMenuItems result: " + result.toString());

        if(items_json != null) {
            ArrayList<MenuPopup.PopupItem> items = new ArrayList<>(items_json.length());

            for (int i = 0; i < items_json.length(); i++) {
                JSONObject itemJson = items_json.optJSONObject(i);
                // valueOf throws IllegalArgumentException for a name with no matching constant.
                // Enum constants are singletons, so the enabled flag set here stays on the
                // constant until the next call sets it.
                MenuPopup.PopupItem popup_item = MenuPopup.PopupItem.valueOf(itemJson.optString("value"));
                popup_item.setEnable(itemJson.optBoolean("enabled", true));
                items.add(popup_item);
            }


            // Each click dismisses the menu first. StopNav and ShowTrail go to the controller;
            // PersonalZone and TrailPlanning leave through Utils with "NavigationActivity" as the
            // caller name. Every other item opens SettingsActivity with request code 4000.
            m_popup = MenuPopup.createMenu(activity.getBaseContext(), new MenuPopup.IOnClickListener() {
                @Override
                public void onClick(MenuPopup.PopupItem item) {
                    m_popup.dismiss();
                    switch (item) {
                        case StopNav:
                            m_eventStopNavigation.notifyEvent();
                            break;
                        case ShowTrail:
                            m_eventShowTrail.notifyEvent();
                            break;
                        case PersonalZone:
                            Utils.goToPersonalZone(activity, "NavigationActivity");
                            break;
                        case TrailPlanning:
                            Utils.goToTrailPlanning(activity, "NavigationActivity");
                            break;
                        default:
                            Intent intent = new Intent(activity, SettingsActivity.class);
                            startActivityForResult(intent, 4000);
                            break;
                    }
                }
            }, items);
            // Centred in the window of the given view. Returning true tells the caller a menu was
            // shown; a missing vector returns false and shows nothing.
            m_popup.showAtLocation(view, Gravity.CENTER, 0, 0);
            return true;
        }
        
        return false;
    }
}
