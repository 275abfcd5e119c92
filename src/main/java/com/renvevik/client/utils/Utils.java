package com.renvevik.client.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract;
import com.renvevik.client.EnvironmentHelper;
import com.renvevik.client.KeepAliveService;
import com.renvevik.client.R;
import com.renvevik.client.Renvevik;
import com.renvevik.client.activities.PersonalZoneActivity;
import com.renvevik.client.activities.RoutingActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.activities.TrailPlanningActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers shared by the screens: app life, navigation, intents, keyboard, language and the
 * map tile cache.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String NOTIFICATION_CHANNEL_ID = "ongoing";
    /**
     * Folder of the map tile cache under EnvironmentHelper.getCachePath().
     */
    private static final String TILES_FOLDER = "tiles";

    /**
     * Logs the user out on this device and starts the app again through the splash, which then
     * goes to the login. isFinish also finishes the calling activity; it matters when the caller
     * lives outside the app's task, which the cleared task does not reach.
     */
    public static void loguot(Activity activity, boolean isFinish) {
        CoreBridge.invoke(CoreBridgeContract.Methods.AuthenticationLogOut);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * Ends the app: the core is terminated when it runs, the keep-alive service is stopped (which
     * removes its ongoing notification), and the process is ended.
     */
    public static void terminateApp(Context context, boolean isCoreInit) {
        if (isCoreInit) {
            CoreBridge.invoke(CoreBridgeContract.Methods.AppContextTerminate);
        }
        context.stopService(new Intent(context, KeepAliveService.class));
        Process.killProcess(Process.myPid());
    }

    public static boolean isThisActivityIsSingleInStack(Activity activity) {
        return Renvevik.getActivitiesCount() <= 1;
    }

    public static boolean isProductionMode() {
        return CoreBridge.invoke(CoreBridgeContract.Methods.EnvironmentHelperIsProductionMode).optBoolean("return");
    }

    /**
     * The ongoing notification of KeepAliveService. A tap opens RoutingActivity; the power-off
     * action opens it with EXTRA_POWER_OFF set.
     */
    public static Notification buildOngoingNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent open = new Intent(context, RoutingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent powerOff = new Intent(context, RoutingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(RoutingActivity.EXTRA_POWER_OFF, true);
        // The two intents differ only in extras, so the request codes keep them apart.
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_ongoing_text))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .addAction(R.drawable.ic_notification, context.getString(R.string.notification_power_off),
                        PendingIntent.getActivity(context, 1, powerOff, flags))
                .build();
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The getResource*Id lookups give -1 when no resource has that name.
     */
    public static int getResourceStringId(Resources res, String name, String packageName) {
        int id = res.getIdentifier(name, "string", packageName);
        return id == 0 ? -1 : id;
    }

    public static int getResourceDrawableId(Resources res, String name, String packageName) {
        int id = res.getIdentifier(name, "drawable", packageName);
        return id == 0 ? -1 : id;
    }

    public static int getResourceColorId(Resources res, String name, String packageName) {
        int id = res.getIdentifier(name, "color", packageName);
        return id == 0 ? -1 : id;
    }

    /**
     * source names the screen that opens the personal zone; it is only logged.
     */
    public static void goToPersonalZone(Activity activity, String source) {
        Log.d(TAG, "goToPersonalZone from " + source);
        activity.startActivity(new Intent(activity, PersonalZoneActivity.class));
    }

    public static void goToTrailPlanning(Activity activity, String source) {
        Log.d(TAG, "goToTrailPlanning from " + source);
        activity.startActivity(new Intent(activity, TrailPlanningActivity.class));
    }

    /**
     * A send intent, so callers can add a text and an attachment.
     */
    public static Intent createEmailIntent(String[] to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    public static Intent createPurchaseIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Opens the link outside the app.
     */
    public static void redirectLink(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * {"value": string}, the form the controllers read.
     */
    public static JSONObject wrapStringInJson(String value) {
        return EventParamsBuilder.create().addValue(value).build();
    }

    /**
     * Switches the locale of the activity's and the application's resources to the language id
     * (while EnvironmentHelper.IS_CHANGE_LOCALE is set) and returns java.util.Locale's code for
     * it, which is "iw" for Hebrew on Android.
     */
    public static String changeLang(Activity activity, String id) {
        Locale locale = new Locale(id);
        if (EnvironmentHelper.IS_CHANGE_LOCALE) {
            Locale.setDefault(locale);
            for (Resources res : new Resources[] {activity.getResources(), activity.getApplicationContext().getResources()}) {
                Configuration config = new Configuration(res.getConfiguration());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return locale.getLanguage();
    }

    /**
     * Applies the core's current language to the app and returns its id ("" when the core gives
     * none, and then nothing is changed).
     */
    public static String updateLanguage(Activity activity) {
        String id = CommonCoreFunctions.getCurrentLanguageDescription().optString("id", "");
        if (!TextUtils.isEmpty(id)) {
            changeLang(activity, id);
        }
        return id;
    }

    public static void clearTileCache() {
        walkTileCache(new File(EnvironmentHelper.getCachePath(), TILES_FOLDER), true);
    }

    /**
     * Size of the tile cache in bytes.
     */
    public static long getSizeOfCacheTiles() {
        return walkTileCache(new File(EnvironmentHelper.getCachePath(), TILES_FOLDER), false);
    }

    /**
     * Sums the sizes of the files under dir, deleting each file and folder under it when isDelete
     * is set.
     */
    private static long walkTileCache(File dir, boolean isDelete) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? walkTileCache(file, isDelete) : file.length();
                if (isDelete) {
                    file.delete();
                }
            }
        }
        return size;
    }
}
