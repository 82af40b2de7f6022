// Stand-in for React Native's ViewManager: creates a native view for JavaScript and receives the
// commands that JavaScript sends to it; told when JavaScript drops the view.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

public abstract class ViewManager<T extends View> {

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {
  }

  public void onDropViewInstance(T view) {
  }
}
