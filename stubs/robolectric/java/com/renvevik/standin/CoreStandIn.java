package com.renvevik.standin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.openframeworks.OFAndroidLifeCycle;

import com.renvevik.client.CoreBridgeContract;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native core (the C++ app on openFrameworks, not in this repository), behind the
 * shadows of CoreBridge, ViewAdapter and AnalyticsCore. It keeps the controllers the screens
 * register and records what they send, answers CoreBridge from a small in-memory state, and moves
 * on only the screens that wait for the core (splash, login, welcome, post sign-up, EULA). Whoever
 * plays the rest of the core (a test, a check) looks a controller up and calls its invokeAction.
 * Tests call reset() before each test.
 */
public class CoreStandIn {

    private static final String TAG = "CoreStandIn";

    /**
     * One thing the app sent: for an event the controller name, the event id and its JSON; for a
     * hook the controller, the tag and the kind; for an action the controller, the action and its
     * signature type; for analytics the method, the event name and its parameters.
     */
    public static class Record {
        public final String m_controller;
        public final String m_id;
        public final String m_json;

        Record(String controller, String id, String json) {
            m_controller = controller;
            m_id = id;
            m_json = json;
        }

        @Override
        public String toString() {
            return m_controller + " " + m_id + " " + m_json;
        }
    }

    private static Map<String, ViewAdapter> m_controllers = new HashMap<>();
    private static List<Record> m_hooks = new ArrayList<>();
    private static List<Record> m_actions = new ArrayList<>();
    private static List<Record> m_events = new ArrayList<>();
    private static List<Record> m_analytics = new ArrayList<>();
    private static Map<String, String> m_eventReturns = new HashMap<>();
    /** Splash controllers that asked where to go, and login controllers already resumed. */
    private static Set<String> m_askedGoTo = new HashSet<>();
    private static Set<String> m_resumed = new HashSet<>();

    private static List<JSONObject> m_accounts = new ArrayList<>();
    /** null while there are no credentials. */
    private static String m_signInType = null;
    private static String m_userName = "";
    private static boolean m_isLoginSkipped = false;
    private static boolean m_isEulaApproved = false;
    private static String m_language = "en";
    /** What the Set methods were sent, and what the other methods answer, by method name. */
    private static Map<String, Object> m_values = new HashMap<>();

    public static synchronized void reset() {
        OFAndroidLifeCycle.reset();
        m_controllers.clear();
        m_hooks.clear();
        m_actions.clear();
        m_events.clear();
        m_analytics.clear();
        m_eventReturns.clear();
        m_askedGoTo.clear();
        m_resumed.clear();
        m_accounts.clear();
        m_signInType = null;
        m_userName = "";
        m_isLoginSkipped = false;
        m_isEulaApproved = false;
        m_language = "en";
        m_values.clear();
    }

    /** The ViewAdapter that registered this controller name last, or null. */
    public static synchronized ViewAdapter controller(ControllerNames name) {
        return m_controllers.get(name.toString());
    }

    public static synchronized List<Record> hooks() {
        return new ArrayList<>(m_hooks);
    }

    public static synchronized List<Record> actions() {
        return new ArrayList<>(m_actions);
    }

    public static synchronized List<Record> events() {
        return new ArrayList<>(m_events);
    }

    public static synchronized List<Record> analytics() {
        return new ArrayList<>(m_analytics);
    }

    /** The JSON that an args-and-return event with this id gets back ("{}" until set). */
    public static synchronized void setEventReturn(String eventId, String json) {
        m_eventReturns.put(eventId, json);
    }

    /** What a Set method was sent last (its param JSON), or what a query method answers. */
    public static synchronized Object value(CoreBridgeContract.Methods method) {
        return m_values.get(method.name());
    }

    public static synchronized void setValue(CoreBridgeContract.Methods method, Object value) {
        m_values.put(method.name(), value);
    }

    /** The controller name in a tag: the name followed by the adapter's hash code. */
    private static String nameOf(String tagController) {
        return tagController.replaceAll("-?\\d+$", "");
    }

    static synchronized void initController(String name, ViewAdapter adapter) {
        m_controllers.put(name, adapter);
    }

    static synchronized void hook(String tagController, String tag, String kind) {
        m_hooks.add(new Record(nameOf(tagController), tag, kind));
    }

    static synchronized void verifyAction(String tagController, String action, int type) {
        m_actions.add(new Record(nameOf(tagController), action, String.valueOf(type)));
    }

    static synchronized void logAnalytics(String method, String name, String params) {
        Record record = new Record(method, name, params);
        m_analytics.add(record);
        Log.i(TAG, "analytics " + record);
    }

    static synchronized String sendEvent(ViewAdapter adapter, String tagController, String eventId,
                                         String json, int type) {
        String name = nameOf(tagController);
        m_events.add(new Record(name, eventId, json));
        String click = "";
        if (ViewAdapter.EVENT_BUTTON_CLICK.equals(eventId)) {
            click = parse(json).optString("value");
        }
        switch (name) {
            case "SplashController":
                if ("EventRequestGoTo".equals(eventId)) {
                    m_askedGoTo.add(tagController);
                    post(adapter, "ActionGoTo", splashTarget());
                }
                break;
            case "WelcomeController":
                if ("ButtonSkip".equals(click)) {
                    m_isLoginSkipped = true;
                    post(adapter, "ActionFinish", "");
                } else {
                    goTo(adapter, click, "ButtonSignIn", "ButtonSignUp");
                }
                break;
            case "PostSignUpController":
                goTo(adapter, click, "ButtonMainAction", "ButtonGoTo");
                break;
            case "EulaController":
                if ("ButtonAgree".equals(click)) {
                    m_isEulaApproved = true;
                    post(adapter, "ActionFinish", "");
                }
                break;
        }
        if (type != ViewAdapter.SIGNATURE_PARAMS_RETURN) {
            return "";
        }
        String answer = m_eventReturns.get(eventId);
        return answer == null ? "{}" : answer;
    }

    static synchronized void resume(ViewAdapter adapter, String tagController) {
        String name = nameOf(tagController);
        if (name.equals("SplashController") && m_askedGoTo.contains(tagController)) {
            post(adapter, "ActionGoTo", splashTarget());
        } else if (name.equals("LoginController") && m_resumed.add(tagController)) {
            post(adapter, "ActionGoTo", goToJson("WelcomeView"));
        }
    }

    private static String splashTarget() {
        if (m_signInType == null && !m_isLoginSkipped) {
            return goToJson("LoginView");
        }
        Object trailId = m_values.get(CoreBridgeContract.Methods.TrailSelectionGetCurrentTrailId.name());
        return goToJson(trailId == null || trailId.toString().isEmpty() ? "CategoriesView" : "MapView");
    }

    /** The sign-in, sign-up and language buttons of the welcome and post sign-up screens. */
    private static void goTo(ViewAdapter adapter, String click, String signIn, String signUp) {
        String view = click.equals(signIn) ? "SignInView" : click.equals(signUp) ? "SignUpView"
                : click.equals("ButtonLanguage") ? "LanguageView" : null;
        if (view != null) {
            post(adapter, "ActionGoTo", goToJson(view));
        }
    }

    /** The core calls back later on the main thread, never inside the event call. */
    private static void post(final ViewAdapter adapter, final String action, final String json) {
        new Handler(Looper.getMainLooper()).post(() -> adapter.invokeAction(action, json));
    }

    private static String goToJson(String value) {
        return "{\"value\":" + JSONObject.quote(value) + "}";
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json == null || json.isEmpty() ? "{}" : json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    /** Each answer is {"return": ...}; a null answer leaves "return" out. */
    static synchronized String invoke(String method, String param) {
        JSONObject in = parse(param);
        Object answer = null;
        try {
            switch (method) {
                case "AuthenticationSignUp":
                    if (account("email", in.optString("email")) != null) {
                        answer = "EMAIL_ADDRESS_ALREADY_EXISTS";
                    } else if (account("userName", in.optString("userName")) != null) {
                        answer = "USER_NAME_ALREADY_EXISTS";
                    } else {
                        m_accounts.add(in);
                        answer = "OK";
                    }
                    break;
                case "AuthenticationAuthenticate":
                    JSONObject account = account("userName", in.optString("userName"));
                    answer = "INVALID_CREDENTIALS";
                    if (account != null && account.optString("password").equals(in.optString("password"))) {
                        m_signInType = "PASSWORD";
                        m_userName = account.optString("userName");
                        answer = "OK";
                    }
                    break;
                case "AuthenticationSignInThirdParty":
                    answer = "TOKEN_VALIDATION_FAILED";
                    if (!in.optString("token").isEmpty()) {
                        m_signInType = in.optString("socialProvider");
                        m_userName = "";
                        answer = "OK";
                    }
                    break;
                case "AuthenticationHasCredentials":
                    answer = m_signInType != null;
                    break;
                case "AuthenticationGetUserName":
                    answer = m_userName;
                    break;
                case "AuthenticationGetSignInType":
                    answer = m_signInType == null ? "" : m_signInType;
                    break;
                case "AuthenticationLogOut":
                    // The user name stays, for the sign-in screen to fill in.
                    m_signInType = null;
                    break;
                case "AuthenticationResetPassword":
                    answer = account("email", in.optString("email")) != null ? "OK" : "EMAIL_ADDRESS_NOT_EXISTS";
                    break;
                case "AppContextIsEulaApproved":
                    answer = m_isEulaApproved;
                    break;
                case "LocalizationGetCurrentLanguage":
                    answer = language(m_language);
                    break;
                case "LocalizationGetAvailableLanguages":
                    answer = new JSONObject().put("vector", new JSONArray().put(language("en")).put(language("he")));
                    break;
                case "LocalizationSetCurrentLanguage":
                    String id = in.optString("value");
                    if (id.equals("en") || id.equals("he")) {
                        m_language = id;
                    }
                    break;
                case "EnvironmentHelperIsProductionMode":
                    answer = false;
                    break;
                case "AdsGetBanner":
                    // No banner.
                    break;
                default:
                    // Set methods keep their param; trail selection and the rest answer what was
                    // set for them, or nothing.
                    if (method.contains("Set")) {
                        m_values.put(method, in);
                    } else {
                        answer = m_values.get(method);
                    }
            }
            return new JSONObject().put("return", answer).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject account(String key, String value) {
        for (JSONObject account : m_accounts) {
            if (account.optString(key).equalsIgnoreCase(value)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject language(String id) throws JSONException {
        boolean isHebrew = id.equals("he");
        return new JSONObject().put("id", id).put("displayName", isHebrew ? "עברית" : "English")
                .put("isRTL", isHebrew);
    }
}
