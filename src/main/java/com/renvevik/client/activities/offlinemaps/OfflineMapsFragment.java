/*
 * Shows the offline map screen and passes data between its widgets and the offline maps controller
 * through a ViewAdapter. onCreateView inflates the layout, hooks the button, the storage label and
 * four outgoing events, and registers three UI-thread actions. Progress messages drive
 * changeStatus and updateProgressBar, state messages drive setStateRadioGroup, and dialog requests
 * build either a yes/no dialog or a storage-choice dialog. User input goes back out as events:
 * radio selections as EventSetState, dialog buttons as yes, no and the SD card choice. The
 * lifecycle methods forward resume, pause and view destruction to the adapter that onCreateView
 * creates.
 */
package com.renvevik.client.activities.offlinemaps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvevik.client.EnvironmentHelper;
import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.utils.EventParamsBuilder;
import com.renvevik.client.views.MessageDialogFragment;

import org.json.JSONObject;

public class OfflineMapsFragment extends FragmentWithoutTitle<String> {
    private static final String TAG = OfflineMapsFragment.class.getSimpleName();
    private View m_rootView= null;
    private ProgressBar m_prgBar = null;
    private  TextView m_precentText = null;
    private TextView m_sizeText = null;
    /**
     * Becomes true once a reported non-zero total has set the bar's maximum; until then the
     * maximum is the 100 set in onCreateView.
     */
    private boolean m_isSetMaxSize = false;
    private ViewAdapter m_viewAdapter = null;
    /**
     * Event handles returned by the adapter's hook calls; the listeners below set their params and
     * call notifyEvent on them.
     */
    private ViewAdapter.EventNoArgs  m_eventYesDialog;
    private ViewAdapter.EventNoArgs m_eventNoDialog;
    private ViewAdapter.EventWithArg m_eventChangeState;
    private ViewAdapter.EventWithArg m_eventChoiceExternalSd;
    /**
     * Last dialog built by ActionShowDialog, kept so onPause can dismiss it.
     */
    private MessageDialogFragment m_msdialog = null;
    public OfflineMapsFragment(){
        setItemFragment("OfflineMapsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        m_rootView = inflater.inflate(R.layout.offline_map_fragment, container, false);
        m_prgBar = (ProgressBar) m_rootView.findViewById(R.id.offlineMapPrgBar);
        // Placeholder scale, used until a progress message with a non-zero total replaces it in
        // updateProgressBar.
        m_prgBar.setMax(100);
        m_precentText = (TextView)m_rootView.findViewById(R.id.offlineMapPrecentText);
        m_precentText.setText("0%");
        m_sizeText  = (TextView) m_rootView.findViewById(R.id.offlineMapSizeText);
        m_sizeText.setText("");
        // The adapter ties this fragment to the offline maps controller, and the button, label,
        // events and actions below are all registered on it once it has the activity.
        m_viewAdapter = new ViewAdapter(ControllerNames.OffLineMapsController, this);
        m_viewAdapter.onCreateView(this.getActivity());

        //Hook Button
        m_viewAdapter.hookButton("ButtonCancleOrDelete",m_rootView.findViewById(R.id.offlineBtnStopDelete));
        m_viewAdapter.hookLabel("LabelStorage",(TextView) m_rootView.findViewById(R.id.offlineMapTextStorage));
        m_eventYesDialog =m_viewAdapter.hookEventNoArgs("EventYesPressed");
        m_eventNoDialog = m_viewAdapter.hookEventNoArgs("EventNoPressed");
        m_eventChangeState = m_viewAdapter.hookEventWithArgs("EventSetState");
        m_eventChoiceExternalSd = m_viewAdapter.hookEventWithArgs("EventCheckExternalSD");

        RadioGroup radioGroup =(RadioGroup) m_rootView.findViewById(R.id.switchOfflineMap);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Last checked id this listener has seen. 0 means none yet, so the first callback
            // always sends an event, and a callback repeating the previous id sends nothing.
            private int m_oldId = 0;
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                EventParamsBuilder builder = EventParamsBuilder.create();
                if(m_oldId == 0 || m_oldId !=checkedId ) {
                    m_oldId = checkedId;
                    switch (checkedId) {
                        // Choosing online-only leaves the online-only button as it is, while
                        // either offline choice disables it. Only updateRadioGroup (status None)
                        // and setStateRadioGroup (an online state) enable it again.
                        case R.id.switchOnlineMapOnly:
                            builder.addValue("Online");
                            break;

                        case R.id.switchOfflineMapAndInternet:
                            builder.addValue("OnlinePlusOffline");
                            m_rootView.findViewById(R.id.switchOnlineMapOnly).setEnabled(false);
                            break;

                        case R.id.switchOfflineMapOnly:
                            builder.addValue("Offline");
                            m_rootView.findViewById(R.id.switchOnlineMapOnly).setEnabled(false);
                            break;
                    }

                    // The chosen mode is sent as the single value of EventSetState; for example,
                    // picking the offline-only button sends "Offline". An id outside the three
                    // cases still sends the event, with no value added.
                    m_eventChangeState.setParams(builder.build());
                    m_eventChangeState.notifyEvent();
                }
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateProgress", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {

                Log.d(TAG, "action name: " + actionName + " params: " + param);
                // Sizes and texts come straight from the message, and the same param is also read
                // below for the statusChanged flag.
                OfflineMapStatus status  =  new OfflineMapStatus(param);

                // Layout changes run only when the message flags a change or the status is "None",
                // which includes messages with no status key. Otherwise only the bar and texts
                // update, so repeated Downloading ticks with statusChanged false leave the buttons
                // and labels alone.
                if(param.optBoolean("statusChanged") || status.getStatus().equals("None")){
                    changeStatus(status.getStatus());
                }

                updateProgressBar(status);
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionUpdateState", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + " params: " + param);
                // A missing value yields an empty string, which setStateRadioGroup treats like
                // online-only.
                setStateRadioGroup(param.optString("value"));
            }
        });

        m_viewAdapter.registerUIThreadActionCallback("ActionShowDialog", new ViewAdapter.IActionListenerWithArgs() {
            @Override
            public void viewControllerActionCallback(String actionName, JSONObject param) {
                Log.d(TAG, "action name: " + actionName + " params: " + param);
                String message = param.optString("message", "");

                // The two-button yes/no dialog is used unless the request type is "Download" and
                // removable storage is writable. Only in that case does the three-button dialog
                // offer internal or external memory.
                if (!EnvironmentHelper.isRemovableStorageWritable() || !param.optString("type").equals("Download")) {
                    m_msdialog = MessageDialogFragment.createMessageDialogFragment(
                            getString(R.string.offline_map_dialogs_title),
                            message,
                            getString(R.string.common_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_eventYesDialog.notifyEvent();
                                }
                            },
                            getString(R.string.common_dialog_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_eventNoDialog.notifyEvent();
                                }
                            });
                } else {
                    m_msdialog = MessageDialogFragment.createMessageDialogFragment(
                            getString(R.string.offline_map_dialogs_title),
                            message,
                            getString(R.string.offline_map_button_internal_memory),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The storage choice (false here for internal, true below for
                                    // external) is notified before the yes event, so the
                                    // controller gets the choice ahead of the confirmation.
                                    EventParamsBuilder params = EventParamsBuilder.create();
                                    params.addValue(false);
                                    m_eventChoiceExternalSd.setParams(params.build());
                                    m_eventChoiceExternalSd.notifyEvent();
                                    m_eventYesDialog.notifyEvent();
                                }
                            },
                            getString(R.string.common_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_eventNoDialog.notifyEvent();
                                }
                            },
                            getString(R.string.offline_map_button_external_memory),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EventParamsBuilder params = EventParamsBuilder.create();
                                    params.addValue(true);
                                    m_eventChoiceExternalSd.setParams(params.build());
                                    m_eventChoiceExternalSd.notifyEvent();
                                    m_eventYesDialog.notifyEvent();
                                }
                            }
                    );
                }

                // Back presses and outside touches cannot close it, so it closes through one of
                // its buttons or through the dismiss in onPause, and that dismiss sends neither
                // the yes nor the no event.
                m_msdialog.setCancelable(false);
                Presenter.getInstance().doShowDialog(m_msdialog, getActivity());

            }
        });
        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having created m_viewAdapter, which the fragment lifecycle runs
        // before onResume.
        m_viewAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_viewAdapter.onPause();
        // Closes the last dialog built by ActionShowDialog when the fragment pauses, so the dialog
        // does not stay open over a paused screen.
        if(m_msdialog != null) {
            m_msdialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both the adapter's view teardown and its full destroy run here, at view destruction, so
        // a new onCreateView builds a fresh adapter.
        if(m_viewAdapter != null){
            m_viewAdapter.onDestroyView();
            m_viewAdapter.onDestroy();
        }
    }

    /**
     * Radio enablement is updated first, then the button, bar, texts and labels are shown or
     * hidden for the status. A status outside the five cases leaves these views unchanged.
     */
    public void changeStatus(String status){
        Log.d(TAG,"changeStatus: " + status);
        updateRadioGroup(status);

        switch(status) {
            case "None":
                // None returns the screen to its initial look: everything hidden, progress 0 and
                // "0%". The label is reset to the downloading title because the Downloading case
                // shows the label without setting its text.
                m_rootView.findViewById(R.id.offlineBtnStopDelete).setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapTextStorage).setVisibility(View.INVISIBLE);
                m_prgBar.setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapProgressText).setVisibility(View.INVISIBLE);
                m_precentText.setText("0%");
                m_sizeText.setText("");
                m_prgBar.setProgress(0);
                m_rootView.findViewById(R.id.offlineMapDownloadLabel).setVisibility(View.INVISIBLE);
                ((TextView) m_rootView.findViewById(R.id.offlineMapDownloadLabel)).setText(R.string.offline_map_downloading_message_title);
                break;
            case "Downloading":
                // While downloading, the shared button acts as cancel and is enabled again,
                // because Deleting disables it.
                Button btn =(Button) m_rootView.findViewById(R.id.offlineBtnStopDelete);
                btn.setVisibility(View.VISIBLE);
                btn.setText(R.string.common_dialog_cancel);
                btn.setEnabled(true);
                m_prgBar.setVisibility(View.VISIBLE);
                m_rootView.findViewById(R.id.offlineMapProgressText).setVisibility(View.VISIBLE);
                m_rootView.findViewById(R.id.offlineMapDownloadLabel).setVisibility(View.VISIBLE);
                m_rootView.findViewById(R.id.offlineMapTextStorage).setVisibility(View.VISIBLE);
                break;
            case "Available":
                m_rootView.findViewById(R.id.offlineBtnStopDelete).setVisibility(View.VISIBLE);
                ((Button) m_rootView.findViewById(R.id.offlineBtnStopDelete)).setText(R.string.offline_map_delete_offline_map);
                m_prgBar.setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapProgressText).setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapDownloadLabel).setVisibility(View.VISIBLE);

                ((TextView) m_rootView.findViewById(R.id.offlineMapDownloadLabel)).setText(R.string.offline_map_available_message_title);
                m_rootView.findViewById(R.id.offlineMapTextStorage).setVisibility(View.VISIBLE);
                break;
            case "DownloadPaused":
                // A paused download keeps the bar visible at its last progress but offers delete
                // instead of cancel, and takes the bar out of indeterminate mode.
                Button btn_stop = (Button) m_rootView.findViewById(R.id.offlineBtnStopDelete);
                btn_stop.setVisibility(View.VISIBLE);
                btn_stop.setText(R.string.offline_map_delete_offline_map);
                btn_stop.setEnabled(true);
                m_prgBar.setVisibility(View.VISIBLE);
                m_rootView.findViewById(R.id.offlineMapProgressText).setVisibility(View.VISIBLE);
                m_rootView.findViewById(R.id.offlineMapTextStorage).setVisibility(View.VISIBLE);
                m_prgBar.setIndeterminate(false);
                m_rootView.findViewById(R.id.offlineMapDownloadLabel).setVisibility(View.INVISIBLE);
                break;
            case "Deleting":
                Button btn_delete = (Button) m_rootView.findViewById(R.id.offlineBtnStopDelete);
                btn_delete.setVisibility(View.VISIBLE);
                // Disabled so delete cannot be pressed again while the status is Deleting;
                // Downloading and DownloadPaused enable it again.
                btn_delete.setEnabled(false);
                btn_delete.setText(R.string.offline_map_delete_offline_map);
                m_prgBar.setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapProgressText).setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapDownloadLabel).setVisibility(View.INVISIBLE);
                m_rootView.findViewById(R.id.offlineMapTextStorage).setVisibility(View.INVISIBLE);
                ((TextView) m_rootView.findViewById(R.id.offlineMapDownloadLabel)).setText(R.string.offline_map_downloading_message_title);
                break;
        }
    }

    public void updateProgressBar(OfflineMapStatus status){
        // A total of 0 means the size is not known yet. The bar turns indeterminate, and its
        // progress and the texts keep their previous values.
        boolean hasTotalSize = status.getTotalSize() != 0;
        m_prgBar.setIndeterminate(!hasTotalSize);

        if(hasTotalSize ){
            // The maximum is replaced on the first known total and whenever the total changes, so
            // progress uses the same units as the reported sizes. For example, total 2000 and
            // current 500 fill a quarter of the bar, while the percent text shown is whatever the
            // message carried.
            if(!m_isSetMaxSize || status.getTotalSize() != m_prgBar.getMax()){
                m_prgBar.setMax(status.getTotalSize());
                m_isSetMaxSize = true;
            }

            m_prgBar.setProgress(status.getCurrentSize());
            m_precentText.setText(status.getPercentText());
            m_sizeText.setText(status.getSizeText());
        }
    }

    /**
     * Sets whether the radio group and the online-only button are enabled for the given status.
     * DownloadPaused and unknown statuses leave both as they are.
     */
    private void updateRadioGroup(String status){
        View switchView =m_rootView.findViewById(R.id.switchOfflineMap);
        switch(status){
            case "None":
                switchView.setEnabled(true);
                m_rootView.findViewById(R.id.switchOnlineMapOnly).setEnabled(true);
                break;
            case "Downloading":
                m_rootView.findViewById(R.id.switchOnlineMapOnly).setEnabled(false);
                break;
            case "Deleting":
                switchView.setEnabled(false);
                break;
            case "Available":
                m_rootView.findViewById(R.id.switchOnlineMapOnly).setEnabled(false);
                switchView.setEnabled(true);
                break;

        }
    }

    /**
     * Checks the button that matches the controller's state and enables online-only only when that
     * state is online. Any value other than "OnlinePlusOffline" or "Offline", including an empty
     * one, selects online-only. When check changes the selection, the checked-change listener
     * above also runs, and it sends EventSetState if the id differs from the last one it saw.
     */
    private void setStateRadioGroup(String state){
        RadioGroup switchView   =(RadioGroup) m_rootView.findViewById(R.id.switchOfflineMap);
        int idRadioButton = R.id.switchOnlineMapOnly;
        boolean isEnableOnline = true;
        switch(state){
            case "OnlinePlusOffline":
                idRadioButton =R.id.switchOfflineMapAndInternet;
                isEnableOnline = false;
                break;
            case "Offline":
                idRadioButton = R.id.switchOfflineMapOnly;
                isEnableOnline = false;
                break;
        }
        switchView.check(idRadioButton);
        m_rootView.findViewById(R.id.switchOnlineMapOnly).setEnabled(isEnableOnline);
    }

}
