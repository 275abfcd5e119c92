/*
 * Holds one snapshot of the offline map download state: a status name, current and total sizes,
 * display texts already formatted by the sender, and an offline-only flag, built either from
 * explicit values or from a JSON message.
 */
package com.renvevik.client.activities.offlinemaps;

import org.json.JSONObject;

public class OfflineMapStatus {
    private String m_status ="None";
    private int m_currentSize = 0;
    private int m_totalSize = 0;
    private String m_percentText;
    private String m_sizeText;
    private boolean m_isOffLineOnly;

    public OfflineMapStatus(){ }
    public OfflineMapStatus(String status, int currentSize , int  totalSize){
        m_status = status;
        m_currentSize = currentSize;
        m_totalSize = totalSize;
    }

    /**
     * Every key is optional: a missing status becomes "None", missing sizes become 0, missing
     * texts become empty strings and a missing isOfflineOnly flag becomes false, so
     * {"currentSize":5} gives status None, current 5, total 0.
     */
    public OfflineMapStatus(JSONObject data){
        m_status = data.optString("status", "None");
        m_currentSize = data.optInt("currentSize");
        m_totalSize = data.optInt("totalSize");
        m_percentText = data.optString("percentText", "");
        m_sizeText = data.optString("sizeText", "");
        m_isOffLineOnly = data.optBoolean("isOfflineOnly", false);
    }



    public  String getStatus(){
        return m_status;
    }

    public int  getCurrentSize(){
        return m_currentSize;
    }

    public int getTotalSize(){
        return m_totalSize;
    }

    public String getPercentText(){
        return m_percentText;
    }

    public String getSizeText(){
        return m_sizeText;
    }

    public boolean isOffLineOnly(){
        return m_isOffLineOnly;
    }

    @Override
    public String toString() {

        // Leaves out the two texts and the offline-only flag, so a log line shows only the status
        // and the two sizes.
        StringBuilder str = new StringBuilder("Status: ");
        str.append(m_status).append(" currentSize: ")
                .append(m_currentSize).append(" totalSize: ")
                .append(m_totalSize);
        return str.toString();
    }
}
