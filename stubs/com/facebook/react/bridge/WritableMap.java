// Stand-in for React Native's WritableMap: an object built in Java for JavaScript.
package com.facebook.react.bridge;

public interface WritableMap {

  void putArray(String key, ReadableArray value);

  void putDouble(String key, double value);

  void putString(String key, String value);
}
