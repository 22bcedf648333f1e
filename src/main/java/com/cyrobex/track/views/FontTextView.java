package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrobex.track.util.Utils;

public class FontTextView extends TextView {

    private static final String FONT = "fonts/Campton-Book.ttf";
    private static Typeface typeface;

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(appTypeface(context));
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(appTypeface(context));
    }

    public FontTextView(Context context) {
        super(context);
        setTypeface(appTypeface(context));
    }

    /**
     * The app font, loaded from the assets once and shared by all Font* views.
     */
    static Typeface appTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return typeface;
    }

    /**
     * Shows the locale value of localKey, or the text itself when the locale has no such key.
     */
    public void setLocaleText(String localKey) {
        setText(Utils.getLocaleValue(getContext(), localKey));
    }
}
