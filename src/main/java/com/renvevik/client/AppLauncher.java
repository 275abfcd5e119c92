/*
 * Runs the one-time startup: it stops the keep-alive service, then passes the context to the
 * environment, analytics and image helpers, guarded by a static flag.
 */
package com.renvevik.client;

import android.content.Context;
import android.content.Intent;

import com.renvevik.client.analytics.AnalyticsCore;

public class AppLauncher {

	private static boolean isInitialized = false;

	public static void initIfNeeded(Context context) {
		if (!isInitialized) {
			context.stopService(new Intent(context, KeepAliveService.class));
			EnvironmentHelper.setApplicationContext(context);
			AnalyticsCore.setApplicationContext(context);
			ImageProvider.setApplicationContext(context);
			isInitialized = true;
		}
	}
}
