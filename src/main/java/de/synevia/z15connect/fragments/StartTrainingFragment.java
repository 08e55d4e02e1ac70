/*
 * Builds the start-training screen with two tap targets. One asks the main activity to search for
 * a heart-rate sensor. The other asks TourManager to start a tour and then switches the activity
 * to TrainingFragmentA.
 */
package de.synevia.z15connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.tour.TourManager;

/**
 * Shown by the side menu's training entry while no training runs: connect the heart-rate belt,
 * and start the training.
 */
public class StartTrainingFragment extends Fragment {

    /**
     * Created on the first getInstance call and reused afterwards, while onCreateView still
     * inflates a fresh view each time.
     */
    private static StartTrainingFragment mInstance;

    public static StartTrainingFragment getInstance() {
        if (mInstance == null)
            mInstance = new StartTrainingFragment();
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_start_training, container, false);
        root.findViewById(R.id.tvConnectHRM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Z15ConnectMainActivity) getActivity()).searchHeartRateSensor();
            }
        });
        root.findViewById(R.id.tvStartTraining).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tour start is requested before the fragment switch, so the training screen
                // appears after the request.
                TourManager.getInstance(getActivity()).tryToStartTour(true);
                ((Z15ConnectMainActivity) getActivity()).showFragment(TrainingFragmentA.getInstance(), 9, false);
            }
        });
        return root;
    }
}
