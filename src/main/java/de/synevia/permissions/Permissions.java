package de.synevia.permissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    /**
     * Method to check and request all permissions located in the 'AndroidManifest.xml' of the app.
     *
     * @param activity    Activity to call the permissions
     * @param requestCode int value used to identify the callback.
     * @return always false
     */
    public static boolean requestAllUngrantedPermissions(Activity activity, int requestCode) {
        String[] requestedPermissions;

        // Try to get the package info with all permissions
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info == null) {
                return false;
            } // if

            // Load all permissions
            requestedPermissions = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } // try/catch

        // The app declares no permissions
        if (requestedPermissions == null) {
            return false;
        } // if

        // Create a list to store the permission which are not granted
        List<String> permissionList = new ArrayList<>();

        // Loop all permissions and check them against the granted permission
        for (String permission : requestedPermissions) {
            // Load the package manager of this app
            PackageManager packageManager = activity.getPackageManager();

            // Get the information for this permission
            try {
                // A permission unknown on this device throws NameNotFoundException and is skipped,
                // so the remaining ones are still checked.
                PermissionInfo permInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);

                // Get the protection level for this permission
                int protectionLevel = permInfo.protectionLevel;

                // Check whether the permission is still missing and is an android one
                boolean permissionNotGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
                // Names such as android.permission.CAMERA match; declared permissions whose name
                // lacks "android" are never requested.
                boolean hasAndroidPermission = permission.toLowerCase().contains("android");

                if (permissionNotGranted && hasAndroidPermission) {
                    // Add this permission to the list of missing permissions
                    permissionList.add(permission);
                } // if
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } // try/catch
        } // for

        // Convert the permission list to a string array
        String[] permissions = new String[permissionList.size()];
        // The presized array is filled in place and returned.
        permissions = permissionList.toArray(permissions);

        // Check if there are permission which aren't already granted
        if (permissions.length > 0) {
            // Request these missing permissions
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } // if

        return false;
    } // static boolean requestAllUngrantedPermissions()
}
