package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

/**
 * Vendor review. The first commit holds none of its content, so it shows its title.
 */
public class VendorReviewDialog extends Dialog {

    public VendorReviewDialog(Context context, String vendorId, String customerId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_title);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.dlg_vendor_review)));
    }
}
