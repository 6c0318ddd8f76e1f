package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stands in for the Baidu map SDK's MapView. No map tiles are drawn: a plain placeholder shows the map
 * status, with each marker (its icon) and the user's location (a blue dot) placed around the map's centre
 * by Web Mercator at the map's zoom, and each line as a green stroke. A tap on a marker goes to the marker click listener.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The placeholder has no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    /**
     * onResume, onPause and onDestroy do nothing here, unlike the SDK's MapView, which needs them
     * passed on from the activity to pause, resume and release its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(233, 229, 220));
        MapStatus status = map.mapStatus;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * density);
        canvas.drawText(status.target == null ? "map" : String.format("%.5f, %.5f  zoom %.0f",
                status.target.latitude, status.target.longitude, status.zoom), 8 * density, getHeight() - 8 * density, paint);
        if (status.target == null) {
            return;
        }
        paint.setColor(Color.rgb(40, 160, 80));
        paint.setStrokeWidth(4 * density);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                List<LatLng> points = ((Polyline) overlay).points;
                for (int i = 1; i < points.size(); i++) {
                    PointF a = toScreen(points.get(i - 1)), b = toScreen(points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                drawMarker(canvas, (Marker) overlay, toScreen(((Marker) overlay).getPosition()));
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            PointF p = toScreen(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            paint.setColor(Color.rgb(33, 110, 230));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    private void drawMarker(Canvas canvas, Marker marker, PointF p) {
        BitmapDescriptor icon = marker.icon;
        if (icon != null && icon.bitmap != null && !icon.bitmap.isRecycled()) {
            canvas.drawBitmap(icon.bitmap, p.x - icon.bitmap.getWidth() / 2f, p.y - icon.bitmap.getHeight(), null);
            return;
        }
        Drawable drawable = icon != null && icon.resourceId != 0 ? getContext().getDrawable(icon.resourceId) : null;
        if (drawable == null) {
            paint.setColor(Color.rgb(220, 50, 50));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
            return;
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (24 * density);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (24 * density);
        drawable.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
        drawable.draw(canvas);
    }

    private PointF toScreen(LatLng point) {
        LatLng centre = map.mapStatus.target;
        double worldSize = 256 * density * Math.pow(2, map.mapStatus.zoom);
        double dx = (point.longitude - centre.longitude) / 360 * worldSize;
        double dy = (mercatorY(centre.latitude) - mercatorY(point.latitude)) / (2 * Math.PI) * worldSize;
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /**
     * Only a finger lift near a marker does anything: drags and pinches never pan or zoom this
     * placeholder, as they do on the SDK's map, and every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || map.onMarkerClickListener == null
                || map.mapStatus.target == null) {
            return true;
        }
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                PointF p = toScreen(((Marker) overlay).getPosition());
                if (Math.hypot(p.x - event.getX(), p.y - event.getY()) < 24 * density) {
                    map.onMarkerClickListener.onMarkerClick((Marker) overlay);
                    return true;
                }
            }
        }
        return true;
    }
}
