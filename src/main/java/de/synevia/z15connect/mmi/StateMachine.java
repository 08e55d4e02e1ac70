/*
 * Tracks one app-wide state in a static volatile field and lets threads wait for it to return to
 * IDLE. setAppState notifies every thread waiting on the shared monitor, but only when the new
 * state is IDLE. waitForIdleState waits on that monitor at most once, for up to one second.
 */
package de.synevia.z15connect.mmi;

public class StateMachine {
    public enum AppState {IDLE, MMI_DID_DEMAND_MAP, PERFORMING_ZOOM_CHANGE, GENERATING_SCREENSHOT, PROCESSING_IMAGE_DATA, CHANGING_COLOR_SCHEME, CHANGING_MAP_STYLE, CLEARING_SEND_QUEUE, SEND_ACK_MAP_DEMAND, SEND_ACK_ZOOM_CMD, SEND_IMG_DATA, SEND_IMG_START, REC_ACK_IMG_START, MMI_DID_SET_DATE, ACK_SET_DATE, MMI_DID_SEND_ENERGY_INFO, ACK_ENERGY_INFO, SEND_PALETTE, REC_PALETTE_ACK, CHECK_PALETTE, REC_CHECK_PALETTE_ACK, ENABLE_ARROW_NAV, DISABLE_ARROW_NAV, MMI_DID_SEND_VERSIONINFO, ACK_VERSIONINFO, MMI_DID_SEND_SERVICEINFO, ACK_SERVICEINFO, SEND_GEOCACHE_TEXT, SEND_ACHIEVEMENT_TEXT};
    private static volatile AppState appState = AppState.IDLE;
    private static final Object appStateMonitor = new Object();

    public static AppState getAppstate() {
        return appState;
    }

    public static void setAppState(AppState state) {
        // The write happens outside the lock; the field is volatile, so readers see it at once.
        appState = state;
        // Only a switch to IDLE wakes waiters; other transitions leave them blocked until their
        // timeout.
        if (appState == AppState.IDLE) {
            synchronized (appStateMonitor) {
                appStateMonitor.notifyAll();
            }
        }
    }

    /**
     * Checks the state under the monitor and waits once without rechecking, returning after a
     * notify, the timeout or an interrupt, so callers may still find a non-IDLE state.
     */
    public static void waitForIdleState() {
        synchronized (getAppStateMonitor()) {
            if (StateMachine.getAppstate() != AppState.IDLE) {
                try {
                    getAppStateMonitor().wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exposed so other code can synchronize on the same monitor that setAppState notifies.
     */
    public static Object getAppStateMonitor() {
        return appStateMonitor;
    }
}
