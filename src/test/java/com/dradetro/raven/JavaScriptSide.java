package com.dradetro.raven;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the JavaScript app's part for one map view, since React Native cannot run here: takes the
 * view manager from the running app's React host, creates its view in the root view, sends it
 * commands and reads the events that reach JavaScript.
 */
public final class JavaScriptSide {

    public final MainActivity activity;
    public final ReactApplicationContext reactContext;
    public final ViewManager<MapView> manager;
    public final MapView view;
    public GoogleMap map;

    public static MainActivity startApp() {
        // setup takes the activity through create, start and resume, so the React host and its
        // current context exist before a view manager is looked up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public JavaScriptSide(String managerName) {
        this(startApp(), managerName, new FrameLayout.LayoutParams(-1, -1));
    }

    @SuppressWarnings("unchecked")
    public JavaScriptSide(MainActivity activity, String managerName, FrameLayout.LayoutParams layout) {
        this.activity = activity;
        ReactInstanceManager host = ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        reactContext = (ReactApplicationContext) host.getCurrentReactContext();
        ViewManager<MapView> found = null;
        // The last manager with a matching name wins. An unknown name leaves manager null, and
        // createView below then fails.
        for (ViewManager candidate : host.createAllViewManagers(reactContext)) {
            if (candidate.getName().equals(managerName)) {
                found = candidate;
            }
        }
        manager = found;
        view = manager.createView(new ThemedReactContext(reactContext, activity));
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view, layout);
        // map stays null until the looper runs this callback, which is why the constructor idles.
        view.getMapAsync(ready -> map = ready);
        // 100 ms lets the ready callback and the onMapReady event run before any command is sent.
        idleFor(100);
    }

    public void send(int commandId, Object... args) {
        manager.receiveCommand(view, commandId, JavaOnlyArray.of(args));
    }

    public List<Map.Entry<String, Object>> events() {
        return reactContext.getEmittedEvents();
    }

    /** The data of the latest event of that name; fails when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T lastEvent(String name) {
        // Searches from the end, so a repeated event gives its newest data.
        for (int i = events().size() - 1; i >= 0; i--) {
            if (events().get(i).getKey().equals(name)) {
                return (T) events().get(i).getValue();
            }
        }
        throw new AssertionError("no event " + name + " in " + events());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, 10 ms at a time, until the condition holds or two seconds passed. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 steps of 10 ms is about two seconds. On timeout it returns quietly, so callers must
        // assert the condition themselves. The sleep also lets real time pass for work on other
        // threads.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(10);
            Thread.sleep(10);
        }
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Drags the map from its centre by the given pixels, in steps as a finger would. */
    public void drag(float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            // Four equal moves: dx = 60 gives x offsets of 15, 30, 45 and 60.
            touch(MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        idleFor(10);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has finished with it.
        event.recycle();
    }
}
