package com.renvevik.client.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.renvevik.client.patterns.IThirdPartyLogOutInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates logic to connect to a Facebook client
 */
public class FacebookLoginWrapper implements IThirdPartyLogOutInterface
{
    // Constants
    /**
     * Constant used to identify that an error came from Facebook connection
     */
    public static final String FACEBOOK = "FACEBOOK";

    /**
     * Constant used to specify READ access permission on Facebook
     */
    public static final String EMAIL = "email";

    /**
     * Constant used to specify PUBLISH permission on Facebook
     */
    public static final String PUBLISH = "publish_actions";

    // Members
    /**
     * Facebook login button
     */
    private LoginButton m_btnFacebook = null;

    /**
     * Facebook login manager
     */
    private LoginManager m_loginManager = null;

    /**
     * Manager that receives the Facebook connection callbacks
     */
    private CallbackManager m_callbackManager = null;

    /**
     * Interface that will notify the events returned from the login Manager
     */
    private IFacebookInterface m_facebookInterface = null;

    /**
     * Last known token. It is set from the SDK's current token in init, replaced on a login
     * success, and updated by the tracker while it runs. It is null when no session exists.
     */
    private AccessToken m_token = null;
    private AccessTokenTracker m_tokenTraker = null;


    // Construction
    public FacebookLoginWrapper(Activity p_Activity, LoginButton p_btnFacebook , boolean p_customBtn)
    {
        // With a custom button the passed LoginButton is ignored. Login then goes through
        // LoginManager via logIn, and m_btnFacebook stays null.
        if (p_customBtn)
        {
            // Only the application context reaches the SDK, never the activity itself.
            init(null, p_Activity.getApplicationContext());
        }
        else
        {
            init(p_btnFacebook, p_Activity.getApplicationContext());
        }
    }

    /**
     * The fragment argument is not used in this constructor. Only the view supplies the context.
     */
    public FacebookLoginWrapper(Fragment p_Fragment, View p_View, LoginButton p_btnFacebook, boolean p_customBtn)
    {
        if (p_customBtn)
        {
            init(null, p_View.getContext().getApplicationContext());
        }
        else
        {
            init(p_btnFacebook, p_View.getContext().getApplicationContext());
        }
    }

    public FacebookLoginWrapper(android.support.v4.app.Fragment p_Fragment, View p_View, LoginButton p_btnFacebook, boolean p_customBtn)
    {
        if (p_customBtn)
        {
            init(null, p_View.getContext().getApplicationContext());
        }
        else
        {
            init(p_btnFacebook, p_View.getContext().getApplicationContext());
            // This must come after init, which assigns m_btnFacebook. It ties the button's login
            // flow to the support fragment.
            m_btnFacebook.setFragment(p_Fragment);
        }

    }

    /**
     * Initialize the login wrapper for connecting to Facebook
     * @param p_btnFacebook login button to use, or null to use the login manager
     * @param p_context application context
     */
    private void init(LoginButton p_btnFacebook, Context p_context)
    {
        // Null here selects the LoginManager path below.
        m_btnFacebook = p_btnFacebook;

        // Initialize the SDK before executing any other operations,
        // especially, if you're using Facebook UI elements.
        FacebookSdk.sdkInitialize(p_context);

        // Create a callback manager to handle the login responses.
        m_callbackManager = CallbackManager.Factory.create();
        // set callback listeners
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>()
        {
            // setFacebookInterface must be called before any login result arrives, because these
            // callbacks use m_facebookInterface without a null check.
            public void onSuccess(LoginResult loginResult)
            {
                m_token = loginResult.getAccessToken();
                Log.d("FacebookLoginWrapper", "facebook success. permissions = " + m_token.getPermissions());

                m_facebookInterface.successFacebook(m_token.getToken());

            }

            public void onCancel()
            {
                m_facebookInterface.cancelFacebook();
            }

            @Override
            public void onError(FacebookException e)
            {
                Log.e("FacebookLoginWrapper", "onError Facebook message: " + e.getMessage(), e);
                // The listener gets the localized message; the raw message and stack trace go only
                // to the log.
                String message = e.getLocalizedMessage();

                m_facebookInterface.errorFacebook(message);

            }
        };

        // The callback is registered with exactly one of the button or the LoginManager, so each
        // result is delivered once.
        if (m_btnFacebook != null)
        {
            // Set permissions to email to user
            m_btnFacebook.setReadPermissions(EMAIL);
            // Callback registration
            m_btnFacebook.registerCallback(m_callbackManager, callback);
        }
        else
        {
            // m_loginManager is only assigned on this path, and logIn and logInWithPublish depend
            // on it.
            m_loginManager = LoginManager.getInstance();
            m_loginManager.registerCallback(m_callbackManager, callback);
        }

        // Picks up a token left from an earlier session, if the SDK holds one.
        m_token = AccessToken.getCurrentAccessToken();
    }

    /**
     * Any earlier tracker is stopped first, so only one tracker writes m_token.
     */
    public void startTokenTracker()
    {
        if (m_tokenTraker != null)
            m_tokenTraker.stopTracking();

        m_tokenTraker = new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                Log.d("FacebookLoginWrapper", "onCurrentAccessTokenChanged old: " + oldAccessToken + " new: " +currentAccessToken);
                m_token = currentAccessToken;
            }
        };
        m_tokenTraker.startTracking();
    }

    public void stopTokenTracker()
    {
        if (m_tokenTraker != null)
        {
            m_tokenTraker.stopTracking();
            m_tokenTraker = null;
        }
    }

    // Methods
    public AccessToken getToken()
    {
        // The refresh is asynchronous, so this returns the token held now. A refreshed token
        // reaches m_token only through a running tracker.
        AccessToken.refreshCurrentAccessTokenAsync();

        return m_token;
    }

    /**
     * Set the interface that will notify the events returned from the login Manager
     * @param p_facebookInterface
     */
    public void setFacebookInterface(IFacebookInterface p_facebookInterface)
    {
        m_facebookInterface = p_facebookInterface;
    }

    /**
     * Starts the Facebook login asking for the email read permission
     * @param p_Fragment fragment that receives the login result
     */
    public void logIn(android.support.v4.app.Fragment p_Fragment)
    {
        Set<String> permissions = new HashSet<>();
        permissions.add(EMAIL);
        // The login result comes back through onActivityResult, which must be forwarded to
        // m_callbackManager.
        m_loginManager.logInWithReadPermissions(p_Fragment, permissions);
    }

    /**
     * Starts the Facebook login asking for the email read permission
     * @param p_Activity activity that receives the login result
     */
    public void logIn(Activity p_Activity)
    {
        Set<String> permissions = new HashSet<>();
        permissions.add(EMAIL);
        m_loginManager.logInWithReadPermissions(p_Activity, permissions);
    }

    /**
     * Starts the Facebook login asking for the publish permission
     * @param p_Activity activity that receives the login result
     */
    public void logInWithPublish(Activity p_Activity)
    {
        Set<String> permissions = new HashSet<>();
        permissions.add(PUBLISH);
        m_loginManager.logInWithPublishPermissions(p_Activity, permissions);
    }

    /**
     * Forwards the activity result to the Facebook callback manager
     * @param p_requestCode
     * @param p_resultCode
     * @param p_data
     */
    @Override
    public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data)
    {
        // Without this forwarding, the FacebookCallback in init never fires.
        m_callbackManager.onActivityResult(p_requestCode, p_resultCode, p_data);
    }

    @Override
    public void logOut()
    {
        LoginManager.getInstance().logOut();
        // LoginManager.logOut clears the current token; if the tracker is running, it then sets
        // m_token to null.
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    /**
     * The tracker runs only between onStart and onStop of the host.
     */
    @Override
    public void onStart()
    {
        startTokenTracker();
    }

    @Override
    public void onStop()
    {
        stopTokenTracker();
    }

    // Subclasses
    /**
     * Interface used by the login manager to notify the result of the login
     */
    public interface IFacebookInterface
    {

        /**
         * The permission requested has not been accepted by the user
         */
        void emailNotGrantedFacebook();

        /**
         * User approved the permission quests
         * @param p_accessToken Access token needed to authenticate
         */
        void successFacebook(String p_accessToken);

        /**
         * An error occurred trying to authenticate
         * @param p_error
         */
        void errorFacebook(String p_error);

        /**
         * The user cancelled the authentication
         */
        void cancelFacebook();
    }
}
