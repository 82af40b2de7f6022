/*
 * Holds one map item for marker clustering: ClusterItem reads position, title and snippet, and
 * status and machineType are extra numbers that callers read through their getters. The
 * constructor sets every field but population, which is never assigned here and stays null.
 */
package com.dradetro.raven.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyCluster implements ClusterItem {

    public Double status;

    public LatLng position;

    public Double machineType;

    public String title;

    public String snippet;

    public String population;

    public MyCluster(Double status, LatLng position, String title, String snippet, Double machineType) {
        this.status = status;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.machineType = machineType;
    }


    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public Double getStatus() {
        return status;
    }

    public Double getMachineType() { return machineType; }

}
