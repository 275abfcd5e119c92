package com.renvevik.client.social;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.renvevik.client.R;
import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.patterns.IThirdPartyLogOutInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates logic to connect to a G+ client
 */
public class GoogleLoginWrapper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IThirdPartyLogOutInterface
{
    // Constants
    /**
     * Constant used to identify that an error came from google connection
     */
    public static final String GOOGLE = "GOOGLE";
    private static final String TAG = GoogleLoginWrapper.class.getSimpleName();
    /**
     * Constant that indicates the request id for the G+ connection callback
     */
    public static final int RC_SIGN_IN = 1010;

    /**
     * Bundle keys for the resolution flags. Restoring them keeps a resolution that was pending
     * before recreation from being started a second time.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";

    /**
     * Server client ID used as the audience of the requested ID token
     */
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    // Members
    /**
     * Indicates that the login process is currently resolving an error.
     */
    private boolean m_isResolving = false;

    /**
     * Indicates that the client will react to interactions on G+.
     */
    private boolean m_shouldResolve = false;

    /**
     * PlusClient object for connecting to G+
     */
    private GoogleApiClient m_googleApiClient = null;

    /**
     * Interface that will receive G+ connection callbacks
     */
    private IGoogleLoginInterface m_googleLoginIntrface = null;

    /**
     * the running activity that started the google login
     */
    private Activity m_activity = null;


    // Construction
    public GoogleLoginWrapper(Activity p_activity, Bundle p_savedInstanceState)
    {
        m_activity = p_activity;

        // getTokenID relies on Plus.AccountApi, which needs Plus.API to be added here.
        m_googleApiClient = new GoogleApiClient.Builder(p_activity)
               .addConnectionCallbacks(this)
               .addOnConnectionFailedListener(this)
               .addApi(Plus.API)
               .addScope(new Scope(Scopes.PROFILE))
               .build();

        if (p_savedInstanceState != null)
        {
            m_isResolving = p_savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            m_shouldResolve = p_savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }
    }

    // Getters
    /**
     * Sets the interface that will receipt the connect results from PlusClient
     * @param p_googleInterface
     */
    public void setGoogleLoginIntrface(IGoogleLoginInterface p_googleInterface)
    {
        m_googleLoginIntrface = p_googleInterface;
    }

    // Method Overrides
    // ConnectionCallbacks
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.d(TAG, "onConnectionFailed result: " + result.toString());
        // Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in. Refer to the javadoc for
        // ConnectionResult to see possible error codes.
        if (!m_isResolving && m_shouldResolve)
        {
            if (result.hasResolution()) // Start the resolution flow.
            {
                try
                {
                    Log.e(TAG, "onConnectionFailed startResolutionForResult");
                    // The outcome returns to the activity under RC_SIGN_IN and must be passed to
                    // onActivityResult, which reconnects.
                    result.startResolutionForResult(m_activity, RC_SIGN_IN);
                    // This keeps further failures from opening a second resolution while this one
                    // is open.
                    m_isResolving = true;
                }
                catch (IntentSender.SendIntentException e)
                {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    m_isResolving = false;
                    // Retries with m_shouldResolve unchanged, so a new failure may try resolving
                    // again.
                    m_googleApiClient.connect();
                }
            }
            else
            {
                Log.e(TAG, "onConnectionFailed showErrorDialog");
                // Show the localized error dialog.
                showErrorDialog(result, m_activity);
                if (m_googleLoginIntrface != null)
                    m_googleLoginIntrface.endResolving();
            }
        }
        else
        {
            Log.e(TAG, "onConnectionFailed m_isResolving: " + m_isResolving + " m_shouldResolve: " + m_shouldResolve);
            if (m_googleLoginIntrface != null)
                m_googleLoginIntrface.endResolving();
            // Clearing the flag lets the next connectWithLogin resolve again.
            m_isResolving = false;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
		Log.d(TAG, "connectionHint: " + connectionHint);
        // GoogleAuthUtil.getToken blocks and may not run on the main thread. connected is
        // therefore called on this worker thread, and it receives null if the token fetch failed.
        if (m_googleLoginIntrface != null)
        {
            // The ID token is fetched off the main thread
            new Thread(new Runnable()
            {
                public void run()
                {
                    m_googleLoginIntrface.connected(getTokenID(m_activity));
                }

            }).start();
        }

        // Runs on the caller's thread while the token fetch may still be in progress.
        m_isResolving = false;
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d(TAG, "onConnectionSuspended cause: " + cause);
        if (m_googleLoginIntrface != null)
            m_googleLoginIntrface.losseConnection();
    }

    // Methods
    /**
     * Connects to the Google API client and resolves connection errors with the user.
     */
    public void connectWithLogin()
    {
        if (!m_googleApiClient.isConnected())
        {
            // Only this path lets connection failures be resolved with the user.
            m_shouldResolve = true;
            m_googleApiClient.connect();
        }
        else
        {
            Log.w(TAG, "Google Api Client already connected!!!");
            // Already connected, so onConnected is called directly and the listener still gets a
            // token; the hint is null in this case.
            onConnected(null);
        }
    }

    /**
     * Connects to the Google API client without resolving connection errors.
     */
    public void connectWithoutLogin()
    {
        if (!m_googleApiClient.isConnected())
        {
            // Silent connect, as used by onStart. A failure here only ends with endResolving.
            m_shouldResolve = false;
            m_googleApiClient.connect();
        }
        else
        {
            Log.w(TAG, "Google Api Client already connected!!!");
        }
    }

    /**
     * disconnect from google PLUS
     * Will keep the fact that we are authenticated.
     * @param p_disconnectWithRevoke if true will clear the default account before disconnecting.
     */
    public void disconnect(boolean p_disconnectWithRevoke)
    {
        // When not connected, nothing happens apart from the log, so logOut then skips
        // clearDefaultAccount as well.
        if (m_googleApiClient.isConnected())
        {
            if (p_disconnectWithRevoke)
                Plus.AccountApi.clearDefaultAccount(m_googleApiClient);

            m_googleApiClient.disconnect();
        }
        else
        {
            Log.w(TAG, "Google Api Client not connected!!!");
        }

    }

    public void disconnectWithRevoke()
    {
        if (m_googleApiClient.isConnected())
        {
            Plus.AccountApi.clearDefaultAccount(m_googleApiClient);
            // Both account calls need the live connection, so they come before disconnect.
            Plus.AccountApi.revokeAccessAndDisconnect(m_googleApiClient);
            m_googleApiClient.disconnect();
        }

    }

    /**
     * Store the state of whether we are resolving an error.
     * @param p_outState
     */
    public void onSaveInstanceState(Bundle p_outState)
    {
        // Read back in the constructor.
        p_outState.putBoolean(KEY_IS_RESOLVING, m_isResolving);
        p_outState.putBoolean(KEY_SHOULD_RESOLVE, m_shouldResolve);
    }

    /**
     * Blocking network call, so call it off the main thread only. On failure the listener is asked
     * to show an error and null is returned. The audience scope requests an ID token for
     * SERVER_CLIENT_ID.
     */
    public String getTokenID(Activity activity)
    {
        String token = null;
        try
        {
            String email = Plus.AccountApi.getAccountName(m_googleApiClient);
            // "com.google" is the Android account type for Google accounts.
            Account account = new Account(email, "com.google");
            String scopes = "audience:server:client_id:" + SERVER_CLIENT_ID;
            token = GoogleAuthUtil.getToken(activity.getApplicationContext(), account, scopes);
        }
        catch (IOException | IllegalArgumentException | GoogleAuthException e)
        {
            Log.e(TAG, "Exception Error retrieving ID token. message: " + e.getMessage(), e);
            if (m_googleLoginIntrface != null)
                m_googleLoginIntrface.showErrorMessage(R.string.welcome_third_party_connection_error_title, R.string.welcome_third_party_connection_error_message);

        }
        return token;
    }

    /**
     * Shows the Google Play Services error dialog or error message for a failed connection
     * and logs the failure to analytics.
     */
    public void showErrorDialog(ConnectionResult p_connectionResult, Activity p_activity)
    {
        int l_errorCode = p_connectionResult.getErrorCode();
        // Analytics action. Error code 7 (network error) is logged as google-noNetwork; every other error here
        // stays google-miscError.
        String l_error = "google-miscError";
        // A failure shown here is no longer a resolution in progress.
        m_isResolving = false;
        Map<String, String> params = new HashMap<String, String>(1);

        if (GooglePlayServicesUtil.isUserRecoverableError(l_errorCode))
        {
            //client need and allow to update he's google play services

            Log.e(TAG, "isUserRecoverableError: " + l_errorCode);

            // The dialog's result also comes back under RC_SIGN_IN. Cancelling it re-arms
            // m_shouldResolve so that a later failure may resolve again.
            Dialog l_errorDialog = GooglePlayServicesUtil.getErrorDialog(l_errorCode, p_activity, RC_SIGN_IN, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface p_dialog)
                {
                    m_shouldResolve = true;
                    Log.e(TAG, "onCancel.");
                }
            });

            l_errorDialog.show();

        }
        else
        {
            Log.e(TAG, "errorCode: " + l_errorCode);
            //Show error message

            if (l_errorCode == 7)
                l_error = "google-noNetwork";

            if (m_googleLoginIntrface != null)
                m_googleLoginIntrface.showErrorMessage(R.string.welcome_third_party_connection_error_title, R.string.welcome_third_party_connection_error_message);
            // Re-armed so that a later connection failure can prompt the user again.
            m_shouldResolve = true;
        }

        params.put("action", l_error);
        AnalyticsCore.getAnalytics().logEvent("LoginWelcome", params, false);
    }

    // Overrides
    @Override
    public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data)
    {
        if (p_requestCode == RC_SIGN_IN)
        {
            if (p_resultCode != Activity.RESULT_OK)
            {
                // Any non-OK result stops further prompts, so the reconnect below ends with
                // endResolving instead of reopening the resolution.
                m_shouldResolve = false;
                
                if(p_resultCode == Activity.RESULT_CANCELED)
                {
                    Map<String, String> params = new HashMap<String, String>(1);
                    params.put("action", "google-cancel");
                    AnalyticsCore.getAnalytics().logEvent("LoginWelcome", params, false);
                }
            }

            m_isResolving = false;
            // Reconnects after every result. On RESULT_OK this retries with the user's resolution
            // in place.
            m_googleApiClient.connect();
            Log.e(TAG, "onActivityResult");
        }
    }

    @Override
    public void onStart()
    {
        connectWithoutLogin();
    }

    /**
     * This keeps the default account; only logOut clears it through disconnect(true).
     */
    @Override
    public void onStop()
    {
        disconnect(false);
    }

    @Override
    public void logOut()
    {
        disconnect(true);
    }

    // Subclasses
    /**
     * Interface used by the PlusClient to notify the result of the connect to G+
     */
    public interface IGoogleLoginInterface
    {
        /**
         * Sent  that the PlusClient were unable to connect is because they are disconnected.
         * This callback may be delivered at any time after onConnected(Bundle) is called.
         */
        void losseConnection();

        /**
         * After trying to resolve the error do not proceed with the connection
         * Sent either when the PlusClient were unable to connect, or Google Play services encountered an error trying to resolve it.
         */
        void endResolving();

        /**
         * the PlusClient successfully establish a connection with the G+ API
         * Called when the PlusClient is successfully connected to G+.
         * @param p_accessToken
         */
        void connected(String p_accessToken);

        /**
         * When PlusClient connection failed with unknown error
         * @param p_titleResId error title
         * @param p_msgResId error message
         */
        void showErrorMessage(int p_titleResId, int p_msgResId);
    }
}
