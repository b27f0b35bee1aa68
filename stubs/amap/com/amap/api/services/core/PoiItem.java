// Stand-in for an AMap POI search hit: a place with its distance in metres from the search centre.
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint latLonPoint;
    private final String title;
    private final int distance;

    public PoiItem(LatLonPoint latLonPoint, String title, int distance) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.distance = distance;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public int getDistance() {
        return distance;
    }
}
