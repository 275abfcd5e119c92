/*
 * Shows the details screen for one trail and acts as the view side of a controller bridge.
 * onCreateView builds a ViewAdapter bound to a named root controller, hooks buttons and outgoing
 * events to it by string name, and registers UI-thread callbacks for the actions the controller
 * sends back. ActionSetModel creates or updates a single TrailDetailsModel, and
 * updateViewTrailDetails then redraws only the parts named by the message's updateType. The
 * hosting activity, reached through ITrailDetails, receives the photo info, the map's vertical
 * offset, dialogs and the navigation request. The action buttons stay disabled until the first
 * model arrives. A scroll view switches between a map-only position and an expanded description
 * position.
 */
package com.renvevik.client.traildetails;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevik.client.ImageProvider;
import com.renvevik.client.R;
import com.renvevik.client.activities.selecttrail.SelectTrailsFragmentsType;
import com.renvevik.client.analytics.AnalyticsCore;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.utils.CommonCoreFunctions;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.NestedScrollView;
import com.renvevik.client.views.ProgressImageView;
import com.renvevik.client.views.ScrollView;
import com.renvevik.client.views.TrailItemView;
import com.renvevik.client.views.ViewHelper;

import org.json.JSONObject;

/**
 * Trail details fragment
 */
public class TrailDetailsFragment extends FragmentWithoutTitle<SelectTrailsFragmentsType> {

    /**
     * Fragment extras
     */
    @SuppressWarnings("WeakerAccess")
    public static final String EXTRA_TRAIL = "trail";

    /**
     * TAG of the fragment
     */
    private static final String TAG = TrailDetailsFragment.class.getSimpleName();

    /**
     * interface from activity
     */
    public interface ITrailDetails {
        /**
         * Set photoInfo to the activity
         *
         * @param photoInfo the relevant photoInfo
         */
        void setPhotoInfo(PhotoInfo photoInfo);

        /**
         * Set translationY of the map relative the scroll view
         *
         * @param newTranslationY map translation
         */
        void setTranslationYOfMap(int newTranslationY);

        /**
         * Go to navigation view
         */
        void goToNavigationView();

        /**
         * Show message dialog
         *
         * @param messageDialog - the message dialog to show
         */
        void showMessageDialog(MessageDialogFragment messageDialog);
    }

    /**
     * Interface to the activity
     */
    private ITrailDetails m_trailDetailsInterface;

    /**
     * The view adapter connecting the fragment to its controller
     */
    private ViewAdapter m_viewAdapter = null;

    /**
     * The model class
     */
    private TrailDetailsModel m_trail = null;

    /**
     * The trail item view
     */
    private TrailItemView m_traiItemView;

    /**
     * The trailhead button
     */
    private Button m_trailheadBtn;

    /**
     * Boolean that indicate if we are on the scroll view
     */
    private boolean m_isScrollable = false;

    /**
     * The root view of the fragment
     */
    private View m_rootView;

    /**
     * The description text view
     */
    private TextView m_descriptionText;

    /**
     * The description panel
     */
    private View m_descriptionContainer;

    /**
     * The map container
     */
    private View m_mapContainer;

    /**
     * The scroll view
     */
    private ScrollView m_scrollView;

    /**
     * The download button
     */
    private View m_downloadBtn;

    /**
     * Outgoing event for the map retry button and for the Retry button of the error dialogs. It is
     * bound in onCreateView and is null before that.
     */
    private ViewAdapter.EventNoArgs m_eventRetryPressed;

    /**
     * Outgoing event for the Cancel button of the parse-error and connection-error dialogs.
     */
    private ViewAdapter.EventNoArgs m_eventCancelPressed;

    /**
     * Outgoing event for the send-mail button of the parse-error dialog.
     */
    private ViewAdapter.EventNoArgs m_eventSendMail;

    /**
     * Outgoing event for the don't-show-again button of the download explanation dialog.
     */
    private ViewAdapter.EventNoArgs m_eventDontShowAgain;

    /**
     * Outgoing event for the Yes button of the delete confirmation dialog.
     */
    private ViewAdapter.EventNoArgs m_eventDeleteConfirmed;

    /**
     * Event that carries arguments; notifyCriticalArea fills in top, left, width and height before
     * sending it.
     */
    private ViewAdapter.EventWithArg m_eventCriticalArea;


    /**
     * Constructor
     */
    public TrailDetailsFragment() {
        super();
        // Tags this instance with its SelectTrailsFragmentsType value through the base class.
        setItemFragment(SelectTrailsFragmentsType.TrailDetailsFragment);
    }

    /**
     * Called when the fragment is attached to the activity
     *
     * @param activity - activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept only when the core is initialised; otherwise the field stays null,
        // and each use of it in this class checks for null and skips the call. The cast requires
        // the activity to implement ITrailDetails, or it throws ClassCastException.
        if (isCoreInit()) {
            m_trailDetailsInterface = (ITrailDetails) activity;
        } else {
            m_trailDetailsInterface = null;
        }
    }

    /**
     * Fragment creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Create the TrailDetails view
     *
     * @param inflater           inflater
     * @param container          parent of the inflated view
     * @param savedInstanceState not used
     *
     * @return the view
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created before any hook is registered, because every later hookButton,
        // hookEvent and callback call goes through it, and the lifecycle methods below forward to
        // it.
        m_viewAdapter = new ViewAdapter(ControllerNames.TrailDetailsRootController, this);
        m_viewAdapter.onCreateView(getActivity());

        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container itself.
        m_rootView = inflater.inflate(R.layout.trail_details_new_fragment, container, false);

        m_descriptionText = (TextView)m_rootView.findViewById(R.id.trailDetailsDescription);
        m_mapContainer = m_rootView.findViewById(R.id.gl_cont);
        m_descriptionContainer = m_rootView.findViewById(R.id.trailDetailsBottomPanel);
        m_scrollView = (ScrollView) m_rootView.findViewById(R.id.trailDetailsScrollView);

        // The scroll view starts locked, with touch interception off, so the map fills the screen
        // until the description button unlocks it.
        m_scrollView.setEnabled(false);
        m_scrollView.setEnableModeInterceptTouches(false);

        final Button btnGo = (Button)m_rootView.findViewById(R.id.trailDetailsGoBtn);
        // The green tint is applied through ViewCompat and again through ViewHelper; the second
        // call casts to AppCompatButton, so the layout's go button must be one.
        ViewCompat.setBackgroundTintList(btnGo, ContextCompat.getColorStateList(getActivity(), R.color.btn_color_green));
        ViewHelper.setBackgroungTint((AppCompatButton)btnGo, R.color.btn_color_green);

        final View btnReverse = m_rootView.findViewById(R.id.trailDetailsChangeDirection);
        final View btnLike = m_rootView.findViewById(R.id.trailDetailsLike);
        final View btnShare = m_rootView.findViewById(R.id.trailDetailsShare);
        m_downloadBtn = m_rootView.findViewById(R.id.trailDetailsDownload);
        m_traiItemView = (TrailItemView) m_rootView.findViewById(R.id.trailItemCont);

        m_trailheadBtn = (Button)m_rootView.findViewById(R.id.trailDetailsTrailheadBtn);
        // The trailhead button is handled here rather than through the adapter. It reads m_trail,
        // and setEnableBtns(false) keeps the button disabled until ActionSetModel has created the
        // model.
        m_trailheadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnWaze();
            }
        });

        m_rootView.findViewById(R.id.trailDetailsMapRetryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_eventRetryPressed is only read when the button is clicked. By then the hook
                // below has assigned it, even though that assignment comes after this listener is
                // set.
                m_eventRetryPressed.notifyEvent();
            }
        });

        // Each hook ties a string name to an event object. The strings are not checked at compile
        // time, so a renamed or mistyped name compiles but is no longer linked.
        m_eventRetryPressed = m_viewAdapter.hookEventNoArgs("EventRetryPressed");
        m_eventCancelPressed = m_viewAdapter.hookEventNoArgs("EventCancelPressed");
        m_eventSendMail = m_viewAdapter.hookEventNoArgs("EventSendMailPressed");
        m_eventCriticalArea = m_viewAdapter.hookEventWithArgs("EventUpdateCriticalArea");
        m_eventDontShowAgain = m_viewAdapter.hookEventNoArgs("EventDontShowAgainPressed");
        m_eventDeleteConfirmed = m_viewAdapter.hookEventNoArgs("EventDeleteConfirmed");

        // hook on buttons
        m_viewAdapter.hookButton("ButtonGo", btnGo);

        // The extra listener runs reverseAnimation locally when the reverse button is pressed, in
        // addition to the adapter hook.
        m_viewAdapter.hookButton("ButtonReverse", btnReverse, new ViewAdapter.IOnClickListener() {
            @Override
            public void onClick(View v) {
                reverseAnimation();
            }
        });

        // The like spinner is shown as soon as the button is pressed. updateLikes or
        // updateViewTrailDetails hides it again when the next model update is applied.
        m_viewAdapter.hookButton("ButtonLike", btnLike, new ViewAdapter.IOnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibleProgressBarLike(true);
            }
        });

        m_viewAdapter.hookButton("ButtonShare", btnShare);

        m_viewAdapter.hookButton("ButtonDownload", m_downloadBtn);

        // hook on actions
        m_viewAdapter.registerUIThreadActionCallback("ActionFinish", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: "+actionName);
                if (m_trailDetailsInterface != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionSendMail", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                // The whole payload goes to sendMail, which reads its to, subject, body and
                // attachmentPath keys.
                Log.d(TAG, "action name: "+actionName+"params: "+param.toString());
                sendMail(param);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionGoToMap", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: "+actionName);
                if (m_trailDetailsInterface != null) {
                    m_trailDetailsInterface.goToNavigationView();
                }
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShareTrail", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: "+actionName);
                // A missing or empty value field means there is nothing to share, so no chooser
                // opens. Otherwise a plain-text send intent with a fixed subject is wrapped in a
                // chooser.
                String shareTrailText = param.optString("value", "");
                if (!shareTrailText.isEmpty()) {
                    Intent intentShareText = new Intent(Intent.ACTION_SEND);
                    intentShareText.setType("text/plain");
                    intentShareText.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_trail_subject));
                    intentShareText.putExtra(Intent.EXTRA_TEXT, shareTrailText);
                    intentShareText = Intent.createChooser(intentShareText, getString(R.string.share_trail_chooser_title));
                    startActivity(intentShareText);
                }
            }
        });

        // The show and hide wait actions only toggle the wait overlay.
        // setVisibleToDetailsCallOnlyUpdateFull also hides it on each full update.
        m_viewAdapter.registerUIThreadActionCallback("ActionShowWait", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: "+actionName);
                setVisibleWaitView(true);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionHideWait", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action name: "+actionName);
                setVisibleWaitView(false);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowError", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: "+actionName+" param: "+ param);
                // Buttons are disabled before the dialog appears. showError turns them back on
                // only for the credential error codes; in other cases a later ActionSetModel
                // re-enables them.
                setEnableBtns(false);
                showError(param.optString("value"));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionSetModel", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: "+actionName+" param: "+ param);
                // The model is applied before the buttons are enabled. This lets setEnableShare
                // and setEnableLike consult canShare and canLike, so those two buttons stay off
                // when the model forbids them.
                setModelTrail(param);
                setEnableBtns(true);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowDownloadExplanation", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action " + actionName);
                String title = getString(R.string.trail_details_download_explanation_title);
                String message = getString(R.string.trail_details_download_explanation_message);
                String positiveButton = getString(R.string.common_dialog_ok);
                String neutralButton = getString(R.string.common_dont_show_again);
                // The OK button is given no listener, so only the don't-show-again button sends an
                // event. The dialog is not cancelable, so it closes only through one of its
                // buttons.
                MessageDialogFragment dialog = MessageDialogFragment.createMessageDialogFragment(title, message, positiveButton, null, neutralButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_eventDontShowAgain.notifyEvent();
                            }
                        });
                dialog.setCancelable(false);
                if (m_trailDetailsInterface != null) {
                    m_trailDetailsInterface.showMessageDialog(dialog);
                }
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowDeleteConfirmation", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "action " + actionName);
                String title = getString(R.string.trail_details_delete_confirmation_title);
                String message = getString(R.string.trail_details_delete_confirmation_message);
                String positiveButton = getString(R.string.common_dialog_yes);
                String negativeButton = getString(R.string.common_dialog_no);
                // Only the Yes button sends EventDeleteConfirmed. The No button has no listener,
                // so declining sends nothing to the controller.
                MessageDialogFragment dialog = MessageDialogFragment.createMessageDialogFragment(title, message, positiveButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_eventDeleteConfirmed.notifyEvent();
                            }
                        }, negativeButton, null);
                if (m_trailDetailsInterface != null) {
                    m_trailDetailsInterface.showMessageDialog(dialog);
                }
            }
        });

        // All action buttons start disabled until ActionSetModel supplies a model. ActionShowError
        // disables them again.
        setEnableBtns(false);

        // Runs after a layout pass, when the scroll view has a real height. The map gets the
        // scroll view height minus the description panel's fixed height, so the panel shows below
        // it. For example, a 1600 px scroll view and a 400 px panel give a 1200 px map.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout scroll ");
                ViewGroup.LayoutParams params = m_mapContainer.getLayoutParams();
                params.height = m_scrollView.getHeight() - getResources().getDimensionPixelSize(R.dimen.trail_details_description_panel_height);
                m_mapContainer.setLayoutParams(params);
                m_mapContainer.invalidate();
                // The listener removes itself so the sizing happens once.
                // removeGlobalOnLayoutListener is the method available before API 16, and
                // removeOnGlobalLayoutListener replaces it from API 16.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    m_scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    m_scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };

        m_scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The activity's map is moved by the negative scroll offset so it follows the content.
        // Scrolling down 250 px sets a translation of -250, and scrolling back to the top restores
        // 0.
        m_scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (m_trailDetailsInterface != null) {
                    m_trailDetailsInterface.setTranslationYOfMap(-scrollY);
                }
            }
        });

        // The expand button is shown the first time the panel lays out taller than its minimum
        // height. The once flag stops later layouts from showing it again after the user has
        // hidden it.
        m_rootView.findViewById(R.id.trailDetailsBottomPanel).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private boolean once = false;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, "top: " + top + " oldtop: " + oldTop + " bottom: " + bottom + " oldBottom: " + oldBottom);
                int newHeight = bottom - top;
                Log.d(TAG, "newHeight: " + newHeight + " minHeight: " + getResources().getDimensionPixelSize(R.dimen.trail_details_description_panel_height));
                if (!once && newHeight > getResources().getDimensionPixelSize(R.dimen.trail_details_description_panel_height)) {
                    m_descriptionContainer.findViewById(R.id.trailDetailsDescriptionBtn).setVisibility(View.VISIBLE);
                    once = true;
                }
            }
        });

        // While the description is expanded (m_isScrollable true), any touch on this map button
        // collapses the screen: it locks the scroll view, hides the button, scrolls to the top and
        // shows the expand button again. It returns true to consume that touch. In the collapsed
        // state it returns false and does nothing.
        m_mapContainer.findViewById(R.id.trailDetailsGlContBtn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                if (m_isScrollable) {
                    Log.d(TAG, "onTouch");
                    m_scrollView.setEnabled(false);
                    m_scrollView.setEnableModeInterceptTouches(false);
                    v.setVisibility(View.INVISIBLE);
                    m_scrollView.smoothScrollTo(0, 0);
                    m_descriptionContainer.findViewById(R.id.trailDetailsDescriptionBtn).setVisibility(View.VISIBLE);
                    m_isScrollable = false;
                    ret = true;
                }
                return ret;
            }
        });

        // Counterpart of the map button's touch handler. It unlocks scrolling, scrolls to the
        // bottom edge of the containment view, shows the map button and hides itself.
        // m_isScrollable records which of the two states is active.
        m_descriptionContainer.findViewById(R.id.trailDetailsDescriptionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_scrollView.setEnabled(true);
                m_scrollView.setEnableModeInterceptTouches(true);
                m_scrollView.smoothScrollTo(0, m_rootView.findViewById(R.id.trailDetailsScrollViewContainment).getBottom());
                m_mapContainer.findViewById(R.id.trailDetailsGlContBtn).setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
                m_isScrollable = true;
            }
        });

        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists here because onCreateView runs before onResume in the fragment
        // lifecycle.
        m_viewAdapter.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
    }

    /**
     * Destroy the view
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is null if onCreateView never ran. When present, it gets both its
        // view-destroy and full destroy calls here.
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroyView();
            m_viewAdapter.onDestroy();
        }
        Log.d(TAG, "onDestroyView");
    }

    /**
     * Terminate the fragment
     */
    @Override
    public void terminate() {
        // The null check covers a fragment whose view was never created, since the adapter is
        // built in onCreateView.
        if (m_viewAdapter != null) {
            m_viewAdapter.terminate();
        }
    }

    /**
     * Update the model in the activity
     *
     * @param param - msg params. the "updateType" parameter states the update type (Full, Like, Direction, MapState, Distance, Download)
     */
    private void setModelTrail(JSONObject param) {
        // The first model creates m_trail and passes its uuid to the link movement method used by
        // the description text. Later messages update the same object in place, so every view
        // reads from one model instance.
        JSONObject model = param.optJSONObject("model");
        if (m_trail == null) {
            m_trail = TrailDetailsModel.createFromJson(model);
            LinkWithDialogMovementMethod.setActivityAndTrailId(getActivity(), m_trail.getUuid());
        } else {
            m_trail.updateModel(model);
        }

        // A missing updateType is treated as Full, which redraws every part of the screen.
        updateViewTrailDetails(param.optString("updateType", "Full"));

        // The go button is shown only when the model sets showGoButton to true; a missing flag
        // hides it. INVISIBLE keeps the button's space in the layout.
        m_rootView.findViewById(R.id.trailDetailsGoBtn).setVisibility(model.optBoolean("showGoButton", false) == false ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Enable or disable the buttons on the fragment
     */
    private void setEnableBtns(boolean enabled) {
        // Go, reverse and trailhead follow the flag directly. Share and like also depend on the
        // model's permissions.
        m_rootView.findViewById(R.id.trailDetailsGoBtn).setEnabled(enabled);
        m_rootView.findViewById(R.id.trailDetailsChangeDirection).setEnabled(enabled);
        m_rootView.findViewById(R.id.trailDetailsTrailheadBtn).setEnabled(enabled);
        setEnableShare(enabled);
        setEnableLike(enabled);
    }

    /**
     * Enable or disable the Share button on the fragment
     */
    private void setEnableShare(boolean enabled) {
        View share = m_rootView.findViewById(R.id.trailDetailsShare);
        // Before a model exists, the flag is applied as given; afterwards, canShare false forces
        // the button off. Alpha follows the final state: 1.0 when enabled and 0.5 when disabled.
        if (m_trail == null) {
            share.setEnabled(enabled);
        } else {
            share.setEnabled((m_trail.canShare() == false) ? false : enabled);
        }
        share.setAlpha(share.isEnabled() ? 1.0f : 0.5f);
    }

    /**
     * Enable or disable the Like button on the fragment
     */
    private void setEnableLike(boolean enabled) {
        View like = m_rootView.findViewById(R.id.trailDetailsLike);
        // With a model, like is enabled only when canLike and enabled are both true. For example,
        // enabled true with canLike false gives a disabled button at 0.5 alpha.
        if (m_trail == null) {
            like.setEnabled(enabled);
        } else {
            like.setEnabled(m_trail.canLike() && enabled);
        }
        like.setAlpha(like.isEnabled() ? 1.0f : 0.5f);
    }

    /**
     * Set the progressBar visible
     *
     * @param visible - true will set the progress bar to be visible
     */
    public void setProgressBarVisible(boolean visible) {
        // GONE removes the map progress bar from layout entirely; updateMap drives it from the map
        // state.
        m_rootView.findViewById(R.id.trailDetailsProgressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Notify to the core with the location and size of the critical area
     */
    private void notifyCriticalArea () {
        // The top is shifted down by the trail item view's height. A critical area at top 40 under
        // a 220 px item view is reported as 260, while left, width and height are sent as
        // measured. The params are set on the event before notifyEvent so they travel with it.
        View criticalArea = m_rootView.findViewById(R.id.trailDetailsCriticalArea);
        Log.d(TAG, "criticalArea top : " + criticalArea.getTop());
        JSONObject params = EventParamsBuilder.create().
                addParams("top", criticalArea.getTop() + m_traiItemView.getHeight()).
                addParams("left", criticalArea.getLeft()).
                addParams("width", criticalArea.getWidth()).
                addParams("height", criticalArea.getHeight()).build();
        m_eventCriticalArea.setParams(params);
        m_eventCriticalArea.notifyEvent();
    }

    /**
     * Update the view based on the model
     * @param updateModel string that indicates what part of the model updated
     */
    private void updateViewTrailDetails(String updateModel) {
        // Full runs every block below, and any other updateType runs only its own block. For
        // example, "Like" skips this block, runs updateLikes, then refreshes the trail item view
        // and hides the like spinner. An unknown type does only those last two steps.
        if (updateModel.equals("Full")) {
            m_traiItemView.fillFromTrail(m_trail.getTrailListItem(), ImageProvider.getInstance().getImageLoader());
            if (m_trailDetailsInterface != null) {
                m_trailDetailsInterface.setPhotoInfo(m_trail.getPhotoInfo());
            }
            // With a model present, this enables share exactly when canShare is true.
            setEnableShare(m_trail.canShare());
            setDirection(m_trail.isDirection());
            setVisibleToDetailsCallOnlyUpdateFull();
        }

        if (updateModel.equals("Full") || updateModel.equals("Like")) {
            Log.d(TAG, "updateModel: " + updateModel);
            updateLikes();
        }

        // A direction change redraws the description from the model's current HTML.
        if (updateModel.equals("Full") || updateModel.equals("Direction")) {
            updateOrSetDescription(m_trail.getDescriptionHtml());
        }

        if (updateModel.equals("Full") || updateModel.equals("MapState")) {
            updateMap(m_trail.getMapState());
        }

        if (updateModel.equals("Full") || updateModel.equals("Distance")) {
            // The distance goes on a second line of the trailhead button label.
            m_trailheadBtn.setText(getString(R.string.trail_details_trailhead) + "\n" + m_trail.getDistance());
        }

        if (updateModel.equals("Full") || updateModel.equals("Download")) {
            updateDownload();
        }

        // Runs for every update type, so the trail item view always reflects the latest model.
        m_traiItemView.updateFromTrail(m_trail.getTrailListItem());

        setVisibleProgressBarLike(false);
    }

    /**
     * Update the likes in view
     */
    private void updateLikes() {
        // The icon and the bold text show whether the user liked the trail. Like is disabled when
        // the model does not allow liking, and the spinner started by the like button is hidden.
        Log.d(TAG, "updateLikes: " + m_trail.getTrailListItem().getLikesCount() + " liked: " + m_trail.isUserLiked());
        ((ImageView)m_rootView.findViewById(R.id.trail_details_like_checkbox)).setImageResource(m_trail.isUserLiked() ? R.drawable.trail_details_like_selected : R.drawable.trail_details_like);
        TextView text =((TextView)m_rootView.findViewById(R.id.trailDetailsTextLike));
        text.setTypeface(Typeface.create(text.getTypeface(), m_trail.isUserLiked() ? Typeface.BOLD : Typeface.NORMAL));
        if (!m_trail.canLike()) {
            setEnableLike(false);
        }

        setVisibleProgressBarLike(false);
    }

    /**
     * Update the download progress in view
     */
    private void updateDownload() {
        Log.d(TAG,  "updateDownload State: "+m_trail.getDownloadState()+"progress: "+ m_trail.getDownloadProgressStr());
        // Each known download state sets the button's enabled flag, label and selection. Disabled
        // turns the button off; NotDownloaded, Downloading and Deleting keep it on with their own
        // labels; only Available marks the icon selected. An unknown state leaves the button
        // unchanged but still updates the progress text.
        if (m_trail.getDownloadState().equals("Disabled")) {
            updateDownloadStateBtn(false, R.string.trail_details_download_state_none, false);
        } else if (m_trail.getDownloadState().equals("NotDownloaded")) {
            updateDownloadStateBtn(true, R.string.trail_details_download_state_none, false);
        } else if (m_trail.getDownloadState().equals("Downloading")) {
            updateDownloadStateBtn(true, R.string.trail_details_download_state_downloading, false);
        } else if (m_trail.getDownloadState().equals("Available")) {
            updateDownloadStateBtn(true, R.string.trail_details_download_state_available, true);
        } else if (m_trail.getDownloadState().equals("Deleting")) {
            updateDownloadStateBtn(true, R.string.trail_details_download_state_deleting, false);
        }

        ((TextView)m_downloadBtn.findViewById(R.id.trailDetailsTextDownloadProgress)).setText(m_trail.getDownloadProgressStr());
    }

    /**
     * Update the download button state in view
     */
    private void updateDownloadStateBtn(boolean enabled, @StringRes int text, boolean selected) {
        // The clip path is taken from the model on every call, so the icon shows the model's
        // current download progress clip.
        m_downloadBtn.setEnabled(enabled);
        ((TextView)m_downloadBtn.findViewById(R.id.trailDetailsTextDownload)).setText(text);
        ProgressImageView image = ((ProgressImageView)m_downloadBtn.findViewById(R.id.trailDetailsImageDownload));
        image.setSelected(selected);
        image.setClipPath(m_trail.getDownloadProgressClipPath());
    }

    /**
     * Set visible the progress bar in the like btn in the view
     */
    private void setVisibleProgressBarLike(boolean visible) {
        // While the spinner is visible, the heart icon is INVISIBLE so it keeps its space, and the
        // like button is disabled so it cannot be pressed again. Hiding the spinner re-enables the
        // button.
        m_rootView.findViewById(R.id.trailDetailsLikeProgressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
        m_rootView.findViewById(R.id.trail_details_like_checkbox).setVisibility(visible ? View.INVISIBLE: View.VISIBLE);
        m_rootView.findViewById(R.id.trailDetailsLike).setEnabled(!visible);
    }


    /**
     * Update the description
     */
    @SuppressLint("RtlHardcoded")
    private void updateOrSetDescription(String description) {
        Log.d(TAG, "description: " + description);
        // With no description, the bottom panel is removed, the map button is disabled, the map
        // takes the whole scroll view height, and the bottom shadow is pinned to the parent's
        // bottom at its current size. With text, the HTML is rendered, aligned right for
        // right-to-left languages, and its links use LinkWithDialogMovementMethod.
        if (TextUtils.isEmpty(description)) {
            m_rootView.findViewById(R.id.trailDetailsBottomPanel).setVisibility(View.GONE);
            m_mapContainer.findViewById(R.id.trailDetailsGlContBtn).setEnabled(false);
            ViewGroup.LayoutParams params = m_mapContainer.getLayoutParams();
            params.height = m_scrollView.getHeight();
            m_mapContainer.setLayoutParams(params);
            m_mapContainer.invalidate();
            View viewBottomShadow = m_rootView.findViewById(R.id.trailDetailsBottomShadowMap);
            // The new LayoutParams replaces any earlier rules on the shadow, leaving only
            // ALIGN_PARENT_BOTTOM with the shadow's current width and height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewBottomShadow.getWidth(), viewBottomShadow.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewBottomShadow.setLayoutParams(layoutParams);
            viewBottomShadow.invalidate();
        } else {
            m_descriptionText.setGravity(CommonCoreFunctions.isRTLLanguage() ? Gravity.RIGHT : Gravity.LEFT);
            m_descriptionText.setText(Html.fromHtml(description));
            m_descriptionText.setMovementMethod(LinkWithDialogMovementMethod.getInstance());
        }
    }

    /**
     * Called only from the Full block of updateViewTrailDetails. It sets the wait view's
     * background, hides the wait view, applies the no-description layout when the model has no
     * HTML, and then reports the critical area.
     */
    private void setVisibleToDetailsCallOnlyUpdateFull() {
        View view = m_rootView.findViewById(R.id.trailDetailsWaitView);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.renvevik_trail_details_wait_background));

        setVisibleWaitView(false);

        if (TextUtils.isEmpty(m_trail.getDescriptionHtml())) {
            m_rootView.findViewById(R.id.trailDetailsBottomPanel).setVisibility(View.GONE);
            m_mapContainer.findViewById(R.id.trailDetailsGlContBtn).setEnabled(false);
            ViewGroup.LayoutParams params = m_mapContainer.getLayoutParams();
            params.height = m_scrollView.getHeight();
            m_mapContainer.setLayoutParams(params);
            m_mapContainer.invalidate();
            View viewBottomShadow = m_rootView.findViewById(R.id.trailDetailsBottomShadowMap);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewBottomShadow.getWidth(), viewBottomShadow.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewBottomShadow.setLayoutParams(layoutParams);
            viewBottomShadow.invalidate();
        }

        // Runs on every full update, so the controller receives the critical area after each full
        // model refresh.
        notifyCriticalArea();
    }

    /**
     * Set visible the wait view
     */
    private void setVisibleWaitView(boolean visible) {
        m_rootView.findViewById(R.id.trailDetailsWaitView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Update the map view according to the map state
     */
    @SuppressLint("NewApi")
    private void updateMap(String mapState) {
        Log.d(TAG, "updateMap State: "+mapState);
        // Progress shows a white background and the spinner; Success fades the background to
        // transparent over 300 ms; any other state shows the retry button. Each branch sets both
        // views, so the spinner and the retry button are never visible together.
        View glView = m_rootView.findViewById(R.id.gl_cont);
        View btnRetry = m_rootView.findViewById(R.id.trailDetailsMapRetryBtn);

        int colorVoid = Color.TRANSPARENT;
        int colorWhite = ContextCompat.getColor(m_rootView.getContext(), R.color.renvevik_white);
        if (mapState.equals("Progress")) {
            glView.setBackgroundColor(colorWhite);
            btnRetry.setVisibility(View.INVISIBLE);
            setProgressBarVisible(true);
        } else if (mapState.equals("Success")) {
            Animator animatorBackground = null;
            // From API 21, ofArgb animates from the current background colour. Older versions use
            // ofInt starting from white with an ArgbEvaluator, which blends each colour channel
            // separately instead of interpolating the packed integer.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                animatorBackground = ObjectAnimator.ofArgb(glView, "backgroundColor", colorVoid);
            } else {
                animatorBackground = ObjectAnimator.ofInt(glView, "backgroundColor", colorWhite, colorVoid);
                ((ObjectAnimator) animatorBackground).setEvaluator(new ArgbEvaluator());
            }
            animatorBackground.setDuration(300);
            animatorBackground.start();
            btnRetry.setVisibility(View.INVISIBLE);
            setProgressBarVisible(false);
        } else {
            btnRetry.setVisibility(View.VISIBLE);
            setProgressBarVisible(false);
        }
    }

    /**
     * Show error dialog
     *
     * @param error - error code, e.g. "ParseError"
     */
    private void showError(String error) {
        MessageDialogFragment dialog = null;

        // Credential error codes show no dialog and re-enable the buttons. The two not-found codes
        // and ActivityNotFound offer OK, which finishes the activity. ParseError offers retry,
        // cancel and send mail. Every other code offers retry and cancel. The resulting dialog is
        // handed to the activity when an interface is held.
        switch(error) {
            case "InvalidCredentials":
            case "INVALID_CREDENTIALS":
                setEnableBtns(true);
                break;
            case "NotFound":
            case "TrailNotFound":
                dialog = MessageDialogFragment.createMessageDialogFragment(getString(R.string.trail_details_not_found_title),
                        getString(R.string.trail_details_not_found_message), getString(R.string.common_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getActivity() returns null once the fragment is detached, which
                                // can happen before the dialog is answered, hence the check before
                                // finish.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        });
                break;
            case "ActivityNotFound":
                dialog = MessageDialogFragment.createMessageDialogFragment(getString(R.string.trail_details_activity_not_found_title),
                        getString(R.string.trail_details_activity_not_found_message), getString(R.string.common_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        });
                break;
            case "ParseError":
                String positiveButton = getString(R.string.common_dialog_retry);
                String negativeButton = getString(R.string.common_dialog_cancel);
                String neutralButton = getString(R.string.trail_details_button_send_mail);
                dialog = MessageDialogFragment.createMessageDialogFragment(
                        getString(R.string.trail_details_open_gpx_parse_error_title),
                        getString(R.string.trail_details_open_gpx_parse_error_message),
                        positiveButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_eventRetryPressed.notifyEvent();
                            }
                        },
                        negativeButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_eventCancelPressed.notifyEvent();
                            }
                        },
                        neutralButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_eventSendMail.notifyEvent();
                            }
                        });
                break;
            default:
                // DownloadError or any other connection error
                String title = null;
                String message = null;
                // DownloadError gets its own title and message; any other unmatched code gets the
                // common connection error text.
                if (error.equals("DownloadError")) {
                    title = getString(R.string.trail_details_open_gpx_connection_error_title);
                    message = getString(R.string.trail_details_open_gpx_connection_error_message);
                } else {
                    title = getString(R.string.common_dialog_connection_error_title);
                    message = getString(R.string.common_dialog_connection_error_text);
                }

                // positiveButton and negativeButton were declared in the ParseError case. A switch
                // block is a single scope in Java, so they are visible here, but on this path they
                // must be assigned before use.
                positiveButton = getString(R.string.common_dialog_retry);
                negativeButton = getString(R.string.common_dialog_cancel);
                dialog = MessageDialogFragment.createMessageDialogFragment(title, message, positiveButton,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        m_eventRetryPressed.notifyEvent();
                    }
                }, negativeButton,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        m_eventCancelPressed.notifyEvent();
                    }
                });
                break;
        }

        if (m_trailDetailsInterface != null) {
            m_trailDetailsInterface.showMessageDialog(dialog);
        }
    }

    /**
     * Open mail sender
     */
    private void sendMail(JSONObject params) {
        // The recipient array has exactly one entry. optString returns an empty string for a
        // missing key, so a payload without "to" gives one empty recipient.
        String to[] = new String[1];
        to[0] = params.optString("to");

        Intent myIntent = Utils.createEmailIntent(to, params.optString("subject"));
        myIntent.putExtra(Intent.EXTRA_TEXT, params.optString("body"));
        if (!params.optString("attachmentPath", "").isEmpty()) {
            Uri uri = Uri.parse("file://" + params.optString("attachmentPath"));
            Log.d(TAG, "uri " + uri.toString());
            myIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        startActivity(myIntent);
    }

    /**
     * Click on the trailhead button
     */
    private void clickOnWaze() {
        // Reads m_trail, which exists only after ActionSetModel; the trailhead button stays
        // disabled until then.
        Log.d(TAG, "clickOnWaze");
        openGoToTrailheadApp(m_trail.getStartLocation());
    }

    /**
     * Open the relevant app that provides GoTo Trailhead
     *
     * @param location - the point go to
     */
    private void openGoToTrailheadApp(TrailDetailsModel.LocationPoint location) {
        // A null start location does nothing, so the analytics event is logged only when a
        // location exists. For latitude 32.1, longitude 34.8 and description "North Gate", the
        // query becomes q=loc:32.1,34.8(North%20Gate).
        if (location != null) {
            AnalyticsCore.getAnalytics().logEvent("DriveToTrailhead", false);
            // The query is built as latitude, longitude, then the encoded description in
            // parentheses, which becomes the label of the point.
            String url = "https://maps.google.com/maps?q=loc:" +
                    location.getLatt() + "," + location.getLong() + "(" + Uri.encode(location.getDescription()) + ")";
            // ACTION_VIEW with an https URL lets the system choose which installed app opens the
            // link.
            Intent goToTrailheadAppIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(goToTrailheadAppIntent);
        }
    }

    /**
     * Reverse the animation of the direction
     */
    private void reverseAnimation() {
        int animate_duration = 300;
        // The direction is captured before the animation, so the end callback flips the value seen
        // when the button was pressed. When it is true, the icon turns from 0 to 180 degrees; when
        // false, from 180 back to 0. The turn takes 300 ms.
        final boolean isDirection = m_trail.isDirection();
        float from = 0;
        float to = 0;
        if (m_trail.isDirection()) {
            from = 0;
            to = 180;
        } else {
            from = 180;
            to = 0;
        }

        ImageView image =((ImageView)m_rootView.findViewById(R.id.trailDetailsImageChangeDirection));
        Animator animator = ObjectAnimator.ofFloat(image, View.ROTATION, from, to);
        animator.setDuration(animate_duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setDirection(!isDirection);
            }
        });
        animator.start();
    }

    /**
     * setDirection
     */
    private void setDirection(boolean direction) {
        ImageView image =((ImageView)m_rootView.findViewById(R.id.trailDetailsImageChangeDirection));
        TextView text =((TextView)m_rootView.findViewById(R.id.trailDetailsTextChangeDirection));
        // true gives the plain icon at 0 degrees with normal text; false gives the selected icon
        // turned 180 degrees with bold text.
        image.setImageResource(direction ? R.drawable.trail_details_reverse : R.drawable.trail_details_reverse_selected);
        image.setRotation(direction ? 0 : 180);
        text.setTypeface(Typeface.create(text.getTypeface(), direction ? Typeface.NORMAL : Typeface.BOLD));
    }

}
