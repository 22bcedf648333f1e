package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.R;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The asset groups channel: shows its title (the first commit holds no group list or editor).
 */
public class AssetGroupFragment extends TitleFragment {

    /**
     * The header's create icon, which the host hides before calling this: there is no group
     * editor, so the icon comes back.
     */
    public void CreateAssetGroup(String groupId, String title, boolean edit) {
        e.createIconVisibility(getResources().getString(R.string.group_add));
    }
}
