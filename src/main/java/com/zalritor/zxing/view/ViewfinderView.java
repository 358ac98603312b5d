package com.zalritor.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalritor.monitor.R;
import com.zalritor.zxing.camera.CameraManager;

/**
 * Laid over the camera preview of the scan screens: darkens everything outside the framing rect,
 * outlines the rect and moves a scan line down it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 80L;
    private static final int LINE_STEP = 6;
    private static final int BORDER = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + BORDER, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + BORDER, frame.bottom, paint);
        canvas.drawRect(frame.right - BORDER, frame.top, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - BORDER, frame.right, frame.bottom, paint);

        paint.setColor(laserColor);
        int lineY = frame.top + BORDER + laserOffset;
        canvas.drawRect(frame.left + BORDER, lineY, frame.right - BORDER, lineY + BORDER, paint);
        laserOffset = (laserOffset + LINE_STEP) % Math.max(1, frame.height() - 3 * BORDER);

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Redraws the overlay, e.g. when a new scan starts.
     */
    public void drawViewfinder() {
        invalidate();
    }
}
