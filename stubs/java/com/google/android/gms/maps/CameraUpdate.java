/*
 * Stand-in for the Google Maps SDK, which no registry here serves. It keeps what the app hands
 * it (polylines, markers, camera) and MapView draws the kept polylines as plain lines; it shows
 * no map tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Either bounds with a padding or a camera position.
 */
public class CameraUpdate {
    /**
     * Fields are public here, unlike the SDK.
     */
    public final LatLngBounds bounds;
    public final int padding;
    public final CameraPosition position;

    CameraUpdate(LatLngBounds bounds, int padding, CameraPosition position) {
        this.bounds = bounds;
        this.padding = padding;
        this.position = position;
    }
}
