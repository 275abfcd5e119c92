/*
 * Adds a nullable Integer title to the SettingsItem value passed through the constructor; the
 * title can be replaced later through its setter.
 */
package com.renvevik.client.patterns;

public class ItemWithTitle<V> extends SettingsItem<V> {

    private Integer m_resTitle = null;

    public ItemWithTitle(Integer p_resName, V p_value) {
        super(p_value);
        m_resTitle = p_resName;
    }

    public Integer getResTitle() {
        return m_resTitle;
    }

    public void setResTitle(Integer m_resTitle) {
        this.m_resTitle = m_resTitle;
    }

}
