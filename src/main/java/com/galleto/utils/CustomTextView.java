package com.galleto.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, fonts/opensans_regular.ttf from the assets.
 */
public class CustomTextView extends TextView {

    private static Typeface appFont;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(appFont(context));
    }

    /**
     * Read from the assets on first use, then shared by every view in either font style.
     */
    static Typeface appFont(Context context) {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_regular.ttf");
        }
        return appFont;
    }
}
