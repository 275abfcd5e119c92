/*
 * Builds a small popup holding one tinted button with the given caption and click listener, and
 * shows it either near a screen point or centred in the window. Both methods build the popup the
 * same way and differ only in the showAtLocation call. Each returns the shown window, which the
 * caller keeps in order to dismiss it.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvevik.client.R;

public class PopupItemLocation {

    public static PopupWindow createAndShow(
            Context context,
            View rootView,
            int x, int y,
            View.OnClickListener onClick,
            String text
    ) {
        // Inflated with no parent, so its size comes from the WRAP_CONTENT values set on the
        // window below.
        View popupMenu = LayoutInflater.from(context).inflate(R.layout.location_item, null);

        PopupWindow popupWindow = new PopupWindow(context);

        AppCompatButton selectLocationBtn = (AppCompatButton) popupMenu.findViewById(R.id.select_location_btn);

        selectLocationBtn.setSupportBackgroundTintList(
                ContextCompat.getColorStateList(context, R.color.btn_color_list_white_light_grey));
        // MULTIPLY combines the tint colours with the button's own background rather than
        // replacing it.
        selectLocationBtn.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);

        selectLocationBtn.setText(text);

        selectLocationBtn.setOnClickListener(onClick);

        // Focusable, so the popup takes input focus while it is open.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(popupMenu);

        // Transparent, so only the button's own background shows around the content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.d("FreeNav", "x: " + x + " y: " + y);

        // With NO_GRAVITY the offsets count from the top-left of the window. The popup moves left
        // by half the item width and up by the image top margin, so an x of 500 with a 200 px item
        // width puts its left edge at 400.
        popupWindow.showAtLocation(
                rootView, Gravity.NO_GRAVITY,
                x - context.getResources().getDimensionPixelSize(R.dimen.location_item_width) / 2,
                y - context.getResources().getDimensionPixelSize(R.dimen.location_item_image_top_marge)
        );

        return popupWindow;
    }

    public static PopupWindow createAndShowInCenter(
            Context context,
            View rootView,
            View.OnClickListener onClick,
            String text
    ) {
        View popupMenu = LayoutInflater.from(context).inflate(R.layout.location_item, null);

        PopupWindow popupWindow = new PopupWindow(context);

        AppCompatButton selectLocationBtn = (AppCompatButton) popupMenu.findViewById(R.id.select_location_btn);

        selectLocationBtn.setSupportBackgroundTintList(
                ContextCompat.getColorStateList(context, R.color.btn_color_list_white_light_grey));
        selectLocationBtn.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);

        selectLocationBtn.setText(text);

        selectLocationBtn.setOnClickListener(onClick);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(popupMenu);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // CENTER gravity with zero offsets places the popup in the middle of rootView's window.
        popupWindow.showAtLocation(
                rootView, Gravity.CENTER,
                0, 0
        );

        return popupWindow;
    }
}
