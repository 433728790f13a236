/*
 * Classifies the device by comparing the screen_type string resource with "phone"; any other
 * value, including the two tablet constants, counts as a tablet.
 */
package com.dorsatix.util;

import android.content.Context;

import com.dorsatix.R;

public class ScreenUtils {

    public static final String PHONE           = "phone";
    public static final String SEVEN_INCH_TABLET = "7-inch-tablet";
    public static final String TEN_INCH_TABLET   = "10-inch-tablet";

    public static boolean isPhone(Context context) {
        return PHONE.equals(context.getString(R.string.screen_type));
    }

    public static boolean isTablet(Context context) {
        return !isPhone(context);
    }
}
