// Stand-in for the QR scanner module's DecodeManager: the "could not read" and "no camera
// permission" dialogs; the first one's OK asks the caller to restart the camera.
package com.qrcodescanner.decode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DecodeManager {

    public interface OnRefreshCameraListener {
        void refresh();
    }

    public void showCouldNotReadQrCodeFromScanner(Context context, final OnRefreshCameraListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("The QR code could not be read.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.refresh();
                        }
                    }
                })
                .show();
    }

    public void showPermissionDeniedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("The camera can't be opened. Allow the camera permission in the app settings.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
