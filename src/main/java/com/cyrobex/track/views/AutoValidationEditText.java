/*
 * Autocomplete text field that checks its own text and takes its hint from the application's
 * locale map. Each constructor runs init, which reads a locale key from the XML attributes and
 * installs a Done-action listener; hasValidInput applies the validator from setCustomValidator,
 * falling back to EmptyValidator, and shakes the field on failure. setLocaleText repeats the hint
 * lookup for a key given at runtime.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.validators.CustomValidator;
import com.cyrobex.track.validators.EmptyValidator;
import com.crashlytics.android.Crashlytics;

public class AutoValidationEditText extends AutoCompleteTextView {

    private CustomValidator validator;

    public AutoValidationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    public AutoValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public AutoValidationEditText(Context context) {
        super(context);
        // No attribute set is passed, so init skips the hint lookup and only installs the Done
        // listener.
        init(null, context);
    }

    public void setCustomValidator(CustomValidator validator) {
        this.validator = validator;
    }

    public boolean hasValidInput() {
        // Installs EmptyValidator on first use when none was set, so validation works even if
        // setCustomValidator was never called.
        if (validator == null) {
            validator = new EmptyValidator();
        }
        boolean isValidInput = validator.validate(getText().toString());
        if (!isValidInput) {
            notifyUser();
        }
        return isValidInput;
    }

    private void notifyUser() {
        // Moves the view up to 5 pixels right; CycleInterpolator(5) swings it back and forth five
        // times within 300 ms, about 60 ms per cycle.
        Animation shake = new TranslateAnimation(0, 5, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(300);
        startAnimation(shake);
    }


    private void init(AttributeSet attrs, Context context) {
        if (attrs != null) {
            try {
                // The application object must be a TrackApplication; a failing cast lands in the
                // outer catch, which ignores it and leaves the hint unset.
                TrackApplication trackApplication = (TrackApplication) getContext().getApplicationContext();
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tk_ct, 0, 0);
                // Attribute index 2 of the tk_ct styleable holds the locale key; it is null when
                // the attribute is absent, and then neither branch below runs.
                String localKey = typedArray.getString(2);
                try {
                    String localVal = (String) trackApplication.getAppLocale().get(localKey);
                    if (localVal != null && localKey != null) {
                        setHint(localVal);
                    } else if (localVal == null && localKey != null) {
                        setHint("");
                        // A missing key is reported only while the locale map has entries, so an
                        // empty map leaves a blank hint without logging.
                        if (!trackApplication.getAppLocale().isEmpty()) {
                            throw new RuntimeException("key : " + localKey + " is missing in locale: " + TrackApplication.getLocale());
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                }
                typedArray.recycle();
            } catch (Exception e) {
            }
        }
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    hasValidInput();
                }
                // Returning false leaves the action unconsumed, so the system's default Done
                // handling still runs after validation.
                return false;
            }
        });
    }

    public void setLocaleText(String localKey) {
        try {
            TrackApplication trackApplication = (TrackApplication) getContext().getApplicationContext();
            String localVal = (String) trackApplication.getAppLocale().get(localKey);
            if (localVal != null && localKey != null) {
                setHint(localVal);
            } else if (localVal == null && localKey != null) {
                setHint("");
                // Unlike init, a missing key is reported here whether or not the locale map is
                // empty; the exception is only logged, never propagated.
                throw new RuntimeException("key : " + localKey + " is missing in locale: " + TrackApplication.getLocale());
            } else {
                setHint("");
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

}
