// Stand-in for the Google Maps SDK's Polyline: a line through its points, black and 10 pixels wide
// until told otherwise.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Object> map;
    private final List<LatLng> points;
    private int color = 0xFF000000;
    private float width = 10;

    public Polyline(PolylineOptions options, List<Object> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void draw(Canvas canvas, Projection projection) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        // Each segment is drawn on its own, so wide lines get notched corners where the SDK joins
        // segments mitred by default.
        for (int i = 1; i < points.size(); i++) {
            Point from = projection.toScreenLocation(points.get(i - 1));
            Point to = projection.toScreenLocation(points.get(i));
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
    }
}
