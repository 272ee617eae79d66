package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services maps class GoogleMap (the Play services program, renderer and host
 * are not here). Keeps what is added and the camera, answers projections from the camera and the
 * map view's size (1080×1920 until it is laid out), and hands the taps that tests and the start
 * script simulate (perform…, setMyLocation) to the listeners.
 */
public final class GoogleMap {
    final Handler handler = new Handler(Looper.getMainLooper());
    View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final int[] padding = new int[4];
    private int nextId;
    private boolean myLocationEnabled;

    private static final int TAP_TOLERANCE_PX = 24;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();

    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnCircleClickListener onCircleClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + nextId++, options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("c" + nextId++, options, circles);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay groundOverlay = new GroundOverlay("go" + nextId++, options, groundOverlays);
        groundOverlays.add(groundOverlay);
        return groundOverlay;
    }

    /**
     * Ignores its argument and always returns true; the real map returns false when the attempt
     * fails, for example when another map already has indoor maps enabled.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    /**
     * Only stores the flag, with no permission check; the real map throws SecurityException when
     * the app lacks location permission, and it draws the layer from real location fixes.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        int width = laidOut ? view.getWidth() : 1080;
        int height = laidOut ? view.getHeight() : 1920;
        Resources resources = view != null ? view.getResources() : Resources.getSystem();
        return new Projection(camera, padding[0], padding[1], width - padding[2], height - padding[3],
                resources.getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * The callback's onCancel is never called here, because the move cannot be interrupted; the
     * real map calls it when another camera change stops the animation.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * The camera moves at once; the camera listener and the callback hear of it afterwards on the UI
     * thread, as they would once a real move has been drawn.
     */
    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        camera = update.apply(camera, getProjection());
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(moved);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        onCircleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * A user's tap on the map at the given place. As on a real map, a tap on a clickable circle or
     * within a few pixels of a clickable polyline goes to that shape's listener instead.
     */
    public void performClick(LatLng point) {
        // Markers, polygons and ground overlays are never hit here, so such a tap falls through to
        // the map listener; on a real map a tap on a marker or a clickable polygon goes to that
        // object's listener.
        Projection projection = getProjection();
        Point tap = projection.toScreenLocation(point);
        for (int i = circles.size() - 1; i >= 0; i--) {
            Circle circle = circles.get(i);
            float[] meters = new float[1];
            Location.distanceBetween(point.latitude, point.longitude,
                    circle.getCenter().latitude, circle.getCenter().longitude, meters);
            if (circle.isClickable() && meters[0] <= circle.getRadius()) {
                performCircleClick(circle);
                return;
            }
        }
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = polylines.get(i);
            List<LatLng> points = polyline.getPoints();
            for (int j = 1; polyline.isClickable() && j < points.size(); j++) {
                if (distance(tap, projection.toScreenLocation(points.get(j - 1)),
                        projection.toScreenLocation(points.get(j))) <= TAP_TOLERANCE_PX) {
                    performPolylineClick(polyline);
                    return;
                }
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * The distance in pixels from the point to the segment a-b.
     */
    private static double distance(Point p, Point a, Point b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /**
     * A user's long tap on the map at the given place.
     */
    public void performLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A user's tap on a visible marker of this map. Unless the listener consumes it, the camera
     * moves to the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        // Only the camera moves here; by default the real map also opens the marker's info window.
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /**
     * A user's tap on a polyline of this map; only clickable ones report it.
     */
    public void performPolylineClick(Polyline polyline) {
        if (polylines.contains(polyline) && polyline.isClickable() && onPolylineClickListener != null) {
            onPolylineClickListener.onPolylineClick(polyline);
        }
    }

    /**
     * A user's tap on a circle of this map; only clickable ones report it.
     */
    public void performCircleClick(Circle circle) {
        if (circles.contains(circle) && circle.isClickable() && onCircleClickListener != null) {
            onCircleClickListener.onCircleClick(circle);
        }
    }

    /**
     * A new fix of the my-location layer; reported only while that layer is enabled.
     */
    public void setMyLocation(Location location) {
        if (myLocationEnabled && onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * No setter takes this listener here; the real map has setOnInfoWindowClickListener, and it
     * likewise has setters for the drag listener and the adapter below.
     */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
