/*
 * Watches whether the device's GPS provider is on and, while the activity is started, shows a
 * non-cancelable dialog asking the user to turn location on. Two paths are chosen by the static
 * ENABLE_NEW_API flag. While Google Play services can connect, the location settings check is used
 * to offer an in-place fix. If connecting or resolving fails, the flag drops to false for the rest
 * of the process, and the dialog then opens the system location settings instead. The host
 * activity must forward onStart, onStop, onResume and onActivityResult: onStart connects the
 * client and registers for GPS provider callbacks, and onStop undoes both.
 */
package com.renvevik.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.renvevik.client.R;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.views.MessageDialogFragment;

public class GPSListener implements LocationListener {

    private static final String TAG = GPSListener.class.getSimpleName();
    /**
     * Static and only ever set to false, so once the fallback path is taken it holds for every
     * later instance in the process.
     */
    private static boolean  ENABLE_NEW_API= true;
    /**
     * Static, so the user's "don't show again" choice suppresses the dialog for the rest of the
     * process, across instances.
     */
    private static boolean m_dontShowAgain = false;
    // check for setting location.
    private static final int REQUEST_CHECK_SETTINGS = 9999;
    /**
     * Request code for resolving the Play services connection; onActivityResult uses it to either
     * reconnect or fall back to the legacy path.
     */
    private static final int REQUEST_RESOLVE_GOOGLE_PLAY_API = 8888;


    private AppCompatActivity m_activity = null;
    private MessageDialogFragment m_dialog = null;
    /**
     * Starts true so that provider callbacks arriving before onStart cannot show the dialog.
     */
    private boolean m_isActivityStop = true;
    /**
     * Created lazily by the first settings check.
     */
    private LocationRequest m_locationRequest = null;
    private GoogleApiClient m_googleApiClient = null;


    /**
     * The client is built here but only connected in onStart.
     */
    public GPSListener(AppCompatActivity activity, Bundle savedInstanceState) {


        m_googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // The GPS check runs after connecting only while the new API path is still
                        // enabled.
                        if (ENABLE_NEW_API)
                            checkisGPSAvailable();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.i(TAG,  "Connection suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorMessage());
                        // The resolution activity reports back through onActivityResult with
                        // REQUEST_RESOLVE_GOOGLE_PLAY_API. m_activity is already set at this point
                        // because the constructor assigns it.
                        if(connectionResult.hasResolution()){
                            try {
                                // Start an Activity that tries to resolve the error
                                connectionResult.startResolutionForResult(m_activity, REQUEST_RESOLVE_GOOGLE_PLAY_API);
                            } catch (IntentSender.SendIntentException e) {
                                // If the resolution cannot be launched, switch permanently to the
                                // legacy path and check GPS right away.
                                ENABLE_NEW_API = false;
                                checkisGPSAvailable();
                            }

                        } else {
                            ENABLE_NEW_API = false;
                            checkisGPSAvailable();

                        }

                    }
                })
                .addApi(LocationServices.API)
                .build();
        // Must run in the constructor, because every later callback uses m_activity and m_dialog.
        createOrUpdateMessageDialog(activity);

    }

    /**
     * Asks for updates every 1000 ms, at most every 500 ms, at high accuracy; here the request is
     * only handed to the settings check, to describe which settings are needed.
     */
    private void createLocationRequest() {
        m_locationRequest = new LocationRequest();
        m_locationRequest.setInterval(1000);
        m_locationRequest.setFastestInterval(500);
        m_locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void createOrUpdateMessageDialog(AppCompatActivity activity) {
        m_activity = activity;
        // Dismisses any dialog still showing before m_dialog is replaced, so the old dialog is not
        // left on screen without a reference to it.
        onProviderEnabled(LocationManager.GPS_PROVIDER);
        m_dialog = MessageDialogFragment.createMessageDialogFragment(m_activity.getString(R.string.main_no_location_title),
                m_activity.getString(R.string.main_no_location_message),
                m_activity.getString(R.string.common_location_services),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the new API this starts the settings check; otherwise it opens the
                        // location settings, then general settings, and does nothing if neither
                        // can be handled.
                        if(ENABLE_NEW_API) {
                            createLocationSettingsRequest();

                        } else {

                            Intent intentLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // resolveActivity returns null when no activity handles the intent;
                            // checking first avoids ActivityNotFoundException.
                            if (intentLocation.resolveActivity(m_activity.getPackageManager()) != null) {
                                m_activity.startActivity(intentLocation);
                            } else {
                                Intent intentSettings = new Intent(Settings.ACTION_SETTINGS);
                                if (intentSettings.resolveActivity(m_activity.getPackageManager()) != null) {
                                    m_activity.startActivity(intentSettings);
                                }
                            }
                        }

                    }
                },
                m_activity.getString(R.string.common_dont_show_again),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_dontShowAgain = true;
                    }
                });
        // Back presses and outside taps cannot close the dialog, so only its buttons dismiss it.
        m_dialog.setCancelable(false);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("GPSL","onProviderEnabled: " + provider);
        // The null check matters because createOrUpdateMessageDialog calls this before the first
        // dialog exists.
        if(m_dialog != null && !m_dialog.isDialogDismiss()) {
            Presenter.getInstance().desmissDialog(m_dialog);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("GPSL","onProviderDisabled: " + provider);
        // The dialog is shown only for GPS, only while the activity is started, only when no
        // dialog is already showing (which prevents duplicates), and only if the user has not
        // opted out. It is rebuilt before each showing.
        if(m_activity != null && provider.equals(LocationManager.GPS_PROVIDER) && !m_isActivityStop && m_dialog.isDialogDismiss() && !m_dontShowAgain) {
            createOrUpdateMessageDialog(m_activity);
            Presenter.getInstance().doShowDialog(m_dialog, m_activity);
        }

    }

    private void createLocationSettingsRequest() {
        if(m_locationRequest == null)
            createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(m_locationRequest);


        // The check runs asynchronously; the callback fires later with the result.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(m_googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("GPSListener", "All location settings are satisfied.");
                        break;
                    // The system prompt's outcome returns through onActivityResult with
                    // REQUEST_CHECK_SETTINGS, which only logs it. A GPS change then reaches
                    // onProviderEnabled.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        try {
                            status.startResolutionForResult(m_activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("GPSListener", "SendIntentException ", e);
                        }
                        break;
                    }
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        // An informational dialog with no button listener, so pressing it only
                        // closes the dialog.
                        Presenter.getInstance().doShowDialog(MessageDialogFragment.createMessageDialogFragment("GPS",
                                " Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.",
                                "ok",
                                null
                            ), m_activity);
                        break;
                    }
                    default:
                        break;

                }
            }
        });
    }

    public void registerOnListener() {
        LocationManager locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 register for every callback; only the provider enabled
        // and disabled callbacks act. This needs the location permission, otherwise
        // LocationManager throws SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void unregisterOnListener() {
        LocationManager locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
    }

    public boolean isGPSAvailable(){
        LocationManager locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reuses onProviderDisabled so all of its guards apply to resume and connect checks as well.
     */
    private void checkisGPSAvailable() {
        if(!isGPSAvailable())
            onProviderDisabled(LocationManager.GPS_PROVIDER);
    }

    public void onStop() {
        // Set before tearing down, so no callback during teardown can show the dialog.
        m_isActivityStop = true;
        m_googleApiClient.disconnect();
        unregisterOnListener();
        // disconnect
    }

    public void onStart() {
        // Cleared before connecting, so the check in onConnected is allowed to show the dialog.
        m_isActivityStop = false;
        m_googleApiClient.connect();
        registerOnListener();
        // connect
    }

    public void onResume() {
        // On the new API path the check waits for a connection, and onConnected runs it if the
        // client is not yet connected. On the legacy path every resume checks.
        if(!ENABLE_NEW_API || m_googleApiClient.isConnected())
            checkisGPSAvailable();
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        // nothing.
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "User agreed to make required location settings changes.");
            } else {
                Log.i(TAG, "User chose not to make required location settings changes.");
            }
        } else if(requestCode == REQUEST_RESOLVE_GOOGLE_PLAY_API){
            // Success retries the connection, and onConnected then checks GPS. Failure falls back
            // permanently to the settings-intent path.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "RESOLVED GOOGLE_PLAY_API SUCCESS.");
                m_googleApiClient.connect();
            } else {
                Log.i(TAG, "RESOLVED GOOGLE_PLAY_API FAILD.");
                ENABLE_NEW_API = false;
                checkisGPSAvailable();
            }
        }

    }
}
