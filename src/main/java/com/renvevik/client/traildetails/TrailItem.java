/*
 * Represents one trail's summary parsed from a JSON object: createTrailFromJSON fills the fields
 * in a fixed order, getters and setters expose them, and updateTrailItem refreshes the changing
 * counters and flags in place. The uuid and source come from a nested "trailIdentifier" object,
 * and getTrailIdentifierAsJson joins them back into one object. Parsing never throws, so callers
 * get an object even from incomplete JSON, with unread strings null and unread flags false.
 */
package com.renvevik.client.traildetails;

import android.util.Log;

import com.renvevik.client.utils.EventParamsBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class TrailItem {

    private String m_uuid;
    /**
     * Has no setter; it is set only by parsing and read back only in getTrailIdentifierAsJson.
     */
    private String m_trailSource;
    private String m_category;
    private String m_name;
    private String m_contributor;
    private boolean m_isPublished;
    private boolean m_isOfficial;
    private boolean m_isCircular;
    /**
     * Length, time, climb and both counts are kept as strings; Android's getString turns a JSON
     * number such as 12 into "12".
     */
    private String  m_length;
    private String  m_time;
    private String  m_climb;
    private String  m_imageUrl;
    private String  m_travelCount;
    private String  m_likesCount;
    private boolean m_isTravelled;
    private boolean m_isLiked;
    private boolean m_isDownloaded;

    /**
     * Not read from JSON: it is the group label the caller passes in, stored with the item.
     */
    private String m_headerTextGroup;

    public static TrailItem createTrailFromJSON(JSONObject jsonTrail, String headerTextGroup) {
        TrailItem trail = new TrailItem();

        // Reads stop at the first missing or mistyped key, and every field from there on keeps its
        // default, including the header group, which is assigned only after the image URL is read.
        try {
            // getJSONObject throws when "trailIdentifier" is missing, so no other field is read in
            // that case.
            trail.m_uuid          = jsonTrail.getJSONObject("trailIdentifier").getString("uuid");
            trail.m_trailSource   = jsonTrail.getJSONObject("trailIdentifier").getString("source");
            trail.m_category      = jsonTrail.getString("category");
            trail.m_name          = jsonTrail.getString("name");
            trail.m_contributor   = jsonTrail.getString("contributor");
            trail.m_isPublished   = jsonTrail.getBoolean("isPublished");
            trail.m_isCircular   = jsonTrail.getBoolean("isCircular");
            trail.m_isOfficial    = jsonTrail.getBoolean("isOfficial");
            trail.m_length        = jsonTrail.getString("length");
            trail.m_time          = jsonTrail.getString("time");
            trail.m_climb         = jsonTrail.getString("climb");
            trail.m_imageUrl      = jsonTrail.getString("imageUrl");
            trail.m_headerTextGroup = headerTextGroup;

            trail.m_travelCount = jsonTrail.getString("travelCount");
            trail.m_likesCount = jsonTrail.getString("likesCount");
            trail.m_isTravelled = jsonTrail.getBoolean("isTravelled");
            trail.m_isLiked = jsonTrail.getBoolean("isLiked");
            trail.m_isDownloaded = jsonTrail.getBoolean("isDownloaded");

        } catch (JSONException ex){
            // The partly filled object is still returned after logging.
            Log.e("TrailItem", "createTrailFromJSON message exception: " + ex.getMessage(), ex);
        }
        return trail;
    }

    /**
     * Private, so instances only come from createTrailFromJSON.
     */
    private TrailItem(){}

    public String getId() {
        return m_uuid;
    }

    public void setId(String uuid) {
        this.m_uuid = uuid;
    }

    public String getCategory() {
        return m_category;
    }

    public void setCategory(String category) {
        this.m_category = category;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getContributor() {
        return m_contributor;
    }

    public void setContributor(String contributor) {
        this.m_contributor = contributor;
    }

    public boolean isPublished() {
        return m_isPublished;
    }

    public void setPublished(boolean isPublished) {
        this.m_isPublished = isPublished;
    }

    public boolean isCircular() {
        return m_isCircular;
    }

    public void setCircular(boolean isCircular) {
        this.m_isCircular = isCircular;
    }

    public boolean isOfficial() {
        return m_isOfficial;
    }

    public void setOfficial(boolean isOfficial) {
        this.m_isOfficial = isOfficial;
    }

    public String getLength() {
        return m_length;
    }

    public void setLength(String length) {
        this.m_length = length;
    }

    public String getTime() {
        return m_time;
    }

    public void setTime(String time) {
        this.m_time = time;
    }

    public String getClimb() {
        return m_climb;
    }

    public void setClimb(String climb) {
        this.m_climb = climb;
    }

    public String getImageUrl() {
        return m_imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.m_imageUrl = imageUrl;
    }

    public String getHeaderTextGroup() {
        return m_headerTextGroup;
    }

    public void setHeaderTextGroup(String headerTextGroup) {
        this.m_headerTextGroup = headerTextGroup;
    }

    public String getTravelCount() {
        return m_travelCount;
    }

    public void setTravelCount(String travelCount) {
        this.m_travelCount = travelCount;
    }

    public boolean isTravelled() {
        return m_isTravelled;
    }

    public void setTravelled(boolean isTraveled) {
        this.m_isTravelled = isTraveled;
    }

    public void setLiked(boolean isLiked) { m_isLiked = isLiked; }

    public boolean isLiked() { return m_isLiked; }

    public void setDownloaded(boolean isDownloaded) { this.m_isDownloaded = isDownloaded; }

    public boolean isDownloaded() {
        return m_isDownloaded;
    }

    public String getLikesCount() {
        return m_likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.m_likesCount = likesCount;
    }

    /**
     * Rebuilds the uuid and source pair read from "trailIdentifier" as one JSON object.
     */
    public  JSONObject getTrailIdentifierAsJson() {
        return EventParamsBuilder.create()
                .addParams("uuid", m_uuid)
                .addParams("source", m_trailSource)
                .build();
    }

    /**
     * Refreshes only the travel count, likes count, travelled, liked, downloaded and climb; the
     * name, identifier and every other field are left as they are.
     */
    public void updateTrailItem(JSONObject trailItem) {

        // A null object, as optJSONObject returns for an absent key, changes nothing.
        if (trailItem == null) {
            Log.w("TrailItem", "updateTrailItem trailItem is null");
        } else {

            // Each absent key keeps the current value, so {"likesCount": "5"} changes only the
            // likes count.
            m_travelCount = trailItem.optString("travelCount", m_travelCount);
            m_likesCount  = trailItem.optString("likesCount", m_likesCount);
            // optBoolean also accepts the strings "true" and "false"; any other value keeps the
            // current flag.
            m_isTravelled = trailItem.optBoolean("isTravelled", m_isTravelled);
            m_isLiked     = trailItem.optBoolean("isLiked", m_isLiked);
            m_isDownloaded= trailItem.optBoolean("isDownloaded", m_isDownloaded);
            m_climb       = trailItem.optString("climb", m_climb);
        }
    }
}
