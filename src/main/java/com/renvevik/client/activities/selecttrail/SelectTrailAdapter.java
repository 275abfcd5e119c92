/*
 * Shows a single mixed list in which String entries become header rows and TrailItem entries
 * become trail rows. The caller fills it with setItems and then notifies the RecyclerView itself.
 * Tapping a trail row passes that trail's identifier JSON to the listener. The ScrollListener
 * reads the group header stored on the first child's trail holder and passes it to the same
 * listener through updateHeader.
 */
package com.renvevik.client.activities.selecttrail;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.renvevik.client.R;
import com.renvevik.client.traildetails.TrailItem;
import com.renvevik.client.views.TrailItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectTrailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = SelectTrailAdapter.class.getSimpleName();
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    public final static int ITEM_TYPE = 0;
    public final static int HEDEAR_TYPE = 1;
    private ImageLoader m_imageLoader;
    private IOnTrailClickListener m_listener;
    private ScrollListener m_scrollListener = new ScrollListener();

    /**
     * Holds only Strings, which become headers, and TrailItems; an entry of any other type fails
     * the TrailItem cast in onBindViewHolder.
     */
    private List<Object> m_items = new ArrayList<>();

    public ScrollListener getScrollLitener() {
        return m_scrollListener;
    }

    public SelectTrailAdapter(IOnTrailClickListener listener, ImageLoader imageLoader) {
        m_listener = listener;
        m_imageLoader = imageLoader;
    }

    /**
     * Copies the entries into the adapter's own list and does not notify the RecyclerView, so the
     * caller must call a notify method afterwards.
     */
    public void setItems(List<Object> items) {
        m_items.clear();
        m_items.addAll(items);
    }

    public void clearItems() {
        m_items.clear();
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each entry's runtime class, not from its position.
        return (String.class.isInstance(m_items.get(position))) ? HEDEAR_TYPE : ITEM_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = m_items.get(position);
        if (String.class.isInstance(item)) {
            ((HeaderHolder) viewHolder).m_hedear.setText((String) item);
        } else {
            final TrailHolder holder = (TrailHolder) viewHolder;
            final TrailItem trail = (TrailItem) item;
            // The trail's group header text is kept on the holder so the ScrollListener can read
            // it from whichever trail view is the first child.
            holder.m_group_header = trail.getHeaderTextGroup();
            holder.mRootView.fillFromTrail(trail, m_imageLoader);
            // A new listener is set on every bind and captures that bind's trail, so a recycled
            // row reports the trail it shows now.
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_listener.onClickTrail(trail.getTrailIdentifierAsJson());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int TypeView) {
        RecyclerView.ViewHolder holder;
        if (TypeView == HEDEAR_TYPE) {
            Log.d(TAG, "HEDEAR_TYPE");
            holder = new HeaderHolder(LayoutInflater.from(parentView.getContext()).inflate(R.layout.select_trail_header_item, parentView, false));
        } else {
            // Trail rows are TrailItemView instances built in code; the ScrollListener relies on
            // this class to tell trail rows from header rows.
            holder = new TrailHolder(new TrailItemView(parentView.getContext()));
        }
        return holder;
    }

    public static class TrailHolder extends RecyclerView.ViewHolder {
        protected String m_group_header;
        protected TrailItemView mRootView = null;
        protected int m_margingBottom;

        public TrailHolder(View itemView) {
            super(itemView);
            mRootView = (TrailItemView) itemView;
            // The bottom margin the layout sets is saved when the holder is built, so addMarging
            // can restore it after removeMarging has set it to 0.
            m_margingBottom = ((FrameLayout.LayoutParams) mRootView.findViewById(R.id.selectTrailItemConteiner).getLayoutParams()).bottomMargin;
        }

        /**
         * Changes the container's layout params in place and logs instead when they are null.
         */
        public void removeMarging() {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mRootView.findViewById(R.id.selectTrailItemConteiner).getLayoutParams();
            if (param == null) {
                Log.d(TAG, "removeMarging");
            } else {
                param.bottomMargin = 0;
            }
        }

        public void addMarging() {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mRootView.findViewById(R.id.selectTrailItemConteiner).getLayoutParams();
            if (param == null) {
                Log.d(TAG, "addMarging");
            } else {
                param.bottomMargin = m_margingBottom;
            }
        }


    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        protected TextView m_hedear = null;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The inflated header layout's root must be a TextView, or this cast throws.
            m_hedear = (TextView) itemView;
            m_hedear.setBackgroundResource(R.drawable.trail_item_header_background);
        }
    }

    public interface IOnTrailClickListener {
        void onClickTrail(JSONObject trailIdentifier);

        void updateHeader(String text);
    }

    /**
     * An inner class so it can reach m_listener. On every scroll callback it takes child 0 and,
     * only when that child is a TrailItemView, passes that trail's group header to updateHeader,
     * even if the text has not changed. A header row in that slot leaves the last reported text in
     * place.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View viewChild = recyclerView.getChildAt(0);
            if (viewChild != null) {
                if (TrailItemView.class.isInstance(viewChild)) {
                    m_listener.updateHeader(((TrailHolder) recyclerView.getChildViewHolder(viewChild)).m_group_header);
                }
            }

        }
    }

}
