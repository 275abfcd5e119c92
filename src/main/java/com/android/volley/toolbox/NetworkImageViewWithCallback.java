package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

/**
 * A NetworkImageView that reports its loads to an INetworkImageLoader: startProgressBar when a
 * request for a new URL begins, then success when the bitmap arrives or failed on an error. It
 * runs the load itself (the same package lets it replace loadImageIfNecessary), so it can hear the
 * image listener.
 */
public class NetworkImageViewWithCallback extends NetworkImageView {
    private String m_url;
    private ImageLoader m_imageLoader;
    private ImageLoader.ImageContainer m_imageContainer;
    private int m_defaultImageId = 0;
    private INetworkImageLoader m_networkImageLoader = null;

    public NetworkImageViewWithCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNetworkImageLoader(INetworkImageLoader networkImageLoader) {
        m_networkImageLoader = networkImageLoader;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        m_url = url;
        m_imageLoader = imageLoader;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        m_defaultImageId = defaultImage;
        super.setDefaultImageResId(defaultImage);
    }

    @Override
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Sizes are not known yet: the load waits for the layout pass.
        if (getWidth() == 0 && getHeight() == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (TextUtils.isEmpty(m_url)) {
            if (m_imageContainer != null) {
                m_imageContainer.cancelRequest();
                m_imageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }
        if (m_imageContainer != null && m_imageContainer.getRequestUrl() != null) {
            if (m_imageContainer.getRequestUrl().equals(m_url)) {
                return;
            }
            m_imageContainer.cancelRequest();
            setDefaultImageOrNull();
        }
        if (m_networkImageLoader != null) {
            m_networkImageLoader.startProgressBar(this);
        }
        m_imageContainer = m_imageLoader.get(m_url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setDefaultImageOrNull();
                if (m_networkImageLoader != null) {
                    m_networkImageLoader.failed(NetworkImageViewWithCallback.this, error.toString());
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // An answer given at once inside a layout pass is set later, so that it does not
                // request a layout from within one.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                // A null bitmap is the placeholder answer given while the request runs.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (m_networkImageLoader != null) {
                        m_networkImageLoader.success(NetworkImageViewWithCallback.this);
                    }
                } else {
                    setDefaultImageOrNull();
                }
            }
        }, wrapWidth ? 0 : getWidth(), wrapHeight ? 0 : getHeight(), getScaleType());
    }

    private void setDefaultImageOrNull() {
        if (m_defaultImageId != 0) {
            setImageResource(m_defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (m_imageContainer != null) {
            m_imageContainer.cancelRequest();
            setImageBitmap(null);
            m_imageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
