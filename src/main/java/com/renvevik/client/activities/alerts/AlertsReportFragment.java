/*
 * A popup fragment lets the user pick a report type from three primary category buttons and a 3x3
 * grid of item buttons, then optionally add a comment. User input leaves through the ViewAdapter:
 * hooked buttons, the comment textbox, and the EventTypeButtonSelected and EventShowView events.
 * The controller answers through the UI-thread action callbacks registered in createController,
 * which expand the grid, fill and highlight buttons, enter the comment state or finish. show()
 * slides the window down and tints the backdrop, and close() fades the popup out and resets every
 * piece of state. Keyboard callbacks from MyLinearLayout reshape the window into a comment layout
 * whose height tracks the keyboard.
 */
package com.renvevik.client.activities.alerts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.BaseFragment;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.AlertCombineButton;
import com.renvevik.client.views.AlertPrimaryButton;
import com.renvevik.client.views.ExpandColapseWrapper;
import com.renvevik.client.views.MyLinearLayout;
import com.renvevik.client.views.ReportItemView;
import com.renvevik.client.views.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsReportFragment extends BaseFragment implements MyLinearLayout.IKeyboardShowEvent {

    private static final String TAG = AlertsReportFragment.class.getSimpleName();
    /**
     * Milliseconds shared by the open, close and keyboard-closed animations; the keyboard-shown
     * transition uses 400 instead.
     */
    private static final int DURATION_FOR_ANIMATION = 300;
    /**
     * Package name for resolving the resource names that arrive in JSON (see TypeButton); static,
     * and set in onCreate before any view exists.
     */
    private static String m_package = "";
    private static int m_colorHide;
    private static int m_colorShow;
    /**
     * Slide distance equal to the window height, so a window translated by its negative sits fully
     * above the screen.
     */
    private static int m_translationHide = 0;
    /**
     * Highlight drawables indexed like m_primary (0 hazard, 1 alert, 2 POI) and picked by
     * m_primarySelectedIndex.
     */
    private static int[] m_backgroundSecondary;
    private View m_rootView = null;
    private ViewAdapter m_viewAdapter = null;

    /**
     * Index into m_alerts of the highlighted grid item, kept in 0..8; the start value 8 and the
     * action's fallback both point at the last cell.
     */
    private int m_secondarySelectedIndex = 8;
    /**
     * Index into m_primary of the selected category, kept in 0..2 and used to index
     * m_backgroundSecondary.
     */
    private int m_primarySelectedIndex = 0;
    private ExpandColapseWrapper m_colapseWrapper = null;
    /**
     * The nine grid items in row-major order; an item's position here is the index sent with
     * EventTypeButtonSelected.
     */
    private ArrayList<ReportItemView> m_alerts = new ArrayList<>();
    private ArrayList<AlertPrimaryButton> m_primary = new ArrayList<>();
    private ViewAdapter.EventWithArg m_eventTypeButtonSelected;
    private ViewAdapter.EventNoArgs m_eventShowView;

    private EditText m_commentText;
    private ImageButton m_btnComment;
    /**
     * A true constant, so both keyboard handlers always run their body.
     */
    private static final boolean ENABLE_COMMENTS = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView calls its onCreateView and before the
        // lifecycle forwards below use it.
        m_viewAdapter = new ViewAdapter(ControllerNames.AlertsReportController, this);
        m_package = getActivity().getPackageName();
    }

    /**
     * m_currentBackgroundSecondary is set by ActionSetButtons and applied by
     * ActionSetSelectedTypeButton; the X/Y pair is measured on the first show and is the target of
     * the combine button's move animation.
     */
    private int m_currentBackgroundSecondary;
    private int m_selectedAlertItemX;
    private int m_selectedAlertItemY;
    private AlertCombineButton m_combineButton;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        m_viewAdapter.onCreateView(getActivity());
        m_rootView = inflater.inflate(R.layout.alerts_fragment, container, false);

        m_combineButton = new AlertCombineButton(getActivity());

        // The root starts invisible; show() makes it visible only when its open animation starts.
        m_rootView.setVisibility(View.INVISIBLE);
        // A tap on the dimmed backdrop closes the popup with the fade-out.
        m_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });

        m_btnComment = (ImageButton) m_rootView.findViewById(R.id.alertsCommentBtn);
        m_commentText = (EditText) m_rootView.findViewById(R.id.alertsCommentText);

        // A recreated view replaces the previous view's items, and is measured again on its first
        // show.
        m_alerts.clear();
        m_primary.clear();
        m_colapseWrapper = null;

        // Row-major order: row 1 cells 1 to 3, then rows 2 and 3, giving indices 0 to 8.
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn11));
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn12));
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn13));

        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn21));
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn22));
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn23));

        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn31));
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn32));
        m_alerts.add((ReportItemView)m_rootView.findViewById(R.id.alertItemBtn33));

        // This order (hazard, alert, POI) must match m_backgroundSecondary and onUpdateLanguage.
        m_primary.add((AlertPrimaryButton) m_rootView.findViewById(R.id.alertsPrimaryHazard));
        m_primary.add((AlertPrimaryButton) m_rootView.findViewById(R.id.alertsPrimaryAlert));
        m_primary.add((AlertPrimaryButton) m_rootView.findViewById(R.id.alertsPrimaryPOI));

        ViewHelper.setBackgroungTint((AppCompatImageButton) m_rootView.findViewById(R.id.alertsCloseBtn), R.color.btn_color_list_blue);
        ViewHelper.setBackgroungTint((AppCompatImageButton) m_rootView.findViewById(R.id.alertsOkBtn), R.color.btn_color_list_blue);
        ViewHelper.setBackgroungTint((AppCompatImageButton) m_btnComment, R.color.btn_color_list_blue);

        // Items view
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf compares by identity; a view outside the grid gives -1 and sends
                // nothing, so a tap on cell alertItemBtn22 sends index 4.
                // m_eventTypeButtonSelected is assigned by createController later in this method,
                // before any click can arrive.
                int index = m_alerts.indexOf(v);

                if (index >= 0) {
                    m_eventTypeButtonSelected.setParams(EventParamsBuilder.create()
                            .addValue(index)
                            .build());
                    m_eventTypeButtonSelected.notifyEvent();
                }
            }
        };

        for (View alert : m_alerts) {
            alert.setOnClickListener(listener);
        }

        // These statics are recomputed on every onCreateView, so the slide distance follows the
        // current window height.
        m_colorHide = Color.TRANSPARENT;
        m_colorShow = ContextCompat.getColor(getActivity(), R.color.renvevik_background_of_popups);
        m_translationHide = Utils.getWindowHeight(getActivity());

        m_backgroundSecondary = new int[] {
                R.drawable.secondary_hazard_background,
                R.drawable.secondary_alert_background,
                R.drawable.secondary_poi_background
        };

        m_rootView.setBackgroundColor(m_colorHide);
        m_rootView.setVisibility(View.INVISIBLE);
        // Parks the window above the screen; startOpenAnimation brings its translation back to 0.
        m_rootView.findViewById(R.id.alertsWindow).setTranslationY(-m_translationHide);

        m_rootView.findViewById(R.id.alertsTextEditContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Utils.showSoftKeyboard(activity, m_commentText);
                }
            }
        });

        // Must run after the views above are found, because it hooks them by reference.
        createController();

        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_viewAdapter != null) {
            m_viewAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_viewAdapter != null) {
            m_viewAdapter.onPause();
        }

        // Closing without animation on pause leaves the popup hidden and reset when the fragment
        // resumes.
        close(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroy();
        }
    }

    /**
     * The string constants are the keys under which buttons, the textbox and action callbacks are
     * registered with the ViewAdapter.
     */
    private void createController() {
        final String button_close = "ButtonClose";
        final String button_ok = "ButtonOK";
        final String button_hazard = "ButtonHazard";
        final String button_alert = "ButtonAlert";
        final String button_poi = "ButtonPOI";
        final String button_comment = "ButtonComment";
        final String textbox_comment = "TextboxComment";

        final String action_expand = "ActionExpand";
        final String action_set_buttons = "ActionSetButtons";
        final String action_set_selected_type_button = "ActionSetSelectedTypeButton";
        final String action_finish = "ActionFinish";
        final String action_show_comment = "ActionShowComment";

        // Events are hooked here, inside onCreateView, so they exist before the grid listener or
        // show() can notify them.
        m_eventTypeButtonSelected = m_viewAdapter.hookEventWithArgs("EventTypeButtonSelected");
        m_eventShowView = m_viewAdapter.hookEventNoArgs("EventShowView");

        m_viewAdapter.hookButton(button_ok, m_rootView.findViewById(R.id.alertsOkBtn));
        m_viewAdapter.hookButton(button_close, m_rootView.findViewById(R.id.alertsCloseBtnContainer));
        m_viewAdapter.hookButton(button_alert, m_rootView.findViewById(R.id.alertsPrimaryAlert));
        m_viewAdapter.hookButton(button_hazard, m_rootView.findViewById(R.id.alertsPrimaryHazard));
        m_viewAdapter.hookButton(button_poi, m_rootView.findViewById(R.id.alertsPrimaryPOI));
        m_viewAdapter.hookButton(button_comment, m_btnComment);
        m_viewAdapter.hookTextbox(textbox_comment, m_commentText);

        // Registered as UI-thread callbacks, so their bodies may touch views directly.
        m_viewAdapter.registerUIThreadActionCallback(action_expand, new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: " + actionName);
                openAlerts();
            }
        });

        m_viewAdapter.registerUIThreadActionCallback(action_finish, new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: " + actionName);
                close(true);
            }
        });

        // Deselects and re-enables the old category, then selects and disables the new one so it
        // cannot be pressed again; a missing index reads as 0. The payload must carry a
        // typeButtons array of at most nine entries; grid items past its length keep their earlier
        // content.
        m_viewAdapter.registerUIThreadActionCallback(action_set_buttons, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + "param: " + param.toString());
                m_primary.get(m_primarySelectedIndex).setSelected(false);
                m_primary.get(m_primarySelectedIndex).setEnabled(true);
                m_primarySelectedIndex = param.optInt("selectedPrimaryTypeButtonIndex");
                m_primary.get(m_primarySelectedIndex).setSelected(true);
                m_primary.get(m_primarySelectedIndex).setEnabled(false);

                JSONArray buttons = param.optJSONArray("typeButtons");

                // Chosen here so the next ActionSetSelectedTypeButton highlights its item in the
                // new category's colour.
                m_currentBackgroundSecondary = m_backgroundSecondary[m_primarySelectedIndex];

                for (int i = 0; i < buttons.length(); i++) {
                    setButton(m_alerts.get(i), new TypeButton(buttons.optJSONObject(i)));
                }
            }
        });

        // Restores the old item's default background before highlighting the new one, so only one
        // item is highlighted at a time; a missing value falls back to 8, the last cell.
        m_viewAdapter.registerUIThreadActionCallback(action_set_selected_type_button, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + "param: " + param.toString());

                m_alerts.get(m_secondarySelectedIndex).setBackgroundResource(R.drawable.alerts_btn_background);
                m_secondarySelectedIndex = param.optInt("value", 8);
                m_alerts.get(m_secondarySelectedIndex).setBackgroundResource(m_currentBackgroundSecondary);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback(action_show_comment, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + "param: " + param.toString());
                showCommentState();
            }
        });
    }

    /**
     * Visible only after an open animation has started and until a close has finished.
     */
    public boolean isShow() {
        return m_rootView != null && m_rootView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Built on the first show of each view only, because it reads laid-out sizes and
        // positions, so the view must be laid out by then. They are not measured again for it.
        if (m_colapseWrapper == null) {
            View alertsSecondaryAlertsContainerView = m_rootView.findViewById(R.id.alertsSecondaryAlertsContainer);
            m_colapseWrapper = new ExpandColapseWrapper((ViewGroup)alertsSecondaryAlertsContainerView);
            m_colapseWrapper.setAnimateDuration(DURATION_FOR_ANIMATION);
            m_colapseWrapper.setEnabledFadeIn(false);
            // The maximum height is the container's laid-out height, then it collapses without
            // animation; ActionExpand later expands it through openAlerts.
            m_colapseWrapper.setMaxHeight(alertsSecondaryAlertsContainerView.getHeight());
            m_colapseWrapper.setVisible(false, false);

            // The alert button's position in its container's parent coordinates: for example,
            // container left 40 plus button left 120 gives X = 160; Y is built the same way from
            // the tops.
            int left = m_rootView.findViewById(R.id.alertsPrimaryHazardContainer).getLeft();
            m_selectedAlertItemX = m_primary.get(1).getLeft() + left;

            int top = m_rootView.findViewById(R.id.alertsPrimaryHazardContainer).getTop();
            m_selectedAlertItemY = m_primary.get(1).getTop() + top;
        }
        // Slides the window from its parked offset to 0 while the backdrop goes from transparent
        // to the popup colour.
        startOpenAnimation(m_colorHide, m_colorShow, 0 , new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                m_rootView.setVisibility(View.VISIBLE);
            }
        });

        // The controller is told after the animation starts; its answers, such as ActionExpand,
        // rely on the wrapper built above.
        m_eventShowView.notifyEvent();
    }

    /**
     * Precondition: show() has run on this view, otherwise m_colapseWrapper is still null.
     */
    private void openAlerts() {
        m_colapseWrapper.setVisible(true, true);
    }

    /**
     * Primary buttons reset at once; everything else is restored only when the fade ends, or
     * straight away when animated is false.
     */
    public void close(boolean animated) {
        for (View view : m_primary) {
            view.setSelected(false);
            view.setEnabled(true);
        }

        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                m_rootView.setBackgroundColor(m_colorHide);
                m_rootView.setVisibility(View.INVISIBLE);
                // Alpha returns to 1 because the fade left it at 0 and the open animation does not
                // touch alpha.
                m_rootView.setAlpha(1);
                m_rootView.findViewById(R.id.alertsWindow).setTranslationY(-m_translationHide);

                // close can run from onPause or the backdrop before any show, when the wrapper is
                // not built yet.
                if (m_colapseWrapper != null) {
                    m_colapseWrapper.setVisible(false, false);
                }

                closeCommentState();
            }
        };

        if (animated) {
            ValueAnimator anim = ObjectAnimator.ofFloat(m_rootView, View.ALPHA, 1f, 0f);
            anim.setDuration(DURATION_FOR_ANIMATION);
            anim.addListener(adapter);
            anim.start();
        } else {
            // The listener ignores its argument, so passing null runs the same reset
            // synchronously.
            adapter.onAnimationEnd(null);
        }
    }

    @SuppressLint("NewApi")
    private void startOpenAnimation(int colorFrom, int colorTo, float translation_y, Animator.AnimatorListener animatorListener) {
        // With one value, the translation runs from the window's current translationY to
        // translation_y.
        Animator animatorPopup = ObjectAnimator.ofFloat(m_rootView.findViewById(R.id.alertsWindow), View.TRANSLATION_Y, translation_y);
        Animator animatorBackground;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatorBackground = ObjectAnimator.ofArgb(
                    m_rootView,
                    "backgroundColor",
                    colorTo);
        } else {
            // Before Lollipop, an int animator with ArgbEvaluator blends each colour channel
            // separately instead of interpolating the packed int as a number.
            animatorBackground = ObjectAnimator.ofInt(
                    m_rootView,
                    "backgroundColor",
                    colorFrom, colorTo
            );

            ((ObjectAnimator)animatorBackground).setEvaluator(new ArgbEvaluator());
        }

        AnimatorSet anim = new AnimatorSet();
        // Slide and backdrop tint play together over the shared duration, and the caller's
        // listener sees the whole set.
        anim.play(animatorPopup).with(animatorBackground);
        anim.addListener(animatorListener);
        anim.setDuration(DURATION_FOR_ANIMATION);

        anim.start();
    }

    /**
     * Image id 0 hides the icon; if setImageRes throws IllegalArgumentException the text stays
     * set, the icon visibility is left unchanged, and a warning is logged.
     */
    private void setButton(ReportItemView button, TypeButton type) {
        button.setText(type.m_text);

        try {
            if (type.m_image != 0) {
                button.setImageRes(type.m_image);
                button.setIconVisible(true);
            } else {
                button.setIconVisible(false);
            }
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "setImageRes text: " + type.m_text + " message: " + ex.getMessage());
        }
    }

    @Override
    public void onUpdateLanguage() {
        // Indices 0, 1 and 2 are hazard, alert and POI, matching the order in which m_primary is
        // filled.
        m_primary.get(0).setAlertText(R.string.alerts_hazard);
        m_primary.get(1).setAlertText(R.string.alerts_alert);
        m_primary.get(2).setAlertText(R.string.alerts_poi);
    }

    @Override
    public void terminate() {

    }

    /**
     * Inner, not static, because it needs the fragment's getResources and getString. It turns the
     * JSON "image" and "text" names into a drawable id and a label through Utils and m_package; an
     * empty image name gives 0, which setButton reads as no icon.
     */
    private class TypeButton {
        int m_image;
        String m_text;

        public TypeButton(JSONObject object) {
            if (object.optString("image", "").isEmpty()) {
                m_image = 0;
            } else {
                m_image = Utils.getResourceDrawableId(getResources(), object.optString("image", ""), m_package);
            }
            int textRes = Utils.getResourceStringId(getResources(), object.optString("text", ""), m_package);
            // -1 is taken as no matching string resource, so the raw JSON text becomes the label;
            // otherwise the localized string is used.
            if (textRes == -1) {
                m_text = object.optString("text", "");
            } else {
                m_text = getString(textRes);
            }
        }
    }

    /**
     * m_commentViewHeight is the last target height of the window, m_commentBehindHeight caches
     * the part of the comment layout that is not keyboard (-1 until measured), and
     * m_commentViewShown is true while the comment layout is active.
     */
    private int m_commentViewHeight = 0;
    private int m_commentBehindHeight = -1;
    private boolean m_commentViewShown = false;

    /**
     * The fixed part is the window height minus the grid container's bottom, plus the OK button
     * height, measured once. Example: window 900, container bottom 700 and button 100 give 300; a
     * 600 keyboard then gives a target of 900.
     */
    private int getCommentViewHeight(int keyboardHeight) {
        if (m_commentBehindHeight == -1) {
            m_commentBehindHeight = m_rootView.findViewById(R.id.alertsWindow).getHeight()
                        - m_rootView.findViewById(R.id.alertsSecondaryAlertsContainer).getBottom();

                m_commentBehindHeight += m_rootView.findViewById(R.id.alertsOkBtn).getHeight();
        }

        return m_commentBehindHeight + keyboardHeight;
    }

    /**
     * Copies the selected item's text, image and background, plus the category's round background,
     * into the combine button and starts it at the item's spot; the keyboard this shows triggers
     * keyboardShown, which runs the transition.
     */
    private void showCommentState() {
        Activity activity = getActivity();
        if (activity != null) {
            m_btnComment.setVisibility(View.GONE);
            ReportItemView itemSelected = m_alerts.get(m_secondarySelectedIndex);

            m_combineButton.setAlertText(itemSelected.getAlertText());
            m_combineButton.setAlertImage(itemSelected.getImageDrawable());
            m_combineButton.setBackgroundRect(itemSelected.getBackground());
            m_combineButton.setBackgroundRound(m_primary.get(m_primarySelectedIndex).getBackground());

            // The item's position in window coordinates: the container offset plus the item
            // offset, with the primary row's height added to Y.
            int x = m_rootView.findViewById(R.id.alertsSecondaryAlertsContainer).getLeft() + itemSelected.getLeft();
            int y = m_rootView.findViewById(R.id.alertsItemButtonsContainer).getTop() + itemSelected.getTop() + m_rootView.findViewById(R.id.alertsPrimaryContainer).getHeight();

            m_combineButton.setStartPosition(x, y);

            // Expand text edit
            m_rootView.findViewById(R.id.alertsTextEditContainer).setVisibility(View.VISIBLE);
            Utils.showSoftKeyboard(activity, m_commentText);
            // Records the current height before keyboardShown animates from it to the
            // keyboard-based target.
            m_commentViewHeight = m_rootView.findViewById(R.id.alertsWindow).getHeight();
        }
    }

    private void closeCommentState() {
        // Cleared even with no activity, so the next keyboardShown redoes the full transition.
        m_commentViewShown = false;

        Activity activity = getActivity();
        if (activity != null) {
            View alertWindow = m_rootView.findViewById(R.id.alertsWindow);
            View alertsBtnsView = m_rootView.findViewById(R.id.alertsItemButtonsContainer);
            View alertsCommentView = m_rootView.findViewById(R.id.alertsTextEditContainer);

            ViewGroup.LayoutParams params = alertWindow.getLayoutParams();
            // WRAP_CONTENT undoes the fixed heights set frame by frame by the keyboard animations.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            alertWindow.setLayoutParams(params);

            alertsBtnsView.setVisibility(View.VISIBLE);
            alertsBtnsView.setAlpha(1);
            alertsCommentView.setVisibility(View.GONE);

            m_btnComment.setVisibility(View.VISIBLE);

            m_rootView.findViewById(R.id.alertsPrimaryHazardContainer).setVisibility(View.VISIBLE);

            // The combine button was added to the window's parent in keyboardShown and must go
            // before the grid is shown again.
            m_combineButton.removeFromParent();

            Utils.hideSoftKeyboard(activity, m_commentText);
            m_commentText.setText("");
            m_rootView.findViewById(R.id.alertsTextEditContainer).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void keyboardShown(int height) {
        if (ENABLE_COMMENTS) {
            // The target height depends on the keyboard height, so a changed keyboard gives a new
            // target and a new resize.
            int heightComment = getCommentViewHeight(height);

            final ViewGroup alertWindow = (ViewGroup)m_rootView.findViewById(R.id.alertsWindow);

            // Runs on entering the comment layout, or when the target height changed while already
            // in it; otherwise repeated keyboard events do nothing.
            if (!m_commentViewShown || m_commentViewHeight != heightComment) {
                final View alertsBtnsView = m_rootView.findViewById(R.id.alertsItemButtonsContainer);
                final View alertsCommentView = m_rootView.findViewById(R.id.alertsTextEditContainer);
                final View alertsPrimary = m_rootView.findViewById(R.id.alertsPrimaryHazardContainer);
                m_commentViewHeight = heightComment;

                AnimatorSet allAnimation = new AnimatorSet();
                List<Animator> animations = new ArrayList<>();

                // Only on entry: fade the grid and the primary row out, fade the editor in, and
                // move the combine button to the alert button's position.
                if (!m_commentViewShown) {
                    m_combineButton.addToView((ViewGroup)alertWindow.getParent());

                    // Icons
                    animations.add(ObjectAnimator.ofFloat(alertsBtnsView, View.ALPHA, 0));
                    animations.add(m_combineButton.getMoveAndReplaceAnimation(m_selectedAlertItemX, m_selectedAlertItemY));

                    animations.add(ObjectAnimator.ofFloat(alertsPrimary, View.ALPHA, 0));
                    animations.add(ObjectAnimator.ofFloat(alertsCommentView, View.ALPHA, 1));

                    // At the start the editor becomes visible at alpha 0 so its fade is seen; at
                    // the end the grid leaves the layout and the primary row is hidden, with its
                    // alpha restored for when closeCommentState shows it again.
                    allAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            alertsBtnsView.setVisibility(View.GONE);
                            alertsPrimary.setVisibility(View.INVISIBLE);
                            alertsPrimary.setAlpha(1);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            alertsCommentView.setVisibility(View.VISIBLE);
                            alertsCommentView.setAlpha(0);
                        }
                    });
                }

                // Size of window
                ValueAnimator anim = ValueAnimator.ofInt(alertWindow.getHeight(), heightComment);
                // Each frame writes the animated height into the layout params, which makes the
                // window lay out again at that height.
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer)valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams params = alertWindow.getLayoutParams();
                        params.height = value;
                        alertWindow.setLayoutParams(params);
                    }
                });
                animations.add(anim);

                allAnimation.playTogether(animations);
                allAnimation.setDuration(400);
                allAnimation.start();

                // Set after starting, so later keyboard events with a new height only resize the
                // window.
                m_commentViewShown = true;
            }
        }
    }

    @Override
    public void keyboardClosed(int height) {
        if (ENABLE_COMMENTS) {
            final ViewGroup alertWindow = (ViewGroup)m_rootView.findViewById(R.id.alertsWindow);

            // While in the comment layout, the window grows to fill its parent once the keyboard
            // is gone; m_commentViewHeight is updated first, so repeated calls with the same
            // parent height do nothing.
            if (m_commentViewShown && m_commentViewHeight != ((View)alertWindow.getParent()).getHeight()) {
                m_commentViewHeight = ((View)alertWindow.getParent()).getHeight();
                ValueAnimator anim = ValueAnimator.ofInt(alertWindow.getHeight(), ((View)alertWindow.getParent()).getHeight());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer)valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams params = alertWindow.getLayoutParams();
                        params.height = value;
                        alertWindow.setLayoutParams(params);
                    }
                });
                anim.setDuration(DURATION_FOR_ANIMATION);
                anim.start();
            }
        }
    }
}
