/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): logs each hit with
 * android.util.Log and sends nothing. Not the real library. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    /** Logs an app-view hit named after the activity's class. */
    public void activityStart(Activity activity) {
        send(MapBuilder.createAppView()
                .set(Fields.SCREEN_NAME, activity.getClass().getName())
                .build());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop: " + activity.getClass().getName());
    }

    /** Logs the hit's fields as key=value pairs. */
    public void send(Map<String, String> params) {
        StringBuilder hit = new StringBuilder("hit:");
        for (Map.Entry<String, String> field : params.entrySet()) {
            hit.append(' ').append(field.getKey()).append('=').append(field.getValue());
        }
        Log.d(TAG, hit.toString());
    }
}
