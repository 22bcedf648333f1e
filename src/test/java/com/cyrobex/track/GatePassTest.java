/*
 * Tests the gate pass screen, where a pass is looked up either from a typed id or from a QR code
 * read off a camera frame. Looking up a pass opens a detail dialog and marks the holder OUT, as
 * the server records checked by pass show. The test then toggles the flash and the camera and
 * checks which images are shown. The helpers read the dialog's text, find a stored pass by its
 * code, and draw a QR code as a bitmap.
 */
package com.cyrobex.track;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrobex.track.dialog.vendor.GetPassDetailDialog;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qrcodescanner.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatePassTest extends AppTestBase {

    @Test
    public void readsAGatePassFromATypedIdOrAScannedCode() throws Exception {
        // the device plays the scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        BaseActivity base = signIn("admin@example.com", "secret1");
        openChannel(base, "domestic_help_entry");
        // The camera opens once its permission is granted.
        shadowOf(base.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Hands the activity a granted camera result for that request code, in the same way as the
        // system would after asking the user.
        base.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        EditText id = base.findViewById(R.id.et_search_id);
        // The id field starts with the GP- prefix, and searching with only the prefix raises the
        // enter-number toast.
        assertEquals("GP-", id.getText().toString());
        base.findViewById(R.id.button).performClick();
        assertEquals(base.getString(R.string.pl_en_gate_pass_no), ShadowToast.getTextOfLatestToast());
        id.setText("GP-9999");
        id.onEditorAction(EditorInfo.IME_ACTION_NEXT); // the keyboard's next key comes with no key event and searches nothing
        base.findViewById(R.id.button).performClick();
        // An unknown id ends in a not-found toast that names the id.
        assertTrue(waitUntil(() -> "No gate pass found for GP-9999".equals(ShadowToast.getTextOfLatestToast())));
        id.setText("GP-1002");
        base.findViewById(R.id.button).performClick();
        // A pass that is found opens the detail dialog and resets the field back to the bare
        // prefix.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GetPassDetailDialog && "GP-".equals(id.getText().toString())));
        assertEquals("Ramesh GP-1002 OUT", shown(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // A frame with Lakshmi's pass code marks her out at the gate.
        CameraManager.get().onPreviewFrame(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        CameraManager.get().onPreviewFrame(qrCode("GP-1001"));
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GetPassDetailDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Both passes that were looked up are now stored with status OUT.
        assertEquals("OUT", pass("GP-1001").get("status").getAsString());
        assertEquals("OUT", pass("GP-1002").get("status").getAsString());
        assertEquals("Lakshmi GP-1001 OUT", shown(ShadowDialog.getLatestDialog()));
        assertEquals("Lakshmi is marked OUT", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pass_msg)).getText().toString());

        // Camera and flash toggles
        ImageView flash = base.findViewById(R.id.qr_code_iv_flash_light);
        flash.performClick();
        // One tap on the flash shows the flash-off image; switching the camera brings back the
        // flash-on image.
        assertEquals(R.drawable.flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        base.findViewById(R.id.ll_camera).performClick();
        assertEquals(R.drawable.flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.flash_camera, shadowOf(((ImageView) base.findViewById(R.id.iv_camera)).getDrawable()).getCreatedFromResId());
    }

    /** The pass dialog's holder, code and IN or OUT. */
    private static String shown(Dialog dialog) {
        // Joins the name, code and status with single spaces, for example Ramesh GP-1002 OUT.
        return ((TextView) dialog.findViewById(R.id.tv_pass_name)).getText() + " " + ((TextView) dialog.findViewById(R.id.tv_pass_code)).getText()
                + " " + ((TextView) dialog.findViewById(R.id.tv_pass_status)).getText();
    }

    private static JsonObject pass(String code) {
        // Returns the first stored pass whose code matches, or null when there is none.
        for (JsonObject pass : server.records.collection("pass")) {
            if (code.equals(pass.get("code").getAsString())) return pass;
        }
        return null;
    }

    private static Bitmap qrCode(String text) throws Exception {
        // Encodes the text as a 300 by 300 module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++) {
            // Fills the pixels row by row at y * 300 + x, so x 5, y 2 lands at index 605; set
            // modules become opaque black and the rest opaque white.
            for (int x = 0; x < 300; x++) pixels[y * 300 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        }
        return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
    }
}
