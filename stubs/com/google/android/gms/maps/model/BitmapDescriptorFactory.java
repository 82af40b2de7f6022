// Stand-in for the Google Maps SDK's BitmapDescriptorFactory. As in the SDK, the icon draws from
// the caller's bitmap itself, so that bitmap must stay unrecycled while a marker shows it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Unlike the SDK, works before maps initialize.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
