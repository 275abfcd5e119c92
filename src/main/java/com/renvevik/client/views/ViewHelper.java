/*
 * Applies a button background tint from a colour resource, with one overload for image buttons and
 * one for plain buttons.
 */
package com.renvevik.client.views;

import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;

public class ViewHelper {
    public static void setBackgroungTint(@NonNull AppCompatImageButton btn, @ColorRes int colorList) {
        if( btn != null ) {
            // Tints only when running on API level 21 exactly. On every other version the call
            // does nothing, and a null button is ignored.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                btn.setSupportBackgroundTintList(ContextCompat.getColorStateList(btn.getContext(), colorList));
            }
        }
    }

    public static void setBackgroungTint(@NonNull AppCompatButton btn, @ColorRes int colorList) {
        if( btn != null ) {
            // Same rule as the image-button overload: the tint applies only on API 21.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                btn.setSupportBackgroundTintList(ContextCompat.getColorStateList(btn.getContext(), colorList));
            }
        }
    }
}
