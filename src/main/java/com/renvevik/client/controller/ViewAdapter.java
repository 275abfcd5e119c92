/*
 * Bridges Android views to a native controller. The Java side keeps a map from string tags to
 * hooked views and a map from action names to callbacks, and announces both to native code through
 * JNI calls keyed by getTagController(). Native code drives the views by calling invokeAction with
 * an action name and a JSON string; the callback then runs either on the calling thread or posted
 * to the UI thread. UI events travel the other way as JSON strings through nativeSendEvent. Every
 * native call is guarded by OFAndroidLifeCycle.isInit(), so an adapter built before the core is
 * ready registers no built-in actions. The owner must forward its lifecycle callbacks, so that
 * posted actions are dropped while paused and events sent after onDestroy are logged to analytics
 * instead.
 */
package com.renvevik.client.controller;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.openframeworks.OFAndroidLifeCycle;

import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapt a view from the java world to the c++ one.
 * Usage: replace all UI directly instance with the class Api.
 * Make sure to register the Java and the C++ names, and use the
 * names from the Java Side from here only.
 *      - register name of views.
 *      - register name of actions (which activity do in view type).
 *      - register name of events
 *
 * Call the destroy method when the view changed.
 */
public class ViewAdapter {

    /**
     * Signature codes passed to native code with each action and event so it can check the
     * callback shape: 1 means no arguments, 2 a JSON argument, 3 a JSON argument plus a JSON
     * result.
     */
    public static final int SIGNATURE_VOID = 1;
    public static final int SIGNATURE_PARAMS = 2;
    public static final int SIGNATURE_PARAMS_RETURN = 3;

    // Views Actions.
    public static final String ACTION_GET_TEXT = "ActionGetText";
    /**
     * The set actions read the target view tag from the "id" key of their JSON parameter and run
     * on the UI thread; ACTION_GET_TEXT instead reads the tag from "value".
     */
    public static final String ACTION_SET_TEXT = "ActionSetText";
    public static final String ACTION_SET_ENABLED = "ActionSetEnabled";
    public static final String ACTION_SET_VISIBLE = "ActionSetVisible";
    public static final String ACTION_SET_IMAGE = "ActionSetImage";
    public static final String ACTION_SET_ALPHA = "ActionSetAlpha";
    public static final String ACTION_SET_COLOR = "ActionSetColor";
    public static final String ACTION_SET_BACKGROUND_COLOR = "ActionSetBackgroundColor";

    /**
     * Event ids sent to native code: a click carries {"value": tag} and a text change carries
     * {"textboxId": tag, "text": newText}.
     */
    public static final String EVENT_BUTTON_CLICK = "EventButtonClick";
    public static final String EVENT_TEXT_CHANGED = "EventTextChanged";

    private static final String TAG = ViewAdapter.class.getSimpleName();

    /**
     * Controller name; it is combined with m_hashCode into the key that the native calls receive.
     */
    private String m_tagController;
    /**
     * Hash of the hosting activity or fragment, so two screens using the same controller name
     * produce distinct keys.
     */
    private int m_hashCode;
    /**
     * Cleared by onPause, onDestroyView and onDestroy, and set again by onResume. Queued UI-thread
     * actions check it when they run, so a pause between posting and running drops them.
     */
    private boolean m_isRunning = true;
    private Activity m_activity;

    /**
     * Views by tag, filled by the hook methods and read by getView. Hooking a second view under
     * the same tag replaces the first one.
     */
    private Map<String, View> m_map_views = new HashMap<String, View>();
    /**
     * Actions by name. A later registration under the same name replaces the earlier one, so
     * callers can override the built-ins registered in init.
     */
    private Map<String, Action> m_listeners = new HashMap<String, Action>();

    /**
     * One shared click event and one shared text-change event per adapter, created lazily by the
     * first hooked button or textbox. Every button or textbox reports through that same event id
     * and tells itself apart by the tag in the params.
     */
    private EventWithArg m_eventOnClick = null;
    private EventWithArg m_eventOnTextChange = null;
    /**
     * Set by onDestroy and reset by init; while it is true, events are sent to analytics instead
     * of to native code.
     */
    private boolean m_isDestroyed = false;

    /**
     * Uses the activity hash as the id. Built-in actions are registered only if the native core is
     * already initialised when the adapter is constructed.
     */
    public ViewAdapter(ControllerNames tagController, Activity activity) {
        m_hashCode = activity.hashCode();
        m_tagController = tagController.toString();
        m_activity = activity;

        if (isCoreInit()) {
            // Native code receives the controller name and the id separately here, while later
            // calls pass their concatenation from getTagController.
            nativeInitController(m_tagController, m_hashCode + "");
            init();
        }
    }

    /**
     * Uses the fragment's hash as the id and takes its current activity for resources and UI
     * posting; getActivity is null if the fragment is not attached yet, and onCreateView can
     * replace the activity later.
     */
    public ViewAdapter(ControllerNames tagController, Fragment fragment) {
        m_hashCode = fragment.hashCode();
        m_tagController = tagController.toString();
        m_activity = fragment.getActivity();

        if (isCoreInit()) {
            nativeInitController(m_tagController, m_hashCode + "");
            init();
        }
    }

    /**
     * Same as the framework Fragment constructor, but for support-library fragments.
     */
    public ViewAdapter(ControllerNames tagController, android.support.v4.app.Fragment fragment) {
        m_hashCode = fragment.hashCode();
        m_tagController = tagController.toString();
        m_activity = fragment.getActivity();

        if (isCoreInit()) {
            nativeInitController(m_tagController, m_hashCode + "");
            init();
        }
    }


    /**
     * Key for all per-controller native calls: for example, name "Main" with hash 12345 gives
     * "Main12345".
     */
    public String getTagController(){
        return m_tagController + m_hashCode;
    }

    public boolean isCoreInit() {
            return OFAndroidLifeCycle.isInit();
    }

    /**
     * Registers the built-in actions; each Action constructor also reports its name and signature
     * to native code for verification.
     */
    private void init() {
        m_isDestroyed = false;
        /** Init Actions from Cpp in java side. **/
        registerActionCallback(ACTION_GET_TEXT, new IActionListenerWithArgAndRet() {
            @Override
            public JSONObject viewControllerActionCallback(String actionName, JSONObject param) {
                JSONObject res = new JSONObject();
                try {
                    res.put("value", getText(param.optString("value")));
                } catch (JSONException ex) {
                    Log.e(TAG, "cann't create json result actionName: " + actionName + ". Exception message: " + ex.getMessage(), ex);
                }
                return res;
            }
        });

        // When "isResources" is true, "text" is a string resource name resolved through
        // getStringId; otherwise it is shown literally.
        registerUIThreadActionCallback(ACTION_SET_TEXT, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                if (param.optBoolean("isResources")) {
                    setTextRes(param.optString("id"), param.optString("text"));
                } else {
                    setTextString(param.optString("id"), param.optString("text"));
                }
            }
        });

        registerUIThreadActionCallback(ACTION_SET_ENABLED, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                setEnable(param.optString("id"), param.optBoolean("enabled"));
            }
        });

        registerUIThreadActionCallback(ACTION_SET_VISIBLE, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                setVisible(param.optString("id"), param.optBoolean("visible"));
            }
        });

        registerUIThreadActionCallback(ACTION_SET_IMAGE, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                // The "fileName" value is looked up as a drawable resource name by setImageRes.
                setImageRes(param.optString("id"), param.optString("fileName"));
            }
        });
        registerUIThreadActionCallback(ACTION_SET_ALPHA, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                setAlpha(param.optString("id"), (float) param.optDouble("alpha"));
            }
        });
        registerUIThreadActionCallback(ACTION_SET_COLOR, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                // "color" holds r, g and b floats from 0 to 1; text colour is always opaque, and
                // any "a" key is ignored.
                setColorText(param.optString("id"), createColorFromRGBFloat(param.optJSONObject("color")));
            }
        });
        registerUIThreadActionCallback(ACTION_SET_BACKGROUND_COLOR, new IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                // Background colour uses a, r, g and b. A missing channel becomes 0, so omitting
                // "a" produces a fully transparent colour.
                setBackgroundColor(param.optString("id"), createColorFromARGBFloat(param.optJSONObject("color")));
            }
        });

    }

    private void hookView(String tag, View view) {
        m_map_views.put(tag, view);
    }

    /**
     * Records the view, then installs a click listener that runs the Java listener first and then
     * notifies native code with {"value": tag}. setOnClickListener replaces any click listener
     * already on the view.
     */
    public void hookButton(final String tag, View button, final IOnClickListener listener) {
        hookView(tag, button);
        if (m_eventOnClick == null) {
            m_eventOnClick = hookEventWithArgs(EVENT_BUTTON_CLICK);
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                m_eventOnClick.setParams(createParamsForOnClick(tag));
                m_eventOnClick.notifyEvent();
            }
        });

        // The click listener is installed regardless of core state; only the native registration
        // of the button waits on isInit.
        if (isCoreInit()) {
            nativeHookButton(getTagController(), tag);
        }
    }

    public void hookButton(final String tag, View button) {
        hookButton(tag, button, null);
    }

    /**
     * Records the view and announces it to native code as an image so it can be targeted by tag.
     */
    public void hookImageView(String tag, ImageView imageView) {
        hookView(tag, imageView);
        if (isCoreInit()) {
            nativeHookImageView(getTagController(), tag);
        }
    }

    /**
     * Records the view and announces it to native code as a label.
     */
    public void hookLabel(String tag, TextView textView) {
        hookView(tag, textView);
        if (isCoreInit()) {
            nativeHookLabel(getTagController(), tag);
        }
    }

    /**
     * addTextChangedListener adds a watcher rather than replacing one, so hooking the same
     * EditText twice sends every change twice.
     */
    public void hookTextbox(final String tag, EditText textbox) {
        hookView(tag, textbox);

        if (m_eventOnTextChange == null) {
            m_eventOnTextChange = hookEventWithArgs(EVENT_TEXT_CHANGED);
        }
        textbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for programmatic changes such as ACTION_SET_TEXT, so
                // native code receives text changes it caused itself.
                JSONObject params = createParamsForTextChange(tag, s.toString());
                m_eventOnTextChange.setParams(params);
                m_eventOnTextChange.notifyEvent();
            }
        });
        if (isCoreInit()) {
            nativeHookTextbox(getTagController(), tag);
        }
    }

    /**
     * Each call creates a new event, whose constructor registers it with native code; the caller
     * keeps the returned object and calls notifyEvent on it.
     */
    public EventNoArgs hookEventNoArgs(String eventId) {
        return new EventNoArgs(eventId);
    }

    public EventWithArg hookEventWithArgs(String eventId) {
        return new EventWithArg(eventId);
    }

    public EventWithArgAndRet hookEventWithArgsAndRet(String eventId) {
        return new EventWithArgAndRet(eventId);
    }

    /**
     * An unknown tag logs an error and returns null. The type-checking methods treat null as no
     * match, because isInstance(null) is false.
     */
    private View getView(String tag) {
        View view = m_map_views.get(tag);
        if (view == null)
            Log.e(TAG, "not found view with tag: " + tag);

        return view;
    }

    public void setBackgroundColor(String tag, int color) {
        getView(tag).setBackgroundColor(color);
    }

    /**
     * isInstance also accepts TextView subclasses such as EditText and Button.
     */
    public void setColorText(String tag, int color) {
        View v = getView(tag);
        if (TextView.class.isInstance(v)) {
            try {
                ((TextView) v).setTextColor(color);
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "setTextRes tag: " + tag + " message: " + ex.getMessage());
            }
        } else {
            Log.w(TAG, "setTextRes not found view with tag: " + tag);
        }
    }

    public void setAlpha(String tag, float alpha) {
        getView(tag).setAlpha(alpha);

    }

    public void setVisible(String tag, boolean visible) {
        // Hidden views become INVISIBLE, which keeps their layout space; GONE is never used here.
        getView(tag).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEnable(String tag, boolean isEnabled) {
        getView(tag).setEnabled(isEnabled);
    }

    /**
     * getStringId throws IllegalArgumentException for an unknown name; it is caught and logged,
     * and the view text stays unchanged.
     */
    public void setTextRes(String tag, String textRes) {
        View v = getView(tag);
        if (TextView.class.isInstance(v)) {
            try {
                ((TextView) v).setText(getStringId(textRes));
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "setTextRes tag: " + tag + " message: " + ex.getMessage());
            }
        } else {
            Log.w(TAG, "setTextRes not found view with tag: " + tag);
        }
    }

    public void setTextString(String tag, String text) {
        View v = getView(tag);
        if (TextView.class.isInstance(v)) {
            ((TextView) v).setText(text);
        } else {
            Log.w(TAG, "setTextString not found view with tag: " + tag);
        }
    }

    public void setImageRes(String tag, String imageRes) {

        View v = getView(tag);
        if (ImageView.class.isInstance(v)) {

            try {
                ((ImageView) v).setImageResource(getDrawableId(imageRes));
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "setImageRes tag: " + tag + " message: " + ex.getMessage());
            }

        } else {
            Log.w(TAG, "setImageRes not found view with tag: " + tag);
        }
    }

    /**
     * EditText is checked before TextView, although both branches read the same text. A non-text
     * view or an unknown tag returns "".
     */
    public String getText(String tag) {
        String resultText = "";
        View v = getView(tag);
        if (EditText.class.isInstance(v)) {
            resultText = ((EditText) v).getText().toString();
        } else if (TextView.class.isInstance(v)) {
            resultText = ((TextView) v).getText().toString();
        } else {
            Log.w(TAG, "getText not found view with tag: " + tag);
        }
        return resultText;
    }

    private int getStringId(String nameRes) throws IllegalArgumentException {

        // Utils reports an unknown name as -1, which becomes an exception so callers can catch the
        // failure.
        int res = Utils.getResourceStringId(m_activity.getResources(), nameRes, m_activity.getPackageName());
        if (res == -1) {
            throw new IllegalArgumentException("Not found string with name: " + nameRes);
        }
        return res;
    }

    private int getDrawableId(String nameRes) throws IllegalArgumentException {

        // Same lookup as getStringId, for drawables; the resulting exception is caught by
        // setImageRes.
        int res = Utils.getResourceDrawableId(m_activity.getResources(), nameRes, m_activity.getPackageName());
        if (res == -1) {
            throw new IllegalArgumentException("Not found drawable with name: " + nameRes);
        }
        return res;
    }

    private int getColorId(String colorRes) {
        int res = Utils.getResourceColorId(m_activity.getResources(), colorRes, m_activity.getPackageName());
        if (res == -1) {
            throw new IllegalArgumentException("Not found drawable with name: " + colorRes);
        }
        return res;
    }

    /**
     * Falls back to the given name when lookup fails, for example returning "welcome_title" if no
     * such string exists. It catches any Exception, including a null activity.
     */
    public String getTranslateString(String stringId) {
        try {
            stringId = m_activity.getString(getStringId(stringId));
        } catch (Exception ex) {
            Log.e(TAG, "Not found string with id: "+stringId, ex);
        }
        return stringId;
    }

    /**
     * Each channel is a float from 0 to 1, scaled by 255 and truncated.
     */
    public static int createColorFromARGBFloat(JSONObject color) {
        return Color.argb(convertColorFloatToInt(color.optDouble("a")),
                convertColorFloatToInt(color.optDouble("r")),
                convertColorFloatToInt(color.optDouble("g")),
                convertColorFloatToInt(color.optDouble("b")));
    }

    public static int createColorFromRGBFloat(JSONObject color) {
        // Color.rgb produces an opaque colour with alpha 255.
        return Color.rgb(
                convertColorFloatToInt(color.optDouble("r")),
                convertColorFloatToInt(color.optDouble("g")),
                convertColorFloatToInt(color.optDouble("b")));
    }

    /**
     * Truncates rather than rounds: 1.0 gives 255, 0.5 gives 127 (from 127.5), and 0.999 gives
     * 254. A missing key reads as NaN, which casts to 0.
     */
    private static int convertColorFloatToInt(double colorFloat) {
        return (int) (colorFloat * 255);
    }


    /**
     * BELOW ALL THE FRAGMENT LIFECYCLE THAT WE ENCAPSULE FROM ACTIVITY.
     **/

    public void onCreateView(Activity activity) {
        // Called when the fragment gets a new activity; it replaces the activity used for resource
        // lookup and UI-thread posting.
        m_activity = activity;
    }

    /**
     * From now on, queued UI-thread actions are skipped when they run, and native code is told the
     * controller paused.
     */
    public void onPause() {
        m_isRunning = false;
        if (isCoreInit()) {
            nativeOnPause(getTagController());
        }
    }

    public void onResume() {
        m_isRunning = true;
        if (isCoreInit()) {
            nativeOnResume(getTagController());
        }
    }

    /**
     * After this, invokeAction finds no action and returns "", and getView finds no view. This
     * lasts until views and actions are registered again; init is not re-run here.
     */
    public void onDestroyView() {
        m_isRunning = false;
        //UnSubcribe All
        m_listeners.clear();
        m_map_views.clear();
    }

    /**
     * After this, every notifyEvent logs "ViewAdapterDestroyedEvent" to analytics instead of
     * calling native code. Only init resets the flag, and init runs only from the constructors.
     */
    public void onDestroy() {
        m_isRunning = false;
        m_isDestroyed = true;
        if (isCoreInit()) {
            nativeOnDestroy(getTagController());
        }
    }

    /**
     * Asks native code to terminate this controller key; it changes none of the Java-side flags or
     * maps.
     */
    public void terminate(){
        if (isCoreInit()) {
            nativeTerminate(getTagController());
        }
    }


    /**
     * - InvokeAction.
     * - Notify Event.
     **/
    public void registerActionCallback(String actionName, IActionListenerNoArgs listener) {
        // The overload is chosen by the listener's interface type, and each one maps to its own
        // signature code checked by native code.
        m_listeners.put(actionName, new ActionNoArgs(actionName, listener));
    }

    public void registerActionCallback(String actionName, IActionListenerWithArgs listener) {
        m_listeners.put(actionName, new ActionWithArgs(actionName, listener));
    }

    public void registerActionCallback(String actionName, IActionListenerWithArgAndRet listener) {
        m_listeners.put(actionName, new ActionWithArgAndRet(actionName, listener));
    }

    /**
     * UI-thread variants return "" to native code at once while the callback runs later, so no
     * variant with a return value exists here.
     */
    public void registerUIThreadActionCallback(String actionName, IActionListenerNoArgs listener) {
        m_listeners.put(actionName, new ActionNoArgsUIThread(actionName, listener));
    }

    public void registerUIThreadActionCallback(String actionName, IActionListenerWithArgs listener) {
        m_listeners.put(actionName, new ActionWithArgsUIThread(actionName, listener));
    }

    /**
     * Entry point for native code. A null or empty param passes a null JSONObject to the callback,
     * malformed JSON logs a warning, and an unknown name returns "". For example,
     * ("ActionSetVisible", "{\"id\":\"ok\",\"visible\":false}") posts hiding of the view tagged
     * "ok" and returns "".
     */
    public String invokeAction(String actionName, String param) {
        JSONObject jsonParam = null;
        String result = "";
        try {
            if (!TextUtils.isEmpty(param)) {
                jsonParam = new JSONObject(param);
            }

            Action action = m_listeners.get(actionName);
            if (action != null) {
                result = action.invokeAction(jsonParam);
            }
        } catch (JSONException e) {
            Log.w(TAG, "callbackAction action: " + actionName + " param: " + param + " message: " + e.getMessage());
        }
        return result;
    }

    //Actions Classes
    private class ActionNoArgsUIThread extends ActionNoArgs {

        public ActionNoArgsUIThread(String actionId, IActionListenerNoArgs method) {
            super(actionId, method);
        }

        @Override
        public String invokeAction(final JSONObject params) {
            // With no activity, such as a detached fragment, the action is skipped without any
            // log.
            if(m_activity != null) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // m_isRunning is read when the runnable executes, not when it is posted.
                        if(m_isRunning) {
                            ActionNoArgsUIThread.super.invokeAction(params);
                        }
                    }
                });
            }

            return "";
        }
    }

    private class ActionWithArgsUIThread extends ActionWithArgs {

        public ActionWithArgsUIThread(String actionId, IActionListenerWithArgs method) {
            super(actionId, method);
        }

        @Override
        public String invokeAction(final JSONObject params) {
            if(m_activity != null) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // m_isRunning is checked at run time here too, so actions queued before a
                        // pause are dropped.
                        if (m_isRunning) {
                            ActionWithArgsUIThread.super.invokeAction(params);
                        }
                    }
                });
            }

            return "";
        }
    }

    private class ActionWithArgAndRet extends Action {

        private IActionListenerWithArgAndRet m_method = null;

        public ActionWithArgAndRet(String actionId, IActionListenerWithArgAndRet method) {
            super(actionId, SIGNATURE_PARAMS_RETURN);
            m_method = method;
        }

        @Override
        public String invokeAction(JSONObject params) {
            // The callback's JSONObject is serialised into the string that native code receives;
            // without a callback the result is "".
            return m_method != null ? m_method.viewControllerActionCallback(m_actionId, params).toString() : "";
        }
    }

    private class ActionWithArgs extends Action {

        private IActionListenerWithArgs m_method = null;

        public ActionWithArgs(String actionId, IActionListenerWithArgs method) {
            super(actionId, SIGNATURE_PARAMS);
            m_method = method;
        }

        @Override
        public String invokeAction(JSONObject params) {
            if (m_method != null) {
                m_method.viewControllerActionCallback(m_actionId, params);
            }
            return "";
        }
    }

    private class ActionNoArgs extends Action {

        private IActionListenerNoArgs m_method = null;

        public ActionNoArgs(String actionId, IActionListenerNoArgs method) {
            super(actionId, SIGNATURE_VOID);
            m_method = method;
        }

        @Override
        public String invokeAction(JSONObject params) {
            if (m_method != null) {
                m_method.viewControllerActionCallback(m_actionId);
            }
            return "";
        }
    }

    /**
     * Base for actions; the constructor reports the action name and signature code to native code
     * when the core is initialised.
     */
    private abstract class Action {
        protected String m_actionId = "";

        public Action(String actionId, int actionType) {
            m_actionId = actionId;
            if (isCoreInit()) {
                nativeVerifyAction(getTagController(), m_actionId, actionType);
            }

        }

        public abstract String invokeAction(JSONObject params);
    }


    /**
     * Base for events; the constructor registers the id and type with native code. As inner
     * classes, events use the outer adapter's key and m_isDestroyed flag.
     */
    private abstract class Event {
        protected String m_id = "";
        protected int m_type = SIGNATURE_VOID;

        public Event(String id, int type) {
            m_id = id;
            m_type = type;
            if (isCoreInit()) {
                nativeHookEvent(getTagController(), m_id, m_type);
            }
        }
    }

    /**
     * Key names here must match what the native side reads for EVENT_TEXT_CHANGED.
     */
    private static JSONObject createParamsForTextChange(String widgetId, String text) {
        JSONObject params = new JSONObject();
        try {
            params.put("textboxId", widgetId);
            params.put("text", text);
        } catch (JSONException ex) {
            Log.e(TAG, "cann't create json error message: " + ex.getMessage(), ex);
        }
        return params;
    }

    private static JSONObject createParamsForOnClick(String widgetId) {
        JSONObject params = new JSONObject();
        try {
            params.put("value", widgetId);
        } catch (JSONException ex) {
            Log.e(TAG, "cann't create json error message: " + ex.getMessage(), ex);
        }
        return params;
    }

    /** INTERFACES **/
    public interface IActionListenerNoArgs {
        void viewControllerActionCallback(String actionName);
    }

    public interface IActionListenerWithArgs {
        void viewControllerActionCallback(String actionName, JSONObject param);
    }

    /**
     * The only listener form whose result travels back to native code.
     */
    public interface IActionListenerWithArgAndRet {
        JSONObject viewControllerActionCallback(String actionName, JSONObject param);
    }

    public interface IOnClickListener {
        void onClick(View view);
    }

    /** EVENTS - **/
    public class EventWithArgAndRet extends Event{
        private JSONObject m_params = new JSONObject();

        public EventWithArgAndRet(String id) {
            super(id, SIGNATURE_PARAMS_RETURN);
        }

        public void setParams(JSONObject params) {
            m_params = params;
        }

        /**
         * Returns the native reply parsed as JSON. It is null when the adapter is destroyed, the
         * core is not initialised, or the reply cannot be parsed.
         */
        @Nullable
        public JSONObject notifyEvent() {
            JSONObject object = null;
            if (m_isDestroyed) {
                Map<String, String> params = new HashMap<>(3);
                params.put("tagController", m_tagController);
                // Joins the controller name (without the hash) and the event id with a semicolon,
                // for example "Main;EventButtonClick".
                params.put("eventTag", m_tagController +";"+ m_id);
                params.put("params", m_params.toString());
                AnalyticsCore.getAnalytics().logEvent("ViewAdapterDestroyedEvent", params, false);
            } else if (isCoreInit()) {
                String result = nativeSendEvent(getTagController(), m_id, m_params.toString(), m_type);
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    Log.e(TAG, "cann't create json from string: " + result, e);
                }
            }
            return object;
        }
    }

    /**
     * Params persist between notifications, so a second notifyEvent without setParams resends the
     * last payload.
     */
    public class EventWithArg extends Event {
        private JSONObject m_params = new JSONObject();

        public EventWithArg(String id) {
            super(id, SIGNATURE_PARAMS);
        }

        public void setParams(JSONObject params) {
            m_params = params;
        }

        public void notifyEvent() {
            if (m_isDestroyed) {
                Map<String, String> params = new HashMap<>(3);
                params.put("tagController", m_tagController);
                params.put("eventTag", m_tagController +";"+ m_id);
                params.put("params", m_params.toString());
                AnalyticsCore.getAnalytics().logEvent("ViewAdapterDestroyedEvent", params, false);
            } else if (isCoreInit()) {
                nativeSendEvent(getTagController(), m_id, m_params.toString(), m_type);
            }
        }
    }

    /**
     * Always sends an empty string as the payload.
     */
    public class EventNoArgs extends Event {

        public EventNoArgs(String id) {
            super(id, SIGNATURE_VOID);
        }

        public void notifyEvent() {
            if (m_isDestroyed) {
                Map<String, String> params = new HashMap<>(3);
                params.put("tagController", m_tagController);
                params.put("eventTag", m_tagController +";"+ m_id);
                params.put("params", "");
                AnalyticsCore.getAnalytics().logEvent("ViewAdapterDestroyedEvent", params, false);
            } else if (isCoreInit()) {
                nativeSendEvent(getTagController(), m_id, "", m_type);
            }
        }
    }


    /**
     * JNI entry points. Every call here passes the getTagController() key, except
     * nativeInitController, which receives the bare name and id.
     */
    private native void nativeHookLabel(String tagController, String tag);
    private native void nativeHookButton(String tagController, String tag);
    private native void nativeHookTextbox(String tagController, String tag);
    private native void nativeHookImageView(String tagController, String tag);

    private native void nativeHookEvent(String tagController, String eventId, int type);
    private native void nativeVerifyAction(String tagController, String actionId, int type);
    public native String nativeSendEvent(String tagController, String eventId, String jsonParam, int type);

    private native void nativeTerminate(String tagController);
    private native void nativeOnResume(String tagController);
    private native void nativeOnPause(String tagController);
    private native void nativeOnDestroy(String tagController);
    public native void nativeInitController(String tagController, String id);

}
