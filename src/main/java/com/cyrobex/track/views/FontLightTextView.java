/*
 * A TextView set to the shared app font from FontTextView.appTypeface with no extra style, the
 * same face FontTextView itself uses. Each constructor applies it after the superclass setup.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontLightTextView extends TextView {

    public FontLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontLightTextView(Context context) {
        super(context);
        setTypeface(FontTextView.appTypeface(context));
    }
}
