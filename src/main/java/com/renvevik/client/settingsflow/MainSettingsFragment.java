/*
 * Shows the main settings screen and links its preference widgets to four controllers
 * (localization, alerts, offline maps and profile) through ViewAdapter objects. onCreateView
 * builds each adapter, hooks the events the widgets fire and registers UI-thread callbacks that
 * push controller state back into the widgets. onResume, only when isCoreInit() holds, wires the
 * click and change listeners, stores the switch preferences in fields and resumes the adapters;
 * onPause and onDestroyView pause and tear them down. The hosting activity, cast to
 * MainSettingsInterface in onAttach, handles navigation, logout, wait and error display and the
 * Facebook token request. The three list preferences stay disabled until a localization
 * ActionSetModel callback fills them through updateModel.
 */
package com.renvevik.client.settingsflow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvevik.client.R;
import com.renvevik.client.activities.offlinemaps.OfflineMapStatus;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.PreferenceFragmentWithoutTitle;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSettingsFragment extends PreferenceFragmentWithoutTitle<SettingFragmentsType> {
    private final String TAG = "MainSettingsFragment";
    /**
     * Host activity, set in onAttach only when the core is initialized and cleared in onDetach; it
     * is null in both of those other cases, and the click listeners check for that before calling
     * it.
     */
    private MainSettingsInterface m_interface = null;
    /**
     * Each of these three maps goes from an item id to its display name. initListPreference fills
     * a map once, from the first model pushed, and the change listeners read it to set the summary
     * for a newly picked id.
     */
    private Map<String, String> m_languages_map = new HashMap<String, String>();
    private Map<String, String> m_length_units_map = new HashMap<String, String>();
    private Map<String, String> m_date_format_map = new HashMap<String, String>();

    /**
     * These preference fields stay null until onResume looks them up, so the controller callbacks
     * registered in onCreateView check them before use.
     */
    private Preference m_pref_map = null;
    private SwitchPreference m_pref_automatic_posting = null;
    private SwitchPreference m_pref_show_on_map = null;
    private SwitchPreference m_pref_notify_alerts = null;

    /**
     * These adapters are created in onCreateView and are resumed, paused and destroyed together
     * with this fragment's lifecycle.
     */
    private ViewAdapter m_viewAdapterOfflineMap = null;
    private ViewAdapter m_viewAdapterLocalizationSettings = null;
    /**
     * Events hooked on the localization adapter; each change listener sets their params first and
     * then calls notifyEvent.
     */
    private ViewAdapter.EventWithArg m_eventSetLanguage = null;
    private ViewAdapter.EventWithArg m_eventSetLengthUnitsType = null;
    private ViewAdapter.EventWithArg m_eventSetDateFormatType = null;

    private ViewAdapter m_viewAdapterProfileSettings = null;
    /**
     * Events hooked on the profile adapter; the retry and token events are also handed to the host
     * in onResume.
     */
    private ViewAdapter.EventNoArgs m_eventAutomaticPostingClick = null;
    private ViewAdapter.EventWithArg m_eventGotFacebookToken = null;
    private ViewAdapter.EventNoArgs m_eventRetryButtonPressed = null;
    private ViewAdapter m_viewAdapterAlertsSettings = null;
    private ViewAdapter.EventNoArgs m_eventToggleNotifyAlerts = null;
    private ViewAdapter.EventNoArgs m_eventToggleShowMap = null;

    public MainSettingsFragment() {
        super();
        // Tags the fragment with its SettingFragmentsType value.
        setItemFragment(SettingFragmentsType.MainSettingsFragment);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the preference tree from XML, so the findPreference lookups in onResume and
        // updateModel can find the keys.
        addPreferencesFromResource(R.xml.main_settings);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // When the core is initialized the activity must implement MainSettingsInterface, or this
        // cast throws ClassCastException.
        if (isCoreInit())
            m_interface = (MainSettingsInterface)activity;
        else
            m_interface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Every adapter follows the same order: construct it with its controller name and this
        // fragment, call onCreateView with the activity, then hook events and register callbacks.
        m_viewAdapterLocalizationSettings = new ViewAdapter(ControllerNames.LocalizationSettingsController, this);
        m_viewAdapterLocalizationSettings.onCreateView(getActivity());
        m_eventSetLanguage = m_viewAdapterLocalizationSettings.hookEventWithArgs("EventSetLanguage");
        m_eventSetLengthUnitsType = m_viewAdapterLocalizationSettings.hookEventWithArgs("EventSetLengthUnit");
        m_eventSetDateFormatType = m_viewAdapterLocalizationSettings.hookEventWithArgs("EventSetDateFormat");
        // The localization model carries the language, length unit and date format lists with
        // their selected indexes; updateModel turns them into list entries.
        m_viewAdapterLocalizationSettings.registerUIThreadActionCallback("ActionSetModel", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String action_name, JSONObject params) {
                Log.d(TAG, "actionName: " + action_name + " params: " + params);
                updateModel(params);
            }
        });

        m_viewAdapterAlertsSettings = new ViewAdapter(ControllerNames.AlertsSettingsController, this);
        m_viewAdapterAlertsSettings.onCreateView(getActivity());
        m_eventToggleNotifyAlerts = m_viewAdapterAlertsSettings.hookEventNoArgs("EventNotifyAlertsToggle");
        m_eventToggleShowMap = m_viewAdapterAlertsSettings.hookEventNoArgs("EventShowOnMapToggle");
        m_viewAdapterAlertsSettings.registerUIThreadActionCallback("ActionSetModel", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String action_name, JSONObject params) {
                Log.d(TAG, "actionName: " + action_name + " params: " + params);
                // optBoolean returns false when the key is missing, so an incomplete model
                // unchecks the switch.
                if(m_pref_notify_alerts != null)
                    m_pref_notify_alerts.setChecked(params.optBoolean("isNotifyAlerts"));
                if(m_pref_show_on_map != null)
                    m_pref_show_on_map.setChecked(params.optBoolean("isShowOnMap"));
            }
        });

        m_viewAdapterOfflineMap = new ViewAdapter(ControllerNames.OffLineMapsController, this);
        m_viewAdapterOfflineMap.onCreateView(getActivity());
        // Progress reports arrive as JSON, are wrapped in OfflineMapStatus and are shown as the
        // maps summary.
        m_viewAdapterOfflineMap.registerUIThreadActionCallback("ActionUpdateProgress", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String action_name, JSONObject params) {
                Log.d(TAG, "action name: " + action_name + " params: " + params);
                OfflineMapStatus status = new OfflineMapStatus(params);
                updatePrefMap(status);
            }
        });

        m_viewAdapterProfileSettings = new ViewAdapter(ControllerNames.ProfileSettingsController, this);
        m_viewAdapterProfileSettings.onCreateView(getActivity());
        m_viewAdapterProfileSettings.registerUIThreadActionCallback("ActionSetState", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String action_name, JSONObject params) {
                Log.d(TAG, "action name: " + action_name + " params: " + params);
                // This completes the round trip begun by the automatic posting click: it clears
                // the wait summary, applies the controller's value and re-enables the switch.
                if(m_pref_automatic_posting != null){
                    boolean value = params.optBoolean("value");
                    m_pref_automatic_posting.setSummary("");
                    m_pref_automatic_posting.setChecked(value);
                    m_pref_automatic_posting.setEnabled(true);
                }
            }
        });
        m_viewAdapterProfileSettings.registerUIThreadActionCallback("ActionGetFacebookToken", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String action_name) {
                // The field is read when the callback runs, so it holds the token event hooked
                // further down in this method; the host reports the token back through that event.
                m_interface.getFacebookToken(m_eventGotFacebookToken);
            }
        });

        m_viewAdapterProfileSettings.registerUIThreadActionCallback("ActionShowWait", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String action_name) {
                m_interface.showWait();
            }
        });
        m_viewAdapterProfileSettings.registerUIThreadActionCallback("ActionHideWait", new ViewAdapter.IActionListenerNoArgs() {
            @Override
            public void viewControllerActionCallback(String action_name) {
                m_interface.hideWait();
            }
        });
        m_viewAdapterProfileSettings.registerUIThreadActionCallback("ActionShowError", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String action_name, JSONObject params) {
                // optString yields an empty string when "value" is absent.
                m_interface.showError(params.optString("value"));
            }
        });
        m_eventAutomaticPostingClick = m_viewAdapterProfileSettings.hookEventNoArgs("EventAutomaticPostingClick");
        m_eventGotFacebookToken = m_viewAdapterProfileSettings.hookEventWithArgs("EventGotFacebookToken");
        m_eventRetryButtonPressed = m_viewAdapterProfileSettings.hookEventNoArgs("EventRetryButtonPressed");

        // The parent class builds the actual view; the adapters above are set up before that view
        // exists.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();

        // When the core is not initialized, none of the listeners are wired and no adapter is
        // resumed.
        if (isCoreInit()) {
            if(m_interface != null) {
                // Hands the host the retry and token events so that it can fire them from its own
                // UI.
                m_interface.setEvents(m_eventRetryButtonPressed, m_eventGotFacebookToken);
            }

            // On Lollipop and later the list gets transparent dividers whose height comes from a
            // dimension resource.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ListView listView = (ListView) getView().findViewById(android.R.id.list);
                if(listView != null) {
                    listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                    listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.trail_filters_divider_height));
                }
            }

            Preference pref = findPreference(getString(R.string.key_pref_cache));
            // The cache preference may be absent; clicking it clears the tile cache and then
            // recomputes the size shown in the summary.
            if(pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Utils.clearTileCache();
                        updateCacheTileSummory(preference);
                        return true;
                    }
                });

                // Sets the summary once on resume so the current cache size shows before any
                // click.
                updateCacheTileSummory(pref);
            }

            pref = findPreference(getString(R.string.key_pref_logout));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(m_interface != null)
                        m_interface.logout();
                    return true;
                }
            });

            pref = findPreference(getString(R.string.key_pref_about));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(m_interface != null)
                        m_interface.goToAbout();
                    return true;
                }
            });
            // Kept in a field so updatePrefMap can rewrite its summary when offline map progress
            // arrives.
            m_pref_map = findPreference(getString(R.string.key_pref_maps));
            m_pref_map.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(m_interface != null)
                        m_interface.goToOfflineMaps();
                    return true;
                }
            });

            ListPreference prefLanguageList = (ListPreference) findPreference(getString(R.string.key_pref_language));
            // The value is not persisted because the controller owns it; the list stays disabled
            // until initListPreference enables it with real entries.
            prefLanguageList.setPersistent(false);
            prefLanguageList.setEnabled(false);
            prefLanguageList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Log.d(TAG, "onPreferenceChange: " + newValue.toString());
                    // If the user has not made any changes - return false and do nothing
                    boolean result;
                    // Returning false for an unchanged value makes the framework ignore the
                    // selection, so no event is sent.
                    if (((ListPreference) preference).getValue().equals(newValue))
                        result = false;
                    else {
                        Activity activity = getActivity();
                        if(activity != null){
                            // The offline map adapter is paused before the language event is sent.
                            m_viewAdapterOfflineMap.onPause();
                            // The event's value is whatever Utils.changeLang returns for the
                            // chosen id, not the raw id.
                            m_eventSetLanguage.setParams(EventParamsBuilder.create().addValue(Utils.changeLang(activity, newValue.toString())).build());
                            m_eventSetLanguage.notifyEvent();
                            ((ListPreference) preference).setSummary(m_languages_map.get(newValue.toString()));
                            if(m_interface != null)
                                m_interface.updateView();
                            // Returning true lets the ListPreference store the new value;
                            // returning false without an activity rejects the change.
                            result = true;
                        } else
                            result = false;
                    }
                    return result;
                }
            });

            // Same pattern as the language list, but the raw id is sent, nothing is paused and the
            // host view is not refreshed.
            ListPreference prefUnitsList = (ListPreference) findPreference(getString(R.string.key_pref_units));
            prefUnitsList.setPersistent(false);
            prefUnitsList.setEnabled(false);
            prefUnitsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Log.d(TAG, "onPreferenceChange: " + newValue.toString());
                    // If the user has not made any changes - return false and do nothing
                    boolean result;
                    if (((ListPreference) preference).getValue().equals(newValue))
                        result = false;
                    else {
                        Activity activity = getActivity();
                        if(activity != null){
                            m_eventSetLengthUnitsType.setParams(EventParamsBuilder.create().addValue(newValue.toString()).build());
                            m_eventSetLengthUnitsType.notifyEvent();
                            ((ListPreference) preference).setSummary(m_length_units_map.get(newValue.toString()));
                            result = true;
                        } else
                            result = false;
                    }
                    return result;
                }
            });

            // Same pattern again, using the date format event and map.
            ListPreference prefDateFormatList = (ListPreference) findPreference(getString(R.string.key_pref_date_format));
            prefDateFormatList.setPersistent(false);
            prefDateFormatList.setEnabled(false);
            prefDateFormatList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Log.d(TAG, "onPreferenceChange: " + newValue.toString());
                    // If the user has not made any changes - return false and do nothing
                    boolean result;
                    if (((ListPreference) preference).getValue().equals(newValue))
                        result = false;
                    else {
                        Activity activity = getActivity();
                        if(activity != null){
                            m_eventSetDateFormatType.setParams(EventParamsBuilder.create().addValue(newValue.toString()).build());
                            m_eventSetDateFormatType.notifyEvent();
                            ((ListPreference) preference).setSummary(m_date_format_map.get(newValue.toString()));
                            result = true;
                        } else
                            result = false;
                    }
                    return result;
                }
            });

            // The switch is optional in the XML, so each switch lookup is null-checked before its
            // listener is attached.
            m_pref_automatic_posting = (SwitchPreference) findPreference(getString(R.string.key_pref_automatic_posting));
            if(m_pref_automatic_posting != null){
                m_pref_automatic_posting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Disables the switch and shows a wait text until the profile controller
                        // answers with ActionSetState.
                        m_pref_automatic_posting.setEnabled(false);
                        m_pref_automatic_posting.setSummary(getString(R.string.settings_automatic_posting_please_wait));
                        m_eventAutomaticPostingClick.notifyEvent();
                        return true;
                    }
                });

            }

            m_pref_show_on_map = (SwitchPreference) findPreference(getString(R.string.key_pref_alert_show_on_map));
            if(m_pref_show_on_map != null){
                m_pref_show_on_map.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The toggle only notifies the controller; the checked state shown is then
                        // reset from the alerts ActionSetModel callback.
                        m_eventToggleShowMap.notifyEvent();
                        return true;
                    }
                });
            }

            m_pref_notify_alerts = (SwitchPreference) findPreference(getString(R.string.key_pref_alert_notify));
            if(m_pref_notify_alerts != null){
                m_pref_notify_alerts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        m_eventToggleNotifyAlerts.notifyEvent();
                        return true;
                    }
                });
            }

            // The adapters are resumed only after every listener is in place, so a model pushed on
            // resume finds the preference fields set.
            m_viewAdapterLocalizationSettings.onResume();
            m_viewAdapterOfflineMap.onResume();
            m_viewAdapterProfileSettings.onResume();
            m_viewAdapterAlertsSettings.onResume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pauses run whether or not the core was initialized, even though onResume resumes the
        // adapters only when it was.
        m_viewAdapterOfflineMap.onPause();
        m_viewAdapterLocalizationSettings.onPause();
        m_viewAdapterProfileSettings.onPause();
        m_viewAdapterAlertsSettings.onPause();
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Clearing the host stops the null-checked listeners from calling into a detached
        // activity.
        m_interface = null;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Null checks cover the case where onCreateView never ran; each adapter gets onDestroyView
        // before onDestroy.
        if(m_viewAdapterLocalizationSettings != null){
            m_viewAdapterLocalizationSettings.onDestroyView();
            m_viewAdapterLocalizationSettings.onDestroy();
        }
        if(m_viewAdapterOfflineMap != null) {
            m_viewAdapterOfflineMap.onDestroyView();
            m_viewAdapterOfflineMap.onDestroy();
        }
        if(m_viewAdapterProfileSettings != null){
            m_viewAdapterProfileSettings.onDestroyView();
            m_viewAdapterProfileSettings.onDestroy();
        }
        if(m_viewAdapterAlertsSettings != null){
            m_viewAdapterAlertsSettings.onDestroyView();
            m_viewAdapterAlertsSettings.onDestroy();
        }
    }

    /**
     * Picks the maps summary from the status string; any status not matched below leaves the
     * summary as it is. For "Downloading" the summary becomes the downloading text, then ": ",
     * then getPercentText().
     */
    public void updatePrefMap(OfflineMapStatus mapStatus){
        Log.d(TAG, "updatePrefMap: " + mapStatus.getPercentText());
        // Update Maps summary
        if(m_pref_map != null){
            switch (mapStatus.getStatus()) {
                case "Available":
                    // An available map reads as either offline only or offline plus online.
                    if (mapStatus.isOffLineOnly())
                        m_pref_map.setSummary(R.string.settings_map_offline);
                    else
                        m_pref_map.setSummary(R.string.settings_map_offline_and_online);
                    break;
                case "DownloadPaused":
                    m_pref_map.setSummary(getString(R.string.offline_map_download_paused) + mapStatus.getPercentText());
                    break;
                // "None" and "Deleting" both show the online-only text.
                case "None":
                    // Fall through
                case "Deleting":
                    m_pref_map.setSummary(R.string.settings_map_online);
                    break;
                case "Downloading":
                    m_pref_map.setSummary(getString(R.string.settings_map_downloading_offline_map) + ": " + mapStatus.getPercentText());
                    break;
            }
        }
    }

    /**
     * Builds the entries only while the map is empty, so later model pushes just move the
     * selection. For list [{"id":"en","displayName":"English"}] this gives entries ["English"],
     * values ["en"] and a map from en to English; selectedItem "en" then gives the summary
     * "English". With duplicate ids both entries appear, but the map keeps the last name. Missing
     * keys read as empty strings.
     */
    private void initListPreference(ListPreference pref, JSONArray list, Map<String, String> map, String selectedItem){
        if(map.isEmpty()) {
            CharSequence[] entries = new CharSequence[list.length()];
            CharSequence[] entryValues = new CharSequence[list.length()];
            for (int index = 0; index < list.length(); index++) {
                JSONObject item = list.optJSONObject(index);
                map.put(item.optString("id"), item.optString("displayName"));
                entries[index] = item.optString("displayName");
                entryValues[index] = item.optString("id");
            }
            pref.setEntries(entries);
            pref.setEntryValues(entryValues);
        }
        pref.setValue(selectedItem);
        // The summary is null when selectedItem is not an id in the map.
        pref.setSummary(map.get(selectedItem));
        pref.setEnabled(true);
    }

    private void updateModel(JSONObject params){
        // A missing selected index reads as 0, so the first item of the array is selected.
        String selectedLanguageId = params.optJSONArray("languages").optJSONObject(params.optInt("selectedLanguageIndex")).optString("id");
        initListPreference((ListPreference) findPreference(getString(R.string.key_pref_language)), params.optJSONArray("languages"), m_languages_map, selectedLanguageId);

        String selectedUnitsTypeId = params.optJSONArray("lengthUnitTypes").optJSONObject(params.optInt("selectedLengthUnitTypeIndex")).optString("id");
        initListPreference((ListPreference) findPreference(getString(R.string.key_pref_units)), params.optJSONArray("lengthUnitTypes"), m_length_units_map, selectedUnitsTypeId);

        String selectedDateFormatTypeId = params.optJSONArray("dateFormatTypes").optJSONObject(params.optInt("selectedDateFormatTypeIndex")).optString("id");
        initListPreference((ListPreference) findPreference(getString(R.string.key_pref_date_format)), params.optJSONArray("dateFormatTypes"), m_date_format_map, selectedDateFormatTypeId);
    }

    private void updateCacheTileSummory(Preference pref){
        // Integer division by 1,000,000 truncates, so 2,500,000 gives 2.
        long tiles_size = Utils.getSizeOfCacheTiles() / 1000000;
        // The number is substituted for the "{1}" placeholder in the resource string.
        pref.setSummary(getString(R.string.settings_map_cache_details).replace("{1}", ""+tiles_size));
    }

    /**
     * Contract the hosting activity implements; onAttach casts the activity to it.
     */
    public interface MainSettingsInterface {
        void goToAbout();
        void goToPurchaseJersey();
        void goToOfflineMaps();
        void logout();
        void updateView();
        /**
         * The host obtains a token and reports it through the given event.
         */
        void getFacebookToken(ViewAdapter.EventWithArg gotFacebookTokenEvent);
        void setEvents(ViewAdapter.EventNoArgs retryButtonPressedEvent, ViewAdapter.EventWithArg gotFacebookTokenEvent);
        void showWait();
        void hideWait();
        void showError(String error);
    }
}
