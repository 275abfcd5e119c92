package com.renvevik.client.patterns;

/**
 * A settings item: the value (usually a fragment type) that names the screen.
 */
public class SettingsItem<V> {

    private V m_value;

    public SettingsItem(V p_value) {
        m_value = p_value;
    }

    public V getValue() {
        return m_value;
    }
}
