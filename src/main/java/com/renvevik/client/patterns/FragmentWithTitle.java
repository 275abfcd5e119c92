package com.renvevik.client.patterns;

import android.app.Activity;

/**
 * A fragment whose item carries a title: the host activity shows that title while the fragment is
 * resumed. Its tag in the stack is the name of the item's value.
 */
public abstract class FragmentWithTitle<T> extends RenvevikFragment<ItemWithTitle<T>> {

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && m_itemFragment.getResTitle() != null) {
            activity.setTitle(m_itemFragment.getResTitle());
        }
    }

    @Override
    public String getTagInStack() {
        return m_itemFragment.getValue().toString();
    }
}
