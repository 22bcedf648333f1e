/*
 * Lists assets as check boxes so the user can pick some of them. Each row shows the pending pick
 * from asset_temp_list when there is one, else the asset's own selected flag. A click stores the
 * box's new state under the asset id and leaves the assets themselves untouched.
 */
package com.cyrobex.track.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.model.Asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asset rows with a tick each. A tap records the pick in asset_temp_list (asset id to ticked);
 * the caller copies those pending picks onto the assets when the selection is applied.
 */
public class AssetChooserAdapter extends RecyclerView.Adapter<AssetChooserAdapter.ViewHolder> {
    /**
     * Entries are only added or overwritten, never removed, so undoing a tick leaves an entry
     * equal to the applied state.
     */
    public Map<String, Boolean> asset_temp_list = new HashMap<>();
    private List<Asset> assets;
    private BaseActivity baseActivity;

    public AssetChooserAdapter(List<Asset> assets, BaseActivity baseActivity) {
        this.assets = assets;
        this.baseActivity = baseActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is the check box itself, with the asset title as its text.
        CheckBox checkBox = new CheckBox(baseActivity);
        int padding = (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        checkBox.setPadding(padding, padding, padding, padding);
        checkBox.setTextSize(15);
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Asset asset = assets.get(position);
        holder.checkBox.setText(asset.getTitle());
        // A pending pick wins over the applied selection.
        Boolean picked = asset_temp_list.get(asset.getId());
        // Example: an asset applied as selected but unticked in this session has false here and is
        // shown unticked.
        holder.checkBox.setChecked(picked != null ? picked : asset.isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs after the box has toggled, so isChecked gives the new
                // state.
                asset_temp_list.put(asset.getId(), holder.checkBox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
