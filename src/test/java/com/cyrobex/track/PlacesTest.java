/*
 * Tests the places channel: searching, resetting and deleting in the list, opening the geofence
 * and map screens, and creating or editing a place through the map and its form dialog.
 * locationFix gives the app location permission, high-accuracy mode and a GPS fix near the seeded
 * Head Office. Screens that centre on the user's position therefore resolve to that place's
 * address. Each step finds the current screen as the fragment in R.id.container and checks the
 * stub server's place records after saving or deleting.
 */
package com.cyrobex.track;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.fragment.GeoFenceCreateFragment;
import com.cyrobex.track.fragment.PlaceListFragment;
import com.cyrobex.track.fragment.PlaceMapCreateFragment;
import com.cyrobex.track.dialog.PlaceTaskListDialog;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends MapTestBase {

    /** Location on and granted, with a GPS fix near Head Office. */
    static void locationFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before a screen asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This latitude is what the create test later finds stored in the new place.
        fix.setLatitude(12.9757);
        fix.setLongitude(77.6051);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
    }

    /**
     * Row views are built fresh with getView(i, null, list), so no layout pass is needed. An
     * unknown title fails with an AssertionError, so a bare call also checks that the row exists.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_place_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void placeListSearchesDeletesAndOpensAPlace() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "places");
        final PlaceListFragment places = (PlaceListFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        final ListView list = places.getView().findViewById(R.id.lv_places);
        // Three places are seeded.
        waitFor(() -> list.getAdapter().getCount() == 3);

        EditText search = places.getView().findViewById(R.id.et_ast_gr_search);
        search.setText("warehouse");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The reset control shows while a search filter is applied; clicking it brings back all
        // three places.
        assertEquals(View.VISIBLE, places.getView().findViewById(R.id.reset).getVisibility());
        places.getView().findViewById(R.id.reset).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);

        row(list, "Koramangala Store").findViewById(R.id.iv_place_delete).performClick();
        // The delete goes through only after the confirm dialog is accepted, after which two
        // places remain.
        confirm(base);
        waitFor(() -> list.getAdapter().getCount() == 2);

        row(list, "Central Warehouse").findViewById(R.id.iv_geo_fence).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        idle();
        GeoFenceCreateFragment fence = (GeoFenceCreateFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        String target = fence.getArguments().getString("data");
        // The geofence screen gets its target as a string argument; it must name a circle and
        // carry the warehouse's coordinates.
        assertTrue(target, target.contains("CIRCLE") && target.contains("13.0285") && target.contains("77.5197"));

        base.onBackPressed();
        idle();
        // Tapping a row's body, rather than its edit icon, opens the map screen, with the place id
        // as an argument.
        row(list, "Head Office").findViewById(R.id.ll_container).performClick();
        idle();
        PlaceMapCreateFragment map = (PlaceMapCreateFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("p1", map.getArguments().getString("placeId"));
    }

    @Test
    public void placeMapEditsAPlaceSearchesShowsTasksAndDeletes() throws Exception {
        // The fix is set up before sign-in, so it is in place when the map screen asks for a
        // position.
        locationFix();
        BaseActivity base = signIn("admin@example.com", "secret1");
        PlaceListFragment places = (PlaceListFragment) openChannel(base, "places");
        final ListView list = places.getView().findViewById(R.id.lv_places);
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, "Head Office").findViewById(R.id.iv_place_edit).performClick();
        idle();
        PlaceMapCreateFragment edit = (PlaceMapCreateFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        final View tasks = edit.getView().findViewById(R.id.rl_task_list);
        final TextView address = edit.getView().findViewById(R.id.tv_places_address);
        // The task link shows only once the place has tasks, and the address must also have
        // resolved before the link is clicked.
        waitFor(() -> tasks.getVisibility() == View.VISIBLE && address.getText().toString().startsWith("12 MG Road"));
        tasks.performClick();
        final PlaceTaskListDialog placeTasks = (PlaceTaskListDialog) ShadowDialog.getLatestDialog();
        final android.widget.ListView taskRows = placeTasks.findViewById(R.id.lv_items);
        waitFor(() -> taskRows.getAdapter().getCount() == 1 && "Reception check".equals(taskRows.getAdapter().getItem(0)));
        placeTasks.dismiss();

        EditText search = edit.getView().findViewById(R.id.et_search);
        search.setText("bengaluru");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ViewGroup results = edit.getView().findViewById(R.id.ll_address);
        // The search for bengaluru lists three results, and the second one is picked.
        waitFor(() -> results.getChildCount() == 3);
        results.getChildAt(1).findViewById(R.id.rl_conatiner).performClick();
        waitFor(() -> address.getText().toString().startsWith("Plot 7, Peenya"));
        GoogleMap map = map(edit, R.id.map_places);
        // Picking the result moves the camera to that point, 13.0285 within 0.001.
        assertEquals(13.0285, map.getCameraPosition().target.latitude, 0.001);
        edit.getView().findViewById(R.id.iv_satelite_loc_container).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // The delete icon sits in the activity's header, not in the fragment.
        base.findViewById(R.id.iv_delete).performClick();
        confirm(base);
        // After the delete the same list fragment instance must be back in the container, now with
        // two places.
        waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) == places && list.getAdapter().getCount() == 2);
        assertTrue(!server.records.collection("place").toString().contains("Head Office"));
    }

    @Test
    public void placeCreateDialogCreatesAtTheCentreAndEditsWithTags() throws Exception {
        locationFix();
        BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "places");
        // The create icon opens the map screen, which centres on the simulated fix.
        base.findViewById(R.id.iv_create).performClick();
        idle();
        PlaceMapCreateFragment create = (PlaceMapCreateFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        final TextView address = create.getView().findViewById(R.id.tv_places_address);
        waitFor(() -> address.getText().toString().startsWith("12 MG Road"));
        create.getView().findViewById(R.id.cv_map_places).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ViewGroup tags = dialog.findViewById(R.id.ll_add_tags_optional);
        // The form loads two optional tag rows.
        waitFor(() -> tags.getChildCount() == 2);
        dialog.findViewById(R.id.iv_done).performClick();
        // Done with an empty name only shows the place_empty toast.
        assertEquals(base.getString(R.string.place_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_add_place_name)).setText("Depot Gate");
        ((Spinner) tags.getChildAt(0).findViewById(R.id.spn)).setSelection(2);
        dialog.findViewById(R.id.iv_done).performClick();
        waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaceListFragment);
        final ListView list = base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.lv_places);
        // The new place joins the three seeded ones.
        waitFor(() -> list.getAdapter().getCount() == 4);
        String created = server.records.collection("place").get(0).toString();
        // The first server record is the new place, stored at the fix's latitude with the tag
        // chosen at spinner position 2.
        assertTrue(created, created.contains("Depot Gate") && created.contains("12.9757") && created.contains("\"value\":\"South\""));

        row(list, "Central Warehouse").findViewById(R.id.iv_place_edit).performClick();
        idle();
        final PlaceMapCreateFragment edit = (PlaceMapCreateFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> ((TextView) edit.getView().findViewById(R.id.tv_places_address)).getText().toString().startsWith("Plot 7"));
        edit.getView().findViewById(R.id.cv_map_places).performClick();
        dialog = ShadowDialog.getLatestDialog();
        final ViewGroup editTags = dialog.findViewById(R.id.ll_add_tags_optional);
        waitFor(() -> editTags.getChildCount() == 2);
        // Editing loads the place's existing tag, so the first tag spinner starts at position 1.
        assertEquals(1, ((Spinner) editTags.getChildAt(0).findViewById(R.id.spn)).getSelectedItemPosition());
        ((EditText) dialog.findViewById(R.id.et_add_place_name)).setText("Peenya Warehouse");
        ((EditText) editTags.getChildAt(1).findViewById(R.id.et_name)).setText("Gate 3");
        dialog.findViewById(R.id.iv_done).performClick();
        waitFor(() -> base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaceListFragment);
        final ListView after = base.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.lv_places);
        waitFor(() -> after.getAdapter().getCount() == 4);
        row(after, "Peenya Warehouse");
        String edited = server.records.collection("place").toString();
        // The first tag, left at its loaded selection, is still saved, along with the text typed
        // into the second tag.
        assertTrue(edited, edited.contains("\"value\":\"Gate 3\"") && edited.contains("\"value\":\"North\""));
    }
}
