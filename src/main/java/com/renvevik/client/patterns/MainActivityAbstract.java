/*
 * Base activity that links its screen to a controller through a ViewAdapter: named controller
 * actions, registered as UI-thread callbacks, swap fragments or finish the activity, while back
 * presses, the popup menu request and two screen rectangles go back to the controller as events.
 * The adapter is created and the events hooked in onCreateWithCoreInitilazed, and the lifecycle
 * and event methods rely on that having run first. Fragment changes go through helpers that build
 * a FragmentTransaction and hand it to m_presenter.doCommit. m_currentFragment records the last
 * fragment shown, so a repeated show request for the same screen is skipped. Subclasses supply the
 * personal zone and trail list screens.
 */
package com.renvevik.client.patterns;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.activities.SettingsActivity;
import com.renvevik.client.activities.navigation.IMainActivityInterface;
import com.renvevik.client.activities.navigation.NavigationFragment;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.traildetails.TrailDetailsFragment;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MenuPopup;
import com.renvevik.client.views.MessageDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MainActivityAbstract extends BaseGLActivity implements IMainActivityInterface {

    protected static final String TAG = "MainActivity";
    public static final String OPEN_FROM_SPLASH = "OPEN_FROM_SPLASH";
    /**
     * Last fragment placed by showTrailDetails or showNavigation; its class is compared so a
     * request for the screen already shown makes no transaction.
     */
    protected Fragment m_currentFragment = null;
    /**
     * Container view id used by the show methods; nothing here assigns it, so subclasses set it
     * before a show method runs.
     */
    protected int m_fragmentContainerId;


    /**
     * True when the activity was launched with OPEN_FROM_SPLASH; it is saved across recreation and
     * decides whether finishing also opens CategoriesActivity.
     */
    private boolean m_isOpenFromSplash = false;
    /**
     * Popup built on the last menu press; the click listener reads this field to dismiss it.
     */
    private PopupWindow m_popup;

    /**
     * The adapter and the event handles below stay null until onCreateWithCoreInitilazed runs.
     */
    private ViewAdapter m_viewAdapter = null;
    private ViewAdapter.EventNoArgs m_eventBackPressed;
    private ViewAdapter.EventWithArgAndRet m_eventPopupMenuItems;
    private ViewAdapter.EventWithArg m_eventUpdateCriticalArea;
    private ViewAdapter.EventWithArg m_eventUpdateProgressBarArea;

    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState) {
        super.onCreateWithCoreInitilazed(savedInstanceState);
        // Action names the controller sends; each is bound to one callback below.
        final String ACTION_SHOW_LIST = "ActionSetModeList";
        final String ACTION_SHOW_NAVIGATION = "ActionSetModeNavigation";
        final String ACTION_SHOW_TRAIL_DETAILS = "ActionShowDetails";
        final String ACTION_HIDE_TRAIL_DETAILS = "ActionHideDetails";
        final String ACTION_FINISH = "ActionFinish";
        m_viewAdapter = new ViewAdapter(ControllerNames.MainController, this);
        m_viewAdapter.onCreateView(this);

        m_viewAdapter.registerUIThreadActionCallback(ACTION_FINISH, new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String p_name) {
                Log.d(TAG, "action name: " + p_name);

                // When launched from the splash screen, CategoriesActivity is started before this
                // activity finishes; otherwise it only finishes.
                if (m_isOpenFromSplash) {
                    startActivity(new Intent(MainActivityAbstract.this, CategoriesActivity.class));
                }
                MainActivityAbstract.this.finish();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_TRAIL_DETAILS, new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String p_name) {
                Log.d(TAG, "action name: " + p_name);
                showTrailDetails();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback(ACTION_HIDE_TRAIL_DETAILS, new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String p_name) {
                Log.d(TAG, "action name: " + p_name);
                showTrailList();
            }
        });

        // The argument object is only logged; it does not change which screen is shown.
        m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_NAVIGATION, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String p_name, JSONObject p_args) {
                Log.d(TAG, "action name: " + p_name + " params: " + p_args.toString());
                showNavigation();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_LIST, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String p_name, JSONObject p_args) {
                Log.d(TAG, "action name: " + p_name + " params: " + p_args.toString());
                showTrailList();
            }
        });

        // These event names must match those the controller listens for; the handles are used by
        // onBackPressed, onOptionsItemSelected and the two area updates.
        m_eventBackPressed = m_viewAdapter.hookEventNoArgs("EventBackPressed");
        m_eventPopupMenuItems = m_viewAdapter.hookEventWithArgsAndRet("EventGetPopupMenuItems");
        m_eventUpdateCriticalArea = m_viewAdapter.hookEventWithArgs("EventUpdateCriticalArea");
        m_eventUpdateProgressBarArea = m_viewAdapter.hookEventWithArgs("EventUpdateProgressBarArea");


        // A fresh launch reads the flag from the intent; a recreated activity reads the copy
        // stored by onSaveInstanceState, so the value survives recreation.
        if (savedInstanceState == null) {
            m_isOpenFromSplash = getIntent().getBooleanExtra(OPEN_FROM_SPLASH, false);
        } else {
            m_isOpenFromSplash = savedInstanceState.getBoolean(OPEN_FROM_SPLASH, false);
        }

        Log.d("MainActivityAbstract", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onDestroy there is no null check, so this relies on onCreateWithCoreInitilazed
        // having created the adapter.
        m_viewAdapter.onResume();
        Log.d("MainActivityAbstract", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
        Log.d("MainActivityAbstract", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before the adapter was made; the view is
        // torn down before the adapter itself.
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroyView();
            m_viewAdapter.onDestroy();
        }
        Log.d("MainActivityAbstract", "onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the flag that onCreateWithCoreInitilazed reads back when the activity is
        // recreated.
        outState.putBoolean(OPEN_FROM_SPLASH, m_isOpenFromSplash);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected ViewGroup getGLViewContainer() {
        return (ViewGroup) findViewById(R.id.of_gl_surface_container);
    }

    @Override
    public void onUpdateLanguage() {

    }


    @Override
    public void onBackPressed() {
        // Back handling is left wholly to the controller; the default activity back behavior is
        // never called here.
        m_eventBackPressed.notifyEvent();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar up button sends the same back event, and false is returned.
        onBackPressed();
        return false;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        boolean interapt;
        switch (item.getItemId()) {
            case R.id.popup_menu:
                interapt = true;
                Log.d(TAG, "onOptionsItemSelected");
                // Asks the controller for the menu entries with a single true parameter;
                // notifyEvent returns the reply directly.
                m_eventPopupMenuItems.setParams(EventParamsBuilder.create().addValue(true).build());
                JSONObject result = m_eventPopupMenuItems.notifyEvent();
                // Entries are read from result.return.vector; if the vector is absent, selection
                // falls back to the superclass.
                JSONArray items_json = result.optJSONObject("return").optJSONArray("vector");
                Log.d(TAG, "m_eventPopupMenuItems result: " + result.toString());
                if (items_json != null) {

                    ArrayList<MenuPopup.PopupItem> items = new ArrayList <>(items_json.length());
                    for(int i = 0; i < items_json.length(); ++i) {
                        JSONObject itemJson = items_json.optJSONObject(i);

                        // Each value string must name a MenuPopup.PopupItem constant, as enum
                        // valueOf throws IllegalArgumentException for any other; enabled defaults
                        // to true when missing.
                        MenuPopup.PopupItem popup_item = MenuPopup.PopupItem.valueOf(itemJson.optString("value"));
                        popup_item.setEnable(itemJson.optBoolean("enabled", true));
                        items.add(popup_item);
                    }

                    // The listener dismisses the popup first; PersonalZone and MapView open their
                    // own screens and any other item opens SettingsActivity.
                    m_popup = MenuPopup.createMenu(getBaseContext(),
                        new MenuPopup.IOnClickListener() {
                            @Override
                            public void onClick(MenuPopup.PopupItem item) {
                                m_popup.dismiss();
                                switch (item) {
                                    case PersonalZone:
                                        showPersonalZone();
                                        break;
                                    case MapView:
                                        showNavigation();
                                        break;
                                    default:
                                        startSettingsActivity();
                                        break;

                                }

                            }
                        }, items);

                    // Shown centered over the root container with no offset; the break leaves the
                    // switch with interapt still true.
                    View view = findViewById(R.id.rootConteiner);
                    m_popup.showAtLocation(view, Gravity.CENTER,0,0);
                    break;
                } else {
                    interapt = super.onOptionsItemSelected(item);
                }
                break;
            default:
                // Any other menu id is left to the superclass.
                interapt = super.onOptionsItemSelected(item);
                break;
        }

        return interapt;
    }

    protected abstract void showPersonalZone();

    protected abstract void showTrailList();

    /**
     * Counts the shown fragment as one more than the back stack entries, so an empty back stack
     * gives 1.
     */
    protected int getStackSize() {
        int size = getFragmentManager().getBackStackEntryCount() + 1;
        Log.d(TAG, "getStackSize: " + size);
        return size;
    }

    /**
     * Skips the transaction when a TrailDetailsFragment is already current; otherwise a new one is
     * pushed onto the back stack, so popping that entry brings back the previous fragment.
     */
    protected void showTrailDetails() {
        if (m_currentFragment == null || !TrailDetailsFragment.class.isInstance(m_currentFragment)) {
            m_currentFragment = new TrailDetailsFragment();
            m_presenter.doCommit(addFragmentToStack(m_currentFragment, m_fragmentContainerId));
        }
    }

    /**
     * Example: after showTrailDetails the back stack count is 1 and getStackSize returns 2, so
     * that entry is popped at once before the navigation fragment replaces the container without a
     * back stack entry.
     */
    protected void showNavigation() {
        if (m_currentFragment == null || !NavigationFragment.class.isInstance(m_currentFragment)) {
            if (getStackSize() >= 2) {
                getFragmentManager().popBackStackImmediate();
            }

            m_currentFragment = new NavigationFragment();
            // Retained, so the fragment instance is kept when the activity is recreated.
            m_currentFragment.setRetainInstance(true);
            m_presenter.doCommit(replaseFragment(m_currentFragment, m_fragmentContainerId));
        }
    }

    /**
     * Returns the transaction uncommitted; callers commit it, as the show methods do through
     * m_presenter.doCommit.
     */
    @SuppressLint("CommitTransaction")
    protected FragmentTransaction addFragmentToStack(Fragment fragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        addFragmentToStack(transaction, fragment, conteinerId);
        return transaction;
    }

    protected void addFragmentToStack(FragmentTransaction transaction, Fragment fragment, int conteinerId) {
        replaseCommonFragment(transaction, fragment, conteinerId);
        // The tag uses the entry count before this push, so the first pushed fragment gets
        // TAG_FRAG0 and the next TAG_FRAG1.
        String stack_tag = "TAG_FRAG" + getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "addFragmentToStack stack_tag: " + stack_tag);
        transaction.addToBackStack(stack_tag);
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction replaseFragment(Fragment fragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        replaseCommonFragment(transaction, fragment, conteinerId);
        return transaction;
    }

    @SuppressLint("CommitTransaction")
    protected void replaseFragment(FragmentTransaction transaction, Fragment fragment, int conteinerId) {
        replaseCommonFragment(transaction, fragment, conteinerId);
    }

    @SuppressLint("CommitTransaction")
    private void replaseCommonFragment(FragmentTransaction transaction, Fragment fragment, int conteinerId) {
        transaction.replace(conteinerId, fragment);
    }

    @SuppressLint("CommitTransaction")
    protected void addFragment(FragmentTransaction transaction, Fragment fragment, int conteinerId) {
        transaction.add(conteinerId, fragment);
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction addFragment(Fragment fragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        addFragment(transaction, fragment, conteinerId);
        return transaction;
    }

    public void startSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * A null dialog calls Utils.loguot with this activity instead of showing anything.
     */
    public void showDialog(MessageDialogFragment p_dialog) {
        if (p_dialog != null) {
            Presenter.getInstance().doShowDialog(p_dialog, this);
        } else {
            Utils.loguot(this, true);
        }
    }

    @Override
    public void updateCriticalArea(int p_top, int p_left, int p_widht, int p_height) {
        // Packs the rectangle into the event parameters as top, left, width and height, and sends
        // it to the controller.
        EventParamsBuilder params = EventParamsBuilder.create();
        params.addParams("top", p_top).addParams("left", p_left).addParams("width", p_widht).addParams("height", p_height);
        m_eventUpdateCriticalArea.setParams(params.build());
        m_eventUpdateCriticalArea.notifyEvent();
    }

    @Override
    public void updateProgressBarArea(int p_top, int p_left, int p_widht, int p_height) {
        // Sends the same top, left, width and height layout as updateCriticalArea, on the progress
        // bar event.
        EventParamsBuilder params = EventParamsBuilder.create();
        params.addParams("top", p_top).addParams("left", p_left).addParams("width", p_widht).addParams("height", p_height);
        m_eventUpdateProgressBarArea.setParams(params.build());
        m_eventUpdateProgressBarArea.notifyEvent();
    }
}
