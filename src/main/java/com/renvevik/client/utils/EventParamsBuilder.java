/*
 * Builds the JSON argument object sent with CoreBridge calls, as a fluent chain from create() to
 * build(). Each typed addParams overload puts one key into the single JSONObject the builder
 * holds, and logs rather than throws when JSONObject rejects the entry. The addValue overloads
 * store under the fixed key "value". build returns that same object rather than a copy, so adding
 * more entries on the builder afterwards also changes a result that was already built.
 */
package com.renvevik.client.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParamsBuilder  {
    private static final String TAG = "EventParamsBuilder";
    private JSONObject m_params = new JSONObject();
    /**
     * The private constructor makes create() the only way to obtain a builder.
     */
    private EventParamsBuilder() {}

    public static EventParamsBuilder create() {
        return new EventParamsBuilder();
    }

    /**
     * JSONObject.put throws JSONException for a null name; the error is logged and the builder is
     * returned unchanged. Putting an existing name again overwrites its earlier value.
     */
    public EventParamsBuilder addParams(String name, boolean value) {
        try {
            m_params.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG,"can't add param with name: " + name, e);
        }
        return this;
    }
    public EventParamsBuilder addParams(String name, int value) {
        try {
            m_params.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG,"can't add param with name: " + name, e);
        }
        return this;
    }
    /**
     * JSONObject has no float overload, so the value is widened to double; for example 0.1f is
     * stored as 0.10000000149011612.
     */
    public EventParamsBuilder addParams(String name, float value) {
        try {
            m_params.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG,"can't add param with name: " + name, e);
        }
        return this;
    }
    /**
     * JSONObject rejects NaN and infinite doubles with JSONException, which is logged here and
     * drops the entry.
     */
    public EventParamsBuilder addParams(String name, double value) {
        try {
            m_params.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG,"can't add param with name: " + name, e);
        }
        return this;
    }
    public EventParamsBuilder addParams(String name, long value) {
        try {
            m_params.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG,"can't add param with name: " + name, e);
        }
        return this;
    }

    /**
     * For JSONObject, a null value removes the name instead of storing a null entry.
     */
    public EventParamsBuilder addParams(String name, Object value) {
        try {
            m_params.put(name, value);
        } catch (JSONException e) {
            Log.e(TAG,"can't add param with name: " + name, e);
        }
        return this;
    }

    /**
     * Every addValue overload writes the same "value" key, so calling addValue twice keeps only
     * the second value.
     */
    public EventParamsBuilder addValue(boolean value) {
        addParams("value", value);
        return this;
    }
    public EventParamsBuilder addValue(int value) {
        addParams("value", value);
        return this;
    }
    public EventParamsBuilder addValue(long value) {
        addParams("value", value);
        return this;
    }
    public EventParamsBuilder addValue(float value) {
        addParams("value", value);
        return this;
    }

    public EventParamsBuilder addValue(double value) {
        addParams("value", value);
        return this;
    }
    public EventParamsBuilder addValue(Object value) {
        addParams("value", value);
        return this;
    }

    /**
     * Returns the live object, not a copy.
     */
    public JSONObject build() {
        return m_params;
    }
}
