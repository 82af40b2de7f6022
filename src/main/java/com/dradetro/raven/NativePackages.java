/*
 * Registers this app's native UI with React Native. createViewManagers hands back three view
 * managers (GMap, GMapGeofences, GMapHistory) from each call, while createNativeModules returns an
 * empty list, so this package adds views but no callable modules.
 */
package com.dradetro.raven;

import com.dradetro.raven.map.GMap;
import com.dradetro.raven.map.GMapGeofences;
import com.dradetro.raven.map.GMapHistory;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativePackages implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new GMap(),
                new GMapGeofences(),
                new GMapHistory());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        return new ArrayList<>();
    }

}
