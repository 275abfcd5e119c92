/*
 * Holds the trail-details screen state built from server JSON: createFromJson builds a model once,
 * and updateModel later applies partial refreshes to it. The model owns a TrailItem summary, a
 * start and an optional end LocationPoint, photo credits, and download progress kept both as text
 * and as a clip path of points. Most getters read fields directly, while getUuid, isUserLiked and
 * updateModel go through the trail item, which createFromJson always sets.
 */
package com.renvevik.client.traildetails;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrailDetailsModel {

    private String              m_descriptionHtml;
    private boolean             m_canLike;
    private boolean             m_canShare;
    /**
     * True when the JSON "direction" equals "Normal"; any other value gives false.
     */
    private boolean             m_direction;
    private PhotoInfo           m_photoInfo;
    private LocationPoint       m_startLocation;
    /**
     * Null means the trail has no separate end point, which isCircular reports as circular.
     */
    private LocationPoint       m_endLocation    = null;
    private TrailItem           m_trailListItem  = null;
    private String              m_mapState = "";
    private String              m_distance;
    private String              m_downloadState = "";

    /**
     * One list for the model's whole life: it is cleared and refilled in place, so callers holding
     * it see each refresh.
     */
    private ArrayList<PointF> m_downloadProgressClipPath = new ArrayList<>();

    private String              m_downloadProgressStr = "";

    private TrailDetailsModel() {
    }

    /**
     * Never throws on bad JSON. Parsing stops at the first missing or mistyped key, and later
     * fields keep their defaults (map state and download state ""). The catch then resets
     * description, direction, photo and both locations, and reads a trail item still missing.
     */
    public static TrailDetailsModel createFromJson(JSONObject jsonTrailDetails) {
        TrailDetailsModel trail = new TrailDetailsModel();

        try {
            trail.m_descriptionHtml      = jsonTrailDetails.getString("descriptionHtml");
            trail.m_direction            = jsonTrailDetails.getString("direction").equals("Normal");
            trail.m_canLike              = jsonTrailDetails.getBoolean("canLike");
            trail.m_canShare             = jsonTrailDetails.getBoolean("canShare");
            // isNull is also true for a missing key, so an absent or null photo gives a null
            // PhotoInfo rather than an error; the same holds for the end location.
            trail.m_photoInfo            = jsonTrailDetails.isNull("photoInfo") ? null : new PhotoInfo(jsonTrailDetails.getJSONObject("photoInfo"));
            trail.m_startLocation        = new LocationPoint(jsonTrailDetails.getJSONObject("startLocation"));
            trail.m_endLocation          = jsonTrailDetails.isNull("endLocation") ? null : new LocationPoint(jsonTrailDetails.getJSONObject("endLocation"));
            trail.m_trailListItem        = TrailItem.createTrailFromJSON(jsonTrailDetails.getJSONObject("trailListItem"), "");
            trail.m_mapState             = jsonTrailDetails.getString("mapState");
            trail.m_distance             = jsonTrailDetails.getString("distance");
            trail.m_downloadState        = jsonTrailDetails.getString("downloadState");
            // The clip path is read with opt calls, so this step never throws, and a missing array
            // leaves the path empty.
            trail.setDownloadProgressClipPath(jsonTrailDetails);

            trail.m_downloadProgressStr  = jsonTrailDetails.getString("downloadProgressStr");

        } catch (JSONException ex) {
            trail.m_descriptionHtml      = "";
            trail.m_direction            = true;
            trail.m_photoInfo            = new PhotoInfo(new JSONObject());
            trail.m_startLocation        = null;
            trail.m_endLocation          = null;
            // The screen always reads the trail item, so it is read from its own key even when
            // parsing stopped before it (empty when that key is missing too).
            if (trail.m_trailListItem == null) {
                JSONObject item = jsonTrailDetails.optJSONObject("trailListItem");
                trail.m_trailListItem = TrailItem.createTrailFromJSON(item == null ? new JSONObject() : item, "");
            }

            Log.w(TrailDetailsModel.class.getSimpleName(), "createFromJson faile message: " + ex.getMessage());
        }

        return trail;
    }

    public String getUuid() {
        return m_trailListItem.getId();
    }

    public String getDescriptionHtml() {
        return m_descriptionHtml;
    }

    public boolean isDirection() {
        return m_direction;
    }

    /**
     * Partial refresh: strings keep their current values when keys are absent. An absent
     * "direction" keeps the current direction.
     */
    public void updateModel(JSONObject trail) {
        // When "direction" is absent, the fallback string is "Normal" exactly when the current
        // direction is true, so the result equals the current value and nothing changes; with
        // current false the fallback is "" and the result stays false.
        boolean direction = trail.optString("direction", m_direction ? "Normal" : "").equals("Normal");

        if (m_direction != direction) {
            m_direction = direction;

            // Locations are read again only when the direction flips.
            m_startLocation = new LocationPoint(trail.optJSONObject("startLocation"));
            m_endLocation = trail.isNull("endLocation") ? null : new LocationPoint(trail.optJSONObject("endLocation"));
        }

        m_descriptionHtml = trail.optString("descriptionHtml", m_descriptionHtml);

        m_mapState              = trail.optString("mapState",m_mapState);
        m_distance              = trail.optString("distance",m_distance);
        m_downloadState         = trail.optString("downloadState",m_downloadState);
        // Unlike the strings around it, the clip path does not keep its old value: an absent array
        // clears it.
        setDownloadProgressClipPath(trail);
        m_downloadProgressStr   = trail.optString("downloadProgressStr",m_downloadProgressStr);

        // A null or absent trail item leaves the item unchanged, and the item only logs a warning.
        m_trailListItem.updateTrailItem(trail.optJSONObject("trailListItem"));
    }

    public boolean isUserLiked() {
        return m_trailListItem.isLiked();
    }

    public PhotoInfo getPhotoInfo() {
        return m_photoInfo;
    }

    public boolean canShare() {
        return m_canShare;
    }


    public boolean canLike() {
        return m_canLike;
    }

    /**
     * Follows this model's end location, not the isCircular flag that TrailItem parses.
     */
    public boolean isCircular() {
        return m_endLocation == null;
    }

    public LocationPoint getStartLocation() {
        return m_startLocation;
    }

    public LocationPoint getEndLocation() {
        return m_endLocation;
    }

    public TrailItem getTrailListItem() {
        return m_trailListItem;
    }

    public String getMapState() {
        return m_mapState;
    }

    public String getDistance() {
        return m_distance;
    }

    public String getDownloadState() {
        return m_downloadState;
    }

    public String getDownloadProgressStr() { return m_downloadProgressStr; }

    private void setDownloadProgressClipPath(JSONObject model) {

        JSONArray points = model.optJSONArray("downloadProgressClipPath");

        // Cleared first so points never pile up across refreshes.
        m_downloadProgressClipPath.clear();

        if (points != null) {
            for (int i=0; i < points.length(); i++){
                JSONObject point = points.optJSONObject(i);
                // A missing x or y becomes NaN, the default of optDouble, so {"x":0.5} gives the
                // point (0.5, NaN).
                m_downloadProgressClipPath.add(new PointF((float)point.optDouble("x"), (float)point.optDouble("y")));
            }
        }
    }

    public ArrayList<PointF> getDownloadProgressClipPath() {
        return m_downloadProgressClipPath;
    }

    /**************************************************************************************
     *  Inner Class : Location Point
     **************************************************************************************/

    public static class LocationPoint {

        /**
         * Coordinates stay the strings given in the JSON, "" when absent.
         */
        private String lon = "";
        private String lat = "";
        private String description;

        /**
         * Each absent key yields "", so a point built from an empty object holds three empty
         * strings.
         */
        public LocationPoint(JSONObject locationObj) {
            lat = locationObj.optString("lat", "");
            lon = locationObj.optString("lon", "");
            description = locationObj.optString("description", "");
        }

        public String getLong() {
            return lon;
        }

        public String getLatt() {
            return lat;
        }

        public String getDescription() {
            return description;
        }

    }

}
