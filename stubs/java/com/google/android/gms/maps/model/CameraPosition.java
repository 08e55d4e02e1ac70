/*
 * Stand-in for the Google Maps SDK, which no registry here serves. It keeps what the app hands
 * it (polylines, markers, camera) and MapView draws the kept polylines as plain lines; it shows
 * no map tiles.
 */
package com.google.android.gms.maps.model;

/**
 * No tilt or bearing, unlike the SDK's class.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
