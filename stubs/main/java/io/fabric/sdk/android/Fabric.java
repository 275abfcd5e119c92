package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Fabric: it keeps the kits it is started with and writes them to logcat.
 */
public final class Fabric {
    private static final List<Kit> m_kits = new ArrayList<>();

    public static void with(Context context, Kit... kits) {
        m_kits.addAll(Arrays.asList(kits));
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
