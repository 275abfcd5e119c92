package com.renvevik.client.patterns;

/**
 * Preference screen counterpart of FragmentWithoutTitle: tagged in the stack by its item's name.
 */
public abstract class PreferenceFragmentWithoutTitle<T> extends RenvevikPreferenceFragment<T> {

    @Override
    public String getTagInStack() {
        return m_itemFragment.toString();
    }
}
