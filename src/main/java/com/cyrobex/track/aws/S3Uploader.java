/*
 * Uploads a local image, PDF or audio file to the configured S3 bucket under a per-user object key
 * and reports the outcome through a callback. initUpload builds the key and starts the transfer,
 * then attaches an UploadListener that carries the object key and the caller's MulImageData. When
 * the transfer ends, the listener updates that MulImageData in place and passes it to the single
 * S3UploadInterface registered through setOns3UploadDone, which must be set before any transfer
 * ends.
 */
package com.cyrobex.track.aws;

import android.content.Context;

import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.Calendar;

public class S3Uploader {
    private static final String TAG = "S3Uploader";
    private TransferUtility transferUtility;
    private S3UploadInterface s3UploadInterface;
    private TrackApplication application;

    public S3Uploader(Context context) {
        this.transferUtility = AmazonUtil.getTransferUtility(context);
        // The cast needs the app's Application class to be TrackApplication, and the current user
        // and config read from it must be set before initUpload runs.
        application = (TrackApplication) context.getApplicationContext();
    }

    public void initUpload(String path, MulImageData mulImageData, String type, String key, String fileName) {
        // A null key starts no upload and reports nothing to the callback.
        if (key != null) {
            File file = new File(path);
            ObjectMetadata metadata = new ObjectMetadata();

            String imageKey = null;
            // Images get a timestamp name, such as
            // images/emp/<type>/<accountId>/<customerId>/<userId>/<millis>.png; PDFs keep
            // fileName; anything else is treated as audio and keeps the last path segment, so
            // /a/b/rec.aac ends the key in rec.aac.
            if (key.equalsIgnoreCase("image")) {
                metadata.setContentType("image/png");
                imageKey = "images/" + "emp"
                        + "/" + type + "/" + application.getCurrentUser().getAccountId() + "/" + application.getCurrentUser().getCustomerId()
                        + "/" + application.getCurrentUser().getId() + "/" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".png";
            } else if (key.equalsIgnoreCase("PDF")) {
                metadata.setContentType("application/pdf");
                imageKey = "doc/" + "emp"
                        + "/" + type + "/" + application.getCurrentUser().getAccountId() + "/" + application.getCurrentUser().getCustomerId()
                        + "/" + application.getCurrentUser().getId() + "/" + fileName;
            } else {
                metadata.setContentType("audio/aac");
                imageKey = "audio/" + "emp"
                        + "/" + type + "/" + application.getCurrentUser().getAccountId() + "/" + application.getCurrentUser().getCustomerId()
                        + "/" + application.getCurrentUser().getId() + "/" + path.substring(path.lastIndexOf("/") + 1, path.length());
            }
            TransferObserver observer = transferUtility.upload(application.getConfig().getBucket(), imageKey, file, CannedAccessControlList.Private);

            // The listener keeps the observer's key and reports it as the URL on success.
            observer.setTransferListener(new UploadListener(observer.getKey(), mulImageData));
        }
    }

    /**
     * Only one callback is held, and listeners read this field when they fire, so a later call
     * also redirects transfers already running.
     */
    public void setOns3UploadDone(S3UploadInterface s3UploadInterface) {
        this.s3UploadInterface = s3UploadInterface;
    }

    public interface S3UploadInterface {
        void onUploadSuccess(String response, MulImageData mulImageData);

        void onUploadError(String response, MulImageData mulImageData);
    }

    private class UploadListener implements TransferListener {
        private String key;
        private MulImageData mulImageData;

        UploadListener(String key, MulImageData mulImageData) {
            this.key = key;
            this.mulImageData = mulImageData;
        }

        @Override
        public void onError(int id, Exception e) {
            // A failure marks the item unsuccessful and hands it back with the text Error.
            mulImageData.setSuccess(false);
            s3UploadInterface.onUploadError("Error", mulImageData);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // Only COMPLETED is acted on; other states are ignored here, and failures arrive
            // through onError.
            if (state == TransferState.COMPLETED) {
                mulImageData.setUrl(key);
                mulImageData.setSuccess(true);
                // The local copy is deleted and its uri is moved to saveUri before uri and path
                // are cleared, so the callback receives an item marked uploaded (action type 2)
                // with the S3 key as its URL.
                if (mulImageData.getUri() != null) {
                    new File(mulImageData.getUri().getPath()).delete();
                }
                Utils.deleteFilePath();
                mulImageData.setSaveUri(mulImageData.getUri());
                mulImageData.setUri(null);
                mulImageData.setPath(null);
                mulImageData.setActionType(2);
                s3UploadInterface.onUploadSuccess("Success", mulImageData);
            }
        }
    }
}
