package com.zalritor.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalritor.ui.activity.CaptureActivity;

import java.util.Vector;

/**
 * Runs the scan loop for the FSU code scan screen (com.zalritor.ui.activity.CaptureActivity) and
 * hands it each decoded code.
 */
public final class DecodeHandler extends ScanHandler {

    private final CaptureActivity activity;

    public DecodeHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                         String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
        restartScan();
    }

    @Override
    void onDecoded(Result result, Bitmap barcode) {
        activity.handleDecode(result, barcode);
    }

    @Override
    void onScanRestarted() {
        activity.drawViewfinder();
    }

    public void stopDecoding() {
        stop();
    }

    public void restartScan() {
        restart();
    }
}
