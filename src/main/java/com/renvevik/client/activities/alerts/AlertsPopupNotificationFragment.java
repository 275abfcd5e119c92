/*
 * A fragment that shows an alert popup and is driven by a controller through ViewAdapter. A show
 * action carries JSON details: they fill the views, then the popup window slides down while the
 * root background fades to the popup color. A hide action reverses the slide and the fade. Each
 * tap on a button or on the background goes back to the controller as one event holding a button
 * type string. show and hide cancel each other's animator so that only the latest transition runs,
 * and isShow reads the root view's visibility to tell whether the popup is up.
 */
package com.renvevik.client.activities.alerts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.BaseFragment;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.ViewHelper;

import org.json.JSONObject;

public class AlertsPopupNotificationFragment extends BaseFragment {
    private String TAG = AlertsPopupNotificationFragment.class.getSimpleName();

    private ViewAdapter m_viewAdapter = null;

    private ViewAdapter.EventWithArg m_eventButtonPress;

    /**
     * Set from the window height in onCreateView and kept static, so every instance shares the
     * last value. The popup window rests at minus this value, fully above the screen, while
     * hidden.
     */
    private static int m_translationHide = 0;

    private final static int DURATION_ANIMATION = 300; //in millisecond

    /**
     * Both colors are static and reassigned on each onCreateView; the hidden color is transparent
     * and the shown one comes from the popup background resource.
     */
    private static int m_colorHide;
    private static int m_colorShow;

    private View m_rootView = null;

    private Animator m_showAnimator;
    private Animator m_hideAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that onCreateView, which calls into the adapter first, always finds it.
        m_viewAdapter = new ViewAdapter(ControllerNames.MapAlertNotificationController, this);
    }

    @Override
    public void onUpdateLanguage() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_viewAdapter.onCreateView(getActivity());

        m_rootView = inflater.inflate(R.layout.alert_show_layout, container, false);

        // Shifting by the whole window height, not the popup's own height, keeps the popup off
        // screen whatever its size; a 1920 px window gives a hidden translationY of -1920.
        m_translationHide = Utils.getWindowHeight(getActivity());
        m_colorHide = Color.TRANSPARENT;
        m_colorShow = ContextCompat.getColor(getActivity(), R.color.renvevik_background_of_popups);

        ImageButton btnClose = (ImageButton) m_rootView.findViewById(R.id.alertsPopupCloseBtn);

        ViewCompat.setBackgroundTintList(btnClose, ContextCompat.getColorStateList(getActivity(),R.color.btn_list_grey_background));
        ViewHelper.setBackgroungTint((AppCompatImageButton) btnClose, R.color.btn_list_grey_background);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close container and the root view match no case, so taps on them, including
                // taps on the dimmed area outside the window, report Cancel.
                String buttonType = "Cancel";

                switch (v.getId()){

                    case R.id.alertPopupThereBtn:
                        buttonType = "There";
                        break;

                    case R.id.alertPopupNotThereBtn:
                        buttonType = "NotThere";
                        break;
                }

                // m_eventButtonPress is assigned further down in this method, but clicks can only
                // arrive once the view returned here is on screen, so it is set by then.
                m_eventButtonPress.setParams(EventParamsBuilder.create().addValue(buttonType).build());
                m_eventButtonPress.notifyEvent();
            }
        };

        m_rootView.findViewById(R.id.alertsPopupCloseBtnContainer).setOnClickListener(listener);
        m_rootView.findViewById(R.id.alertPopupThereBtn).setOnClickListener(listener);
        m_rootView.findViewById(R.id.alertPopupNotThereBtn).setOnClickListener(listener);
        m_rootView.setOnClickListener(listener);



        final String actionShow= "ActionShowAlertNotification";
        final String actionHide= "ActionHideAlertNotification";
        final String EventButtonPress =  "EventButtonPress";

        // The event name must match the one the controller listens for, or the button presses go
        // nowhere.
        m_eventButtonPress = m_viewAdapter.hookEventWithArgs(EventButtonPress);

        m_viewAdapter.registerUIThreadActionCallback(actionShow, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject params) {
                Log.d(TAG,"action: " + actionName + "params: " + params.toString());
                setAlertDetails(params);
                // If the popup is already visible, only its contents are replaced and nothing is
                // animated. A popup still sliding out is shown again.
                if (!isShow() || (m_hideAnimator != null && m_hideAnimator.isRunning())){
                    show();
                }
            }
        });

        m_viewAdapter.registerUIThreadActionCallback(actionHide, new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG,"action: " + actionName);
                hide();
            }
        });

        // Initial hidden state: transparent background, invisible root, and the window moved up by
        // the full height, matching where hide leaves it.
        m_rootView.setBackgroundColor(m_colorHide);
        m_rootView.setVisibility(View.INVISIBLE);
        m_rootView.findViewById(R.id.alertPopupWindow).setTranslationY(-m_translationHide);

        return m_rootView;
    }

    @SuppressLint("NewApi")
    private void setAlertDetails(JSONObject params) {
        int icon;
        try{
            // If the lookup throws, the generic alert icon is used instead.
            icon = Utils.getResourceDrawableId(getResources(),params.optString("typeImage", ""),getActivity().getPackageName());
        }catch (Exception ex) {
            Log.e(TAG,"setAlertDetails getResourceDrawableId " + params.optString("typeImage", "")  + "message: " + ex.getMessage());
            icon =  R.drawable.alerts_general;
        }

        //set icon
        ImageView image = (ImageView)m_rootView.findViewById(R.id.alertsPopupImageType);
        image.setImageResource(icon);

        //set distance
        TextView text =  (TextView)m_rootView.findViewById(R.id.alertPopupDistanceText);
        text.setText(params.optString("distance",""));

        //set type text
        text =  (TextView)m_rootView.findViewById(R.id.alertPopupTypeText);
        int res = Utils.getResourceStringId(getResources(), params.optString("typeText",""), getActivity().getPackageName() );
        // -1 means no string resource matched the name, so the raw typeText is shown; otherwise
        // the localized resource text is used.
        if(res == -1)
            text.setText(params.optString("typeText", ""));
        else
            text.setText(res);

        //set Contributor name
        text =  (TextView)m_rootView.findViewById(R.id.alertPopupContributorName);
        text.setText(params.optString("contributor",""));

        //set time
        text =  (TextView)m_rootView.findViewById(R.id.alertPopupTime);
        text.setText(params.optString("time",""));

        //set details
        text =  (TextView)m_rootView.findViewById(R.id.alertPopupDetails);
        text.setText(params.optString("comment",""));

        //set likes count
        text =  (TextView)m_rootView.findViewById(R.id.alertPopupThereBtnText);
        text.setText(params.optString("likes",""));

        // The color is optional; when present, the icon's background drawable is wrapped and
        // tinted with it.
        JSONObject color_json = params.optJSONObject("typeColor");
        if (color_json != null) {
            int color = ViewAdapter.createColorFromRGBFloat(color_json);
            Drawable background = DrawableCompat.wrap(image.getBackground());
            DrawableCompat.setTint(background, color);
            image.setBackground(background);
        }
        // Buttons default to visible when the key is absent; GONE also removes the space they
        // take.
        boolean enableButtons = params.optBoolean("enableButtons", true);
        m_rootView.findViewById(R.id.alertPopupBtnContainer).setVisibility(enableButtons ? View.VISIBLE : View.GONE);
    }

    public boolean isShow(){
        // False before onCreateView has run, since m_rootView is still null.
        return (m_rootView != null && m_rootView.getVisibility() == View.VISIBLE);
    }

    private void show(){

        // Cancelling ends the hide animator, and its end listener makes the root invisible. This
        // show then starts and its start listener makes the root visible again, so the two steps
        // must stay in this order.
        if (m_hideAnimator != null){
            m_hideAnimator.cancel();
        }

        // Target translation 0 is the window's resting place. The animations start from the
        // current values, so a popup caught mid slide-out slides back in from where it is.
        m_showAnimator = createAnimation(m_colorHide, m_colorShow,0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the whole slide-in can be seen.
                m_rootView.setVisibility(View.VISIBLE);
            }
        });

        m_showAnimator.start();

    }

    private void hide(){

        if (m_showAnimator != null){
            m_showAnimator.cancel();
        }

        // Cancelling the show animator does not touch visibility, because its listener only acts
        // on start.
        m_hideAnimator = createAnimation(m_colorShow, m_colorHide,-m_translationHide, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The root stays visible until the slide-out finishes, so isShow is still true
                // during it; this is why the show callback also checks whether the hide animator
                // is running.
                m_rootView.setVisibility(View.INVISIBLE);
            }
        });

        m_hideAnimator.start();
    }


    public void close(){
        FrameLayout btn = (FrameLayout) m_rootView.findViewById(R.id.alertsPopupCloseBtnContainer);
        // Simulates a tap on the close button, so a Cancel event goes to the controller; the popup
        // itself hides only when the hide action arrives.
        btn.callOnClick();
    }

    @SuppressLint("NewApi")
    private Animator createAnimation(int colorFrom, int colorTo, float translation_y, Animator.AnimatorListener animatorListener){
        // Only a target value is given, so the slide starts from the window's current translation.
        Animator animatorPopup = ObjectAnimator.ofFloat(m_rootView.findViewById(R.id.alertPopupWindow), View.TRANSLATION_Y , translation_y);
        Animator animatorBackground;
        // From Lollipop on, ofArgb animates from the current background color; older versions get
        // an explicit start color with ArgbEvaluator, so the background first jumps to colorFrom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatorBackground = ObjectAnimator.ofArgb(m_rootView, "backgroundColor", colorTo);
        }
        else {
            animatorBackground = ObjectAnimator.ofInt(m_rootView, "backgroundColor", colorFrom, colorTo);
            ((ObjectAnimator) animatorBackground).setEvaluator(new ArgbEvaluator());
        }
        AnimatorSet anim = new AnimatorSet();
        // Slide and fade run together, and the duration set on the AnimatorSet applies to both,
        // here 300 ms.
        anim.play(animatorPopup).with(animatorBackground);

        anim.addListener(animatorListener);
        anim.setDuration(DURATION_ANIMATION);
        return anim;
    }

    @Override
    public void onResume() {
        super.onResume();
        m_viewAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_viewAdapter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter is created in onCreate.
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroy();
        }
    }

    @Override
    public void terminate() {

    }
}
