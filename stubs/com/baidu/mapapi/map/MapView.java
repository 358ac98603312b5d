// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (the SDK is not served by any
// registry): a plain View with no map tiles. It draws its BaiduMap's markers and own position in
// Web-Mercator projection at the map's zoom around the map's centre, and a tap on a marker icon
// goes to the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(242, 239, 233));
        markerPaint.setColor(Color.RED);
        myLocationPaint.setColor(Color.rgb(66, 133, 244));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs in the background while paused, so there is nothing to stop. */
    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    public void onDestroy() {
        map.overlays.clear();
        map.markerClickListener = null;
    }

    /** World pixel position (Web Mercator, 256 px tiles) at the map's zoom. */
    private PointF project(LatLng p) {
        double world = 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
        double x = (p.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(p.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new PointF((float) x, (float) y);
    }

    /** Screen position of a point, the map's centre being the middle of the view. */
    private PointF toScreen(LatLng p) {
        PointF point = project(p);
        PointF center = map.center == null ? new PointF(0f, 0f) : project(map.center);
        return new PointF(getWidth() / 2f + point.x - center.x, getHeight() / 2f + point.y - center.y);
    }

    /** Where a marker's icon is drawn: centred over the position, its bottom on it. */
    private RectF markerRect(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
        float w = icon == null ? 24f : icon.getWidth();
        float h = icon == null ? 24f : icon.getHeight();
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.center == null) {
            return;
        }
        for (Overlay overlay : map.overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            RectF rect = markerRect(marker);
            Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
            if (icon != null) {
                canvas.drawBitmap(icon, rect.left, rect.top, null);
            } else {
                canvas.drawCircle(rect.centerX(), rect.bottom - rect.height() / 2, rect.width() / 2, markerPaint);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            MyLocationData data = map.myLocationData;
            PointF p = toScreen(new LatLng(data.latitude, data.longitude));
            MyLocationConfiguration config = map.myLocationConfiguration;
            Bitmap icon = config == null || config.customMarker == null ? null : config.customMarker.getBitmap(getResources());
            if (icon == null) {
                canvas.drawCircle(p.x, p.y, 12f, myLocationPaint);
                return;
            }
            canvas.save();
            if (config.enableDirection) {
                canvas.rotate(data.direction, p.x, p.y);
            }
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null && map.center != null) {
            // The marker drawn last is on top, so it is asked first.
            for (int i = map.overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = map.overlays.get(i);
                if (overlay instanceof Marker && markerRect((Marker) overlay).contains(event.getX(), event.getY())) {
                    if (map.markerClickListener.onMarkerClick((Marker) overlay)) {
                        return true;
                    }
                }
            }
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
