package com.renvevik.client.patterns;

import android.content.Intent;

/**
 * {@link android.app.Fragment}'s third party login is capable of:
 * <ul>
 *   <li> - Logging out from third party</li>
 *   <li> - Init third party tracking onStart and end it onStop.</li>
 *   <li> - Handle creation result onActivityResult.</li>
 * </ul>
 */
public interface IThirdPartyLogOutInterface
{
  /**
   * Log out user from third party (ex: Facebook , Google+, twitter).
   */
  void logOut();

  /**
   * Handle creation result
   * Same as {@link android.app.Activity#onActivityResult(int,int,Intent)}
   */
  void onActivityResult(int inRequest, int inResult, Intent inIntent);

  /**
   * Init third party tracking (ex: Facebook sdk)
   * Same as {@link android.app.Activity#onStart()}
   */
  void onStart();
  /**
   * End third party tracking (ex: Facebook sdk)
   * Same as {@link android.app.Activity#onStop()}
   */
  void onStop();
}
