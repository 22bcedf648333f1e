package com.cyrobex.track.fragment.visitor;

import android.os.Bundle;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The visitor in and visitor out channels ("IN" or "OUT"): show their title (the first commit
 * holds no visitor entry screen).
 */
public class VisitorEntryFragment extends TitleFragment {

    public static VisitorEntryFragment newInstance(String type) {
        VisitorEntryFragment fragment = new VisitorEntryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
