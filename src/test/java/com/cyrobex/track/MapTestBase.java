package com.cyrobex.track;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;

import stub.server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the places, routes and map dialog tests. */
public abstract class MapTestBase extends AppTestBase {

    /** Each test starts from the seed. */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        assertTrue(waitUntil(condition));
    }

    /** Answers yes to the latest ConfirmDialog on the host. */
    protected static void confirm(BaseActivity base) {
        FormsTest.confirm(base);
    }

    /** The map a first-commit screen got from its SupportMapFragment. */
    static GoogleMap map(Fragment screen, int id) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
