// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only, for whoever checks the map: the icon as drawn. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
