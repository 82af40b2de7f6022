// Stand-in for react-native-gesture-handler's root view; its gesture handling lives in JavaScript
// and native code that React Native needs, which cannot run here.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {

  public RNGestureHandlerEnabledRootView(Context context) {
    super(context);
  }
}
