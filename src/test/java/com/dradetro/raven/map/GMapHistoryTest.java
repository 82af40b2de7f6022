/*
 * Checks the history map view. A track command carries a header with a brand, followed by [lat,
 * lng] points. It should draw one polyline in the brand's colour, a highlight marker and one
 * marker every five points, and frame the track. A highlight command moves the marker to a point
 * index, and a snapshot command answers with a base64 PNG. A new track replaces the old one, and
 * dropping the view empties the map.
 */
package com.dradetro.raven.map;

import static com.dradetro.raven.JavaScriptSide.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dradetro.raven.JavaScriptSide;
import com.facebook.react.bridge.JavaOnlyArray;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GMapHistoryTest {

    /**
     * The polyline and pixel value expected for brand "raven".
     */
    private static final int RAVEN = 0xFF0072AB;

    /** A header with the brand, then twelve points going north-east. */
    private static Object[] track(JavaOnlyArray header) {
        // Thirteen slots: the header followed by twelve points, indexed 0 to 11.
        Object[] track = new Object[13];
        track[0] = header;
        for (int i = 0; i < 12; i++) {
            track[i + 1] = JavaOnlyArray.of(10 + i * 0.01, 20 + i * 0.02);
        }
        return track;
    }

    /**
     * point(i) equals track entry i + 1, so the asserts can name track points by their index.
     */
    private static LatLng point(int i) {
        return new LatLng(10 + i * 0.01, 20 + i * 0.02);
    }

    @Test
    public void drawsTheTrackInTheBrandColourAndHighlightsAPoint() {
        JavaScriptSide js = new JavaScriptSide("GMapHistory");
        assertEquals("onMapReady", js.events().get(0).getKey());

        js.send(0, track(JavaOnlyArray.of("raven")));
        Polyline line = js.map.getShapes(Polyline.class).get(0);
        assertEquals(RAVEN, line.getColor());
        assertEquals(2, line.getWidth(), 0);
        assertEquals(12, line.getPoints().size());
        List<Marker> markers = js.map.getShapes(Marker.class);
        // Markers 0 and 1 both sit on point 0, and markers 2 and 3 sit on points 5 and 10. Marker
        // 1 is the 36-pixel-wide highlight.
        assertEquals(List.of(point(0), point(0), point(5), point(10)),
                List.of(markers.get(1).getPosition(), markers.get(0).getPosition(),
                        markers.get(2).getPosition(), markers.get(3).getPosition()));
        assertEquals(36, markers.get(1).getIcon().getBitmap().getWidth());
        LatLngBounds visible = js.map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(point(0)) && visible.contains(point(11)));

        Marker highlight = markers.get(1);
        js.send(1, 7.0);
        assertEquals(point(7), highlight.getPosition());
        js.send(1, 12.0);
        // Index 12 is past the last point, 11, so the highlight stays on point 7.
        assertEquals(point(7), highlight.getPosition());

        // Dropping the view instance must remove every shape from the map.
        js.manager.onDropViewInstance(js.view);
        assertEquals(List.of(), js.map.getShapes(Object.class));
    }

    @Test
    public void unknownOrMissingBrandFallsBackToTheDefaultColourAndANewTrackReplacesTheOld() {
        JavaScriptSide js = new JavaScriptSide("GMapHistory");

        js.send(0, track(JavaOnlyArray.of("somebody")));
        // An unrecognised brand falls back to the default colour.
        assertEquals(0xFFFED300, js.map.getShapes(Polyline.class).get(0).getColor());
        // An empty header falls back to the same default. Only one polyline must remain, so the
        // earlier track is removed.
        js.send(0, JavaOnlyArray.of(), JavaOnlyArray.of(1.0, 2.0), JavaOnlyArray.of(1.1, 2.1));
        List<Polyline> lines = js.map.getShapes(Polyline.class);
        assertEquals(1, lines.size());
        assertEquals(0xFFFED300, lines.get(0).getColor());
        assertEquals(2, lines.get(0).getPoints().size());
        List<Marker> markers = js.map.getShapes(Marker.class);
        assertEquals(2, markers.size());
        // With two points, only point 0 gets markers: the highlight and the every-five marker.
        // Marker 1 sits at (1, 2).
        assertEquals(new LatLng(1, 2), markers.get(1).getPosition());
    }

    @Test
    public void snapshotIsAPngOfTheAskedSizeShowingTheTrack() {
        JavaScriptSide js = new JavaScriptSide("GMapHistory");
        js.send(0, track(JavaOnlyArray.of("raven")));
        // Lets the track framing finish before the snapshot is taken.
        idleFor(300);

        js.send(2, 200, 100);
        // The snapshot event arrives only after a further looper turn.
        idleFor(10);
        Map<String, Object> event = js.lastEvent("onSnapshotTaken");
        byte[] png = Base64.decode((String) event.get("base64"), Base64.DEFAULT);
        assertEquals(0x89, png[0] & 0xFF);
        // A PNG starts with the byte 0x89 followed by "PNG".
        assertEquals('P', png[1]);
        Bitmap snapshot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, snapshot.getWidth());
        assertEquals(100, snapshot.getHeight());
        int brandPixels = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                brandPixels += snapshot.getPixel(x, y) == RAVEN ? 1 : 0;
            }
        }
        // Only pixels exactly equal to the brand colour are counted, and more than 20 of them
        // means the track line was drawn into the snapshot.
        assertTrue("the track shows, " + brandPixels + " pixels", brandPixels > 20);
    }
}
