// Stand-in for the Google Maps SDK (its renderer and tiles cannot be had here): the callback that
// receives the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
