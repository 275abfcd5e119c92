package com.renvevik.client.messagesdialogs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevik.client.R;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

/**
 * Fragment which holds the Recording Layout containing:
 *  - Save session
 *  - Delete session
 *  - Resume recording.
 * Handled via ViewAdapter.
 */
public class RecordingPausedFragment extends Fragment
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
    m_viewAdapter = new ViewAdapter(ControllerNames.RecordingPausedDialogController, this);
    // Casting a null activity yields null, which the callbacks guard against. A host that does not
    // implement IRecordingInterface fails here with ClassCastException.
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
    String ACTION_SHOW_DELETE = "ActionShowDelete";
    String ACTION_SHOW_SAVING = "ActionShowSaving";
    String ACTION_GO_TO_FINISH_SCREEN = "ActionGoToFinishScreen";
    String BUTTON_DELETE = "ButtonDelete";
    String BUTTON_RESUME = "ButtonResume";
    String BUTTON_SAVE = "ButtonSave";

    m_viewAdapter.onCreateView(getActivity());
    View viewHolder = inInflater.inflate(R.layout.recording_layout,
        inContainer, false);

    // The buttons keep the layout's own texts. The delete dialog relabels the Save and Resume
    // buttons of this same layout instead.
    m_viewAdapter.hookButton(BUTTON_SAVE, viewHolder.findViewById(R.id.recordingPanelSaveBtn));
    m_viewAdapter.hookButton(BUTTON_RESUME, viewHolder.findViewById(R.id.recordingPanelResumeBtn));
    m_viewAdapter.hookButton(BUTTON_DELETE, viewHolder.findViewById(R.id.recordingPanelDeleteBtn));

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
              m_interface.removeSelf(RecordingPausedFragment.this);
            }
          }
        }
    );

    // Each navigation action hands this fragment to the activity, which removes or replaces it.
    // The fragment never removes itself.
    m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_SAVING,
        new ViewAdapter.IActionListenerNoArgs()
        {
          @Override
          public void viewControllerActionCallback(String inActionName)
          {
            if (m_interface != null)
            {
              m_interface.replaceToFragment(ControllerNames.RecordingSavingDialogController,
                  RecordingPausedFragment.this);
            }
          }
        }
    );

    m_viewAdapter.registerUIThreadActionCallback(ACTION_GO_TO_FINISH_SCREEN,
        new ViewAdapter.IActionListenerNoArgs()
        {
          @Override
          public void viewControllerActionCallback(String inActionName)
          {
            if (m_interface != null)
            {
              // The finish screen is reached only from the paused dialog, never from the delete
              // confirmation.
              m_interface.goToRecordingFinishScreen(RecordingPausedFragment.this);
            }
          }
        }
    );

    // This opens the delete confirmation in place of this fragment. Its No path replaces it back
    // with this dialog.
    m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_DELETE,
        new ViewAdapter.IActionListenerNoArgs()
        {
          @Override
          public void viewControllerActionCallback(String inActionName)
          {
            if (m_interface != null)
            {
              m_interface.replaceToFragment(ControllerNames.RecordingDeleteDialogController,
                  RecordingPausedFragment.this);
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
