/*
 * Gives the rest of the app its storage paths, version name and screen size from one stored
 * context. Every method except the two storage-state checks reads that context, so
 * setApplicationContext must run first, as AppLauncher does. From Lollipop on, removable storage
 * is found by asking each getExternalFilesDirs entry whether it is removable. On older versions it
 * is found by matching a fixed mount folder.
 */
package com.renvevik.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvevik.client.utils.Utils;

import java.io.File;

public class EnvironmentHelper {
    /**
     * Static and null until setApplicationContext is called, so any context-based method called
     * earlier throws a NullPointerException.
     */
    private static Context context;
    public static boolean IS_CHANGE_LOCALE = true;

    public static void setApplicationContext(Context context) {
        EnvironmentHelper.context = context;
    }

    public static String getCachePath() {
        return context.getCacheDir().getPath();
    }

    public static String getDocumentsPath() {
        return context.getFilesDir().getPath();
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable, so a read-only mount fails here but passes
        // isExternalStorageReadable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isRemovableStorageWritable() {
        boolean result = false;
        // Environment.isExternalStorageRemovable(File) and getExternalStorageState(File) exist
        // only from Lollipop, so older devices take the path-matching branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            File[] paths = ContextCompat.getExternalFilesDirs(context, null);
            if (paths == null) return false;
            for (int i = 0; i < paths.length; i++) {
                // An entry counts only if it is non-null (an entry is null when that volume is
                // unavailable), removable and mounted. The first such entry ends the loop.
                if (paths[i] != null && Environment.isExternalStorageRemovable(paths[i]) && Environment.getExternalStorageState(paths[i]).equals(Environment.MEDIA_MOUNTED)) {
                    result = true;
                    break;
                }
            }
        } else {
            // Before Lollipop, finding a path under the fixed SD-card folder is enough to count as
            // writable, and its mount state is not checked.
            result = !getExternalStoragePathOldApi().isEmpty();
        }

        return result;
    }

    @SuppressLint("NewApi")
    private static String getExternalStoragePathNewApi() {
        String result = "";

        // Returns an empty string rather than null when primary storage is not mounted, so callers
        // can test the result with isEmpty.
        if (!isExternalStorageWritable()) {
            return result;
        }

        File[] paths = ContextCompat.getExternalFilesDirs(context, null);
        if (paths != null) {
            int indexSdCard = -1;
            for (int i = 0; i < paths.length; i++) {
                Log.d("EnvironmentHelper", "i :" + i + " is: " + paths[i]);
                // Takes the first removable volume. For example, with entries [internal, sdcard]
                // it picks index 1, and with no removable entry the result stays "".
                if (paths[i] != null && Environment.isExternalStorageRemovable(paths[i])) {
                    Log.d("EnvironmentHelper", "i :" + i + " path: " + paths[i].getPath());
                    indexSdCard = i;
                    break;
                }
            }

            if (indexSdCard != -1) {
                result = paths[indexSdCard].getPath();
            }

        } else {
            Log.d("EnvironmentHelper", "paths == null");
        }

        return result;
    }

    private static String getExternalStoragePathOldApi() {
        String result = "";
        File[] paths = ContextCompat.getExternalFilesDirs(context, null);
        if (paths != null) {
            int indexSdCard = -1;
            for (int i = 0; i < paths.length; i++) {
                Log.d("EnvironmentHelper", "i: " + i + " path: " + paths[i]);
                // The SD card is recognised only when its parent path contains this fixed folder
                // name, so a card mounted anywhere else gives "".
                if (paths[i] != null && paths[i].getParent().contains("/storage/extSdCard")) {
                    indexSdCard = i;
                    break;
                }
            }

            if (indexSdCard != -1) {
                result = paths[indexSdCard].getPath();
            }

        } else {
            Log.d("EnvironmentHelper", "paths == null");
        }

        return result;
    }

    public static String getExternalStoragePath() {
        String path = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            path = getExternalStoragePathNewApi();
        } else {
            path = getExternalStoragePathOldApi();
        }
        return path;
    }


    public static String getVersion() {
        // Returned when the package lookup fails.
        String version = "0.0.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Log.d("Version ", "Version: " + version);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("EnvironmentHelper", "getVersion not found package name. exception message: " + ex.getMessage(), ex);
        }
        return version;
    }

    public static int getScreenHeight() {
        return Utils.getWindowHeight(context);
    }

    public static int getScreenWidth() {
        return Utils.getWindowWidth(context);
    }
}
