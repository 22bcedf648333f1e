/*
 * Watches global layout passes of the given layout and reports each change of keyboard state to an
 * optional callback. The state is kept in the shown flag, so callbacks fire only on transitions.
 */
package com.cyrobex.track.helper;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard opens or closes over the given layout: the keyboard is taken as
 * shown while it covers more than a quarter of the layout's root view.
 */
public class SoftKeyboard {
    private ViewGroup layout;
    private SoftKeyboardChanged callback;
    private boolean shown;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            layout.getWindowVisibleDisplayFrame(visible);
            int rootHeight = layout.getRootView().getHeight();
            // The keyboard counts as shown when the hidden strip below the visible frame is more
            // than a quarter of the root height. With a root of 2000 px and visible.bottom of
            // 1200, the strip is 800 px against 500, so it counts as shown.
            boolean nowShown = rootHeight - visible.bottom > rootHeight / 4;
            // The state is tracked even before a callback is set, so a late callback hears only
            // later changes.
            if (nowShown != shown) {
                shown = nowShown;
                if (callback != null) {
                    if (shown) {
                        callback.onSoftKeyboardShow();
                    } else {
                        callback.onSoftKeyboardHide();
                    }
                }
            }
        }
    };

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        // Listening starts in the constructor. The im argument is not kept.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    /**
     * Removes the layout listener and drops the callback; no further events arrive after this
     * call.
     */
    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        callback = null;
    }

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }
}
