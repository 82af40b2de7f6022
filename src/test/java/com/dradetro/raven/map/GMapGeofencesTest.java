/*
 * Checks the geofence map view. It covers drawing saved polygons, circles and bookmarks, and
 * clearing them. It covers building a polygon or circle under a centre pin by dragging the map and
 * confirming the shape into an onConfirmCreation event. It covers framing one point or several.
 * Each test starts its own app and view. The helpers turn command arrays into LatLng values and
 * read the camera target, which the pin tracks during drags.
 */
package com.dradetro.raven.map;

import static com.dradetro.raven.JavaScriptSide.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dradetro.raven.JavaScriptSide;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GMapGeofencesTest {

    private static JavaOnlyArray point(double lat, double lng) {
        return JavaOnlyArray.of(lat, lng);
    }

    private static LatLng target(JavaScriptSide js) {
        return js.map.getCameraPosition().target;
    }

    /**
     * Reads a [lat, lng] array, the form that event coordinates come back in.
     */
    private static LatLng latLng(ReadableArray point) {
        return new LatLng(point.getDouble(0), point.getDouble(1));
    }

    @Test
    public void drawsSavedPolygonsCirclesAndBookmarks() {
        JavaScriptSide js = new JavaScriptSide("GMapGeofences");
        // The first event that reaches JavaScript is onMapReady.
        assertEquals("onMapReady", js.events().get(0).getKey());

        // Each saved shape is sent as [points, kind, label]. Only the "field" polygon is expected
        // to get a label marker, placed at (1.5, 2), the centre of its 1..2 by 1..3 rectangle.
        js.send(0, JavaOnlyArray.of(JavaOnlyArray.of(point(1, 1), point(1, 3), point(2, 3), point(2, 1)), "field", "North"),
                JavaOnlyArray.of(JavaOnlyArray.of(point(5, 5), point(5, 6), point(6, 6)), "area", "Pond"));
        assertEquals(2, js.map.getShapes(Polygon.class).size());
        List<Marker> labels = js.map.getShapes(Marker.class);
        assertEquals(1, labels.size());
        assertEquals(new LatLng(1.5, 2), labels.get(0).getPosition());
        android.graphics.Bitmap label = labels.get(0).getIcon().getBitmap();
        assertEquals(0xFF2E7D32, label.getPixel(label.getWidth() / 2, 32));

        // The circle is sent as [centre, radius], and the radius is read back in metres.
        js.send(3, JavaOnlyArray.of(point(-3, -3), 2500.0));
        Circle circle = js.map.getShapes(Circle.class).get(0);
        assertEquals(new LatLng(-3, -3), circle.getCenter());
        assertEquals(2500, circle.getRadius(), 0);

        js.send(9, JavaOnlyArray.of(point(-1, 4), "WETLAND", "steyr"));
        // The bookmark is found by index as the second marker, after the label, so the order in
        // which markers are added matters here.
        Marker bookmark = js.map.getShapes(Marker.class).get(1);
        assertEquals(new LatLng(-1, 4), bookmark.getPosition());
        assertEquals(0xFFE20026, bookmark.getIcon().getBitmap().getPixel(25, 25));

        // After this command, no shape of any kind is left on the map.
        js.send(4);
        assertTrue(js.map.getShapes(Object.class).isEmpty());
    }

    @Test
    public void buildsAndConfirmsAPolygonUnderTheCentrePin() {
        JavaScriptSide js = new JavaScriptSide("GMapGeofences");

        // Polygon mode with brand "raven" shows a pin whose sampled pixel carries the value
        // GMapHistoryTest names RAVEN.
        js.send(1, "polygon", "raven");
        Marker pin = js.map.getShapes(Marker.class).get(0);
        assertEquals(0xFF0072AB, pin.getIcon().getBitmap().getPixel(17, 20));
        js.drag(60, 0);
        LatLng first = target(js);
        // The drag must have moved the camera off (0, 0), and the pin must sit exactly on the new
        // camera target.
        assertNotEquals(new LatLng(0, 0), first);
        assertEquals(first, pin.getPosition());

        js.send(2);
        js.send(6);
        // lastEvent throws when no such event exists, so this checks that confirming after a
        // single vertex sends the error event, and that it carries no data.
        assertNull(js.lastEvent("onConfirmCreationError"));

        js.drag(0, 60);
        js.send(2);
        js.drag(-60, 0);
        js.send(2);
        js.drag(0, -30);
        js.send(2);
        // Four vertices have been added by now. After this command the polygon is expected to keep
        // three points, with the first still at the start, and four markers to remain.
        js.send(5);
        assertEquals(3, js.map.getShapes(Polygon.class).get(0).getPoints().size());
        assertEquals(4, js.map.getShapes(Marker.class).size());
        js.send(6);

        Map<String, Object> created = js.lastEvent("onConfirmCreation");
        assertEquals("polygon", created.get("shape"));
        ReadableArray coords = (ReadableArray) created.get("coords");
        assertEquals(3, coords.size());
        assertEquals(first, latLng(coords.getArray(0)));
        List<LatLng> points = List.of(latLng(coords.getArray(0)), latLng(coords.getArray(1)), latLng(coords.getArray(2)));
        // computeArea returns square metres, and dividing by 10000 gives hectares. The event's
        // area must match this to within 1e-6.
        assertEquals(SphericalUtil.computeArea(points) / 10000, (Double) created.get("area"), 1e-6);
        assertTrue((Double) created.get("area") > 1000);

        // This command clears everything, including the pin.
        js.send(7);
        assertTrue(js.map.getShapes(Object.class).isEmpty());
    }

    @Test
    public void circleRadiusFollowsTheDragAndABookmarkConfirmsTheCentre() {
        JavaScriptSide js = new JavaScriptSide("GMapGeofences");

        js.send(1, "circle", "steyr");
        js.send(6);
        // Confirming a circle before its centre is set is expected to send the error event with
        // null data.
        assertNull(js.lastEvent("onConfirmCreationError"));
        js.send(2);
        // The centre is the camera target at the moment the centre is set.
        LatLng center = target(js);
        js.drag(0, 80);
        float[] distance = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, target(js).latitude, target(js).longitude, distance);
        Circle circle = js.map.getShapes(Circle.class).get(0);
        // The radius must equal the metre distance from the centre to the new camera target, to
        // within one millimetre.
        assertEquals(distance[0], circle.getRadius(), 0.001);
        assertTrue(circle.getRadius() > 1000);
        js.send(6);

        Map<String, Object> created = js.lastEvent("onConfirmCreation");
        assertEquals("circle", created.get("shape"));
        ReadableArray coords = (ReadableArray) created.get("coords");
        assertEquals(center, latLng(coords.getArray(0)));
        assertEquals(circle.getRadius(), coords.getDouble(1), 0);
        js.drag(0, 80);
        // After confirmation, further drags must leave the radius unchanged.
        assertEquals(coords.getDouble(1), circle.getRadius(), 0);

        js.send(7);
        js.send(1, "bookmark", "rtk");
        js.send(6);
        created = js.lastEvent("onConfirmCreation");
        assertEquals("bookmark", created.get("shape"));
        // A bookmark confirms a single [lat, lng] pair at the current camera target.
        assertEquals(target(js), latLng((ReadableArray) created.get("coords")));
    }

    @Test
    public void showGeofencesCentresOnePointOrFramesSeveral() {
        JavaScriptSide js = new JavaScriptSide("GMapGeofences");

        js.send(8, point(12, 34));
        assertEquals(new LatLng(12, 34), target(js));
        // A single point is centred at zoom 4. GMap uses zoom 6 for the same case.
        assertEquals(4, js.map.getCameraPosition().zoom, 0);

        js.send(8, point(10, 10), point(11, 14), point(9, 12));
        // The camera update is given time to finish before the visible region is read.
        idleFor(300);
        LatLngBounds visible = js.map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(10, 10)) && visible.contains(new LatLng(11, 14))
                && visible.contains(new LatLng(9, 12)));
        assertTrue(js.map.getCameraPosition().zoom > 6);
    }
}
