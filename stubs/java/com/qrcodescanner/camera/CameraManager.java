// Stand-in for the QR scanner module's CameraManager (a camera device can't be had): keeps the
// driver, preview and flash state, and takes preview frames as Bitmaps through onPreviewFrame,
// handing each one, while the preview runs, to the host activity's capture handler for decoding.
package com.qrcodescanner.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.cyrobex.track.BaseActivity;
import com.qrcodescanner.decode.CaptureActivityHandler;

import java.io.IOException;

public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private SurfaceHolder surfaceHolder;
    private boolean previewing;
    private boolean flashLight;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        surfaceHolder = holder;
    }

    public void closeDriver() {
        stopPreview();
        surfaceHolder = null;
        flashLight = false;
    }

    public void startPreview() {
        previewing = surfaceHolder != null;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setFlashLight(boolean on) {
        flashLight = on && surfaceHolder != null;
    }

    /** A frame from the camera; dropped unless the preview runs and the host has a handler. */
    public void onPreviewFrame(Bitmap frame) {
        Handler handler = previewing && context instanceof BaseActivity
                ? ((BaseActivity) context).getCaptureActivityHandler() : null;
        if (handler != null) {
            handler.obtainMessage(CaptureActivityHandler.DECODE, frame).sendToTarget();
        }
    }
}
