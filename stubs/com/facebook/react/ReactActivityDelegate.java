// Stand-in for React Native's ReactActivityDelegate: creates the root view, starts the main
// component in it and makes it the activity's content.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(mActivity);
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
  }

  protected void onCreate(Bundle savedInstanceState) {
    // This runs even for a null name, while React Native's skips loading then.
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(
        getReactNativeHost().getReactInstanceManager(), mMainComponentName, null);
    mActivity.setContentView(rootView);
  }

  protected void onResume() {
    getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
  }
}
