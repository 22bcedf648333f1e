// Stand-in for the QR scanner module's DecodeImageCallback: the outcome of a DecodeImageThread.
package com.qrcodescanner.decode;

import com.google.zxing.Result;

public interface DecodeImageCallback {

    void decodeSucceed(Result result);

    void decodeFail(int type, String reason);
}
