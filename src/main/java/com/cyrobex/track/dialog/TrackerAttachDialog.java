/*
 * Lists the trackers from a tracker response and attaches the tapped one to the given asset
 * through the API manager. onCreate builds one label per tracker in list order, so a list position
 * indexes both the labels and trackers. A tap stores that position in picked and sends request 0
 * through process. onResponse dismisses the dialog and reports the pick to the close listener only
 * when Utils.handleResponse accepts the answer. Otherwise the dialog stays open for another tap.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracker attach: lists the trackers handed in; the tapped one is attached to the asset, and the
 * dialog closes through the listener with its id and title.
 */
public class TrackerAttachDialog extends Dialog implements APICallBack {
    private final OnDialogCloseListener onDialogCloseListener;
    private final List<TrackerResponse.Tracker> trackers;
    private final String assetId;
    /**
     * Position in trackers of the latest tap; process and onResponse both look the tracker up by
     * it, so it must be set before process runs.
     */
    private int picked;

    public TrackerAttachDialog(Context context, OnDialogCloseListener onDialogCloseListener, TrackerResponse trackerResponse, String assetId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.onDialogCloseListener = onDialogCloseListener;
        // This one list backs both the displayed labels and every lookup by picked.
        this.trackers = trackerResponse.getData();
        this.assetId = assetId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.dlg_tracker_attach)));
        List<String> titles = new ArrayList<>();
        for (TrackerResponse.Tracker tracker : trackers) {
            // Example: a tracker titled "Van" with IMEI "123" is shown as "Van (123)".
            titles.add(tracker.getTitle() + " (" + tracker.getImei() + ")");
        }
        ListView lv_items = (ListView) findViewById(R.id.lv_items);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                picked = index;
                // Request id 0 is handed to the API manager and comes back to onResponse as reqId.
                process(0);
            }
        });
    }

    @Override
    public void process(int reqId) {
        // Sends the current user from the application together with the picked tracker's id and
        // the asset id.
        TrackAPIManager.getInstance().attach(this, ((TrackApplication) getContext().getApplicationContext()).getCurrentUser(), reqId,
                trackers.get(picked).getId(), assetId);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        // On a rejected response nothing is dismissed or reported, so the user can tap again.
        if (Utils.handleResponse(this, error, response, null, reqId)) {
            dismiss();
            // The listener receives the tracker's id, its title and its position in the list.
            onDialogCloseListener.onClose(trackers.get(picked).getId(), trackers.get(picked).getTitle(), picked);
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
        // Availability is tied to the dialog being on screen, so it turns false once dismissed.
        return isShowing();
    }

    @Override
    public Object getEntity(int reqId) {
        return null;
    }
}
