package com.renvevik.client.patterns;

import android.os.Bundle;
import android.support.annotation.CallSuper;

/**
 *  Support splash reroute.
 *  NOTE:
 *   If core is initialized the activity's onCreate will call {@link #onCreateWithCoreInitilazed(Bundle)}
 */
public abstract class BaseSplashRedirectActivity extends BaseActivity {


  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(isCoreInitialized()) {
      onCreateWithCoreInitilazed(savedInstanceState);
    }
  }

  /**
   * Should be called when activity is initialized and the core is initialized.
   * @param savedInstanceState create bundle - if this activity was called with
   *                           saved information.
   */
  @CallSuper
  protected abstract void onCreateWithCoreInitilazed(Bundle savedInstanceState);
}
