package com.dradetro.raven;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.devio.rn.splashscreen.SplashScreen;

/**
 * React Native activity hosting the JavaScript app; the splash screen is shown before the React
 * host starts.
 */
public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is
   * used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the name the JavaScript side registers with AppRegistry, or no component is
    // rendered.
    return "dradeTro";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, built on
   * {@link DefaultReactActivityDelegate} with a gesture-handler-enabled root view.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The anonymous subclass only swaps the root view; Fabric stays on or off per the New
    // Architecture entry point.
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.getFabricEnabled()
         ) {
          @Override
          protected ReactRootView createRootView() {
           // Gesture handling needs this root view type; a plain root view would leave gesture
           // handlers without touch events.
           return new RNGestureHandlerEnabledRootView(MainActivity.this);
          }
    };
  }

  @Override
protected void onCreate(Bundle savedInstanceState) {
     // Shown before super.onCreate so the splash covers the time React needs to start up.
     SplashScreen.show(this);
    super.onCreate(savedInstanceState);
}
}
