// Stand-in for the Google Maps SDK's CameraUpdateFactory, on the Web Mercator projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> new CameraPosition(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    /** The largest zoom that shows the bounds inside the view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int width = map.view.getWidth() - 2 * padding;
            int height = map.view.getHeight() - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double spanX = east >= west ? east - west : east + 1 - west;
            double scale = Math.min(width / spanX, height / (south - north));
            // Zoom is capped at 21 and has no lower bound here, while the public map keeps the
            // camera between its own minimum and maximum zoom levels.
            float zoom = (float) Math.min(MAX_ZOOM, Math.log(scale / Projection.TILE_SIZE) / Math.log(2));
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + spanX / 2) * 360 - 180);
            return new CameraPosition(center, zoom);
        });
    }
}
