/*
 * Lists the navigation targets and dialog display that the host activity provides;
 * CategoriesFragment calls them when the controller sends actions.
 */
package com.renvevik.client.activities.selecttrail;

import com.renvevik.client.views.MessageDialogFragment;

public interface ISearchTrailCommonInterface {
    void showMessageDialog(MessageDialogFragment dialog);
    void goToSettings();
    void goToNavigationView();
    void goToSelectTrailList();
    void goToPersonalZone();
}
