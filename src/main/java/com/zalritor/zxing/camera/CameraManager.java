package com.zalritor.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera of the scan screens: opens it on the preview surface, starts and stops the
 * preview, and hands single preview frames and auto-focus results to the decoding handlers.
 * One instance, made by init(); get() and getInstance() both return it.
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 675;
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    /**
     * Sends the next preview frame once to the handler that asked for it: arg1/arg2 are the frame's
     * width and height, obj its YUV bytes.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null && cameraResolution != null) {
                previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                        cameraResolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    /**
     * Reports a finished focus pass after a pause, so the handler asks for the next one.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                autoFocusHandler.sendMessageDelayed(
                        autoFocusHandler.obtainMessage(autoFocusMessage, success),
                        AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera on the given surface; does nothing when it is already open.
     *
     * @throws IOException if there is no camera or the surface cannot take the preview
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            setParameters();
        }
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        openDriver(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRectInPreview = null;
        }
    }

    public void closeCamera() {
        closeDriver();
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Fixed-focus cameras refuse autoFocus; the preview is still decoded.
                autoFocusHandler = null;
            }
        }
    }

    /**
     * The square in the middle of the screen that the viewfinder marks, 5/8 of the shorter side.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The same part of the picture in preview-frame coordinates: a centred square with the share
     * of the frame's shorter side that the framing rect has of the screen's.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null && cameraResolution != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
            int previewShort = Math.min(cameraResolution.x, cameraResolution.y);
            int size = Math.min(previewShort, getFramingRect().width() * previewShort / screenShort);
            int left = (cameraResolution.x - size) / 2;
            int top = (cameraResolution.y - size) / 2;
            framingRectInPreview = new Rect(left, top, left + size, top + size);
        }
        return framingRectInPreview;
    }

    /**
     * Wraps a preview frame (YUV, luminance first) cropped to the framing rect for decoding.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Picks the supported preview size closest to the screen and, on a portrait screen, turns the
     * preview upright.
     */
    private void setParameters() {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean portrait = metrics.heightPixels > metrics.widthPixels;
        int wantWidth = portrait ? metrics.heightPixels : metrics.widthPixels;
        int wantHeight = portrait ? metrics.widthPixels : metrics.heightPixels;

        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - wantWidth) + Math.abs(size.height - wantHeight);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = previewSize != null ? new Point(previewSize.width, previewSize.height)
                : new Point(wantWidth, wantHeight);
        framingRectInPreview = null;
        if (portrait) {
            camera.setDisplayOrientation(90);
        }
    }
}
