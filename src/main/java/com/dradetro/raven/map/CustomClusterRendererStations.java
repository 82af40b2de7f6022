/*
 * Renders weather-station style markers with the same two-generator scheme as the rover renderer.
 * Groups of three or more become a cluster_stations icon labelled with the count and centered on
 * the group. Single stations get a pin whose color comes from status and whose text is the
 * snippet. The bitmap fields hold an icon only during a callback.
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

public class CustomClusterRendererStations extends DefaultClusterRenderer<MyCluster> {

    public CustomIconGenerator mIconGeneratorCluster;
    public CustomIconGenerator mIconGeneratorItem;

    private Context mContext;

    public Bitmap clusterBitmap;
    public Bitmap markerBitmap;
    
    public CustomClusterRendererStations(Context context, GoogleMap map, ClusterManager<MyCluster> clusterManager){
        super(context, map, clusterManager);
        this.mContext = context;

        mIconGeneratorItem = new CustomIconGenerator(this.mContext, R.layout.map_marker_item);
        mIconGeneratorCluster = new CustomIconGenerator(this.mContext, R.layout.map_marker_cluster);
    }

    @Override
    protected void onBeforeClusterRendered(@NonNull Cluster<MyCluster> cluster, @NonNull MarkerOptions markerOptions) {
        // A cluster of 12 stations, for example, is labelled "12".
        this.clusterBitmap = mIconGeneratorCluster.makeIcon( String.valueOf(cluster.getSize()), R.drawable.cluster_stations, true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterBitmap));
        markerOptions.anchor(0.5f, 0.5f);
        // The descriptor draws from the bitmap, so it is not recycled while the marker shows it.
        this.clusterBitmap = null;
    }

    /**
     * Two stations at one spot render as two separate pins.
     */
    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster<MyCluster> cluster) {
        // Cluster only when more than two items overlap.
        return cluster.getSize() > 2;
    }

    @Override
    protected void onBeforeClusterItemRendered(@NonNull MyCluster item, @NonNull MarkerOptions markerOptions) {
        // The marker is blue unless status is 1. Status 2 and any other value, such as 0 or 3,
        // keep the blue marker, and status 1 turns it yellow.
        Integer iconItem = R.drawable.station_blue_marker;
        if (item.status == 2) {
            iconItem = R.drawable.station_blue_marker;
        } else if (item.status == 1) {
            iconItem = R.drawable.station_yellow_marker;
        }

        this.markerBitmap =  mIconGeneratorItem.makeIcon( item.snippet, iconItem, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.markerBitmap));
        // The bottom-center anchor puts the pin tip on the station's position.
        markerOptions.anchor(0.5f, 1.0f);
        this.markerBitmap = null;
    }
}
