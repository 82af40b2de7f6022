/*
 * Draws every station as the same red pin labelled by its snippet, using a single item generator.
 * Clustering is held back until a group exceeds 1000 stations. No cluster hook is overridden, so
 * such large groups fall back to the library's default cluster icon.
 */
package com.dradetro.raven.map;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.dradetro.raven.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class CustomClusterRendererStationsRed extends DefaultClusterRenderer<MyCluster> {
    
    /**
     * Only an item generator exists here, since cluster icons are never customized.
     */
    public CustomIconGenerator mIconGeneratorItem;
    private Context mContext;

    
    public Bitmap markerBitmap;
    
    public CustomClusterRendererStationsRed(Context context, GoogleMap map, ClusterManager<MyCluster> clusterManager){
        super(context, map, clusterManager);
        this.mContext = context;

        mIconGeneratorItem = new CustomIconGenerator(this.mContext, R.layout.map_marker_item);
    }

    @Override
    protected void onBeforeClusterItemRendered(@NonNull MyCluster item, @NonNull MarkerOptions markerOptions) {
        // Status and machine type play no part here; every item gets station_red_marker.
        this.markerBitmap =  mIconGeneratorItem.makeIcon( item.snippet, R.drawable.station_red_marker, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.markerBitmap));
        markerOptions.anchor(0.5f, 1.0f);
        // The descriptor draws from the bitmap, so it is not recycled, the same as in the other
        // renderers.
        this.markerBitmap = null;
    }

    /**
     * A group of 1000 still shows 1000 separate pins, while 1001 becomes one cluster marker.
     */
    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster<MyCluster> cluster) {
        // Cluster only above 1000 items.
        return cluster.getSize() > 1000;
    }
}
