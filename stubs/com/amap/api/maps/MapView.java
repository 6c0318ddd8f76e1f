package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the AMap map SDK's MapView (whose renderer is a native GL library). No map tiles are drawn:
 * a plain placeholder shows the camera, with each marker (its icon) placed around the map's centre by Web
 * Mercator at the camera's zoom, and each line as a green stroke. A tap on a marker goes to the marker
 * click listener.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(233, 229, 220));
        CameraPosition camera = map.camera;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * density);
        canvas.drawText(camera.target == null ? "map" : String.format("%.5f, %.5f  zoom %.0f",
                camera.target.latitude, camera.target.longitude, camera.zoom), 8 * density, getHeight() - 8 * density, paint);
        if (camera.target == null) {
            return;
        }
        paint.setColor(Color.rgb(40, 160, 80));
        paint.setStrokeWidth(4 * density);
        for (PolylineOptions line : map.lines) {
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                PointF a = toScreen(points.get(i - 1)), b = toScreen(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        for (MarkerOptions marker : map.markers.values()) {
            drawMarker(canvas, marker.getIcon(), toScreen(marker.getPosition()));
        }
    }

    private void drawMarker(Canvas canvas, BitmapDescriptor icon, PointF p) {
        Drawable drawable = icon != null ? icon.toDrawable(getContext()) : null;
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

    private double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    private PointF toScreen(LatLng point) {
        LatLng centre = map.camera.target;
        double worldSize = worldSize(map.camera.zoom);
        double dx = (point.longitude - centre.longitude) / 360 * worldSize;
        double dy = (mercatorY(centre.latitude) - mercatorY(point.latitude)) / (2 * Math.PI) * worldSize;
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /**
     * The zoom at which the box fits this view less the padding on each side; the current zoom when the
     * view has no room for it (not laid out yet, or a padding larger than the view) or the box is one point.
     */
    float zoomToFit(LatLngBounds bounds, int padding, float current) {
        double width = getWidth() - 2.0 * padding, height = getHeight() - 2.0 * padding;
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double spanY = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        if (width <= 0 || height <= 0 || (spanX <= 0 && spanY <= 0)) {
            return current;
        }
        double fit = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE, spanY > 0 ? height / spanY : Double.MAX_VALUE);
        return (float) (Math.log(fit / worldSize(0)) / Math.log(2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || map.onMarkerClickListener == null
                || map.camera.target == null) {
            return true;
        }
        for (Map.Entry<Marker, MarkerOptions> marker : new ArrayList<>(map.markers.entrySet())) {
            PointF p = toScreen(marker.getValue().getPosition());
            if (Math.hypot(p.x - event.getX(), p.y - event.getY()) < 24 * density) {
                map.onMarkerClickListener.onMarkerClick(marker.getKey());
                return true;
            }
        }
        return true;
    }
}
