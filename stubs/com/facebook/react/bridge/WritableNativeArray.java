// Stand-in for React Native's WritableNativeArray: an array built in Java for JavaScript.
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
}
