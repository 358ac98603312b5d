package com.zalritor.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalritor.zxing.CaptureActivity;

import java.util.Vector;

/**
 * Runs the scan loop for the lock-code scan screen (com.zalritor.zxing.CaptureActivity) and hands
 * it each decoded code.
 */
public final class CaptureHandler extends ScanHandler {

    private final CaptureActivity activity;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                          String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
        restartPreviewAndDecode();
    }

    @Override
    void onDecoded(Result result, Bitmap barcode) {
        activity.handleDecode(result, barcode);
    }

    @Override
    void onScanRestarted() {
        activity.clearViewfinder();
    }

    public void quitSynchronously() {
        stop();
    }

    public void restartPreviewAndDecode() {
        restart();
    }
}
