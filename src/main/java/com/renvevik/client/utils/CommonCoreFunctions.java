/*
 * Wraps queries to the native core made through CoreBridge: each method invokes one contract
 * method, reads the "return" field of the JSON reply and turns it into a plain Java value with a
 * fallback. The language helpers build on one another: isRTLLanguage reads the object that
 * getCurrentLanguageDescription returns, and setCurrentLanguage sends its argument under "value"
 * using EventParamsBuilder. getAvailableLanguages calls into the core only once OFAndroidLifeCycle
 * reports it is initialized, and otherwise returns null.
 */
package com.renvevik.client.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import cc.openframeworks.OFAndroidLifeCycle;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCoreFunctions {

    public static boolean isHasCredential(){
        // optBoolean gives false when "return" is missing or is not a boolean, so an absent
        // credential and a malformed reply look the same to callers.
        JSONObject reply = CoreBridge.invoke(CoreBridgeContract.Methods.AuthenticationHasCredentials);
        return reply.optBoolean("return");
    }

    public static boolean isHasEula(){
        boolean isHasEula = false;
        JSONObject reply = CoreBridge.invoke(CoreBridgeContract.Methods.AppContextIsEulaApproved);
        try {
            // getBoolean throws when "return" is missing or is not a boolean; the catch logs the
            // error and the method returns the preset false.
            isHasEula = reply.getBoolean("return");
        } catch (JSONException e) {
            Log.e("CommonCoreFunctions", "AppContextIsEulaApproved have problem! exception message: " + e.getMessage(),e);
        }
        return isHasEula;
    }

    /**
     * A reply without a language object under "return" gives an empty object, so callers read
     * their defaults.
     */
    public static JSONObject getCurrentLanguageDescription() {
        JSONObject reply = CoreBridge.invoke(CoreBridgeContract.Methods.LocalizationGetCurrentLanguage);
        JSONObject language = reply.optJSONObject("return");
        return (language != null) ? language : new JSONObject();
    }

    public static boolean isRTLLanguage() {
        // When the language or its "isRTL" flag is missing, the language is treated as left-to-right.
        return getCurrentLanguageDescription().optBoolean("isRTL", false);
    }

    @Nullable
    public static JSONArray getAvailableLanguages() {
        JSONArray array = null;

        // Before the openFrameworks lifecycle is initialized no core call is made, and callers
        // receive null.
        if(OFAndroidLifeCycle.isInit()) {
            try {
                // Expects a reply shaped as {"return": {"vector": [...]}}; if either level is
                // missing, a JSONException is logged and null is returned.
                array = CoreBridge.invoke(CoreBridgeContract.Methods.LocalizationGetAvailableLanguages).getJSONObject("return").getJSONArray("vector");
                Log.d("Utils", "getAvailableLanguages " + array.toString());
            } catch (JSONException e) {
                Log.e("Utils", "getAvailableLanguages error message: " + e.getMessage());
            }
        }
        return array;
    }

    public static void setCurrentLanguage(String name) {
        EventParamsBuilder param = EventParamsBuilder.create();
        // Android's Locale reports Hebrew with the legacy code "iw", so it is sent as "he"; for
        // example "iw" sends {"value":"he"} while "en" sends {"value":"en"}. name must not be null
        // because equals is called on it.
        param.addValue(name.equals("iw") ? "he" : name);
        CoreBridge.invoke(CoreBridgeContract.Methods.LocalizationSetCurrentLanguage, param.build());
    }

    public static boolean isHasCategory() {
        JSONObject reply = CoreBridge.invoke(CoreBridgeContract.Methods.TrailSelectionHasSelectedCategoryGroup);
        return reply.optBoolean("return", false);
    }

    public static boolean isHasCurrentTrail() {
        JSONObject reply = CoreBridge.invoke(CoreBridgeContract.Methods.TrailSelectionGetCurrentTrailId);
        // A missing "return" becomes "", so an absent id and an empty id both mean there is no
        // current trail.
        String trailId = reply.optString("return", "");

        return !trailId.isEmpty();
    }
}
