package com.renvevik.client.patterns;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import cc.openframeworks.OFAndroidLifeCycle;

import com.renvevik.client.R;
import com.renvevik.client.activities.SplashActivity;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.utils.CommonCoreFunctions;
import com.renvevik.client.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity which depends on parent {@link AppCompatActivity}.
 */
abstract class BaseActivity extends AppCompatActivity implements IUpdateLanguage
{

  /**
   * Static, so every activity in the process shares the one presenter, set once by the static
   * block below.
   */
  protected static Presenter m_presenter = null;
  // The fragment which was resumed last.
  protected IFragment m_fragmentInterface = null;
  // current Language on system
  private String m_languageIdentifire = "";

  /**
   * BaseFragment adds itself in onStart and removes itself in onStop, so only started fragments
   * receive language updates.
   */
  private List<IUpdateLanguage> m_languageListener = new ArrayList<>();


  static
  {
    m_presenter = Presenter.getInstance();
  }

  /**
   * Flag which indicates that the core is initialized.
   */
  protected boolean isCoreInit()
  {
    return OFAndroidLifeCycle.isInit();
  }

  /**
   * Inner function which let run a Runnable when the core is initialized.
   */
  protected void addInitializer(Runnable inRunable)
  {
    OFAndroidLifeCycle.addPostInit(inRunable);
  }

  /**
   * Indicate if the core is initialize and if not return it to SplashActivity
   * @return true is the core is initialized.
   */
  protected boolean isCoreInitialized()
  {
    // When the core is not initialized, this restarts the splash activity with CLEAR_TOP and
    // finishes this one. Callers must skip their own setup when this returns false.
    boolean isInitilized = isCoreInit();
    if (!isInitilized)
    {
      Intent restartApplicationIntent = new Intent(this, SplashActivity.class);
      restartApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(restartApplicationIntent);
      finish();
    }
    return isInitilized;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);

    // The core is pointed at this activity here and again in onResume, because another activity
    // may have taken it in between.
    OFAndroidLifeCycle.setActivity(this);
    Log.d("RenvevikActivity", "onCreate");


    if (getResources().getBoolean(R.bool.portrait_only))
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    m_presenter.onCreate();

    // This records the language applied at start, so the check in onResume notifies listeners only
    // on a later change.
    this.addInitializer(new Runnable()
    {
      @Override
      public void run()
      {
        // First time update app language when activity will be loaded
        m_languageIdentifire = com.renvevik.client.utils.Utils.updateLanguage(BaseActivity.this);
      }
    });
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    OFAndroidLifeCycle.setActivity(this);

    // These flags are cleared so this window neither shows over the lock screen nor dismisses the
    // keyguard.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager
        .LayoutParams.FLAG_SHOW_WHEN_LOCKED);


    this.addInitializer(new Runnable()
    {
      @Override
      public void run()
      {
        // A missing "id" gives "", which differs from any stored id other than "" and so triggers
        // an update.
        String currentLang = CommonCoreFunctions.getCurrentLanguageDescription().optString("id",
            "");
        if (!m_languageIdentifire.equals(currentLang))
        {
          onUpdateLanguage();
          m_languageIdentifire = currentLang;
        }
      }
    });

    m_presenter.onResume(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    m_presenter.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Every result goes to the presenter, whatever its request or result code.
    m_presenter.onActivityResult(this);
  }

  /**
   * Notifies all registered listeners that the language changed.
   */
  @Override
  public void onUpdateLanguage()
  {
    // A listener that adds or removes listeners from inside onUpdateLanguage throws
    // ConcurrentModificationException here.
    for (IUpdateLanguage listener : m_languageListener)
    {
      listener.onUpdateLanguage();
    }
  }

  /**
   * Adds or set fragment which needs to update the language.
   */
  void setIFragmentInterface(IFragment inFragment)
  {
    // A fragment that becomes current is refreshed at once, so a language change made while it was
    // paused is applied.
    m_fragmentInterface = inFragment;
    m_fragmentInterface.onUpdateLanguage();
  }

  void addIUpdateInterface(IUpdateLanguage inInterface)
  {
    m_languageListener.add(inInterface);
  }

  void removeIUpdateInterface(IUpdateLanguage inInterface)
  {
    m_languageListener.remove(inInterface);
  }
}
