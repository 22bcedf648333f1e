/*
 * Dialog fragment that only shows the localized place-name-map title in the shared title screen.
 */
package com.cyrobex.track.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

/**
 * Place name on the map. The first commit holds none of its content, so it shows its title.
 */
public class PlaceNameMapDialog extends DialogFragment {

    public static PlaceNameMapDialog newInstance() {
        PlaceNameMapDialog fragment = new PlaceNameMapDialog();
        // The style is set on the new instance so the no-title style is in place before the dialog
        // is built.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_title, container, false);
        ((TextView) view.findViewById(R.id.tv_screen_title)).setText(Utils.getLocaleValue(getActivity(),
                getString(R.string.dlg_place_name_map)));
        return view;
    }
}
