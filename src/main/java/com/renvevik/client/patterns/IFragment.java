package com.renvevik.client.patterns;

/**
 * All MVC fragments in the application should extend this interface.
 */
public interface IFragment extends IUpdateLanguage
{

  /**
   * This function decides what the fragment does when the activity is removed.
   */

  void terminate();
}
