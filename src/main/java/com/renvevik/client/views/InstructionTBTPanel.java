/*
 * Wraps an existing panel view and its image and text children, which the constructor finds once
 * by id, so callers can show or hide the panel, tint its icon and set its text.
 */
package com.renvevik.client.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class InstructionTBTPanel {
    private View m_rootPanel;
    private ImageView m_imageView;
    private TextView m_textView;

    public InstructionTBTPanel(@NonNull View tbt_panel, @IdRes int imageId, @IdRes int textId) {
        m_rootPanel = tbt_panel;
        m_imageView = (ImageView)m_rootPanel.findViewById(imageId);
        m_textView = (TextView)m_rootPanel.findViewById(textId);
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden panel gives up its layout space.
        m_rootPanel.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void setImage(@DrawableRes int resImage, int color) {
        Drawable image = ContextCompat.getDrawable(m_rootPanel.getContext(), resImage);
        // -1 means the drawable is left untinted. As an ARGB int, -1 is opaque white, so passing
        // white also shows the drawable as loaded.
        if (color != -1) {
            image = DrawableCompat.wrap(image);
            DrawableCompat.setTint(image, color);
        }

        m_imageView.setImageDrawable(image);
    }

    public void setText(String text) {
        m_textView.setText(text);
    }
}
