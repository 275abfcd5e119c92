package com.renvevik.client.patterns;

/**
 * This Interface perform update language submission for fragments and activities.
 * User may trigger this action any time so Application has to be ready to handle it.
 */
public interface IUpdateLanguage
{
  /**
   * Activity should update the layout content on this function.
   */
  void onUpdateLanguage();
}
