/*
 * Shows a recorded tour on an embedded Google MapView as a blue line with start and end markers. A
 * tour arrives through the constructor, through setTour, or through the shared instance from
 * getInstance. showTour copies the tour's track points, drops the first two of a longer track,
 * draws the line, fits the camera to it and places the markers. Drawing needs both a tour and the
 * GoogleMap, which the callback in onCreateView delivers later. So showTour runs from that
 * callback, from onViewCreated and on unhiding, and returns early until both exist; the lifecycle
 * methods forward to the MapView as the Maps library requires.
 */
package de.synevia.z15connect.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.synevia.z15connect.R;
import de.synevia.z15connect.SystemHelpers;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourTrackPoint;

import java.util.ArrayList;
import java.util.Iterator;

public class TourMapFragment extends Fragment
        implements GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraChangeListener
        , GoogleMap.OnMapClickListener {

    private MapView mMapView;
    /**
     * Null until onMapReady delivers it; every drawing path checks it or runs only after that.
     */
    private GoogleMap mMap;
    private View mRootview;
    private Tour mTour;

    private boolean shownFromHistory = false;

    /**
     * Single shared fragment handed out by getInstance and cleared again in onDestroy.
     */
    private static TourMapFragment mInstance;

    /**
     * Trimmed copy of the tour's points from the last showTour, read again by setStartEndMarkers.
     */
    private ArrayList<TourTrackPoint> listOfTrackPoints = new ArrayList<>();

    private ArrayList<Location> colouredSegment = new ArrayList<>();

    /**
     * Used by the fragment manager when it restores the fragment; such a fragment has no tour
     * and shows an empty map.
     */
    public TourMapFragment() {
        this(null);
    }

    public TourMapFragment(Tour tour) {
        setTour(tour);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootview = inflater.inflate(R.layout.tourmap_fragment, container, false);

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mMapView = mRootview.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);

        try {
            // A failure here is only logged and view creation goes on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @SuppressWarnings("MissingPermission")
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                // The map exists only from this point, so setup and drawing of a tour already set
                // are done here.
                setupMap();
                if (listOfTrackPoints != null) {
                    showTour();
                }
            }
        });
        // On a first creation mMap is still null, so this does nothing and the callback above does
        // the setup.
        setupMap();
        return mRootview;
    }

    /**
     * Reuses the one instance and only swaps its tour, so a caller must show it again (unhide) to
     * get the new tour drawn.
     */
    public static TourMapFragment getInstance(Tour tour) {
        if(mInstance == null){
            mInstance = new TourMapFragment(tour);
        } else {
            mInstance.setTour(tour);
        }
        return mInstance;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            showTour();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }


    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);
        // Before the map is ready mMap is null and showTour returns at once; drawing then happens
        // in onMapReady.
        if (mMap != null) mMap.clear();
        showTour();

    }


    private void zoomWithBounds(ArrayList<TourTrackPoint> trackPoints) {
        // Two or fewer points give no camera move; the check also keeps the bounds builder from
        // being built with no points.
        if (trackPoints.size() > 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (TourTrackPoint trackPoint : trackPoints) {
                builder.include(new LatLng(trackPoint.getLocation().getLatitude(),
                        trackPoint.getLocation().getLongitude()));
            }

            final LatLngBounds bounds = builder.build();

            try {
                // Fits every track point into view with 50 pixels of padding on each edge.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (IllegalStateException ex) {
                // Map has no layout yet: retry once the view has been laid out
                if (mMapView.getViewTreeObserver().isAlive()) {
                    mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        // We check which build version we are using.
                        @Override
                        public void onGlobalLayout() {
                            // Before Jelly Bean the removal method has the older name; either way
                            // the listener removes itself so the retry runs once.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // The retry uses 100 pixels of padding, not the 50 of the first try.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

                        }
                    });
                }
            }
        }
    }

    @SuppressWarnings("MissingPermission")
    private void setupMap() {
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.setOnMyLocationButtonClickListener(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapClickListener(this);
            if (!shownFromHistory) {
                mMap.setMyLocationEnabled(true);
                zoomToMyLocation();
            }
        }
    }

    /**
     * Joins the points in list order into one 10-pixel polyline; with no map yet nothing is drawn
     * and the points are discarded.
     */
    private void drawTrack(ArrayList<TourTrackPoint> listToDraw, int color) {
        PolylineOptions options = new PolylineOptions();

        Iterator<TourTrackPoint> iterator = listToDraw.iterator();
        TourTrackPoint currTrackPoint;

        while (iterator.hasNext()) {
            currTrackPoint = iterator.next();

            options.add(new LatLng(currTrackPoint.getLocation().getLatitude(),
                    currTrackPoint.getLocation().getLongitude()));
        }

        options.width(10);
        options.color(color);
        if (mMap != null) {
            mMap.addPolyline(options);
        }
    }

    public void setStartEndMarkers() {

        // showTour has already dropped two points, so a tour needs at least 7 points to get
        // markers: 7 become 5 here, 5 or 6 become 3 or 4 and get none.
        if (listOfTrackPoints.size() > 4) {

            for (int i = 0; i <= (listOfTrackPoints.size()-2); i++) {
                // Any point equal to the first gets a green start marker, and any point whose
                // successor equals the last gets a blue end marker; with 5 points, i=0 sets the
                // start and i=3 sets the end at index 4.
                if (listOfTrackPoints.get(i).equals(listOfTrackPoints.get(0)))
                setMarker(listOfTrackPoints.get(i).getLocation(), " Start",
                        BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                else if (listOfTrackPoints.get(i + 1).equals(listOfTrackPoints.get(listOfTrackPoints.size() - 1)))
                    setMarker(listOfTrackPoints.get(i + 1).getLocation(), " Ende",
                            BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            }

        }
    }

    private void setMarker(Location location, String name, BitmapDescriptor iconR) {
        if (mMap != null) {
            // Only points whose latitude and longitude are both at least 0.1 away from 0 get a
            // marker, in every hemisphere. Points closer to 0 on either axis are skipped.
            if (Math.abs(location.getLatitude()) >= 0.1 && Math.abs(location.getLongitude()) >= 0.1) {
                LatLng locationLatLong = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions markerOption = new MarkerOptions().position(locationLatLong)
                        .icon(iconR);
                mMap.addMarker(markerOption);
            }
        }
    }

    private void zoomToMyLocation() {
        try {
            // If no location comes back, the getLatitude call throws and the catch below just logs
            // it, leaving the camera where it is.
            Location myLocation = SystemHelpers.getLastKnownLocation(getActivity());
            zoomToLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 14);
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }

    }


    private void zoomToLocation(LatLng locationCenter, int mapZoomRange) {
        // Called only from setupMap inside its mMap check, so the map is known to exist here.
        if (locationCenter != null){
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(locationCenter)
                    .zoom(mapZoomRange)
                    .build();
            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

        }
    }


    /**
     * Both constructors run this, so shownFromHistory is true for every instance and setupMap
     * never enables the my-location layer.
     */
    public void setTour(Tour tour) {
        shownFromHistory = true;
        mTour = tour;
    }

    private void showTour() {
        if(mMap == null || mTour == null){
            return;
        }
        mMap.clear();
        // Daten der Tour in der Liste speichern
        listOfTrackPoints = new ArrayList<>(mTour.getTrackpoints());

        // Tracks of more than 4 points lose their first two; shorter tracks are drawn in full, so
        // 5 points draw 3 and 4 points draw 4.
        if (listOfTrackPoints.size() > 4) {
            listOfTrackPoints.remove(0);
            listOfTrackPoints.remove(0);
        }

        drawTrack(listOfTrackPoints, getResources().getColor(R.color.navi_blue));
        zoomWithBounds(listOfTrackPoints);
        setStartEndMarkers();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default action of centering on the user's location.
        return false;
    }

    @Override // Zum Ignorieren
    public void onMapClick(LatLng loc) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onDestroy() {
        // The MapView must get onDestroy to free its resources.
        if (mMapView != null) mMapView.onDestroy();
        // The shared fragment is dropped with its activity, so it does not keep the activity.
        if (mInstance == this) mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }

    /**
     * Maps speed to hue linearly: 0 gives 240 (blue), half of maxVelo gives 120 (green), maxVelo
     * gives 0 (red). With maxVelo 0 the float division yields infinity or NaN instead of throwing.
     */
    public int calcColor(float currVelo, float maxVelo) {

        // Farbe
        float colorBase = 240 - (currVelo * 240 / maxVelo);

        //Convert to RGB
        return Color.HSVToColor(new float[]{colorBase, 1.0f, 2.0f});

    }
}
