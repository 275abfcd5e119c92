package com.renvevik.client.activities;

import android.os.Bundle;

import com.renvevik.client.activities.offlinemaps.OfflineMapsFragment;
import com.renvevik.client.patterns.MultiFragmentActivity;

/**
 * Hosts the offline maps screen across the whole content area; opened from the settings maps row.
 */
public class OffLineMapsActivity extends MultiFragmentActivity<String>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // First creation only; on recreation the framework restores the fragment already added.
        if(savedInstanceState == null)
        {
            addFragment(new OfflineMapsFragment(), android.R.id.content).commit();
        }
    }

    @Override
    public void onUpdateLanguage()
    {

    }
}
