/*
 * Stand-in for the Google Maps SDK, which no registry here serves. It keeps what the app hands
 * it (polylines, markers, camera) and MapView draws the kept polylines as plain lines; it shows
 * no map tiles.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
