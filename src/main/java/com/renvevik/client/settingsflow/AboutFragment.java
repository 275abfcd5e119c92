/*
 * Settings screen that shows the app version. The constructor sets the about title string and
 * SettingFragmentsType.AboutFragment as its item. onCreateView inflates about_fragment and fills
 * in the version text.
 */
package com.renvevik.client.settingsflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.client.EnvironmentHelper;
import com.renvevik.client.R;
import com.renvevik.client.patterns.FragmentWithTitle;
import com.renvevik.client.patterns.ItemWithTitle;

public class AboutFragment extends FragmentWithTitle<SettingFragmentsType> {

    public View mRootView = null;

    public AboutFragment() {
        // Set in the constructor, so the item exists before onResume passes it to the host.
        setItemFragment(new ItemWithTitle<SettingFragmentsType>(R.string.settings_about_title, SettingFragmentsType.AboutFragment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.about_fragment, container, false);

        TextView textVersion = (TextView) mRootView.findViewById(R.id.textVertion);
        // Set on each onCreateView, so a recreated view shows "v" followed by the current
        // EnvironmentHelper version.
        textVersion.setText("v" + EnvironmentHelper.getVersion());

        return mRootView;
    }
}
