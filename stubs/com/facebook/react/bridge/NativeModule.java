// Stand-in for React Native's NativeModule: a module that JavaScript can call.
package com.facebook.react.bridge;

/**
 * There is no getName() here, which React Native's NativeModule requires.
 */
public interface NativeModule {
}
