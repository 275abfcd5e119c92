/*
 * Forwards a named method call and its string parameter to native code, then parses the returned
 * string into a JSON object. When a non-empty reply cannot be parsed, the error is logged and null
 * is returned. When the native method is missing, the error is reported to analytics and rethrown.
 */
package com.renvevik.client;

import android.text.TextUtils;
import android.util.Log;

import com.renvevik.client.analytics.AnalyticsCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreBridge {
    private static final String TAG = "CoreBridge";

	public static JSONObject invoke(CoreBridgeContract.Methods methodUri, Object param) {

        JSONObject jsonResult = null;
        try {
            // The enum constant's name becomes the method identifier, and a null param is sent as
            // an empty string.
            jsonResult = stringToJson(methodUri.toString(), nativeInvoke(methodUri.toString(), param == null ? "" : param.toString()));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodError ex) {
            Map<String, String> params = new HashMap<>();
            params.put("Message", ex.getMessage());
            params.put("StackTrace", Log.getStackTraceString(ex));
            AnalyticsCore.getAnalytics().logEvent("NoSuchMethodError", params, false);
            // The error is rethrown after it is reported, so the caller still sees it.
            throw ex;
        }

		return jsonResult;
	}

    public static JSONObject invoke(CoreBridgeContract.Methods methodUri) {
        return invoke(methodUri,null);
    }

	private static native String nativeInvoke(String methodUri, String param);
	
	 private static JSONObject stringToJson(String methodUri,String jsonString) throws JSONException {
	    	 
	    	 JSONObject json = null;

		try {
			json = new JSONObject(jsonString);
		} catch ( JSONException ex) {

            // An empty reply means "no result" and gives null instead of an exception.
            if (!TextUtils.isEmpty(jsonString)) {

                throw new JSONException("methodUri: " + methodUri + "in method stringToJson can't convert string:{" + jsonString +"} to json message exception " + ex.getMessage());
            }

		}

		return json;
	 }
}
