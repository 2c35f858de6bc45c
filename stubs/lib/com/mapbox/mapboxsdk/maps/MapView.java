/*
 * Unlike the SDK, which loads and renders vector tiles and handles zoom, rotation and tilt
 * gestures, this view draws only a blank grid under the annotations and can only be panned. The
 * grid and polylines are cached in one bitmap that is rebuilt only after a full change, while
 * markers are drawn anew each frame.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's MapView (the real one renders map tiles with a native
 * OpenGL renderer that cannot run here). It draws, in Web Mercator around the camera of its
 * MapboxMap, an empty tile grid, the polylines, the markers with their info windows, the logo and
 * the attribution; dragging it pans the camera and tapping a marker selects it.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "mapbox_camera";
    private static final double TILE_SIZE = 512;

    private final MapboxMap map = new MapboxMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private final Runnable deliverReady = () -> {
        List<OnMapReadyCallback> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private Bitmap layer;
    private boolean layerValid;
    private boolean resumed;
    private boolean destroyed;
    private boolean dragging;
    private float downX, downY, lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null) {
            map.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), camera[2]), false);
        }
    }

    /** The callback runs on the main thread after the current message, never after onDestroy. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // The SDK calls the callback at once when the map is already ready; this stub always posts
        // it, and callbacks added before the post runs are delivered together in one pass.
        if (destroyed) {
            return;
        }
        readyCallbacks.add(callback);
        handler.removeCallbacks(deliverReady);
        handler.post(deliverReady);
    }

    public void onStart() {
        invalidate();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
        endDrag();
    }

    public void onStop() {
        releaseLayer();
    }

    public void onLowMemory() {
        releaseLayer();
    }

    public void onDestroy() {
        destroyed = true;
        resumed = false;
        readyCallbacks.clear();
        handler.removeCallbacks(deliverReady);
        map.onDestroy();
        releaseLayer();
    }

    /**
     * Only the camera's target and zoom are saved, under this stub's own key, whereas the SDK also
     * saves the rest of the camera position and the UI settings.
     */
    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom});
    }

    /** full: the camera, style or polylines changed, so the cached layer is redrawn too. */
    void onMapChanged(boolean full) {
        if (full) {
            layerValid = false;
        }
        invalidate();
    }

    private void releaseLayer() {
        if (layer != null) {
            layer.recycle();
            layer = null;
        }
        layerValid = false;
    }

    private double worldSize() {
        return TILE_SIZE * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng latLng) {
        LatLng center = map.getCameraPosition().target;
        double world = worldSize();
        return new PointF(
                (float) (getWidth() / 2.0 + (mercatorX(latLng.getLongitude()) - mercatorX(center.getLongitude())) * world),
                (float) (getHeight() / 2.0 + (mercatorY(latLng.getLatitude()) - mercatorY(center.getLatitude())) * world));
    }

    private void panBy(float dx, float dy) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize();
        double x = mercatorX(camera.target.getLongitude()) - dx / world;
        double y = Math.max(0, Math.min(1, mercatorY(camera.target.getLatitude()) - dy / world));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        map.setCamera(new CameraPosition(new LatLng(latitude, x * 360 - 180), camera.zoom), false);
    }

    private void endDrag() {
        if (dragging) {
            dragging = false;
            map.setCamera(map.getCameraPosition(), true);
        }
    }

    /**
     * Only one-finger drags and taps are handled, and extra pointers are ignored: unlike the SDK,
     * there is no pinch or double-tap zoom, rotation, tilt or fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!resumed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
                    return true;
                }
                dragging = true;
                panBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markerBounds(markers.get(i)).contains(x, y)) {
                map.onMarkerTapped(markers.get(i));
                return;
            }
        }
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    /** Markers stand on their position: the icon's bottom centre. */
    private RectF markerBounds(Marker marker) {
        PointF point = toScreen(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float width = icon == null ? 16 * density : icon.getWidth();
        float height = icon == null ? 16 * density : icon.getHeight();
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        releaseLayer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!map.hasStyle() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (layer == null) {
            layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (!layerValid) {
            drawLayer(new Canvas(layer));
            layerValid = true;
        }
        canvas.drawBitmap(layer, 0, 0, null);
        for (Marker marker : map.getMarkers()) {
            drawMarker(canvas, marker);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF555555);
        paint.setTextSize(12 * density);
        // The SDK shows the logo and the attribution button as image views, and tapping the
        // attribution opens a dialog; here both are only text drawn on the canvas and do not
        // respond to touch.
        if (map.getUiSettings().isLogoEnabled()) {
            paint.setFakeBoldText(true);
            canvas.drawText("mapbox", 8 * density, getHeight() - 8 * density, paint);
            paint.setFakeBoldText(false);
        }
        if (map.getUiSettings().isAttributionEnabled()) {
            canvas.drawText("\u24D8", getWidth() - 20 * density, getHeight() - 8 * density, paint);
        }
    }

    /** The part that changes only with the camera and the polylines. */
    private void drawLayer(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        double zoom = map.getCameraPosition().zoom;
        float tile = (float) (TILE_SIZE * density * Math.pow(2, zoom - Math.floor(zoom)));
        PointF origin = toScreen(new LatLng(MapboxMap.MAX_LATITUDE, -180));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFFDCD6C8);
        for (float x = origin.x % tile - tile; x < getWidth(); x += tile) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = origin.y % tile - tile; y < getHeight(); y += tile) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            Path path = new Path();
            for (LatLng latLng : polyline.getPoints()) {
                PointF point = toScreen(latLng);
                if (path.isEmpty()) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth() * density);
            canvas.drawPath(path, paint);
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        RectF bounds = markerBounds(marker);
        if (marker.getIcon() != null) {
            canvas.drawBitmap(marker.getIcon().getBitmap(), bounds.left, bounds.top, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE55E5E);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
        }
        if (marker.isInfoWindowShown()) {
            float padding = 8 * density;
            paint.setTextSize(14 * density);
            float width = paint.measureText(marker.getTitle()) + 2 * padding;
            float height = paint.getTextSize() + 2 * padding;
            RectF window = new RectF(bounds.centerX() - width / 2, bounds.top - height - 4 * density,
                    bounds.centerX() + width / 2, bounds.top - 4 * density);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRoundRect(window, 4 * density, 4 * density, paint);
            paint.setColor(0xFF333333);
            canvas.drawText(marker.getTitle(), window.left + padding, window.bottom - padding - paint.descent(), paint);
        }
    }
}
