// Stand-in for the QR scanner module's CaptureActivityHandler: starts the preview, decodes the
// frames sent to it with zxing until a QR code is read, hands that Result to
// BaseActivity.handleDecode, and waits for restartPreviewAndDecode before reading another.
package com.qrcodescanner.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrobex.track.BaseActivity;
import com.google.zxing.Result;
import com.qrcodescanner.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {

    public static final int DECODE = 1;

    private final BaseActivity activity;
    private boolean decoding;

    public CaptureActivityHandler(BaseActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != DECODE || !decoding) {
            return;
        }
        Result result = DecodeImageThread.decode((Bitmap) message.obj);
        if (result != null) {
            decoding = false;
            activity.handleDecode(result);
        }
    }

    public void restartPreviewAndDecode() {
        decoding = true;
        CameraManager.get().startPreview();
    }

    public void quitSynchronously() {
        decoding = false;
        CameraManager.get().stopPreview();
        removeMessages(DECODE);
    }
}
