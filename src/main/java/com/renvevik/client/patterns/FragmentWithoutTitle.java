package com.renvevik.client.patterns;

/**
 * A fragment that sets no title of its own. Its tag in the stack is its item's name, which is how
 * the hosts find it with findFragmentByTag.
 */
public abstract class FragmentWithoutTitle<T> extends RenvevikFragment<T> {

    @Override
    public String getTagInStack() {
        return m_itemFragment.toString();
    }
}
