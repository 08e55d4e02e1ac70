/*
 * Runs the live training screen. It shows the current heart rate, calories spent as a grid of food
 * pictures, average and maximum heart rate, and one percentage bar for each of five heart-rate
 * zones. One shared instance observes the TourManager, and each notification re-reads the tour
 * state and pushes the current tour's figures into the views. Every view write is posted through
 * runOnUiThread, so updates may arrive from other threads. When the state is 0, the last tour is
 * shown if there is one; otherwise the values are reset. The view fields are filled in
 * onCreateView, so they must exist before any update or heart-rate call arrives.
 */
package de.synevia.z15connect.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.helpers.HorizontalPercentageStatsElement;
import de.synevia.z15connect.helpers.ImageGridViewArrayAdapter;
import de.synevia.z15connect.helpers.ImageItem;
import de.synevia.z15connect.helpers.ScreenFunctions;
import de.synevia.z15connect.helpers.YesNoDialog;
import de.synevia.z15connect.sport.Athlete;
import de.synevia.z15connect.sport.HRZone;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer of TourManager, which makes update() the entry point for tour changes;
 * callers get the instance through getInstance rather than constructing it.
 */
public class TrainingFragmentA extends Fragment implements Observer {
    /**
     * Lazily created by getInstance and kept for the life of the process, so view state and
     * lastKCalValue survive between fragment switches.
     */
    private static TrainingFragmentA mInstance;
    public static final int PM_UPPER_BOUND = 1;
    public static final int PM_AREA = 2;
    public static final int PM_LOWER_BOUND = 3;
    /**
     * Starts at PM_AREA and is never reassigned inside this class; getHRMode only reads it.
     */
    private int pulseMode = PM_AREA;
    /**
     * Its contents are replaced wholesale whenever the calorie grid is rebuilt in updateTourValues
     * or cleared in resetTourValues.
     */
    private ImageGridViewArrayAdapter kCalGridViewAdapter;
    private GridView kCalGrid;

    private View mRootView;
    private TextView tvKCal;
    private TextView tvAvgHRValue;
    private TextView tvMaxHRValue;
    private TextView tvCurrentHR;
    private TextView tvStopTraining;

    private HorizontalPercentageStatsElement hrZone0Pct;
    private HorizontalPercentageStatsElement hrZone1Pct;
    private HorizontalPercentageStatsElement hrZone2Pct;
    private HorizontalPercentageStatsElement hrZone3Pct;
    private HorizontalPercentageStatsElement hrZone4Pct;

    private TourManager mTourManager;
    /**
     * Calorie value at the last grid rebuild, used to skip rebuilds for changes of one kcal or
     * less.
     */
    private int lastKCalValue = 0;

    private SharedPreferences sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPrefs = this.getActivity().getSharedPreferences(getString(R.string.pref_key_filename), Context.MODE_PRIVATE);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_training, container, false);

        tvKCal = mRootView.findViewById(R.id.tvKCal);
        tvAvgHRValue = mRootView.findViewById(R.id.tvHRAvgValue);
        tvMaxHRValue = mRootView.findViewById(R.id.tvHRMaxValue);

        hrZone0Pct = mRootView.findViewById(R.id.hrZoneStatElement0);
        hrZone1Pct = mRootView.findViewById(R.id.hrZoneStatElement1);
        hrZone2Pct = mRootView.findViewById(R.id.hrZoneStatElement2);
        hrZone3Pct = mRootView.findViewById(R.id.hrZoneStatElement3);
        hrZone4Pct = mRootView.findViewById(R.id.hrZoneStatElement4);
        tvCurrentHR = mRootView.findViewById(R.id.tvCurrentHR);
        tvStopTraining = mRootView.findViewById(R.id.tvStopTraining);
        tvStopTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener acts only on the positive button; any other answer leaves the tour
                // running.
                YesNoDialog.show(getActivity(), getString(R.string.stopTraining) + " ?", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // The tour is stopped before the sensor is disconnected, and only then
                            // does the activity switch to the start fragment.
                            TourManager.getInstance(getActivity()).stopTour(true);
                            if(Z15ConnectMainActivity.getHeartRateSensor() != null)
                                Z15ConnectMainActivity.getHeartRateSensor().disconnect();

                            ((Z15ConnectMainActivity)getActivity()).showFragment(StartTrainingFragment.getInstance(), 10, false);
                        }
                    }
                }
                );
            }
        });

        // These calls rely on the view fields found above. The adapter starts empty, because
        // getKCalViewImageItems(0) returns no items for any value below 25.
        setupHRStatViews();
        setLocalizedTexts();
        initGridView();
        return mRootView;
    }

    private void setupHRStatViews()
    {
        // Each bar's height is scaled against a 640 dp reference screen. On a screen 800 dp tall,
        // a bar gets DEFAULT_HEIGHT_DP * 800 / 640, which is 1.25 times the default, before
        // conversion to pixels.
        int heightDP =  ScreenFunctions.getScreenHeightDPs(getContext());

        hrZone0Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * heightDP)/640, getContext()));
        hrZone1Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * heightDP)/640, getContext()));
        hrZone2Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * heightDP)/640, getContext()));
        hrZone3Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * heightDP)/640, getContext()));
        hrZone4Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * heightDP)/640, getContext()));

        hrZone0Pct.setShowCaptionView(true);
        hrZone1Pct.setShowCaptionView(true);
        hrZone2Pct.setShowCaptionView(true);
        hrZone3Pct.setShowCaptionView(true);
        hrZone4Pct.setShowCaptionView(true);

        RelativeLayout rl = hrZone0Pct.findViewById(R.id.horizontalStatsElementContainer);


        // Posting defers the width read until after layout; read directly here, getWidth would
        // still return 0 because the container has not been measured yet.
        rl.post(new Runnable() {
            @Override
            public void run() {
                hrZone0Pct.setMaxWidth(hrZone0Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });

        rl = hrZone1Pct.findViewById(R.id.horizontalStatsElementContainer);
        rl.post(new Runnable() {
            @Override
            public void run() {
                hrZone1Pct.setMaxWidth(hrZone1Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });

        rl = hrZone2Pct.findViewById(R.id.horizontalStatsElementContainer);
        rl.post(new Runnable() {
            @Override
            public void run() {
                hrZone2Pct.setMaxWidth(hrZone2Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });

        rl = hrZone3Pct.findViewById(R.id.horizontalStatsElementContainer);
        rl.post(new Runnable() {
            @Override
            public void run() {
                hrZone3Pct.setMaxWidth(hrZone3Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });

        rl = hrZone4Pct.findViewById(R.id.horizontalStatsElementContainer);
        rl.post(new Runnable() {
            @Override
            public void run() {
                hrZone4Pct.setMaxWidth(hrZone4Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });

        // Each zone bar gets its own fully opaque ARGB colour.
        hrZone0Pct.setColor(0xff00afef);
        hrZone1Pct.setColor(0xff00a76b);
        hrZone2Pct.setColor(0xfff2f22d);
        hrZone3Pct.setColor(0xffff8a18);
        hrZone4Pct.setColor(0xffff0a0a);

        // Bars for zones 0 to 4 are labelled 1 to 5.
        hrZone0Pct.setBaseCaption("1");
        hrZone1Pct.setBaseCaption("2");
        hrZone2Pct.setBaseCaption("3");
        hrZone3Pct.setBaseCaption("4");
        hrZone4Pct.setBaseCaption("5");

        // The bars start at zero and stay there until tour data or a reset arrives.
        hrZone0Pct.setValue(0);
        hrZone1Pct.setValue(0);
        hrZone2Pct.setValue(0);
        hrZone3Pct.setValue(0);
        hrZone4Pct.setValue(0);
    }

    private void setLocalizedTexts()
    {
        // Captions give each zone's lower bound in beats per minute, using the even entries 2, 4,
        // 6 and 8 of HRZONE_LIMITS as a percentage of the athlete's max heart rate. For a limit of
        // 60 and a max of 190, 60 * 0.01 * 190 = 114, shown as "> 114"; the int cast truncates any
        // fraction. This runs again on resume and on unhide, so the captions follow changes to the
        // max heart rate.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first zone gets an empty caption, so no lower bound is shown for it.
                hrZone0Pct.setCaption("");
                hrZone1Pct.setCaption("> " + (int)(HRZone.HRZONE_LIMITS[2] * 0.01 * Athlete.getInstance().getMaxHF()));
                hrZone2Pct.setCaption("> " + (int)(HRZone.HRZONE_LIMITS[4] * 0.01 * Athlete.getInstance().getMaxHF()));
                hrZone3Pct.setCaption("> " + (int)(HRZone.HRZONE_LIMITS[6] * 0.01 * Athlete.getInstance().getMaxHF()));
                hrZone4Pct.setCaption("> " + (int)(HRZone.HRZONE_LIMITS[8] * 0.01 * Athlete.getInstance().getMaxHF()));

            }
        });
    }

    private void initGridView()
    {
        kCalGrid = mRootView.findViewById(R.id.kCalImgGrid);
        kCalGridViewAdapter = new ImageGridViewArrayAdapter(getActivity(), R.layout.image_grid_item_layout, getKCalViewImageItems(0));
        kCalGrid.setAdapter(kCalGridViewAdapter);
    }

    /**
     * Fetches the manager lazily, because update may arrive before onResume has set it. Only state
     * 0 changes what is displayed: it shows the last tour if one is available, otherwise it
     * resets. States 1, 2 and 4 post runnables that do nothing, and any other state falls through
     * the switch untouched.
     */
    private void updateTourState()
    {
        if(mTourManager == null)
            mTourManager = TourManager.getInstance(this.getActivity());

        switch(mTourManager.getCurrentTourState())
        {
            case 2:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
            case 0:
                if(mTourManager.lastTourAvailable())
                {
                    showLastTour();
                }else
                {
                    resetTourValues();
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case 1:
            case 4:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
        }
    }

    /**
     * Restores the screen's starting look: an empty grid, " 0 " calories, dashes for the
     * heart-rate figures and empty zone bars.
     */
    private void resetTourValues()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kCalGridViewAdapter.clear();
                tvKCal.setText(" 0 ");
                tvAvgHRValue.setText(" - ");
                tvMaxHRValue.setText(" - ");
                hrZone0Pct.setValue(0);
                hrZone1Pct.setValue(0);
                hrZone2Pct.setValue(0);
                hrZone3Pct.setValue(0);
                hrZone4Pct.setValue(0);
            }
        });
    }

    /**
     * Show and hide transactions do not trigger onResume, so this is the path that refreshes the
     * screen and marks it active when it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            ((Z15ConnectMainActivity)getActivity()).setActiveFragment(9);
            setLocalizedTexts();
            updateTourState();
        }
    }

    /**
     * Returns the same instance every time; the activity's fragment switching depends on this
     * reuse, as the stop button shows by passing StartTrainingFragment.getInstance().
     */
    public static TrainingFragmentA getInstance()
    {
        if(mInstance == null)
            mInstance = new TrainingFragmentA();

        return mInstance;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((Z15ConnectMainActivity)getActivity()).setActiveFragment(9);
        if(mTourManager == null)
            mTourManager = TourManager.getInstance(this.getActivity());

        // Registered on each resume and removed in onDestroy.
        mTourManager.addObserver(this);
        // java.util.Observable ignores an observer that is already registered, so repeated resumes
        // do not cause duplicate notifications.
        updateTourState();
        setLocalizedTexts();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mTourManager is set in onResume, so this assumes the fragment was resumed at least once
        // before being destroyed.
        mTourManager.deleteObserver(this);
    }

    /**
     * Uses the same display path as live updates, so a finished tour appears exactly as a running
     * one would.
     */
    private void showLastTour()
    {
        if(mTourManager == null)
            mTourManager = TourManager.getInstance(this.getContext());

        updateTourValues(mTourManager.getLastTour());
    }

    /**
     * A null tour leaves every view unchanged. Each view change is posted as its own runnable on
     * the UI thread.
     */
    private void updateTourValues(final Tour tour)
    {
        if(tour != null)
        {
            final int cals = (int) tour.getSpentCalories();
            // A drop in calories means a different tour has started, so the baseline is reset. For
            // example, with a baseline of 300 and a new tour at 5 kcal, the baseline becomes 0 and
            // the grid is rebuilt below.
            if(lastKCalValue > cals)
                lastKCalValue = 0;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvKCal.setText(" " + cals + " ");
                }
            });
            // The grid is rebuilt only when calories have risen by more than 1 since the last
            // rebuild, or when the baseline is 0. From a baseline of 100, a value of 101 is
            // skipped and 102 triggers a rebuild. The baseline is stored inside the runnable, so
            // it changes only once that runnable runs on the UI thread.
            if ((cals - lastKCalValue) > 1 || lastKCalValue == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastKCalValue = cals;
                        kCalGridViewAdapter.clear();
                        kCalGridViewAdapter.addAll(getKCalViewImageItems(cals));
                    }
                });
            }
            // Both 0 and TourManager.INVALID are shown as a dash rather than as a number.
            if (tour.getHRAvg() == 0 || tour.getHRAvg() == TourManager.INVALID)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAvgHRValue.setText(" - ");
                    }
                });
            else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast drops any fraction from the average, so 142.8 is shown as 142.
                        tvAvgHRValue.setText("" + (int) tour.getHRAvg());
                    }
                });

            if (tour.getHRMax() == 0 || tour.getHRMax() == TourManager.INVALID)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMaxHRValue.setText("-");
                    }
                });
            else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMaxHRValue.setText("" + tour.getHRMax());
                    }
                });

            // Each bar receives its own zone percentage from the tour.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hrZone0Pct.setValue(tour.getHrZone0Percentage());
                    hrZone1Pct.setValue(tour.getHrZone1Percentage());
                    hrZone2Pct.setValue(tour.getHrZone2Percentage());
                    hrZone3Pct.setValue(tour.getHrZone3Percentage());
                    hrZone4Pct.setValue(tour.getHrZone4Percentage());
                }
            });
        }
    }

    /**
     * Called by TourManager on each notification. The state is refreshed first, then the current
     * tour's figures are drawn; when there is no current tour, only the state handling has any
     * effect.
     */
    @Override
    public void update(Observable observable, Object data) {
        updateTourState();
        updateTourValues(mTourManager.getCurrentTour());
    }

    public int getHRMode()
    {
        return pulseMode;
    }

    /**
     * Maps a calorie value to a list of food pictures by range. Below 25 kcal the list is empty;
     * 60 gives two lauch images and 250 gives two banane images. From 1750 kcal upward, three
     * images are followed by a -1 marker, and the multiplier counts started 250 kcal blocks.
     */
    private ArrayList<ImageItem> getKCalViewImageItems(int kcal)
    {
        ArrayList<ImageItem> kcalViewImgItems = new ArrayList<>();
        if(mTourManager == null)
            mTourManager = TourManager.getInstance(this.getContext());

        int multiplier = 0;
        ArrayList<Integer> imageResIds = new ArrayList<>();
        if(kcal >= 25)
        {
            if(kcal < 50)
                imageResIds.add(R.drawable.lauch);
            else if(kcal < 75)
            {
                imageResIds.add(R.drawable.lauch);
                imageResIds.add(R.drawable.lauch);
            }
            else if(kcal < 100)
            {
                imageResIds.add(R.drawable.lauch);
                imageResIds.add(R.drawable.lauch);
                imageResIds.add(R.drawable.lauch);
            }else  if(kcal < 200)
            {
                imageResIds.add(R.drawable.banane);
            }else if(kcal < 300)
            {
                imageResIds.add(R.drawable.banane);
                imageResIds.add(R.drawable.banane);
            }else if(kcal < 400)
            {
                imageResIds.add(R.drawable.banane);
                imageResIds.add(R.drawable.banane);
                imageResIds.add(R.drawable.banane);
            }else if(kcal < 700)
            {
                imageResIds.add(R.drawable.kaesebrot);
            }else if(kcal < 900)
                imageResIds.add(R.drawable.currypommes);
            else if(kcal < 1200)
            {
                imageResIds.add(R.drawable.currypommes);
                imageResIds.add(R.drawable.kaesebrot);
            }else if(kcal < 1500)
            {
                imageResIds.add(R.drawable.currypommes);
                imageResIds.add(R.drawable.eisbecher);
            }else if(kcal < 1750)
            {
                imageResIds.add(R.drawable.currypommes);
                imageResIds.add(R.drawable.eisbecher);
                imageResIds.add(R.drawable.beer);
            }else
            {
                //Add x more
                imageResIds.add(R.drawable.currypommes);
                imageResIds.add(R.drawable.eisbecher);
                imageResIds.add(R.drawable.beer);
                imageResIds.add(-1);
                // Worked cases: 2100 gives (350 / 250) + 1 = 2, so the label "x2" is shown; 1800
                // gives (50 / 250) + 1 = 1, so the marker is skipped below.
                multiplier = (kcal - 1750) / 250 + 1;
            }
        }
        // The grid is made visible as soon as there is at least one image; nothing in this class
        // sets it invisible again.
        if(imageResIds.size() != 0) {
            kCalGrid.setVisibility(View.VISIBLE);
        }
        for(int i = 0; i < imageResIds.size(); i ++)
        {
            // The -1 marker is the position of the multiplier label. The label becomes an item
            // with a null bitmap, and only when the multiplier exceeds 1.
            if(imageResIds.get(i) == -1)
            {
                if(multiplier > 1)
                    kcalViewImgItems.add(new ImageItem(null, "x" + multiplier));
                continue;
            }

            // Every bitmap is decoded again on each rebuild, and the item caption is the item's
            // index in the list.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageResIds.get(i));
            kcalViewImgItems.add(new ImageItem(bmp, "" + i));
        }

        return kcalViewImgItems;
    }

    /**
     * Receives a heart-rate value from outside this class and writes it to the current heart-rate
     * view. runOnUiThread lets it be called from a non-UI thread, such as a sensor callback.
     */
    public void onHRValueUpdate(final int hr)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCurrentHR.setText(""+hr);
            }
        });

    }
}
