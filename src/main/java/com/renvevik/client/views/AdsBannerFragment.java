/*
 * Shows an ad banner image that fades in, stays for a countdown, and then asks its host activity
 * to remove it. The banner name, link and image path come from the arguments bundle, or from the
 * saved state after recreation, under the EXTRA_* keys, and onSaveInstanceState writes them back.
 * onResume fades the view in on first show, and the end of the fade-in arms a three-second timer.
 * A timeout or a close click fades the view out and then calls the host's removeBannerFragment
 * with a reason constant, while a banner tap opens the link. The host is only reachable between
 * onResume and onPause, and only if it implements AdsBannerInterface.
 */
package com.renvevik.client.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvevik.client.R;
import com.renvevik.client.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AdsBannerFragment extends Fragment implements View.OnClickListener {
    /**
     * Reason strings passed to removeBannerFragment, so the host can tell how the banner was
     * dismissed.
     */
    public static final String DESMIS_TIMER = "timeOut";
    public static final String DESMIS_CLOSE_BTN = "close";
    public static final String DESMIS_REDIRECT = "link";

    public static final String EXTRA_BANNER_NAME_KEY = "BANNER_NAME";
    public static final String EXTRA_BANNER_LINK_KEY = "BANNER_LINK";
    public static final String EXTRA_BANNER_IMAGE_KEY = "BANNER_IMAGE";


    /**
     * Share of the window width and of the window height that the banner image may fill;
     * setImageBanner fits the bitmap inside this box.
     */
    private static final float PRECENT_SIZE_OF_BANNER = 0.7f;
    /**
     * Fade length in milliseconds, used for both the fade-in and the fade-out.
     */
    private static final int DURATION_ANIMATION = 500;
    /**
     * Milliseconds the banner stays fully visible after the fade-in ends before startTimer fades
     * it out.
     */
    private static final int DELAY_CLOSE_BANNER = 3000;


    /**
     * A cancelled Timer cannot schedule again, so startTimer creates a new one each time.
     */
    private Timer m_timer;
    private View m_rootView;
    /**
     * Set in onResume and cleared in onPause, so every dismissal callback is skipped while the
     * fragment is paused.
     */
    private AdsBannerInterface m_interface = null;
    private boolean m_isShow = false;
    /**
     * True only from the end of the fade-in until a fade-out starts; onClick ignores clicks while
     * it is false, which also stops a second click from starting another fade-out.
     */
    private boolean m_isAnimationFinished = false;

    private String m_nameBanner = "";
    private String m_linkBanner = "";
    private String m_pathImageBanner;

    public static final String TAG = AdsBannerFragment.class.getSimpleName();

    public AdsBannerFragment() {
    }

    /**
     * Implemented by the host activity; it receives one of the DESMIS_* reasons and the banner
     * name when the banner should go.
     */
    public interface AdsBannerInterface {
        void removeBannerFragment(String desmisReason, String bannerName);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the arguments on first creation and the saved bundle after recreation; either way a
        // bundle must exist, and a missing key leaves its field null.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        m_nameBanner = savedInstanceState.getString(AdsBannerFragment.EXTRA_BANNER_NAME_KEY);
        m_linkBanner = savedInstanceState.getString(AdsBannerFragment.EXTRA_BANNER_LINK_KEY);
        m_pathImageBanner = savedInstanceState.getString(AdsBannerFragment.EXTRA_BANNER_IMAGE_KEY);

        m_rootView = inflater.inflate(R.layout.ads_banner_fragment, container, false);
        m_rootView.findViewById(R.id.btnCloseBanner).setOnClickListener(this);
        // A clickable root consumes the touches itself, so taps around the image don't fall
        // through to views behind the banner.
        m_rootView.setClickable(true);
        ImageView banner = (ImageView) m_rootView.findViewById(R.id.imageBanner);
        banner.setOnClickListener(this);
        // Must run after inflation because it resizes the image view's layout params.
        setImageBanner(banner);

        return m_rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks during the fade-in or after a fade-out has begun are dropped entirely, including
        // the timer cancel below.
        if (m_isAnimationFinished) {
            switch (v.getId()) {
                // A banner tap opens the link while attached to an activity and reports a redirect
                // to the host.
                case R.id.imageBanner:
                    Log.d(TAG, "onClick on banner");
                    Activity activity = getActivity();
                    if (activity != null) {
                        Utils.redirectLink(m_linkBanner, activity);
                    }
                    if (m_interface != null) {
                        m_interface.removeBannerFragment(DESMIS_REDIRECT, m_nameBanner);
                    }
                // The close button only starts the fade; the host hears DESMIS_CLOSE_BTN when the
                // fade ends, and only if it is still attached then.
                case R.id.btnCloseBanner:
                    if (m_interface != null) {
                        fadeOutAnimation(DESMIS_CLOSE_BTN);
                    }
                    break;
                default:
                    Log.w(TAG, "onClick default on id: " + v.getId());
            }
            // Any accepted click stops the pending timeout, so the timer can't start a second
            // fade-out.
            if (m_timer != null) {
                m_timer.cancel();
            }
        }
    }

    private void startTimer() {
        // Daemon timer thread; the task below runs on it, not on the UI thread.
        m_timer = new Timer(true);
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Hops to the UI thread because the fade animates the view; if the fragment has
                // lost its activity by then, the timeout is skipped.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fadeOutAnimation(DESMIS_TIMER);
                        }
                    });
                }
            }
        }, DELAY_CLOSE_BANNER);
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // An activity that doesn't implement the interface leaves m_interface null, and then no
        // dismissal callback is ever made.
        if (activity != null && AdsBannerInterface.class.isInstance(activity)) {
            m_interface = (AdsBannerInterface) activity;
        }

        // m_isShow is not saved, so a recreated fragment fades in again, but a plain resume does
        // not: it restarts the countdown that onPause cancelled.
        if (!m_isShow) {
            fadeInAnimation();
            m_isShow = true;
        } else if (m_isAnimationFinished) {
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the host and stopping the timer keeps a paused fragment from starting a timeout
        // fade or calling into the stopped activity.
        m_interface = null;
        if (m_timer != null) {
            m_timer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys onCreateView reads, so a recreated fragment shows the same
        // banner.
        outState.putString(AdsBannerFragment.EXTRA_BANNER_IMAGE_KEY, m_pathImageBanner);
        outState.putString(AdsBannerFragment.EXTRA_BANNER_LINK_KEY, m_linkBanner);
        outState.putString(AdsBannerFragment.EXTRA_BANNER_NAME_KEY, m_nameBanner);
    }

    private void setImageBanner(ImageView imageBanner) {
        Activity activity = getActivity();
        if (activity != null) {
            // Decodes the bitmap from the file path synchronously on the calling thread.
            BitmapDrawable bitmap_drawable = new BitmapDrawable(getResources(), m_pathImageBanner);
            float winWidth = Utils.getWindowWidth(activity) * PRECENT_SIZE_OF_BANNER;
            float winHeight = Utils.getWindowHeight(activity) * PRECENT_SIZE_OF_BANNER;
            float imageWidth = bitmap_drawable.getBitmap().getWidth();
            float imageHeight = bitmap_drawable.getBitmap().getHeight();
            // Width-to-height ratios of the bitmap and of the allowed box; comparing them picks
            // which side of the box the image fills.
            float ratioImage = imageWidth / imageHeight;
            float ratioView = winWidth / winHeight;

            Log.d(TAG, "winWidth: " + winWidth + " winHeight: " + winHeight);
            Log.d(TAG, "imageWidth: " + imageWidth + " imageHeight: " + imageHeight + " ratioImage: " + ratioImage + " ratioView: " + ratioView);
            // Fits the image inside the box and keeps its aspect ratio. When the box is wider than
            // the image, the height stays and the width becomes height times the image ratio;
            // otherwise the width stays. Example: a 1000x2000 window gives a 700x1400 box (ratio
            // 0.5). A 500x250 image (ratio 2) takes the else branch: widthTemp is 2800 and ratio
            // is 0.25, so the view becomes 700x350.
            if (ratioView > ratioImage) {
                float heightTemp = winWidth / ratioImage;
                float ratio = winHeight / heightTemp;
                winHeight = heightTemp * ratio;
                winWidth *= ratio;
            } else {
                float widthTemp = winHeight * ratioImage;
                float ratio = winWidth / widthTemp;
                winWidth = widthTemp * ratio;
                winHeight *= ratio;
            }
            Log.d(TAG, "winWidth: " + winWidth + " winHeight: " + winHeight + " ratioViewNew: " + winWidth / winHeight);


            // Truncates to whole pixels; requestLayout below applies the new size.
            imageBanner.getLayoutParams().height = (int) winHeight;
            imageBanner.getLayoutParams().width = (int) winWidth;

            imageBanner.setImageDrawable(bitmap_drawable);
            imageBanner.requestLayout();
        }
    }

    private void fadeInAnimation() {
        // Fades the whole root from 0 to 1; the close button stays hidden until the fade ends, so
        // it can't be pressed mid-fade.
        ObjectAnimator anim = ObjectAnimator.ofFloat(m_rootView, "alpha", 0f, 1f);
        anim.setDuration(DURATION_ANIMATION);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                m_rootView.findViewById(R.id.btnCloseBanner).setVisibility(View.INVISIBLE);
                m_isAnimationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                m_rootView.findViewById(R.id.btnCloseBanner).setVisibility(View.VISIBLE);
                m_isAnimationFinished = true;
                // The countdown only begins once the banner is fully visible.
                startTimer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    private void fadeOutAnimation(final String closeActionName) {
        // The host is told to remove the fragment only after the fade ends, so the view stays on
        // screen through the whole fade.
        ObjectAnimator anim = ObjectAnimator.ofFloat(m_rootView, "alpha", 1f, 0f);
        anim.setDuration(DURATION_ANIMATION);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Stops onClick from acting on further clicks while the banner fades away.
                m_isAnimationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (m_interface != null) {
                    m_interface.removeBannerFragment(closeActionName, m_nameBanner);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

}
