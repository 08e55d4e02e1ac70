/*
 * Checks, under Robolectric, that Permissions.requestAllUngrantedPermissions asks the activity
 * only for permissions that the package manager knows and that are not yet granted. The test
 * registers three permission infos and grants two of them. It then reads the last request the
 * shadow activity recorded and checks its request code and its single entry.
 */
package de.synevia.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsTest {

    @Test
    public void asksForTheUngrantedManifestPermissionsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device knows these three; the app's other permissions are unknown to it and skipped.
        for (String name : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}) {
            // Only the name is set, which is enough for the shadow package manager to register the
            // permission.
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            shadowOf(activity.getPackageManager()).addPermissionInfo(info);
        }
        // With two of the three known permissions granted, ACCESS_FINE_LOCATION is the only one
        // left to ask for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The request code 7 has no meaning of its own; the test only checks that it comes back
        // unchanged in the recorded request.
        Permissions.requestAllUngrantedPermissions(activity, 7);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // Comparing as lists checks the content, the order and that exactly one permission was
        // asked.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
    }
}
