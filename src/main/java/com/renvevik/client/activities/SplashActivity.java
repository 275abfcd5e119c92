/*
 * Splash screen built on BaseCoreInitializeActivity, where goToNext chooses what follows the
 * splash. When the inherited m_SHOW_PURCHASE_JERSEY flag is set, it shows the jersey-purchase
 * fragment in place and returns without leaving the activity. Otherwise "CategoriesView" starts
 * the categories screen as the root of a fresh task, "MapView" calls the inherited
 * startMainActivity, and any other name is only logged.
 */
package com.renvevik.client.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvevik.client.R;
import com.renvevik.client.activities.loginscreens.CommonSplashFragment;
import com.renvevik.client.activities.loginscreens.PurchaseJerseyFragment;
import com.renvevik.client.patterns.BaseCoreInitializeActivity;
import com.renvevik.client.presenters.Presenter;

public class SplashActivity extends BaseCoreInitializeActivity {
    public final static String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void goToNext(String activityName) {
        Log.d(TAG, "goToNext");
        // The fragment gets KEY_ANIMATION set to true and replaces the splash container; the early
        // return makes sure no activity is also started.
        if (m_SHOW_PURCHASE_JERSEY) {

            Fragment fragment = new PurchaseJerseyFragment();
            Bundle bundel = new Bundle();
            bundel.putBoolean(CommonSplashFragment.KEY_ANIMATION, true);
            fragment.setArguments(bundel);
            FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment);

            // The commit happens inside the presenter's doCommit, which is why the
            // CommitTransaction lint warning is suppressed on this method.
            Presenter.getInstance().doCommit(transaction);
            return;
        }
        switch (activityName) {
            case "CategoriesView":
                Intent intent = new Intent(this, CategoriesActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so back from the
                // categories screen cannot return to the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case "MapView":
                startMainActivity();
                break;
            default:
                // An unknown name causes no navigation; the splash stays on screen and only an
                // error is logged.
                Log.e(TAG, "enter to goToNext with activity name: " + activityName);
        }
    }

    @Override
    public void onUpdateLanguage() {
    }
}
