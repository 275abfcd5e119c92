/*
 * Attaches FiltersFragment to the window content on a fresh start and marks it retained, so
 * configuration changes keep the same instance. addFragment comes from the MultiFragmentActivity
 * base, typed by FilterFragmentType.
 */
package com.renvevik.client.activities;

import android.os.Bundle;

import com.renvevik.client.activities.filters.FilterFragmentType;
import com.renvevik.client.activities.filters.FiltersFragment;
import com.renvevik.client.patterns.MultiFragmentActivity;

public class FiltersActivity extends MultiFragmentActivity<FilterFragmentType>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null)
        {
            FiltersFragment fragment = new FiltersFragment();
            fragment.setRetainInstance(true);
            // addFragment returns a transaction that still needs the commit call here.
            addFragment(fragment, android.R.id.content).commit();
        }
    }

    @Override
    public void onUpdateLanguage()
    {

    }
}
