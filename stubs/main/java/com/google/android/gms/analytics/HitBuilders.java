package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders: an event hit is the map of its fields.
 */
public final class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> m_fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            m_fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            m_fields.put("action", action);
            return this;
        }

        public EventBuilder setAll(Map<String, String> params) {
            m_fields.putAll(params);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(m_fields);
        }
    }
}
