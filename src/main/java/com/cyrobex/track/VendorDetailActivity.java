/*
 * Loads one vendor through the API manager and hosts the fragment that shows and edits it.
 * onCreate checks the session and tints the header. Each successful answer stores the vendor and
 * sets the title; the first one also adds the fragment, which reads the vendor through
 * getVendorGetResponse. The activity also gives the fragment a vendor-type picker dialog and a
 * blocking wait dialog, one of each at a time.
 */
package com.cyrobex.track;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.vendor.VendorTypeDialog;
import com.cyrobex.track.fragment.vendor.VendorDetailFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.util.Utils;

import java.util.List;

/**
 * One vendor, opened with its id in the "data" extra by the vendor list: loads the vendor and
 * shows it in VendorDetailFragment, which edits it. Permission and activity results go to the
 * fragment or dialog that asked for them.
 */
public class VendorDetailActivity extends DetailHostActivity {
    private VendorDetailActivity instance;
    /**
     * Null until the first successful load; onNetworkErrorClose uses that to close an empty
     * screen.
     */
    private VendorGetResponse vendorGetResponse;
    private VendorDetailFragment vendorDetailFragment;
    private VendorTypeDialog vendorTypeDialog;
    private Dialog pleaseWaitDialog;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        // Without a signed-in user or loaded app state the start screen takes over before any view
        // exists.
        if (!loaded()) {
            handleMemory();
            return;
        }
        setContentView(R.layout.activity_vendor_detail);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.header_layout));
        tv_title = findViewById(R.id.tv_title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        ImageView back_button = findViewById(R.id.back_button);
        back_button.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.loading)), false, this);
        process(0);
    }

    @Override
    public void process(int type) {
        // The id is read from the intent on every call; a missing extra passes null, and the id
        // pair is left out of the query.
        TrackAPIManager.getInstance().getVendorDetail(instance, application.getCurrentUser(), getIntent().getStringExtra("data"), type);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        Utils.hideProgress(instance);
        if (Utils.handleResponse(this, error, response, instance, reqId)) {
            VendorGetResponse vendor = (VendorGetResponse) response;
            setVendorGetResponse(vendor);
            refresh(vendor.getName());
            // The fragment reads the vendor when its views are built.
            if (vendorDetailFragment == null) {
                // Created only once; later answers update the stored vendor and the title but do
                // not rebuild the fragment.
                vendorDetailFragment = new VendorDetailFragment();
                // commitAllowingStateLoss lets the answer add the fragment even if it arrives
                // after the activity saved its state, where commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.vendor_container, vendorDetailFragment).commitAllowingStateLoss();
            }
        }
    }

    public VendorGetResponse getVendorGetResponse() {
        return vendorGetResponse;
    }

    public void setVendorGetResponse(VendorGetResponse vendorGetResponse) {
        this.vendorGetResponse = vendorGetResponse;
    }

    /**
     * Shows the vendor's name in the header.
     */
    public void refresh(String name) {
        tv_title.setText(name);
    }

    public void showVendorTypeDialog(OnDomesticType onDomesticType, List<KeyValue> types) {
        if (vendorTypeDialog != null) {
            // An earlier picker is dismissed so that only the latest one is open.
            vendorTypeDialog.dismiss();
        }
        vendorTypeDialog = new VendorTypeDialog(this, onDomesticType, types);
        vendorTypeDialog.show();
    }

    /**
     * The same blocking wait dialog as BaseActivity's, shown while a photo uploads.
     */
    public void pleaseWaitDialog() {
        if (pleaseWaitDialog == null || !pleaseWaitDialog.isShowing()) {
            // The dialog is created once and reused; its content is set again on each show.
            if (pleaseWaitDialog == null) {
                pleaseWaitDialog = new Dialog(instance);
                pleaseWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            pleaseWaitDialog.setContentView(R.layout.dialog_uplaod_images);
            pleaseWaitDialog.show();
            // Not cancellable, so back presses and outside taps do not close it while the upload
            // runs.
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismissPleaseWaitD() {
        if (pleaseWaitDialog != null && pleaseWaitDialog.isShowing()) {
            pleaseWaitDialog.dismiss();
            // Dropped after dismissing, so the next wait builds a new dialog.
            pleaseWaitDialog = null;
        }
    }

    /**
     * The fragment starts the camera, gallery and crop screens through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (vendorDetailFragment != null) {
            // Every result is forwarded, whichever screen the fragment started; results that
            // arrive before the fragment exists are dropped.
            vendorDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNetworkErrorClose() {
        // Closes the screen only when nothing has loaded yet.
        if (vendorGetResponse == null) {
            finish();
        }
    }

}
