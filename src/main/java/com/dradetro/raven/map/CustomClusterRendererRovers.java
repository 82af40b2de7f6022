/*
 * Renders rover markers for a Google map through the maps-utils clustering library.
 * DefaultClusterRenderer first asks shouldRenderAsCluster whether a group draws as one icon, then
 * calls onBeforeClusterRendered or onBeforeClusterItemRendered to fill the MarkerOptions before
 * the marker is added. Icons come from two CustomIconGenerator instances built in the constructor,
 * one on the cluster layout and one on the item layout. A single rover's icon is chosen from its
 * machine type and status and carries its snippet text, while a cluster's icon carries its item
 * count. The two bitmap fields are scratch slots, filled and cleared inside each callback.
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

public class CustomClusterRendererRovers extends DefaultClusterRenderer<MyCluster> {
    
    /**
     * The cluster generator is used only by onBeforeClusterRendered and the item generator only by
     * onBeforeClusterItemRendered.
     */
    public CustomIconGenerator mIconGeneratorCluster;
    public CustomIconGenerator mIconGeneratorItem;

    private Context mContext;

    /**
     * These hold a bitmap only while a callback runs; each callback sets its field back to null
     * after building the descriptor, so between callbacks both are null.
     */
    public Bitmap clusterBitmap;
    public Bitmap markerBitmap;


    /**
     * Hands context, map and manager to the library renderer, then builds one generator per
     * layout; every render callback uses them, so they must exist before the manager draws
     * anything.
     */
    public CustomClusterRendererRovers(Context context, GoogleMap map, ClusterManager<MyCluster> clusterManager){
        super(context, map, clusterManager);
        this.mContext = context;
        mIconGeneratorItem = new CustomIconGenerator(this.mContext, R.layout.map_marker_item);
        mIconGeneratorCluster = new CustomIconGenerator(this.mContext, R.layout.map_marker_cluster);
    }

    @Override
    protected void onBeforeClusterRendered(@NonNull Cluster<MyCluster> cluster, @NonNull MarkerOptions markerOptions) {
        // The label is the size as text, so a group of 7 rovers gets "7" drawn over
        // cluster_rovers; clusters pass true here while single items pass false.
        this.clusterBitmap =  mIconGeneratorCluster.makeIcon( String.valueOf(cluster.getSize()), R.drawable.cluster_rovers, true);
        // The descriptor draws from this bitmap, so it is not recycled while the marker shows it.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.clusterBitmap));
        // Centers the cluster icon on the group position, unlike single items, which hang from
        // their bottom edge.
        markerOptions.anchor(0.5f, 0.5f);
        this.clusterBitmap = null;
    }

    /**
     * Two rovers at one spot stay as two separate markers; a group of three or more becomes one
     * cluster icon showing the count.
     */
    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster<MyCluster> cluster) {
        // Cluster only when more than two items overlap.
        return cluster.getSize() > 2;
    }

    @Override
    protected void onBeforeClusterItemRendered(@NonNull MyCluster item, @NonNull MarkerOptions markerOptions) {
        // Every branch below assigns this, so the result depends only on machineType and status;
        // for example, type 3 with status 4 reaches the fourth branch and picks rover_self_green,
        // and the same type with status 0 picks rover_self_red.
        Integer iconItem = R.drawable.rover_tractor_red;

        // Icon by machine type; status 5 -> yellow, status 4 -> green, otherwise red.
        if (item.machineType == 0) {                              // TRATOR
            if (item.status == 5) {
                iconItem = R.drawable.rover_tractor_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_tractor_green;
            } else {
                iconItem = R.drawable.rover_tractor_red;
            }
        } else if (item.machineType == 1) {                       // ESCAVADEIRA
            if (item.status == 5) {
                iconItem = R.drawable.rover_excavator_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_excavator_green;
            } else {
                iconItem = R.drawable.rover_excavator_red;
            }
        } else if (item.machineType == 2) {                       // COLHEITADEIRA
            if (item.status == 5) {
                iconItem = R.drawable.rover_combine_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_combine_green;
            } else {
                iconItem = R.drawable.rover_combine_red;
            }
        } else if (item.machineType == 3) {                       // AUTOPROPELIDA
            if (item.status == 5) {
                iconItem = R.drawable.rover_self_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_self_green;
            } else {
                iconItem = R.drawable.rover_self_red;
            }
        } else if (item.machineType == 4) {                       // NIVELADORA
            if (item.status == 5) {
                iconItem = R.drawable.rover_grader_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_grader_green;
            } else {
                iconItem = R.drawable.rover_grader_red;
            }
        } else if (item.machineType == 5) {                       // DRENAGEM
            if (item.status == 5) {
                iconItem = R.drawable.rover_drainage_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_drainage_green;
            } else {
                iconItem = R.drawable.rover_drainage_red;
            }
        } else if (item.machineType == 6) {                       // FORRAGEIRA
            if (item.status == 5) {
                iconItem = R.drawable.rover_forage_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_forage_green;
            } else {
                iconItem = R.drawable.rover_forage_red;
            }
        } else if (item.machineType == 7) {                       // CAMINHÃO DE LINHA VERDE
            if (item.status == 5) {
                iconItem = R.drawable.rover_surveyor_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_surveyor_green;
            } else {
                iconItem = R.drawable.rover_surveyor_red;
            }
        } else if (item.machineType == 8) {                       // BARCO
            if (item.status == 5) {
                iconItem = R.drawable.rover_boat_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_boat_green;
            } else {
                iconItem = R.drawable.rover_boat_red;
            }
        } else if (item.machineType == 9) {                       // CARRO
            if (item.status == 5) {
                iconItem = R.drawable.rover_car_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_car_green;
            } else {
                iconItem = R.drawable.rover_car_red;
            }
        } else if (item.machineType == 10) {                      // EMERGENCIA
            if (item.status == 5) {
                iconItem = R.drawable.rover_emergency_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_emergency_green;
            } else {
                iconItem = R.drawable.rover_emergency_red;
            }
        } else if (item.machineType == 11) {                       // OUTROS
            if (item.status == 5) {
                iconItem = R.drawable.rover_others_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_others_green;
            } else {
                iconItem = R.drawable.rover_others_red;
            }
        } else if (item.machineType == 12) {                      // CAMINHÃO
            if (item.status == 5) {
                iconItem = R.drawable.rover_truck_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_truck_green;
            } else {
                iconItem = R.drawable.rover_truck_red;
            }
        } else if (item.machineType == 13) {                      // DRONE
            if (item.status == 5) {
                iconItem = R.drawable.rover_uav_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_uav_green;
            } else {
                iconItem = R.drawable.rover_uav_red;
            }
        } else if (item.machineType == 666) {                     // LINHA VERDE
            if (item.status == 5) {
                iconItem = R.drawable.rover_surveyor_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_surveyor_green;
            } else {
                iconItem = R.drawable.rover_surveyor_red;
            }
        } else {
            if (item.status == 5) {
                iconItem = R.drawable.rover_tractor_yellow;
            } else if (item.status == 4) {
                iconItem = R.drawable.rover_tractor_green;
            } else {
                iconItem = R.drawable.rover_tractor_red;
            }
        }
        // The item's snippet is the text drawn into the icon, with false in the last argument
        // where clusters pass true.
        this.markerBitmap =  mIconGeneratorItem.makeIcon( item.snippet, iconItem, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.markerBitmap));
        // Anchor (0.5, 1.0) puts the bottom center of the icon on the item's position, so the tip
        // of the pin marks the spot.
        markerOptions.anchor(0.5f, 1.0f);
        // Clears the scratch field once the options hold the descriptor made from it.
        this.markerBitmap = null;
    }
}
