/*
 * Robolectric tests that sign in, open the routes channel and drive its list, map and paging
 * through the real views, polling the adapters with waitFor until the server's answers arrive. The
 * first test filters routes by search text, dials the driver after a confirm and opens a route's
 * map. The second checks what the map screen draws, then detaches the asset and attaches it again
 * through the asset dialog. The third seeds extra route and place records on the server and checks
 * that scrolling loads the next page without repeated rows. signIn, openChannel, waitFor, confirm,
 * idle and map are inherited from the base class.
 */
package com.cyrobex.track;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.fragment.PlaceListFragment;
import com.cyrobex.track.fragment.RouteListingFragment;
import com.cyrobex.track.fragment.RouteMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends MapTestBase {

    /** What the map stand-in holds (markers, polylines), as the screen drew it. */
    static List<?> drawn(GoogleMap map, String what) throws Exception {
        // getDeclaredField fails the test with NoSuchFieldException if GoogleMap has no field of
        // that name, and setAccessible lets the read go through when the field is not public; the
        // cast to List is unchecked.
        Field field = GoogleMap.class.getDeclaredField(what);
        field.setAccessible(true);
        return (List<?>) field.get(map);
    }

    @Test
    public void routeListFiltersCallsTheDriverAndOpensARoute() throws Exception {
        BaseActivity base = signIn("admin@example.com", "secret1");
        RouteListingFragment routes = (RouteListingFragment) openChannel(base, "routes");
        final ListView list = routes.getView().findViewById(R.id.lv_route);
        // The seeded data gives two routes, so the count of 2 also shows the first load has
        // finished before the search is typed.
        waitFor(() -> list.getAdapter().getCount() == 2);

        EditText search = routes.getView().findViewById(R.id.et_search);
        final TextView error = routes.getView().findViewById(R.id.error_message);
        // "zzz" matches no route, so the list empties and the error view shows the no_route text.
        search.setText("zzz");
        waitFor(() -> list.getAdapter().getCount() == 0 && error.getText().toString().equals(base.getString(R.string.no_route)));
        // Upper-case "EVEN" still narrows the list to "Evening drop", so the filter matches
        // regardless of case.
        search.setText("EVEN");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build and bind a fresh row for position 0, whose
        // child views the test then clicks.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Evening drop", ((TextView) row.findViewById(R.id.tv_route_name)).getText().toString());

        // The call icon first raises a confirm dialog; the dial intent is started only after
        // confirm accepts it.
        row.findViewById(R.id.iv_driver_calling).performClick();
        confirm(base);
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500002", dial.getData().toString());

        // The details tap replaces the fragment in the container, and idle runs the pending
        // transaction so findFragmentById returns the map screen.
        row.findViewById(R.id.ll_details).performClick();
        idle();
        RouteMapFragment map = (RouteMapFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("r2", map.getArguments().getString("id"));
    }

    @Test
    public void routeMapDrawsTheRouteDetachesAndAttachesAnAsset() throws Exception {
        final BaseActivity base = signIn("admin@example.com", "secret1");
        RouteListingFragment routes = (RouteListingFragment) openChannel(base, "routes");
        final ListView rows = routes.getView().findViewById(R.id.lv_route);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_details).performClick();
        idle();
        RouteMapFragment route = (RouteMapFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        final TextView status = route.getView().findViewById(R.id.tv_attach_status);
        // The attach status arrives from the server, so the test waits for it before checking the
        // header and the map.
        waitFor(() -> status.getText().toString().equals("Attached to Tata Ace (KA01AB1234)"));
        assertEquals("Morning pickup", base.header_title.getText().toString());
        GoogleMap map = map(route, R.id.map);
        // Four markers and one polyline are what the screen draws for "Morning pickup"; drawn
        // reads both lists straight from the map object.
        assertEquals(4, drawn(map, "markers").size());
        assertEquals(1, drawn(map, "polylines").size());
        // The camera is centred on the route: a latitude within 0.01 of 12.955.
        assertEquals(12.955, map.getCameraPosition().target.latitude, 0.01);

        // Detach asks first; after confirm the status no longer starts with "Attached", a toast
        // names the asset and route, and the detach row is hidden.
        route.getView().findViewById(R.id.rl_detach).performClick();
        confirm(base);
        waitFor(() -> !status.getText().toString().startsWith("Attached"));
        assertEquals("Tata Ace is detached from Morning pickup", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, route.getView().findViewById(R.id.rl_detach).getVisibility());

        // The attach row opens an asset dialog, which becomes the latest dialog; its list holds
        // more than one asset once loaded.
        route.getView().findViewById(R.id.rl_attach).performClick();
        final android.app.Dialog assets = ShadowDialog.getLatestDialog();
        final ListView list = assets.findViewById(R.id.lv_route_name);
        waitFor(() -> list.getAdapter().getCount() > 1);
        EditText filter = assets.findViewById(R.id.et_route_search);
        filter.setText("zzz");
        waitFor(() -> ((TextView) assets.findViewById(R.id.error_message)).getText().toString().equals(base.getString(R.string.no_result_founds)));
        // Lower-case "ace" narrows the assets to one; tapping it and confirming attaches it,
        // closes the dialog and shows the detach row again.
        filter.setText("ace");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        confirm(base);
        waitFor(() -> status.getText().toString().equals("Attached to Tata Ace (KA01AB1234)"));
        assertTrue(!assets.isShowing());
        assertEquals(android.view.View.VISIBLE, route.getView().findViewById(R.id.rl_detach).getVisibility());
    }

    @Test
    public void listsPageOnScrollWithoutRepeatingRows() throws Exception {
        for (int i = 0; i < 23; i++) {
            // deepCopy keeps the template record unchanged while the copy gets a new id and name;
            // 23 copies on top of the 2 seeded routes make 25.
            JsonObject route = server.records.collection("route").get(1).deepCopy();
            route.addProperty("id", "rx" + i);
            route.addProperty("name", "Extra " + i);
            server.records.collection("route").add(route);
            JsonObject place = server.records.collection("place").get(1).deepCopy();
            place.addProperty("id", "px" + i);
            place.addProperty("title", "Extra " + i);
            server.records.collection("place").add(place);
        }
        BaseActivity base = signIn("admin@example.com", "secret1");
        RouteListingFragment routes = (RouteListingFragment) openChannel(base, "routes");
        final ListView routeList = routes.getView().findViewById(R.id.lv_route);
        // The first page holds 20 of the 25 routes.
        waitFor(() -> routeList.getAdapter().getCount() == 20);
        // onScroll is called directly: first visible 15 plus 5 visible reaches the 20 loaded rows,
        // and that triggers the next page.
        routes.onScroll(routeList, 15, 5, 20);
        waitFor(() -> routeList.getAdapter().getCount() >= 25);
        // The sleep and idle give any second page request time to land, so a duplicated page would
        // show up as repeated names.
        Thread.sleep(200);
        idle();
        // distinct returns 25 only when all 25 rows carry different names.
        assertEquals(25, distinct(routeList, R.id.tv_route_name));

        PlaceListFragment places = (PlaceListFragment) openChannel(base, "places");
        final ListView placeList = places.getView().findViewById(R.id.lv_places);
        waitFor(() -> placeList.getAdapter().getCount() == 20);
        places.onScroll(placeList, 15, 5, 20);
        // 26 places after paging means the seed held 3 places before the 23 copies were added.
        waitFor(() -> placeList.getAdapter().getCount() == 26);
        // The last row (index 25) is deleted after a confirm; the list then reloads from its first
        // page, so it shows 20 rows, all distinct.
        placeList.getAdapter().getView(25, null, placeList).findViewById(R.id.iv_place_delete).performClick();
        confirm(base);
        Thread.sleep(300);
        waitFor(() -> placeList.getAdapter().getCount() == 20);
        assertEquals(20, distinct(placeList, R.id.tv_place_title));
    }

    /** How many different titles the list shows. */
    private static int distinct(ListView list, int titleId) {
        // getView with a null convertView binds every row, including rows not on screen.
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
        }
        // Without repeats it returns the set size. With repeats it returns that size negated, so
        // the assert fails; 26 rows with one title repeated give -25.
        return list.getAdapter().getCount() == titles.size() ? titles.size() : -titles.size();
    }
}
