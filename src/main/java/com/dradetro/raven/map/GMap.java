/*
 * Hosts a Google map inside a React Native view and keeps three marker sets (rovers, stations and
 * red stations) as rows sent from JavaScript. Each row is read by index: 0 latitude, 1 longitude,
 * 2 name, 3 id, 4 status, 5 rover flag and 6 a value handed to MyCluster. When the map is ready,
 * onMapReady builds one ClusterManager per set. After that, every camera idle and every filter
 * command reruns the filters over the rows and refills those managers with the items inside the
 * visible region. Commands arrive by integer code through receiveCommand, and results go back to
 * JavaScript as device events. A custom location marker follows GPS fixes and turns with the
 * heading, and bookmark markers show only above zoom 16.
 */
package com.dradetro.raven.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.dradetro.raven.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Besides managing the view, this class receives the map-ready callback, heading changes and the
 * result of the location permission request it makes itself.
 */
public class GMap extends SimpleViewManager<MapView> implements
        OnMapReadyCallback,
        HeadingProvider.ChangeEventListener,
        PermissionListener,
        com.facebook.react.modules.core.PermissionListener {

    // Constants and dependencies
    private ThemedReactContext context;
    /**
     * Stays at (0,0) until the first last-known location or GPS fix arrives; a tap on the location
     * marker zooms to whatever value is here.
     */
    private LatLng currentLocation = new LatLng(0, 0);
    /**
     * Stays null until onMapReady runs, so any command that reaches the map earlier fails.
     */
    private GoogleMap googleMap;
    /**
     * Raw rows from JavaScript, kept so the filters can be rerun on every refresh; the cluster
     * managers only ever hold the filtered subset.
     */
    private ArrayList<ReadableArray> rovers = new ArrayList<>();
    private ArrayList<ReadableArray> stations = new ArrayList<>();
    /**
     * Station rows whose status (index 4) is zero or below; rows with a positive status go to
     * stations instead.
     */
    private ArrayList<ReadableArray> stationsRed = new ArrayList<>();
    /**
     * Map markers added directly, outside any cluster manager, so they can be shown or hidden all
     * together at the zoom threshold.
     */
    private ArrayList<Marker> bookmarks = new ArrayList<>();

    // Refresh dependencies
    private ClusterManager mClusterManagerRovers;
    /**
     * One manager per marker set, so filtering and re-clustering one set leaves the others' items
     * alone.
     */
    private ClusterManager mClusterManagerStations;
    private ClusterManager mClusterManagerStationsRed;
    /**
     * Renderers are held only between their creation and setRenderer in onMapReady, then set back
     * to null.
     */
    private CustomClusterRendererRovers customClusterRenderRovers = null;
    private CustomClusterRendererStations customClusterRenderStations = null;
    private CustomClusterRendererStationsRed customClusterRenderStationsRed = null;

    // Filter dependencies
    private String searchInput = "";
    /**
     * Holds Doubles because contains() compares with equals and row statuses are read with
     * getDouble. An Integer 1 would never match 1.0. Status 3.0 is left out of the default rover
     * set.
     */
    private ArrayList statusRoversFilters = new ArrayList(Arrays.asList(0.0, 1.0, 2.0, 4.0, 5.0));
    private ArrayList statusStationsFilters = new ArrayList(Arrays.asList(0.0, 1.0, 2.0));
    /**
     * "all" lets every set through, "rover" only rovers, and "station" both station sets; any
     * other value hides every marker.
     */
    private String acceptedType = "all";
    /**
     * Set by a name search and cleared once refreshCluster has zoomed to a single match, so the
     * zoom happens once per search.
     */
    private Boolean hasFilteredByName = false;
    /**
     * Tracks which side of zoom 16 the bookmarks are on, so the show or hide loop runs only when
     * the threshold is crossed.
     */
    private Boolean areBookmarksVisible = false;
    /**
     * Name of the rover the camera recentres on during rover filtering; the empty string means
     * none.
     */
    private String roverAutoFollowed = "";
    /**
     * Set by a tap on the location marker; while true, each GPS fix pans the camera.
     */
    private Boolean focusCameraToLocation = false;


    // Location Dependencies
    private Marker locationMarker;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private HeadingProvider headingProvider;


    /**
     * MapView has to be driven through its lifecycle by hand here. onCreate and onResume run at
     * once, and getMapAsync later calls onMapReady. The context field is shared by the whole
     * manager, so the newest view's context is the one used.
     */
    @Override
    @Nonnull
    protected MapView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        context = reactContext;
        final MapView mapView = new MapView(reactContext);
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
        return mapView;
    }

    /**
     * Location updates and the heading provider are stopped before the map view is paused and
     * destroyed.
     */
    @Override
    public void onDropViewInstance(@Nonnull MapView view) {
        super.onDropViewInstance(view);
        stopLocation();
        view.onPause();
        view.onDestroy();
    }

    /**
     * Sends through the device event emitter, so JavaScript receives these by event name
     * ("onMapReady", "onTapMap", "onTapMarker", "onRoverAutofollow") rather than as view props.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Each filter rebuilds its manager's items for the visible region and returns a position only
     * when exactly one row of its set matches. The cluster() calls then redraw. Because match
     * counts ignore the bounds, a lone match can be off screen and the zoom still reaches it.
     */
    public void refreshCluster() {
        LatLngBounds bounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng matchRover = filterMarkersRovers(bounds);
        LatLng matchStation = filterMarkersStations(bounds);
        LatLng matchStationRed = filterMarkersStationsRed(bounds);
        this.mClusterManagerRovers.cluster();
        this.mClusterManagerStations.cluster();
        this.mClusterManagerStationsRed.cluster();

        // Zoom on one rover
        if (hasFilteredByName &&
            matchRover != null &&
            matchStation == null &&
            matchStationRed == null
        ) {
            this.googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(matchRover, 8));
            hasFilteredByName = false;
        }

        // Zoom on one station
        if (hasFilteredByName &&
            matchRover == null &&
            matchStation != null &&
            matchStationRed == null
        ) {
            this.googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(matchStation, 8));
            hasFilteredByName = false;
        }

        // Zoom on one station red
        if (hasFilteredByName &&
            matchRover == null &&
            matchStation == null &&
            matchStationRed != null
        ) {
            this.googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(matchStationRed, 8));
            hasFilteredByName = false;
        }

    }

    /**
     * Replaces the rover items without calling cluster(), so the map only shows the change at the
     * next cluster() call, such as the refreshCluster that runs on camera idle.
     */
    public void refreshClusterRovers() {
        System.gc();
        LatLngBounds bounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        filterMarkersRovers(bounds);
    }

    /**
     * Both station sets are refiltered together because they share the station type and status
     * filters.
     */
    public void refreshClusterStations() {
        System.gc();
        LatLngBounds bounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        filterMarkersStations(bounds);
        filterMarkersStationsRed(bounds);
    }

    /**
     * Every command that touches the cluster managers relies on this having run first, since the
     * managers are created only here.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        this.googleMap = googleMap;

        // Get current location
        if (checkLocationPermission()) {
            getLocation();
        } else {
            requestPermissions();
        }

        // All three managers draw on the same map, but only the rover manager is wired below as
        // the info window click listener.
        mClusterManagerRovers = new ClusterManager<MyCluster>(this.context, this.googleMap);
        mClusterManagerStations = new ClusterManager<MyCluster>(this.context, this.googleMap);
        mClusterManagerStationsRed = new ClusterManager<MyCluster>(this.context, this.googleMap);

        // Sent before the listeners and renderers below are set, so JavaScript can send commands
        // as soon as this arrives.
        sendEvent(this.context, "onMapReady", null);

        // Filtering uses the visible bounds, so items off screen are left out until the camera
        // stops over them.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                refreshCluster();
            }
        });
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // A user gesture or an animation the map starts for its own controls cancels
                // location follow. The app's own camera moves, such as the marker tap's zoom,
                // report REASON_DEVELOPER_ANIMATION and keep it.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE ||
                        i == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
                    focusCameraToLocation = false;
                }
            }
        });

        // Threshold example: going from zoom 15.8 to 16.2 shows every bookmark once. Coming back
        // to 16.0 hides them, since 16 itself counts as hidden.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                if (cameraPosition.zoom > 16 && areBookmarksVisible == false) {
                    for (Marker marker : bookmarks) {
                        marker.setVisible(true);
                    }
                    areBookmarksVisible = true;

                } else if (cameraPosition.zoom <= 16 && areBookmarksVisible == true) {
                    for (Marker marker : bookmarks) {
                        marker.setVisible(false);
                    }
                    areBookmarksVisible = false;
                }
            }
        });

        // Hybrid type draws satellite imagery with roads and labels over it.
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
                sendEvent(context, "onTapMap", null);
            }
        });

        // Returning true consumes the tap, so the map's own centring and info window do not run.
        // Other marker titles are expected as "id//type", as built by the filters and addMarkers.
        // For instance "17//station" sends id "17" and type "station". A title without "//" makes
        // index 1 out of range and throws, and markers with no title, such as bookmarks, send
        // nothing.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String marker_title = marker.getTitle();
                if (marker_title != null && marker_title.equals("locationMarker")) {
                    focusCameraToLocation = true;
                    LatLng latLng = new LatLng(currentLocation.latitude, currentLocation.longitude);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                } else {
                    if (marker_title != null) {
                        String[] marker_attribute = marker_title.split("//");
                        WritableMap data = new WritableNativeMap(); // Create WritableMap
                        data.putString("id", marker_attribute[0]);
                        data.putString("type", marker_attribute[1]);
                        sendEvent(context, "onTapMarker", data);
                    }
                }
                return true;
            }
        });

        // Info window clicks go to the rover cluster manager
        googleMap.setOnInfoWindowClickListener(mClusterManagerRovers);

        // Set custom renderers
        if (this.customClusterRenderRovers == null) {
            this.customClusterRenderRovers = new CustomClusterRendererRovers(this.context, googleMap, mClusterManagerRovers);
        }
        if (this.customClusterRenderStations == null) {
            this.customClusterRenderStations = new CustomClusterRendererStations(this.context, googleMap, mClusterManagerStations);
        }
        if (this.customClusterRenderStationsRed == null) {
            this.customClusterRenderStationsRed = new CustomClusterRendererStationsRed(this.context, googleMap, mClusterManagerStationsRed);
        }

        mClusterManagerRovers.setRenderer(this.customClusterRenderRovers);
        mClusterManagerStations.setRenderer(this.customClusterRenderStations);
        mClusterManagerStationsRed.setRenderer(this.customClusterRenderStationsRed);
        this.customClusterRenderRovers = null;
        this.customClusterRenderStations = null;
        this.customClusterRenderStationsRed = null;

        // Disable clustering animation
        mClusterManagerRovers.setAnimation(false);
        mClusterManagerStations.setAnimation(false);

    }

    /**
     * Rotation is rounded to two decimals, for example 123.456 becomes 123.46. Nothing happens
     * until the location marker exists.
     */
    @Override
    public void onBearingChanged(double bearing) {
        if (locationMarker != null) {
            locationMarker.setRotation(round(bearing, 2));
        }
    }

    /**
     * Going through Double.toString rounds the printed decimal rather than the binary value, so
     * 0.125 rounds half-up to 0.13.
     */
    public static float round(double value, int precision) {
        return new BigDecimal(Double.toString(value)).setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Checks again because it is also reached from the permission result, where location mode may
     * still be off.
     */
    private void getLocation() {
        if (checkLocationPermission()) {
            // A later call replaces the listener and HeadingProvider of the earlier one.
            stopLocation();
            locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
            // The built-in location dot is turned off because the custom locationMarker below
            // replaces it.
            googleMap.setMyLocationEnabled(false);
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

            // Only get the last known location once
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                if (location == null) {
                    return;
                }
                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_marker, options);
                // The drawable is scaled to 64 by 64 pixels whatever its source size.
                icon = Bitmap.createScaledBitmap(icon, 64, 64, true);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(currentLocation)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
                        .title("locationMarker")
                        .zIndex(1);
                // The title "locationMarker" is what the marker click listener checks to start
                // location follow.
                locationMarker = googleMap.addMarker(markerOptions);
                showLocation(currentLocation);
            });

            // Request location updates to move the location marker
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LatLng new_location = new LatLng(location.getLatitude(), location.getLongitude());
                    currentLocation = new_location;
                    if (locationMarker != null) {
                        locationMarker.setPosition(new_location);
                    }
                    // Only pans and keeps the zoom; the zoom level was set by the tap that turned
                    // follow on.
                    if (focusCameraToLocation) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new_location));
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            // A zero distance means a fix is delivered about every 2 seconds even when the device
            // hasn't moved.
            int gps_freq = 2000; // Milliseconds
            float gps_dist = 0; // Meters
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gps_freq, gps_dist, locationListener, null);

            // Heading changes come back through onBearingChanged and rotate the location marker.
            headingProvider = new HeadingProvider(context);
            headingProvider.setChangeEventListener(this);
            headingProvider.start();
        }
    }

    /**
     * The fields are not nulled, so a later call removes the same listener and stops the same
     * provider again.
     */
    private void stopLocation() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (headingProvider != null) {
            headingProvider.stop();
        }
    }

    /**
     * True only when fine location is granted and the device location mode is not off. A missing
     * location-mode setting also gives false.
     */
    private boolean checkLocationPermission() {
        int mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            return false;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                // Location services are turned off
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when there is no current activity. The current activity is cast to
     * PermissionAwareActivity, so a host activity of any other type throws here.
     */
    @ReactMethod
    public void requestPermissions() {
        PermissionAwareActivity activity = (PermissionAwareActivity) context.getCurrentActivity();
        if (activity != null) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE, this);
        }
    }

    /**
     * Results for other request codes are ignored. A granted result still goes through
     * getLocation's own check, so it places no marker while location mode is off.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }
        }
        return true;
    }

    /**
     * A row passes when its type is accepted, its status is in the rover status list and its name
     * contains the search text. Every passing row is counted, but only rows inside the bounds
     * become cluster items. For example, with the default filters, rover A (status 1, on screen)
     * passes and rover B (status 3) does not, so the count is 1 and A's position is returned.
     */
    public LatLng filterMarkersRovers(LatLngBounds bounds) {
        Integer nbResult = 0;
        LatLng position = null;
        ArrayList<MyCluster> clusterItems = new ArrayList<>();
        for (ReadableArray rover : this.rovers) {
            if (this.acceptedType.equals("all") || this.acceptedType.equals("rover")) {
                Double status = rover.getDouble(4);
                Boolean isStatusOk = this.statusRoversFilters.contains(status);
                if (isStatusOk) {
                    String name = rover.getString(2);
                    Boolean isNameOk = name.toLowerCase().contains(this.searchInput);
                    if (isNameOk) {
                        // Left holding the last passing row's position, which is the lone match's
                        // position when the count ends at 1.
                        position = new LatLng(rover.getDouble(0), rover.getDouble(1));
                        Boolean isPositionOk = bounds.contains(position);

                        // Recentres on the followed rover at the current zoom each time rover
                        // filtering runs, so following moves with every refresh that sees updated
                        // rover rows.
                        if (!TextUtils.isEmpty(roverAutoFollowed) && TextUtils.equals(roverAutoFollowed, name)) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, googleMap.getCameraPosition().zoom));
                        }

                        nbResult++;
                        if (isPositionOk && isStatusOk && isNameOk && isPositionOk) {
                            MyCluster clusterItem = new MyCluster(
                                    status,
                                    position,
                                    rover.getString(3) + "//" + "rover",
                                    name,
                                    rover.getDouble(6)
                            );
                            clusterItems.add(clusterItem);
                        }
                    }
                }
            }
        }
        // Clearing before adding makes the manager hold exactly this pass's items; cluster() is
        // left to the caller.
        mClusterManagerRovers.clearItems();
        mClusterManagerRovers.addItems(clusterItems);
        if (nbResult == 1) {
            return position;
        } else {
            clusterItems.clear();
            return null;
        }

    }

    /**
     * Uses the station status list and accepts type "all" or "station"; otherwise it counts and
     * returns the same way as the rover filter.
     */
    public LatLng filterMarkersStations(LatLngBounds bounds) {
        Integer nbResult = 0;
        LatLng position = null;
        ArrayList<MyCluster> clusterItems = new ArrayList<>();
        for (ReadableArray station : this.stations) {
            if (this.acceptedType.equals("all") || this.acceptedType.equals("station")) {
                Double status = station.getDouble(4);
                Boolean isStatusOk = this.statusStationsFilters.contains(status);
                if (isStatusOk) {
                    String name = station.getString(2);
                    Boolean isNameOk = name.toLowerCase().contains(this.searchInput);
                    if (isNameOk) {
                        position = new LatLng(station.getDouble(0), station.getDouble(1));
                        Boolean isPositionOk = bounds.contains(position);
                        nbResult++;
                        if (isPositionOk && isStatusOk && isNameOk && isPositionOk) {
                            MyCluster clusterItem = new MyCluster(
                                    status,
                                    position,
                                    station.getString(3) + "//" + "station",
                                    name,
                                    station.getDouble(6)
                            );
                            clusterItems.add(clusterItem);
                        }
                    }
                }
            }
        }
        mClusterManagerStations.clearItems();
        mClusterManagerStations.addItems(clusterItems);
        if (nbResult == 1) {
            return position;
        } else {
            clusterItems.clear();
            return null;
        }

    }

    /**
     * Shares the station type and status filters with the other station set; only the source rows
     * and the "station_red" title suffix differ.
     */
    public LatLng filterMarkersStationsRed(LatLngBounds bounds) {
        Integer nbResult = 0;
        LatLng position = null;
        ArrayList<MyCluster> clusterItems = new ArrayList<>();
        for (ReadableArray stationRed : this.stationsRed) {
            if (this.acceptedType.equals("all") || this.acceptedType.equals("station")) {
                Double status = stationRed.getDouble(4);
                Boolean isStatusOk = this.statusStationsFilters.contains(status);
                if (isStatusOk) {
                    String name = stationRed.getString(2);
                    Boolean isNameOk = name.toLowerCase().contains(this.searchInput);
                    if (isNameOk) {
                        position = new LatLng(stationRed.getDouble(0), stationRed.getDouble(1));
                        Boolean isPositionOk = bounds.contains(position);
                        nbResult++;
                        if (isPositionOk && isStatusOk && isNameOk && isPositionOk) {
                            MyCluster clusterItem = new MyCluster(
                                    status,
                                    position,
                                    stationRed.getString(3) + "//" + "station_red",
                                    name,
                                    stationRed.getDouble(6)
                            );
                            clusterItems.add(clusterItem);
                        }
                    }
                }
            }

        }
        mClusterManagerStationsRed.clearItems();
        mClusterManagerStationsRed.addItems(clusterItems);
        if (nbResult == 1) {
            return position;
        } else {
            clusterItems.clear();
            return null;
        }

    }

    /**
     * Appends to the stored rows and to the managers without clearing, so sending the same rows
     * twice stores them twice. Items are added here without any filter or bounds check, and the
     * next refreshCluster replaces them with the filtered set.
     */
    public void addMarkers(ReadableArray markers) {
        ArrayList<MyCluster> items_rovers = new ArrayList<>();
        ArrayList<MyCluster> items_stations = new ArrayList<>();
        ArrayList<MyCluster> items_stations_red = new ArrayList<>();

        for (int i = 0; i < markers.size(); i++) {
            ReadableArray marker = markers.getArray(i);

            // Index 5 chooses the set: true for rovers, false for stations, which are then split
            // by status.
            if (marker.getBoolean(5)) { // Is a rover
                MyCluster item = new MyCluster(
                        marker.getDouble(4),
                        new LatLng(
                                marker.getDouble(0),
                                marker.getDouble(1)
                        ),
                        marker.getString(3) + "//" + "rover",
                        marker.getString(2),
                        marker.getDouble(6)
                );
                this.rovers.add(marker);
                items_rovers.add(item);
            } else { // Is a base station
                MyCluster item = new MyCluster(
                        marker.getDouble(4),
                        new LatLng(
                                marker.getDouble(0),
                                marker.getDouble(1)
                        ),
                        marker.getString(3) + "//" + "station",
                        marker.getString(2),
                        marker.getDouble(6)
                );

                // Split example: a station row with status 0 goes to stationsRed with title
                // "17//station_red" for id "17", while status 2 keeps "17//station".
                if (marker.getDouble(4) > 0) {
                    this.stations.add(marker);
                    items_stations.add(item);
                } else {
                    item.title = marker.getString(3) + "//" + "station_red";
                    this.stationsRed.add(marker);
                    items_stations_red.add(item);
                }

            }
        }
        mClusterManagerRovers.addItems(items_rovers);
        mClusterManagerStations.addItems(items_stations);
        mClusterManagerStationsRed.addItems(items_stations_red);

        // Clustering runs at once so the new items draw without waiting for a camera move.
        mClusterManagerRovers.cluster();
        mClusterManagerStations.cluster();
        mClusterManagerStationsRed.cluster();

        items_rovers.clear();
        items_stations.clear();
        items_stations_red.clear();
    }

    /**
     * Replaces only the stored rows; the map shows them after the next refresh, for example a
     * camera idle, a filter command or refreshClusterRovers.
     */
    public void refreshMarkersRovers(ReadableArray markers) {
        this.rovers.clear();
        for (int i = 0; i < markers.size(); i++) {
            ReadableArray marker = markers.getArray(i);
            this.rovers.add(marker);
        }
    }

    /**
     * Uses the same split as addMarkers, so a row changing status between zero and positive moves
     * between the two station sets.
     */
    public void refreshMarkersStations(ReadableArray markers) {
        this.stations.clear();
        this.stationsRed.clear();
        for (int i = 0; i < markers.size(); i++) {
            ReadableArray marker = markers.getArray(i);
            if (marker.getDouble(4) > 0) {
                this.stations.add(marker);
            } else {
                this.stationsRed.add(marker);
            }
        }
    }

    /**
     * The flag is set before the refresh so that refreshCluster can zoom to a single match of this
     * search.
     */
    public void filterMarkersByName(ReadableArray params) {
        this.hasFilteredByName = true;
        this.searchInput = params.getString(0);
        refreshCluster();
    }

    /**
     * Replaces the whole list; numbers from JavaScript arrive as Doubles, which is the form the
     * status match needs.
     */
    public void filterRoverMarkersByStatus(ReadableArray params) {
        this.statusRoversFilters = params.toArrayList();
        refreshCluster();
    }

    public void filterStationMarkersByStatus(ReadableArray params) {
        this.statusStationsFilters = params.toArrayList();
        refreshCluster();
    }

    /**
     * Expected values are "all", "rover" or "station", as read by the filter methods.
     */
    public void filterMarkersByType(ReadableArray params) {
        this.acceptedType = params.getString(0);
        refreshCluster();
    }

    /**
     * Params are latitude, longitude and zoom. If the camera call throws, it is retried at zoom 8.
     */
    public void showStations(ReadableArray params) {
        LatLng latLng = new LatLng(params.getDouble(0), params.getDouble(1));
        Double zoom = params.getDouble(2);
        try {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom.floatValue()));
        } catch (Exception e) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
        }
    }

    /**
     * Used after the first last-known location so the camera starts over the user at a regional
     * zoom.
     */
    public void showLocation(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6));
    }

    /**
     * An empty list moves nothing, a single rover is centred at zoom 6, and several rovers are
     * fitted in bounds with 20 pixels of padding.
     */
    public void showActiveRovers(ReadableArray params) {
        if (params.size() > 0) {
            if (params.size() == 1) {
                ReadableArray rover = params.getArray(0);
                LatLng latLng = new LatLng(rover.getDouble(0), rover.getDouble(1));

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6));
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < params.size(); i++) {
                    ReadableArray rover = params.getArray(i);
                    Double roverLat = rover.getDouble(0);
                    Double roverLon = rover.getDouble(1);
                    LatLng location = new LatLng(roverLat, roverLon);
                    builder.include(location);
                }
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
            }
        }
    }

    /**
     * Replaces every bookmark: old markers are removed from the map before the new rows are added.
     * Each row is [coordinates array, type, brand].
     */
    public void addBookmarks(ReadableArray params) {
        for (Marker bookmark : bookmarks) {
            bookmark.remove();
        }
        bookmarks.clear();
        for (int i = 0; i < params.size(); i++) {
            ReadableArray bookmark = params.getArray(i);
            String type = bookmark.getString(1);
            String brand = bookmark.getString(2);

            // The icon is chosen by brand and type. An unrecognised type uses the "other" icon of
            // its brand, and an unrecognised brand uses the set in the final else branch.
            Integer icon_id;
            try {
                if (brand.equals("axioteq")) {
                    if(type.equals("PYLON")) {
                        icon_id = R.drawable.bookmark_pylon_axioteq;
                    } else if(type.equals("DRAINAGE_OUTLET")) {
                        icon_id = R.drawable.bookmark_drainage_outlet_axioteq;
                    } else if(type.equals("ROCK")) {
                        icon_id = R.drawable.bookmark_rock_axioteq;
                    } else if(type.equals("WETLAND")) {
                        icon_id = R.drawable.bookmark_wetland_axioteq;
                    } else {
                        icon_id = R.drawable.bookmark_other_axioteq;
                    }
                } else if (brand.equals("case_ih")) {
                    if(type.equals("PYLON")) {
                        icon_id = R.drawable.bookmark_pylon_caseih;
                    } else if(type.equals("DRAINAGE_OUTLET")) {
                        icon_id = R.drawable.bookmark_drainage_outlet_caseih;
                    } else if(type.equals("ROCK")) {
                        icon_id = R.drawable.bookmark_rock_caseih;
                    } else if(type.equals("WETLAND")) {
                        icon_id = R.drawable.bookmark_wetland_caseih;
                    } else {
                        icon_id = R.drawable.bookmark_other_caseih;
                    }
                } else if (brand.equals("steyr")) {
                    if(type.equals("PYLON")) {
                        icon_id = R.drawable.bookmark_pylon_steyr;
                    } else if(type.equals("DRAINAGE_OUTLET")) {
                        icon_id = R.drawable.bookmark_drainage_outlet_steyr;
                    } else if(type.equals("ROCK")) {
                        icon_id = R.drawable.bookmark_rock_steyr;
                    } else if(type.equals("WETLAND")) {
                        icon_id = R.drawable.bookmark_wetland_steyr;
                    } else {
                        icon_id = R.drawable.bookmark_other_steyr;
                    }
                } else if (brand.equals("rtk")) {
                    if(type.equals("PYLON")) {
                        icon_id = R.drawable.bookmark_pylon_rtk;
                    } else if(type.equals("DRAINAGE_OUTLET")) {
                        icon_id = R.drawable.bookmark_drainage_outlet_rtk;
                    } else if(type.equals("ROCK")) {
                        icon_id = R.drawable.bookmark_rock_rtk;
                    } else if(type.equals("WETLAND")) {
                        icon_id = R.drawable.bookmark_wetland_rtk;
                    } else {
                        icon_id = R.drawable.bookmark_other_rtk;
                    }
                } else if (brand.equals("raven")) {
                    if(type.equals("PYLON")) {
                        icon_id = R.drawable.bookmark_pylon_raven;
                    } else if(type.equals("DRAINAGE_OUTLET")) {
                        icon_id = R.drawable.bookmark_drainage_outlet_raven;
                    } else if(type.equals("ROCK")) {
                        icon_id = R.drawable.bookmark_rock_raven;
                    } else if(type.equals("WETLAND")) {
                        icon_id = R.drawable.bookmark_wetland_raven;
                    } else {
                        icon_id = R.drawable.bookmark_other_raven;
                    }
                } else {
                    if(type.equals("PYLON")) {
                        icon_id = R.drawable.bookmark_pylon_newholland;
                    } else if(type.equals("DRAINAGE_OUTLET")) {
                        icon_id = R.drawable.bookmark_drainage_outlet_newholland;
                    } else if(type.equals("ROCK")) {
                        icon_id = R.drawable.bookmark_rock_newholland;
                    } else if(type.equals("WETLAND")) {
                        icon_id = R.drawable.bookmark_wetland_newholland;
                    } else {
                        icon_id = R.drawable.bookmark_other_newholland;
                    }
                }
            }catch (Exception e) {
                if(type.equals("PYLON")) {
                    icon_id = R.drawable.bookmark_pylon_newholland;
                } else if(type.equals("DRAINAGE_OUTLET")) {
                    icon_id = R.drawable.bookmark_drainage_outlet_newholland;
                } else if(type.equals("ROCK")) {
                    icon_id = R.drawable.bookmark_rock_newholland;
                } else if(type.equals("WETLAND")) {
                    icon_id = R.drawable.bookmark_wetland_newholland;
                } else {
                    icon_id = R.drawable.bookmark_other_newholland;
                }
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    icon_id, bitmapOptions);
            // Scaled to 50 by 50 pixels, a bit smaller than the 64-pixel location marker.
            icon = Bitmap.createScaledBitmap(icon, 50, 50, true);

            ReadableArray coordinates = bookmark.getArray(0);
            LatLng latlng = new LatLng(coordinates.getDouble(0), coordinates.getDouble(1));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latlng).icon(BitmapDescriptorFactory.fromBitmap(icon));
            Marker marker = googleMap.addMarker(markerOptions);
            // Initial visibility follows the same zoom-16 rule as the camera move listener, so new
            // bookmarks match the markers already shown.
            if (googleMap.getCameraPosition().zoom > 16) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
            this.bookmarks.add(marker);

        }
    }

    /**
     * Takes effect on the next rover filtering pass; an empty name turns following off.
     */
    public void triggerAutofollow(ReadableArray params) {
        this.roverAutoFollowed = params.getString(0);
    }

    /**
     * The params are not read; the stored name is sent back, and it is empty when nothing is
     * followed.
     */
    public void requestRoverAutofollow(ReadableArray params) {
        WritableMap data = new WritableNativeMap(); // Create WritableMap
        data.putString("roverName", this.roverAutoFollowed);
        sendEvent(context, "onRoverAutofollow", data);
    }

    @Nonnull
    @Override
    public String getName() {
        // The component name JavaScript uses to find this native view.
        return "GMap";
    }


    /**
     * Codes 0 to 11 map to the methods below, and any other code is ignored. Each one assumes
     * onMapReady has already created the map and cluster managers.
     */
    @Override
    public void receiveCommand(MapView mapView, int commandType, @Nullable ReadableArray params) {
        super.receiveCommand(mapView, commandType, params);
        switch (commandType) {
            case 0:
                addMarkers(params);
                break;
            case 1:
                filterMarkersByName(params);
                break;
            case 2:
                filterRoverMarkersByStatus(params);
                break;
            case 3:
                filterStationMarkersByStatus(params);
                break;
            case 4:
                filterMarkersByType(params);
                break;
            case 5:
                refreshMarkersRovers(params);
                break;
            case 6:
                refreshMarkersStations(params);
                break;
            case 7:
                showStations(params);
                break;
            // Active rovers are framed only when location is unavailable, so that when location is
            // on the camera is left where the location handling put it.
            case 8:
                if (!checkLocationPermission()) {
                    showActiveRovers(params);
                }
                break;
            case 9:
                addBookmarks(params);
                break;
            case 10:
                triggerAutofollow(params);
                break;
            case 11:
                requestRoverAutofollow(params);
                break;
            default:
        }
    }
}
