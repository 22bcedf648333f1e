/*
 * Shows the given groups' titles in a single-choice list and pre-checks the row whose id equals
 * assetGroupId. A tap rewrites every group's selection flag so that only the tapped index is true.
 * It then hands the same list object to the listener and closes. The list is read in onCreate, so
 * it must be filled before the dialog is shown.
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
import com.cyrobex.track.api.listeners.OnGroupSelect;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick list over the asset groups handed in, the group with assetGroupId checked. The tapped group
 * becomes the only selected one and the list goes back through selectGroup.
 */
public class AssetGroupListDialog extends Dialog {
    private List<AssetGroupResponse> assetGroupResponses;
    private OnGroupSelect onGroupSelect;
    private String assetGroupId;

    public AssetGroupListDialog(Context context, List<AssetGroupResponse> assetGroupResponses, OnGroupSelect onGroupSelect,
                                String assetGroupId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.assetGroupResponses = assetGroupResponses;
        this.onGroupSelect = onGroupSelect;
        this.assetGroupId = assetGroupId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_title)).setText(Utils.getLocaleValue(getContext(),
                getContext().getString(R.string.dlg_asset_group)));
        List<String> titles = new ArrayList<>();
        // Titles are added in list order, so a row index is also the index into
        // assetGroupResponses; both the pre-check and the tap rely on this.
        for (AssetGroupResponse group : assetGroupResponses) {
            titles.add(group.getTitle());
        }
        ListView lv_items = (ListView) findViewById(R.id.lv_items);
        // In single-choice mode each setItemChecked(true) unchecks the previous row, so if several
        // groups share the id, only the last one stays checked.
        lv_items.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, titles));
        for (int i = 0; i < assetGroupResponses.size(); i++) {
            // The group's id is compared to assetGroupId, so a null assetGroupId checks no row.
            if (assetGroupResponses.get(i).getId().equals(assetGroupId)) {
                lv_items.setItemChecked(i, true);
            }
        }
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Example: with three groups and index 1, the flags become false, true, false;
                // earlier flags are overwritten, not kept.
                for (int i = 0; i < assetGroupResponses.size(); i++) {
                    assetGroupResponses.get(i).setSelection(i == index);
                }
                // The listener gets the whole list, not just the picked group, and finds the pick
                // by its flag.
                onGroupSelect.selectGroup(assetGroupResponses);
                dismiss();
            }
        });
    }
}
