/*
 * Hosts one of two fragments, chosen by an int extra: the about screen by default, or the jersey
 * purchase screen. The fragment is attached to the window content only on a fresh start, so a
 * restored activity keeps the fragments the framework recreated. The purchase fragment calls back
 * into pushOnPurchase, which sends a purchase link to an app the user picks from a chooser.
 */
package com.renvevik.client.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvevik.client.R;
import com.renvevik.client.activities.loginscreens.PurchaseJerseyFragment;
import com.renvevik.client.patterns.BaseSplashRedirectActivity;
import com.renvevik.client.settingsflow.AboutFragment;
import com.renvevik.client.utils.Utils;

public class AboutActivity extends BaseSplashRedirectActivity implements PurchaseJerseyFragment.IPurchaseJersyInterface
{
    /**
     * Intent extra key read in onCreateWithCoreInitilazed; its value is expected to be
     * ABOUT_FRAGMENT or PURCHASE_FRAGMENT.
     */
    public static final String KEY_FRAGMENT = "KEY_FRAGMENT";
    public static final int ABOUT_FRAGMENT = 0;
    public static final int PURCHASE_FRAGMENT = 1;


    @Override
    protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
    {
        // A missing extra falls back to ABOUT_FRAGMENT, so a plain launch shows the about screen.
        int fragment_type = getIntent().getIntExtra(KEY_FRAGMENT, ABOUT_FRAGMENT);
        Log.d("AboutActivity", "onCreate " + fragment_type);

        // Adding only when there is no saved state avoids stacking a second copy over the fragment
        // restored after rotation.
        if(savedInstanceState == null)
        {
            Fragment fragment = null;
            switch (fragment_type)
            {
                case ABOUT_FRAGMENT:{
                    fragment = new AboutFragment();
                }
                break;

                case PURCHASE_FRAGMENT:{
                    fragment = new PurchaseJerseyFragment();
                }
                break;
            }

            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();

        }

        // This runs outside the saved-state check, so the up button and the purchase title are set
        // again after every recreation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (fragment_type == PURCHASE_FRAGMENT)
        {
            getSupportActionBar().setTitle("SPECIAL PRICE JERSEY");
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The skip button is looked up on each resume and hidden if present; a layout without it
        // is left unchanged.
        View btn = findViewById(R.id.btnSkip);
        if(btn != null)
        {
            btn.setVisibility(View.GONE);
        }

    }

    @Override
    public void pushOnPurchase()
    {
        // The link comes from a string resource, and the chooser lets the user pick which app
        // opens it.
        Intent intent = Utils.createPurchaseIntent(getString(R.string.purchase_link));
        startActivity(Intent.createChooser(intent, getString(R.string.common_open_app_chooser_title)));
    }

    @Override
    public void onUpdateLanguage()
    {

    }
}
