/*
 * Preference screen fragment that carries a typed item value, gives empty IFragment callbacks and
 * reports whether the openFrameworks core lifecycle is initialised. Unlike RenvevikFragment, it
 * registers the fragment itself, not its item, with the host.
 */
package com.renvevik.client.patterns;

import android.app.Activity;
import android.preference.PreferenceFragment;

import cc.openframeworks.OFAndroidLifeCycle;

/**
 * Preference screen counterpart of RenvevikFragment. On resume it registers itself as the current
 * IFragment of a BaseActivity host.
 */
public abstract class RenvevikPreferenceFragment<C> extends PreferenceFragment implements IFragment {

    protected C m_itemFragment;

    /**
     * Both IFragment callbacks are empty here, so a subclass overrides only the ones it needs.
     */
    @Override
    public void onUpdateLanguage()
    {

    }

    @Override
    public void terminate()
    {

    }

    protected void setItemFragment(C itemFragment) {
        m_itemFragment = itemFragment;
    }

    /**
     * Delegates to OFAndroidLifeCycle.isInit, so subclasses can check the core state before they
     * depend on it.
     */
    protected boolean isCoreInit() {
        return OFAndroidLifeCycle.isInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // A null activity or a host that is not a BaseActivity is skipped without registration.
        if(activity != null && BaseActivity.class.isInstance(activity)) {
            BaseActivity baseActivity = (BaseActivity)activity;
            baseActivity.setIFragmentInterface(this);
        }
    }

    public abstract String getTagInStack();
}
