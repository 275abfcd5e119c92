/*
 * Base fragment that holds a typed item value and, each time it resumes, hands that value to a
 * MultiFragmentActivity host through setCurrentFragmentItem; subclasses set the item and supply a
 * stack tag.
 */
package com.renvevik.client.patterns;

import android.app.Activity;

public abstract class RenvevikFragment<C> extends BaseFragment {
    /**
     * Stays null until setItemFragment is called, and a null item is passed to the host as is.
     */
    protected C m_itemFragment;

    protected void setItemFragment(C itemFragment) {
        m_itemFragment = itemFragment;
    }

    public C getItemFragment() {
        return m_itemFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The isInstance check leaves hosts of other types alone, and also a null activity while
        // the fragment is detached.
        if(activity != null && MultiFragmentActivity.class.isInstance(activity)) {
            MultiFragmentActivity multiFragmentActivity = (MultiFragmentActivity)activity;
            multiFragmentActivity.setCurrentFragmentItem(m_itemFragment);
        }
    }

    public abstract String getTagInStack();
}
