/*
 * A list card showing one TrailItem: owner, name, time, length, climb, category, image, direction
 * type, travel and like counts, and status badges. fillFromTrail binds every field and loads the
 * image through NetworkImageViewWrapper. updateFromTrail refreshes only the likes, liked state,
 * downloaded badge and climb after the first bind. setTrailTypeView caches the last direction
 * drawn in m_isCircular and redraws only when it changes.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.renvevik.client.R;
import com.renvevik.client.traildetails.TrailItem;

public class TrailItemView extends FrameLayout {
    private TextView m_climb;
    private TextView m_categories = null;
    private TextView m_ownerName;
    private TextView m_trailName;
    private TextView m_trailTime;
    private NetworkImageViewWrapper m_imageView = null;
    private TextView m_distance;
    private TextView m_travelCount;
    private TextView m_likesCount;

    /**
     * The direction last drawn by setTrailTypeView. It starts false, so without the inversion in
     * fillFromTrail a first non-circular trail would be skipped.
     */
    private boolean m_isCircular = false;

    public TrailItemView(Context context) {
        super(context);
        init(context);
    }

    public TrailItemView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_trail_item, this, true);

        m_climb = (TextView) findViewById(R.id.textTrailClimb);

        m_categories = (TextView) findViewById(R.id.textCategory);

        m_ownerName = (TextView) findViewById(R.id.textNameOwnerTrail);
        m_trailName = (TextView) findViewById(R.id.textNameTrail);

        m_trailTime = (TextView) findViewById(R.id.textTrailTime);

        // The wrapper looks up its own image view and progress bar inside this container view.
        m_imageView = new NetworkImageViewWrapper(findViewById(R.id.imageViewTrail));
        m_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        m_distance = (TextView) findViewById(R.id.textTrailDist);

        m_travelCount = (TextView) findViewById(R.id.trail_details_popularity_text);
        m_likesCount = (TextView) findViewById(R.id.trail_details_likes_text);
    }

    public void fillFromTrail(TrailItem trail, ImageLoader imageLoader) {
        // Invert the cached state so setTrailTypeView always refreshes the direction views
        m_isCircular = !trail.isCircular();
        setTrailTypeView(trail.isCircular());

        m_categories.setText(trail.getCategory());

        m_climb.setText(trail.getClimb());

        m_ownerName.setText(trail.getContributor());
        m_trailName.setText(trail.getName());

        m_trailTime.setText(trail.getTime());

        m_distance.setText(trail.getLength());

        // With no URL the logo is shown whole, fitted to the view. With a URL the photo is cropped
        // to fill and no default is set, so nothing shows until it loads.
        if(TextUtils.isEmpty(trail.getImageUrl())) {
            m_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            m_imageView.setDefaultImageResId(R.drawable.login_logo);
        } else {
            m_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            m_imageView.setDefaultImageResId(0);
        }
        // Called even with an empty URL so the view falls back to its default image; the call also
        // makes the image opaque.
        m_imageView.setImageUrl(trail.getImageUrl(), imageLoader);

        // The count text and the travel icon are hidden together when the count string is empty.
        m_travelCount.setVisibility(trail.getTravelCount().isEmpty() ? INVISIBLE : VISIBLE);

        ImageView popularityImage = (ImageView) findViewById(R.id.trail_details_popularity_image);

        popularityImage.setVisibility(trail.getTravelCount().isEmpty() ? INVISIBLE : VISIBLE);
        popularityImage.setImageResource(
                         trail.isTravelled() ?
                         R.drawable.trail_list_item_travels_full :
                         R.drawable.trail_list_item_travels_empty
        );

        ImageView likesImage = (ImageView) findViewById(R.id.trail_details_likes_image);

        likesImage.setImageResource(
                        trail.isLiked() ?
                         R.drawable.trail_list_item_likes_full :
                         R.drawable.trail_list_item_likes_empty
        );

        m_travelCount.setText(trail.getTravelCount());
        // updateLikes hides both the likes count and its icon when the count is null or empty.
        updateLikes(trail.getLikesCount());

        findViewById(R.id.trail_details_downloaded_image).setVisibility(trail.isDownloaded() ? VISIBLE : INVISIBLE);
        // The marker shows for unpublished trails, the opposite sense to the other badges.
        findViewById(R.id.selectTrailItemUnpablishde).setVisibility(!trail.isPublished() ? VISIBLE : INVISIBLE);
        // GONE, unlike the INVISIBLE badges, so a non-official trail frees the badge's space.
        findViewById(R.id.trail_details_official).setVisibility(!trail.isOfficial() ? GONE : VISIBLE);
    }


    /**
     * Meant for a card already filled by fillFromTrail. It leaves the names, image, travel count
     * and direction unchanged.
     */
    public void updateFromTrail(TrailItem trail) {
        updateLikes(trail.getLikesCount());
        updateIsLiked(trail.isLiked());
        updateIsDownloaded(trail.isDownloaded());
        updateClimb(trail.getClimb());
    }

    public void updateLikes(String likesCount) {
        boolean visible = !TextUtils.isEmpty(likesCount);

        m_likesCount.setText(likesCount);
        m_likesCount.setVisibility(visible ? VISIBLE : INVISIBLE);

        ImageView likesImage = (ImageView) findViewById(R.id.trail_details_likes_image);
        likesImage.setVisibility(!visible ? INVISIBLE : VISIBLE);
    }

    public void updateIsLiked(boolean isLiked) {
        ((ImageView) findViewById(R.id.trail_details_likes_image))
                .setImageResource(
                        isLiked ?
                                R.drawable.trail_list_item_likes_full :
                                R.drawable.trail_list_item_likes_empty
                );
    }

    public void updateIsDownloaded(boolean isDownloaded) {
        findViewById(R.id.trail_details_downloaded_image).setVisibility(isDownloaded ? VISIBLE : INVISIBLE);
    }

    public void updateClimb(String climb) {
        m_climb.setText(climb);
    }

    /**
     * Skips the view lookups and resource loads when the type matches the one already drawn.
     */
    public void setTrailTypeView(boolean isCircle)
    {
        if (m_isCircular != isCircle)
        {
            m_isCircular = isCircle;
            TextView text = (TextView) findViewById(R.id.textTrailDirection);
            ImageView image = (ImageView) findViewById(R.id.imageTrailDirection);
            if (isCircle)
            {
                image.setImageResource(R.drawable.trail_list_circular);
                text.setText(R.string.trail_item_circular);
            }
            else
            {
                image.setImageResource(R.drawable.trail_list_a2b);
                text.setText(R.string.trail_item_a2b);
            }
        }
    }
}
