/*
 * Starts the activity under Robolectric and checks in one test what launch sets up. It expects a
 * splash dialog that is showing, with its content's first child painted in a fixed colour. It
 * expects a gesture-handler root view that loads the JavaScript module "dradeTro". It expects a
 * React host whose first package is NativePackages and whose view managers come in a fixed list.
 */
package com.dradetro.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenRootViewWithTheMapPackage() {
        // setup() takes the activity through create, start, resume and visible, so the splash
        // dialog and the root view exist before the asserts read them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup splashContent = splash.findViewById(android.R.id.content);
        assertEquals(0xFF1565C0, ((ColorDrawable) splashContent.getChildAt(0).getBackground()).getColor());

        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof RNGestureHandlerEnabledRootView);
        assertEquals("dradeTro", root.getJSModuleName());

        ReactInstanceManager host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        assertTrue(host.getPackages().get(0) instanceof NativePackages);
        ReactApplicationContext context = (ReactApplicationContext) host.getCurrentReactContext();
        List<String> names = new ArrayList<>();
        for (ViewManager manager : host.createAllViewManagers(context)) {
            names.add(manager.getName());
        }
        // The names must come back in exactly this order, so adding a view manager or reordering
        // the package's list fails here.
        assertEquals(List.of("GMap", "GMapGeofences", "GMapHistory"), names);
        // NativePackages is expected to contribute view managers only, with no native modules.
        assertTrue(new NativePackages().createNativeModules(context).isEmpty());
        // Once setup() returns, the React context must already be bound to this activity.
        assertEquals(activity, context.getCurrentActivity());
    }
}
