// Stand-in for the Google Maps SDK's GoogleMap (its renderer and tiles cannot be had here): an
// in-memory map of markers and shapes with a camera. The app's own camera moves report
// REASON_DEVELOPER_ANIMATION, move once, and end in a camera idle after ANIMATION_MS on the main
// looper; a newer move replaces the pending idle.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    static final long ANIMATION_MS = 300;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final View view;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers and shapes in the order they were added, each removing itself from this list. */
    private final List<Object> shapes = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private final Runnable idle = () -> {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Kept for the API; the stand-in has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Kept for the API; the stand-in shows no info windows, so none is ever clicked. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void animateCamera(CameraUpdate update) {
        CameraPosition target = update.target.apply(this);
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        move(target);
        endMove(ANIMATION_MS);
    }

    void startMove(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    void move(CameraPosition target) {
        camera = target;
        view.invalidate();
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    void endMove(long delayMillis) {
        handler.removeCallbacks(idle);
        handler.postDelayed(idle, delayMillis);
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, shapes));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, shapes));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, shapes));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, shapes));
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        view.invalidate();
        return shape;
    }

    public void clear() {
        shapes.clear();
        view.invalidate();
    }

    /** Stand-in only, for whoever checks the map: what is on it of one kind, in the order added. */
    public <T> List<T> getShapes(Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Object shape : shapes) {
            if (kind.isInstance(shape)) {
                found.add(kind.cast(shape));
            }
        }
        return found;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        handler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** The ground in the map type's colour, the shapes in the order added, the markers on top. */
    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? 0xFF3B4A2E : 0xFFEDE9E0);
        Projection projection = getProjection();
        // Shapes are drawn strictly in the order they were added, whereas the public map stacks
        // polygons, circles and polylines by their z-index.
        for (Object shape : shapes) {
            if (shape instanceof Polygon) {
                ((Polygon) shape).draw(canvas, projection);
            } else if (shape instanceof Circle) {
                ((Circle) shape).draw(canvas, projection);
            } else if (shape instanceof Polyline) {
                ((Polyline) shape).draw(canvas, projection);
            }
        }
        for (Marker marker : markersByZIndex()) {
            marker.draw(canvas, projection);
        }
    }

    private List<Marker> markersByZIndex() {
        List<Marker> markers = getShapes(Marker.class);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return markers;
    }

    /** A tap clicks the topmost visible marker under it, or else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> markers = markersByZIndex();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).isVisible() && markers.get(i).hits(projection, x, y)) {
                if (onMarkerClickListener != null) {
                    // The listener's result is ignored here; in the public map a false return also
                    // lets the default happen, showing the marker's info window and centring the
                    // camera on it.
                    onMarkerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }
}
