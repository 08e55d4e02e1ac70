/*
 * Drives the main activity under Robolectric to check its start screen, the navigation between
 * screens, the back key, the imprint page and how tour listeners are torn down across a
 * recreation. Each test starts a fresh activity through AppHost before it runs and stops it
 * afterwards, so no screen state carries over from one test to the next. Two helpers work
 * together: one finds the visible fragment, and the other clicks a bottom-bar icon inside a
 * fragment's own layout. The click helper idles after each click, so the fragment transaction has
 * run before the next assertion reads the shown screen.
 */
package de.synevia.z15connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import de.synevia.z15connect.fragments.DriveFragmentA;
import de.synevia.z15connect.fragments.DriveFragmentB;
import de.synevia.z15connect.fragments.DriveFragmentC;
import de.synevia.z15connect.fragments.TourMapFragment;
import de.synevia.z15connect.fragments.TrainingFragmentA;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Z15ConnectMainActivity activity;

    @Before
    public void start() {
        activity = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * Returns the first visible fragment of the support fragment manager, or null when none is
     * visible. The tests compare the result with the screen singletons or read its tag.
     */
    private Fragment shown() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    /**
     * The icon is looked up in the given fragment's view, so that fragment must be the one shown
     * and must already have its view.
     */
    private void bar(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        AppHost.idle();
    }

    @Test
    public void startsOnDriveScreenAWithValuesAndUnits() {
        // The application must have its Bluetooth service and know this activity as its main one
        // as soon as start returns.
        assertTrue(Z15ConnectApplication.getBTService() != null);
        assertEquals(activity, Z15ConnectApplication.getApplication().getMainActivity());
        assertEquals(DriveFragmentA.getInstance(), shown());
        String texts = AppHost.visibleTexts(DriveFragmentA.getInstance().getView());
        assertTrue(texts, texts.startsWith("Speed\nTour\n0\n,0\nkm/h\n"));
        assertTrue(texts, texts.contains("Distance\nTour\n0\n,0\nkm\nRiding time\nTour\n00:00\n:00\nh\n"));
    }

    @Test
    public void sideMenuAndBottomBarsShowTheirScreens() {
        // Side-menu entries 1, 2 and 6 lead to the screens tagged "2", "3" and "4", and entry 1 is
        // the same screen as C.
        AppHost.menu(1);
        assertEquals(DriveFragmentC.getInstance(), shown());
        assertEquals("2", shown().getTag());
        AppHost.menu(2);
        assertEquals("3", shown().getTag());
        AppHost.menu(6);
        assertEquals("4", shown().getTag());
        AppHost.menu(0);
        assertEquals(DriveFragmentA.getInstance(), shown());

        // The trace below walks the bar both ways. Middle leads from A or C to B, left and right
        // move between the three screens, and C's left icon leads straight back to A.
        bar(DriveFragmentA.getInstance(), R.id.iv_drivebar_middle);
        assertEquals(DriveFragmentB.getInstance(), shown());
        bar(DriveFragmentB.getInstance(), R.id.iv_drivebar_right);
        assertEquals(DriveFragmentC.getInstance(), shown());
        bar(DriveFragmentC.getInstance(), R.id.iv_drivebar_middle);
        assertEquals(DriveFragmentB.getInstance(), shown());
        bar(DriveFragmentB.getInstance(), R.id.iv_drivebar_left);
        assertEquals(DriveFragmentA.getInstance(), shown());
        bar(DriveFragmentA.getInstance(), R.id.iv_drivebar_right);
        assertEquals(DriveFragmentC.getInstance(), shown());
        bar(DriveFragmentC.getInstance(), R.id.iv_drivebar_left);
        assertEquals(DriveFragmentA.getInstance(), shown());
        // Each screen was added once.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    /**
     * The screens that follow the tour, and B's battery timer, end with their activity, also when
     * the system has recreated it with the tour map among its screens.
     */
    @Test
    public void screensStopFollowingTheTourWithTheirActivity() throws Exception {
        // The manager is taken from the first activity, so the observer count below is read on
        // that same object after both activities have ended.
        TourManager tourManager = TourManager.getInstance(activity);
        // Training A and the tour map are shown before the recreation, so the recreated activity
        // restores them along with the drive screens.
        activity.showFragment(TrainingFragmentA.getInstance(), 9, false);
        Tour tour = new Tour();
        tour.setTrackpoints(new ArrayList<>());
        activity.showFragment(TourMapFragment.getInstance(tour), 6, false);
        AppHost.idle();
        AppHost.menu(0);
        bar(DriveFragmentA.getInstance(), R.id.iv_drivebar_middle);
        // B's private timer is read by reflection before the recreation, while the current B
        // instance still holds it.
        Field timerField = DriveFragmentB.class.getDeclaredField("mTimer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(DriveFragmentB.getInstance());

        activity = AppHost.recreate();
        assertEquals(DriveFragmentA.getInstance(), shown());
        AppHost.stop();
        // Zero observers means every screen that followed the tour has detached, both in the first
        // activity and in the recreated one.
        assertEquals(0, tourManager.countObservers());
        try {
            // java.util.Timer throws IllegalStateException from schedule once it has been
            // cancelled, so reaching fail means B's timer was left running.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("B's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void backGoesToScreenAThenLeaves() {
        bar(DriveFragmentA.getInstance(), R.id.iv_drivebar_middle);
        // From B, the back key returns to A rather than leaving the app.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(DriveFragmentA.getInstance(), shown());
        AppHost.menu(6);
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(DriveFragmentA.getInstance(), shown());
        assertFalse(activity.isFinishing());
        // No idle is needed before the check, because finish marks the activity as finishing at
        // once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imprintShowsTheVersion() {
        AppHost.menu(6);
        WebView webView = shown().getView().findViewById(R.id.mywebview);
        // The shadow keeps the data of the last loadData call. That data has to be Base64-decoded,
        // so the page was loaded Base64-encoded.
        String page = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT),
                StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Version 1.0<"));
        // The placeholder must already have been replaced by the version text before the page was
        // loaded.
        assertFalse(page.contains("{{VERSION}}"));
    }
}
