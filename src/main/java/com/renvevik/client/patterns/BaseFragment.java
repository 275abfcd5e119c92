package com.renvevik.client.patterns;

import android.app.Activity;
import android.app.Fragment;

import cc.openframeworks.OFAndroidLifeCycle;

/**
 * Base fragment which is the base to all fragments in the application.
 */
public abstract class BaseFragment extends Fragment implements IFragment
{
  /**
   * Flag which indicates that the core is initialized.
   */
  protected boolean isCoreInit()
  {
    return OFAndroidLifeCycle.isInit();
  }
  /**
   * Listener for layout changes from language. The newest Fragment sets himself to be controller
   * of this activity and the last will be replaced.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    Activity currentActivity = getActivity();
    // Becoming the current fragment also runs its onUpdateLanguage at once. Fragments hosted
    // outside BaseActivity are not tracked.
    if (currentActivity != null && BaseActivity.class.isInstance(currentActivity))
    {
      ((BaseActivity) currentActivity).setIFragmentInterface(this);
    }
  }

  /**
   * Adding this fragment to inner list of currect activity to update language on demand
   */
  @Override
  public void onStart()
  {
    super.onStart();
    Activity currentActivity = getActivity();
    if (currentActivity != null
        && BaseActivity.class.isInstance(currentActivity))
    {
      BaseActivity openframeworksActivity = ((BaseActivity) currentActivity);
      // Registration is paired with removal in onStop, so a stopped fragment gets no language
      // updates.
      openframeworksActivity.addIUpdateInterface(this);
    }
  }

  @Override
  public void onStop()
  {
    // Removal happens before super.onStop, while the fragment is still attached to its activity.
    Activity currentActivity = getActivity();
    if (currentActivity != null
        && BaseActivity.class.isInstance(currentActivity))
    {
        BaseActivity openframeworksActivity = ((BaseActivity) currentActivity);
        openframeworksActivity.removeIUpdateInterface(this);
    }
    super.onStop();
  }

  @Override
  public void onUpdateLanguage()
  {
    // Empty by default.
  }

  /**
   * This function decides what the fragment does when the activity is removed.
   * This function is overridden in fragment extensions
   * Default nothing.
   */
  @Override
  public void terminate() {}
}
