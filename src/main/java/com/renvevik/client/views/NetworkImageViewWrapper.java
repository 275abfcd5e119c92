/*
 * Pairs a network image view with a progress bar found in the same container and cross-fades
 * between them while an image loads. The constructor hooks the image view's loader callbacks: a
 * load start fades the bar in, and a success or failure fades the image in and the bar out.
 * showOrHideProgressBar owns both animators, and m_animated records whether a fade-in is still
 * waiting for its matching hide. The image starts fully transparent and becomes opaque only once
 * setImageUrl is called.
 */
package com.renvevik.client.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.INetworkImageLoader;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageViewWithCallback;
import com.renvevik.client.R;

public class NetworkImageViewWrapper {
    /**
     * The alpha the bar reaches when it fades in, so the bar is never fully opaque.
     */
    private static final float PROGRESS_BAR_FINAL_OPACITY = 0.5f;
    private NetworkImageViewWithCallback m_imageView;
    private ProgressBar m_progressBar;
    private Animator m_imageAnimator = null;
    private Animator m_barAnimator = null;
    /**
     * True from a show until the next hide, so a hide with no show before it does nothing.
     */
    private boolean m_animated = false;

    public NetworkImageViewWrapper(View imageNetworkConteiner) {
        m_imageView = (NetworkImageViewWithCallback) imageNetworkConteiner.findViewById(R.id.image_network_view);
        m_progressBar = (ProgressBar) imageNetworkConteiner.findViewById(R.id.image_network_progress_bar);
        m_imageView.setNetworkImageLoader(new INetworkImageLoader() {
            @Override
            public void startProgressBar(NetworkImageViewWithCallback imageView) {
                showOrHideProgressBar(true);
            }

            @Override
            public void success(NetworkImageViewWithCallback imageView) {
                showOrHideProgressBar(false);
            }

            @Override
            public void failed(NetworkImageViewWithCallback imageView, String url) {
                showOrHideProgressBar(false);
            }
        });
        // Stays unseen until setImageUrl raises alpha to 1.
        m_imageView.setAlpha(0f);
    }

    public NetworkImageViewWrapper(View imageNetworkConteiner, @DrawableRes int defaultImage) {
        this(imageNetworkConteiner);
        m_imageView.setDefaultImageResId(defaultImage);
    }

    public void setDefaultImageResId(int defaultImage) {
        m_imageView.setDefaultImageResId(defaultImage);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        m_imageView.setScaleType(scaleType);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        m_imageView.setImageUrl(url, imageLoader);
        m_imageView.setAlpha(1f);
    }

    public void showOrHideProgressBar(boolean show) {
        int DURATION_BAR_ANIMATION = 500;

        // Cancelling first stops an older fade from still changing the same alpha after the new
        // one starts. Cancelling a fade-out also runs its cancel handler, which sets the bar GONE
        // before a new fade-in makes it VISIBLE again.
        if(m_imageAnimator != null) m_imageAnimator.cancel();
        if(m_barAnimator != null) m_barAnimator.cancel();

        if(show) {
            m_imageView.setVisibility(View.INVISIBLE);
            m_animated = true;

            m_barAnimator = ObjectAnimator.ofFloat(m_progressBar, View.ALPHA, 0f, PROGRESS_BAR_FINAL_OPACITY);
            m_barAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    m_progressBar.setVisibility(View.VISIBLE);
                }
            });
            m_barAnimator.setDuration(DURATION_BAR_ANIMATION);
            m_barAnimator.start();
        }
        else if(m_animated) {
            m_animated = false;

            // The image fades from 0 to 1 over 1000 ms, twice the bar's 500 ms. It is made VISIBLE
            // when the fade starts, because the show branch left it INVISIBLE.
            m_imageAnimator = ObjectAnimator.ofFloat(m_imageView, View.ALPHA, 0f, 1f);
            m_imageAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    m_imageView.setVisibility(View.VISIBLE);
                }
            });
            m_imageAnimator.setDuration(1000);
            m_imageAnimator.start();

            // With a single value the animator starts from the bar's current alpha, so a bar still
            // partway through its fade-in fades out from where it is.
            m_barAnimator = ObjectAnimator.ofFloat(m_progressBar, View.ALPHA, 0f);
            m_barAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    m_progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    m_progressBar.setVisibility(View.GONE);
                }
            });
            m_barAnimator.setDuration(DURATION_BAR_ANIMATION);
            m_barAnimator.start();
        }
    }
}
