/*
 * Runs the whole sign-in flow in one activity that swaps welcome, sign-in, sign-up, EULA,
 * post-sign-up, forgot-password and language fragments in a single container. The login
 * controller, reached through a ViewAdapter, picks the first fragment and can finish the activity;
 * fragments call back through the interfaces the class implements. Sign-in, sign-up,
 * password-reset and Facebook calls to CoreBridge run on a new thread. Their results come back to
 * the UI thread, where the progress bar is hidden and the status string becomes a dialog, a
 * fragment change or a finish. Google and Facebook wrappers are built in onCreate, and the
 * lifecycle callbacks use them with no null check, so they must exist before onStart.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract;
import com.renvevik.client.R;
import com.renvevik.client.activities.login.ChooseLanguageFragment;
import com.renvevik.client.activities.login.ForgotPasswordFragment;
import com.renvevik.client.activities.login.NewEulaFragment;
import com.renvevik.client.activities.login.PostSignUpFragment;
import com.renvevik.client.activities.login.SignInFragment;
import com.renvevik.client.activities.login.SignUpFragment;
import com.renvevik.client.activities.login.WelcomeFragment;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.patterns.KeyboardAnimation;
import com.renvevik.client.patterns.MultiFragmentActivity;
import com.renvevik.client.social.FacebookLoginWrapper;
import com.renvevik.client.social.GoogleLoginWrapper;
import com.renvevik.client.utils.CommonCoreFunctions;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.MyLinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_currentFragmentItem and m_presenter come from MultiFragmentActivity. The first decides how a
 * transition is built; the second commits transactions and shows dialogs for every path here.
 */
public class LoginActivity extends MultiFragmentActivity<LoginFragmentType> implements
        SignInFragment.SignInInterface, SignUpFragment.SignUpInterface, ForgotPasswordFragment.ForgotPasswordInterface, MyLinearLayout.IKeyboardShowEvent
{

    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final int CONTAINER_FOR_FRAGMENTS = R.id.trailLoginFragmentConteiner;

    /**
     * When true, finishing hands a result back to the caller instead of opening
     * CategoriesActivity, and onDestroy never terminates the app.
     */
    private boolean m_isActivityCallForResult = false;
    /**
     * Set only by the exit dialog's Yes button. Together with a false call-for-result flag it
     * makes onDestroy terminate the app.
     */
    private boolean m_isExit = false;

    /**
     * Analytics event name used by proccessAuthenticationResponse, so one status handler can
     * report under the path that produced it. login sets "LoginSignin" and updateStatus sets
     * "LoginWelcome"; it stays empty until one of them runs.
     */
    private String m_eventName = "";
    /**
     * One animator is shared by keyboardShown and keyboardClosed, and onStop stops it.
     */
    private KeyboardAnimation m_keyboardAnimator = new KeyboardAnimation();
    /**
     * Supplied by a fragment through setKeyboardListener; while it is null, keyboard events are
     * ignored.
     */
    private KeyboardAnimation.IKeyboardAnimation m_keyboardListener = null;
    /**
     * Both wrappers are created in initThirdPartyLogin, called from onCreate, and are dereferenced
     * directly in onStart, onStop, onSaveInstanceState and onActivityResult.
     */
    private FacebookLoginWrapper m_facebook = null;
    private GoogleLoginWrapper m_google = null;
    private ViewAdapter m_viewAdapter = null;

    /**
     * Passing null turns off keyboard-driven animation, because both keyboard handlers check this
     * listener first.
     */
    public void setKeyboardListener(KeyboardAnimation.IKeyboardAnimation _listener)
    {
        this.m_keyboardListener = _listener;
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void onUpdateLanguage()
    {
        // Re-reads the slogan resource so the header follows a newly chosen language. The header
        // may be absent from the current layout, hence the null check.
        TextView slogan = (TextView)findViewById(R.id.login_header_slogan);

        if (slogan != null)
        {
            slogan.setText(R.string.common_slogan);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Runs before anything else touches the wrappers; savedInstanceState carries what the
        // Google wrapper wrote in onSaveInstanceState.
        initThirdPartyLogin(savedInstanceState);
        MyLinearLayout layout = (MyLinearLayout)findViewById(R.id.rootConteiner);
        // Routes the root layout's keyboard show and close events to keyboardShown and
        // keyboardClosed.
        layout.setKeyboardInterface(this);
        final ActionBar bar = getSupportActionBar();

        if (bar != null)
        {
            bar.hide();
        }

        // Action names the login controller sends: one to open a starting view, one to close the
        // activity.
        final String ACTION_FINISH = "ActionFinish";
        final String ACTION_GO_TO = "ActionGoTo";
        // Captured for the GO_TO callback so a fragment is only built on a fresh start. After
        // recreation the framework restores the fragments, and adding another one would stack a
        // duplicate.
        final boolean isFirstTime = (savedInstanceState == null);
        // The intent survives recreation, so the call-for-result flag is read on every create.
        m_isActivityCallForResult = getIntent().getBooleanExtra("EXTRA_CALL_FOR_RESULT", false);
        m_viewAdapter = new ViewAdapter(ControllerNames.LoginController, this);
        // The "value" field names the starting view, for example "SignInView". If it is missing,
        // "" is passed and startWithFragment logs it as illegal without showing anything.
        m_viewAdapter.registerUIThreadActionCallback(ACTION_GO_TO, new ViewAdapter.IActionListenerWithArgs()
        {

            @Override
            public void viewControllerActionCallback(String name, JSONObject params)
            {
                Log.d(TAG, "action name: " + name + " params: " + params);

                if (isFirstTime)
                {
                    startWithFragment(params.optString("value", ""));
                }
            }
        });
        m_viewAdapter.registerUIThreadActionCallback(ACTION_FINISH, new ViewAdapter.IActionListenerNoArgs()
        {

            @Override
            public void viewControllerActionCallback(String name)
            {
                // A controller-driven finish always reports status "OK", either as the result or
                // by moving on to CategoriesActivity.
                finishLoginActivity("OK");
            }
        });

        Log.d(TAG, "onCreate last");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (m_viewAdapter != null)
        {
            m_viewAdapter.onDestroy();
        }

        // Terminates only for a standalone launch that the user confirmed leaving. A caller that
        // expects a result gets the EXIT_MESSAGE extra instead and decides for itself.
        if ((!m_isActivityCallForResult) && m_isExit)
        {
            Utils.terminateApp(getApplicationContext(), isCoreInit());
        }

        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Adapter pause and resume are paired here, as are the Facebook SDK app-event deactivate
        // and activate calls.
        m_viewAdapter.onPause();
        AppEventsLogger.deactivateApp(this);

        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_viewAdapter.onResume();
        AppEventsLogger.activateApp(this);

        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The token tracker starts here and is stopped in onStop, so it only runs while the
        // activity is visible.
        m_facebook.startTokenTracker();

        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Drops the Google connection and halts any keyboard animation whenever the activity
        // leaves the screen.
        m_google.disconnect(false);
        m_facebook.stopTokenTracker();
        m_keyboardAnimator.stopAnimation();

        Log.d(TAG, "onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The Google wrapper writes its state into the bundle that onCreate later hands back to
        // its constructor.
        m_google.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        // Pops the stack only when more than one fragment is present and the EULA is not showing.
        // The EULA therefore cannot be backed out of, and from the root fragment back asks to
        // exit; the No button has a null listener and just closes the dialog.
        if ((getStackSize() > 1) && (!m_currentFragmentItem
                .equals(LoginFragmentType.EULAFragment)))
        {
            super.onBackPressed();
        }
        else
        {
            MessageDialogFragment dialog = MessageDialogFragment.createMessageDialogFragment(
                    getString(R.string.common_dialog_exit),
                    getString(R.string.main_exit_dialog_message),
                    getString(R.string.common_dialog_yes), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Sets RESULT_OK with EXIT_MESSAGE so a calling activity can close
                            // too. m_isExit is set before finish so onDestroy sees it.
                            Intent intent = new Intent();
                            intent.putExtra("EXIT_MESSAGE", true);
                            setResult(Activity.RESULT_OK, intent);
                            m_isExit = true;
                            finish();
                        }
                    },
                    getString(R.string.common_dialog_no),
                    null);

            m_presenter.doShowDialog(dialog, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both wrappers, since either one may have started the activity that
        // is now returning.
        m_facebook.onActivityResult(requestCode, resultCode, data);
        m_google.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a controller view name to a fragment and commits it with addFragment, not
     * addFragmentToStack. A name outside the five cases, including "", is logged and nothing is
     * shown.
     */
    private void startWithFragment(String _viewType)
    {
        FragmentWithoutTitle<LoginFragmentType> fragment = null;

        switch (_viewType)
        {
            case "WelcomeView":
            {
                fragment = new WelcomeFragment();
                break;
            }

            case "SignInView":
            {
                fragment = new SignInFragment();
                break;
            }

            case "SignUpView":
            {
                fragment = new SignUpFragment();
                break;
            }

            case "EulaView":
            {
                fragment = new NewEulaFragment();
                break;
            }

            case "PostSignUpView":
            {
                fragment = new PostSignUpFragment();
                break;
            }

            default:
            {
                Log.e(TAG, "startWithFragment illegal state viewType: " + _viewType);
                break;
            }
        }

        // isHasUserName makes a synchronous core call only to feed this log line.
        Log.d(TAG, "startWithFragment " + m_isActivityCallForResult + " isHasUserName: "
                + isHasUserName());

        if (fragment != null)
        {
            m_presenter.doCommit(addFragment(fragment));
        }
    }

    /**
     * Coming from post-sign-up, the current fragment is replaced. Otherwise sign-in is pushed, so
     * back returns to the screen that asked for it.
     */
    private void goToSignInFragment()
    {
        SignInFragment newFragment = new SignInFragment();
        FragmentTransaction transaction;

        if (m_currentFragmentItem.equals(LoginFragmentType.PostSignUpFragment))
        {
            transaction = replaceFragment(newFragment);
        }
        else
        {
            transaction = addFragmentToStack(newFragment);
        }

        m_presenter.doCommit(transaction);

        Log.d(TAG, "goToLoginFragment end");
    }

    /**
     * The EULA always replaces the current fragment, and onBackPressed refuses to pop it.
     */
    private void goToEulaFragment()
    {
        NewEulaFragment fragment = new NewEulaFragment();
        FragmentTransaction transaction = replaceFragment(fragment);

        m_presenter.doCommit(transaction);
    }

    /**
     * goToFirstFragment runs before the replace transaction is built and committed; the two steps
     * keep this order.
     */
    private void goToPostSignUpFragment()
    {
        goToFirstFragment();

        PostSignUpFragment fragment = new PostSignUpFragment();
        FragmentTransaction transaction = replaceFragment(fragment);

        m_presenter.doCommit(transaction);
    }

    /**
     * Empty means the core returned no "return" field or an empty name.
     */
    private boolean isHasUserName()
    {
        String userName = getUserName();

        return !userName.isEmpty();
    }

    /**
     * Turns an authentication status into UI and one analytics event under m_eventName.
     * CLIENT_VERSION_NOT_SUPPORTED, INVALID_CREDENTIALS, ACCOUNT_NOT_CONFIRMED and
     * TOKEN_VALIDATION_FAILED each show a dialog and report "error-<status>". Any other status,
     * including "", then checks the stored credential and the EULA. Example: "OK" with a
     * credential and an accepted EULA reports "success" and finishes with "OK"; "OK" with a
     * credential but no EULA opens the EULA and keeps the report "error-OK".
     */
    private void proccessAuthenticationResponse(String status)
    {
        // Default report. Only the success branch overwrites it.
        String report = "error-" + status;
        Map<String, String> params = new HashMap<String, String>();

        if (status.equals("CLIENT_VERSION_NOT_SUPPORTED"))
        {
            Log.d(TAG, "UnsupportedClientVersion!!!");
            MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(
                    getString(
                            R.string.splash_unsupported_client_version_title),
                    getString(
                            R.string.splash_unsupported_client_version_text),
                    getString(
                            R.string.common_dialog_ok), null);
            m_presenter.doShowDialog(dialogFragment, this);

        }
        else if (status.equals("INVALID_CREDENTIALS"))
        {
            Log.d(TAG, "InvalidCredentials!!!");
            MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(
                    getString(
                            R.string.login_connection_issues_title),
                    getString(
                            R.string.login_invalid_credentials),
                    getString(
                            R.string.common_dialog_ok), null);
            m_presenter.doShowDialog(dialogFragment, this);
        }
        else if (status.equals("ACCOUNT_NOT_CONFIRMED"))
        {
            Log.d(TAG, "ACCOUNT_NOT_CONFIRMED!!!");
            MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(
                    getString(
                            R.string.login_account_not_confirmed_title),
                    getString(
                            R.string.login_account_not_confirmed_message),
                    getString(
                            R.string.common_dialog_ok), null);
            m_presenter.doShowDialog(dialogFragment, this);
        }
        else if (status.equals("TOKEN_VALIDATION_FAILED"))
        {
            Log.d(TAG, "TOKEN_VALIDATION_FAILED!!!");
            MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(
                    getString(
                            R.string.login_connection_issues_title),
                    getString(
                            R.string.login_invalid_credentials),
                    getString(
                            R.string.common_dialog_ok), null);
            m_presenter.doShowDialog(dialogFragment, this);
        }
        else
        {
            if (!CommonCoreFunctions.isHasCredential())
            {  // no stored credential means the server could not be reached
                // This branch logs its own event and returns early, so the shared log at the end
                // does not fire a second time.
                params.put("action", "error-" + "NotConnectionToServer");
                AnalyticsCore.getAnalytics().logEvent(m_eventName, params, false);
                Toast.makeText(getApplicationContext(),
                               getString(R.string.common_dialog_connection_error_text),
                               Toast.LENGTH_SHORT).show();
                return;
            }
            else if (!CommonCoreFunctions.isHasEula())
            {
                goToEulaFragment();
            }
            else
            {
                report = "success";

                Log.d(TAG, "Status: " + status + " !!!");

                finishLoginActivity(status);
            }
        }

        // Reached by every branch except the no-credential one, so exactly one event is logged per
        // call.
        params.put("action", report);
        AnalyticsCore.getAnalytics().logEvent(m_eventName, params, false);
    }

    /**
     * Dialog with a caller-chosen button label and no click listener, so the button only dismisses
     * it.
     */
    public void showDialogMessage(String title, String messsage, String ok)
    {
        MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(
                title,
                messsage, ok, null);
        m_presenter.doShowDialog(dialogFragment, this);
    }

    /**
     * Pushes the fragment onto the back stack. The four animations are enter, exit, pop-enter and
     * pop-exit. None of these builders commits; each caller passes the result to
     * m_presenter.doCommit, which is why the lint check is suppressed.
     */
    @SuppressLint("CommitTransaction")
    private FragmentTransaction addFragmentToStack(FragmentWithoutTitle<LoginFragmentType> _fragment)
    {
        Log.d(TAG, "addFragmentToStack: ");

        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                                     R.anim.fragment_slide_left_exit,
                                     R.anim.fragment_slide_right_enter,
                                     R.anim.fragment_slide_right_exit);

        addFragmentToStack(transaction, _fragment, R.id.trailLoginFragmentConteiner);

        return transaction;
    }

    /**
     * Same animations as the stack variant, but goes through the base class's addFragment. Only
     * startWithFragment uses it, for the first fragment.
     */
    @SuppressLint("CommitTransaction")
    private FragmentTransaction addFragment(FragmentWithoutTitle<LoginFragmentType> _fragment)
    {
        Log.d(TAG, "addFragment: ");

        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                                     R.anim.fragment_slide_left_exit,
                                     R.anim.fragment_slide_right_enter,
                                     R.anim.fragment_slide_right_exit);

        addFragment(transaction, _fragment, R.id.trailLoginFragmentConteiner);

        return transaction;
    }

    /**
     * Same animations again, but hands the transaction to the base class's replace helper.
     */
    @SuppressLint("CommitTransaction")
    private FragmentTransaction replaceFragment(FragmentWithoutTitle<LoginFragmentType> fragment)
    {
        Log.d(TAG, "addFragment: ");

        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter,
                                     R.anim.fragment_slide_left_exit,
                                     R.anim.fragment_slide_right_enter,
                                     R.anim.fragment_slide_right_exit);

        replaseFragment(transaction, fragment, R.id.trailLoginFragmentConteiner);

        return transaction;
    }

    /**
     * For a result, the status goes under the key_validation_response string key with RESULT_OK.
     * For a standalone launch, CategoriesActivity is started only when this is the only activity
     * in the stack; otherwise finishing simply uncovers whatever lies beneath.
     */
    private void finishLoginActivity(String status)
    {
        if (m_isActivityCallForResult)
        {
            Intent intentReslt = new Intent();
            intentReslt.putExtra(this.getString(R.string.key_validation_response), status);
            setResult(Activity.RESULT_OK, intentReslt);
        }
        else
        {
            if (Utils.isThisActivityIsSingleInStack(this))
            {
                startActivity(new Intent(this, CategoriesActivity.class));
            }
        }

        finish();
    }

    /**
     * Must run on the UI thread; the worker threads reach it through runOnUiThread. The container
     * becomes INVISIBLE so it keeps its layout space while the bar covers it, and the bar becomes
     * GONE when done.
     */
    private void changeLoginProgressStatus(boolean isProcess)
    {
        View fragment = findViewById(R.id.trailLoginFragmentConteiner);
        ProgressBar prBar = (ProgressBar)findViewById(R.id.loginProgressBar);

        if (isProcess)
        {
            fragment.setVisibility(View.INVISIBLE);
            prBar.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.setVisibility(View.VISIBLE);
            prBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void login(final String userName, final String password)
    {
        // Set before the thread starts so the later status handling reports under the sign-in
        // event.
        m_eventName = "LoginSignin";

        changeLoginProgressStatus(true);
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final JSONObject param = new JSONObject();

                try
                {
                    param.put("userName", userName);
                    param.put("password", password);
                }
                catch (JSONException ex)
                {
                    // A failed put is only logged; the call still goes ahead with whatever fields
                    // made it in.
                    Log.e(TAG, "login something problem in put to json! message: "
                            + ex.getMessage(), ex);
                }

                // A blocking core call, which is why it runs off the UI thread. Its result comes
                // back through runOnUiThread.
                final JSONObject authenticate = CoreBridge.invoke(
                        CoreBridgeContract.Methods.AuthenticationAuthenticate, param);

                Log.d(TAG, "authenticate json: " + authenticate);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        changeLoginProgressStatus(false);
                        // optString yields "" for a missing field, and
                        // proccessAuthenticationResponse then takes its credential and EULA
                        // branch.
                        proccessAuthenticationResponse(authenticate.optString("return"));
                    }
                });
            }
        });
        t.start();
    }

    /**
     * If a sign-up fragment already exists, back is pressed instead of stacking a second copy.
     * Example: Welcome, then SignIn, then SignUp; asking for sign-in from SignUp pops back to the
     * existing SignIn. Back follows onBackPressed's rules, so at a single fragment or on the EULA
     * it shows the exit dialog instead.
     */
    @Override
    public void goToSignUp()
    {
        if (getFragmentManager()
                .findFragmentByTag(LoginFragmentType.SignUpFragment.toString()) != null)
        {
            onBackPressed();
        }
        else
        {
            SignUpFragment fragment = new SignUpFragment();
            FragmentTransaction transaction;

            if (m_currentFragmentItem.equals(LoginFragmentType.PostSignUpFragment))
            {
                transaction = replaceFragment(fragment);
            }
            else
            {
                transaction = addFragmentToStack(fragment);
            }

            m_presenter.doCommit(transaction);
        }
    }

    /**
     * Same existing-fragment check, but a new welcome fragment replaces the current one rather
     * than being pushed.
     */
    @Override
    public void goToWelcome()
    {
        if (getFragmentManager()
                .findFragmentByTag(LoginFragmentType.WelcomeFragment.toString()) != null)
        {
            onBackPressed();
        }
        else
        {
            WelcomeFragment fragment = new WelcomeFragment();
            FragmentTransaction transaction = replaceFragment(fragment);

            m_presenter.doCommit(transaction);
        }
    }

    @Override
    public void goToForgotPassword()
    {
        // Always pushed, so back returns to the screen that asked for it.
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        m_presenter.doCommit(addFragmentToStack(fragment));
    }

    /**
     * Blocks the calling thread on the core; returns "" when the response has no "return".
     */
    @Override
    public String getUserName()
    {
        String userName = CoreBridge.invoke(
                CoreBridgeContract.Methods.AuthenticationGetUserName).optString("return", "");

        return userName;
    }

    @Override
    public void goToSignIn()
    {
        if (getFragmentManager()
                .findFragmentByTag(LoginFragmentType.SignInFragment.toString()) != null)
        {
            onBackPressed();
        }
        else
        {
            goToSignInFragment();
        }
    }

    /**
     * The event name here is fixed as "LoginSignup" and m_eventName is left alone. The status
     * stays "" if the response lacks "return". "OK" moves to post-sign-up,
     * CLIENT_VERSION_NOT_SUPPORTED shows a dialog, and anything else, "" included, goes to
     * fragment.signUpStatus.
     */
    @Override
    public void singUp(final JSONObject singUpJson, final SignUpFragment fragment)
    {
        changeLoginProgressStatus(true);
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String status = "";
                JSONObject object =
                        CoreBridge
                        .invoke(CoreBridgeContract.Methods.AuthenticationSignUp, singUpJson);

                try
                {
                    status = object.getString("return");
                }
                catch (JSONException ex)
                {
                    Log.e(TAG, "signUp Error Message: " + ex.getMessage(), ex);
                }

                final String resultStr = status;
                LoginActivity.this.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Map<String, String> params = new HashMap<String, String>(1);
                        changeLoginProgressStatus(false);

                        if (resultStr.equals("OK"))
                        {
                            params.put("action", "success");
                            AnalyticsCore.getAnalytics().logEvent("LoginSignup", params, false);
                            goToPostSignUpFragment();
                        }
                        else
                        {
                            params.put("action", "error-" + resultStr);
                            AnalyticsCore.getAnalytics().logEvent("LoginSignup", params, false);

                            if (resultStr.equals("CLIENT_VERSION_NOT_SUPPORTED"))
                            {
                                Log.d(TAG, "UnsupportedClientVersion!!!");
                                MessageDialogFragment dialogFragment =
                                        MessageDialogFragment.createMessageDialogFragment(getString(
                                                R.string.splash_unsupported_client_version_title),
                                                getString(
                                                        R.string.splash_unsupported_client_version_text),
                                                getString(
                                                        R.string.common_dialog_ok), null);
                                m_presenter.doShowDialog(dialogFragment, LoginActivity.this);
                            }
                            else
                            {
                                fragment.signUpStatus(resultStr);
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Only "OK" shows a success dialog, and pressing its button opens sign-in. Any other status,
     * including "" from a missing field, goes to callback.resetPasswordStatus. No analytics event
     * is logged here.
     */
    @Override
    public void resetPassword(final String email, final ForgotPasswordFragment callback)
    {
        changeLoginProgressStatus(true);
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                JSONObject resetPasswordJson = new JSONObject();

                try
                {
                    resetPasswordJson.put("email", email);
                }
                catch (JSONException ex)
                {
                    Log.e(LoginActivity.class.getSimpleName(),
                          "cann't create json in reset password Exception Message: "
                                  + ex.getMessage(), ex);
                }

                String status = "";
                JSONObject object =
                        CoreBridge
                        .invoke(CoreBridgeContract.Methods.AuthenticationResetPassword,
                                resetPasswordJson);

                try
                {
                    status = object.getString("return");
                }
                catch (JSONException ex)
                {
                    Log.e(TAG, "reset password Error Message: " + ex.getMessage(), ex);
                }

                final String resultStr = status;
                LoginActivity.this.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        changeLoginProgressStatus(false);

                        if (resultStr.equals("OK"))
                        {
                            MessageDialogFragment dialog = MessageDialogFragment
                                    .createMessageDialogFragment(
                                    getString(R.string.login_signup_success_title),
                                    getString(R.string.login_reset_password_success_message),
                                    getString(R.string.common_dialog_ok),
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            goToSignInFragment();
                                        }
                                    });
                            m_presenter.doShowDialog(dialog, LoginActivity.this);
                        }
                        else
                        {
                            callback.resetPasswordStatus(resultStr);
                        }
                    }
                });

            }
        }).start();
    }

    @Override
    public void showDialogMessage(String title, String message)
    {
        // Shorthand that uses the standard OK label.
        showDialogMessage(title, message, getString(R.string.common_dialog_ok));
    }

    @Override
    public void goToChooseLanguageFragment()
    {
        m_presenter.doCommit(addFragmentToStack(new ChooseLanguageFragment()));
    }

    @Override
    public void goToSupport()
    {
        // Builds an email intent addressed to the support_email resource and wraps it in a chooser
        // so the user picks the mail app.
        Intent emailIntent = Utils.createEmailIntent(new String[] {getString(R.string.support_email)},
                                                     "");
        emailIntent = Intent.createChooser(emailIntent,
                                           getString(R.string.common_send_mail_chooser_title));
        startActivity(emailIntent);
    }

    @Override
    public void cancel()
    {
        // Same rules as the hardware back button, including the exit dialog at the root.
        onBackPressed();
    }

    @Override
    public void loginWithFacebook()
    {
        // The wrapper is logged out first, and then its token is read. A non-null, unexpired token
        // goes straight to the core; otherwise the Facebook login screen starts and its outcome
        // arrives through the IFacebookInterface callbacks.
        m_facebook.logOut();
        // Disabling buttons means showing the progress overlay. Each Facebook and Google callback
        // path turns it off again.
        setEnableButtons(false);
        final AccessToken token = m_facebook.getToken();

        if ((token != null) && !token.isExpired())
        {
            loginWithFacebook(token.getToken());
        }
        else
        {
            m_facebook.logIn(LoginActivity.this);
        }
    }

    @Override
    public void loginWithGoogle()
    {
        Log.d(TAG, "Click on Google Connect");
        setEnableButtons(false);
        // The outcome arrives through the Google interface set in initThirdPartyLogin: connected,
        // losseConnection, endResolving or showErrorMessage.
        m_google.connectWithLogin();
    }

    /**
     * View names outside the four cases are ignored without a log.
     */
    @Override
    public void goToView(String viewType)
    {
        switch (viewType)
        {
            case "SignInView":
            {
                goToSignIn();
                break;
            }

            case "SignUpView":
            {
                goToSignUp();
                break;
            }

            case "LanguageView":
            {
                goToChooseLanguageFragment();
                break;
            }

            case "EulaView":
            {
                goToEulaFragment();
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * Uses the same status-to-text mapping as proccessAuthenticationResponse but only shows the
     * dialog, with no navigation or analytics. INVALID_CREDENTIALS and TOKEN_VALIDATION_FAILED
     * share one message, and any unknown status gets the connection-error text.
     */
    @Override
    public void showError(String error)
    {
        Log.d(TAG, "showError: " + error);
        String title;
        String message;

        switch (error)
        {
            case "CLIENT_VERSION_NOT_SUPPORTED":
            {
                title = getString(R.string.splash_unsupported_client_version_title);
                message = getString(R.string.splash_unsupported_client_version_text);
                break;
            }

            case "INVALID_CREDENTIALS":
            {
                title = getString(R.string.login_connection_issues_title);
                message = getString(
                        R.string.login_invalid_credentials);
                break;
            }

            case "TOKEN_VALIDATION_FAILED":
            {
                title = getString(R.string.login_connection_issues_title);
                message = getString(
                        R.string.login_invalid_credentials);
                break;
            }

            case "ACCOUNT_NOT_CONFIRMED":
            {
                title = getString(R.string.login_account_not_confirmed_title);
                message = getString(
                        R.string.login_account_not_confirmed_message);
                break;
            }

            default:
            {
                title = getString(R.string.login_connection_issues_title);
                message = getString(
                        R.string.common_dialog_connection_error_text);
            }
        }

        MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(
                title, message,
                getString(R.string.common_dialog_ok), null);
        m_presenter.doShowDialog(dialogFragment, this);
    }

    @Override
    public void setProgreeBarViusible(boolean visible)
    {
        // Same convention as changeLoginProgressStatus: true shows the bar and hides the
        // fragments.
        changeLoginProgressStatus(visible);
    }

    /**
     * Calls loginWithThirdParty on the caller's own thread, unlike the Facebook variant, which
     * starts a thread. Only the UI work is posted. An empty status skips the status handling, but
     * buttons are re-enabled either way.
     */
    protected void loginWithGoogle(String token)
    {
        final String status = loginWithThirdParty("GOOGLE", token);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!TextUtils.isEmpty(status))
                {
                    updateStatus(status);
                }

                setEnableButtons(true);
            }
        });
    }

    /**
     * Returns the core's "return" value, or "" if a JSON step throws. In that case buttons are
     * re-enabled on the UI thread and the caller skips updateStatus because the status is empty.
     */
    private String loginWithThirdParty(String socialProvider, String token)
    {
        String status = "";
        JSONObject loginJson = new JSONObject();

        try
        {
            loginJson.put("socialProvider", socialProvider);
            loginJson.put("token", token);
            status = CoreBridge.invoke(
                    CoreBridgeContract.Methods.AuthenticationSignInThirdParty, loginJson).optString(
                    "return");
        }
        catch (JSONException ex)
        {
            Log.e(TAG, "loginWithThirdParty errorMessage: " + ex.getMessage());
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setEnableButtons(true);
                }
            });
        }
        return status;
    }

    /**
     * Only the core call runs on a new thread. Status handling and re-enabling the buttons are
     * posted back to the UI thread.
     */
    protected void loginWithFacebook(final String token)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final String status = loginWithThirdParty("FACEBOOK", token);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!TextUtils.isEmpty(status))
                        {
                            updateStatus(status);
                        }

                        setEnableButtons(true);
                    }
                });
            }
        }).start();
    }

    public void showEmailNotGrantedFacebookMessage()
    {
        Log.d(TAG, "showEmailNotGrantedFacebookMessage");
        // The title text contains the placeholder "{1}", which is filled with the localized
        // Facebook name.
        showDialogMessage(getString(R.string.welcome_third_party_connection_error_title).replace(
                "{1}", getString(R.string.common_facebook)), getString(
                R.string.welcome_email_not_granted_facebook_message));
    }

    /**
     * Inverted on purpose: enabling buttons hides the progress bar, and disabling them shows it.
     */
    protected void setEnableButtons(boolean enabled)
    {
        changeLoginProgressStatus(!enabled);
    }

    private void initThirdPartyLogin(Bundle savedInstanceState)
    {
        // Receives the saved bundle so the wrapper's state survives recreation.
        m_google = new GoogleLoginWrapper(this, savedInstanceState);
        m_google.setGoogleLoginIntrface(new GoogleLoginWrapper.IGoogleLoginInterface()
        {
            @Override
            public void losseConnection()
            {
                setEnableButtons(true);
            }

            @Override
            public void endResolving()
            {
                // Posts to the UI thread before touching views. connected also falls back to this
                // method when its token is null.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setEnableButtons(true);
                    }
                });
            }

            @Override
            public void connected(String token)
            {
                if (token != null)
                {
                    // Goes to the activity's token overload, which runs the core call on this
                    // callback's thread.
                    LoginActivity.this.loginWithGoogle(token);
                }
                else
                {
                    endResolving();
                }
            }

            @Override
            public void showErrorMessage(int title, int message)
            {
                // "{1}" is replaced with the localized Google name in both the title and the
                // message.
                showDialogMessage(getString(title).replace("{1}",
                                                           getString(
                                R.string.common_google)), getString(
                                                                message).replace("{1}",
                                                                                 getString(R.string.common_google)));
            }
        });
        // The Facebook wrapper gets no saved state, unlike the Google one.
        m_facebook = new FacebookLoginWrapper(this, null, true);
        m_facebook.setFacebookInterface(new FacebookLoginWrapper.IFacebookInterface()
        {
            @Override
            public void emailNotGrantedFacebook()
            {
                Log.d(TAG, "emailNotGrantedFacebook");
                // All three failure callbacks re-enable the buttons and log to "LoginWelcome" with
                // distinct actions: fb-permissionsError, fb-miscError and fb-cancel.
                showEmailNotGrantedFacebookMessage();
                setEnableButtons(true);

                Map<String, String> params = new HashMap<String, String>(1);
                params.put("action", "fb-permissionsError");
                AnalyticsCore.getAnalytics().logEvent("LoginWelcome", params, false);
            }

            @Override
            public void successFacebook(String token)
            {
                Log.d(TAG, "successFacebook");
                // Hands the token to the threaded loginWithFacebook; buttons stay disabled until
                // that finishes.
                LoginActivity.this.loginWithFacebook(token);
            }

            @Override
            public void errorFacebook(String error)
            {
                Log.d(TAG, "errorFacebook");
                showDialogMessage(getString(R.string.welcome_third_party_connection_error_title)
                                          .replace("{1}",
                                                   getString(R.string.common_facebook)), getString(
                                R.string.welcome_third_party_connection_error_message)
                        .replace("{1}", getString(R.string.common_facebook)));
                setEnableButtons(true);

                Map<String, String> params = new HashMap<String, String>(1);
                params.put("action", "fb-miscError");
                AnalyticsCore.getAnalytics().logEvent("LoginWelcome", params, false);
            }

            @Override
            public void cancelFacebook()
            {
                Log.d(TAG, "cancelFacebook");
                setEnableButtons(true);

                Map<String, String> params = new HashMap<String, String>(1);
                params.put("action", "fb-cancel");
                AnalyticsCore.getAnalytics().logEvent("LoginWelcome", params, false);
            }
        });
    }

    /**
     * Third-party sign-ins are reported under "LoginWelcome", so the event name is set before the
     * shared status handling runs.
     */
    public void updateStatus(String status)
    {
        m_eventName = "LoginWelcome";
        proccessAuthenticationResponse(status);
    }

    @Override
    public void keyboardShown(int height)
    {
        View loginHeader = findViewById(R.id.login_header);

        if ((m_keyboardListener != null) && (m_keyboardAnimator != null))
        {
            // The header already takes up part of the space, so only the remainder is animated.
            // Example: a 800-pixel keyboard with a 200-pixel header gives an offset of 600. With
            // no header view the full 800 is used.
            final int headerHeight = (loginHeader == null) ? 0 : loginHeader.getHeight();
            Log.d("Keyboard", "proposed = " + height + " heightHeader = " + headerHeight + " left = "
                    + (height - headerHeight));
            m_keyboardListener.keyboardAnimation(height - headerHeight, m_keyboardAnimator);
            m_keyboardAnimator.startAnimation();
        }
    }

    @Override
    public void keyboardClosed(int height)
    {
        View loginHeader = findViewById(R.id.login_header);

        if ((m_keyboardListener != null) && (m_keyboardAnimator != null))
        {
            final int headerHeight = (loginHeader == null) ? 0 : loginHeader.getHeight();
            // Always animates back to zero. The header height is computed here only for the log.
            m_keyboardListener.keyboardAnimation(0f, m_keyboardAnimator);
            m_keyboardAnimator.startAnimation();

            Log.d("Keyboard", "keyboardClosed " + headerHeight);
        }
    }
}
