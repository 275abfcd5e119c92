/*
 * Drives a location-picking screen over a GL surface, with its logic in a controller reached
 * through ViewAdapter under the name SelectLocationController. During creation the activity hooks
 * named events (back pressed, confirmation-dialog answer, critical area) and two buttons into the
 * adapter. It also registers UI-thread callbacks that the controller triggers by action name to
 * show or hide the select button, change its label, ask whether to save changes, or finish.
 * Resume, pause and destroy are forwarded to the adapter, and after each resume the GL container's
 * bounds are sent once as the critical area. Back never closes the screen directly: it only
 * notifies the controller, which can answer with ActionShowConfirmationDialog or ActionFinish.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.BaseGLActivity;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.ViewHelper;

import org.json.JSONObject;

public class SelectLocationActivity extends BaseGLActivity {

    /**
     * Obtained from the adapter during creation; onBackPressed fires it with no payload.
     */
    private ViewAdapter.EventNoArgs m_backPressedEvent;
    /**
     * Carries the GL container's top, left, width and height, sent from the layout listener set up
     * in onResume.
     */
    private ViewAdapter.EventWithArg m_eventCriticalArea;
    /**
     * Shared by both buttons of the save-changes dialog, which differ only in the boolean they
     * send.
     */
    private ViewAdapter.EventWithArg m_confirmationDialogClickEvent;
    /**
     * Null until onCreateWithCoreInitilazed assigns it; onDestroy checks for null, while onResume
     * and onPause dereference it directly.
     */
    private ViewAdapter m_viewAdapter = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState) {
        super.onCreateWithCoreInitilazed(savedInstanceState);
        setContentView(R.layout.select_location_activity);
        final ActionBar appBar = getSupportActionBar();
        // getSupportActionBar returns null when the window has no action bar, so the bar is
        // configured only when one exists.
        if (appBar != null) {
            appBar.setDisplayShowTitleEnabled(false);
            appBar.setDisplayShowHomeEnabled(true);
            appBar.setHomeAsUpIndicator(R.drawable.ic_back_home);
        }

        // The string names passed to the adapter here and below are the keys that link these
        // events, buttons and actions to the controller.
        m_viewAdapter = new ViewAdapter(ControllerNames.SelectLocationController, this);
        m_backPressedEvent = m_viewAdapter.hookEventNoArgs("EventBackPressed");
        m_confirmationDialogClickEvent = m_viewAdapter.hookEventWithArgs("EventConfirmationDialogClick");
        m_eventCriticalArea = m_viewAdapter.hookEventWithArgs("EventUpdateCriticalArea");
        final AppCompatButton selectLocationBtn = (AppCompatButton) findViewById(R.id.select_location_btn);
        // With MULTIPLY mode, the tint colour state list is multiplied into the button background
        // for each state rather than replacing it.
        selectLocationBtn.setSupportBackgroundTintList(ContextCompat.getColorStateList(this, R.color.btn_color_list_white_light_grey));
        selectLocationBtn.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
        AppCompatImageButton findMeBtn = (AppCompatImageButton) findViewById(R.id.imageButtonLocation);

        ViewHelper.setBackgroungTint(findMeBtn, R.color.btn_color_list_blue);
        m_viewAdapter.hookButton("ButtonFindMe", findMeBtn);
        m_viewAdapter.hookButton("ButtonSelect", selectLocationBtn);
        // Registered as UI-thread callbacks, so the bodies may touch views directly, as this one
        // does with the select button.
        m_viewAdapter.registerUIThreadActionCallback("ActionShowSelectButton", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d("SelectLocationActivity", "action name: " + actionName + " param: " + param);
                // optBoolean yields false when "value" is missing, so such a param hides the
                // button; INVISIBLE keeps its layout space, unlike GONE.
                boolean show = param.optBoolean("value");
                selectLocationBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdatePlaceName", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d("SelectLocationActivity", "action name: " + actionName + " param: " + param);
                // Builds a two-line label: the localized search-here text in bold blue, then the
                // place name in grey after a line break; a missing "value" leaves the second line
                // empty.
                String text = "<font color=\"#42a5f5\"><b>" + getString(R.string.select_location_search_here) + "</b></font><br><font color=\"#a2a2a2\">" + param.optString("value", "") + "</font>";
                Log.d("SelectLocationActivity", text);
                selectLocationBtn.setText(Html.fromHtml(text));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowConfirmationDialog", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d("SelectLocationActivity", "action name: " + actionName);
                // The dialog has an empty message; Yes sends true and No sends false, each through
                // the same confirmation event, and the controller decides what follows.
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.createMessageDialogFragment(getString(R.string.common_dialog_save_changes), "", getString(R.string.common_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_confirmationDialogClickEvent.setParams(EventParamsBuilder.create().addValue(true).build());
                        m_confirmationDialogClickEvent.notifyEvent();

                    }
                }, getString(R.string.common_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_confirmationDialogClickEvent.setParams(EventParamsBuilder.create().addValue(false).build());
                        m_confirmationDialogClickEvent.notifyEvent();

                    }
                });
                // Shown through m_presenter, which the base activity provides.
                m_presenter.doShowDialog(messageDialogFragment, SelectLocationActivity.this);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionFinish", new ViewAdapter.IActionListenerNoArgs() {

            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d("SelectLocationActivity", "action name: " + actionName);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_viewAdapter.onResume();
        // The same container that getGLViewContainer returns, so the reported area matches the GL
        // surface's bounds.
        final View critical_area = findViewById(R.id.of_gl_surface_container);
        // Position and size are read in a global-layout callback because they are still zero
        // before layout. The listener reports once and then removes itself. A new one is added on
        // every resume, so the area is sent again after each return to the screen.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                m_eventCriticalArea.setParams(EventParamsBuilder.create()
                                .addParams("top", critical_area.getTop())
                                .addParams("left", critical_area.getLeft())
                                .addParams("width", critical_area.getWidth())
                                .addParams("height", critical_area.getHeight())
                                .build()
                );
                m_eventCriticalArea.notifyEvent();

                // removeOnGlobalLayoutListener exists only from Jelly Bean on; older versions need
                // the older removeGlobalOnLayoutListener, and the NewApi suppression covers the
                // branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    critical_area.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    critical_area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        critical_area.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onDestroy() {
        // Guarded because the adapter is null when onCreateWithCoreInitilazed never assigned it.
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The adapter pauses before super.onPause, the mirror of onResume, where super runs first
        // and the adapter resumes afterwards.
        m_viewAdapter.onPause();
        super.onPause();
    }


    @Override
    public void onUpdateLanguage() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen stays until the controller replies, for
        // example with ActionFinish.
        m_backPressedEvent.notifyEvent();
    }

    @Override
    protected ViewGroup getGLViewContainer() {
        return (ViewGroup) findViewById(R.id.of_gl_surface_container);
    }
}
