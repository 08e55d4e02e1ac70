/*
 * Shows the stored statistics of one tour (distance, time, speeds, ascent, support-level,
 * assist-mode and heart-rate-zone shares) and lets the user delete the tour, open its map and
 * share a GPX export. getInstance hands out a single static instance and stores the tour through
 * setTour. onCreateView inflates and binds the layout, scales fonts and bar sizes to the screen,
 * then calls setupViews. setupViews resets every bar, wires the clicks and, once the bars are
 * measured, fills them through showTourValues. The flags trackPointsAvailable and gpxExportRunning
 * are shared by the click handlers, showTourValues and the export callbacks exportSucceeded and
 * exportFailed.
 */
package de.synevia.z15connect.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectApplication;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.helpers.DriveModeStatsElement;
import de.synevia.z15connect.helpers.HorizontalPercentageStatsElement;
import de.synevia.z15connect.helpers.LargeTourValueItem;
import de.synevia.z15connect.helpers.ScreenFunctions;
import de.synevia.z15connect.helpers.YesNoDialog;
import de.synevia.z15connect.sport.Athlete;
import de.synevia.z15connect.sport.HRZone;
import de.synevia.z15connect.tour.GPXExportInterface;
import de.synevia.z15connect.tour.GPXExportTask;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment showing details for a specific tour.
 */

public class TourDetailFragment extends Fragment implements GPXExportInterface {

    /**
     * Set by showTourValues to true only when the tour has at least two track points; both the map
     * link and the GPX export click check it before acting.
     */
    private boolean trackPointsAvailable = false;
    /**
     * True from the export click until exportSucceeded or exportFailed runs, so a second export
     * task cannot be started while one is in flight.
     */
    private boolean gpxExportRunning = false;
    /**
     * The one instance created and reused by getInstance; the export click also passes it to
     * GPXExportTask as the receiver of the export callbacks.
     */
    private static TourDetailFragment mInstance;
    /**
     * Tour being shown; null until setTour runs, and showTourValues is only started after a
     * non-null check of this field.
     */
    private Tour mTour;
    /**
     * Large value tiles; onCreateView scales their text sizes to screen width and showTourValues
     * fills their text and unit.
     */
    private LargeTourValueItem distItem;
    private LargeTourValueItem timeItem;
    private LargeTourValueItem avgSpeedItem;
    private LargeTourValueItem maxSpeedItem;
    private LargeTourValueItem mAltItem;
    /**
     * Percentage bars for support levels 0 to 5 plus the two slsRek bars; setupViews gives them
     * colours and captions and measures their maximum width after layout.
     */
    private HorizontalPercentageStatsElement slsLevel5;
    private HorizontalPercentageStatsElement slsLevel4;
    private HorizontalPercentageStatsElement slsLevel3;
    private HorizontalPercentageStatsElement slsLevel2;
    private HorizontalPercentageStatsElement slsLevel1;
    private HorizontalPercentageStatsElement slsLevel0;
    private HorizontalPercentageStatsElement slsRek1;
    private HorizontalPercentageStatsElement slsRek2;
    /**
     * Assist-mode bars; unlike the support-level bars, their maximum is taken from their
     * container's height.
     */
    private DriveModeStatsElement dmsBoost;
    private DriveModeStatsElement dmsTour;
    private DriveModeStatsElement dmsEco;
    /**
     * Heart-rate-zone bars; setupHRStatViews prepares them and showTourValues fills them, even
     * though their enclosing block is hidden in onCreateView.
     */
    private HorizontalPercentageStatsElement hrZone0Pct;
    private HorizontalPercentageStatsElement hrZone1Pct;
    private HorizontalPercentageStatsElement hrZone2Pct;
    private HorizontalPercentageStatsElement hrZone3Pct;
    private HorizontalPercentageStatsElement hrZone4Pct;

    /**
     * Tapping this opens the map, but only when the latest showTourValues found enough track
     * points.
     */
    private View mapLink;
    private TextView tvTourDate;
    private TextView tvDeleteTour;
    private TextView tvShowMap;
    private TextView tvNoGPSData;

    /**
     * Inflated root view; setupViews checks it against null so that a setTour call made before
     * onCreateView only stores the tour.
     */
    private View mRootView;

    /**
     * Binds every view field, hides the heart-rate block, wires tour deletion and scales fonts and
     * bar sizes to the screen. It then runs setupViews and setLocalizedTexts, so a tour stored
     * earlier through setTour is displayed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Screen size in dp, read once; the scaling below treats 360 dp width and 640 dp height as
        // the design base.
        int screenWidthDp = ScreenFunctions.getScreenWidthDPs(getContext());
        int screenHeightDp = ScreenFunctions.getScreenHeightDPs(getContext());

        mRootView = inflater.inflate(R.layout.fragment_tour_detail, container, false);

        avgSpeedItem = mRootView.findViewById(R.id.maxSpeedTourDetail);
        maxSpeedItem = mRootView.findViewById(R.id.avgSpeedTourDetail);
        distItem = mRootView.findViewById(R.id.distTourDetail);
        timeItem = mRootView.findViewById(R.id.timeTourDetail);
        mAltItem = mRootView.findViewById(R.id.altTourDetail);
        mapLink = mRootView.findViewById(R.id.mapLink);
        tvTourDate = mRootView.findViewById(R.id.tvTourDate);
        tvDeleteTour = mRootView.findViewById(R.id.tvDelete);
        tvShowMap = mRootView.findViewById(R.id.tvShowMap);
        tvNoGPSData = mRootView.findViewById(R.id.tvNoGPS);

        slsLevel5 = mRootView.findViewById(R.id.slsLevel5);
        slsLevel4 = mRootView.findViewById(R.id.slsLevel4);
        slsLevel3 = mRootView.findViewById(R.id.slsLevel3);
        slsLevel2 = mRootView.findViewById(R.id.slsLevel2);
        slsLevel1 = mRootView.findViewById(R.id.slsLevel1);
        slsLevel0 = mRootView.findViewById(R.id.slsLevel0);
        slsRek1 = mRootView.findViewById(R.id.slsRek1);
        slsRek2 = mRootView.findViewById(R.id.slsRek2);

        dmsBoost = mRootView.findViewById(R.id.dmsBoost);
        dmsTour = mRootView.findViewById(R.id.dmsTour);
        dmsEco = mRootView.findViewById(R.id.dmsEco);

        // These zone bars are sized, coloured and zeroed later in setupHRStatViews.
        hrZone0Pct = mRootView.findViewById(R.id.hrZoneStatElement0);
        hrZone1Pct = mRootView.findViewById(R.id.hrZoneStatElement1);
        hrZone2Pct = mRootView.findViewById(R.id.hrZoneStatElement2);
        hrZone3Pct = mRootView.findViewById(R.id.hrZoneStatElement3);
        hrZone4Pct = mRootView.findViewById(R.id.hrZoneStatElement4);

        // N.B.: HR zone stats are always hidden
        mRootView.findViewById(R.id.hrZones).setVisibility(View.GONE);


        // Deletion asks for confirmation first; only the positive button deletes, and any other
        // button just closes the dialog.
        tvDeleteTour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Show user a yes/no dialog!

                YesNoDialog.show(getContext(),
                        getString(R.string.reallyDeleteTour),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // user has selected "yes" to delete tour
                                    TourDatabaseHelper.getInstance(getActivity())
                                            .delAllEntriesByTrackID(
                                                    mTour.getTourId());

                                    // Once the tour's rows are removed, the activity's back
                                    // handling returns to the previous screen.
                                    getActivity().onBackPressed(); // return to previous screen
                                }
                            }
                        });

            }
        });



        // The tour values use custom views. As there is no easy way to scale /size them depending
        // on the display width, we calculate the necessary font size in DP from the design base
        // specification and set the final spec. for the controls dynamically based on screen width.

        avgSpeedItem.setLargeDigitTextSize(ScreenFunctions.DpFromPx((int) avgSpeedItem.getLargeDigitsTextSize(), getContext()) * screenWidthDp / 360);
        // Same scaling for the small digits: the pixel size is converted to dp, multiplied by the
        // screen width and divided by 360. For example, a 20 dp design size on a 432 dp wide
        // screen becomes 20 * 432 / 360 = 24.
        avgSpeedItem.setSmallDigitTextSize(ScreenFunctions.DpFromPx((int)avgSpeedItem.getSmallDigitTextSize(), getContext()) * screenWidthDp / 360);

        maxSpeedItem.setLargeDigitTextSize(ScreenFunctions.DpFromPx((int) maxSpeedItem.getLargeDigitsTextSize(), getContext()) * screenWidthDp / 360);
        maxSpeedItem.setSmallDigitTextSize(ScreenFunctions.DpFromPx((int)maxSpeedItem.getSmallDigitTextSize(), getContext()) * screenWidthDp / 360);

        distItem.setLargeDigitTextSize(ScreenFunctions.DpFromPx((int) distItem.getLargeDigitsTextSize(), getContext()) * screenWidthDp / 360);
        distItem.setSmallDigitTextSize(ScreenFunctions.DpFromPx((int)distItem.getSmallDigitTextSize(), getContext()) * screenWidthDp / 360);

        timeItem.setLargeDigitTextSize(ScreenFunctions.DpFromPx((int) timeItem.getLargeDigitsTextSize(), getContext()) * screenWidthDp / 360);
        timeItem.setSmallDigitTextSize(ScreenFunctions.DpFromPx((int)timeItem.getSmallDigitTextSize(), getContext()) * screenWidthDp / 360);

        mAltItem.setLargeDigitTextSize(ScreenFunctions.DpFromPx((int) mAltItem.getLargeDigitsTextSize(), getContext()) * screenWidthDp / 360);
        mAltItem.setSmallDigitTextSize(ScreenFunctions.DpFromPx((int)mAltItem.getSmallDigitTextSize(), getContext()) * screenWidthDp / 360);

        // set view height for horizontal percentage stats elements

        slsLevel0.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        // Each bar height is the default dp height scaled by screen height over 640, then
        // converted to pixels. For example, a 20 dp default on a 960 dp tall screen gives 20 * 960
        // / 640 = 30 dp.
        slsLevel1.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        slsLevel2.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        slsLevel3.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        slsLevel4.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        slsLevel5.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));

        slsRek2.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        slsRek1.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));

        // Container heights from the layout are scaled by the same height ratio, e.g. 200 on a 720
        // dp tall screen becomes 200 * 720 / 640 = 225. requestLayout is needed because changing
        // the params object alone does not start a new layout pass.
        mRootView.findViewById(R.id.supLevelContainer).getLayoutParams().height = mRootView.findViewById(R.id.supLevelContainer).getLayoutParams().height * screenHeightDp/640;
        mRootView.findViewById(R.id.supLevelContainer).requestLayout();

        mRootView.findViewById(R.id.drivemodeContainer).getLayoutParams().height = mRootView.findViewById(R.id.drivemodeContainer).getLayoutParams().height*screenHeightDp/640;
        mRootView.findViewById(R.id.drivemodeContainer).requestLayout();

        // Only from here on is mRootView set, so this is the first setupViews call that does any
        // work.
        setupViews();
        setLocalizedTexts();

        return mRootView;
    }

    /**
     * A fragment toggled with hide and show gets no new onResume, so the texts are refreshed here
     * whenever it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
            setLocalizedTexts();
    }

    /**
     * Stores the tour and refreshes the views; before the view exists, only the tour is stored and
     * the values appear once onCreateView runs.
     */
    public void setTour(Tour tour)
    {
        mTour = tour;
        setupViews();
    }

    public Tour getTour()
    {
        return mTour;
    }

    /**
     * Reloads every caption from string resources so they follow the current locale; it is called
     * on create, on resume and on becoming visible.
     */
    private void setLocalizedTexts()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeleteTour.setText(R.string.deleteTour);
                tvShowMap.setText(R.string.showMap);
                tvNoGPSData.setText(R.string.noPoints);
                ((TextView) mRootView.findViewById(R.id.tvSupLevel)).setText(R.string.support_level);
                ((TextView) mRootView.findViewById(R.id.tvDriveMode)).setText(R.string.assist_mode);
                ((TextView) mRootView.findViewById(R.id.tvHRZonesCaption)).setText(R.string.hrZones);
                ((TextView) mRootView.findViewById(R.id.tvExport)).setText(R.string.gpxExport);
            }
        });

    }

    /**
     * Repeats setupViews so every bar is reset and refilled from mTour each time the fragment
     * resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setupViews();
        setLocalizedTexts();
    }

    /**
     * Does nothing until both the root view and the activity exist. Otherwise it wires the export
     * and drive-bar clicks and posts runnables that fix each bar's maximum size after layout. It
     * then colours, captions and zeroes the bars and fills them from mTour if one is set. With a
     * tour set, values are therefore written twice: directly at the end and again from the dmsEco
     * runnable.
     */
    private void setupViews()
    {
        if ((mRootView != null) && (getActivity() != null))
        {
            // The export click needs at least two track points and no export already running. The
            // flag is set before the task starts and is cleared only in exportSucceeded or
            // exportFailed.
            mRootView.findViewById(R.id.tvExport).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Run GPX export task if there are any track points and export is not (already) running.
                    if (trackPointsAvailable && !gpxExportRunning) {
                        gpxExportRunning = true;
                        new GPXExportTask(getActivity(), mInstance).execute(mTour);
                    }
                }
            });

            // The left and middle drive-bar icons switch to DriveFragmentA and DriveFragmentB; the
            // cast requires the host activity to be Z15ConnectMainActivity.
            mRootView.findViewById(R.id.iv_drivebar_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Z15ConnectMainActivity) getActivity()).showFragment(DriveFragmentA.getInstance(), 0, false);
                }
            });

            mRootView.findViewById(R.id.iv_drivebar_middle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Z15ConnectMainActivity) getActivity()).showFragment(DriveFragmentB.getInstance(), 1, false);
                }
            });

            // A view has width 0 until it has been laid out, so each bar's maximum width is read
            // in a runnable posted to its container, which runs after layout, and is then passed
            // to setMaxWidth.
            slsLevel5.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsLevel5.setMaxWidth(slsLevel5.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });
            slsLevel4.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsLevel4.setMaxWidth(slsLevel4.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });
            slsLevel3.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsLevel3.setMaxWidth(slsLevel3.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });
            slsLevel2.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsLevel2.setMaxWidth(slsLevel2.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });
            slsLevel1.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsLevel1.setMaxWidth(slsLevel1.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });
            slsLevel0.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsLevel0.setMaxWidth(slsLevel0.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });

            // The two slsRek bars are measured the same way as the level bars.
            slsRek1.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsRek1.setMaxWidth(slsRek1.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });
            slsRek2.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    slsRek2.setMaxWidth(slsRek2.findViewById(R.id.horizontalStatsElementContainer).getWidth());
                }
            });

            // Assist-mode bars take their container's measured height as their maximum, read after
            // layout in the same posted way.
            dmsBoost.findViewById(R.id.driveModeElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    dmsBoost.setMaxHeight(dmsBoost.findViewById(R.id.driveModeElementContainer).getHeight());
                }
            });
            dmsTour.findViewById(R.id.driveModeElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    dmsTour.setMaxHeight(dmsTour.findViewById(R.id.driveModeElementContainer).getHeight());
                }
            });
            dmsEco.findViewById(R.id.driveModeElementContainer).post(new Runnable() {
                @Override
                public void run() {
                    dmsEco.setMaxHeight(dmsEco.findViewById(R.id.driveModeElementContainer).getHeight());
                    if (mTour != null) // once last dimensions are known (and maxima can be correctly set), we can populate the view with values if there is an active tour set!
                        showTourValues();
                }
            });

            // explicitly set stats bars colors and caption
            slsLevel0.setColor(getResources().getColor(R.color.settings_grey));
            // Level 0 gets a colour of its own; levels 1 to 5 all share one colour.
            slsLevel1.setColor(getResources().getColor(R.color.drive_green));
            slsLevel2.setColor(getResources().getColor(R.color.drive_green));
            slsLevel3.setColor(getResources().getColor(R.color.drive_green));
            slsLevel4.setColor(getResources().getColor(R.color.drive_green));
            slsLevel5.setColor(getResources().getColor(R.color.drive_green));

            // Both slsRek bars share a colour that differs from the level bars.
            slsRek2.setColor(getResources().getColor(R.color.navi_blue));
            slsRek1.setColor(getResources().getColor(R.color.navi_blue));

            // Captions are the plain level numbers; the slsRek bars are captioned 2 and 1.
            slsLevel0.setBaseCaption("0");
            slsLevel1.setBaseCaption("1");
            slsLevel2.setBaseCaption("2");
            slsLevel3.setBaseCaption("3");
            slsLevel4.setBaseCaption("4");
            slsLevel5.setBaseCaption("5");

            slsRek2.setBaseCaption("2");
            slsRek1.setBaseCaption("1");

            // initially, the percentage stats all have value zero

            slsLevel0.setValue(0);
            // Zeroing matters because the same instance is reused across tours: without it, bars
            // would keep the previous tour's values until the new ones arrive.
            slsLevel1.setValue(0);
            slsLevel2.setValue(0);
            slsLevel3.setValue(0);
            slsLevel4.setValue(0);
            slsLevel5.setValue(0);

            slsRek2.setValue(0);
            slsRek1.setValue(0);

            // Each assist-mode bar gets the same colour and a fixed caption that setLocalizedTexts
            // never replaces.
            dmsBoost.setColor(getResources().getColor(R.color.drive_green));
            dmsBoost.setCaption("BOOST");
            dmsBoost.setValue(0);
            dmsTour.setColor(getResources().getColor(R.color.drive_green));
            dmsTour.setCaption("TOUR");
            dmsTour.setValue(0);
            dmsEco.setColor(getResources().getColor(R.color.drive_green));
            dmsEco.setCaption("ECO");
            dmsEco.setValue(0);

            // Heart-rate bars are prepared in the same pass, even though their block stays hidden.
            setupHRStatViews();

            // fill in the values if a tour is already set
            if (mTour != null)
                    showTourValues();
        }
    }

    /**
     * Sizes, measures, colours, captions and zeroes the five heart-rate bars, like the
     * support-level setup. It also turns on each bar's caption view, which showTourValues fills
     * with heart-rate thresholds.
     */
    private void setupHRStatViews()
    {
        int screenHeightDp = ScreenFunctions.getScreenHeightDPs(getContext());

        // Uses the same screen-height ratio as the support-level bars in onCreateView.
        hrZone0Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        hrZone1Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        hrZone2Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        hrZone3Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));
        hrZone4Pct.setHeight(ScreenFunctions.pxFromDp((HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDp)/640,getContext()));

        // after setting the element height, activate captions

        hrZone0Pct.setShowCaptionView(true);
        hrZone1Pct.setShowCaptionView(true);
        hrZone2Pct.setShowCaptionView(true);
        hrZone3Pct.setShowCaptionView(true);
        hrZone4Pct.setShowCaptionView(true);

        // Measure max. width for percentage bars once they are laid out

        hrZone0Pct.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
            @Override
            public void run() {
                hrZone0Pct.setMaxWidth(hrZone0Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });
        hrZone1Pct.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
            @Override
            public void run() {
                hrZone1Pct.setMaxWidth(hrZone1Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });
        hrZone2Pct.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
            @Override
            public void run() {
                hrZone2Pct.setMaxWidth(hrZone2Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });
        hrZone3Pct.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
            @Override
            public void run() {
                hrZone3Pct.setMaxWidth(hrZone3Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });
        hrZone4Pct.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
            @Override
            public void run() {
                hrZone4Pct.setMaxWidth(hrZone4Pct.findViewById(R.id.horizontalStatsElementContainer).getWidth());
            }
        });

        // Set colors and labels
        hrZone0Pct.setColor(0xff00afef);
        hrZone1Pct.setColor(0xff00a76b);
        hrZone2Pct.setColor(0xfff2f22d);
        hrZone3Pct.setColor(0xffff8a18);
        hrZone4Pct.setColor(0xffff0a0a);

        // Bars are captioned 1 to 5, although the fields are numbered 0 to 4.
        hrZone0Pct.setBaseCaption("1");
        hrZone1Pct.setBaseCaption("2");
        hrZone2Pct.setBaseCaption("3");
        hrZone3Pct.setBaseCaption("4");
        hrZone4Pct.setBaseCaption("5");

        // reset all values to zero until tour values are shown
        hrZone0Pct.setValue(0);
        hrZone1Pct.setValue(0);
        hrZone2Pct.setValue(0);
        hrZone3Pct.setValue(0);
        hrZone4Pct.setValue(0);
    }

    /**
     * Copies every tour statistic into the views on the UI thread and picks metric or imperial
     * formatting from the active unit. It then rewires the map link and shows or hides the export
     * button and the no-GPS label depending on the track points. Callers start it only when mTour
     * is non-null.
     */
    private void showTourValues()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slsRek2.setValue(mTour.getRek2Percentage());
                slsRek1.setValue(mTour.getRek1Percentage());

                slsLevel0.setValue(mTour.getSupLevel0Percentage());
                slsLevel1.setValue(mTour.getSupLevel1Percentage());
                slsLevel2.setValue(mTour.getSupLevel2Percentage());
                slsLevel3.setValue(mTour.getSupLevel3Percentage());
                slsLevel4.setValue(mTour.getSupLevel4Percentage());
                slsLevel5.setValue(mTour.getSupLevel5Percentage());

                dmsBoost.setValue(mTour.getDriveModeBOOSTPercentage());
                dmsTour.setValue(mTour.getDriveModeTOURPercentage());
                dmsEco.setValue(mTour.getDriveModeECOPercentage());

                // HR Zones
                hrZone0Pct.setCaption("");
                // Each caption is a heart-rate threshold: the zone limit in percent, times 0.01,
                // times the athlete's max heart rate, truncated to int. For example, a limit of 60
                // with a maximum of 190 gives "> 114". Only every second limit entry is used, and
                // zone 0 gets an empty caption.
                hrZone1Pct.setCaption("> " + (int) (HRZone.HRZONE_LIMITS[2] * 0.01 * Athlete.getInstance().getMaxHF()));
                hrZone2Pct.setCaption("> " + (int) (HRZone.HRZONE_LIMITS[4] * 0.01 * Athlete.getInstance().getMaxHF()));
                hrZone3Pct.setCaption("> " + (int) (HRZone.HRZONE_LIMITS[6] * 0.01 * Athlete.getInstance().getMaxHF()));
                hrZone4Pct.setCaption("> " + (int) (HRZone.HRZONE_LIMITS[8] * 0.01 * Athlete.getInstance().getMaxHF()));

                hrZone0Pct.setValue(mTour.getHrZone0Percentage());
                hrZone1Pct.setValue(mTour.getHrZone1Percentage());
                hrZone2Pct.setValue(mTour.getHrZone2Percentage());
                hrZone3Pct.setValue(mTour.getHrZone3Percentage());
                hrZone4Pct.setValue(mTour.getHrZone4Percentage());

                // Process primary values

                double distanceMeters = mTour.getTourDist();
                // Speeds are multiplied by 3.6 below, so they are taken to be metres per second.
                double maxSpeed = mTour.getMaxSpeed();
                double avgSpeed = mTour.getAvgSpeed();
                int altMeters = mTour.getAscAltMeters();
                long tourStart = mTour.getStartTime();
                // Start time and duration are both handled as milliseconds: the start goes into a
                // Date and the duration is split with 1000-based divisors.
                long tourDuration = mTour.getTourTime();

                // Splits the duration into whole hours, minutes and seconds. For example,
                // 5,025,000 ms gives 1 h, 23 min and 45 s, shown as 01:23 followed by :45.
                long hours = tourDuration / (60 * 60 * 1000);
                long minutes = (tourDuration - (hours * 60 * 60 * 1000)) / (60 * 1000);
                long seconds = (tourDuration - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / 1000;

                // Formats the date as day.month.year in the device's default time zone.
                tvTourDate.setText(new SimpleDateFormat("dd.MM.yyyy").format(new Date(tourStart)));

                // Every unit setting other than UNIT_MI is shown in metric.
                if (Z15ConnectApplication.getApplication().getActiveUnit() != Z15ConnectApplication.UNIT_MI) {

                    // Whole km/h go into the large digits and the first decimal digit into the
                    // small ones, truncated rather than rounded. For example, 5 m/s is 18.0 km/h,
                    // shown as 18 and ,0.
                    avgSpeedItem.setLargeDigitText(String.format("%01d", (int) (avgSpeed * 3.6)));
                    avgSpeedItem.setSmallDigitText(String.format(",%01d", (int) (avgSpeed * 3.6 * 10) % 10));
                    avgSpeedItem.setUnitText(getString(R.string.kmh));
                    avgSpeedItem.setSymbol(R.drawable.ic_avg_speed);

                    maxSpeedItem.setLargeDigitText(String.format("%01d", (int) (maxSpeed * 3.6)));
                    maxSpeedItem.setSmallDigitText(String.format(",%01d", (int) (maxSpeed * 3.6 * 10) % 10));
                    maxSpeedItem.setUnitText(getString(R.string.kmh));
                    maxSpeedItem.setSymbol(R.drawable.ic_max_speed);

                    // Distance shows whole kilometres, then the hundreds of the leftover metres as
                    // one decimal. For example, 12,345 m shows 12 and ,3.
                    distItem.setLargeDigitText(String.format("%01d", (int) (distanceMeters / 1000)));
                    distItem.setSmallDigitText(String.format(",%01d", ((int) (distanceMeters % 1000)) / 100));
                    distItem.setUnitText(getString(R.string.km));
                    distItem.setSymbol(R.drawable.ico_dist_grey);

                    // Ascent is shown as whole metres with the small-digit part turned off.
                    mAltItem.setLargeDigitText("" + altMeters);
                    mAltItem.disableSmallDigits();
                    mAltItem.setUnitText(getString(R.string.m));
                    mAltItem.setSymbol(R.drawable.icon_mountain_grey);

                    timeItem.setLargeDigitText(String.format("%02d:%02d", hours, minutes));
                    timeItem.setSmallDigitText(String.format(":%02d", seconds));
                    timeItem.setUnitText(getString(R.string.h));
                    timeItem.setSymbol(R.drawable.ico_stopwatch_grey);

                } else {
                    // The imperial branch divides km/h by MI_FACTOR, then applies the same
                    // truncating split into whole and tenth digits.
                    avgSpeedItem.setLargeDigitText(String.format("%01d", (int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
                    avgSpeedItem.setSmallDigitText(String.format(",%01d", (int) (avgSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10));
                    avgSpeedItem.setUnitText(getString(R.string.mph));
                    avgSpeedItem.setSymbol(R.drawable.ic_avg_speed);

                    maxSpeedItem.setLargeDigitText(String.format("%01d", (int) (maxSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR)));
                    maxSpeedItem.setSmallDigitText(String.format(",%01d", (int) (maxSpeed * 3.6 / Z15ConnectApplication.MI_FACTOR * 10) % 10));
                    maxSpeedItem.setUnitText(getString(R.string.mph));
                    maxSpeedItem.setSymbol(R.drawable.ic_max_speed);


                    // Miles come from metres divided by MI_FACTOR, then go through the same
                    // whole-unit and tenths split used for kilometres.
                    distItem.setLargeDigitText(String.format("%01d", (int) ((distanceMeters / Z15ConnectApplication.MI_FACTOR) / 1000)));
                    distItem.setSmallDigitText(String.format(",%01d",
                            ((int) ((distanceMeters / Z15ConnectApplication.MI_FACTOR) % 1000)) / 100));
                    distItem.setUnitText(getString(R.string.mi));
                    distItem.setSymbol(R.drawable.ico_dist_grey);

                    // Feet are the ascent metres multiplied by FOOT_FACTOR and truncated.
                    mAltItem.setLargeDigitText("" + (int) (altMeters * Z15ConnectApplication.FOOT_FACTOR));
                    mAltItem.disableSmallDigits();
                    mAltItem.setUnitText(getString(R.string.ft));
                    mAltItem.setSymbol(R.drawable.icon_mountain_grey);

                    // Time formatting is the same in both unit branches.
                    timeItem.setLargeDigitText(String.format("%02d:%02d", hours, minutes));
                    timeItem.setSmallDigitText(String.format(":%02d", seconds));
                    timeItem.setUnitText(getString(R.string.h));
                    timeItem.setSymbol(R.drawable.ico_stopwatch_grey);
                }
                // The listener is attached again on every refresh, but it reads
                // trackPointsAvailable at click time, so it follows the latest refresh's decision.
                mapLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (trackPointsAvailable) {
                            ((Z15ConnectMainActivity) getActivity()).showFragment(TourMapFragment.getInstance(mTour), 6, false);
                        }

                    }
                });


                // Map and GPX export need at least two track points; otherwise hide the export
                // button and show the "no points" label.
                if ((mTour.getTrackpoints() != null) && (mTour.getTrackpoints().size() >= 2))
                {
                    trackPointsAvailable = true;
                    tvNoGPSData.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.tvExport).setVisibility(View.VISIBLE);
                    // The map link text colour shows whether the map can be opened.
                    tvShowMap.setTextColor(getActivity().getResources().getColor(R.color.text_white));
                }
                else {
                    // With fewer than two points, or none, export is hidden and the map link
                    // greyed. The flag is also reset here, so a tour without points cannot keep a
                    // true value left by the previous tour.
                    tvNoGPSData.setVisibility(View.VISIBLE);
                    trackPointsAvailable = false;
                    tvShowMap.setTextColor(getActivity().getResources().getColor(R.color.medium_grey_text));
                    mRootView.findViewById(R.id.tvExport).setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Returns singleton instance of tour detail fragment.
     *
     * @return TourDetailFragment instance.
     */
    public static TourDetailFragment getInstance(Tour tour) {
        // Created once and kept in a static field; later calls only swap the tour, so one fragment
        // and its view are reused for all tours.
        if (mInstance == null) {
            mInstance = new TourDetailFragment();
        }

        mInstance.setTour(tour);

        return mInstance;
    }

    /**
     * Called by the export task with the written file. It clears the running flag first so a new
     * export can start, then offers the file through a share chooser. A null or missing file ends
     * without any message.
     */
    @Override
    public void exportSucceeded(final File gpx) {

        gpxExportRunning = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the export has succeeded, we can share the GPX file by means of a sharing intent!
                if (gpx != null && gpx.exists()) {
                    Uri path = null;
                    try {
                        // Turns the file into a content URI through the app's FileProvider. If
                        // that throws, a failure toast is shown and path stays null, so no share
                        // intent is started.
                        path = FileProvider.getUriForFile(getActivity(), "de.synevia.fileprovider.z15connect", gpx);
                    } catch (Exception ex) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.gpxExportFailed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    if (path != null) {
                        // Builds a chooser for a text/xml stream; the read-URI grant lets the
                        // chosen app open the content URI.
                        Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                                .setType("text/xml")
                                .setStream(path)
                                .setChooserTitle(R.string.gpxExport)
                                .createChooserIntent()
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().startActivity(shareIntent);
                    }
                }
            }
        });
    }

    /**
     * Clears the running flag so the export button works again, and tells the user about the
     * failure with a toast.
     */
    @Override
    public void exportFailed() {
        gpxExportRunning = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.gpxExportFailed), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
