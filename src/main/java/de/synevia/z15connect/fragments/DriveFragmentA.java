/*
 * Shows speed, average speed, maximum speed, distance and drive time, either for one tour or
 * summed over all tours, and drives the start, stop, pause and resume control for tours. The field
 * mode picks which of the two views is filled, and tapping any of the three mode labels flips it.
 * In onResume the fragment registers as an Observer of TourManager, so every notification runs
 * update(), which redraws the control icon and, in tour mode, the current tour's values.
 * updateTourState is the common refresh path: it picks the control icon from the manager's tour
 * state and then fills the values from the last tour, from the all-tour totals, or with zeros.
 * Each view write is posted through runOnUiThread.
 */
package de.synevia.z15connect.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectApplication;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.helpers.ScreenFunctions;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourManager;

import java.util.Observable;
import java.util.Observer;

/**
 * One shared instance is handed out by getInstance, and its views are rebuilt by each onCreateView
 * call.
 */
public class DriveFragmentA extends Fragment implements Observer {

    /**
     * The constant values matter beyond this class, because MODE_TOUR is also passed to
     * DriveFragmentB.setMode when a tour starts.
     */
    private static final int MODE_TOUR = 0;
    private static final int MODE_TOTAL = 1;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DriveFragmentA mInstance;
    private View mRootView;
    private TourManager mTourManager;
    /**
     * Starts in tour mode. toggleMode flips it, and starting a new tour forces it back to tour
     * mode.
     */
    private int mode = MODE_TOUR;

    // UI views
    private TextView tvSpeed, tvDist, tvDriveTime, tvModeSpeed, tvModeDist, tvModeTime;
    private TextView tvSpeedLargeDigits, tvSpeedSmallDigits, tvSpeedUnit;
    private TextView tvAvgSpeedLargeDigits, tvAvgSpeedSmallDigits, tvAvgSpeedUnit;
    private TextView tvMaxSpeedLargeDigits, tvMaxSpeedSmallDigits, tvMaxSpeedUnit;
    private TextView tvDistLargeDigits, tvDistSmallDigits, tvDistUnit;
    private TextView tvTimeLargeDigits, tvTimeSmallDigits, tvTimeUnit;
    private ImageView ivTourControl;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // dynamic text size correction for different screens
        int width = ScreenFunctions.getScreenWidthDPs(getContext());

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.drive_fragment_a, container, false);

        // Each number is split into a large integer part and a small decimal part, and each value
        // has its own unit label.
        tvSpeedLargeDigits = mRootView.findViewById(R.id.tvSpeedLargeDigits);
        tvSpeedSmallDigits = mRootView.findViewById(R.id.tvSpeedSmallDigits);
        tvSpeedUnit = mRootView.findViewById(R.id.tvSpeedUnit);
        tvAvgSpeedLargeDigits = mRootView.findViewById(R.id.tvAvgSpeedLargeDigits);
        tvAvgSpeedSmallDigits = mRootView.findViewById(R.id.tvAvgSpeedSmallDigits);
        tvAvgSpeedUnit = mRootView.findViewById(R.id.tvAvgSpeedUnit);
        tvMaxSpeedLargeDigits = mRootView.findViewById(R.id.tvMaxSpeedLargeDigits);
        tvMaxSpeedSmallDigits = mRootView.findViewById(R.id.tvMaxSpeedSmallDigits);
        tvMaxSpeedUnit = mRootView.findViewById(R.id.tvMaxSpeedUnit);
        tvTimeLargeDigits = mRootView.findViewById(R.id.tvTimeLargeDigits);
        tvTimeSmallDigits = mRootView.findViewById(R.id.tvTimeSmallDigits);
        tvTimeUnit = mRootView.findViewById(R.id.tvTimeUnit);
        tvDistLargeDigits = mRootView.findViewById(R.id.tvDistLargeDigits);
        tvDistSmallDigits = mRootView.findViewById(R.id.tvDistSmallDigits);
        tvDistUnit = mRootView.findViewById(R.id.tvDistUnit);

        // All three mode containers call the same toggleMode, so tapping any one of them switches
        // all three labels and every value together.
        tvModeTime = mRootView.findViewById(R.id.tvModeTime);
        View containerModeTime = mRootView.findViewById(R.id.containerModeTime);
        containerModeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode();
            }
        });
        tvModeDist = mRootView.findViewById(R.id.tvModeDist);
        View containerModeDist = mRootView.findViewById(R.id.containerModeDist);
        containerModeDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode();
            }
        });
        tvModeSpeed = mRootView.findViewById(R.id.tvModeSpeed);
        View containerModeSpeed = mRootView.findViewById(R.id.containerModeSpeed);
        containerModeSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode();
            }
        });

        tvSpeed = mRootView.findViewById(R.id.tvSpeed);
        tvDist = mRootView.findViewById(R.id.tvDist);
        tvDriveTime = mRootView.findViewById(R.id.tvDriveTime);
        ivTourControl = mRootView.findViewById(R.id.ivTourControl);

        // Each text size is read in pixels, converted to dp and scaled by screen width over 360,
        // so a 360dp-wide screen keeps the layout size. For example, 40dp on a 405dp-wide screen
        // becomes 40 * 405 / 360 = 45. setTextSize(float) applies the result as sp.
        tvSpeedLargeDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvSpeedLargeDigits.getTextSize(), getContext()) * width / 360);
        tvSpeedSmallDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvSpeedSmallDigits.getTextSize(), getContext()) * width / 360);
        tvAvgSpeedLargeDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvAvgSpeedLargeDigits.getTextSize(), getContext()) * width / 360);
        tvAvgSpeedSmallDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvAvgSpeedSmallDigits.getTextSize(), getContext()) * width / 360);
        tvMaxSpeedLargeDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvMaxSpeedLargeDigits.getTextSize(), getContext()) * width / 360);
        tvMaxSpeedSmallDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvMaxSpeedSmallDigits.getTextSize(), getContext()) * width / 360);
        tvDistLargeDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvDistLargeDigits.getTextSize(), getContext()) * width / 360);
        tvDistSmallDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvDistSmallDigits.getTextSize(), getContext()) * width / 360);
        tvTimeLargeDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvTimeLargeDigits.getTextSize(), getContext()) * width / 360);
        tvTimeSmallDigits.setTextSize(ScreenFunctions.DpFromPx((int) tvTimeSmallDigits.getTextSize(), getContext()) * width / 360);

        return mRootView;
    }

    // Method to toggle between showing single tour or all tours data
    private void toggleMode() {
        // After the flip, the labels are rewritten and updateTourState redraws the icon and
        // refills the values for the new mode.
        if (mode == MODE_TOTAL)
            mode = MODE_TOUR;
        else
            mode = MODE_TOTAL;
        setLocalizedTexts();
        updateTourState();
    }

    /**
     * Called when the fragment is shown or hidden rather than recreated. On becoming visible, it
     * re-reads the unit setting and mode and redraws everything.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setLocalizedTexts();
            updateTourState();
        }
    }

    @Override
    public void onResume() {
        // setupViews relies on mRootView and ivTourControl, which onCreateView set, so the
        // listeners are attached again on every resume.
        super.onResume();

        // Set up click listeners of bar buttons and tour control
        setupViews();

        mTourManager = TourManager.getInstance(getActivity());
        // java.util.Observable ignores an observer that is already registered, so repeated resumes
        // do not cause duplicate update calls. The observer is removed only in onDestroy, so
        // updates keep arriving while the fragment is paused or hidden.
        mTourManager.addObserver(this);

        setLocalizedTexts();
        updateTourState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager no longer calls update on this instance after it is
        // destroyed.
        mTourManager.deleteObserver(this);
    }

    /**
     * Writes the mode labels, unit labels and headings on the UI thread, using the current mode
     * and the application's active unit.
     */
    private void setLocalizedTexts() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case MODE_TOUR:
                        tvModeDist.setText(R.string.tour);
                        tvModeSpeed.setText(R.string.tour);
                        tvModeTime.setText(R.string.tour);
                        break;
                    case MODE_TOTAL:
                        tvModeDist.setText(R.string.allTours);
                        tvModeSpeed.setText(R.string.allTours);
                        tvModeTime.setText(R.string.allTours);
                        break;
                }
                // Any active unit other than UNIT_MI is shown as metric, so only UNIT_MI switches
                // the labels to mph and mi.
                if (Z15ConnectApplication.getApplication().getActiveUnit() != Z15ConnectApplication.UNIT_MI) {
                    tvSpeedUnit.setText(R.string.kmh);
                    tvAvgSpeedUnit.setText(R.string.kmh);
                    tvMaxSpeedUnit.setText(R.string.kmh);
                    tvDistUnit.setText(R.string.km);
                } else {
                    tvSpeedUnit.setText(R.string.mph);
                    tvAvgSpeedUnit.setText(R.string.mph);
                    tvMaxSpeedUnit.setText(R.string.mph);
                    tvDistUnit.setText(R.string.mi);
                }
                tvTimeUnit.setText(R.string.h);
                tvSpeed.setText(R.string.speed);
                tvDist.setText(R.string.drivenDist);
                tvDriveTime.setText(R.string.driveTime);
            }
        });
    }

    /**
     * Wires the two navigation bar buttons to show DriveFragmentB and DriveFragmentC at indexes 1
     * and 2. It also wires the tour control button, whose action depends on the manager's current
     * tour state.
     */
    private void setupViews() {

        // Set action of middle bar button: show DriveFragmentB
        mRootView.findViewById(R.id.iv_drivebar_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Z15ConnectMainActivity) getActivity()).showFragment(DriveFragmentB.getInstance(), 1, false);

            }

        });

        // Set action of right bar button: show DriveFragmentC
        mRootView.findViewById(R.id.iv_drivebar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Z15ConnectMainActivity) getActivity()).showFragment(DriveFragmentC.getInstance(), 2, false);

            }

        });

        // Set action of tour control button
        ivTourControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 starts a tour, states 1 and 4 open a stop/pause/continue dialog, state 2
                // resumes, and any other state only refreshes.
                switch (mTourManager.getCurrentTourState()) {

                    // After tryToStartTour, this fragment and DriveFragmentB are both forced back
                    // to tour mode, so the new tour is what gets shown. The break falls through to
                    // the refresh at the end of the handler.
                    case 0:

                        // start a new tour
                        mTourManager.tryToStartTour(false);
                        mode = MODE_TOUR;
                        DriveFragmentB.getInstance().setMode(MODE_TOUR);
                        setLocalizedTexts();

                        break;

                    // Item index 0 stops the tour and index 1 pauses it. Index 2, continue,
                    // reaches the default branch and changes nothing, so the tour simply keeps
                    // running.
                    case 1:
                    case 4:

                        // stop or pause the tour
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setItems(new CharSequence[]
                                        {getString(R.string.stopTour), getString(R.string.pauseTour), getString(R.string.continueTour)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // Stopping also disconnects the heart rate sensor,
                                                // if one is connected, so it does not stay linked
                                                // after the tour ends.
                                                mTourManager.stopTour(true);

                                                // disconnect from heart rate sensor if currently connected
                                                if (Z15ConnectMainActivity.getHeartRateSensor() != null)
                                                    Z15ConnectMainActivity.getHeartRateSensor().disconnect();

                                                // The refresh runs 50 ms later on this thread's
                                                // looper, so the button and values are redrawn from
                                                // the manager's state a moment after stopTour
                                                // returns.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateTourState();
                                                    }
                                                }, 50);
                                                break;
                                            case 1:
                                                mTourManager.pauseTour();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                        // show() does not wait for a choice, so the refresh after the switch runs
                        // at once with the state from before the user picks an item.
                        alertDialogBuilder.show();
                        break;

                    // Resuming refreshes and returns directly, skipping the shared refresh after
                    // the switch.
                    case 2:

                        // resume a paused tour
                        mTourManager.resumeTour();
                        updateTourState();
                        return;

                    // Unrecognised states change nothing and only redraw the current state.
                    default:
                        updateTourState();
                        return;

                }
                updateTourState();
            }
        });
    }

    /**
     * In tour mode, state 0 shows the start icon and fills the values from the last tour, or with
     * zeros if there is none. States 1, 2 and 4 only set the icon here, because update() fills the
     * running tour's values. In total mode, the icon is set the same way for states 0, 1 and 2,
     * and then the all-tour totals are always shown.
     */
    private void updateTourState() {
        switch (mode) {

            case MODE_TOUR:

                switch (mTourManager.getCurrentTourState()) {

                    case 0:

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivTourControl.setImageResource(R.drawable.ic_start_tour);
                            }
                        });

                        // When no tour is running, the last finished tour stays on screen if the
                        // manager has one. Otherwise the zero placeholders are shown.
                        if (mTourManager.lastTourAvailable())
                            showLastTour();
                        else
                            resetTourValues();

                        break;

                    case 2:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivTourControl.setImageResource(R.drawable.ic_start_tour);
                            }
                        });
                        break;

                    case 1:

                    case 4:

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivTourControl.setImageResource(R.drawable.ic_stop_tour);
                            }
                        });
                        break;

                    default:
                        break;
                }
                break;

            case MODE_TOTAL:

                switch (mTourManager.getCurrentTourState()) {

                    case 0:

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivTourControl.setImageResource(R.drawable.ic_start_tour);
                            }
                        });
                        break;

                    case 2:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivTourControl.setImageResource(R.drawable.ic_start_tour);
                            }
                        });
                        break;

                    case 1:

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivTourControl.setImageResource(R.drawable.ic_stop_tour);
                            }
                        });
                        break;

                    default:
                        break;
                }
                // Runs for every state in total mode, including states that leave the icon
                // unchanged.
                showAllTours();
                break;
        }
    }

    /**
     * Returns the same instance on every call and creates it only on the first one.
     */
    public static DriveFragmentA getInstance() {
        if (mInstance == null)
            mInstance = new DriveFragmentA();
        return mInstance;
    }

    /**
     * Fills the views with the manager's overall totals in total mode. In tour mode it restores
     * the labels and zeroes the values instead.
     */
    private void showAllTours() {
        if (mode == MODE_TOTAL) {

            if (mTourManager == null)
                mTourManager = TourManager.getInstance(getContext());

            long time =  mTourManager.getOverallTime();
            double dist = mTourManager.getOverallDistance();
            // Only the current speed is converted to km/h here. The maximum and average speeds
            // stay in m/s and are multiplied by 3.6 when displayed.
            double currentSpeed = mTourManager.getCurrentSpeed() * 3.6; // convert from m/s to km/h
            double maxSpeed = mTourManager.getOverallMaxSpeed(); // in m/s
            double avgSpeed = mTourManager.getOverallAvgSpeed(); // in m/s

            // Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives
            // 1 hour, leaving 125,000 ms, then 2 minutes, leaving 5,000 ms, then 5 seconds, shown
            // as "01:02" and ":05".
            long hours = time / (60 * 60 * 1000);
            time -= hours * 60 * 60 * 1000;
            long mins = time / (60 * 1000);
            time -= mins * 60 * 1000;
            long secs = time / 1000;

            // getActivity() is null while the fragment is detached, and then nothing is posted.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Z15ConnectApplication.getApplication().getActiveUnit() != Z15ConnectApplication.UNIT_MI) {
                            // The integer part goes to the large view and one truncated decimal
                            // goes to the small view, behind a fixed comma. For example, 27.86
                            // km/h gives "27" and ",8", because (int) 278.6 is 278 and 278 % 10 is
                            // 8.
                            tvSpeedLargeDigits.setText(String.format("%01d", (int) currentSpeed));
                            tvSpeedSmallDigits.setText(String.format(",%01d", ((int) (currentSpeed * 10) % 10)));

                            tvAvgSpeedLargeDigits.setText(String.format("%01d", (int) (avgSpeed * 3.6)));
                            tvAvgSpeedSmallDigits.setText(String.format(",%01d", ((int) (avgSpeed * 3.6 * 10) % 10)));

                            tvMaxSpeedLargeDigits.setText(String.format("%01d", (int) (maxSpeed * 3.6)));
                            tvMaxSpeedSmallDigits.setText(String.format(",%01d", ((int) (maxSpeed * 3.6 * 10) % 10)));

                            // The distance is in metres. For example, 12,345.6 m gives 12 for the
                            // whole kilometres and (int) 345.6 / 100 = 3 for ",3", so the decimal
                            // is truncated, not rounded.
                            tvDistLargeDigits.setText(String.format("%01d", (int) (dist / 1000)));
                            tvDistSmallDigits.setText(String.format(",%01d", ((int) (dist % 1000)) / 100));

                            tvTimeLargeDigits.setText(String.format("%02d:%02d", hours, mins));
                            tvTimeSmallDigits.setText(String.format(":%02d", secs));
                        } else {
                            // For miles, the km/h values are divided by MI_FACTOR before
                            // splitting, and the distance in metres is divided by MI_FACTOR before
                            // the same split into thousands and hundreds.
                            tvSpeedLargeDigits.setText(String.format("%01d", (int) (currentSpeed / Z15ConnectApplication.MI_FACTOR)));
                            tvSpeedSmallDigits.setText(String.format(",%01d", ((int) (currentSpeed / Z15ConnectApplication.MI_FACTOR * 10) % 10)));

                            tvAvgSpeedLargeDigits.setText(String.format("%01d", (int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
                            tvAvgSpeedSmallDigits.setText(String.format(",%01d", ((int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10)));

                            tvMaxSpeedLargeDigits.setText(String.format("%01d", (int) (maxSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
                            tvMaxSpeedSmallDigits.setText(String.format(",%01d", ((int) (maxSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10)));

                            tvDistLargeDigits.setText(String.format("%01d", (int) (dist / Z15ConnectApplication.MI_FACTOR / 1000)));
                            tvDistSmallDigits.setText(String.format(",%01d", ((int) (dist / Z15ConnectApplication.MI_FACTOR % 1000)) / 100));

                            tvTimeLargeDigits.setText(String.format("%02d:%02d", hours, mins));
                            tvTimeSmallDigits.setText(String.format(":%02d", secs));
                        }
                    }
                });
            }
        } else { // mode == MODE_TOUR
            setLocalizedTexts();
            resetTourValues();
        }
    }

    /**
     * Sets the unit labels and writes zero placeholders for every value. If getActivity() is null
     * because the fragment is detached, the runOnUiThread call throws NullPointerException, which
     * is caught and only printed.
     */
    public void resetTourValues() {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Z15ConnectApplication.getApplication().getActiveUnit() != Z15ConnectApplication.UNIT_MI) {
                        tvSpeedUnit.setText(R.string.kmh);
                        tvAvgSpeedUnit.setText(R.string.kmh);
                        tvMaxSpeedUnit.setText(R.string.kmh);
                        tvDistUnit.setText(R.string.km);
                    } else {
                        tvSpeedUnit.setText(R.string.mph);
                        tvAvgSpeedUnit.setText(R.string.mph);
                        tvMaxSpeedUnit.setText(R.string.mph);
                        tvDistUnit.setText(R.string.mi);
                    }
                    tvSpeedLargeDigits.setText("0");
                    tvSpeedSmallDigits.setText(",0");
                    tvAvgSpeedLargeDigits.setText("0");
                    tvAvgSpeedSmallDigits.setText(",0");
                    tvMaxSpeedLargeDigits.setText("0");
                    tvMaxSpeedSmallDigits.setText(",0");
                    tvTimeLargeDigits.setText("00:00");
                    tvTimeSmallDigits.setText(":00");
                    tvTimeUnit.setText(R.string.h);
                    tvDistLargeDigits.setText("0");
                    tvDistSmallDigits.setText(",0");
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the values from the manager's last tour, but only while in tour mode.
     */
    private void showLastTour() {
        if (mTourManager == null)
            mTourManager = TourManager.getInstance(getContext());
        if (mode == MODE_TOUR) {
            updateTourValues(mTourManager.getLastTour());
        }
    }

    /**
     * Uses the same split and unit conversion as showAllTours, but takes time, distance, maximum
     * and average from the given tour, while the current speed always comes live from the manager.
     * A null tour returns early and leaves the values already on screen.
     */
    private void updateTourValues(Tour tour) {
        if (mTourManager == null)
            mTourManager = TourManager.getInstance(getActivity());

        if (tour == null)
            return;

        long time =  tour.getTourTime();
        double dist = tour.getTourDist();
        double currentSpeed = mTourManager.getCurrentSpeed() * 3.6; // convert from m/s to km/h
        double maxSpeed = tour.getMaxSpeed(); // in m/s
        double avgSpeed = tour.getAvgSpeed(); // in m/s

        long hours = time / (60 * 60 * 1000);
        time -= hours * 60 * 60 * 1000;
        long mins = time / (60 * 1000);
        time -= mins * 60 * 1000;
        long secs = time / 1000;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Z15ConnectApplication.getApplication().getActiveUnit() != Z15ConnectApplication.UNIT_MI) {
                        tvSpeedLargeDigits.setText(String.format("%01d", (int) currentSpeed));
                        tvSpeedSmallDigits.setText(String.format(",%01d", ((int) (currentSpeed * 10) % 10)));

                        tvAvgSpeedLargeDigits.setText(String.format("%01d", (int) (avgSpeed * 3.6)));
                        tvAvgSpeedSmallDigits.setText(String.format(",%01d", ((int) (avgSpeed * 3.6 * 10) % 10)));

                        tvMaxSpeedLargeDigits.setText(String.format("%01d", (int) (maxSpeed * 3.6)));
                        tvMaxSpeedSmallDigits.setText(String.format(",%01d", ((int) (maxSpeed * 3.6 * 10) % 10)));

                        tvDistLargeDigits.setText(String.format("%01d", (int) (dist / 1000)));
                        tvDistSmallDigits.setText(String.format(",%01d", ((int) (dist % 1000)) / 100));

                        tvTimeLargeDigits.setText(String.format("%02d:%02d", hours, mins));
                        tvTimeSmallDigits.setText(String.format(":%02d", secs));
                    } else {
                        tvSpeedLargeDigits.setText(String.format("%01d", (int) (currentSpeed / Z15ConnectApplication.MI_FACTOR)));
                        tvSpeedSmallDigits.setText(String.format(",%01d", ((int) (currentSpeed / Z15ConnectApplication.MI_FACTOR * 10) % 10)));

                        tvAvgSpeedLargeDigits.setText(String.format("%01d", (int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
                        tvAvgSpeedSmallDigits.setText(String.format(",%01d", ((int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10)));

                        tvMaxSpeedLargeDigits.setText(String.format("%01d", (int) (maxSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
                        tvMaxSpeedSmallDigits.setText(String.format(",%01d", ((int) (maxSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10)));

                        tvDistLargeDigits.setText(String.format("%01d", (int) (dist / Z15ConnectApplication.MI_FACTOR / 1000)));
                        tvDistSmallDigits.setText(String.format(",%01d", ((int) (dist / Z15ConnectApplication.MI_FACTOR % 1000)) / 100));

                        tvTimeLargeDigits.setText(String.format("%02d:%02d", hours, mins));
                        tvTimeSmallDigits.setText(String.format(":%02d", secs));
                    }
                }
            });
        }
    }

    /**
     * Observer callback from TourManager. It redraws the icon and, in tour mode, fills the running
     * tour's values. A NullPointerException, for example while the fragment is detached, is caught
     * and printed, so a notification never throws back into the manager.
     */
    @Override
    public void update(Observable obs, Object obj) {
        try {
            updateTourState();
            if (mTourManager == null)
                mTourManager = TourManager.getInstance(getContext());
            if (mode == MODE_TOUR) {
                updateTourValues(mTourManager.getCurrentTour());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
