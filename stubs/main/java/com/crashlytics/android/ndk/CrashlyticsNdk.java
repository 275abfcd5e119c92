package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics native crash kit: it does nothing beyond being started by Fabric.
 */
public class CrashlyticsNdk extends Kit {
}
