/*
 * Static hook taking a context and instance manager; its body does nothing.
 */
package com.dradetro.raven;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {


    }
}
