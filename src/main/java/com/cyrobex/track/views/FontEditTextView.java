/*
 * An EditText that sets the shared app font in each constructor, whether it is inflated from a
 * layout with attributes or created in code. The Typeface comes cached from
 * FontTextView.appTypeface.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontEditTextView extends EditText {

    public FontEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTextView.appTypeface(context));
    }

    public FontEditTextView(Context context) {
        super(context);
        setTypeface(FontTextView.appTypeface(context));
    }
}
