/*
 * Hosts the main settings fragment and carries out its requests: opening the about,
 * jersey-purchase and offline-map screens, logging out, and fetching a Facebook token. Google and
 * Facebook login wrappers are created on every onCreate and receive the activity's onStart, onStop
 * and onActivityResult calls. In the token flow, the fragment supplies events through setEvents or
 * getFacebookToken; the activity starts a publish login, passes a received token back through
 * m_eventGotFacebookToken, and offers Retry in error dialogs, which fires m_eventRetry. Logout
 * signs out of the core and then, depending on the sign-in type the core reported during onCreate,
 * out of Google or Facebook too.
 */
package com.renvevik.client.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract;
import com.renvevik.client.R;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.IThirdPartyLogOutInterface;
import com.renvevik.client.patterns.MultiFragmentActivity;
import com.renvevik.client.settingsflow.MainSettingsFragment;
import com.renvevik.client.settingsflow.SettingFragmentsType;
import com.renvevik.client.social.FacebookLoginWrapper;
import com.renvevik.client.social.GoogleLoginWrapper;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;

public class SettingsActivity extends MultiFragmentActivity<SettingFragmentsType> implements MainSettingsFragment.MainSettingsInterface {

    /**
     * Tracks whichever settings fragment is current; updateView swaps in a fresh one.
     */
    private MainSettingsFragment m_fragment = null;
    private GoogleLoginWrapper m_google;
    private FacebookLoginWrapper m_facebook;
    /**
     * Chosen only during onCreate and only when the core is initialized; while it is null, logout
     * skips the third-party sign-out.
     */
    private IThirdPartyLogOutInterface m_logOutInterface = null;
    /**
     * Supplied by the fragment through setEvents or getFacebookToken; a token that arrives before
     * either call is dropped.
     */
    private ViewAdapter.EventWithArg m_eventGotFacebookToken;
    /**
     * Fired by the Retry buttons of the Facebook error dialog and the connection-error dialog.
     */
    private ViewAdapter.EventNoArgs m_eventRetry;


    /**
     * Reads the sign-in type from the "return" field of the core's reply: "GOOGLE" picks m_google,
     * "FACEBOOK" picks m_facebook, and anything else, including a missing value, gives null. Both
     * wrappers must already be built, which onCreate ensures by calling this after constructing
     * them.
     */
    private IThirdPartyLogOutInterface getLogOutInterface(Activity activity, Bundle savedInstanceState) {
        String thirdPartyProvider = CoreBridge.invoke(CoreBridgeContract.Methods.AuthenticationGetSignInType).optString("return");
        if (thirdPartyProvider.equals("GOOGLE")) {
            return m_google;
        } else if (thirdPartyProvider.equals("FACEBOOK")) {
            return m_facebook;
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the framework restores the fragment, and m_fragment is taken from it.
        if (savedInstanceState == null) {
            m_fragment = new MainSettingsFragment();
            // Added to the window's content root and committed through the presenter.
            m_presenter.doCommit(addFragment(m_fragment, android.R.id.content));
        } else {
            m_fragment = (MainSettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }

        m_google = new GoogleLoginWrapper(this, savedInstanceState);
        m_facebook = new FacebookLoginWrapper(this, null, true);
        m_facebook.setFacebookInterface(new FacebookLoginWrapper.IFacebookInterface() {

            @Override
            public void successFacebook(String token) {
                notifyEventGotFacebookToken(token);
            }


            @Override
            public void errorFacebook(String error) {
                // The title is the Facebook error title and the message is the error text; Retry
                // fires m_eventRetry and Cancel has no listener.
                MessageDialogFragment dialogFragment = MessageDialogFragment.createMessageDialogFragment(getString(R.string.facebook_error_title), error, getText(R.string.common_dialog_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_eventRetry.notifyEvent();
                    }
                }, getText(R.string.common_dialog_cancel), null);

                m_presenter.doShowDialog(dialogFragment, SettingsActivity.this);
            }

            @Override
            public void emailNotGrantedFacebook() {

            }

            @Override
            public void cancelFacebook() {

            }


        });

        // The sign-in type is read from the core only once isCoreInit reports it ready; otherwise
        // no third-party logout is set.
        if (isCoreInit()) {
            m_logOutInterface = getLogOutInterface(this, savedInstanceState);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SettingsActivity", "onActivityResult requestCode:" + requestCode + " resultCode: " + resultCode);

        // Every result goes to both wrappers, whatever its request code.
        m_google.onActivityResult(requestCode, resultCode, data);
        m_facebook.onActivityResult(requestCode, resultCode, data);

        // For request code 2000, the result and its data are passed on as this activity's own
        // result and the activity closes.
        if (requestCode == 2000) {
            setResult(resultCode, data);
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        m_google.onStart();
        m_facebook.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_google.onStop();
        m_facebook.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the back step, the Up arrow is switched on again.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onUpdateLanguage() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean res = super.onSupportNavigateUp();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return res;
    }

    @Override
    public void logout() {
        // The core is logged out first, then Utils.loguot runs, and only then the third-party
        // provider chosen at creation signs out, if there is one.
        CoreBridge.invoke(CoreBridgeContract.Methods.AuthenticationLogOut);
        Utils.loguot(this, true);
        if (m_logOutInterface != null) {
            m_logOutInterface.logOut();
        }
    }

    @Override
    public void goToAbout() {
        Intent intentAbout = new Intent(this, AboutActivity.class);
        intentAbout.putExtra(AboutActivity.KEY_FRAGMENT, AboutActivity.ABOUT_FRAGMENT);
        startActivity(intentAbout);
    }

    @Override
    public void goToPurchaseJersey() {
        Intent intentPurchase = new Intent(this, AboutActivity.class);
        intentPurchase.putExtra(AboutActivity.KEY_FRAGMENT, AboutActivity.PURCHASE_FRAGMENT);
        startActivity(intentPurchase);
    }

    @Override
    public void goToOfflineMaps() {
        Intent intentOfflineMaps = new Intent(this, OffLineMapsActivity.class);
        startActivity(intentOfflineMaps);
    }

    @Override
    public void updateView() {
        // The old fragment's view is hidden at once because the replacement is committed as a
        // transaction and is not applied at the moment of the call.
        m_fragment.getView().setVisibility(View.GONE);
        m_fragment = new MainSettingsFragment();
        m_presenter.doCommit(replaseFragment(m_fragment, android.R.id.content));
    }

    @Override
    public void getFacebookToken(ViewAdapter.EventWithArg eventGotFacebookToken) {
        // Stored first so that successFacebook, which calls notifyEventGotFacebookToken, has an
        // event to deliver the token to.
        m_eventGotFacebookToken = eventGotFacebookToken;
        m_facebook.logInWithPublish(this);
    }

    private void notifyEventGotFacebookToken(String token) {
        if (m_eventGotFacebookToken != null) {
            m_eventGotFacebookToken.setParams(EventParamsBuilder.create().addValue(token).build());
            m_eventGotFacebookToken.notifyEvent();
        }
    }

    @Override
    public void showWait() {
    }

    @Override
    public void hideWait() {
    }


    @Override
    public void showError(String errorStr) {
        MessageDialogFragment dialog = null;
        String title = getString(R.string.facebook_error_title);
        // InvalidToken and AccountAlreadyLinked each get an OK-only dialog under the Facebook
        // error title; NotEnoughPermissions leaves dialog null, so nothing is shown; any other
        // string gives a connection-error dialog with OK and Retry.
        switch (errorStr) {
            case "InvalidToken":
                dialog = MessageDialogFragment.createMessageDialogFragment(title, getString(R.string.facebook_error_invalid_token), getString(R.string.common_dialog_ok), null);
                break;

            case "AccountAlreadyLinked":
                dialog = MessageDialogFragment.createMessageDialogFragment(title, getString(R.string.facebook_error_account_already_linked), getString(R.string.common_dialog_ok), null);
                break;

            case "NotEnoughPermissions":
                break;


            default:

                dialog = MessageDialogFragment.createMessageDialogFragment(getString(R.string.common_dialog_connection_error_title),
                        getString(R.string.common_dialog_connection_error_text),
                        getString(R.string.common_dialog_ok),
                        null,
                        getString(R.string.common_dialog_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_eventRetry.notifyEvent();
                            }
                        });
                break;
        }
        if (dialog != null) {
            m_presenter.doShowDialog(dialog, this);
        }
    }

    @Override
    public void setEvents(ViewAdapter.EventNoArgs eventRetry, ViewAdapter.EventWithArg eventGotFacebookToken) {
        // Overwrites both events, replacing any token event set earlier by getFacebookToken.
        m_eventGotFacebookToken = eventGotFacebookToken;
        m_eventRetry = eventRetry;
    }
}
