package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.util.Utils;

/**
 * Sign-up request status change. The first commit holds none of its content, so it shows its title.
 */
public class SignUpStatusDialog extends Dialog {

    public SignUpStatusDialog(Context context, String actionKey, String signUpId, OnSuccess onSuccess) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_sign_up_status)));
    }
}
