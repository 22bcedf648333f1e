package com.cyrobex.track.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrobex.track.commons.TrackApplication;
import com.crashlytics.android.Crashlytics;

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
     * Shows the locale value of localKey; a missing key clears the text and is reported.
     */
    public void setLocaleText(String localKey) {
        try {
            TrackApplication trackApplication = (TrackApplication) getContext().getApplicationContext();
            String localVal = (String) trackApplication.getAppLocale().get(localKey);
            if (localVal != null && localKey != null) {
                setText(localVal);
            } else if (localVal == null && localKey != null) {
                setText("");
                throw new RuntimeException("key : " + localKey + " is missing in locale: " + TrackApplication.getLocale());
            } else {
                setText("");
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }
}
