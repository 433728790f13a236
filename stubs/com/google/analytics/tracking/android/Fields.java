/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): hit field names.
 * Not the real library. */
package com.google.analytics.tracking.android;

public final class Fields {

    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }
}
