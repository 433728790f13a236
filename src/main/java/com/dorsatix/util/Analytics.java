/*
 * Static helpers that each send one hit through the context's EasyTracker: an event, or an app
 * view carrying the screen name.
 */
package com.dorsatix.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Sends events and screen views through EasyTracker.
 */
public class Analytics {

    public static void sendEvent(Context context, String category, String action) {
        // Label and value are passed as null, so an event carries only its category and action.
        EasyTracker.getInstance(context).send(MapBuilder.createEvent(category, action, null, null).build());
    }

    public static void sendScreenView(Context context, String screenName) {
        EasyTracker.getInstance(context).send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, screenName).build());
    }
}
