package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

/**
 * Push notification setting. The first commit holds none of its content, so it shows its title.
 */
public class SettingPushDialog extends Dialog {

    public SettingPushDialog(Context context, String settingsId, int status) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_push_settings)));
    }
}
