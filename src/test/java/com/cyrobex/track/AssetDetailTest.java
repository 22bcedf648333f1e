/*
 * Drives the asset detail screen under Robolectric against the test backend server. Each test
 * signs in, opens AssetDetailActivity by intent, then reaches private fields such as the live
 * fragment and its map through the field helper. A reload is triggered with process(0) and
 * detected by the asset object changing identity. server.records is edited in place between
 * reloads so the next answer differs. Dialogs are answered through answer, which taps a button on
 * the newest dialog.
 */
package com.cyrobex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyrobex.track.dialog.ChaseDialogFragment;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The asset screen, opened by the parking alarm, and its live tab. */
@RunWith(RobolectricTestRunner.class)
public class AssetDetailTest extends AppTestBase {

    /** Opens the asset screen as a list row or a push does, and waits for its tabs. */
    static AssetDetailActivity openAsset(Intent intent) throws Exception {
        final AssetDetailActivity detail = Robolectric.buildActivity(AssetDetailActivity.class, intent).setup().get();
        // Returns once the tabs exist or the screen is closing, as with an unknown id. The boolean
        // from waitUntil is ignored, so callers assert on the activity themselves.
        waitUntil(() -> detail.isFinishing() || ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter() != null);
        return detail;
    }

    static Intent assetIntent(String id) {
        // The asset id travels in the "data" extra.
        return new Intent(RuntimeEnvironment.getApplication(), AssetDetailActivity.class).putExtra("data", id);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // Walks from the runtime class up through every superclass, so private fields declared in
        // a parent are found too; the first class declaring the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a wrong expected type surfaces as a ClassCastException
                // where the caller assigns the result.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Taps a button of the dialog shown last (a ConfirmDialog, a picker) and runs what follows. */
    static void answer(int which) {
        // Assumes the newest dialog is an AlertDialog; anything else fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parkingAlarmOpensTheAssetWithItsTabs() throws Exception {
        signIn("admin@example.com", "secret1");
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), ParkingAlertActivity.class);
        // Every alarm extra is passed as a string; the device id "a2" is the asset the settings
        // button should open.
        String[][] extras = {{ParkingAlertActivity.TRACK_ALARM, "1"}, {ParkingAlertActivity.TRACK_ALARM_TITLE, "Parking"},
                {ParkingAlertActivity.TRACK_ALARM_MESSAGE, "Moved"}, {ParkingAlertActivity.TRACK_ALARM_DEVICE_ID, "a2"},
                {ParkingAlertActivity.TRACK_ALARM_TEXT_COLOR, "#000000"}, {ParkingAlertActivity.TRACK_ALARM_BUTTON_COLOR, "#ffffff"},
                {ParkingAlertActivity.TRACK_ALARM_BUTTON_BCK_COLOR, "#e53935"}, {ParkingAlertActivity.TRACK_ALARM_BUTTON_OK_TEXT, "Settings"},
                {ParkingAlertActivity.TRACK_ALARM_BUTTON_CANCEL_TEXT, "Dismiss"}};
        for (String[] extra : extras) alarm.putExtra(extra[0], extra[1]);
        ParkingAlertActivity parking = Robolectric.buildActivity(ParkingAlertActivity.class, alarm).setup().get();
        // The settings button is expected to start the asset screen, which is picked up below as
        // the next started activity.
        parking.findViewById(R.id.btn_settings).performClick();

        AssetDetailActivity detail = openAsset(nextStartedActivity());
        assertEquals("Maruti Eeco", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = detail.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(detail.getString(R.string.asset_tab_documents), pager.getAdapter().getPageTitle(2).toString());

        // An id the server has no record of: the screen toasts no_asset_fd and finishes instead of
        // building tabs.
        AssetDetailActivity missing = openAsset(assetIntent("no-such-asset"));
        assertTrue(missing.isFinishing());
        assertEquals(detail.getString(R.string.no_asset_fd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveTabDrawsAssetRouteStopsAddressAndCallsTheDriver() throws Exception {
        signIn("admin@example.com", "secret1");
        final AssetDetailActivity detail = openAsset(assetIntent("a1"));
        final AssetLiveFragment live = field(detail, "assetLiveFragment");
        // Markers and lines can only be read once the fragment holds its map.
        waitUntil(() -> field(live, "googleMap") != null);
        for (int reload = 0; reload < 2; reload++) { // the live reloads that follow
            final Object before = detail.getAsset();
            // process(0) asks for a reload; a new asset object replacing the old one marks that
            // the answer arrived.
            detail.process(0);
            waitUntil(() -> detail.getAsset() != before);
        }
        GoogleMap map = field(live, "googleMap");
        List<String> titles = new ArrayList<>();
        // Reads the map's private marker list; the unchecked cast relies on it holding Marker
        // objects.
        for (Marker marker : (List<Marker>) field(map, "markers")) titles.add(marker.getTitle());
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Started", "Finished", "Koramangala Store", "Head Office")));
        // The route is expected as a single polyline even after two reloads.
        assertEquals(1, ((List<?>) field(map, "polylines")).size());

        final TextView address = live.getView().findViewById(R.id.tv_device_address);
        assertEquals("Head Office", address.getText().toString());
        // The refresh asks the server again and the answer arrives on another thread, hence the
        // wait.
        live.getView().findViewById(R.id.iv_refresh_address).performClick();
        assertTrue(waitUntil(() -> address.getText().toString().contains("MG Road")));

        assertEquals("Ravi Kumar", ((TextView) live.getView().findViewById(R.id.tv_driver_name)).getText().toString());
        live.getView().findViewById(R.id.iv_driver_calling).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the call icon shows a confirmation, and its positive button starts the dialer.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500001", dial.getDataString());

        // A vehicle without a route has no driver row.
        AssetDetailActivity other = openAsset(assetIntent("a2"));
        AssetLiveFragment otherLive = field(other, "assetLiveFragment");
        assertEquals(View.GONE, otherLive.getView().findViewById(R.id.rl_driver_details).getVisibility());
    }

    @Test
    public void liveTabReloadsAnAssetThatLostItsPosition() throws Exception {
        signIn("admin@example.com", "secret1");
        final AssetDetailActivity detail = openAsset(assetIntent("a5"));
        final AssetLiveFragment live = field(detail, "assetLiveFragment");
        // locationMarker appears once a position is drawn, so a5 must start with one for the
        // reload check to mean anything.
        assertTrue(waitUntil(() -> field(live, "locationMarker") != null));
        // The records are live JSON objects, so removing geoData changes what the next reload
        // serves.
        for (com.google.gson.JsonObject a : server.records.collection("asset")) {
            if (a.get("id").getAsString().equals("a5")) a.remove("geoData");
        }
        final Object before = detail.getAsset();
        detail.process(0);
        assertTrue(waitUntil(() -> detail.getAsset() != before));
        // An extra idle lets the fragment finish handling the asset that now lacks a position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, detail.getAsset().getGeoData());
    }

    @Test
    public void chaseViewFollowsTheAssetOnTheNextLiveReload() throws Exception {
        signIn("admin@example.com", "secret1");
        final AssetDetailActivity detail = openAsset(assetIntent("a2"));
        AssetLiveFragment live = field(detail, "assetLiveFragment");
        View chaseButton = live.getView().findViewById(R.id.rl_chase_view);
        // Permissions are granted up front so that the location mode alone decides what the chase
        // button does.
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location off, the tap shows the location_disabled dialog instead of opening the
        // chase view.
        Settings.Secure.putInt(detail.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        chaseButton.performClick(); // location off: the settings offer, no chase view
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.location_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Settings.Secure.putInt(detail.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        chaseButton.performClick();
        // newFragment is the chase dialog the live fragment just opened; its marker field fills in
        // asynchronously.
        final ChaseDialogFragment chase = live.newFragment;
        assertTrue(waitUntil(() -> field(chase, "marker") != null));

        for (com.google.gson.JsonObject a : server.records.collection("asset")) {
            // Moves a2 to latitude 13.1 on the server; after the reload the chase marker should
            // sit there to within 1e-9.
            if (a.get("id").getAsString().equals("a2")) a.getAsJsonObject("geoData").addProperty("lat", 13.1);
        }
        final Object before = detail.getAsset();
        detail.process(0);
        waitUntil(() -> detail.getAsset() != before);
        assertEquals(13.1, ((Marker) field(chase, "marker")).getPosition().latitude, 1e-9);

        // The dialog that the system rebuilds (after a rotation) gets only its arguments.
        chase.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment.instantiate builds the dialog from the arguments alone, as the system does on
        // recreation, so the title must come from them.
        ChaseDialogFragment rebuilt = (ChaseDialogFragment) Fragment.instantiate(detail, ChaseDialogFragment.class.getName(), chase.getArguments());
        rebuilt.show(detail.getSupportFragmentManager(), "chaseMap");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getAsset().getTitle(), ((TextView) rebuilt.getView().findViewById(R.id.title)).getText().toString());
    }
}
