package com.dradetro.raven.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetro.raven.R;

/**
 * Draws a marker icon from a layout: an item shows its drawable with the label beside it, a
 * cluster shows its count on the drawable.
 */
public class CustomIconGenerator {

    private final View view;
    private final TextView textView;
    private final ImageView iconView;

    public CustomIconGenerator(Context context, int layout) {
        view = LayoutInflater.from(context).inflate(layout, null);
        // A root inflated without a parent has no layout params, which a text change needs.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = view.findViewById(R.id.text);
        iconView = view.findViewById(R.id.icon);
    }

    /**
     * The drawable goes behind the text for a cluster (the count sits on it) and into the icon
     * view otherwise. The same views are reused, so the one not set this time keeps its earlier
     * drawable.
     */
    public Bitmap makeIcon(String text, int drawable, boolean cluster) {
        if (cluster) {
            textView.setBackgroundResource(drawable);
        } else {
            iconView.setImageResource(drawable);
        }
        textView.setText(text);

        // UNSPECIFIED lets the layout take its natural size, and the bitmap is exactly that size,
        // so a longer label gives a wider icon.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
