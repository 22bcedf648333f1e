/*
 * Single-choice list of the given vehicles' titles, with the row whose id matches selectedId
 * pre-checked. A tap passes that vehicle's id and title to the listener and closes. Nothing in the
 * vehicle list itself is changed. The vehicles are read in onCreate, so the list has to be filled
 * before the dialog is shown.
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
import com.cyrobex.track.api.listeners.OnVehicleSelectedListener;
import com.cyrobex.track.model.VehicleResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list over the vehicles handed in, the one with selectedId checked. The tapped vehicle's id
 * and title go back through onVehicleSelect.
 */
public class DocumentVehicleAttachDialog extends Dialog {
    private List<VehicleResponse> vehicles;
    private String selectedId;
    private OnVehicleSelectedListener onVehicleSelectedListener;

    public DocumentVehicleAttachDialog(Context context, List<VehicleResponse> vehicles, String selectedId,
                                       OnVehicleSelectedListener onVehicleSelectedListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.vehicles = vehicles;
        this.selectedId = selectedId;
        this.onVehicleSelectedListener = onVehicleSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.dlg_select_vehicle)));
        List<String> titles = new ArrayList<>();
        // Titles are added in list order, so row i is vehicles.get(i) both for the pre-check and
        // for the tap.
        for (VehicleResponse vehicle : vehicles) {
            titles.add(vehicle.getTitle());
        }
        ListView lv_items = (ListView) findViewById(R.id.lv_items);
        // In single-choice mode each setItemChecked(true) unchecks the previous row, so if several
        // vehicles match, only the last one stays checked.
        lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, titles));
        for (int i = 0; i < vehicles.size(); i++) {
            // Each vehicle's id is compared to selectedId, so a null selectedId checks no row.
            if (vehicles.get(i).getId().equals(selectedId)) {
                lv_items.setItemChecked(i, true);
            }
        }
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The pick is reported even when the tapped row was already the checked one.
                onVehicleSelectedListener.onVehicleSelect(vehicles.get(index).getId(), vehicles.get(index).getTitle());
                dismiss();
            }
        });
    }
}
