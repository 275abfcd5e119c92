/*
 * Base fragment for each personal-zone trail list tab. A subclass constructor sets the tab type,
 * the base onCreate builds the trail adapter, list helper and title from it, and the subclass then
 * supplies a ViewAdapter. onCreateView inflates the layout, wires the RecyclerView and hands the
 * adapter, view adapter and root view to TrailListCommonHelper. The fragment implements the
 * helper's interface, so it receives lists through setListOfTrails and header text through
 * updateHeader. Lifecycle callbacks are forwarded to the view adapter.
 */
package com.renvevik.client.activities.privatearea;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.client.ImageProvider;
import com.renvevik.client.R;
import com.renvevik.client.activities.PersonalZoneActivity;
import com.renvevik.client.activities.selecttrail.SelectTrailAdapter;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.TrailListCommonHelper;
import com.renvevik.client.views.ListDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PersonalZoneFragment extends Fragment implements SelectTrailAdapter.IOnTrailClickListener,
        TrailListCommonHelper.ITrailListInterface {
    /**
     * Null until a subclass's onCreate assigns it; onCreateView, onResume and onPause call it
     * without a null check, while both destroy callbacks check for null.
     */
    protected ViewAdapter m_viewAdapter = null;
    protected PersonalZoneFragmentType m_item;
    protected SelectTrailAdapter m_adapter;
    protected View mRootView;
    private TrailListCommonHelper m_trailListHelper;
    private String m_title = "";
    /**
     * The header text last shown; updateHeader compares against it so the header views change only
     * when the text differs.
     */
    private String m_current_title = "";
    private boolean m_enable_header = false;

    public PersonalZoneFragmentType getItemType() {
        return m_item;
    }

    public String getTitle() {
        return m_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_adapter = new SelectTrailAdapter(this, ImageProvider.getInstance().getImageLoader());
        // Relies on m_item having been set by the subclass constructor; a null type throws a
        // NullPointerException here.
        m_trailListHelper = new TrailListCommonHelper(m_item.toString(), this);
        m_title = getString(m_item.m_title);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        m_viewAdapter.onCreateView(getActivity());
        mRootView = inflater.inflate(R.layout.personal_zone_fragment, container, false);
        final RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.trailListView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mRootView.getContext()));
        // The scroll listener is attached only when the header is enabled, so setEnableHeader has
        // to be called before the view is created.
        if (m_enable_header) {
            recyclerView.addOnScrollListener(m_adapter.getScrollLitener());
        }
        recyclerView.setAdapter(m_adapter);
        recyclerView.addItemDecoration(new ListDecoration(getActivity(), R.drawable.devider_of_trail_list, getResources().getDimensionPixelSize(R.dimen.trail_list_devider_space)));
        // Called last, so the helper receives a root view whose list already has its adapter and
        // decoration.
        m_trailListHelper.onCreateView(m_adapter, m_viewAdapter, mRootView);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        m_viewAdapter.onResume();
        Log.d(m_item.toString(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
        Log.d(m_item.toString(), "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != m_viewAdapter)
            m_viewAdapter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != m_viewAdapter)
            m_viewAdapter.onDestroy();
    }

    @Override
    public void setListOfTrails(ArrayList<Object> items, String firstHeaderText) {
        m_adapter.setItems(items);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void doWhenChangeVisibilityOfListAndProgresBar(boolean mListVisible) {

    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public void onClickTrail(JSONObject trailIdentifier) {
        // The helper is told of the selection first; navigation to details happens only when the
        // host is a PersonalZoneActivity, and is skipped when getActivity returns null after
        // detachment.
        m_trailListHelper.invokeEventTrailListItemSelecetd(trailIdentifier);
        Activity act = getActivity();
        if (null != act && PersonalZoneActivity.class.isInstance(act)) {
            ((PersonalZoneActivity) (act)).goToDetails();
        }
    }

    @Override
    public void updateHeader(String text) {
        if (m_enable_header) {
            // Example: with the header enabled, passing "A" twice redraws the header once, and
            // passing "" hides the header container and clears its text.
            if (m_current_title == null || !m_current_title.equals(text)) {
                m_current_title = text;
                setVisibleHeader(!m_current_title.isEmpty());
                setTextHeader(m_current_title);
            }
        }
    }

    private void setTextHeader(String text) {
        // mRootView is assigned in onCreateView, so header calls made before then would fail.
        TextView header = (TextView) mRootView.findViewById(R.id.select_list_view_header);
        header.setText(text);
    }

    public void setVisibleHeader(boolean visibility) {
        Log.d(this.getClass().getSimpleName(), "setVisibleHeader " + visibility);
        // GONE rather than INVISIBLE, so a hidden header takes no layout space.
        mRootView.findViewById(R.id.toolbarHeaderConteiner).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    protected void setEnableHeader(boolean enableHeader) {
        m_enable_header = enableHeader;
    }
}
