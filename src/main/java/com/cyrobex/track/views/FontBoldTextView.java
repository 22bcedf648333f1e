/*
 * A TextView drawn in bold in the app font. The font comes from FontTextView.appTypeface, which
 * loads it once and shares it with the other Font views.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontBoldTextView extends TextView {

    public FontBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing Typeface.BOLD as the style lets Android synthesize bold when the loaded font has
        // no bold face.
        setTypeface(FontTextView.appTypeface(context), Typeface.BOLD);
    }

    public FontBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTextView.appTypeface(context), Typeface.BOLD);
    }

    public FontBoldTextView(Context context) {
        super(context);
        setTypeface(FontTextView.appTypeface(context), Typeface.BOLD);
    }
}
