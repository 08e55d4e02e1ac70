/*
 * Stand-in for the Google Maps SDK, which no registry here serves. It keeps what the app hands
 * it (polylines, markers, camera) and MapView draws the kept polylines as plain lines; it shows
 * no map tiles.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
