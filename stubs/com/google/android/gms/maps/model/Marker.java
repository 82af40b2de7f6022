// Stand-in for the Google Maps SDK's Marker: its icon drawn at its anchor and turned by its
// rotation about the anchor.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {

    private final List<Object> map;
    private final BitmapDescriptor icon;
    private final String title;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private LatLng position;
    private float rotation;
    private boolean visible = true;

    public Marker(MarkerOptions options, List<Object> map) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        map.remove(this);
    }

    public void draw(Canvas canvas, Projection projection) {
        // A marker with no icon is neither drawn nor hit in this stub, while the SDK shows its
        // default marker then.
        if (!visible || icon == null) {
            return;
        }
        RectF area = iconArea(projection);
        canvas.save();
        canvas.rotate(rotation, area.left + anchorU * area.width(), area.top + anchorV * area.height());
        canvas.drawBitmap(icon.bitmap, area.left, area.top, null);
        canvas.restore();
    }

    /** Whether the point of the screen lies on the icon. */
    public boolean hits(Projection projection, float x, float y) {
        return icon != null && iconArea(projection).contains(x, y);
    }

    /** Where the icon lies on the screen before its rotation, its anchor on the position. */
    private RectF iconArea(Projection projection) {
        Point point = projection.toScreenLocation(position);
        float left = point.x - anchorU * icon.bitmap.getWidth();
        float top = point.y - anchorV * icon.bitmap.getHeight();
        return new RectF(left, top, left + icon.bitmap.getWidth(), top + icon.bitmap.getHeight());
    }
}
