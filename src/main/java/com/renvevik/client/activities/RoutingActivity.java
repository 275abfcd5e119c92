/*
 * Handles taps on an app notification without showing a screen of its own. Based on the power-off
 * extra and on whether the native core is initialised, it shuts the app down, restarts it from the
 * splash screen, or simply steps back to what was already running. Analytics is logged only when
 * the core is initialised.
 */
package com.renvevik.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cc.openframeworks.OFAndroidLifeCycle;

import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.utils.Utils;

import java.util.HashMap;

public class RoutingActivity extends AppCompatActivity
{
    public static final String EXTRA_POWER_OFF = "EXTRA_POWER_OFF";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean isCoreInit = OFAndroidLifeCycle.isInit();
        Intent intent = getIntent();
        // Holds one "type" entry for the NotificationPress event: "powerOff" or "open".
        HashMap<String, String> params = new HashMap<>(1);
        // Power-off path: analytics is logged only when the core is up. finishAffinity closes the
        // task's activities before Utils.terminateApp runs.
        if(intent != null && intent.getBooleanExtra(EXTRA_POWER_OFF, false))
        {
            Log.d("RoutingActivity", EXTRA_POWER_OFF + " true");
            if(isCoreInit)
            {
                params.put("type", "powerOff");
                AnalyticsCore.getAnalytics().logEvent("NotificationPress", params, false);
            }
            finishAffinity();
            Utils.terminateApp(this, isCoreInit);
        }
        else if(!isCoreInit)
        {
            Log.d("RoutingActivity", "isCoreInit: " + isCoreInit);
            Intent intentRestartApp = new Intent(this, SplashActivity.class);
            intentRestartApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentRestartApp);
            finish();
        }
        else
        {
            params.put("type", "open");
            AnalyticsCore.getAnalytics().logEvent("NotificationPress", params, false);
            // Core running: after logging "open", back handling closes this activity and returns
            // to the screen underneath.
            onBackPressed();
        }
        Log.d("RoutingActivity", "end");
    }
}
