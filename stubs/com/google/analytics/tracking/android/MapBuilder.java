/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds a hit as a
 * map of fields. Not the real library. */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {

    static final String HIT_TYPE = "&t";
    static final String EVENT_CATEGORY = "&ec";
    static final String EVENT_ACTION = "&ea";
    static final String EVENT_LABEL = "&el";
    static final String EVENT_VALUE = "&ev";

    private final Map<String, String> mFields = new LinkedHashMap<>();

    private MapBuilder() {
    }

    /** An event hit; null fields are left out. */
    public static MapBuilder createEvent(String category, String action, String label,
            Long value) {
        return new MapBuilder()
                .set(HIT_TYPE, "event")
                .set(EVENT_CATEGORY, category)
                .set(EVENT_ACTION, action)
                .set(EVENT_LABEL, label)
                .set(EVENT_VALUE, value == null ? null : value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set(HIT_TYPE, "appview");
    }

    /** Sets a field; a null value removes it. */
    public MapBuilder set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
        return this;
    }

    /** A copy of the fields set so far, in the order they were first set. */
    public Map<String, String> build() {
        return new LinkedHashMap<>(mFields);
    }
}
