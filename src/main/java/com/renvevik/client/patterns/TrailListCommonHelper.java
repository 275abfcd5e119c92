/*
 * Drives a trail list screen from a ViewAdapter. onCreateView hooks two outgoing events and
 * registers UI-thread callbacks for five named actions, and each action switches the list,
 * progress bar and error views inside the given root view. ActionSetModel turns grouped JSON into
 * a flat list of header strings and TrailItem objects and hands it to the owner through
 * ITrailListInterface. The same interface hears every list and progress bar switch and supplies
 * the activity for ActionGoTo. onCreateView must run first, because the other public methods need
 * the root view or the hooked event that it stores.
 */
package com.renvevik.client.patterns;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.selecttrail.SelectTrailAdapter;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.traildetails.TrailItem;
import com.renvevik.client.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailListCommonHelper {

    /**
     * Log tag for the debug output of the action callbacks.
     */
    private final String m_tag;

    protected SelectTrailAdapter m_adapter;
    protected ViewAdapter m_viewAdapter = null;

    private ViewAdapter.EventNoArgs m_eventNoTrailsButtonPressed;
    private ViewAdapter.EventWithArg m_eventTrailListItemSelecetd;
    /**
     * Root view for every widget lookup; it is null until onCreateView.
     */
    private View mRootView = null;

    /**
     * The visibility and ActionGoTo paths call this without a null check, so it must be non-null
     * for them, while setListOfTrails checks for null first.
     */
    private ITrailListInterface m_trailListInterface;

    public TrailListCommonHelper(String tag, ITrailListInterface trailListInterface) {
        m_tag = tag;
        m_trailListInterface = trailListInterface;
    }

    /**
     * Implemented by the owning screen: it receives the parsed rows and the first group's header,
     * hears each list and progress bar switch, and returns the activity that goTo uses, or null.
     */
    public interface ITrailListInterface {
        void setListOfTrails(ArrayList<Object> trailList, String mainHeaderText);

        void doWhenChangeVisibilityOfListAndProgresBar(boolean visible);
        @Nullable
        Activity getCurrentActivity();
    }

    public void onCreateView(SelectTrailAdapter adapter, ViewAdapter viewAdapter, View rootView) {
        m_adapter = adapter;
        m_viewAdapter = viewAdapter;

        mRootView = rootView;

        // The hooked event handles are kept so that item selection and the not-found button can
        // fire them later.
        m_eventTrailListItemSelecetd = m_viewAdapter.hookEventWithArgs("EventTrailListItemSelected");
        m_eventNoTrailsButtonPressed = m_viewAdapter.hookEventNoArgs("EventNoTrailsButtonPressed");

        // ActionShowWait hides the list and the error views and shows the progress bar.
        m_viewAdapter.registerUIThreadActionCallback("ActionShowWait", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(m_tag, "action name: " + actionName);
                setListVisibleAndHideProgresBar(false);
                setVisibleErrorNotFoundTrailsViews(false);
                Log.d(m_tag, "action name: " + actionName);
            }
        });

        // ActionShowError first shows the list and hides the progress bar, then
        // showErrorNotFoundTrailsViews hides the list again, so only the error views stay visible.
        m_viewAdapter.registerUIThreadActionCallback("ActionShowError", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(m_tag, "action name: " + actionName + "param: " + param);
                setListVisibleAndHideProgresBar(true);
                showErrorNotFoundTrailsViews(param);
            }
        });

        // ActionSetModel fills the list from param, then shows it and hides the progress bar and
        // the error views.
        m_viewAdapter.registerUIThreadActionCallback("ActionSetModel", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(m_tag, "action name: " + actionName + "param: " + param);
                setListOfTrails(param);
                setListVisibleAndHideProgresBar(true);
                setVisibleErrorNotFoundTrailsViews(false);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowList", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String actionName) {
                Log.d(m_tag, "action name: " + actionName);
                setListVisibleAndHideProgresBar(true);
                setVisibleErrorNotFoundTrailsViews(false);
            }
        });

        // A missing "value" becomes an empty string, which matches no place in goTo.
        m_viewAdapter.registerUIThreadActionCallback("ActionGoTo", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                String place = param.optString("value", "");

                goTo(place);
            }
        });
    }

    private void setListOfTrails(JSONObject param) {
        // optBoolean returns false when the key is absent, so the list scrolls to the top only
        // when asked.
        boolean scrollToTop = param.optBoolean("scrollToTop");
        if (scrollToTop) {
            ((RecyclerView) mRootView.findViewById(R.id.trailListView)).scrollToPosition(0);
        }


        // Example: groups A with two items and B with one item give mainHeaderText "A" and rows
        // [A1, A2, "B", B1]. The first group's header is returned on its own, not inserted as a
        // row.
        JSONArray jsonArray = param.optJSONArray("listItemGroup");
        ArrayList<Object> trailList = new ArrayList<>();
        String mainHeaderText = "";
        for (int i = 0; i < jsonArray.length(); i++) {

            String headerText = jsonArray.optJSONObject(i).optString("groupHeaderText", "");
            JSONArray items = jsonArray.optJSONObject(i).optJSONArray("items");

            if (i == 0) {
                mainHeaderText = headerText;
            } else {
                trailList.add(headerText);
            }

            for (int j = 0; j < items.length(); j++) {
                // Each item is built with its own group's header text, including items of the
                // first group.
                trailList.add(TrailItem.createTrailFromJSON(items.optJSONObject(j), headerText));
            }
        }

        if (m_trailListInterface != null) {
            m_trailListInterface.setListOfTrails(trailList, mainHeaderText);
        }
    }

    public void setListVisibleAndHideProgresBar(boolean showList) {
        setListVisible(showList);

        // The list and the progress bar are always opposite: the bar is GONE when the list shows
        // and VISIBLE otherwise; the owner is told afterwards.
        mRootView.findViewById(R.id.trailListProgBar).setVisibility(showList ? View.GONE : View.VISIBLE);

        m_trailListInterface.doWhenChangeVisibilityOfListAndProgresBar(showList);
    }

    private void showErrorNotFoundTrailsViews(JSONObject param) {
        setListVisible(false);
        setVisibleErrorNotFoundTrailsViews(true);

        String messageText = param.optString("messageText", "");
        String buttonText = param.optString("buttonText", "");

        ((TextView) mRootView.findViewById(R.id.textViewNotFoundMessage)).setText(messageText);

        Button btn = (Button) mRootView.findViewById(R.id.buttonNotFoundTrails);
        // An empty or missing buttonText hides the button with INVISIBLE, so it keeps its layout
        // space. Each error replaces the earlier click listener.
        btn.setVisibility(TextUtils.isEmpty(buttonText) ? View.INVISIBLE : View.VISIBLE);
        btn.setText(buttonText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_eventNoTrailsButtonPressed.notifyEvent();
            }
        });
    }

    public void setVisibleErrorNotFoundTrailsViews(boolean visitble) {
        // INVISIBLE rather than GONE keeps the error container's space, while the list uses GONE.
        mRootView.findViewById(R.id.trail_list_error_conteiner).setVisibility(visitble ? View.VISIBLE : View.INVISIBLE);
    }


    public void setListVisible(boolean showList) {
        mRootView.findViewById(R.id.trailListView).setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    /**
     * The params are set before notifying, so the event goes out with this JSON.
     */
    public void invokeEventTrailListItemSelecetd(JSONObject invokeWith) {
        m_eventTrailListItemSelecetd.setParams(invokeWith);
        m_eventTrailListItemSelecetd.notifyEvent();
    }

    /**
     * Only "Login" is handled, by calling Utils.loguot with the activity and true. Any other
     * place, or a null activity, does nothing.
     */
    private void goTo(String place) {
        Activity activity = m_trailListInterface.getCurrentActivity();

        if (activity != null) {
            if (place.equals("Login")) {
                Utils.loguot(activity, true);
            }
        }
    }
}
