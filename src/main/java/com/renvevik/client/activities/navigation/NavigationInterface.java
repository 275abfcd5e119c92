/*
 * Contract between the navigation screen's activity and its fragment. The activity side takes
 * title, dialog, alert-window and finish requests; the fragment side takes back presses and
 * popup-menu requests.
 */
package com.renvevik.client.activities.navigation;

import android.view.View;

import com.renvevik.client.views.MessageDialogFragment;

public interface NavigationInterface
{
    public interface Activity {
        void setNavigationInterfaceFragment(Fragment navigationFragment);
        void showRecordingPauseDialog();
        void updateTitle(String category, String trail);
        void finish(String result);
        void showReportAlertWindow();
        void showMessageDialog(MessageDialogFragment dialog);
    }

    public interface Fragment {
        void onBackPressed();

        /**
         * Returns true only when a menu was built and shown.
         */
        boolean showPopupWindow(android.app.Activity activity, View view);
    }
}
