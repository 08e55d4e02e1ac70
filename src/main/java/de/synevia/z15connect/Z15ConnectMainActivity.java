/*
 * Ties the app's parts together. onCreate registers this activity with the application and sets up
 * the tour manager and the athlete. It also creates two result launchers, one for choosing the
 * bike and one for a heart-rate belt, a receiver for lost links and the side menu. The bike link
 * runs through Z15CommunicationThread on the bound service; each packet it delivers is copied into
 * the MMIData singleton and sets isBTConnected, and the ACL-disconnect receiver clears it.
 * showFragment switches screens and records the index that onBackPressed reads; tourStateChanged
 * lets TourManager refresh the menu from its own thread.
 */
package de.synevia.z15connect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import de.synevia.bluetoothlowenergy.WearableHRM;
import de.synevia.z15connect.fragments.DriveFragmentA;
import de.synevia.z15connect.fragments.DriveFragmentC;
import de.synevia.z15connect.fragments.ImprintFragment;
import de.synevia.z15connect.fragments.SettingsFragment;
import de.synevia.z15connect.fragments.StartTrainingFragment;
import de.synevia.z15connect.fragments.TrainingFragmentA;
import de.synevia.z15connect.fragments.TourDetailFragment;
import de.synevia.z15connect.menu.SideMenuArrayAdapter;
import de.synevia.z15connect.menu.SideMenuItem;
import de.synevia.z15connect.mmi.MMIData;
import de.synevia.z15connect.mmi.Z15DatagramPacket;
import de.synevia.z15connect.mmi.bluetooth.DeviceSearchActivity;
import de.synevia.z15connect.mmi.bluetooth.LeSearchActivity;
import de.synevia.z15connect.mmi.bluetooth.Z15CommunicationProtocol;
import de.synevia.z15connect.mmi.bluetooth.Z15CommunicationThread;
import de.synevia.z15connect.sport.Athlete;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourManager;
import de.synevia.z15connect.tour.TourUploadHelper;

/**
 * The main screen: a side menu and the fragments, each added once and then shown or
 * hidden by its index (0 A, 1 B, 2 C history, 3 settings, 4 imprint, 5 tour detail, 6 tour map,
 * 9 training, 10 start training).
 */
public class Z15ConnectMainActivity extends DefaultActivity {

    /**
     * True while the link to the MMI is up.
     */
    public static volatile boolean isBTConnected = false;

    /**
     * Static, so the belt link is not tied to one activity instance. The belt launcher replaces
     * it, and getHeartRateSensor hands it out.
     */
    private static WearableHRM mHeartRateSensor = null;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private SideMenuArrayAdapter mSideMenuAdapter;
    private SettingsFragment mSettingsFragment;
    private ImprintFragment mImprintFragment;
    /**
     * Index of the last screen passed to showFragment or setActiveFragment; onBackPressed picks
     * the next screen from it.
     */
    private int mActiveFragment = 0;
    private Tour mSelectedTour = null;
    private ActivityResultLauncher<Intent> mDeviceSearchLauncher;
    private ActivityResultLauncher<Intent> mBeltSearchLauncher;
    /**
     * Address of the bike last passed to connectBike. It is null until then, so mLinkReceiver
     * ignores every disconnect before the first connect.
     */
    private String mBikeAddress = null;

    /**
     * Writes what the MMI's frames carry into MMIData.
     */
    private final Z15CommunicationThread.Z15DatagramPacketReceiveListener mPacketListener =
            new Z15CommunicationThread.Z15DatagramPacketReceiveListener() {
        @Override
        public void onZ15DatagramPacketReceived(Z15DatagramPacket packet) {
            MMIData mmiData = MMIData.getInstance();
            // Several values are narrowed with an (int) cast for MMIData; fullChargeCapa and
            // supportLevel are passed without a cast.
            if (packet.getCommand() == Z15CommunicationProtocol.CMD_ENERGY_VALUES) {
                mmiData.setBikeSoc((int) packet.getBikeSoc());
                mmiData.setFullChargeCapa(packet.getFullChargeCapa());
                mmiData.setSupportLevel(packet.getSupportLevel());
                mmiData.setSupportLevelPercentage((int) packet.getSupportLevelPercentage());
                mmiData.setAgility((int) packet.getAgility());
                mmiData.setMaxTorque((int) packet.getMaxTorque());
                mmiData.setNachLaufweg((int) packet.getNachlaufWeg());
                mmiData.setSpeed((int) packet.getSpeed());
                mmiData.setDriveMode((int) packet.getDriveMode());
            } else if (packet.getCommand() == Z15CommunicationProtocol.CMD_PARAMETER
                    && packet.getSubCommand() == Z15CommunicationProtocol.SUBCMD_SET) {
                // Only the first parameter id decides which payload is read. Any other id updates
                // nothing but the timestamp below.
                if (packet.getParameter(0) == Z15CommunicationProtocol.PARAM_ID_DATE) {
                    Calendar mmiTime = Calendar.getInstance();
                    // clear() zeroes every field, milliseconds included, so only the packet's
                    // values make up the time, read in the default time zone. Calendar months
                    // start at 0, so the packet's month is lowered by 1: 3 becomes 2, which is
                    // March in Calendar.
                    mmiTime.clear();
                    mmiTime.set(packet.getYearOfTimeSync(), packet.getMonthOfTimeSync() - 1, packet.getDayOfTimeSync(),
                            packet.getHourOfTimeSync(), packet.getMinuteOfTimeSync(), packet.getSecondOfTimeSync());
                    mmiData.setMmiTimeMillis(mmiTime.getTimeInMillis());
                } else if (packet.getParameter(0) == Z15CommunicationProtocol.PARAM_ID_VERSIONINFO) {
                    mmiData.setSwVersion(packet.getSWVersion());
                    mmiData.setSwInstallYear(packet.getSWInstallYear());
                    mmiData.setSwInstallMonth(packet.getSWInstallMonth());
                    mmiData.setSwInstallDay(packet.getSWInstallDay());
                    mmiData.setHwVersion(packet.getHWVersion());
                }
            }
            // Runs for every packet whatever its command, so the timestamp and the connected flag
            // follow any traffic from the MMI, not only the values handled above.
            mmiData.setTimeStampLastUpdate(System.currentTimeMillis());
            isBTConnected = true;
        }
    };

    /**
     * The heart-rate service that belts advertise.
     */
    private static final String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";

    /**
     * Hands the belt's heart rate on to the training screen while it is added.
     */
    private final WearableHRM.WearableHRMListener mHeartRateListener = new WearableHRM.WearableHRMListener() {
        @Override
        public void onHRMConnected(WearableHRM wearableHRM) {
        }

        @Override
        public void onHRMDisconnected(WearableHRM wearableHRM) {
        }

        @Override
        public void onHRMServiceDiscoveryFailed(WearableHRM wearableHRM) {
        }

        @Override
        public void onHRMValueUpdate(WearableHRM wearableHRM, int newHeartRate) {
            // The training fragment is a singleton. The value is passed on only while that
            // fragment is added, and dropped otherwise.
            if (TrainingFragmentA.getInstance().isAdded()) {
                TrainingFragmentA.getInstance().onHRValueUpdate(newHeartRate);
            }
        }
    };

    /**
     * The link to the bike is closed or lost once the system reports its device disconnected.
     */
    private final BroadcastReceiver mLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The system broadcasts the disconnect of any device, so the address check keeps other
            // devices from clearing the flag. While mBikeAddress is null, equals is false.
            if (device != null && device.getAddress().equals(mBikeAddress)) {
                isBTConnected = false;
            }
        }
    };

    /**
     * @return the heart-rate belt, or null when none was chosen
     */
    public static WearableHRM getHeartRateSensor() {
        return mHeartRateSensor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application keeps this instance, which other code can reach through it.
        Z15ConnectApplication.getApplication().setZ15ConnectMainActivity(this);
        // The TourManager keeps this activity as its context: its dialogs need an activity.
        TourManager.getInstance(this);
        Athlete.getInstance().init(this);

        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the activity is started.
        mDeviceSearchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // The result carries the chosen device. A cancel or missing data leaves the
                // current link as it is.
                connectBike(result.getData().getParcelableExtra(DeviceSearchActivity.EXTRA_BT_DEVICE));
            }
        });
        mBeltSearchLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // The earlier belt is told to disconnect before the field moves to the new one,
                // after which this activity can no longer reach it.
                if (mHeartRateSensor != null) {
                    mHeartRateSensor.disconnect();
                }
                mHeartRateSensor = new WearableHRM(this,
                        result.getData().getParcelableExtra(LeSearchActivity.EXTRA_CHOOSEN_DEVICE), mHeartRateListener);
                mHeartRateSensor.connect(false);
            }
        });
        // Registered here and unregistered in onDestroy, so it listens for the activity's whole
        // life.
        registerReceiver(mLinkReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        initSideMenu();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Screen A is shown first, and its index 0 makes back leave the app from there.
        showFragment(DriveFragmentA.getInstance(), 0, false);
    }

    private void initSideMenu() {
        ArrayList<SideMenuItem> items = new ArrayList<>();
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_drive), Color.BLACK));
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_history), Color.BLACK));
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_settings), Color.BLACK));
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_connect_bike), Color.BLACK));
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_training), Color.BLACK));
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_upload_tour), Color.BLACK));
        items.add(new SideMenuItem(R.drawable.ic_side_menu, getString(R.string.menu_imprint), Color.BLACK));
        mSideMenuAdapter = new SideMenuArrayAdapter(this, items);
        mDrawerList.setAdapter(mSideMenuAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                // Menu positions are not fragment indexes: position 1 shows index 2, position 2
                // shows 3, position 4 shows 9 or 10, and position 6 shows 4. Positions 3 and 5
                // open no fragment and leave mActiveFragment as it was.
                switch (position) {
                    case 0:
                        showFragment(DriveFragmentA.getInstance(), 0, false);
                        break;
                    case 1:
                        showFragment(DriveFragmentC.getInstance(), 2, false);
                        break;
                    case 2:
                        // Created once and kept, so showFragment finds it already added and shows
                        // the same instance again.
                        if (mSettingsFragment == null) {
                            mSettingsFragment = new SettingsFragment();
                        }
                        showFragment(mSettingsFragment, 3, false);
                        break;
                    case 3:
                        mDeviceSearchLauncher.launch(new Intent(Z15ConnectMainActivity.this, DeviceSearchActivity.class));
                        break;
                    case 4:
                        // While a training tour runs, the live training screen opens. With no
                        // current tour, or one that is not a training, the start screen opens.
                        Tour tour = TourManager.getInstance(Z15ConnectMainActivity.this).getCurrentTour();
                        if (tour != null && tour.isTraining()) {
                            showFragment(TrainingFragmentA.getInstance(), 9, false);
                        } else {
                            showFragment(StartTrainingFragment.getInstance(), 10, false);
                        }
                        break;
                    case 5:
                        uploadSelectedTour();
                        break;
                    case 6:
                        if (mImprintFragment == null) {
                            mImprintFragment = new ImprintFragment();
                        }
                        showFragment(mImprintFragment, 4, false);
                        break;
                }
            }
        });
    }

    /**
     * Starts the link to the chosen bike through the bound service.
     */
    private void connectBike(BluetoothDevice device) {
        // Nothing happens while the service is not bound or when no device came back.
        if (device == null || Z15ConnectApplication.getBTService() == null) {
            return;
        }
        // Stored before the link starts, so a disconnect of this device is recognised from the
        // start.
        mBikeAddress = device.getAddress();
        Z15CommunicationThread.getInstance(Z15ConnectApplication.getBTService()).startCommunication(mPacketListener, device);
    }

    /**
     * Uploads the tour that the history opened last, with its points.
     */
    private void uploadSelectedTour() {
        // mSelectedTour is set only through setSelectedTour; with none set, this menu entry does
        // nothing.
        if (mSelectedTour == null) {
            return;
        }
        TourUploadHelper uploadHelper = new TourUploadHelper(this);
        uploadHelper.setProgressListener(mUploadProgressListener);
        // The tour is read again from the database by its id, so the upload gets what is stored
        // for it, not the object held here.
        uploadHelper.uploadTour(TourDatabaseHelper.getInstance(this).getCompleteTourFromDB(mSelectedTour.getTourId()));
    }

    /**
     * The upload reports its own result; its steps need no more.
     */
    private final TourUploadHelper.TourUploadProgressListener mUploadProgressListener = new TourUploadHelper.TourUploadProgressListener() {
        public void onFileGenerationStarted() {
        }

        public void onFileGenerationCompleted() {
        }

        public void onFileGenerationFailed() {
        }

        public void onCompressingStarted() {
        }

        public void onCompressingCompleted() {
        }

        public void onCompressingFailed() {
        }

        public void onLoginCancelled() {
        }

        public void onLoginCompleted() {
        }

        public void onUploadStarted() {
        }

        public void onUploadCompleted() {
        }

        public void onUploadFailed() {
        }
    };

    /**
     * Lets the user choose a heart-rate belt; the chosen one becomes the heart-rate sensor.
     */
    public void searchHeartRateSensor() {
        Intent intent = new Intent(this, LeSearchActivity.class);
        intent.putExtra(LeSearchActivity.EXTRA_TITLE, getString(R.string.connectHRM));
        // Limits the belt search to devices offering the heart-rate service, passed as a
        // one-element string list.
        intent.putStringArrayListExtra(LeSearchActivity.EXTRA_UUID_FILTERS, new ArrayList<>(Arrays.asList(HEART_RATE_SERVICE)));
        mBeltSearchLauncher.launch(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLinkReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the fragment once, under its index as tag, hides all others and shows it. The fragments
     * refresh in onHiddenChanged, so they are never replaced.
     */
    public void showFragment(Fragment fragment, int index, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every added fragment except the target is hidden in the same transaction, so only the
        // target stays visible once it runs.
        for (Fragment shown : fragmentManager.getFragments()) {
            if (shown != fragment) {
                transaction.hide(shown);
            }
        }
        if (!fragment.isAdded()) {
            // The tag is the index as text, for example "3" for settings. A fragment is added only
            // once; later calls just show it.
            transaction.add(R.id.content_frame, fragment, String.valueOf(index));
        }
        transaction.show(fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit() runs the transaction later on the UI thread, while mActiveFragment changes at
        // once.
        transaction.commit();
        mActiveFragment = index;
    }

    /**
     * Changes only the index that onBackPressed reads; no fragment is shown or hidden.
     */
    public void setActiveFragment(int index) {
        mActiveFragment = index;
    }

    public void setSelectedTour(Tour tour) {
        mSelectedTour = tour;
    }

    /**
     * Called from TourManager's timer thread while it holds the tour's lock, so it only posts.
     */
    public void tourStateChanged() {
        // runOnUiThread queues the refresh, because the list's adapter may only be notified on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSideMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The map goes back to its tour's detail, the detail to the history, every other screen to
     * screen A, and A leaves the app.
     */
    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and that uses up the back press.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Example: back from settings (3) or training (9) shows A. Back from the map (6) shows the
        // detail of mSelectedTour; back again shows the history (2), then A, then the default back
        // handling.
        switch (mActiveFragment) {
            case 0:
                super.onBackPressed();
                break;
            case 6:
                showFragment(TourDetailFragment.getInstance(mSelectedTour), 5, false);
                break;
            case 5:
                showFragment(DriveFragmentC.getInstance(), 2, false);
                break;
            default:
                showFragment(DriveFragmentA.getInstance(), 0, false);
                break;
        }
    }
}
