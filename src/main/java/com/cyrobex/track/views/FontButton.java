/*
 * A Button whose three constructors each set the shared app font from FontTextView.appTypeface, so
 * buttons inflated from XML and buttons built in code look alike.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The first view to run this loads the font from the assets, and later views reuse the
        // cached Typeface.
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontButton(Context context) {
        super(context);
        setTypeface(FontTextView.appTypeface(context));
    }
}
