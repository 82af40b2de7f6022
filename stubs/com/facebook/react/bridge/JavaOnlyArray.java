// Stand-in for React Native's JavaOnlyArray: a JavaScript array as a plain Java list. A value of
// the wrong type throws ClassCastException, as React Native's arrays do.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {

  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.addAll(Arrays.asList(values));
    return array;
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) get(index);
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) get(index);
  }

  @Override
  public double getDouble(int index) {
    return ((Number) get(index)).doubleValue();
  }

  @Override
  public int getInt(int index) {
    return ((Number) get(index)).intValue();
  }

  @Override
  public String getString(int index) {
    return (String) get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(this);
  }

  public void pushDouble(double value) {
    add(value);
  }

  public void pushArray(ReadableArray array) {
    add(array);
  }
}
