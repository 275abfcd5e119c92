package vc.followtheseed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for FTS analytics: it keeps the app key and the session start and writes the session's
 * start and end, with its length, to logcat. Nothing is sent anywhere.
 */
public final class FTSAnalytics {
    private static final String TAG = "FTSAnalytics";

    private static String m_appKey = null;
    private static long m_sessionStart = -1;

    public static void init(Context context, String appKey) {
        m_appKey = appKey;
        Log.i(TAG, "init " + appKey);
    }

    public static void startSession() {
        m_sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session start " + m_appKey);
    }

    public static void endSession() {
        if (m_sessionStart >= 0) {
            Log.i(TAG, "session end " + m_appKey + " after " + (SystemClock.elapsedRealtime() - m_sessionStart) + " ms");
            m_sessionStart = -1;
        }
    }
}
