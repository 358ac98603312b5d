package com.zalritor.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalritor.monitor.R;
import com.zalritor.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * The scan loop shared by the scan screens' handlers: starts the preview, asks the camera for a
 * frame at a time and for focus passes, and gives a decoded result to the screen. A result stops
 * the loop until restart() is called.
 */
abstract class ScanHandler extends Handler {

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final DecodeThread decodeThread;
    private State state;

    ScanHandler(Vector<BarcodeFormat> decodeFormats, String characterSet) {
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.get().startPreview();
    }

    /** Gives the screen the decoded result and a small picture of the scanned area. */
    abstract void onDecoded(Result result, Bitmap barcode);

    /** Lets the screen redraw its viewfinder when scanning starts again. */
    abstract void onScanRestarted();

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Keep focusing while scanning; the camera answers each pass after a pause.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null
                    : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
            onDecoded((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: decode the next one.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread, and drops results still queued.
     */
    void stop() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Starts scanning again after a result; does nothing while a scan is running.
     */
    void restart() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().startPreview();
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            onScanRestarted();
        }
    }
}
