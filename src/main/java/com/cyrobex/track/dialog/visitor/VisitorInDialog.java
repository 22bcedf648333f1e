/*
 * Opens a dialog without a window title whose screen_title layout shows only the localized
 * dlg_visitor_in string, set up entirely in the constructor.
 */
package com.cyrobex.track.dialog.visitor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.util.Utils;

import java.util.List;

/**
 * Visitor check-in. The first commit holds none of its content, so it shows its title.
 */
public class VisitorInDialog extends Dialog {

    public VisitorInDialog(Context context, List<KeyValue> companies, VisitorType visitorType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_visitor_in)));
    }

    /**
     * Dialog declares no onActivityResult, so this runs only when a caller forwards a result to
     * it; its body does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
