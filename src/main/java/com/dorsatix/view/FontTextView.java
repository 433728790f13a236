package com.dorsatix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's icon font, as FontButtonView is a Button in it.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    private void setCustomFont(Context ctx) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "maptiler.ttf");
        setTypeface(font);
    }
}
