/*
 * Reuses the pick list layout as a one-button prompt. The list is hidden, and the done button,
 * relabelled proceed, closes the dialog and asks the hosting activity to open the geofence create
 * screen for the target.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.util.Utils;

/**
 * Offers a geofence on the target handed in (e.g. a circle around a place). Proceed opens the
 * geofence create screen with that target.
 */
public class AddGeoFenceDialog extends Dialog {

    public AddGeoFenceDialog(Context context, final GeoTargetResponse geoTargetResponse, boolean isEdit) {
        super(context);
        // The context must be a BaseActivity; any other context fails this cast with a
        // ClassCastException at construction.
        final BaseActivity baseActivity = (BaseActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(context,
                context.getString(R.string.geofence)));
        findViewById(R.id.lv_items).setVisibility(View.GONE);
        Button btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setText(Utils.getLocaleValue(context, context.getString(R.string.proceed)));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before navigating, so the dialog isn't left over the new screen.
                dismiss();
                baseActivity.showGeoFenceCreateFragment(1, geoTargetResponse);
            }
        });
    }
}
