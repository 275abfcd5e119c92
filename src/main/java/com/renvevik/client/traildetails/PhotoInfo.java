/*
 * Holds the credits and image links of one trail photo, read once from a JSON object in the
 * constructor and then only exposed through getters.
 */
package com.renvevik.client.traildetails;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfo {

    private String m_photo_url;
    private String m_owner_url;
    private String m_owner_name;
    private String m_photo_file_small_url;
    private String m_photo_file_medium_url;


    /**
     * Keys are read in order: owner name, small file URL, medium file URL, photo URL, owner URL. A
     * missing key stops the reads, keeps the fields before it and leaves the rest null, and an
     * empty object, as TrailDetailsModel passes after failed parsing, gives all five null.
     */
    public PhotoInfo(JSONObject jsonPhotoInfo) {
        try {
            m_owner_name = jsonPhotoInfo.getString("owner_name");
            m_photo_file_small_url = jsonPhotoInfo.getString("photo_file_small_url");
            m_photo_file_medium_url = jsonPhotoInfo.getString("photo_file_medium_url");
            m_photo_url = jsonPhotoInfo.getString("photo_url");
            m_owner_url = jsonPhotoInfo.getString("owner_url");

        } catch (JSONException ex){
            Log.w(PhotoInfo.class.getSimpleName(), "error in constractor exeption message: " + ex.getMessage());
        }
    }

    public String getOwnerName(){
        return m_owner_name;
    }

    public String getPhotoFileSmallUrl(){
        return m_photo_file_small_url;
    }

    public String getPhotoFileMediumUrl(){
        return m_photo_file_medium_url;
    }

    public String getPhotoUrl(){
        return m_photo_url;
    }

    public String getOwnerUrl(){
        return m_owner_url;
    }
}
