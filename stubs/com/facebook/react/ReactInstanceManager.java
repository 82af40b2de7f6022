// Stand-in for React Native's ReactInstanceManager. There is no JavaScript engine here: it holds the
// packages and one React context, whose emitted events are what the JavaScript side receives.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

  private final List<ReactPackage> mPackages;
  private final ReactApplicationContext mReactContext;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mPackages = packages;
    mReactContext = new ReactApplicationContext(applicationContext);
  }

  public List<ReactPackage> getPackages() {
    return mPackages;
  }

  /**
   * This is never null here; React Native's gives null until the JavaScript bundle has loaded.
   */
  public ReactContext getCurrentReactContext() {
    return mReactContext;
  }

  public void onHostResume(Activity activity) {
    mReactContext.onHostResume(activity);
  }

  public List<ViewManager> createAllViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    return viewManagers;
  }
}
