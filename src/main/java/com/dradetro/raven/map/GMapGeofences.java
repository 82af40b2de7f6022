/*
 * Runs a React Native map view backed by Google Maps that draws stored geofences and bookmarks and
 * lets the user build a new polygon, circle or bookmark by panning the map under a fixed center
 * pin. JavaScript drives it through numbered commands in receiveCommand and hears back through
 * device events: onMapReady once the map exists, then onConfirmCreation or onConfirmCreationError
 * when a shape is confirmed. Shape building follows an order: addCenteredMarker sets formType and
 * places the pin, addPointToShape drops points at the camera target, deleteLastPoint undoes them,
 * and confirmCreation validates and reports the result. The camera move listener ties these
 * together by keeping the pin at the camera target and, while a circle is being sized, setting its
 * radius to the distance from its center. All in-progress state lives in the manager's fields,
 * which resetState clears.
 */
package com.dradetro.raven.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import com.dradetro.raven.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The manager keeps one set of fields for all its views: createViewInstance overwrites context and
 * the icon generator, and onMapReady overwrites googleMap, so the fields describe the most
 * recently created map.
 */
public class GMapGeofences extends SimpleViewManager<MapView> implements OnMapReadyCallback {
    /**
     * Set in onMapReady; the drawing commands call it directly, so they depend on onMapReady
     * having already run.
     */
    private GoogleMap googleMap;

    private ThemedReactContext context;

    /**
     * Kept at the camera target by the camera move listener. A non-null value also means
     * addCenteredMarker has run, and further calls to it do nothing until resetState sets this
     * back to null.
     */
    private Marker centeredMarker = null;

    /**
     * The code checks for the values "polygon", "circle" and "bookmark". Only addCenteredMarker
     * assigns it, so addPointToShape, deleteLastPoint and confirmCreation read whatever the last
     * effective addCenteredMarker call set.
     */
    private String formType;

    private Circle currentCircle;
    /**
     * Fixed center of the circle being built; the move listener measures the radius from here to
     * the camera target.
     */
    private LatLng currentCircleCenter;
    /**
     * True from placing a circle center until confirming, deleting or resetting it; while true,
     * each camera move rewrites the circle radius.
     */
    private boolean isSettingRadius = false;

    private Polygon currentPolygon;
    /**
     * Vertices of the polygon being built, in the order they were added; index i matches the
     * marker at index i of currentPolygonMarkers, which deleteLastPoint relies on to remove both
     * together.
     */
    private List<LatLng> currentPolygonCoords = new ArrayList<LatLng>();
    private List<Marker> currentPolygonMarkers = new ArrayList<Marker>();

    /* Icon Generator */
    private CustomIconGenerator mIconGeneratorItem;

    /**
     * MapView needs its lifecycle forwarded by its owner, so the view calls onCreate and onResume
     * itself. getMapAsync then calls onMapReady later, and googleMap stays unset until then. The
     * icon generator uses the map_title_field layout to draw the field labels that addPolygons
     * places.
     */
    @Nonnull
    @Override
    protected MapView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        context = reactContext;
        MapView mapView = new MapView(reactContext);
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
        mIconGeneratorItem = new CustomIconGenerator(this.context, R.layout.map_title_field);
        return mapView;
    }

    /**
     * Mirrors createViewInstance by pausing and destroying the MapView when React Native drops the
     * view, releasing the map's resources.
     */
    @Override
    public void onDropViewInstance(@Nonnull MapView view) {
        super.onDropViewInstance(view);
        view.onPause();
        view.onDestroy();
    }

    /**
     * Emits through the global device event emitter, so JavaScript listens by event name and the
     * event carries no view id; params may be null, as for onMapReady and onConfirmCreationError.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Stores the map, installs the camera listener and configures the map, and only then emits
     * onMapReady, so JavaScript receiving that event can rely on googleMap being set.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                // The camera target is the point under the screen center, where the pin sits and
                // where new points are dropped.
                LatLng currentCenter = googleMap.getCameraPosition().target;
                // keep the centered marker at the map center
                if (centeredMarker != null) {
                    centeredMarker.setPosition(currentCenter);
                }
                // If setting radius on a circle, update it
                if (currentCircle != null && isSettingRadius) {
                    // Location.distanceBetween writes the distance in meters into element 0.
                    // Example: a center at 45.000, 7.000 and a camera at 45.001, 7.000 give about
                    // 111 m, so the circle grows as the user pans away from its center.
                    float[] distance = new float[1];
                    Location.distanceBetween(
                            currentCircleCenter.latitude,
                            currentCircleCenter.longitude,
                            currentCenter.latitude,
                            currentCenter.longitude,
                            distance
                    );
                    currentCircle.setRadius(distance[0]);
                }
            }
        });

        // Configure map
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The location dot is hidden, and with tilt and rotation off the map stays flat and
        // north-up under the fixed pin.
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        sendEvent(context, "onMapReady", null);
    }

    /**
     * Each entry is [coordinates, type, name], where coordinates is a list of [latitude,
     * longitude] pairs. Every entry becomes a filled polygon, and entries whose type is "field"
     * also get a label marker with the name at the center of their bounding box. These polygons
     * are not kept in fields, so only resetDisplay removes them.
     */
    public void addPolygons(ReadableArray polygons) {
        int p;

        for (p = 0; p < polygons.size(); p++) {
            ReadableArray data = polygons.getArray(p);
            ReadableArray coordinates;
            ArrayList<LatLng> points = new ArrayList<>();
            LatLng coord;
            LatLng centerPoint;
            PolygonOptions polygon;

            String geofencetype = data.getString(1);
            String geofencename = data.getString(2);

            // Build all coords
            coordinates = data.getArray(0);

            for (int i = 0; i < coordinates.size(); i++) {
                ReadableArray point = coordinates.getArray(i);
                // Each point is read as latitude at index 0 and longitude at index 1.
                coord = new LatLng(point.getDouble(0), point.getDouble(1));

                points.add(coord);
            }

            // Build polygon object
            polygon = new PolygonOptions()
                    .add(points.toArray(new LatLng[points.size()]))
                    .strokeColor(Color.argb(100, 0, 20, 135))
                    .strokeWidth(6)
                    .fillColor(Color.argb(80, 1, 90, 135));

            // Only "field" entries get a label; other types draw only the outline and fill.
            if(geofencetype.equals("field")){
                centerPoint = getPolygonCenterPoint(points);
                // The icon generator builds the label bitmap from the name and a drawable, and the
                // marker is anchored at the bounding-box center computed above.
                Bitmap iconBitmap = mIconGeneratorItem.makeIcon(geofencename, R.drawable.rover_tractor_green, false);

                MarkerOptions markerOptions = new MarkerOptions();
                //Set the position and icon of the marker
                markerOptions.position(centerPoint).icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));

                googleMap.addMarker(markerOptions);
            }

            // Add to map
            googleMap.addPolygon(polygon);
        }

    }

    /**
     * Returns the center of the axis-aligned bounding box, not the area centroid. Example: points
     * (0,0), (0,4) and (2,0) give bounds of 0..2 by 0..4 and a center of (1,2). For a concave
     * field this point can lie outside the polygon. LatLngBounds.Builder.build throws when nothing
     * was included, so the list needs at least one point.
     */
    private LatLng getPolygonCenterPoint(ArrayList<LatLng> polygonPointsList){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    /**
     * Each entry is [[latitude, longitude], radius], with the radius in meters as CircleOptions
     * expects. Circles are drawn with a thinner stroke than stored polygons and, like them, are
     * not tracked in fields.
     */
    public void addCircles(ReadableArray circles) {
        int c;

        for (c = 0; c < circles.size(); c++) {
            ReadableArray data = circles.getArray(c);
            ReadableArray centerRaw;
            LatLng center;
            Double radius;
            CircleOptions circle;

            // Build all coords
            centerRaw = data.getArray(0);
            center = new LatLng(centerRaw.getDouble(0), centerRaw.getDouble(1));

            radius = data.getDouble(1);

            // Build circle object
            circle = new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeColor(Color.argb(100, 0, 20, 135))
                    .strokeWidth(4)
                    .fillColor(Color.argb(80, 1, 90, 135));

            // Add to map
            googleMap.addCircle(circle);
        }
    }

    /**
     * Each entry is [[latitude, longitude], type, brand]. The brand chooses an icon family and the
     * type chooses the icon within it. PYLON, DRAINAGE_OUTLET, ROCK and WETLAND have their own
     * icons, and any other type uses the family's generic icon. An unrecognized brand uses the
     * default family that iconBookmarkRes starts with.
     */
    public void addBookmarks(ReadableArray bookmarks) {
        int b;
        BitmapDescriptor bookmarkIconDescriptor;
        Bitmap bookmarkIcon;
        BitmapFactory.Options options;
        // Every branch below reassigns this, so a value never carries over from the previous
        // bookmark.
        Integer iconBookmarkRes = R.drawable.bookmark_other_newholland;
        ReadableArray bookmarkData;
        String bookmarkType, bookmarkBrand;

        for (b = 0; b < bookmarks.size(); b++) {
            bookmarkData = bookmarks.getArray(b);
            bookmarkType = bookmarkData.getString(1);
            bookmarkBrand = bookmarkData.getString(2);

            // If the brand read as null, equals throws here, and the catch applies the same type
            // mapping from the default family.
            try {
                if (bookmarkBrand.equals("axioteq")) {
                    if (bookmarkType.equals("PYLON")) {
                        iconBookmarkRes = R.drawable.bookmark_pylon_axioteq;
                    } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                        iconBookmarkRes = R.drawable.bookmark_drainage_outlet_axioteq;
                    } else if (bookmarkType.equals("ROCK")) {
                        iconBookmarkRes = R.drawable.bookmark_rock_axioteq;
                    } else if (bookmarkType.equals("WETLAND")) {
                        iconBookmarkRes = R.drawable.bookmark_wetland_axioteq;
                    } else {
                        iconBookmarkRes = R.drawable.bookmark_other_axioteq;
                    }
                } else if (bookmarkBrand.equals("case_ih")) {
                    if (bookmarkType.equals("PYLON")) {
                        iconBookmarkRes = R.drawable.bookmark_pylon_caseih;
                    } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                        iconBookmarkRes = R.drawable.bookmark_drainage_outlet_caseih;
                    } else if (bookmarkType.equals("ROCK")) {
                        iconBookmarkRes = R.drawable.bookmark_rock_caseih;
                    } else if (bookmarkType.equals("WETLAND")) {
                        iconBookmarkRes = R.drawable.bookmark_wetland_caseih;
                    } else {
                        iconBookmarkRes = R.drawable.bookmark_other_caseih;
                    }
                } else if (bookmarkBrand.equals("steyr")) {
                    if (bookmarkType.equals("PYLON")) {
                        iconBookmarkRes = R.drawable.bookmark_pylon_steyr;
                    } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                        iconBookmarkRes = R.drawable.bookmark_drainage_outlet_steyr;
                    } else if (bookmarkType.equals("ROCK")) {
                        iconBookmarkRes = R.drawable.bookmark_rock_steyr;
                    } else if (bookmarkType.equals("WETLAND")) {
                        iconBookmarkRes = R.drawable.bookmark_wetland_steyr;
                    } else {
                        iconBookmarkRes = R.drawable.bookmark_other_steyr;
                    }
                } else if (bookmarkBrand.equals("rtk")) {
                    if (bookmarkType.equals("PYLON")) {
                        iconBookmarkRes = R.drawable.bookmark_pylon_rtk;
                    } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                        iconBookmarkRes = R.drawable.bookmark_drainage_outlet_rtk;
                    } else if (bookmarkType.equals("ROCK")) {
                        iconBookmarkRes = R.drawable.bookmark_rock_rtk;
                    } else if (bookmarkType.equals("WETLAND")) {
                        iconBookmarkRes = R.drawable.bookmark_wetland_rtk;
                    } else {
                        iconBookmarkRes = R.drawable.bookmark_other_rtk;
                    }
                } else if (bookmarkBrand.equals("raven")) {
                    if (bookmarkType.equals("PYLON")) {
                        iconBookmarkRes = R.drawable.bookmark_pylon_raven;
                    } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                        iconBookmarkRes = R.drawable.bookmark_drainage_outlet_raven;
                    } else if (bookmarkType.equals("ROCK")) {
                        iconBookmarkRes = R.drawable.bookmark_rock_raven;
                    } else if (bookmarkType.equals("WETLAND")) {
                        iconBookmarkRes = R.drawable.bookmark_wetland_raven;
                    } else {
                        iconBookmarkRes = R.drawable.bookmark_other_raven;
                    }
                } else {
                    if (bookmarkType.equals("PYLON")) {
                        iconBookmarkRes = R.drawable.bookmark_pylon_newholland;
                    } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                        iconBookmarkRes = R.drawable.bookmark_drainage_outlet_newholland;
                    } else if (bookmarkType.equals("ROCK")) {
                        iconBookmarkRes = R.drawable.bookmark_rock_newholland;
                    } else if (bookmarkType.equals("WETLAND")) {
                        iconBookmarkRes = R.drawable.bookmark_wetland_newholland;
                    } else {
                        iconBookmarkRes = R.drawable.bookmark_other_newholland;
                    }
                }
            } catch (Exception ex) {
                if (bookmarkType.equals("PYLON")) {
                    iconBookmarkRes = R.drawable.bookmark_pylon_newholland;
                } else if (bookmarkType.equals("DRAINAGE_OUTLET")) {
                    iconBookmarkRes = R.drawable.bookmark_drainage_outlet_newholland;
                } else if (bookmarkType.equals("ROCK")) {
                    iconBookmarkRes = R.drawable.bookmark_rock_newholland;
                } else if (bookmarkType.equals("WETLAND")) {
                    iconBookmarkRes = R.drawable.bookmark_wetland_newholland;
                } else {
                    iconBookmarkRes = R.drawable.bookmark_other_newholland;
                }
            }

            // inMutable asks BitmapFactory for a mutable bitmap. The image is then scaled to 50 by
            // 50 pixels whatever its source aspect ratio, so every bookmark icon has the same
            // pixel size.
            options = new BitmapFactory.Options();
            options.inMutable = true;

            bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), iconBookmarkRes, options);

            // resize bitmap
            bookmarkIcon = Bitmap.createScaledBitmap(bookmarkIcon, 50, 50, true);

            bookmarkIconDescriptor = BitmapDescriptorFactory.fromBitmap(bookmarkIcon);

            // The position is read only after the icon is built; index 0 holds [latitude,
            // longitude].
            ReadableArray bookmarkLatLon = bookmarkData.getArray(0);
            LatLng local = new LatLng(bookmarkLatLon.getDouble(0), bookmarkLatLon.getDouble(1));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(local).icon(bookmarkIconDescriptor);
            googleMap.addMarker(markerOptions);
        }
    }

    /**
     * params is [formType, brand]. The body runs only while no pin exists, so a second call before
     * resetState neither moves the pin nor changes formType. A non-string value at index 0 makes
     * getString throw ClassCastException and the form type falls back to "polygon"; any exception
     * reading the brand falls back to the default pin.
     */
    public void addCenteredMarker(ReadableArray params) {
        if (centeredMarker == null) {
            Bitmap markerIcon;
            BitmapDescriptor markerIconDescriptor;
            BitmapFactory.Options options;
            Integer iconPinRes = R.drawable.pin_newholland;
            String pinBrand = "new_holland";

            try {
                formType = params.getString(0);
            } catch (ClassCastException castException) {
                formType = "polygon";
            }

            try {
                pinBrand = params.getString(1);
            } catch (Exception ex) {
                pinBrand = "new_holland";
            }

            // If getString returned null, equals throws and the catch selects the default pin.
            try{
                if(pinBrand.equals("axioteq")){
                    iconPinRes = R.drawable.pin_axioteq;
                }
                else if(pinBrand.equals("case_ih")){
                    iconPinRes = R.drawable.pin_caseih;
                }
                else if(pinBrand.equals("steyr")){
                    iconPinRes = R.drawable.pin_steyr;
                }
                else if(pinBrand.equals("rtk")){
                    iconPinRes = R.drawable.pin_rtk;
                }
                else if(pinBrand.equals("raven")){
                    iconPinRes = R.drawable.pin_raven;
                }
                else{
                    iconPinRes = R.drawable.pin_newholland;
                }
            }
            catch(Exception ex){
                iconPinRes = R.drawable.pin_newholland;
            }

            options = new BitmapFactory.Options();
            // Configuring the BitmapFactory Options to be mutable
            options.inMutable = true;

            // The pin is scaled to 35 by 56 pixels and placed at the current camera target, where
            // the move listener keeps it afterwards.
            markerIcon = BitmapFactory.decodeResource(context.getResources(), iconPinRes, options);

            // resize bitmap
            markerIcon = Bitmap.createScaledBitmap(markerIcon, 35, 56, true);

            markerIconDescriptor = BitmapDescriptorFactory.fromBitmap(markerIcon);

            MarkerOptions markerOptions = new MarkerOptions();
            // Setting the position for the marker
            markerOptions.position(googleMap.getCameraPosition().target).icon(markerIconDescriptor);

            // Placing a marker at the map center
            centeredMarker = googleMap.addMarker(markerOptions);
        }
    }

    /**
     * params is [brand], which picks the point icon the same way addCenteredMarker picks the pin.
     * The new point is the camera target, the map position under the pin. For a polygon, the point
     * is appended to the vertex list and marked with a small dot. For a circle, it becomes the
     * circle's center and starts radius tracking. formType has to be set by addCenteredMarker
     * first.
     */
    public void addPointToShape(ReadableArray params) {
        // Get icon
        Bitmap pointIcon;
        BitmapDescriptor pointIconDescriptor;
        LatLng position;
        BitmapFactory.Options options;
        Integer iconPointRes = R.drawable.point_newholland;
        String pinBrand = "new_holland";

        try {
            pinBrand = params.getString(0);
        } catch (Exception ex) {
            pinBrand = "new_holland";
        }

        try{
            if(pinBrand.equals("axioteq")){
                iconPointRes = R.drawable.point_axioteq;
            }
            else if(pinBrand.equals("case_ih")){
                iconPointRes = R.drawable.point_caseih;
            }
            else if(pinBrand.equals("steyr")){
                iconPointRes = R.drawable.point_steyr;
            }
            else if(pinBrand.equals("rtk")){
                iconPointRes = R.drawable.point_rtk;
            }
            else if(pinBrand.equals("raven")){
                iconPointRes = R.drawable.point_raven;
            }
            else{
                iconPointRes = R.drawable.point_newholland;
            }
        }
        catch(Exception ex){
            iconPointRes = R.drawable.point_newholland;
        }

        options = new BitmapFactory.Options();
        // Configuring the BitmapFactory Options to be mutable
        options.inMutable = true;

        // Point dots are scaled to 15 by 15 pixels.
        pointIcon = BitmapFactory.decodeResource(context.getResources(), iconPointRes, options);

        // resize bitmap
        pointIcon = Bitmap.createScaledBitmap(pointIcon, 15, 15, true);

        pointIconDescriptor = BitmapDescriptorFactory.fromBitmap(pointIcon);

        position = googleMap.getCameraPosition().target;

        // current geofence shape is polygon
        if (formType.equals("polygon")) {

            // add point to polygon shape
            currentPolygonCoords.add(position);
            // update polygon
            if (currentPolygon == null) {
                // The first point creates a one-vertex polygon so there is an object to update.
                // Later points replace its whole vertex list through setPoints, keeping the drawn
                // outline equal to currentPolygonCoords.
                PolygonOptions polygon = new PolygonOptions()
                        .add(position)
                        .strokeColor(Color.argb(100, 0, 20, 135))
                        .strokeWidth(4)
                        .fillColor(Color.argb(80, 1, 90, 135));
                currentPolygon = googleMap.addPolygon(polygon);
            } else {
                currentPolygon.setPoints(currentPolygonCoords);
            }

            // set marker
            MarkerOptions markerOptions = new MarkerOptions();
            // Setting the position for the marker
            markerOptions.position(position).icon(pointIconDescriptor);
            // add marker to map
            Marker marker = googleMap.addMarker(markerOptions);
            // Appended right after the coordinate, keeping both lists the same length and order.
            currentPolygonMarkers.add(marker);
        }
        // current geofence shape is circle
        else if (formType.equals("circle")) {
            // Placing a center again moves the existing circle but keeps its current radius. A new
            // circle starts at 1 m and grows as the camera moves once isSettingRadius turns true
            // below.
            currentCircleCenter = position;

            if (currentCircle != null) {
                currentCircle.setCenter(position);
            } else {
                CircleOptions circle = new CircleOptions()
                        .center(currentCircleCenter)
                        .radius(1)
                        .strokeColor(Color.argb(100, 0, 20, 135))
                        .strokeWidth(4)
                        .fillColor(Color.argb(80, 1, 90, 135));
                currentCircle = googleMap.addCircle(circle);
            }

            isSettingRadius = true;
        }
    }

    /**
     * GoogleMap.clear removes every polygon, circle and marker, including the pin and any shape in
     * progress, but leaves the fields that refer to them; resetState is what empties the building
     * state.
     */
    public void resetDisplay() {
        googleMap.clear();
    }

    /**
     * Removes the shape in progress, its point markers and the pin from the map and nulls their
     * fields, so the next addCenteredMarker places a new pin and reads a new formType. Stored
     * geofences drawn by addPolygons, addCircles and addBookmarks stay. isSettingRadius is cleared
     * only when a circle existed.
     */
    public void resetState() {
        // Reset polygon
        currentPolygonCoords.clear();
        // Remove all point markers from map
        for (int m = 0; m < currentPolygonMarkers.size(); m++) {
            currentPolygonMarkers.get(m).remove();
        }
        currentPolygonMarkers.clear();
        if (currentPolygon != null) {
            currentPolygon.remove();
            currentPolygon = null;
        }
        // Remove circle
        if (currentCircle != null) {
            currentCircle.remove();
            currentCircle = null;
            currentCircleCenter = null;
            isSettingRadius = false;
        }
        // Remove centered marker
        if (centeredMarker != null) {
            centeredMarker.remove();
            centeredMarker = null;
        }
    }

    /**
     * Undoes the last addPointToShape. For a polygon, it drops the last vertex and the marker at
     * the same index, then redraws with the remaining vertices or removes the polygon once none
     * remain; with no points, it returns early. For a circle, it removes the whole circle, since a
     * circle has only its one center point, and stops radius tracking.
     */
    public void deleteLastPoint() {
        // current geofence shape is polygon
        if (formType.equals("polygon")) {
            // get index of last point
            int index = currentPolygonCoords.size() - 1;
            // if there are no points, ignore
            if (index < 0) {
                return;
            }
            // remove point from list
            currentPolygonCoords.remove(index);
            // remove point from map
            Marker currentMarker = currentPolygonMarkers.get(index);
            // The marker shares the coordinate's index because both lists grow together in
            // addPointToShape.
            currentMarker.remove();
            currentPolygonMarkers.remove(index);

            // If points remain, update shape
            if (currentPolygonCoords.size() > 0) {
                currentPolygon.setPoints(currentPolygonCoords);
            }
            // remove shape from map
            else {
                currentPolygon.remove();
                currentPolygon = null;
            }
        }
        // current geofence shape is circle
        else if (formType.equals("circle")) {
            if (currentCircle != null) {
                currentCircle.remove();
                currentCircle = null;
                currentCircleCenter = null;
            }

            isSettingRadius = false;
        }
    }

    /**
     * Validates the shape named by formType and emits either onConfirmCreationError or
     * onConfirmCreation with a map holding coords, shape and, for polygons, area. A polygon needs
     * at least three vertices, and a circle needs an existing circle with a center. A bookmark
     * needs nothing and uses the camera target. Any other formType passes the check and emits
     * onConfirmCreation with an empty map.
     */
    public void confirmCreation() {
        boolean shapeValid;
        WritableMap params;
        double area;
        WritableNativeArray coordsRoot;

        // Three vertices is the fewest that enclose an area; with one or two points this is false.
        shapeValid = (currentPolygon != null && currentPolygonCoords.size() >= 3);
        // check for circle here
        boolean hasCircleCenter = currentCircle != null && currentCircle.getCenter() != null;

        // Current shape is not valid
        if ((formType.equals("polygon") && shapeValid == false) || (formType.equals("circle") && hasCircleCenter == false)) {
            sendEvent(context, "onConfirmCreationError", null);
            return;
        }

        params = new WritableNativeMap();

        // current shape is polygon
        if (formType.equals("polygon") && currentPolygon != null) {
            // coords becomes a list of [latitude, longitude] pairs in the order the points were
            // added.
            coordsRoot = new WritableNativeArray();

            for (int i = 0; i < currentPolygonCoords.size(); i++) {
                LatLng coord = currentPolygonCoords.get(i);
                WritableNativeArray pointData = new WritableNativeArray();

                pointData.pushDouble(coord.latitude);
                pointData.pushDouble(coord.longitude);

                coordsRoot.pushArray(pointData);
            }

            // Determine shape area in hectares
            area = SphericalUtil.computeArea(currentPolygonCoords) * 0.0001;

            // add to params
            params.putArray("coords", coordsRoot);
            params.putString("shape", "polygon");
            params.putDouble("area", area);
        }
        // current shape is circle
        else if (formType.equals("circle") && currentCircle != null) {
            // Clearing the flag first freezes the radius, so camera moves after confirming no
            // longer resize the circle.
            isSettingRadius = false;
            LatLng center = currentCircle.getCenter();
            Double radius = currentCircle.getRadius();

            // radius must be positive, fall back to 1 meter
            if (radius <= 0) {
                radius = 1.0;
            }

            // For a circle, coords is [[latitude, longitude], radius], which has the same layout
            // as the entries addCircles reads.
            coordsRoot = new WritableNativeArray();
            WritableNativeArray coordsCenter = new WritableNativeArray();
            coordsCenter.pushDouble(center.latitude);
            coordsCenter.pushDouble(center.longitude);

            coordsRoot.pushArray(coordsCenter);
            coordsRoot.pushDouble(radius);

            // add to params
            params.putArray("coords", coordsRoot);
            params.putString("shape", "circle");
        } else if (formType.equals("bookmark")) {
            WritableNativeArray coordsBookmark;
            // A bookmark is the position under the pin at the moment of confirming, so coords is a
            // single flat [latitude, longitude] pair, not a nested list.
            LatLng center = googleMap.getCameraPosition().target;

            coordsBookmark = new WritableNativeArray();
            coordsBookmark.pushDouble(center.latitude);
            coordsBookmark.pushDouble(center.longitude);

            // add to params
            params.putArray("coords", coordsBookmark);
            params.putString("shape","bookmark");
        }

        sendEvent(context, "onConfirmCreation", params);
    }

    /**
     * Each entry is [latitude, longitude]. With no entries the camera stays put, and a single
     * entry centers the camera on it at zoom level 4. Two or more entries animate to the smallest
     * bounds holding them all, with 20 pixels of padding.
     */
    public void showGeofences(ReadableArray geofencesArray) {
        int g;

        if (geofencesArray.size() <= 0) {
            return;
        }
        // A single point would give zero-size bounds, so it gets a fixed zoom instead.
        if (geofencesArray.size() == 1) {
            ReadableArray geofenceCenter;
            LatLng position;
            geofenceCenter = geofencesArray.getArray(0);
            position = new LatLng(geofenceCenter.getDouble(0), geofenceCenter.getDouble(1));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 4.0f));
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (g = 0; g < geofencesArray.size(); g++) {
            ReadableArray geofenceCenter = geofencesArray.getArray(g);

            Double lat = geofenceCenter.getDouble(0);
            Double lon = geofenceCenter.getDouble(1);

            builder.include(new LatLng(lat, lon));
        }

        LatLngBounds bounds = builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
    }

    /* Bridge methods */

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray params) {
        super.receiveCommand(root, commandId, params);

        // Command ids used by JavaScript: 0 addPolygons, 1 addCenteredMarker, 2 addPointToShape, 3
        // addCircles, 4 resetDisplay, 5 deleteLastPoint, 6 confirmCreation, 7 resetState, 8
        // showGeofences, 9 addBookmarks; other ids do nothing. params is passed through unchanged
        // and may be null for the four commands that ignore it.
        switch (commandId) {
            case 0:
                addPolygons(params);
                break;
            case 1:
                addCenteredMarker(params);
                break;
            case 3:
                addCircles(params);
                break;
            case 9:
                addBookmarks(params);
                break;
            case 2:
                addPointToShape(params);
                break;
            case 4:
                resetDisplay();
                break;
            case 5:
                deleteLastPoint();
                break;
            case 6:
                confirmCreation();
                break;
            case 7:
                resetState();
                break;
            case 8:
                showGeofences(params);
                break;
        }
    }

    /**
     * React Native looks up this manager by the returned name, so the JavaScript side requests the
     * native component as GMapGeofences.
     */
    @Nonnull
    @Override
    public String getName() {
        return "GMapGeofences";
    }
}
