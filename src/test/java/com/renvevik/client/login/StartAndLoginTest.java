/*
 * Drives the app under Robolectric from the launcher intent through the splash, the login activity
 * with its fragments, and the exit, with CoreStandIn answering as the core. Each test resets
 * CoreStandIn, then calls startSplash before openLogin, because openLogin takes the intent that
 * the splash started. backToSplash may only run once the login is finishing, since it hands the
 * login's result code and intent back to the splash. m_splash, m_login and m_loginIntent are the
 * shared state the helpers act on. Helpers that set off core work wait with await until the login
 * progress bar hides, running the main looper meanwhile.
 */
package com.renvevik.client.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import cc.openframeworks.OFAndroidLifeCycle;

import com.renvevik.client.KeepAliveService;
import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.LoginActivity;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.utils.Utils;
import com.renvevik.standin.CoreStandIn;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (splash), the login screens and the exit, from the launcher intent on, with the core
 * stand-in playing the core.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Its package manager gives the launcher intent, and its shadow records the services the app
     * starts and stops.
     */
    private final Application m_app = RuntimeEnvironment.getApplication();
    private ActivityController<SplashActivity> m_splash;
    private ActivityController<LoginActivity> m_login;
    /**
     * Kept by openLogin so that backToSplash can deliver the login's result under the same intent
     * the splash started it with.
     */
    private Intent m_loginIntent;

    @Before
    public void setUp() {
        // Runs before each test so that what one test stored in CoreStandIn, such as the ann_1
        // account, does not reach the next.
        CoreStandIn.reset();
    }

    @Test
    public void startShowsSplashRunsKeepAliveAndOpensWelcome() {
        m_splash = Robolectric.buildActivity(SplashActivity.class,
                m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName())).setup();
        // Runs only the tasks that are already due, without moving the clock, so the splash is
        // still in front when its progress bar is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(m_splash.get().findViewById(R.id.splashProgressBar));
        assertTrue(OFAndroidLifeCycle.isInit());
        // Takes the first service the app started, which the test expects to be KeepAliveService.
        Intent service = shadowOf(m_app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());
        // The service is built from the very intent the app used, so it sees the same extras.
        KeepAliveService keepAlive = Robolectric.buildService(KeepAliveService.class, service).create().get();
        // Passes only if the foreground notification carries the ongoing flag, so the notification
        // cannot be swiped away.
        assertTrue((shadowOf(keepAlive).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        keepAlive.onDestroy();
        // Moves the clock 3 s past the splash delay, after which the splash has started the login
        // for a result.
        idle();
        // Peeking leaves the started intent in place, so openLogin can still take it.
        assertEquals(2000, shadowOf(m_splash.get()).peekNextStartedActivityForResult().requestCode);
        openLogin();
        assertNotNull(view(R.id.welcome_signin_btn));
    }

    @Test
    public void backOnSplashEndsApp() {
        startSplash();
        // Empties the stopped-service queue, so the check after destroy sees only the stop that
        // the splash's end causes.
        while (shadowOf(m_app).getNextStoppedService() != null) {
            // Drops the stop of the start-up.
        }
        m_splash.get().onBackPressed();
        assertTrue(m_splash.get().isFinishing());
        // Only the full pause, stop and destroy of the finishing splash leads to the service stop
        // and the process kill checked below.
        m_splash.pause().stop().destroy();
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void facebookAndGoogleEndInTheAppsCancelAndErrorHandling() {
        startSplash();
        openLogin();
        click(R.id.signInFacebook);
        // The Facebook sign-in ends at once as a cancel, so the progress bar is already hidden and
        // the cancel shows up in the recorded analytics.
        assertFalse(isBusy());
        assertTrue(CoreStandIn.analytics().toString().contains("fb-cancel"));

        click(R.id.signInGoogle);
        // The token is fetched on the wrapper's own thread, which ends in the error dialog.
        await(() -> !isBusy());
        // The message template holds "{1}", which the app fills with the provider name, here the
        // Google string.
        assertEquals(m_app.getString(R.string.welcome_third_party_connection_error_message)
                .replace("{1}", m_app.getString(R.string.common_google)), dialogMessage());
        // The welcome screen stays in front after the error, with its Google button still shown.
        assertTrue(view(R.id.signInGoogle).isShown());
    }

    @Test
    public void welcomeButtonsOpenTheirScreensAndSkipGoesToCategories() {
        startSplash();
        openLogin();
        // Each pair is a welcome button and a view that only the screen it opens has.
        int[][] buttonAndScreen = {{R.id.welcome_signin_btn, R.id.sign_in_name},
                {R.id.welcome_signup_btn, R.id.sign_up_email},
                {R.id.login_language_btn, R.id.choose_language_recycler_view}};
        for (int[] pair : buttonAndScreen) {
            click(pair[0]);
            assertNotNull(view(pair[1]));
            // Going back to the welcome before the next pair lets view() find the next button
            // there.
            back();
        }
        click(R.id.login_support_btn);
        // The support button starts a chooser that wraps a mail intent addressed to the support
        // address string.
        Intent chooser = shadowOf(m_login.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {m_app.getString(R.string.support_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Skip finishes the login; once its result reaches the splash, the splash starts the
        // categories.
        click(R.id.welcome_skip_btn);
        backToSplash();
        assertStarted(m_splash.get(), CategoriesActivity.class);
    }

    @Test
    public void signInOpensEulaFirstAndReturnsStatusToSplashLater() {
        startSplash();
        openLogin();
        // Creates the account first, which leaves the post-sign-up screen in front.
        signUp("ann@example.com", "ann_1", "secret1");
        click(R.id.post_signup_signin_btn);
        // A wrong password keeps the sign-in screen up and shows the invalid-credentials dialog.
        signIn("ann_1", "wrong1");
        assertEquals(m_app.getString(R.string.login_invalid_credentials), dialogMessage());
        // The first sign-in of the account leads to the EULA, whose agree button finishes the
        // login.
        signIn("ann_1", "secret1");
        click(R.id.btnAgree);
        backToSplash();
        assertStarted(m_splash.get(), CategoriesActivity.class);

        // Signed in, the next start goes straight on to the categories.
        startSplash();
        assertStarted(m_splash.get(), CategoriesActivity.class);

        // After a log out (as the settings do it) the app starts again at the login.
        Utils.loguot(m_splash.get(), true);
        // The log out starts a new splash, and the test builds it from that very intent, as
        // Android would.
        m_splash = Robolectric.buildActivity(SplashActivity.class,
                assertStarted(m_splash.get(), SplashActivity.class)).setup();
        idle();
        openLogin();
        click(R.id.welcome_signin_btn);
        // The sign-in field comes back filled with the user who signed in last.
        assertEquals("ann_1", ((EditText) view(R.id.sign_in_name)).getText().toString());
        signIn("ann_1", "secret1");
        // This time no EULA is shown, and the result intent carries "OK" under the validation key.
        assertEquals("OK", shadowOf(m_login.get()).getResultIntent()
                .getStringExtra(m_app.getString(R.string.key_validation_response)));
        backToSplash();
        assertStarted(m_splash.get(), CategoriesActivity.class);
    }

    @Test
    public void signUpChecksFieldsAndPostSignUpLeadsOn() {
        startSplash();
        openLogin();
        signUp("ann@example.com", "ann_1", "secret1");
        // This button leads back to the sign-up screen, so each case below starts there.
        click(R.id.post_signup_btn_sign_up);
        // Each row holds email, user name, password and the expected toast start; rows four and
        // five show that an email differing only in case or in a trailing space counts as already
        // taken.
        String[][] cases = {
                {"ann@", "bob_1", "secret2", m_app.getString(R.string.login_email_invalid)},
                {"bob@example.com", "b", "secret2", m_app.getString(R.string.login_username_invalid_title)},
                {"bob@example.com", "bob_1", "short", m_app.getString(R.string.login_password_too_short_title)},
                {"ANN@example.com", "bob_1", "secret2", m_app.getString(R.string.login_email_already_exists_title)},
                {"ann@example.com ", "bob_1", "secret2", m_app.getString(R.string.login_email_already_exists_title)},
                {"bob@example.com", "ann_1", "secret2", m_app.getString(R.string.login_username_already_exists_title)}};
        for (String[] fields : cases) {
            signUp(fields[0], fields[1], fields[2]);
            // The user name is the assertion message, to tell which row failed; only the start of
            // the toast is compared.
            assertTrue(fields[1], ShadowToast.getTextOfLatestToast().startsWith(fields[3]));
            // A rejected sign-up keeps the sign-up screen in front.
            assertNotNull(view(R.id.sign_up_email));
        }
        // A fresh email and user name pass and reach the post-sign-up screen, whose sign-in button
        // opens sign-in.
        signUp("bob@example.com", "bob_1", "secret2");
        click(R.id.post_signup_signin_btn);
        assertNotNull(view(R.id.sign_in_name));
    }

    @Test
    public void recreatedLoginStillReturnsItsResult() {
        startSplash();
        openLogin();
        // Recreates the login activity, as a configuration change would, before the core finishes
        // it.
        m_login.recreate();
        idle();
        // Sends the finish straight from the core side, to the login controller, which the
        // recreated activity must still answer.
        CoreStandIn.controller(ControllerNames.LoginController).invokeAction("ActionFinish", "");
        idle();
        assertEquals("OK", shadowOf(m_login.get()).getResultIntent()
                .getStringExtra(m_app.getString(R.string.key_validation_response)));
    }

    @Test
    public void forgotPasswordTellsUnknownAndKnownEmails() {
        startSplash();
        openLogin();
        signUp("ann@example.com", "ann_1", "secret1");
        click(R.id.post_signup_signin_btn);
        click(R.id.sign_in_forgot_password);
        // An address without a valid format is refused on the device with a toast.
        resetPassword("ann");
        assertEquals(m_app.getString(R.string.login_email_invalid), ShadowToast.getTextOfLatestToast());
        // A well-formed address with no account gets the not-found dialog.
        resetPassword("bob@example.com");
        assertEquals(m_app.getString(R.string.login_reset_password_mail_not_found_message), dialogMessage());
        // The address signed up above gets the success dialog.
        resetPassword("ann@example.com");
        assertEquals(m_app.getString(R.string.login_reset_password_success_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Closing the success dialog brings back the sign-in screen.
        assertNotNull(view(R.id.sign_in_name));
    }

    @Test
    public void chooseLanguageChangesAppAndCoreLanguage() {
        startSplash();
        openLogin();
        click(R.id.login_language_btn);
        RecyclerView list = (RecyclerView) view(R.id.choose_language_recycler_view);
        // Rows are taken by position: English first, Hebrew second.
        CheckedTextView english = (CheckedTextView) list.getChildAt(0);
        CheckedTextView hebrew = (CheckedTextView) list.getChildAt(1);
        assertEquals("English", english.getText().toString());
        assertTrue(english.isChecked());
        assertFalse(hebrew.isChecked());
        hebrew.performClick();
        idle();
        // Picking Hebrew changes the locale of the app's configuration to "he".
        assertEquals(new Locale("he"), m_app.getResources().getConfiguration().getLocales().get(0));
        back();
        // After going back, the welcome label reads "<label>: <chosen name>".
        assertEquals(m_app.getString(R.string.login_language_label) + ": " + hebrew.getText(),
                ((TextView) view(R.id.login_language_text)).getText().toString());
    }

    @Test
    public void backOnWelcomeAsksToExitAndYesEndsTheApp() {
        startSplash();
        openLogin();
        back();
        // Back on the welcome does not leave at once; it asks with the exit dialog.
        assertEquals(m_app.getString(R.string.main_exit_dialog_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button closes the dialog and keeps the login open.
        assertFalse(m_login.get().isFinishing());

        back();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes finishes the login with EXIT_MESSAGE set to true, which the splash then acts on.
        assertTrue(shadowOf(m_login.get()).getResultIntent().getBooleanExtra("EXIT_MESSAGE", false));
        while (shadowOf(m_app).getNextStoppedService() != null) {
            // Drops the stop of the start-up.
        }
        backToSplash();
        // On that result the splash finishes too; its destroy stops KeepAliveService and kills the
        // process.
        assertTrue(m_splash.get().isFinishing());
        m_splash.pause().stop().destroy();
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Helpers

    private static void idle() {
        // Runs the main looper over 3 s of its clock, so delayed tasks due in that time, such as
        // the end of the splash, run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits (bounded) for a thread the app started, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) {
        // Tries at most 500 times with a 10 ms sleep each, so a condition that never comes true
        // fails after about 5 s of real time plus looper work.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app from its launcher intent and runs past the splash animation. */
    private void startSplash() {
        m_splash = Robolectric.buildActivity(SplashActivity.class,
                m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName())).setup();
        idle();
    }

    /** Opens the login that the splash started, as Android would bring it to the front. */
    private void openLogin() {
        // Consumes the splash's next started intent, which has to be the login.
        m_loginIntent = shadowOf(m_splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), m_loginIntent.getComponent().getClassName());
        // The order pause splash, set up login, stop splash is the order Android uses to bring an
        // activity to the front.
        m_splash.pause();
        m_login = Robolectric.buildActivity(LoginActivity.class, m_loginIntent).setup();
        m_splash.stop();
        idle();
    }

    /** The login has ended: its result goes to the splash, which comes to the front again. */
    private void backToSplash() {
        LoginActivity login = m_login.get();
        // The login must have finished itself before its result can go back.
        assertTrue(login.isFinishing());
        m_login.pause();
        // The result is given to the splash under m_loginIntent, the intent it started the login
        // with.
        shadowOf(m_splash.get()).receiveResult(m_loginIntent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        // The splash comes back to the front before the login is stopped and destroyed, as on a
        // device.
        m_splash.restart().resume();
        m_login.stop().destroy();
        idle();
    }

    private static Intent assertStarted(Activity from, Class<?> activity) {
        // Consumes the intent, so the next call sees the activity started after it; returning it
        // lets a test build that activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void back() {
        m_login.get().onBackPressed();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Fills the sign-up screen (opened from the welcome when it is in front) and sends it. */
    private void signUp(String email, String userName, String password) {
        // Opens sign-up only when it is not already in front, so repeated calls stay on the same
        // screen.
        if (view(R.id.sign_up_email) == null) {
            click(R.id.welcome_signup_btn);
        }
        type(R.id.sign_up_email, email);
        type(R.id.sign_up_username, userName);
        type(R.id.sign_up_password, password);
        click(R.id.sign_up_btn_sign_up);
        // The sign-up is done once the login progress bar has hidden again.
        await(() -> !isBusy());
    }

    private void signIn(String userName, String password) {
        type(R.id.sign_in_name, userName);
        type(R.id.sign_in_password, password);
        click(R.id.sign_in_btn_sign_in);
        await(() -> !isBusy());
    }

    private void resetPassword(String email) {
        type(R.id.forgot_password_edit_text_email, email);
        click(R.id.forgot_password_reset_btn);
        await(() -> !isBusy());
    }

    /** A view of the login screen in front. */
    private View view(int id) {
        // Looks only inside the fragment now in the login container, so a view of a screen that is
        // not shown gives null.
        return m_login.get().getFragmentManager().findFragmentById(R.id.trailLoginFragmentConteiner)
                .getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private boolean isBusy() {
        // Busy means the login progress bar is visible, which is the only sign of core work the
        // helpers use.
        return m_login.get().findViewById(R.id.loginProgressBar).getVisibility() == View.VISIBLE;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog exists or the latest one has been dismissed, so a comparison
        // with an expected message then fails.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }
}
