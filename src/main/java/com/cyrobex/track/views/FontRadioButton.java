/*
 * A RadioButton drawn in the shared app font. Each constructor calls FontTextView.appTypeface,
 * which loads the font from the assets on first use and returns the cached Typeface afterwards.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class FontRadioButton extends RadioButton {

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontRadioButton(Context context) {
        super(context);
        setTypeface(FontTextView.appTypeface(context));
    }
}
