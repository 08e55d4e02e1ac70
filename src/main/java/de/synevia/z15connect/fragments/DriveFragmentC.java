/*
 * Shows the history of recorded tours as a list. Each time the fragment resumes or is unhidden, it
 * reloads the tours from the database without their track points, leaves out the tour in progress
 * and rebuilds the list. Tapping a row loads that tour's track points and opens the detail
 * fragment through the main activity. Two bar icons switch to DriveFragmentA and DriveFragmentB.
 * getInstance hands out one shared instance.
 */
package de.synevia.z15connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourHistoryArrayAdapter;
import de.synevia.z15connect.tour.TourManager;

import java.util.ArrayList;

public class DriveFragmentC extends Fragment {

    /**
     * Created lazily on the first getInstance call and reused afterwards, so the same fragment
     * object is shown each time.
     */
    private static DriveFragmentC mInstance = null;

    private View mRootView;
    private TourDatabaseHelper mTourDatabaseHelper;
    private ArrayList<Tour> mTours;
    private ListView mTourListView;

    private TextView tvDist, tvTime, tvAvgSpeed;

    public static DriveFragmentC getInstance() {

        if (mInstance == null) {
            mInstance = new DriveFragmentC();
        }

        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.drive_fragment_c, container, false);

        mTourListView = mRootView.findViewById(R.id.tourListView);

        tvDist = mRootView.findViewById(R.id.tvDist);
        tvTime = mRootView.findViewById(R.id.tvTime);
        tvAvgSpeed = mRootView.findViewById(R.id.tvAvgSpeed);

        setupViews();

        return mRootView;
    }

    private void setLocalizedTexts() {

        // Needs getActivity to be non-null, which holds here because this runs only from onResume
        // or when the fragment is unhidden.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDist.setText(R.string.distLarge);
                tvTime.setText(R.string.timeLarge);
                tvAvgSpeed.setText(R.string.averageLarge);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        updateFragment();

    }

    /**
     * Runs on every resume and every unhide, so the list reflects tours recorded while another
     * screen was shown. A new adapter and a new click listener replace the old ones each time.
     */
    private void updateFragment() {


        setLocalizedTexts();

        mTourDatabaseHelper = TourDatabaseHelper.getInstance(getContext());

        mTours = mTourDatabaseHelper.getAllToursFromDBWithoutLocations();

        // A non-zero state is treated as a tour in progress, whose entry is expected at index 0 of
        // the database result.
        if (TourManager.getInstance(getContext()).getCurrentTourState() != 0) {
            //remove active tour from display in tour array
            mTours.remove(0);
        }


        TourHistoryArrayAdapter arrayAdapter = new TourHistoryArrayAdapter(getContext(), mTours);

        mTourListView.setAdapter(arrayAdapter);
        mTourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // List rows carry no track points, so they are fetched only for the tapped tour
                // before it becomes the selected tour and its detail screen is shown.
                Tour t = (Tour) mTourListView.getAdapter().getItem(i);
                t.setTrackpoints(mTourDatabaseHelper.getTrackPoints(t.getTourId()));
                ((Z15ConnectMainActivity) getActivity()).setSelectedTour(t);

                ((Z15ConnectMainActivity) getActivity()).showFragment(TourDetailFragment.getInstance(t), 5, false);

            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden){
            updateFragment();
        }
    }

    private void setupViews() {

        mRootView.findViewById(R.id.iv_drivebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Z15ConnectMainActivity) getActivity()).showFragment(DriveFragmentA.getInstance(), 0, false);

            }
        });

        mRootView.findViewById(R.id.iv_drivebar_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Z15ConnectMainActivity) getActivity()).showFragment(DriveFragmentB.getInstance(), 1, false);
            }
        });
    }
}
