/*
 * Drives the OpenGL lifecycle of OFAndroidLifeCycle from the activity lifecycle: GL is created
 * only once the core is initialized, resumed into the subclass's container, paused, and destroyed
 * only if it was created.
 */
package com.renvevik.client.patterns;

import android.os.Bundle;
import android.view.ViewGroup;

import cc.openframeworks.OFAndroidLifeCycle;

/**
 * Support life cycle of GLActivity.
 */
public abstract class BaseGLActivity extends BaseSplashRedirectActivity
{
  /**
   * Set only when glCreate ran, so onDestroy skips glDestroy when onCreate redirected to the
   * splash screen because the core was not initialized.
   */
  private boolean m_isGLCreated = false;

  @Override
  protected void onCreateWithCoreInitilazed(Bundle savedInstanceState)
  {
    OFAndroidLifeCycle.glCreate();
    m_isGLCreated = true;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    OFAndroidLifeCycle.glResume(getGLViewContainer());
  }

  @Override
  protected void onDestroy()
  {
    if(m_isGLCreated) {
      OFAndroidLifeCycle.glDestroy();
    }
    super.onDestroy();
  }


  @Override
  protected void onPause()
  {
    super.onPause();
    OFAndroidLifeCycle.glPause();
  }

  /**
   * @return {@link android.view.ViewGroup} that will be used for opengl rendering.
   */
  protected abstract ViewGroup getGLViewContainer();
}
