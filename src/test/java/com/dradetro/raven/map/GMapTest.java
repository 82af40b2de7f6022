/*
 * Checks the fleet map view end to end. It covers map setup and clustered rover and station
 * markers with icons coloured by status. It covers filtering by name, status and type, replaced
 * data that shows only after a later camera command, camera framing, bookmarks gated by zoom,
 * rover autofollow, and taps sent to JavaScript. It covers a location marker driven by simulated
 * fixes and the rotation vector sensor, including the permission request. Markers are identified
 * by titles of the form id//icon, and null titles are treated as clusters. fleetMap gives most
 * tests a settled map at zoom 5 around (0, 0).
 */
package com.dradetro.raven.map;

import static com.dradetro.raven.JavaScriptSide.idleFor;
import static com.dradetro.raven.JavaScriptSide.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.dradetro.raven.JavaScriptSide;
import com.dradetro.raven.MainActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GMapTest {

    private static final int GREEN = 0xFF2E7D32;
    private static final int YELLOW = 0xFFF9A825;
    private static final int RED = 0xFFC62828;
    private static final int BLUE = 0xFF1565C0;

    /**
     * Marker rows are [lat, lng, name, id, status, flag, type]. The flag is true in rover rows,
     * and station rows set it false with type 0.
     */
    static JavaOnlyArray rover(double lat, double lng, String name, String id, double status, double type) {
        return JavaOnlyArray.of(lat, lng, name, id, status, true, type);
    }

    static JavaOnlyArray station(double lat, double lng, String name, String id, double status) {
        return JavaOnlyArray.of(lat, lng, name, id, status, false, 0.0);
    }

    static JavaOnlyArray rovers() {
        // The three "combine" rovers lie 0.01 degrees apart near (-5, -5), and fleetMap expects
        // them to show as one cluster at zoom 5. Digger is the only rover with status 5.
        return JavaOnlyArray.of(
                rover(5, 5, "tractor one", "r1", 4, 0),
                rover(5, -5, "digger", "r2", 5, 1),
                rover(-5, -5, "combine a", "r3", 4, 2),
                rover(-5.01, -5.01, "combine b", "r4", 4, 2),
                rover(-5.02, -5.02, "combine c", "r5", 4, 2));
    }

    static JavaOnlyArray fleet() {
        JavaOnlyArray fleet = rovers();
        fleet.add(station(0, 5, "base north", "s1", 2));
        fleet.add(station(-5, 5, "base south", "s2", 1));
        fleet.add(station(0, -5, "base down", "s3", 0));
        return fleet;
    }

    /** The fleet map at zoom 5 around (0, 0) with the fleet on it, location not allowed. */
    private static JavaScriptSide fleetMap() throws InterruptedException {
        JavaScriptSide js = new JavaScriptSide("GMap");
        js.send(7, 0.0, 0.0, 5.0);
        idleFor(300);
        js.send(0, fleet().toArray());
        // The icon part of a title depends on status. For example, s3 with status 0 is expected as
        // station_red, while s1 and s2 show as station.
        awaitTitles(js, "cluster", "r1//rover", "r2//rover", "s1//station", "s2//station", "s3//station_red");
        return js;
    }

    /** Titles of the visible markers, "cluster N" for a cluster of N, sorted. */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getShapes(Marker.class)) {
            if (marker.isVisible()) {
                // A marker without a title counts as a cluster.
                titles.add(marker.getTitle() == null ? "cluster" : marker.getTitle());
            }
        }
        Collections.sort(titles);
        return titles;
    }

    /** Waits for the clusterers to show these markers, then checks that they do. */
    static void awaitTitles(JavaScriptSide js, String... expected) throws InterruptedException {
        // idleUntil gives up quietly after two seconds, so the assert that follows is what reports
        // a mismatch.
        idleUntil(() -> titles(js.map).equals(List.of(expected)));
        assertEquals(List.of(expected), titles(js.map));
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getShapes(Marker.class)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // The failure message lists the visible titles, to show what was there instead.
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    static int iconPixel(Marker marker, int x, int y) {
        return marker.getIcon().getBitmap().getPixel(x, y);
    }

    @Test
    public void readyMapIsHybridWithoutTiltOrRotate() {
        JavaScriptSide js = new JavaScriptSide("GMap");

        assertEquals("onMapReady", js.events().get(0).getKey());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, js.map.getMapType());
        assertFalse(js.map.getUiSettings().isTiltGesturesEnabled());
        // The ready map is expected to be hybrid, with tilt and rotate gestures turned off.
        assertFalse(js.map.getUiSettings().isRotateGesturesEnabled());
    }

    @Test
    public void addMarkersClustersAndDrawsEachRendererIcon() throws InterruptedException {
        JavaScriptSide js = fleetMap();

        assertEquals(GREEN, iconPixel(marker(js.map, "r1//rover"), 32, 32));
        assertEquals(YELLOW, iconPixel(marker(js.map, "r2//rover"), 32, 32));
        assertEquals(BLUE, iconPixel(marker(js.map, "s1//station"), 24, 20));
        assertEquals(YELLOW, iconPixel(marker(js.map, "s2//station"), 24, 20));
        assertEquals(RED, iconPixel(marker(js.map, "s3//station_red"), 24, 20));

        Marker cluster = null;
        for (Marker marker : js.map.getShapes(Marker.class)) {
            if (marker.getTitle() == null) {
                cluster = marker;
            }
        }
        // The cluster is expected within 0.01 of -5.01, the middle of its members at -5, -5.01 and
        // -5.02.
        assertEquals(-5.01, cluster.getPosition().latitude, 0.01);
        Bitmap icon = cluster.getIcon().getBitmap();
        assertEquals(0xFFEF6C00, icon.getPixel(32, 6));
        int countPixels = 0;
        for (int x = 16; x < 48; x++) {
            for (int y = 16; y < 48; y++) {
                countPixels += icon.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        // Counts pure white pixels in the central 32 by 32 square, where the cluster count is
        // drawn.
        assertTrue("the count is written on the cluster", countPixels > 10);
    }

    @Test
    public void filtersByNameStatusAndType() throws InterruptedException {
        JavaScriptSide js = fleetMap();

        js.send(2, 4.0);
        // Status 4 leaves out r2, the one rover with status 5, while all three stations stay.
        awaitTitles(js, "cluster", "r1//rover", "s1//station", "s2//station", "s3//station_red");

        js.send(3, 2.0);
        // Sending 2 through the next command drops s2 (status 1) and s3 (status 0) and keeps s1
        // (status 2). r2 stays hidden, so the earlier filter still holds.
        awaitTitles(js, "cluster", "r1//rover", "s1//station");

        js.send(4, "station");
        // Type "station" leaves only s1 under both status filters. The cluster and r1 go.
        awaitTitles(js, "s1//station");

        js.send(4, "all");
        js.send(1, "tractor");
        awaitTitles(js, "r1//rover");
        CameraPosition camera = js.map.getCameraPosition();
        assertEquals(new LatLng(5, 5), camera.target);
        // "all" lifts the type filter, and the name search "tractor" then keeps r1 alone and moves
        // the camera onto it at zoom 8.
        assertEquals(8, camera.zoom, 0);
    }

    @Test
    public void replacedRoversAndStationsShowAtTheNextRefresh() throws InterruptedException {
        JavaScriptSide js = fleetMap();

        js.send(5, rover(2, 2, "grader", "r9", 4, 4));
        js.send(6, station(-2, 2, "base east", "s9", 0));
        idleFor(100);
        // Replaced rows do not show at once: after 100 ms the old r1 is still visible.
        assertTrue(titles(js.map).contains("r1//rover"));

        js.send(7, 0.0, 0.0, 5.0);
        // After the next camera command only the new rows show, so the old fleet was replaced
        // rather than merged.
        awaitTitles(js, "r9//rover", "s9//station_red");
    }

    @Test
    public void cameraCommandsMoveToStationsAndFrameRovers() {
        JavaScriptSide js = new JavaScriptSide("GMap");

        js.send(7, 40.0, -3.0, 9.0);
        assertEquals(new LatLng(40, -3), js.map.getCameraPosition().target);
        assertEquals(9, js.map.getCameraPosition().zoom, 0);

        js.send(8, JavaOnlyArray.of(1.0, 1.0), JavaOnlyArray.of(3.0, 5.0));
        LatLngBounds visible = js.map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(1, 1)) && visible.contains(new LatLng(3, 5)));
        // Framing (1, 1) and (3, 5) centres the camera near longitude 3, midway between 1 and 5.
        assertEquals(3, js.map.getCameraPosition().target.longitude, 0.01);
        assertTrue(js.map.getCameraPosition().zoom > 5);

        js.send(8, JavaOnlyArray.of(-7.0, 12.0));
        assertEquals(new LatLng(-7, 12), js.map.getCameraPosition().target);
        // A single point is centred at zoom 6.
        assertEquals(6, js.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void bookmarksShowOnlyAboveZoom16WithIconByBrandAndType() {
        JavaScriptSide js = new JavaScriptSide("GMap");

        js.send(9, JavaOnlyArray.of(JavaOnlyArray.of(1.0, 1.0), "PYLON", "raven"),
                JavaOnlyArray.of(JavaOnlyArray.of(1.0, 1.001), "ROCK", "somebody"));
        List<Marker> bookmarks = js.map.getShapes(Marker.class);
        assertEquals(0xFF0072AB, iconPixel(bookmarks.get(0), 25, 30));
        assertEquals(0xFFFED300, iconPixel(bookmarks.get(1), 25, 25));
        // No bookmark is visible at the starting zoom, so the visible title list is empty.
        assertEquals(List.of(), titles(js.map));

        js.send(7, 1.0, 1.0, 17.0);
        assertEquals(List.of("cluster", "cluster"), titles(js.map));

        js.send(7, 1.0, 1.0, 16.0);
        // Both bookmarks show at zoom 17 and are untitled, so titles() lists them as clusters. At
        // exactly 16 they are hidden again, so zoom 16 itself does not show them.
        assertEquals(List.of(), titles(js.map));
    }

    @Test
    public void autofollowKeepsTheCameraOnTheRover() throws InterruptedException {
        JavaScriptSide js = fleetMap();

        js.send(10, "digger");
        js.send(11);
        // Starting autofollow for the chosen name sends onRoverAutofollow with that name.
        assertEquals(Map.of("roverName", "digger"), js.lastEvent("onRoverAutofollow"));

        js.send(7, 0.0, 0.0, 6.0);
        idleFor(700);
        assertEquals(new LatLng(5, -5), js.map.getCameraPosition().target);
        // The camera command to (0, 0) at zoom 6 keeps its zoom, but the camera is expected back
        // on digger at (5, -5) within 700 ms.
        assertEquals(6, js.map.getCameraPosition().zoom, 0);

        js.send(5, rover(5.5, -4, "digger", "r2", 5, 1));
        idleFor(700);
        // A new position for digger moves the followed camera along with it.
        assertEquals(new LatLng(5.5, -4), js.map.getCameraPosition().target);
    }

    @Test
    public void tapsReachJavaScript() throws InterruptedException {
        JavaScriptSide js = fleetMap();

        js.tap(js.view.getWidth() / 2f, js.view.getHeight() / 2f);
        // A tap on an empty spot must make onTapMap the latest event.
        assertEquals("onTapMap", js.events().get(js.events().size() - 1).getKey());

        Point tractor = js.map.getProjection().toScreenLocation(new LatLng(5, 5));
        js.tap(tractor.x, tractor.y - 10);
        // Tapping 10 pixels above the tractor's position sends its id and the type "rover".
        assertEquals(Map.of("id", "r1", "type", "rover"), js.lastEvent("onTapMarker"));
    }

    /**
     * Builds a GPS fix stamped with the current wall-clock time and elapsed realtime.
     */
    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Location allowed and on, with a last known location and a rotation vector sensor. */
    private static Sensor allowLocation(MainActivity activity) {
        // Grants fine location, turns on location and the GPS provider, gives a last known fix at
        // (45, 7) and adds a rotation vector sensor.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(45, 7));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(activity.getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    @Test
    public void headingIsRoundedHalfUpOnTheDecimalText() {
        assertEquals(12.35f, GMap.round(12.345, 2), 0);
        // 12.345 as a double is slightly below 12.345, so rounding the binary value would give
        // 12.34. -0.005 going to -0.01 shows that ties round away from zero, where Math.round
        // would give zero.
        assertEquals(-0.01f, GMap.round(-0.005, 2), 0);
    }

    @Test
    public void locationMarkerFollowsLocationAndCompass() throws InterruptedException {
        MainActivity activity = JavaScriptSide.startApp();
        Sensor sensor = allowLocation(activity);
        JavaScriptSide js = new JavaScriptSide(activity, "GMap", new FrameLayout.LayoutParams(-1, -1));
        idleUntil(() -> !js.map.getShapes(Marker.class).isEmpty());

        Marker me = marker(js.map, "locationMarker");
        assertEquals(new LatLng(45, 7), me.getPosition());
        assertEquals(new LatLng(45, 7), js.map.getCameraPosition().target);
        // With location allowed, the marker and the camera start on the last known fix at zoom 6.
        assertEquals(6, js.map.getCameraPosition().zoom, 0);

        js.send(8, JavaOnlyArray.of(1.0, 1.0), JavaOnlyArray.of(3.0, 5.0));
        // While location is shown, the framing command is expected to leave the camera on the fix.
        assertEquals(new LatLng(45, 7), js.map.getCameraPosition().target);

        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location(45.5, 7.5));
        idleFor(10);
        assertEquals(new LatLng(45.5, 7.5), me.getPosition());
        // A new fix moves the marker but not the camera until the marker has been tapped.
        assertEquals(new LatLng(45, 7), js.map.getCameraPosition().target);

        // A rotation of -90 degrees about the vertical axis faces the device east.
        float half = (float) Math.sin(Math.toRadians(-45));
        // The rotation vector holds axis times sin(θ / 2), so z = sin(-45°) describes θ = -90°,
        // and the bearing of 90 becomes the marker's rotation.
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, half}).build());
        assertEquals(90, me.getRotation(), 0.01);

        Point point = js.map.getProjection().toScreenLocation(me.getPosition());
        js.tap(point.x, point.y);
        assertEquals(new LatLng(45.5, 7.5), js.map.getCameraPosition().target);
        // Tapping the location marker centres the camera on it at zoom 16.
        assertEquals(16, js.map.getCameraPosition().zoom, 0);
        idleFor(2000);
        shadowOf(locationManager).simulateLocation(location(45.501, 7.501));
        idleFor(10);
        // While following, a new fix recentres the camera on it.
        assertEquals(new LatLng(45.501, 7.501), js.map.getCameraPosition().target);

        js.drag(40, 0);
        LatLng dragged = js.map.getCameraPosition().target;
        idleFor(2000);
        shadowOf(locationManager).simulateLocation(location(45.502, 7.502));
        idleFor(10);
        // Dragging the map stops the following, so a later fix leaves the camera where the drag
        // put it.
        assertEquals(dragged, js.map.getCameraPosition().target);

        js.manager.onDropViewInstance(js.view);
        idleFor(2000);
        shadowOf(locationManager).simulateLocation(location(46, 8));
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, 0}).build());
        idleFor(10);
        assertEquals(new LatLng(45.502, 7.502), me.getPosition());
        // After the view is dropped, neither a new fix nor a new sensor reading changes the
        // marker. It keeps its last position and its rotation of 90.
        assertEquals(90, me.getRotation(), 0.01);
    }

    @Test
    public void withoutPermissionTheActivityIsAskedAndAGrantStartsLocation() throws InterruptedException {
        JavaScriptSide js = new JavaScriptSide("GMap");

        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(shadowOf(js.activity).getLastRequestedPermission().requestedPermissions));
        // Without the permission, the activity is asked for fine location and no marker is drawn.
        assertTrue(js.map.getShapes(Marker.class).isEmpty());

        allowLocation(js.activity);
        js.activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> !js.map.getShapes(Marker.class).isEmpty());
        // Delivering a grant to the activity is expected to start location for the view, which
        // draws the marker at the last known fix.
        assertEquals(new LatLng(45, 7), marker(js.map, "locationMarker").getPosition());
    }
}
