/*
 * Routes the app's analytics calls to one IAnalytics implementation chosen by a static type flag,
 * and caches it. Until initFlurryAnalytics runs, getAnalytics builds an implementation that
 * forwards every call to the native methods at the end of the class, turning parameter maps into
 * JSON text. After that call, events go to Flurry, and untimed events are also sent to Answers.
 * setApplicationContext must be called before initFlurryAnalytics. jsonToMap and mapToJSon convert
 * parameters between JSON text and string maps.
 */
package com.renvevik.client.analytics;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsCore {
    /**
     * Values for m_analytics_type: NONE selects the native-forwarding implementation and FLURRY
     * the Flurry/Answers one.
     */
    public static final int NONE = 0;
    public static final int FLURRY = 1;

    /**
     * Starts as NONE, so a getAnalytics call made before any init gets the native implementation.
     */
    private static int m_analytics_type = NONE;
    private static Context m_context = null;

    public static void setApplicationContext(Context context) {
        // Keeps the application context rather than the caller's, so this static field does not
        // hold on to a shorter-lived context.
        m_context = context.getApplicationContext();
    }

    public static void initFlurryAnalytics() {
        // Fabric and Flurry both need the context, so setApplicationContext must have run first.
        if (m_context == null) {
            throw new IllegalStateException();
        }

        // Starts Crashlytics with NDK crash reporting, and Answers; the FLURRY implementation
        // later calls Answers.getInstance and Crashlytics.setUserIdentifier, which depend on this.
        Fabric.with(m_context, new Crashlytics(), new CrashlyticsNdk(), new Answers());

        FlurryAgent.init(m_context, "YOUR_FLURRY_API_KEY");

        setAnalyticsType(FLURRY);
    }

    static private void setAnalyticsType(int type) {
        m_analytics_type = type;

        // getAnalytics returns any cached instance without looking at the type, so without this
        // reset an implementation already built for NONE would stay in use.
        m_analytics_interface = null;

        // Rebuilds the implementation now, for the new type.
        getAnalytics();
    }

    /**
     * Reads each top-level key, and getString turns non-string values into text, so
     * {"a":1,"b":"x"} gives a→"1" and b→"x". If parsing throws, the trace is printed and the
     * entries read so far are returned; for malformed text that is an empty map.
     */
    public static Map<String,String> jsonToMap(String jsonString) {
        Map<String, String> map = new HashMap<String, String> ();

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jsonString);

            Iterator<?> keys = jObject.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * A put that throws JSONException is logged with its key and value and then skipped, so the
     * remaining entries are still added.
     */
    public static JSONObject mapToJSon(Map<String, String> map) {
        JSONObject jsObj = new JSONObject();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                jsObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException ex) {
                Log.e(AnalyticsCore.class.getSimpleName(), "key: " + entry.getKey() +
                        " value: " + entry.getValue() +
                        " message: " + ex.getMessage());
            }
        }

        return jsObj;
    }

    /**
     * Cached implementation; null means getAnalytics builds a new one on its next call.
     */
    private static IAnalytics m_analytics_interface = null;

    /**
     * Builds lazily for the current type. A type other than NONE or FLURRY matches no case, so
     * nothing is built and null is returned.
     */
    public static IAnalytics getAnalytics() {
        if (m_analytics_interface != null) {
            return m_analytics_interface;
        }

        switch (m_analytics_type) {
            case NONE :
                // Native-forwarding implementation; each map is sent as JSON text, so {k=v}
                // arrives as {"k":"v"}.
                m_analytics_interface = new IAnalytics() {
                    @Override
                    public void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
                        nativeLogEvent(eventName, AnalyticsCore.mapToJSon(parameters).toString(), timed);
                    }

                    @Override
                    public void logEvent(String eventName, boolean timed) {
                        nativeLogEvent(eventName, timed);
                    }

                    @Override
                    public void endTimedEvent(String eventName, Map<String, String> parameters) {
                        nativeEndTimedEvent(eventName, AnalyticsCore.mapToJSon(parameters).toString());
                    }

                    @Override
                    public void endTimedEvent(String eventName) {
                        nativeEndTimedEvent(eventName);
                    }

                    @Override
                    public void setUserID(String userID) {
                        nativeSetUserID(userID);
                    }

                    @Override
                    public void setUser2(String uuid) {
                        nativeSetUser2(uuid);
                    }
                };
                break;

            case FLURRY :
                m_analytics_interface = new IAnalytics() {
                    @Override
                    public void logEvent(String eventName, boolean timed) {
                        FlurryAgent.logEvent(eventName, timed);
                        // Timed events go only to Flurry, because the endTimedEvent calls below
                        // reach Flurry alone.
                        if (!timed){
                            // this is non timed I can place the event also as Answers flurry
                            Answers.getInstance().logCustom(new CustomEvent(eventName));
                        }
                    }

                    @Override
                    public void logEvent(String eventName, Map<String, String> m, boolean timed) {
                        FlurryAgent.logEvent(eventName, m, timed);

                        if (!timed) {
                            // this is non timed I can place the event also as Answers flurry
                            CustomEvent customEvent =  new CustomEvent(eventName);
                            // Copies each parameter into the Answers event as a custom attribute.
                            for (Map.Entry<String, String> entry: m.entrySet()) {
                                customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
                            }

                            Answers.getInstance().logCustom(customEvent);
                        }
                    }

                    @Override
                    public void endTimedEvent(String eventName) {
                        FlurryAgent.endTimedEvent(eventName);
                    }

                    @Override
                    public void endTimedEvent(String eventName, Map<String, String> m) {
                        FlurryAgent.endTimedEvent(eventName, m);
                    }

                    @Override
                    public void setUserID(String userID) {
                        FlurryAgent.setUserId(userID);
                    }

                    @Override
                    public void setUser2(String uuid)
                    {
                        // Sets the Crashlytics user identifier, not a Flurry field, so crash
                        // reports carry this uuid.
                        Crashlytics.setUserIdentifier(uuid);
                    }
                };
                break;
        }

        return m_analytics_interface;
    }

    /**
     * Entry points used by the NONE implementation; parameters arrive as the JSON text made by
     * mapToJSon.
     */
    public static native void nativeLogEvent(String eventName, String parameters, boolean timed);
    public static native void nativeLogEvent(String eventName, boolean timed);
    public static native void nativeEndTimedEvent(String eventName, String parameters);
    public static native void nativeEndTimedEvent(String eventName);
    public static native void nativeSetUserID(String userID);
    public static native void nativeSetUser2(String uuid);
}
