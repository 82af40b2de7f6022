// Stand-in for React Native's ReactContext. There is no JavaScript engine here: events emitted
// through the device event emitter are kept in order, and whoever plays the JavaScript side reads
// them with getEmittedEvents().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

  private final List<Map.Entry<String, Object>> mEmittedEvents = new ArrayList<>();
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) ->
        mEmittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
    // Casting to any other module interface throws here; React Native's proxies any JavaScript
    // module.
    return jsInterface.cast(emitter);
  }

  /** The events that reached the JavaScript side, oldest first: name and data. */
  public List<Map.Entry<String, Object>> getEmittedEvents() {
    return mEmittedEvents;
  }
}
