package com.renvevik.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for a device's launcher: the start of the app on Robolectric over {@link CoreStandIn}.
 * It launches the launcher activity, lets the main looper run past the splash animation, follows
 * each activity that is started and prints each screen that comes to the front with its shown
 * texts. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CoreStandIn.reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> front = null;
        while (intent != null) {
            if (front != null) {
                front.pause().stop();
            }
            Class<? extends Activity> activity =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(activity, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getSimpleName());
            printTexts(front.get().getWindow().getDecorView());
            // The splash animation takes 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(front.get()).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
