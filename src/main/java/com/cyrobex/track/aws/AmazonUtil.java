package com.cyrobex.track.aws;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.cyrobex.track.R;

/**
 * The S3 client behind the uploads. Its endpoint is the R.string.s3_endpoint setting, addressed
 * path-style (PUT endpoint/bucket/key). The S3 (V2) signer sends the file as the plain body.
 */
public class AmazonUtil {
    private static final String ACCESS_KEY = "track-local";
    private static final String SECRET_KEY = "track-local-secret";
    private static TransferUtility transferUtility;

    public static TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY),
                    new ClientConfiguration().withSignerOverride("S3SignerType"));
            s3Client.setEndpoint(context.getString(R.string.s3_endpoint));
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
        }
        return transferUtility;
    }
}
