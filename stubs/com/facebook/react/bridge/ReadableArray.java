// Stand-in for React Native's ReadableArray: an array that came from JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * This lacks getMap, getType and isNull, which React Native's declares.
 */
public interface ReadableArray {

  int size();

  ReadableArray getArray(int index);

  boolean getBoolean(int index);

  double getDouble(int index);

  int getInt(int index);

  String getString(int index);

  ArrayList<Object> toArrayList();
}
