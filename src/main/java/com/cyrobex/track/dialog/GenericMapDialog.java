/*
 * Shows one location on a full-screen map. newInstance packs the point's title, coordinates and
 * address into the fragment's arguments. onCreateView reads them back, sets the header text and
 * asks the map fragment embedded in the layout for its map; the marker and camera are set only
 * once that map is ready. onDestroyView takes the embedded map fragment out of the manager again.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Full-screen map with one marker at the point handed in, titled with its address. The header
 * shows the point's title.
 */
public class GenericMapDialog extends DialogFragment {

    /**
     * The values are stored as arguments rather than fields so they survive the fragment being
     * recreated. The title and address may be null; the coordinates are copied out of the model
     * here as primitives.
     */
    public static GenericMapDialog newInstance(MapModel mapModel) {
        GenericMapDialog genericMapDialog = new GenericMapDialog();
        Bundle args = new Bundle();
        args.putString("title", mapModel.getTitle());
        args.putDouble("lat", mapModel.getLat());
        args.putDouble("lng", mapModel.getLng());
        args.putString("address", mapModel.getAddress());
        genericMapDialog.setArguments(args);
        return genericMapDialog;
    }

    /**
     * Produces the same dialog as the one-argument form.
     */
    public static GenericMapDialog newInstance(MapModel mapModel, List<KeyValue> iconTypes) {
        return newInstance(mapModel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The black full-screen theme without a title bar lets the map cover the whole screen.
        return new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map_alert, container, false);
        // Kept final because the map callback below reads the coordinates and address from it
        // later. A null title falls back to the localized address label in the header.
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title") != null ? args.getString("title")
                : Utils.getLocaleValue(getActivity(), getString(R.string.address)));
        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The map fragment is declared in the inflated layout and looked up by its id in this
        // fragment's manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Bundle.getDouble returns 0.0 for a missing key, so arguments not set through
                // newInstance put the marker at 0, 0.
                LatLng position = new LatLng(args.getDouble("lat"), args.getDouble("lng"));
                googleMap.addMarker(new MarkerOptions().position(position).title(args.getString("address")));
                // Zoom level 15 is applied in one step, with no animation, centred on the marker.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment of the layout lives in the activity's manager: removed so the layout
        // can be inflated again.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
