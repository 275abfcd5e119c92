/*
 * Top-level trail categories screen: it sets up the toolbar, attaches CategoriesFragment once, and
 * acts as that fragment's navigation target through ISearchTrailCommonInterface, starting the
 * settings, trail list, navigation and personal zone screens. Back always asks for confirmation
 * first. Answering yes sets m_isExit and finishes, and onDestroy then terminates the whole app.
 * The options menu opens a popup whose clicks are forwarded to a listener, which must be
 * registered through setMenuPopupClickListener before an item is clicked.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.renvevik.client.R;
import com.renvevik.client.activities.selecttrail.CategoriesFragment;
import com.renvevik.client.activities.selecttrail.ISearchTrailCommonInterface;
import com.renvevik.client.activities.selecttrail.SelectTrailsFragmentsType;
import com.renvevik.client.patterns.BaseSplashRedirectActivity;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MenuPopup;
import com.renvevik.client.views.MessageDialogFragment;

public class CategoriesActivity extends BaseSplashRedirectActivity implements ISearchTrailCommonInterface
{
    private static final String TAG = CategoriesActivity.class.getSimpleName();
    /**
     * Set only by the exit dialog's yes button. Read in onDestroy to tell a confirmed exit apart
     * from other destruction, such as rotation.
     */
    private boolean m_isExit = false;
    private PopupWindow m_popup;
    /**
     * Receives popup item clicks after the popup is dismissed; it is null until
     * setMenuPopupClickListener is called.
     */
    private MenuPopup.IOnClickListener m_menuPopupClickListener = null;

    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
    {
        setContentView(R.layout.select_trail_activity);
        Log.d(TAG, "onCreate start");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_home);

        if(savedInstanceState == null)
        {
            // Skipped on restore, when the framework has already recreated the fragment in the
            // container.
            CategoriesFragment fragment = new CategoriesFragment();
            getFragmentManager()
                .beginTransaction()
                .add(R.id.selectTrailFragmentContainer, fragment, fragment.getTagInStack())
                .commit();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // the user confirmed exit, so shut the whole app down
        if(m_isExit)
        {
            // super.onDestroy runs first, so the activity's own teardown finishes before the app
            // is terminated.
            Utils.terminateApp(getApplicationContext(), true);
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed");
        // Back never pops directly; it only shows the dialog, and leaving happens through the
        // dialog's yes button.
        showExitMessage();
    }

    private void showExitMessage()
    {
        // The no button has a null listener and sets nothing, so the activity stays open.
        MessageDialogFragment dialog = MessageDialogFragment.createMessageDialogFragment(
                getString(R.string.common_dialog_exit),
                getString(R.string.main_exit_dialog_message),
                getString(R.string.common_dialog_yes),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The flag is set before finish() so that onDestroy sees it.
                        m_isExit = true;
                        finish();
                    }
                },
                getString(R.string.common_dialog_no),
                null);
        Presenter.getInstance().doShowDialog(dialog, this);
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected");

        // Starts false. It becomes true when the popup handles the item; otherwise the superclass
        // result is returned.
        boolean interapt = false;

        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.popup_menu:
                interapt = true;
                // A new popup is built on each press and holds only the settings item. Its click
                // handler dismisses the popup first, then passes the item to
                // m_menuPopupClickListener.
                m_popup = MenuPopup.createMenu(getBaseContext(), new MenuPopup.IOnClickListener()
                {
                    @Override
                    public void onClick(MenuPopup.PopupItem item)
                    {
                        m_popup.dismiss();
                        m_menuPopupClickListener.onClick(item);
                    }
                }, MenuPopup.PopupItem.SettingItem);

                // The popup is centred over the fragment container, which serves as its anchor
                // view.
                View view = findViewById(R.id.selectTrailFragmentContainer);
                m_popup.showAtLocation(view, Gravity.CENTER, 0, 0);

                break;

            default:
                interapt = super.onOptionsItemSelected(item);
        }
        return interapt;
    }


    @Override
    public void goToSettings()
    {
        Intent intent = new Intent(CategoriesActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToSelectTrailList()
    {
        startActivity(new Intent(CategoriesActivity.this, SearchTrailsListActivity.class));
    }

    @Override
    public void goToNavigationView()
    {
        Intent intent = new Intent(CategoriesActivity.this, NavigationActivity.class);
        startActivity(intent);
    }

    @Override
    public void goToPersonalZone()
    {
        Utils.goToPersonalZone(CategoriesActivity.this, SelectTrailsFragmentsType.CategoriesFragment.toString());
    }

    @Override
    public void onUpdateLanguage()
    {
        // empty body
    }

    @Override
    public void showMessageDialog(MessageDialogFragment errorDialog)
    {
        // A null dialog means there is no message to show and leads to a logout through
        // Utils.loguot with true; DeepLinkingActivity makes the same call with false.
        if(errorDialog != null)
        {
            Presenter.getInstance().doShowDialog(errorDialog, this);
        }
        else
        {
            Utils.loguot(this, true);
        }
    }

    /**
     * Called by whichever fragment handles popup items; a later call replaces the earlier
     * listener.
     */
    public void setMenuPopupClickListener(MenuPopup.IOnClickListener listener)
    {
        m_menuPopupClickListener = listener;
    }
}
