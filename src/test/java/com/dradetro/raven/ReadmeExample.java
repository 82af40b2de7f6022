/*
 * Stacks three map views in equal thirds of the content view and drives each one with commands. It
 * then prints the fleet view's events, each cut to 100 characters, and writes the whole window to
 * target/screenshot.png. The splash is hidden and the looper idled before the content height is
 * read, so the views are split from a laid-out height. Each idle before a projection read or the
 * next command lets camera moves and map callbacks settle. Nothing is asserted, so a failure shows
 * only as an exception.
 */
package com.dradetro.raven;

import static com.dradetro.raven.JavaScriptSide.idleFor;
import static com.dradetro.raven.JavaScriptSide.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyArray;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.devio.rn.splashscreen.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The README's start: launches the app, then does what its JavaScript side would do with the
 * three map views, prints the events they send back and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = JavaScriptSide.startApp();
        SplashScreen.hide(activity);
        idleFor(100);
        View root = activity.findViewById(android.R.id.content);
        // For example, a 900-pixel content view gives thirds of 300, and the views sit at tops 0,
        // 300 and 600.
        int third = root.getHeight() / 3;

        JavaScriptSide fleet = new JavaScriptSide(activity, "GMap", place(0, third));
        fleet.send(7, 0.0, 0.0, 5.0);
        fleet.send(0, JavaOnlyArray.of(5.0, 5.0, "tractor one", "r1", 4.0, true, 0.0),
                JavaOnlyArray.of(-3.0, -5.0, "digger", "r2", 5.0, true, 1.0),
                JavaOnlyArray.of(2.0, -4.0, "base north", "s1", 2.0, false, 0.0));
        // The markers appear only after later looper turns, so the test waits, for up to two
        // seconds, until all three show.
        idleUntil(() -> fleet.map.getShapes(Marker.class).size() == 3);
        fleet.send(1, "digger");
        idleFor(300);
        Point digger = fleet.map.getProjection().toScreenLocation(new LatLng(-3, -5));
        // The tap aims 10 pixels above the marker's projected position, the same offset GMapTest
        // uses to hit the tractor.
        fleet.tap(digger.x, digger.y - 10);

        JavaScriptSide geofences = new JavaScriptSide(activity, "GMapGeofences", place(third, third));
        geofences.send(8, JavaOnlyArray.of(45.0, 7.0), JavaOnlyArray.of(45.01, 7.02));
        idleFor(300);
        geofences.send(1, "polygon", "raven");
        geofences.drag(-40, 0);
        geofences.send(2, "raven");
        geofences.drag(40, 30);
        geofences.send(2, "raven");
        geofences.drag(40, -30);
        geofences.send(2, "raven");
        geofences.send(6);

        JavaScriptSide history = new JavaScriptSide(activity, "GMapHistory", place(2 * third, third));
        // Slot 0 holds the header with the brand, and slots 1 to 12 hold points stepping
        // north-east.
        Object[] track = new Object[13];
        track[0] = JavaOnlyArray.of("raven");
        for (int i = 1; i < track.length; i++) {
            // Odd points are nudged 0.001 further east, so the line zigzags. For example, i = 3
            // gives (45.003, 7.007) and i = 4 gives (45.004, 7.008).
            track[i] = JavaOnlyArray.of(45 + i * 0.001, 7 + i * 0.002 + (i % 2) * 0.001);
        }
        history.send(0, track);
        idleFor(300);
        history.send(2, 120, 60);
        idleFor(300);

        for (Map.Entry<String, Object> event : fleet.events()) {
            String data = String.valueOf(event.getValue());
            System.out.println("event " + event.getKey() + " "
                    + (data.length() > 100 ? data.substring(0, 100) + "..." : data));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot target/screenshot.png " + shot.getWidth() + "x" + shot.getHeight());
    }

    /**
     * The params are full width with top gravity, so the top margin alone sets where each view
     * starts.
     */
    private static FrameLayout.LayoutParams place(int top, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height, Gravity.TOP);
        params.topMargin = top;
        return params;
    }
}
