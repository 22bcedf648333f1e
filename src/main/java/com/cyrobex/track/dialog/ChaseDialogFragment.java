/*
 * Full-screen dialog fragment with a map tracking one asset. The asset comes in through
 * newInstance, and onCreateView reads the JSON copy back when the field is empty. The map arrives
 * asynchronously, and both onMapReady and updatedLiveData go through showAsset, which draws only
 * once the map and a position both exist. onDestroyView clears the map and marker and removes the
 * layout's map fragment.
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
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.model.Asset;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

/**
 * Full-screen map that follows the asset: its marker and the camera move with every live update
 * the asset screen hands in.
 */
public class ChaseDialogFragment extends DialogFragment {
    private Asset asset;
    private GoogleMap map;
    private Marker marker;

    public static ChaseDialogFragment newInstance(Asset asset, AssetLiveFragment assetLiveFragment) {
        ChaseDialogFragment chaseDialogFragment = new ChaseDialogFragment();
        chaseDialogFragment.asset = asset;
        // Kept in the arguments too, so the dialog that the system rebuilds has its asset.
        Bundle bundle = new Bundle();
        bundle.putString("asset", new Gson().toJson(asset));
        chaseDialogFragment.setArguments(bundle);
        return chaseDialogFragment;
    }

    /**
     * Replaces the asset and redraws; before the map is ready this only stores it, and onMapReady
     * draws it later.
     */
    public void updatedLiveData(Asset asset) {
        this.asset = asset;
        showAsset();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the full-screen no-title theme; onCreateView supplies its content.
        return new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is empty after the system re-creates the fragment, so the asset is rebuilt
        // from the JSON saved by newInstance.
        if (asset == null) {
            asset = new Gson().fromJson(getArguments().getString("asset"), Asset.class);
        }
        View view = inflater.inflate(R.layout.dialog_map_alert, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(asset.getTitle());
        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Looked up in this fragment's own manager rather than a child manager, which is why
        // onDestroyView has to remove it from there.
        SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                showAsset();
            }
        });
        return view;
    }

    private void showAsset() {
        // Skipped until the map is ready and the asset has geo data; whichever of the two arrives
        // last triggers the draw.
        if (map == null || asset.getGeoData() == null) {
            return;
        }
        LatLng position = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
        // The marker is created once and then moved, so repeated updates don't stack markers.
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(position).title(asset.getTitle()));
        } else {
            marker.setPosition(position);
        }
        // Zoom 16 is applied again on every update, so any zoom the user set is reset each time.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that an updatedLiveData call after the view is gone returns early instead of
        // drawing on a dead map.
        map = null;
        marker = null;
        // The map fragment of the layout lives in the activity's manager: removed so the layout
        // can be inflated again.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            // commitAllowingStateLoss keeps the removal from throwing when the activity state is
            // already saved during teardown.
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
