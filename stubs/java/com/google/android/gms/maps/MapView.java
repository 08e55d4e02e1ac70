/*
 * Stand-in for the Google Maps SDK, which no registry here serves. It keeps what the app hands
 * it (polylines, markers, camera) and MapView draws the kept polylines as plain lines; it shows
 * no map tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Lifecycle calls do nothing here; the SDK's MapView needs each one forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Hands the map over once the view runs its queued work, as the real one does later too.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Draws each kept polyline, its points scaled into the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PolylineOptions line : map.getPolylines()) {
            if (line.getPoints().size() < 2) continue;
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (LatLng p : line.getPoints()) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLon = Math.min(minLon, p.longitude);
                maxLon = Math.max(maxLon, p.longitude);
            }
            // Each line gets its own linear degree scale, unlike the SDK's shared projection.
            double scale = Math.min((getWidth() - 20) / Math.max(maxLon - minLon, 1e-9),
                    (getHeight() - 20) / Math.max(maxLat - minLat, 1e-9));
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < line.getPoints().size(); i++) {
                LatLng p = line.getPoints().get(i);
                float x = (float) (10 + (p.longitude - minLon) * scale);
                float y = (float) (getHeight() - 10 - (p.latitude - minLat) * scale);
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
