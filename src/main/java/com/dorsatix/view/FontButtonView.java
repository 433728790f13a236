/*
 * A Button whose every constructor applies the typeface loaded from the bundled asset
 * "maptiler.ttf", so layouts get the custom font with no extra code. Each instance loads the font
 * from assets again rather than sharing one Typeface.
 */
package com.dorsatix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButtonView extends Button {

    public FontButtonView(Context context) {
        super(context);
        setCustomFont(context);
    }

    public FontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public FontButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    private void setCustomFont(Context ctx) {

        // Définir police de caratère
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "maptiler.ttf");
        setTypeface(font);
    }
}
