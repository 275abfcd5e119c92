package com.renvevik.client.messagesdialogs;

import android.app.Fragment;

import com.renvevik.client.controller.ControllerNames;

/**
 * Interface used by the fragments to remove themself.
 */
public interface IRecordingInterface
{
  /**
   * Replaces the asked fragment with the controller which this name identifies.
   * @param inControllerToShow the controller id which would be shown instead.
   * @param inControllerToReplace the fragment which would be replaced.
   */
  void replaceToFragment(ControllerNames inControllerToShow, Fragment inControllerToReplace);
  /**
   * Removes from the screen the controller which was asked to remove.
   * @param inControllerToRemove the controller which needed to removed.
   */
  void removeSelf(Fragment inControllerToRemove);
  /**
   * Shows the finish recording fragment screen
   * @param inControllerToRemove the controller which needed to removed.
   */
  void goToRecordingFinishScreen(Fragment inControllerToRemove);
}
