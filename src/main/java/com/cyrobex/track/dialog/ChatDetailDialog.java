/*
 * Builds a title-only dialog whose header shows the localized chat string.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.ChatList;
import com.cyrobex.track.util.Utils;

/**
 * Chat conversation. The first commit holds none of its content, so it shows its title.
 */
public class ChatDetailDialog extends Dialog {

    public ChatDetailDialog(Context context, ChatList chatList, String toUserId) {
        super(context);
        // requestWindowFeature has to come before setContentView; called after it, Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_chat)));
    }

    public void startRepeatingTask() {
    }

    public void stopRepeatingTask() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
