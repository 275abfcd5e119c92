package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an Answers custom event: a name and its attributes.
 */
public class CustomEvent {
    private final String m_name;
    private final Map<String, String> m_attributes = new HashMap<>();

    public CustomEvent(String name) {
        m_name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        m_attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return m_name + " " + m_attributes;
    }
}
