/*
 * Inflates the settings layout, pre-checks the radio button that matches the application's active
 * unit, and writes the chosen unit back to the application each time the user checks a button. The
 * application object holds the shared state.
 */
package de.synevia.z15connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectApplication;

/**
 * Auto-pause on or off, and the unit (km or mi).
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        RadioGroup unitGroup = root.findViewById(R.id.unitGroup);
        // The button is checked before the listener is attached, so this initial selection does
        // not call setActiveUnit.
        unitGroup.check(Z15ConnectApplication.getApplication().getActiveUnit() == Z15ConnectApplication.UNIT_MI
                ? R.id.unitMi : R.id.unitKm);
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than unitMi is stored as km.
                Z15ConnectApplication.getApplication().setActiveUnit(checkedId == R.id.unitMi
                        ? Z15ConnectApplication.UNIT_MI : Z15ConnectApplication.UNIT_KM);
            }
        });
        return root;
    }
}
