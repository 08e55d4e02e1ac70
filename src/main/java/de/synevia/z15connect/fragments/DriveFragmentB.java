/*
 * Fragment showing battery charge, remaining range and percentage breakdowns of support levels and
 * drive modes, either for one tour or summed over all tours. onCreateView binds the views, and
 * setupViews styles them and starts a Timer that calls updateBatteryInfo every 500 ms;
 * updateBatteryInfo reads MMIData and posts the view changes to the UI thread. onHiddenChanged
 * restarts that timer when the fragment is shown and cancels it when hidden. Tour data comes from
 * TourManager, which this fragment observes from onResume until onDestroy. Change notifications
 * and mode toggles both run updateTourState, and the shared mode field decides which source fills
 * the eleven bars.
 */
package de.synevia.z15connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.synevia.z15connect.R;
import de.synevia.z15connect.Z15ConnectApplication;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.helpers.DriveModeStatsElement;
import de.synevia.z15connect.helpers.HorizontalPercentageStatsElement;
import de.synevia.z15connect.helpers.ScreenFunctions;
import de.synevia.z15connect.mmi.MMIData;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class DriveFragmentB extends Fragment implements Observer {
	
	/**
	 * Single shared instance handed out by getInstance, so navigating back to this screen reuses
	 * the same fragment and its state, including mode and mTimer.
	 */
	private static DriveFragmentB mInstance;
	
	/**
	 * Values of the mode field: MODE_TOUR shows one tour, and MODE_TOTAL shows the accumulated
	 * values of all tours.
	 */
	private static final int MODE_TOUR = 0;
	private static final int MODE_TOTAL = 1;
	
	/**
	 * Period in milliseconds passed to Timer.scheduleAtFixedRate for the battery and range
	 * refresh.
	 */
	private static final int TIMER_UPDATE_INTERVAL = 500;
	
	/**
	 * Set in onResume, or lazily in showAllTours, showLastTour and update when they run first;
	 * onDestroy calls deleteObserver on it and so expects onResume to have run.
	 */
	private TourManager mTourManager;
	/**
	 * Non-null only while a refresh timer is scheduled; every cancel also nulls it, so a later
	 * start creates a new Timer instead of reusing a cancelled one.
	 */
	private Timer mTimer;
	
	private TextView lblSOC;
	private ImageView ivSOCVisual;
	private HorizontalPercentageStatsElement slsLevel5, slsLevel4, slsLevel3, slsLevel2, slsLevel1, slsLevel0, slsRek1, slsRek2;
	private DriveModeStatsElement dmsBoost, dmsTour, dmsEco;
	TextView lblReachDigit;
	TextView lblReachUnit;
	private TextView tvModeSupportLevel, tvModeDriveMode;
	
	private View mRootView;
	
	/**
	 * Starts in tour mode; toggleMode and setMode change it, and updateTourState, showAllTours and
	 * showLastTour read it to choose what the bars show.
	 */
	private int mode = MODE_TOUR;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DriveFragmentB getInstance() {
		if (mInstance == null) {
			mInstance = new DriveFragmentB();
		}
		return mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.drive_fragment_b, container, false);
        
        ivSOCVisual = mRootView.findViewById(R.id.ivSOCVisual);
        lblSOC = mRootView.findViewById(R.id.lblSOC);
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
        lblReachDigit = mRootView.findViewById(R.id.lblReachLargeDigit);
        lblReachUnit = mRootView.findViewById(R.id.tvReachUnit);
        tvModeSupportLevel = mRootView.findViewById(R.id.tvModeSupLevel);
        // Both mode captions share one handler, so a tap on either one flips the mode for the
        // support-level bars and the drive-mode bars together.
        mRootView.findViewById(R.id.containerModeSupLevel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMode();
			}
		});
        tvModeDriveMode = mRootView.findViewById(R.id.tvModeDriveMode);
        mRootView.findViewById(R.id.containerModeDriveMode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMode();
			}
		});
        
        // Runs after all views are bound, because setupViews sizes, colours and captions the bars
        // and starts the timer that reads the battery views.
        setupViews();
        
        setLocalizedTexts();
        
        
        return mRootView;
	}
	
	/**
	 * Flips between the two modes and then refreshes the captions first and the bar values second,
	 * so the heading always matches the data shown.
	 */
	private void toggleMode() {
		if (mode == MODE_TOTAL) {
			mode = MODE_TOUR;
		} else {
			mode = MODE_TOTAL;
		}
		
		setLocalizedTexts();
		updateTourState();
	}

	

	/**
	 * Posted to the UI thread because it is also reached from Observer callbacks and Timer-driven
	 * paths; both mode captions get the same string, either the tour label or the all-tours label.
	 */
	private void setLocalizedTexts() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (mode) {
				case MODE_TOUR:
					tvModeSupportLevel.setText(R.string.tour);
					tvModeDriveMode.setText(R.string.tour);
					break;
					
				case MODE_TOTAL:
					tvModeSupportLevel.setText(R.string.allTours);
					tvModeDriveMode.setText(R.string.allTours);
					break;
				}
				
				((TextView)DriveFragmentB.this.mRootView.findViewById(R.id.tvReach)).setText(R.string.range);
				((TextView)DriveFragmentB.this.mRootView.findViewById(R.id.tvSOC)).setText(R.string.battery_status);
				((TextView)DriveFragmentB.this.mRootView.findViewById(R.id.tvSupLevel)).setText(R.string.support_level);
				((TextView)DriveFragmentB.this.mRootView.findViewById(R.id.tvDriveMode)).setText(R.string.assist_mode);
			}
		});
	}

	/**
	 * Showing the fragment refreshes captions and tour bars and starts a refresh timer only if
	 * none is running; hiding it cancels the timer so no battery polling happens while the screen
	 * is invisible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setLocalizedTexts();
			
			updateTourState();
			
			// The null check keeps repeated show events from stacking several timers on top of
			// each other.
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						updateBatteryInfo();
					}
				}, 0, TIMER_UPDATE_INTERVAL);
			}
			
		} else {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		
	}

	/**
	 * Runs on the Timer thread, so all view access is pushed to the UI thread. Once the fragment
	 * is detached, getActivity() returns null. The resulting NullPointerException is swallowed so
	 * the timer thread keeps running; a runnable that arrives after the detach does nothing.
	 */
	private void updateBatteryInfo() {
		try {
		getActivity().runOnUiThread(() -> {
			// The fragment may have been detached since this was posted.
			if (!isAdded()) return;
			int soc = MMIData.getInstance().getBikeSoc();
			// -9999 means no battery value is available
			if (soc != MMIData.INVALID) {
				// The charge picks a battery drawable through getAkkuImgResID and is printed as a
				// whole-number percentage, e.g. 73 becomes "73 %".
				ivSOCVisual.setImageResource(getAkkuImgResID(soc));
				lblSOC.setText(soc + " " + "%");
			} else {
				// With no valid reading the empty battery image is shown and the label reads " -
				// %".
				ivSOCVisual.setImageResource(getAkkuImgResID(0));
				lblSOC.setText(" - " + "%");
			}
			
			// This runnable already runs on the UI thread, so the nested runOnUiThread calls run
			// their bodies at once rather than queueing them.
			if (!Z15ConnectMainActivity.isBTConnected) {
				getActivity().runOnUiThread(() -> {
					// Only the digit is cleared; the unit label keeps whatever unit was shown
					// last.
					lblReachDigit.setText(" - ");
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Any unit value other than kilometres or miles leaves both range labels
						// unchanged.
						switch (Z15ConnectApplication.getApplication().getActiveUnit()) {
						case Z15ConnectApplication.UNIT_KM:
							lblReachDigit.setText("" + MMIData.getInstance().calcRemainingRange());
							lblReachUnit.setText(getString(R.string.km));
							break;
							
						case Z15ConnectApplication.UNIT_MI:
							// The kilometre range is divided by MI_FACTOR and cast to int, which
							// drops the fraction instead of rounding.
							lblReachDigit.setText("" + (int)(MMIData.getInstance().calcRemainingRange() / Z15ConnectApplication.MI_FACTOR));
							lblReachUnit.setText(getString(R.string.mi));
							break;
						}
					}
				});
			}
		});
		} catch (NullPointerException e) {}
	}
	
	/**
	 * Registers as TourManager observer each time the fragment resumes and redraws captions and
	 * tour bars so they reflect any tour changes made while paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mTourManager = TourManager.getInstance(getActivity());
		mTourManager.addObserver(this);
		
		setLocalizedTexts();
		
		updateTourState();
	}
	
	/**
	 * Removes the observer and stops the timer so neither keeps calling into the destroyed
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mTourManager.deleteObserver(this);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Sizes, colours and captions every bar, wires the left and right arrows to the neighbouring
	 * drive screens, and starts the battery timer. Sizes are scaled by screen dp divided by 640 in
	 * height or 360 in width, with multiplication done before integer division.
	 */
	private void setupViews() {
		
		int screenWidthDPs = ScreenFunctions.getScreenWidthDPs(getContext());
		int screenHeightDPs = ScreenFunctions.getScreenHeightDPs(getContext());
		
		// e.g. a default height of 20 dp on a screen 720 dp tall gives 20 * 720 / 640 = 22 dp
		// after integer division, then converted to pixels.
		slsLevel0.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsLevel1.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsLevel2.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsLevel3.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsLevel4.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsLevel5.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsRek2.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		slsRek1.setHeight(ScreenFunctions.pxFromDp(HorizontalPercentageStatsElement.DEFAULT_HEIGHT_DP * screenHeightDPs / 640, getContext()));
		
		mRootView.findViewById(R.id.iv_drivebar_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Z15ConnectMainActivity)getActivity()).showFragment(DriveFragmentA.getInstance(), 0, false);
			}
		});
		
		mRootView.findViewById(R.id.iv_drivebar_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Z15ConnectMainActivity)getActivity()).showFragment(DriveFragmentC.getInstance(), 2, false);
			}
		});
		
		// Posted so the run happens after layout, when the container reports its real width
		// instead of 0; that width becomes the bar's maximum length.
		slsLevel5.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsLevel5.setMaxWidth(DriveFragmentB.this.slsLevel5.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsLevel4.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsLevel4.setMaxWidth(DriveFragmentB.this.slsLevel4.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsLevel3.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsLevel3.setMaxWidth(DriveFragmentB.this.slsLevel3.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsLevel2.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsLevel2.setMaxWidth(DriveFragmentB.this.slsLevel2.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsLevel1.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsLevel1.setMaxWidth(DriveFragmentB.this.slsLevel1.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsLevel0.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsLevel0.setMaxWidth(DriveFragmentB.this.slsLevel0.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsRek1.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsRek1.setMaxWidth(DriveFragmentB.this.slsRek1.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		slsRek2.findViewById(R.id.horizontalStatsElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.slsRek2.setMaxWidth(DriveFragmentB.this.slsRek2.findViewById(R.id.horizontalStatsElementContainer).getWidth());
			}
		});
		// For drive-mode elements the container height becomes the maximum, and updateTourState
		// then re-applies the current values so they are drawn against that height.
		dmsBoost.findViewById(R.id.driveModeElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.dmsBoost.setMaxHeight(DriveFragmentB.this.dmsBoost.findViewById(R.id.driveModeElementContainer).getHeight());
				updateTourState();
			}
		});
		dmsTour.findViewById(R.id.driveModeElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.dmsTour.setMaxHeight(DriveFragmentB.this.dmsTour.findViewById(R.id.driveModeElementContainer).getHeight());
				updateTourState();
			}
		});
		dmsEco.findViewById(R.id.driveModeElementContainer).post(new Runnable() {
			
			@Override
			public void run() {
				DriveFragmentB.this.dmsEco.setMaxHeight(DriveFragmentB.this.dmsEco.findViewById(R.id.driveModeElementContainer).getHeight());
				updateTourState();
			}
		});
		
		// Level 0 is grey, levels 1 to 5 green, and the two bars captioned 2 and 1 blue.
		slsLevel0.setColor(getResources().getColor(R.color.settings_grey));
		slsLevel1.setColor(getResources().getColor(R.color.drive_green));
		slsLevel2.setColor(getResources().getColor(R.color.drive_green));
		slsLevel3.setColor(getResources().getColor(R.color.drive_green));
		slsLevel4.setColor(getResources().getColor(R.color.drive_green));
		slsLevel5.setColor(getResources().getColor(R.color.drive_green));
		slsRek2.setColor(getResources().getColor(R.color.navi_blue));
		slsRek1.setColor(getResources().getColor(R.color.navi_blue));
		
		slsLevel0.setBaseCaption("0");
		slsLevel1.setBaseCaption("1");
		slsLevel2.setBaseCaption("2");
		slsLevel3.setBaseCaption("3");
		slsLevel4.setBaseCaption("4");
		slsLevel5.setBaseCaption("5");
		
		slsRek2.setBaseCaption("2");
		slsRek1.setBaseCaption("1");
		
		// All bars start at zero until updateTourState or the observer supplies real percentages.
		slsLevel0.setValue(0);
		slsLevel1.setValue(0);
		slsLevel2.setValue(0);
		slsLevel3.setValue(0);
		slsLevel4.setValue(0);
		slsLevel5.setValue(0);
		
		slsRek2.setValue(0);
		slsRek1.setValue(0);
		
		dmsBoost.setColor(getResources().getColor(R.color.drive_green));
		dmsBoost.setCaption("BOOST");
		dmsBoost.setValue(0);
		dmsTour.setColor(getResources().getColor(R.color.drive_green));
		dmsTour.setCaption("TOUR");
		dmsTour.setValue(0);
		dmsEco.setColor(getResources().getColor(R.color.drive_green));
		dmsEco.setCaption("ECO");
		dmsEco.setValue(0);
		
		
		// Polls the battery and range every 500 ms, starting at once; a timer of an earlier view
		// is cancelled first.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				updateBatteryInfo();
			}
		}, 0, TIMER_UPDATE_INTERVAL);
		
		
		// getTextSize returns pixels, so the size is turned back into dp, scaled by screen height
		// over 640, and passed to setTextSize, which reads it as sp.
		lblReachDigit.setTextSize(ScreenFunctions.DpFromPx((int)lblReachDigit.getTextSize(), getContext()) * screenHeightDPs / 640);
		
		// Scales the fixed layout size of the battery image by height over 640 and width over 360;
		// requestLayout makes the new size take effect.
		ivSOCVisual.getLayoutParams().height = ivSOCVisual.getLayoutParams().height * screenHeightDPs / 640;
		ivSOCVisual.getLayoutParams().width = ivSOCVisual.getLayoutParams().width * screenWidthDPs / 360;
		ivSOCVisual.requestLayout();
	}
	
	/**
	 * In tour mode, state 0 from TourManager shows the last saved tour, or zeros if there is none;
	 * in total mode it shows the all-tour figures.
	 */
	private void updateTourState() {
		try {
		if (mode == MODE_TOUR) {
			switch(mTourManager.getCurrentTourState()) {
			case 0:
				if (mTourManager.lastTourAvailable()) {
					showLastTour();
				} else {
					resetTourValues();
				}
				break;
				
			case 1:
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				
					}
				});
				break;
				
			case 2:
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				
					}
				});
				break;
			}
		} else {
			// showAllTours checks the mode again itself, so it can also be reached safely from
			// other paths.
			showAllTours();
		}
		} catch (Exception e) {
			//do nothing, most likely the parent activity is null
		}
	}
	
	/**
	 * Fills every bar with the TourManager totals for all tours when in total mode; the UI update
	 * is skipped when no activity is attached.
	 */
	private void showAllTours() {
		if (mode == MODE_TOTAL) {
			if (mTourManager == null) {
				mTourManager = TourManager.getInstance(getContext());
			}
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						slsRek2.setValue(mTourManager.getOverallPercentageRek2());
						slsRek1.setValue(mTourManager.getOverallPercentageRek1());
						slsLevel0.setValue(mTourManager.getOverallPercentageSup0());
						slsLevel1.setValue(mTourManager.getOverallPercentageSup1());
						slsLevel2.setValue(mTourManager.getOverallPercentageSup2());
						slsLevel3.setValue(mTourManager.getOverallPercentageSup3());
						slsLevel4.setValue(mTourManager.getOverallPercentageSup4());
						slsLevel5.setValue(mTourManager.getOverallPercentageSup5());
						dmsBoost.setValue(mTourManager.getOverallPercentageDriveModeBOOST());
						dmsTour.setValue(mTourManager.getOverallPercentageDriveModeTOUR());
						dmsEco.setValue(mTourManager.getOverallPercentageDriveModeECO());
					}
				});
			}
		} else {
			// Outside total mode, the captions are refreshed and the bars zeroed.
			setLocalizedTexts();
			resetTourValues();
		}
	}
	
	/**
	 * Lets other code set the mode directly; m is expected to be MODE_TOUR or MODE_TOTAL, since
	 * setLocalizedTexts and updateTourState only handle those two values.
	 */
	public void setMode(int m) {
		this.mode = m;
		
		try {
		// Captions and bar values are refreshed on the UI thread; with no activity attached
		// getActivity() is null and the refresh is skipped.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setLocalizedTexts();
				updateTourState();
			}
		});
		} catch (Exception e) {
			//do nothing, most likely the parent activity is null
		}
	}
	
	/**
	 * Shows the last tour in tour mode only; fromHist is true, so the tour's stored percentage
	 * getters are used instead of recalculating from raw data.
	 */
	private void showLastTour() {
		if (mTourManager == null) {
			mTourManager = TourManager.getInstance(getContext());
		}
		
		if (mode == MODE_TOUR) {
			updateTourValues(mTourManager.getLastTour(), true);
		}
	}
	
	/**
	 * Sets all eleven bars, eight horizontal and three drive-mode, back to zero on the UI thread.
	 */
	public void resetTourValues() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				slsLevel0.setValue(0);
				slsLevel1.setValue(0);
				slsLevel2.setValue(0);
				slsLevel3.setValue(0);
				slsLevel4.setValue(0);
				slsLevel5.setValue(0);
				
				slsRek2.setValue(0);
				slsRek1.setValue(0);
				
				dmsBoost.setValue(0);
				dmsTour.setValue(0);
				dmsEco.setValue(0);
			}
		});
	}
	
	/**
	 * A null tour leaves the bars unchanged. fromHist chooses between the tour's stored
	 * percentages and percentages recalculated by calcAllSupportLevelPercentages and
	 * calcAllDriveModePercentages.
	 */
	private void updateTourValues(final Tour t, final boolean fromHist) {
		if (t == null) return;
		
		try {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (fromHist) {
					slsRek2.setValue(t.getRek2Percentage());
					slsRek1.setValue(t.getRek1Percentage());
					slsLevel0.setValue(t.getSupLevel0Percentage());
					slsLevel1.setValue(t.getSupLevel1Percentage());
					slsLevel2.setValue(t.getSupLevel2Percentage());
					slsLevel3.setValue(t.getSupLevel3Percentage());
					slsLevel4.setValue(t.getSupLevel4Percentage());
					slsLevel5.setValue(t.getSupLevel5Percentage());
					dmsBoost.setValue(t.getDriveModeBOOSTPercentage());
					dmsTour.setValue(t.getDriveModeTOURPercentage());
					dmsEco.setValue(t.getDriveModeECOPercentage());
				} else {
					// The support list is read at indexes 0 to 7 and the drive-mode list at 0 to
					// 2, so shorter lists would throw IndexOutOfBoundsException inside the UI
					// runnable.
					ArrayList<Integer> arSupport = t.calcAllSupportLevelPercentages();
					ArrayList<Integer> arDriveMode = t.calcAllDriveModePercentages();
					// Index order: 0 to the bar captioned Rek2 2, 1 to Rek1, then 2 to 7 to
					// support levels 0 to 5; drive modes are 0 BOOST, 1 TOUR and 2 ECO.
					slsRek2.setValue(arSupport.get(0));
					slsRek1.setValue(arSupport.get(1));
					slsLevel0.setValue(arSupport.get(2));
					slsLevel1.setValue(arSupport.get(3));
					slsLevel2.setValue(arSupport.get(4));
					slsLevel3.setValue(arSupport.get(5));
					slsLevel4.setValue(arSupport.get(6));
					slsLevel5.setValue(arSupport.get(7));
					dmsBoost.setValue(arDriveMode.get(0));
					dmsTour.setValue(arDriveMode.get(1));
					dmsEco.setValue(arDriveMode.get(2));
				}
			}
		});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Observer callback from TourManager: refreshes the tour state, and in tour mode also pushes
	 * the current tour's recalculated percentages, so a live tour updates as it changes.
	 */
	@Override
	public void update(Observable observable, Object data) {
		updateTourState();
		
		if (mTourManager == null) {
			mTourManager = TourManager.getInstance(getContext());
		}
		
		if (mode == MODE_TOUR) {
			updateTourValues(mTourManager.getCurrentTour(), false);
		}
	}
	
	/**
	 * Maps a charge percentage to a drawable named "batterylevel" plus a multiple of 5, looked up
	 * by name; getIdentifier returns 0 if no such drawable exists.
	 */
	private int getAkkuImgResID(int soc) {
		// round up to the next multiple of 5
		String imgName = "batterylevel";
		// e.g. 37 becomes 41, then 41 / 5 * 5 = 40, giving "batterylevel40"; 40 also gives 40, and
		// 0 stays 0.
		soc += 4;
		soc = (soc / 5) * 5;
		imgName += soc;
		return getActivity().getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
	}
	
}
