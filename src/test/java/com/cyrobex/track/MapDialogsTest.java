/*
 * Drives two map dialogs of the signed-in activity under Robolectric: the location picker opened
 * by showOnLocMap and the alert map opened from the alerts list. Each test gets the dialog's map
 * through dialogMap and moves or searches it. It then waits until the address text or bubble
 * settles before it checks the camera target and the map type. The picker test also checks that
 * the callback passed to showOnLocMap gets the chosen point when done is tapped, and that the
 * dialog is gone afterwards.
 */
package com.cyrobex.track;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.model.GeoData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MapDialogsTest extends MapTestBase {

    /** The map of a map dialog (its map fragment sits in the activity's manager). */
    private static GoogleMap dialogMap(BaseActivity base) {
        // The one-slot array lets the lambda store the map. The method returns the slot at once,
        // so the result is null unless getMapAsync has run the callback by then.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) base.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void locationSearchMapFollowsTheMapSearchesAndReturnsThePoint() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        final GeoData[] picked = new GeoData[1];
        // The callback writes into picked, which is read only after rl_done is clicked.
        base.showOnLocMap(new GeoData(12.9756, 77.605, "Head Office"), geoData -> picked[0] = geoData);
        idle();
        // The picker is a DialogFragment shown under the tag genMap, so its views come from the
        // fragment, not from the activity.
        View view = ((DialogFragment) base.getSupportFragmentManager().findFragmentByTag("genMap")).getView();
        final TextView address = view.findViewById(R.id.tv_address);
        waitFor(() -> address.getText().toString().equals("12 MG Road, Bengaluru 560001"));

        GoogleMap map = dialogMap(base);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.0286, 77.5198), 15));
        waitFor(() -> address.getText().toString().startsWith("Plot 7, Peenya"));

        EditText search = view.findViewById(R.id.et_search);
        // This first search runs while the field is still empty; the waits below look only for the
        // result of the koramangala query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("koramangala");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> address.getText().toString().startsWith("80 Feet Road"));
        // The camera has moved to the found point, so its latitude is 12.9352 within 0.0001.
        assertEquals(12.9352, map.getCameraPosition().target.latitude, 0.0001);
        view.findViewById(R.id.iv_satelite_loc_container).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        view.findViewById(R.id.rl_done).performClick();
        assertEquals(12.9352, picked[0].getLat(), 0.0001);
        assertEquals("80 Feet Road, Koramangala, Bengaluru 560034", picked[0].getAddress());
        idle();
        // idle runs the pending fragment transaction; without it the dismissed dialog could still
        // be found by its tag.
        assertNull(base.getSupportFragmentManager().findFragmentByTag("genMap"));
    }

    @Test
    public void alertMapShowsTheTappedAlertsMarkerAndBubble() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        final ListView list = openChannel(base, "alerts").getView().findViewById(R.id.lv_generic_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Only the first and third of the three seeded alerts are opened; each expected text below
        // is chosen by i, 0 or 2.
        for (int i : new int[]{0, 2}) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            idle();
            DialogFragment dialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag("alert");
            GoogleMap map = dialogMap(base);
            // The bubble's address and time views are searched inside the map fragment's view, not
            // inside the dialog's view.
            View bubble = base.getSupportFragmentManager().findFragmentById(R.id.map).getView();
            assertEquals(i == 0 ? "Tata Ace at 72 km/h (limit 60 km/h)" : "Tata Ace left Koramangala Store", ((TextView) bubble.findViewById(R.id.address)).getText().toString());
            assertEquals(i == 0 ? "15/01/2025 08:12 AM" : "14/01/2025 06:05 PM", ((TextView) bubble.findViewById(R.id.tv_trip_marker_time)).getText().toString());
            assertEquals(i == 0 ? 12.97 : 12.9352, map.getCameraPosition().target.latitude, 0.0001);
            dialog.getView().findViewById(R.id.iv_satelite_loc_container).performClick();
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
            // The header logo is clicked and the main looper idled, so the next pass opens its
            // alert from the list again.
            dialog.getView().findViewById(R.id.header_home_logo).performClick();
            idle();
        }
    }
}
