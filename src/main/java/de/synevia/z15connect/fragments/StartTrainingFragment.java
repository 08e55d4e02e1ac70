package de.synevia.z15connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;

/**
 * Shown by the side menu's training entry while no training runs.
 */
public class StartTrainingFragment extends Fragment {

    private static StartTrainingFragment mInstance;

    public static StartTrainingFragment getInstance() {
        if (mInstance == null)
            mInstance = new StartTrainingFragment();
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_training, container, false);
    }
}
