/*
 * Tests the Connect bike flow with Bluetooth enabled and three bonded devices. It also checks that
 * values sent by a linked bike reach MMIData and drive screen B, how a tour counts support levels
 * and drive modes while linked, and that a frame with a wrong CRC is ignored. Each test starts the
 * app fresh through AppHost and stops it afterwards. link opens the device search through menu
 * entry 3 and hands the bike back as the chosen device. It returns an MmiStandIn built on that
 * bike, which the tests use to send frames. The sent values reach MMIData asynchronously, so
 * waitFor polls a condition and idles the main looper before asserting.
 */
package de.synevia.z15connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import de.synevia.stubs.MmiStandIn;
import de.synevia.z15connect.fragments.DriveFragmentA;
import de.synevia.z15connect.fragments.DriveFragmentB;
import de.synevia.z15connect.mmi.MMIData;
import de.synevia.z15connect.mmi.bluetooth.DeviceSearchActivity;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourManager;

@RunWith(RobolectricTestRunner.class)
public class BikeLinkTest {

    private Z15ConnectMainActivity activity;
    private BluetoothAdapter adapter;
    /**
     * The only bonded device with a bike name; the search screen lists only this one of the three.
     */
    private BluetoothDevice bike;

    @Before
    public void start() {
        // Bluetooth, its permissions and the bonded devices are set up before AppHost.start, so
        // the activity sees them from its first lifecycle call.
        adapter = AppHost.enableBluetooth();
        bike = device("00:11:22:33:44:55", "NEODRIVES Z15");
        // A paired device may have no name.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bike, device("00:11:22:33:44:66", "Headset"),
                device("00:11:22:33:44:99", null))));
        // start resets the singletons first, so nothing from an earlier test's link remains.
        activity = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private BluetoothDevice device(String address, String name) {
        // The shadow sets the name the app will read, and that name may be null.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked at most 100 times, 20 ms apart, so the wait lasts about 2 s at
        // most; the loop ends early once the condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        // The idle runs main-thread updates caused by the new data. The final check then fails the
        // test if the condition never held.
        AppHost.idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The side menu's Connect bike, as the main activity starts it.
     */
    private Intent openConnectBike() {
        // Entry 3 of the side menu is Connect bike; it starts DeviceSearchActivity for a result.
        AppHost.menu(3);
        // This removes the recorded start from the shadow, so each call to openConnectBike needs a
        // fresh menu click.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceSearchActivity.class.getName(), search.getComponent().getClassName());
        return search;
    }

    private MmiStandIn link() throws Exception {
        MmiStandIn mmi = new MmiStandIn(bike);
        // receiveResult delivers RESULT_OK with the bike as EXTRA_BT_DEVICE to the main activity,
        // as if the user had picked it in the search screen.
        shadowOf(activity).receiveResult(openConnectBike(), Activity.RESULT_OK,
                new Intent().putExtra(DeviceSearchActivity.EXTRA_BT_DEVICE, bike));
        AppHost.idle();
        return mmi;
    }

    private String b(int id) {
        // Needs the view of DriveFragmentB to exist, so the tests call showB before reading from
        // it.
        return ((TextView) DriveFragmentB.getInstance().getView().findViewById(id)).getText().toString();
    }

    private void showB() throws InterruptedException {
        // Tapping the middle drive-bar image on fragment A switches to B. The 700 ms sleep and the
        // second idle let later updates of B land before its texts are read.
        DriveFragmentA.getInstance().getView().findViewById(R.id.iv_drivebar_middle).performClick();
        AppHost.idle();
        Thread.sleep(700);
        AppHost.idle();
    }

    @Test
    public void connectBikeListsTheBikesAndReturnsTheChosenOne() {
        // The shadow only records the started activity, so the test builds the search activity
        // itself from the same intent.
        DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class, openConnectBike()).setup().get();
        ListView paired = search.findViewById(R.id.listViewPairedDevices);
        // The headset and the nameless device are left out, so a null name must not break the
        // filter.
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals(bike, paired.getAdapter().getItem(0));

        // Two discovery broadcasts arrive, one with a NEODRIVES name and one without.
        for (BluetoothDevice found : new BluetoothDevice[]{device("00:11:22:33:44:77", "NEODRIVES X"), device("00:11:22:33:44:88", "Phone")}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        AppHost.idle();
        ListView visible = search.findViewById(R.id.listViewNewDevices);
        // Only the NEODRIVES X result appears among the new devices; Phone is filtered out.
        assertEquals(1, visible.getAdapter().getCount());
        View row = visible.getAdapter().getView(0, null, visible);
        assertEquals("NEODRIVES X", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());

        // The Connect button finishes the search with RESULT_OK and the chosen device in
        // EXTRA_BT_DEVICE, the same shape of result that link feeds back.
        row.findViewById(R.id.btnConnect).performClick();
        ShadowActivity shadow = shadowOf(search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        BluetoothDevice chosen = shadow.getResultIntent().getParcelableExtra(DeviceSearchActivity.EXTRA_BT_DEVICE);
        assertEquals("00:11:22:33:44:77", chosen.getAddress());
    }

    @Test
    public void linkedBikeShowsOnScreenBUntilTheLinkEnds() throws Exception {
        MmiStandIn mmi = link();
        // Back in MMIData, the first, third and fifth values read as state of charge 55, support
        // level 3 and drive mode 1. The second value, 12000, is the full-charge capacity that the
        // range uses.
        mmi.sendEnergyValues(55, 12000, 3, 150, 1, 25);
        waitFor(() -> MMIData.getInstance().getBikeSoc() == 55);
        // Valid energy values alone mark the link as connected.
        assertTrue(Z15ConnectMainActivity.isBTConnected);
        assertEquals(3, (int) MMIData.getInstance().getSupportLevel());
        assertEquals(1, (int) MMIData.getInstance().getDriveMode());

        showB();
        assertEquals("55 %", b(R.id.lblSOC));
        // The battery image is the drawable that matches the state of charge, batterylevel55 for
        // 55.
        assertEquals(R.drawable.batterylevel55,
                shadowOf(((ImageView) DriveFragmentB.getInstance().getView().findViewById(R.id.ivSOCVisual)).getDrawable()).getCreatedFromResId());
        // 12000 / 15000 * (55 * 120 / 100 - 2 * 0.2 * 55) = 35 km.
        assertEquals("35", b(R.id.lblReachLargeDigit));
        assertEquals("km", b(R.id.tvReachUnit));
        // In miles the range is 35.2 km / 1.609 ≈ 21.9, shown as 21, so the value is cut rather
        // than rounded.
        Z15ConnectApplication.getApplication().setActiveUnit(Z15ConnectApplication.UNIT_MI);
        // The unit change reaches B only on a later refresh; the sleep and the idle let that
        // refresh run.
        Thread.sleep(700);
        AppHost.idle();
        assertEquals("21", b(R.id.lblReachLargeDigit));
        assertEquals("mi", b(R.id.tvReachUnit));

        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.MAY, 6, 7, 8, 9);
        // Clearing the calendar first zeroes the milliseconds, so the sent time and
        // getTimeInMillis compare exactly.
        mmi.sendDate(time);
        // MMIData keeps the bike's time as epoch milliseconds, and this wait passes once it equals
        // the time sent.
        waitFor(() -> MMIData.getInstance().getMmiTimeMillis() == time.getTimeInMillis());

        mmi.endLink(activity);
        AppHost.idle();
        // The connected flag drops right after the link ends. B shows the missing range only after
        // its next refresh, hence the sleep below.
        assertFalse(Z15ConnectMainActivity.isBTConnected);
        Thread.sleep(700);
        AppHost.idle();
        // Without a link the range shows " - ", with spaces, instead of a number.
        assertEquals(" - ", b(R.id.lblReachLargeDigit));
    }

    @Test
    public void tourWhileLinkedCountsSupportLevelsAndDriveModes() throws Exception {
        MmiStandIn mmi = link();
        mmi.sendEnergyValues(80, 12000, 3, 150, 1, 25);
        waitFor(() -> Z15ConnectMainActivity.isBTConnected);
        // ivTourControl starts a tour. In the 2.5 s that follow, only support level 3 and drive
        // mode 1 have been sent, so each share is 100 % and ECO is 0; drive mode 1 counts as TOUR.
        activity.findViewById(R.id.ivTourControl).performClick();
        AppHost.idle();
        Thread.sleep(2500);
        Tour tour = TourManager.getInstance(activity).getCurrentTour();
        assertEquals(100, tour.getSupLevel3Percentage());
        assertEquals(100, tour.getDriveModeTOURPercentage());
        assertEquals(0, tour.getDriveModeECOPercentage());
        // The tour keeps the full-charge capacity of 12000 that the bike sent.
        assertEquals(12000, tour.getMmiFullChargeCapa());

        showB();
        // Reading one statistics view keeps the check to that level, since the others show other
        // percentages.
        String texts = AppHost.visibleTexts(DriveFragmentB.getInstance().getView().findViewById(R.id.slsLevel3));
        assertTrue(texts, texts.contains("100 %"));
        texts = AppHost.visibleTexts(DriveFragmentB.getInstance().getView().findViewById(R.id.dmsTour));
        assertTrue(texts, texts.contains("100 %"));
    }

    @Test
    public void frameWithAWrongCrcChangesNothing() throws Exception {
        MmiStandIn mmi = link();
        // Builds a proper energy-values frame by hand so that only its checksum will be wrong.
        de.synevia.z15connect.mmi.Z15DatagramPacket packet = new de.synevia.z15connect.mmi.Z15DatagramPacket(14, false);
        packet.setCommand(de.synevia.z15connect.mmi.bluetooth.Z15CommunicationProtocol.CMD_ENERGY_VALUES);
        packet.setParameter((byte) (40 + 17), 0);
        packet.prepareForSending();
        byte[] frame = packet.getData();
        // Flipping bit 6 of byte 4 after prepareForSending leaves the checksum computed for the
        // old bytes, so the CRC no longer matches.
        frame[4] ^= 0x40;
        mmi.sendRaw(frame);
        // There is nothing to wait for when a frame is ignored, so a fixed 300 ms gives the frame
        // time to be read.
        Thread.sleep(300);
        AppHost.idle();
        // The state of charge stays 0 and the flag stays false, so the bad frame neither set
        // values nor counted as a link.
        assertEquals(0, (int) MMIData.getInstance().getBikeSoc());
        assertFalse(Z15ConnectMainActivity.isBTConnected);

        // A valid frame sent afterwards still gets through, so reading did not stop at the bad
        // one.
        mmi.sendEnergyValues(40, 12000, 1, 100, 2, 20);
        waitFor(() -> MMIData.getInstance().getBikeSoc() == 40);
    }
}
