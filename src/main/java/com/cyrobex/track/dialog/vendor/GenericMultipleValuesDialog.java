/*
 * Opens a dialog without a window title whose screen_title layout shows the localized
 * dlg_filter_values string. The constructor builds the whole view, so the dialog is ready as soon
 * as it is created.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFilterListValue;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.util.Utils;

/**
 * Filter value choice. The first commit holds none of its content, so it shows its title.
 */
public class GenericMultipleValuesDialog extends Dialog {

    public GenericMultipleValuesDialog(Context context, GenericSubFilter subFilter, GenericSubFilter selected, OnFilterListValue filterListValue) {
        super(context);
        // The feature request must come before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_filter_values)));
    }
}
