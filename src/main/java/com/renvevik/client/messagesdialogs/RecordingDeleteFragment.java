package com.renvevik.client.messagesdialogs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

/**
 * Fragment which holds the Recording Layout as a delete confirmation with
 * Yes / No buttons, handling it via ViewAdapter.
 */
public class RecordingDeleteFragment extends Fragment
{

  // The View controller.
  private ViewAdapter m_viewAdapter = null;
  // The remove interface in order to self remove.
  private IRecordingInterface m_interface;

  /**
   * Every fragment that is in the controller stack is assigned to view adapter.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    m_viewAdapter = new ViewAdapter(ControllerNames.RecordingDeleteDialogController, this);
    // Casting a null activity yields null, which is why the callbacks check m_interface. A host
    // activity that does not implement IRecordingInterface fails here with ClassCastException.
    m_interface = (IRecordingInterface) getActivity();
  }

  /**
   * Init view adapter - the reason for assign view adapter instance is because it needs the
   * inflater object for loading translation to elements in XML.
   * For each item in fragment, it hooks it to identifier.
   * And register to AM's actions in order to update view In UIThread.
   */
  @Override
  public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer,
      Bundle inSavedInstanceState)
  {
    // The buttons and callbacks are registered with the view adapter under these names. A changed
    // name registers under a different identifier.
    String ACTION_FINISH = "ActionFinish";
    String ACTION_SHOW_PAUSED = "ActionShowPaused";
    String BUTTON_NO = "ButtonNo";
    String BUTTON_YES = "ButtonYes";

    m_viewAdapter.onCreateView(getActivity());
    View viewHolder = inInflater.inflate(R.layout.recording_layout,
        inContainer, false);

    // Don't show Delete Button.
    viewHolder.findViewById(R.id.recordingPanelDeleteBtn).setVisibility(View.GONE);

    TextView titleView = (TextView) viewHolder.findViewById(R.id.recordingPanelTitleText);
    titleView.setText(R.string.recording_delete_title);

    // Yes / No buttons.
    Button yesBtn = (Button) viewHolder.findViewById(R.id.recordingPanelSaveBtn);
    yesBtn.setText(R.string.common_dialog_yes);
    m_viewAdapter.hookButton(BUTTON_YES, yesBtn);
    Button noBtn = (Button) viewHolder.findViewById(R.id.recordingPanelResumeBtn);
    noBtn.setText(R.string.common_dialog_no);
    m_viewAdapter.hookButton(BUTTON_NO, noBtn);

    // Register to AM's actions.
    m_viewAdapter.registerUIThreadActionCallback(ACTION_FINISH,
        new ViewAdapter.IActionListenerNoArgs()
        {
          @Override
          public void viewControllerActionCallback(String inActionName)
          {
            // The interface is null when the fragment was created without an activity, and then
            // the action is ignored.
            if (m_interface != null)
            {
              m_interface.removeSelf(RecordingDeleteFragment.this);
            }
          }
        }
    );

    // This returns to the paused dialog by replacing this fragment. The paused dialog replaces
    // itself with this one on ActionShowDelete, so the two alternate.
    m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_PAUSED,
        new ViewAdapter.IActionListenerNoArgs()
        {
          @Override
          public void viewControllerActionCallback(String inActionName)
          {
            if (m_interface != null)
            {
              m_interface.replaceToFragment(ControllerNames.RecordingPausedDialogController,
                  RecordingDeleteFragment.this);
            }
          }
        }
    );

    return viewHolder;
  }

  /**
   * Registering to all callbacks.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    m_viewAdapter.onResume();
  }

  /**
   * Un-registering to all callbacks.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    m_viewAdapter.onPause();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // m_viewAdapter is only set in onCreate, so it is null only if onCreate did not complete.
    if (m_viewAdapter != null)
    {
      m_viewAdapter.onDestroyView();
    }
  }

  /**
   * The Fragment is removed so its view adapter should be destroyed.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (m_viewAdapter != null)
    {
      m_viewAdapter.onDestroy();
    }
  }

}
