// Stand-in for the Google Maps SDK's Circle: its radius in metres drawn at the scale of its centre.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Circle {

    private static final double EARTH_RADIUS = 6371009;

    private final List<Object> map;
    private final CircleOptions options;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, List<Object> map) {
        this.map = map;
        this.options = options;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.remove(this);
    }

    public void draw(Canvas canvas, Projection projection) {
        Point middle = projection.toScreenLocation(center);
        // The pixel radius is the distance up to the point due north, so this stub draws a flat
        // screen circle, where the SDK draws a circle on the earth's surface.
        Point north = projection.toScreenLocation(
                new LatLng(center.latitude + Math.toDegrees(radius / EARTH_RADIUS), center.longitude));
        float pixels = middle.y - north.y;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(options.fillColor);
        canvas.drawCircle(middle.x, middle.y, pixels, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.strokeWidth);
        paint.setColor(options.strokeColor);
        canvas.drawCircle(middle.x, middle.y, pixels, paint);
    }
}
