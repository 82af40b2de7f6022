/*
 * Exposes a native map view to React Native that draws one recorded track, moves a highlight
 * marker along it and sends PNG snapshots back as Base64 events. createViewInstance builds the
 * MapView and asks for the map asynchronously, and onMapReady stores it and emits "onMapReady";
 * every command touches googleMap, so it relies on arriving after that event. receiveCommand maps
 * command ids 0, 1 and 2 to addPoints, highlightPoint and takeSnapshot. addPoints fills
 * markersCoords and highlightedPoint, which highlightPoint then reads by index, and all of this
 * state lives on the one manager instance.
 */
package com.dradetro.raven.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dradetro.raven.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GMapHistory extends SimpleViewManager<MapView> implements OnMapReadyCallback {

    /**
     * Overwritten by each createViewInstance, so events always go to the most recently created
     * view's context.
     */
    private ThemedReactContext context;

    private GoogleMap googleMap;

    /**
     * Every track point in input order; its index is the position that highlightPoint receives.
     */
    private List<LatLng> markersCoords = new ArrayList<LatLng>();

    /**
     * Read from the header by addPoints; it picks both the marker drawables and the polyline
     * colour.
     */
    private String brand;
    /**
     * Stays null until addPoints places its first marker.
     */
    private Marker highlightedPoint = null;

    /**
     * Fully opaque ARGB colours (alpha byte 0xFF), one for each brand value that addPoints checks.
     */
    private static final int COLOR_STEYR_ARGB = 0xFFE20026;
    private static final int COLOR_AXIOTEQ_ARGB = 0xFF00AAC2;
    private static final int COLOR_CASEIH_ARGB = 0xFFC10926;
    private static final int COLOR_NEWHOLLAND_ARGB = 0xFFFED300;
    private static final int COLOR_RAVEN_ARGB = 0xFF0072AB;
    private static final int COLOR_RTK_ARGB = 0xFF1E2D3B;

    /**
     * The MapView lifecycle is driven by hand here: onCreate with no saved state and onResume at
     * once, matched by onPause and onDestroy in onDropViewInstance.
     */
    @Nonnull
    @Override
    protected MapView createViewInstance(@Nonnull ThemedReactContext context) {

        this.context = context;

        MapView view = new MapView(context);
        view.onCreate(null);
        view.onResume();
        view.getMapAsync(this);
        return view;
    }

    @Override
    public void onDropViewInstance(@Nonnull MapView view) {
        super.onDropViewInstance(view);
        view.onPause();
        view.onDestroy();
    }

    /**
     * Events go through the global device emitter, so JS listeners receive them by name, not per
     * view; params may be null.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Sets a hybrid map with tilt and rotate gestures off, then tells JS that commands can now be
     * sent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        this.googleMap.setMyLocationEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);

        sendEvent(context, "onMapReady", null);
    }

    /**
     * Expects element 0 to be a header whose first item is the brand string, and each later
     * element to be a [latitude, longitude] pair. For 12 points, position runs 0 to 11, small
     * markers go at 0, 5 and 10, and the highlight starts at point 0.
     */
    public void addPoints(ReadableArray array) {

        ReadableArray header = array.getArray(0);
        // Cleared so that highlightPoint indices count from the start of this track.
        markersCoords.clear();
        // A new track replaces the one drawn before, with its markers and highlight.
        googleMap.clear();
        highlightedPoint = null;
        PolylineOptions polylineOptions = new PolylineOptions();

        Integer pointDrawable;
        Integer pointDrawableHighlighted;
        // The default stays if the header has no string at index 0; the read's exception is
        // ignored.
        brand = "new_holland";
        try {
            brand = header.getString(0);
        } catch (Exception ex) {
        }

        try {
            if (brand.equals("axioteq")) {
                pointDrawable = R.drawable.point_axioteq;
                pointDrawableHighlighted = R.drawable.rover_history_axioteq;
            } else if (brand.equals("case_ih")) {
                pointDrawable = R.drawable.point_caseih;
                pointDrawableHighlighted = R.drawable.rover_history_caseih;
            } else if (brand.equals("steyr")) {
                pointDrawable = R.drawable.point_steyr;
                pointDrawableHighlighted = R.drawable.rover_history_steyr;
            } else if (brand.equals("rtk")) {
                pointDrawable = R.drawable.point_rtk;
                pointDrawableHighlighted = R.drawable.rover_history_rtk;
            } else if (brand.equals("raven")) {
                pointDrawable = R.drawable.point_raven;
                pointDrawableHighlighted = R.drawable.rover_history_raven;
            } else { //new holland
                pointDrawable = R.drawable.point_newholland;
                pointDrawableHighlighted = R.drawable.rover_history_newholland;
            }
        } catch (Exception ex) { //new holland
            // The catch and the final else choose the same drawables, so any unknown brand string
            // gets the default look.
            pointDrawable = R.drawable.point_newholland;
            pointDrawableHighlighted = R.drawable.rover_history_newholland;
        }


        // One options object serves both decodes.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;

        Bitmap pointBitmap = BitmapFactory.decodeResource(context.getResources(), pointDrawable, opt);
        // Icons are scaled to fixed pixel sizes, 14 for track markers and 36 for the highlight,
        // whatever the drawable's own size.
        Bitmap pointIcon = Bitmap.createScaledBitmap(pointBitmap, 14, 14, true);
        Bitmap highlightedBitmap = BitmapFactory.decodeResource(context.getResources(), pointDrawableHighlighted, opt);
        Bitmap highlightedIcon = Bitmap.createScaledBitmap(highlightedBitmap, 36, 36, true);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Equals i - 1, so the first point after the header has position 0.
        int position = 0;
        for (int i = 1; i < array.size(); i++) {
            ReadableArray point = array.getArray(i);
            LatLng latLng = new LatLng(point.getDouble(0), point.getDouble(1));

            builder.include(latLng);

            polylineOptions.add(latLng);

            // only every fifth point gets a marker
            if (position % 5 == 0) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pointIcon));
                googleMap.addMarker(markerOptions);
                // One highlight marker is created for each track, at its first marker point.
                if (highlightedPoint == null) {
                    MarkerOptions markerOptions1 = new MarkerOptions();
                    markerOptions1.position(latLng);
                    markerOptions1.anchor(0.5f, 0.5f);
                    markerOptions1.icon(BitmapDescriptorFactory.fromBitmap(highlightedIcon));
                    highlightedPoint = googleMap.addMarker(markerOptions1);
                }
            }
            markersCoords.add(latLng);
            position += 1;
        }

        // LatLngBounds.Builder.build throws when no point was included, so the camera is fitted,
        // with 20 px padding, only when the track has a point.
        if (position > 0) {
            LatLngBounds bounds = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
        }

        // Drawn after the markers with a 2 px width; the colour follows the same brand fallback as
        // the drawables.
        Polyline polyline = googleMap.addPolyline(polylineOptions);
        polyline.setWidth(2);

        if (brand.equals("axioteq")) {
            polyline.setColor(COLOR_AXIOTEQ_ARGB);
        } else if (brand.equals("case_ih")) {
            polyline.setColor(COLOR_CASEIH_ARGB);
        } else if (brand.equals("steyr")) {
            polyline.setColor(COLOR_STEYR_ARGB);
        } else if (brand.equals("rtk")) {
            polyline.setColor(COLOR_RTK_ARGB);
        } else if (brand.equals("raven")) {
            polyline.setColor(COLOR_RAVEN_ARGB);
        } else {
            polyline.setColor(COLOR_NEWHOLLAND_ARGB);
        }
    }

    /**
     * Element 0 is a double index truncated by intValue, so 7.9 selects point 7. Any track point
     * can be chosen, not only marked ones; an out-of-range index or a missing highlight marker
     * throws, and the exception is ignored, so the marker stays put.
     */
    public void highlightPoint(ReadableArray array) {

        Double d = array.getDouble(0);
        Integer pos = d.intValue();

        try {
            LatLng point = markersCoords.get(pos);
            highlightedPoint.setPosition(point);
        } catch (Exception ex) {

        }
    }

    /**
     * Width and height come from args; the map calls the callback later, and the result arrives as
     * an "onSnapshotTaken" event rather than a return value.
     */
    public void takeSnapshot(ReadableArray array) {

        Integer width = array.getInt(0);
        Integer height = array.getInt(1);

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {

                try {

                    //resize
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the written bytes.
                    closeQuietly(baos);

                    byte[] byteArrayImage = baos.toByteArray();
                    // NO_WRAP yields one line with no line breaks, stored under the "base64" key.
                    String encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);

                    WritableMap event = new WritableNativeMap();
                    event.putString("base64", encodedImage);
                    sendEvent(context, "onSnapshotTaken", event);

                } catch (Exception ex) {
                    // On failure no event is sent; JS receives nothing.
                    ex.printStackTrace();
                }
            }
        };
        googleMap.snapshot(callback);

    }

    /**
     * Accepts null and ignores any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ioe) {}
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // Any other command id does nothing beyond the base class call.
        switch(commandId) {
            case 0:
                addPoints(args);
                break;
            case 1:
                highlightPoint(args);
                break;
            case 2:
                takeSnapshot(args);
                break;
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "GMapHistory";
    }
}
