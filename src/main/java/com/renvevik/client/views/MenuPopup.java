/*
 * Builds full-screen popup menus. The public createMenu overloads and createMapMenu wrap PopupItem
 * constants and a click listener in a MenuPopupAdapter. The private createMenu inflates the menu
 * layout, attaches the adapter to a vertical RecyclerView, sizes the content box to fit all rows
 * and returns the configured PopupWindow for the caller to show. Each row's look and clickability
 * follow the enabled flag stored on the enum constant itself, and that flag persists across menus
 * because each enum constant is a single shared instance.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.client.R;

import java.util.List;

public class MenuPopup {
    //region Public
    public static PopupWindow createMenu(Context context, IOnClickListener onClikListener, PopupItem... items) {
        MenuPopupAdapter adapter = new MenuPopupAdapter(onClikListener, items);
        return createMenu(context, adapter);
    }

    public static PopupWindow createMenu(Context context, IOnClickListener onClikListener, List<PopupItem> items) {
        // The list is copied into an array so that both overloads feed the same adapter
        // constructor.
        MenuPopupAdapter adapter = new MenuPopupAdapter(onClikListener, items.toArray(new PopupItem[items.size()]));
        return createMenu(context, adapter);
    }
    public static PopupWindow createMapMenu(Context context, IOnClickListener onClikListener, boolean isStopNavigationAndShowTrailEnable) {
        PopupItem stopNav = PopupItem.StopNav;
        // This changes the shared StopNav constant, so its enabled state carries into any later
        // menu that includes StopNav until it is set again.
        stopNav.setEnable(isStopNavigationAndShowTrailEnable);
        // The map menu always has three rows in this order: personal zone, stop navigation,
        // settings.
        MenuPopupAdapter adapter = new MenuPopupAdapter(onClikListener, new PopupItem[]{PopupItem.PersonalZone, stopNav, PopupItem.SettingItem});
        return createMenu(context, adapter);
    }
    //endregion
    //region Private
    private static PopupWindow createMenu(Context context, MenuPopupAdapter adapter) {
        View popupMenu = LayoutInflater.from(context).inflate(R.layout.menu_layout, null);
        final PopupWindow popupWindow = new PopupWindow(context);

        RecyclerView recyclerView = (RecyclerView)popupMenu.findViewById(R.id.popup_menu_recyclerview);
        // Fixed size fits here because the content height is set explicitly from the item count
        // below.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        recyclerView.setVerticalScrollBarEnabled(false);

        ViewGroup.LayoutParams params = popupMenu.findViewById(R.id.popup_menu_content).getLayoutParams();
        // The height is (row height in pixels + 2) times the row count; with 48 px rows and three
        // items, the box is (48 + 2) * 3 = 150 px, so every row shows without scrolling.
        params.height = ((context.getResources().getDimensionPixelSize(R.dimen.popup_menu_item_height) + 2)) * adapter.getItemCount();
        popupMenu.findViewById(R.id.popup_menu_content).setLayoutParams(params);

        // The popup window covers the whole screen, so a tap on the background view outside the
        // menu content dismisses it.
        popupMenu.findViewById(R.id.popup_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Being focusable lets the popup take touch and key input, such as back, while it is
        // shown.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupMenu);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        return popupWindow;
    }
    //endregion
    //region ADAPTER
    public static class MenuPopupAdapter extends RecyclerView.Adapter<MenuPopupItemHolder> {
        private PopupItem[] m_items = null;
        private MenuPopup.IOnClickListener m_onClick;

        public MenuPopupAdapter(MenuPopup.IOnClickListener onClick, PopupItem[] items) {
            m_onClick = onClick;
            m_items = items;
        }

        @Override
        public int getItemCount() {
            // A null array gives zero rows.
            return m_items != null ? m_items.length : 0;
        }

        @Override
        public void onBindViewHolder(MenuPopupItemHolder holder, int position) {
            // The item is captured for each bind, but isEnable is read when the row is tapped, so
            // disabled rows ignore taps, and a null listener makes every row ignore taps.
            final PopupItem item = m_items[position];
            holder.updateHolder(item);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_onClick != null && item.isEnable) {
                        m_onClick.onClick(item);
                    }
                }
            });
        }

        @Override
        public MenuPopupItemHolder onCreateViewHolder(ViewGroup parentView, int typeItem) {
            return new MenuPopupItemHolder(LayoutInflater.from(parentView.getContext()).inflate(R.layout.menu_item_layout, parentView, false));
        }
    }
    //endregion
    //region HOLDER
    public static class MenuPopupItemHolder extends RecyclerView.ViewHolder {
        private ImageView m_icon;
        private TextView m_text;

        public MenuPopupItemHolder(View itemView) {
            super(itemView);
            m_icon = (ImageView)itemView.findViewById(R.id.menu_item_icon);
            m_text = (TextView)itemView.findViewById(R.id.menu_item_text);
        }

        /**
         * The icon resource is reloaded on every bind, so any tint left by an earlier item in a
         * recycled holder is replaced before the enabled check runs.
         */
        public void updateHolder(PopupItem item) {
            m_icon.setImageResource(item.m_drawableRes);
            m_text.setText(item.m_stringRes);
            m_text.setEnabled(item.isEnable);
            if (item.isEnable) {
                m_icon.clearColorFilter();
                m_icon.getDrawable().clearColorFilter();
            }
            else {
                // mutate gives this drawable its own state, so the disabled tint does not spread
                // to other drawables loaded from the same resource.
                Drawable icon = DrawableCompat.wrap(m_icon.getDrawable().mutate());
                DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(m_icon.getContext(), R.color.text_color_in_menu));
                m_icon.setImageDrawable(icon);
            }
            m_icon.setEnabled(item.isEnable);
            ((View)m_icon.getParent()).setEnabled(item.isEnable);
        }
    }
    //endregion
    //region CLASS INTERFACE
    public enum PopupItem {
        SettingItem(R.drawable.settings, R.string.common_settings),
        StopNav(R.drawable.stop_nav, R.string.menu_stop_navigation),
        MapView(R.drawable.map_view, R.string.menu_map_view),
        PersonalZone(R.drawable.personal_zone, R.string.menu_personal_zone),
        ShowTrail(R.drawable.show_trail, R.string.menu_show_trail),
        TrailPlanning(R.drawable.show_trail, R.string.menu_trail_planning)
        ;

        private final int m_drawableRes;
        private final int m_stringRes;
        /**
         * Defaults to true and changes only through setEnable.
         */
        private boolean isEnable = true;

        private PopupItem(@DrawableRes int drawableRes, @StringRes int stringRes) {
            m_drawableRes = drawableRes;
            m_stringRes = stringRes;
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
        }
    }

    public interface IOnClickListener {
        void onClick(PopupItem item);
    }
    //endregion
}
