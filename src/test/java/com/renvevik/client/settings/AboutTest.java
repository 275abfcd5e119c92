/*
 * Checks the about screen reached from settings in two modes. The plain about entry shows the app
 * version. The purchase entry shows a button that opens a link through an app chooser. Both tests
 * start from openSettings with the same argument and pick up the next started AboutActivity.
 */
package com.renvevik.client.settings;

import static com.renvevik.client.settings.SettingsTest.*;
import static com.renvevik.client.trails.CategoriesAndListTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.AboutActivity;
import com.renvevik.client.activities.SettingsActivity;
import com.renvevik.standin.CoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        CoreStandIn.reset();
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        Activity settings = openSettings("FACEBOOK");
        click(settings, R.string.key_pref_about);
        Activity about = next(settings, AboutActivity.class);
        // The expected text is the package's own versionName with a v in front, so the check
        // follows whatever version the build carries.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals("v" + version, ((TextView) about.findViewById(R.id.textVertion)).getText().toString());
        assertEquals(about.getString(R.string.settings_about_title), about.getTitle().toString());
    }

    @Test
    public void purchaseJerseyOpensLinkInChooser() throws Exception {
        SettingsActivity settings = openSettings("FACEBOOK");
        // Entering by the purchase path changes the action bar title and hides the skip button.
        settings.goToPurchaseJersey();
        Activity about = next(settings, AboutActivity.class);
        assertEquals("SPECIAL PRICE JERSEY", ((AboutActivity) about).getSupportActionBar().getTitle());
        assertEquals(View.GONE, about.findViewById(R.id.btnSkip).getVisibility());
        about.findViewById(R.id.btnPurchaseJersey).performClick();
        // The purchase button starts a chooser titled with the open-app chooser string, wrapping a
        // VIEW intent whose data is the purchase_link string parsed as a Uri.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(about.getString(R.string.common_open_app_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(about.getString(R.string.purchase_link)), link.getData());
    }
}
