/*
 * Parses an incoming link or shared GPX file into a share type and an id, then hands them to the
 * core through a deferred initializer. onNewIntent classifies the URI. GPX content, detected by
 * extension or MIME type, becomes a remote URL, a content stream copied to the cache, or a local
 * path outside the app's data directory. Other URIs are matched against two share hosts and the
 * renvevik scheme. Trail and activity ids with quotes or over 50 characters are rejected. A null
 * m_shareType at resume shows an invalid-link dialog that finishes the activity, while goToNext
 * opens TrailDetailsActivity.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renvevik.client.CoreBridge;
import com.renvevik.client.CoreBridgeContract;
import com.renvevik.client.EnvironmentHelper;
import com.renvevik.client.R;
import com.renvevik.client.patterns.BaseCoreInitializeActivity;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.traildetails.PhotoInfo;
import com.renvevik.client.traildetails.TrailDetailsFragment;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeepLinkingActivity extends BaseCoreInitializeActivity
        implements TrailDetailsFragment.ITrailDetails
{
    /**
     * Holds the trail or activity id for link shares, or the path or URL for GPX shares. It is
     * saved and restored across recreation.
     */
    private String m_trail_id = "";
    /**
     * Package taken from the intent for GPX shares only; sent to the core as sourceApp.
     */
    private String m_package = "";
    private String m_name = "";
    /**
     * Null means the link was rejected: no initializer is queued and onResume shows the
     * invalid-link dialog.
     */
    private ShareType m_shareType = null;

    private static final String TRAIL_ID = "TrailID";
    private static final String TAG = DeepLinkingActivity.class.getSimpleName();

    enum ShareType{
        Trail,
        Activity,
        GpxLocal,
        GpxRemote
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the id is restored. m_shareType was already set by onNewIntent, which super.onCreate calls.
        if(savedInstanceState != null)
        {
            m_trail_id = savedInstanceState.getString(TRAIL_ID, "");
        }
        Log.d(TAG, "onCreate");
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

        if (intent == null) {
            Log.d(TAG, "onNewIntent intent == null");
            finish();
            return;
        }

        Uri uri = intent.getData();
        Log.d(TAG, "onNewIntent uri: " + uri.toString());
        Log.d(TAG, "scheme: " + uri.getScheme() + " host: " + uri.getHost() + " path: " + uri.getPath());

        String uriStringPath = uri.getPath();
        m_name = getString(R.string.trail_details_untitled_gpx_file);

        boolean isTypeGpx = false;
        // Two MIME types count as GPX: any type starting with application/gpx, and the generic
        // application/octet-stream, which lets files with other extensions through.
        if (intent.getType() != null && intent.getType().startsWith("application/gpx"))
        {
            isTypeGpx = true;
        }
        else if (intent.getType() != null && intent.getType().startsWith("application/octet-stream"))
        {
            isTypeGpx = true;
        }

        // Either test is enough; for example, a content URI with no extension but type
        // application/gpx is treated as GPX.
        if (uriStringPath.toLowerCase().endsWith(".gpx") || isTypeGpx)
        {
            // Both http and https match this prefix. The full URL becomes the id and its last path
            // segment becomes the name.
            if (uri.getScheme().toLowerCase().startsWith("http"))
            {
                m_trail_id = uri.toString();
                m_shareType = ShareType.GpxRemote;
                m_name = uri.getLastPathSegment();
            }
            else if (uri.getScheme().toLowerCase().equals("content"))
            {
                // The stream is copied into the cache, and the copy's path becomes the id. An
                // empty path means the copy failed, which leaves m_shareType unchanged; the name
                // stays the untitled default.
                m_trail_id = getRealPathFromURI(uri, intent.getFlags());
                if(!m_trail_id.isEmpty())
                {
                    m_shareType = ShareType.GpxLocal;
                }
            }
            else
            {
                String localPath = uri.getPath();
                // A path that resolves into the app's own data directory is rejected, as is a null
                // path.
                if (localPath != null && !isInsideAppDataDir(localPath))
                {
                    m_trail_id = localPath;
                    m_shareType = ShareType.GpxLocal;
                }
                else
                {
                    Log.e(TAG, "local gpx path refers to application data: " + localPath);
                    m_shareType = null;
                }
                m_name = uri.getLastPathSegment();
            }
            // Taken for every GPX branch, including rejected local paths.
            m_package = intent.getPackage();
        }
        else
        {
            if (uri.getHost().equalsIgnoreCase("share.hikeapp.example"))
            {
                String uriToCheck = uri.getPath();
                // links of the form "/#/t/<id>" carry the path in the fragment
                if (uri.getPath().equals("/"))
                {
                    // For a link like /#/t/abc the path is "/" and the fragment is "/t/abc", so
                    // the fragment is checked instead of the path.
                    uriToCheck = uri.getFragment();
                }

                // The prefix match is case-insensitive, so /T/abc also counts as a trail.
                if (!TextUtils.isEmpty(uriToCheck) && uriToCheck.toLowerCase().startsWith("/t/"))
                {
                    m_shareType = ShareType.Trail;
                }
                else if (!TextUtils.isEmpty(uriToCheck) && uriToCheck.toLowerCase().startsWith("/a/"))
                {
                    m_shareType = ShareType.Activity;
                }
                else
                {
                    m_shareType = null;
                }
                // For "/t/abc" or "/a/abc" the id is "abc". The id is taken even when the type is
                // null; a root path without a fragment gives no id.
                m_trail_id = TextUtils.isEmpty(uriToCheck) ? "" : Uri.parse(uriToCheck).getLastPathSegment();
            }
            else if (uri.getHost().equalsIgnoreCase("goto.hikeapp.example"))
            {
                String fragmentToCheck = uri.getFragment();
                // The link is assumed to be a trail up front; each branch below either sets the id
                // or clears the type.
                m_shareType = ShareType.Trail;

                // Path form: with no fragment, /share/trail/abc gives the id abc.
                if (TextUtils.isEmpty(fragmentToCheck) && uri.getPath().toLowerCase().startsWith("/share/trail/"))
                {
                    m_trail_id = uri.getLastPathSegment();
                }
                else if (uri.getPath().equalsIgnoreCase("/share/") &&
                        !TextUtils.isEmpty(fragmentToCheck) &&
                        (fragmentToCheck.toLowerCase().startsWith("/trail") || fragmentToCheck.toLowerCase().startsWith("/mobile/trail")))
                {
                    Log.d(TAG, "fragmentToCheck: " + fragmentToCheck);
                    // Fragment form: for /share/#/trail?id=42 the fragment /trail?id=42 is parsed
                    // as a URI of its own, so getQueryParameter("id") yields 42.
                    m_trail_id = Uri.parse(fragmentToCheck).getQueryParameter("id");
                    // A fragment without an id rejects the link.
                    if (TextUtils.isEmpty(m_trail_id))
                    {
                        m_shareType = null;
                    }
                }
                else
                {
                    m_shareType = null;
                }
            }
            else if (uri.getScheme().equalsIgnoreCase("renvevik") && uri.getHost().equalsIgnoreCase("goto"))
            {
                m_shareType = null;
                m_trail_id = uri.getLastPathSegment();
                if(uri.getPath().toLowerCase().startsWith("/trail/"))
                {
                    m_shareType = ShareType.Trail;
                }
                else if(uri.getPath().toLowerCase().startsWith("/activity/"))
                {
                    m_shareType = ShareType.Activity;
                }
            }
            else
            {
                m_shareType = null;
            }
        }

        // reject suspicious ids (quotes or overly long values)
        if ((m_shareType == ShareType.Activity || m_shareType == ShareType.Trail) &&
                !TextUtils.isEmpty(m_trail_id) &&
                (m_trail_id.contains("\'") || m_trail_id.length() > 50))
        {
            Log.e(TAG, "m_trail_id - possible hack");
            m_shareType = null;
        }

        if(m_shareType != null)
        {
            Log.d(TAG, "shareType: " + m_shareType.toString() + " trailId: " + m_trail_id);
            // The core call is deferred through addInitializer rather than made here. The runnable
            // reads the fields when it runs, not when it is queued.
            addInitializer(new Runnable()
            {
                @Override
                public void run()
                {
                    EventParamsBuilder param = EventParamsBuilder.create();

                    switch (m_shareType)
                    {
                        case Trail:
                        {
                            param.addValue(m_trail_id);
                            CoreBridge.invoke(CoreBridgeContract.Methods.AppContextSetSharedTrailToDisplay, param.build());
                            break;
                        }

                        case Activity:
                        {
                            param.addValue(m_trail_id);
                            CoreBridge.invoke(CoreBridgeContract.Methods.AppContextSetSharedActivityToDisplay, param.build());
                            break;
                        }

                        // Reached for GpxLocal and GpxRemote. isLocal tells the core whether the
                        // path is a file or a URL.
                        default:
                        {
                            param.addParams("path", m_trail_id)
                                    .addParams("isLocal", m_shareType == ShareType.GpxLocal)
                                    .addParams("sourceApp", m_package)
                                    .addParams("name", m_name);

                            CoreBridge.invoke(CoreBridgeContract.Methods.AppContextSetSharedGPXToDisplay, param.build());
                            break;
                        }
                    }
                }
            });
            Log.d(TAG, "onNewIntent uuid: " + m_trail_id);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Checked on every resume, so the dialog appears for any rejected or unrecognised link;
        // its OK button finishes the activity.
        if(m_shareType == null)
        {
            MessageDialogFragment message = MessageDialogFragment.createMessageDialogFragment(
                    getString(R.string.splash_invalid_link_title),
                    getString(R.string.splash_invalid_link_message),
                    getString(R.string.common_dialog_ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
            showMessageDialog(message);
        }

        Log.d(TAG, "onResume");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the id is saved; the type, package and name are not written to the bundle.
        outState.putString(TRAIL_ID, m_trail_id);
    }

    @SuppressLint("CommitTransaction")
    private void startTrailDetailsFragment()
    {
        TrailDetailsFragment fragment = new TrailDetailsFragment();
        fragment.setRetainInstance(true);

        Presenter.getInstance().doCommit(getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment));

        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(DeepLinkingActivity.this, R.color.renvevik_blue)));
    }

    @Override
    public void goToNext(String activityName)
    {
        Log.d(TAG, "goToNext");
        // With no share type nothing happens, and the activity stays open until the invalid-link
        // dialog closes it.
        if (m_shareType != null)
        {
            Intent intent = new Intent(DeepLinkingActivity.this, TrailDetailsActivity.class);
            intent.putExtra(TrailDetailsActivity.KEY_LINK_ACTIVITY, true);

            // run app
            if (!Utils.isThisActivityIsSingleInStack(DeepLinkingActivity.this))
            {
                // KEY_APP_RUN and the new-task plus clear-task flags are added when
                // Utils.isThisActivityIsSingleInStack returns false, so TrailDetailsActivity then
                // starts as the root of a fresh task.
                intent.putExtra(TrailDetailsActivity.KEY_APP_RUN, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            // Finishing means this activity does not stay under the trail details screen.
            finish();
        }
    }

    @Override
    public void onUpdateLanguage()
    {
        Log.d(TAG, "onUpdateLanguage");
    }

    @Override
    public void goToNavigationView()
    {
        Intent data = new Intent(DeepLinkingActivity.this, NavigationActivity.class);
        // Clearing the task makes the navigation screen the root; this activity then finishes as
        // well.
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(data);

        finish();
    }

    @Override
    public void setPhotoInfo(PhotoInfo photoInfo){
    }

    @Override
    public void showMessageDialog(MessageDialogFragment errorDialog)
    {
        if(errorDialog != null)
        {
            // Made non-cancelable so the dialog can only be closed by its button, which for the
            // invalid-link message finishes the activity.
            errorDialog.setCancelable(false);
            Presenter.getInstance().doShowDialog(errorDialog, this);
        }
        else
        {
            Utils.loguot(this, false);
        }
    }

    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri, int flags)
    {
        // Every import uses one fixed cache file, so each new import replaces the previous one; an
        // existing file is deleted first.
        String path = EnvironmentHelper.getCachePath() + "/import.gpx";
        try
        {
            File gpxFile = new File(path);
            if (gpxFile.exists())
            {
                gpxFile.delete();
            }

            try
            {
                // Persistable URI permissions exist from KITKAT on. takeFlags keeps only the read
                // and write bits from the incoming intent, the only valid mode flags. A
                // SecurityException is logged and the copy is still attempted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    final int takeFlags = flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(contentUri, takeFlags);
                }
            }
            catch (SecurityException e)
            {
                Log.e(TAG, "grantUriPermissionException", e);
            }


            // The content is copied in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            InputStream in = getContentResolver().openInputStream(contentUri);
            OutputStream out = new FileOutputStream(gpxFile);

            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            out.flush();
            in.close();
            out.close();
        }
        catch (FileNotFoundException ex)
        {
            Log.e("MainActivity", "File not found message: " + ex.getMessage());
            path = "";
        }
        catch (IOException ex)
        {
            Log.e("MainActivity", "copy file fail message: " + ex.getMessage());
            path = "";
        }

        return path;
    }

    private boolean isInsideAppDataDir(String path)
    {
        try
        {
            // Both paths are made canonical so that ".." segments and symbolic links resolve
            // first; for example, a path with "/../" that leads back into the data directory is
            // detected.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix keeps a sibling directory whose name merely starts with the
            // data directory's name from matching.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        }
        catch (IOException ex)
        {
            Log.e(TAG, "resolve path fail message: " + ex.getMessage());
            // A path that cannot be resolved counts as inside the data directory, so the caller
            // rejects it.
            return true;
        }
    }

    @Override
    public void setTranslationYOfMap(int newTranslationY){
    }
}
