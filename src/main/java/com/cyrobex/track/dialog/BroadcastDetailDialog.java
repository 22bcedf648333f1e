/*
 * Builds a title-only dialog whose header shows the localized broadcast detail string.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.BroadcastList;
import com.cyrobex.track.util.Utils;

/**
 * Broadcast conversation. The first commit holds none of its content, so it shows its title.
 */
public class BroadcastDetailDialog extends Dialog {

    public BroadcastDetailDialog(Context context, BroadcastList broadcastList, String toUserId) {
        super(context);
        // requestWindowFeature has to come before setContentView; called after it, Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_broadcast_detail)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
