/*
 * Sends a status change for one sign-up request. The constructor keeps the request id, the action
 * key and the success callback, and onCreate sets up the remark field. The submit button calls
 * process, which sends the id, the action key and the trimmed remark for the current user.
 * onResponse closes the dialog and notifies the caller only when Utils.handleResponse accepts the
 * response; otherwise the dialog stays open and can be submitted again.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

/**
 * Sign-up request status change: the action key becomes the request's status, with an optional
 * remark; on success the caller is told through OnSuccess and the dialog closes.
 */
public class SignUpStatusDialog extends Dialog implements APICallBack {
    private final String actionKey;
    private final String signUpId;
    private final OnSuccess onSuccess;
    private EditText et_remark;

    public SignUpStatusDialog(Context context, String actionKey, String signUpId, OnSuccess onSuccess) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.actionKey = actionKey;
        this.signUpId = signUpId;
        this.onSuccess = onSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_up_status);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.dlg_sign_up_status)));
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_remark.setHint(Utils.getLocaleValue(getContext(), getContext().getString(R.string.enter_remark_here)));
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request id 0 is passed to process and sent along with the request.
                process(0);
            }
        });
    }

    @Override
    public void process(int reqId) {
        // The remark is trimmed, so a remark of only whitespace is sent as an empty string. The
        // application context must be the TrackApplication for this cast to hold.
        TrackAPIManager.getInstance().signUpStatus(this, ((TrackApplication) getContext().getApplicationContext()).getCurrentUser(),
                signUpId, actionKey, et_remark.getText().toString().trim(), reqId);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        if (Utils.handleResponse(this, error, response, null, reqId)) {
            // The dialog is dismissed before success runs, so the callback finds it already
            // closed.
            dismiss();
            onSuccess.success();
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int reqId) {
    }

    @Override
    public boolean isAvailable() {
        // Tied to isShowing, so once dismissed the dialog reports itself as unavailable.
        return isShowing();
    }

    @Override
    public Object getEntity(int reqId) {
        return null;
    }
}
