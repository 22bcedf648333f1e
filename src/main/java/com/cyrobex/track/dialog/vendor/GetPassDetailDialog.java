/*
 * Displays one gate pass from a GetPassDetailResponse in the dialog_gate_pass layout under a
 * localized title. Five getters each fill their own text view, all in the constructor. The
 * response must therefore be complete when the dialog is built, and the dialog keeps no reference
 * to it afterwards.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.util.Utils;

/**
 * Gate pass detail: whose pass it is, its code, IN or OUT, the time of its last entry and the
 * server's message.
 */
public class GetPassDetailDialog extends Dialog {

    public GetPassDetailDialog(Context context, GetPassDetailResponse detail) {
        super(context);
        // Must run before setContentView, because Android rejects feature requests once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gate_pass);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_gate_pass)));
        ((TextView) findViewById(R.id.tv_pass_name)).setText(detail.getName());
        ((TextView) findViewById(R.id.tv_pass_code)).setText(detail.getCode());
        ((TextView) findViewById(R.id.tv_pass_status)).setText(detail.getStatus());
        ((TextView) findViewById(R.id.tv_pass_time)).setText(detail.getLastEntry());
        ((TextView) findViewById(R.id.tv_pass_msg)).setText(detail.getMsg());
    }
}
