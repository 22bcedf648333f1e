package com.cyrobex.track.fragment.visitor;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The visitors channel: shows its title (the first commit holds no visitor list).
 */
public class VisitorsFragment extends TitleFragment {

    public void showVisitorFilterDialog() {
        refresh();
    }
}
