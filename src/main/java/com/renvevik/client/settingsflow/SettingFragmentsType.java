/*
 * Names the settings fragments; each fragment passes its own value to setItemFragment.
 */
package com.renvevik.client.settingsflow;

public enum SettingFragmentsType {
    MainSettingsFragment,
    AboutFragment
}
