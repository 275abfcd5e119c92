/*
 * Shows the trail categories screen, with all data and navigation decided by a controller reached
 * through a ViewAdapter bound to TrailCategoriesController. When the controller sends
 * "ActionSetModel" with JSON, the JSON is parsed into a CategoryModel and shown in a RecyclerView:
 * row 0 pairs the map and personal-zone tiles, and each later row holds one category. Taps on
 * category rows and on the activity's menu popup go back to the controller as events with
 * parameters. The controller then answers with "ActionGoTo", which navigates through the host
 * activity, or with "ActionShowDialogNoLocation", which shows a dialog that only its Cancel button
 * can close. Events are hooked and callbacks registered in onCreateView, after onCreate has built
 * the adapter and ViewAdapter, and onResume empties the list before resuming the ViewAdapter.
 */
package com.renvevik.client.activities.selecttrail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.renvevik.client.ImageProvider;
import com.renvevik.client.R;
import com.renvevik.client.activities.CategoriesActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.views.ListDecoration;
import com.renvevik.client.views.MenuPopup;
import com.renvevik.client.views.MessageDialogFragment;
import com.renvevik.client.views.NetworkImageViewWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends FragmentWithoutTitle<SelectTrailsFragmentsType> {

    private static final String TAG = CategoriesFragment.class.getSimpleName();

    /**
     * Event name sent to the controller when a category row is tapped; it must match the name the
     * controller listens for.
     */
    private static final String EVENT_CATEGORY_LIST_ITEM_CLICK = "EventCategoryListItemClick";
    /**
     * Controller action that carries a new category model as its JSON argument.
     */
    private static final String ACTION_SET_MODEL = "ActionSetModel";

    /**
     * Host activity used as the navigation and dialog target; stays null when the core is not
     * initialised, and then navigation and dialog display are skipped.
     */
    private ISearchTrailCommonInterface m_goToInterface = null;

    private CategoriesAdapter m_adapter = null;
    private ViewAdapter m_viewAdapter = null;
    /**
     * Hooked in onCreateView and fired by the adapter's ICategories callback, so it is only in
     * place once the view exists and rows can be tapped.
     */
    private ViewAdapter.EventWithArg m_eventSelectCategory;

    /**
     * The "searching for location" dialog while one exists; the show-dialog action reuses it, and
     * ActionGoTo dismisses it and sets it back to null.
     */
    private MessageDialogFragment m_dialog;
    /**
     * Fired by the dialog's Cancel button.
     */
    private ViewAdapter.EventNoArgs m_eventClickOnCancel;
    /**
     * Fired from the menu popup, with the chosen view name as its value.
     */
    private ViewAdapter.EventWithArg m_eventClickOnMenuItem;

    public CategoriesFragment() {
        super();
        setItemFragment(SelectTrailsFragmentsType.CategoriesFragment);
    }

    /**
     * The cast throws ClassCastException if the core is initialised and the activity does not
     * implement ISearchTrailCommonInterface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        if (isCoreInit()) {
            m_goToInterface = (ISearchTrailCommonInterface) activity;
        } else {
            m_goToInterface = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.d(TAG, "onCreate");
        ImageLoader imageLoader = ImageProvider.getInstance().getImageLoader();
        // The callback turns a tapped tile's key into the parameter "category" and fires the
        // select event, so a tile with key k sends category=k to the controller; it always returns
        // true.
        m_adapter = new CategoriesAdapter(imageLoader, new ICategories() {
            @Override
            public boolean goToSelectTrailList(String categoryKey) {
                EventParamsBuilder eventParamsBuilder = EventParamsBuilder.create();
                eventParamsBuilder.addParams("category", categoryKey);
                m_eventSelectCategory.setParams(eventParamsBuilder.build());
                m_eventSelectCategory.notifyEvent();
                return true;
            }
        });
        // The lifecycle methods below forward onResume, onPause, onDestroyView and onDestroy to
        // this adapter, so the controller follows the fragment's lifecycle.
        m_viewAdapter = new ViewAdapter(ControllerNames.TrailCategoriesController, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ViewAdapter is told the view is being created before any event is hooked or action
        // callback registered below.
        m_viewAdapter.onCreateView(getActivity());
        View rootView = inflater.inflate(R.layout.categories_fragment, container, false);
        final RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.categoryListView);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recycler.setAdapter(m_adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // Spaces the rows apart by the divider dimension.
        recycler.addItemDecoration(new ListDecoration(getResources().getDimensionPixelSize(R.dimen.trail_category_devider_space)));

        // Events are hooked again on every onCreateView, so the fields always point at the
        // ViewAdapter's current hooks.
        m_eventSelectCategory = m_viewAdapter.hookEventWithArgs(EVENT_CATEGORY_LIST_ITEM_CLICK);
        m_eventClickOnMenuItem = m_viewAdapter.hookEventWithArgs("EventClickOnMenuItem");
        m_eventClickOnCancel = m_viewAdapter.hookEventNoArgs("EventDialogNoLocationCancel");

        // Replaces the whole list with the controller's model and scrolls back to the first row.
        // If the JSON lacks a required field, the CategoryModel constructor throws before
        // setCategories runs, so the exception is only logged and the list shown stays unchanged.
        m_viewAdapter.registerUIThreadActionCallback(ACTION_SET_MODEL, new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                try {
                    CategoriesAdapter.CategoryModel model = new CategoriesAdapter.CategoryModel(param);
                    m_adapter.setCategories(model);
                    m_adapter.notifyDataSetChanged();
                    recycler.smoothScrollToPosition(0);
                } catch (JSONException ex) {
                    Log.e(TAG, "action Name: " + actionName + " message exception: " + ex.getMessage(), ex);
                }
            }
        });
        // Any open location dialog is dismissed first, and m_dialog is cleared so the next
        // show-dialog action builds a new one. The "value" string then picks the screen; a missing
        // value defaults to "" and, like any unknown value, matches no case, so nothing navigates.
        m_viewAdapter.registerUIThreadActionCallback("ActionGoTo", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "actionName: " + actionName + "patrams: " + param);
                if (m_dialog != null) {
                    Presenter.getInstance().desmissDialog(m_dialog);
                }
                m_dialog = null;
                if (m_goToInterface != null) {
                    switch (param.optString("value", "")) {
                        case "TrailListView":
                            m_goToInterface.goToSelectTrailList();
                            break;
                        case "SettingsView":
                            m_goToInterface.goToSettings();
                            break;
                        case "PersonalZoneView":
                            m_goToInterface.goToPersonalZone();
                            break;
                        case "NavigationView":
                            m_goToInterface.goToNavigationView();
                            break;
                    }
                }
            }
        });
        // Builds the dialog only when none exists and otherwise shows the same one again. Its
        // Cancel button sends EventDialogNoLocationCancel to the controller.
        m_viewAdapter.registerUIThreadActionCallback("ActionShowDialogNoLocation", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(TAG, "actionName: " + actionName);
                if (m_dialog == null) {
                    m_dialog = MessageDialogFragment.createMessageDialogFragment(getString(R.string.trail_categories_searching_for_location_title), "", getString(R.string.common_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_eventClickOnCancel.notifyEvent();
                                }
                            });
                }
                // With cancelable set to false, back presses and outside taps leave the dialog
                // open, so the Cancel button or a later ActionGoTo is the only way it closes.
                m_dialog.setCancelable(false);
                if (m_goToInterface != null) {
                    m_goToInterface.showMessageDialog(m_dialog);
                }
            }
        });
        // Turns off the action bar's custom view while this screen is shown; the cast needs the
        // host to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
        }
        return rootView;
    }

    /**
     * The menu popup listener is set only when the host is a CategoriesActivity. The list is then
     * emptied and the ViewAdapter resumed, so the rows that come back are filled from models the
     * controller sends from then on.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && CategoriesActivity.class.isInstance(activity)) {
            ((CategoriesActivity) activity).setMenuPopupClickListener(new MenuPopup.IOnClickListener() {
                @Override
                public void onClick(MenuPopup.PopupItem item) {
                    // PersonalZone maps to "PersonalZoneView" and MapView maps to
                    // "NavigationView"; every other popup item maps to "SettingsView". These are
                    // value strings that the ActionGoTo switch handles.
                    EventParamsBuilder paramsBuilder = EventParamsBuilder.create();
                    switch (item) {
                        case PersonalZone:
                            paramsBuilder.addValue("PersonalZoneView");
                            break;
                        case MapView:
                            paramsBuilder.addValue("NavigationView");
                            break;
                        default:
                            paramsBuilder.addValue("SettingsView");
                            break;
                    }
                    m_eventClickOnMenuItem.setParams(paramsBuilder.build());
                    m_eventClickOnMenuItem.notifyEvent();
                }
            });
        }
        // clear empties only the single-category rows. If a model was set before, the map and
        // personal-zone row stays, because getSize still counts m_map.
        m_adapter.clear();
        m_adapter.notifyDataSetChanged();
        m_viewAdapter.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check because m_viewAdapter is only assigned in onCreate.
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroy();
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_viewAdapter != null) {
            m_viewAdapter.onDestroyView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.categories_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Row 0 is always the double row, holding the map and personal-zone tiles, and row p > 0 shows
     * categories[p - 1]. With a map and three categories, getItemCount gives 4 and position 2
     * binds categories.get(1). The model object is created once here and refilled by
     * setCategories, so the list instance the rows read from never changes.
     */
    public static class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int SINGL_ITEM = 1;
        private static final int DOUBLE_ITEM = 2;

        private ICategories m_interfaceSelected;
        private CategoryModel m_model = new CategoryModel();
        private ImageLoader m_imageLoader;

        public CategoriesAdapter(ImageLoader imageLoader, ICategories iCategorySelected) {
            m_imageLoader = imageLoader;
            m_interfaceSelected = iCategorySelected;
        }

        public void setCategories(CategoryModel model) {
            m_model.setModel(model);
        }

        public void clear() {
            m_model.clear();
        }

        @Override
        public int getItemCount() {
            return m_model.getSize();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on position, so row 0 always gets the double layout and
            // every other row the single layout.
            return (position > 0) ? SINGL_ITEM : DOUBLE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder categoryHolder, int position) {
            if (position > 0) {
                CategoryItem item = m_model.getCategories().get(position - 1);
                ((CategoryHolder) categoryHolder).fillView(item.m_key, item.m_categoryName, item.m_urlImage, item.m_selected, m_imageLoader);
            } else {
                // The double row counts as selected if either half is selected. Both halves then
                // get the same flag, so both show the selection mark and the row takes the
                // selected height.
                boolean selected = m_model.getMap().m_selected || m_model.getPersonalZone().m_selected;
                ((DoubleCategoryHolder) categoryHolder).fillView(m_model.getMap(), m_model.getPersonalZone(), selected, m_imageLoader);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int typeItem) {
            RecyclerView.ViewHolder holder;
            if (typeItem == SINGL_ITEM) {
                holder = new CategoryHolder(LayoutInflater.from(parentView.getContext()).inflate(R.layout.category_item, parentView, false), m_interfaceSelected);
            } else {
                holder = new DoubleCategoryHolder(LayoutInflater.from(parentView.getContext()).inflate(R.layout.double_category_item, parentView, false), m_interfaceSelected);
            }
            return holder;
        }

        /**
         * Not a RecyclerView holder: it wraps one category tile and is used both by single rows
         * and by each half of the double row. The click listener is set once and reads m_key when
         * clicked, so a recycled view reports the key that fillView bound last.
         */
        private static class CategoryViewHolder {
            private ICategories m_interfaceSelected;
            private TextView m_categoryName;
            private NetworkImageViewWrapper m_image;
            private View m_imageSelected;
            private String m_key;

            public CategoryViewHolder(View itemView, ICategories interfaceSelected) {
                m_interfaceSelected = interfaceSelected;
                m_categoryName = (TextView) itemView.findViewById(R.id.categoryText);
                m_image = new NetworkImageViewWrapper(itemView.findViewById(R.id.categoryImage));
                m_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                m_imageSelected = itemView.findViewById(R.id.categoryImageSelected);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null callback makes tile taps do nothing.
                        if (m_interfaceSelected != null) {
                            Log.d(TAG, "key: " + m_key);
                            m_interfaceSelected.goToSelectTrailList(m_key);
                        }
                    }
                });
            }

            /**
             * Stores the key used by the click listener, then sets the name and image and shows
             * the selection mark only when selected is true.
             */
            public void fillView(String key, String categoryName, String urlImage, boolean selected, ImageLoader imageLoader) {
                m_key = key;
                m_categoryName.setText(categoryName);
                m_image.setImageUrl(urlImage, imageLoader);
                if (selected) {
                    m_imageSelected.setVisibility(View.VISIBLE);
                } else {
                    m_imageSelected.setVisibility(View.GONE);
                }
            }
        }

        private static class CategoryHolder extends RecyclerView.ViewHolder {
            private CategoryViewHolder m_viewHolder;

            public CategoryHolder(View itemView, ICategories interfaceSelected) {
                super(itemView);
                m_viewHolder = new CategoryViewHolder(itemView, interfaceSelected);
            }

            public void fillView(String key, String categoryName, String urlImage, boolean selected, ImageLoader imageLoader) {
                m_viewHolder.fillView(key, categoryName, urlImage, selected, imageLoader);
                // The row's height is written straight into its layout params, picking the
                // selected or not-selected dimension on each bind, because a recycled row may
                // carry the other height.
                if (selected) {
                    itemView.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.trail_category_selected_height);
                } else {
                    itemView.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.trail_category_not_selected_height);
                }
            }
        }

        private static class DoubleCategoryHolder extends RecyclerView.ViewHolder {
            private CategoryViewHolder m_right;
            private CategoryViewHolder m_left;

            /**
             * Both halves get the same ICategories, so a tap on either tile goes through the same
             * callback with that tile's own key.
             */
            public DoubleCategoryHolder(View itemView, ICategories interfaceSelected) {
                super(itemView);
                m_left = new CategoryViewHolder(itemView.findViewById(R.id.categoryLeft), interfaceSelected);
                m_right = new CategoryViewHolder(itemView.findViewById(R.id.categoryRight), interfaceSelected);
            }

            /**
             * Both tiles receive the combined selected flag from onBindViewHolder, not their own
             * m_selected.
             */
            public void fillView(CategoryItem left, CategoryItem right, boolean selected, ImageLoader imageLoader) {
                m_left.fillView(left.getKey(), left.getCategoryName(), left.getUrlImage(), selected, imageLoader);
                m_right.fillView(right.getKey(), right.getCategoryName(), right.getUrlImage(), selected, imageLoader);
                if (selected) {
                    itemView.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.trail_category_selected_height);
                } else {
                    itemView.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.trail_category_not_selected_height);
                }
            }
        }

        /**
         * Built either empty, with no map or personal zone and no categories, or from controller
         * JSON. setModel refills the adapter's one instance in place.
         */
        public static class CategoryModel {

            private CategoryItem m_map;

            private CategoryItem m_personalZone;

            private ArrayList<CategoryItem> m_categories;

            public CategoryModel() {
                m_categories = new ArrayList<>();
            }

            public CategoryModel(JSONObject json) throws JSONException {
                // The JSON must contain "map", "personalZone" and "categories". Each entry needs
                // key, displayName, imageUrl and isSelected, or the get* reads throw
                // JSONException.
                JSONObject category = json.getJSONObject("map");
                m_map = new CategoryItem(category.getString("key"), category.getString("displayName"), category.getString("imageUrl"), category.getBoolean("isSelected"));
                category = json.getJSONObject("personalZone");
                m_personalZone = new CategoryItem(category.getString("key"), category.getString("displayName"), category.getString("imageUrl"), category.getBoolean("isSelected"));
                JSONArray jsonCategories = json.getJSONArray("categories");
                m_categories = new ArrayList<>(jsonCategories.length());
                for (int i = 0; i < jsonCategories.length(); ++i) {
                    category = jsonCategories.getJSONObject(i);
                    Log.d(TAG, "category: " + category);
                    m_categories.add(new CategoryItem(category.getString("key"), category.getString("displayName"), category.getString("imageUrl"), category.getBoolean("isSelected")));
                }
            }

            /**
             * Takes the map and personal-zone items by reference but copies the category entries
             * into this model's own list, so the list instance returned by getCategories stays the
             * same.
             */
            public void setModel(CategoryModel model) {
                m_map = model.m_map;
                m_personalZone = model.m_personalZone;
                m_categories.clear();
                m_categories.addAll(model.m_categories);
            }

            public CategoryItem getMap() {
                return m_map;
            }

            public CategoryItem getPersonalZone() {
                return m_personalZone;
            }

            public ArrayList<CategoryItem> getCategories() {
                return m_categories;
            }

            /**
             * Adds one row for the double row when m_map is set; for example, three categories
             * plus a map give 4. The personal zone is not counted, but row 0 reads both it and the
             * map.
             */
            public int getSize() {
                int size = m_categories.size();
                size += (m_map == null) ? 0 : 1;
                return size;
            }

            /**
             * Leaves m_map and m_personalZone untouched, so the size after clear is 0 or 1.
             */
            public void clear() {
                m_categories.clear();
            }
        }

        /**
         * Holds one tile's data. m_selected has no setter and is read directly by the adapter,
         * which is in the same outer class.
         */
        public static class CategoryItem {
            private String m_key = null;
            private String m_categoryName = null;
            private String m_urlImage = null;
            private boolean m_selected = false;

            public CategoryItem(String key, String categoryName, String urlImage, boolean selected) {
                m_key = key;
                m_categoryName = categoryName;
                m_urlImage = urlImage;
                m_selected = selected;
            }

            public String getCategoryName() {
                return m_categoryName;
            }

            public String getUrlImage() {
                return m_urlImage;
            }

            public void setCategoryName(String categoryName) {
                m_categoryName = categoryName;
            }

            public void setUrlImage(String urlImage) {
                m_urlImage = urlImage;
            }

            public String getKey() {
                return m_key;
            }

            public void setKey(String key) {
                m_key = key;
            }
        }

    }

    /**
     * Called by a tapped tile with its key; the tile ignores the returned value.
     */
    public interface ICategories {
        boolean goToSelectTrailList(String categoryKey);
    }
}
