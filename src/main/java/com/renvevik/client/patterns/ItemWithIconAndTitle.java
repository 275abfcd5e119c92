/*
 * Extends the titled settings item with an icon reference held as a nullable Integer, which can be
 * replaced after construction.
 */
package com.renvevik.client.patterns;

public class ItemWithIconAndTitle<V> extends ItemWithTitle<V> {

    private Integer m_icon = null;

    public ItemWithIconAndTitle(Integer p_resName, Integer p_icon, V p_value) {
        super(p_resName, p_value);
        m_icon = p_icon;
    }

    public Integer getIcon() {
        return m_icon;
    }

    public void setIcon(Integer m_icon) {
        this.m_icon = m_icon;
    }

}
