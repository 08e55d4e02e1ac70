/*
 * Base activity that lets subclasses ask for one runtime permission, optionally after an
 * explanatory hint dialog, and learn the result through a callback. checkPermission stores the
 * callback and permission name in fields. It then either returns true at once or starts the system
 * request on the UI thread. The launcher registered in onCreate reads those fields back when the
 * user answers, so a second request made before the first is answered replaces them and its result
 * goes to the newer callback.
 */
package de.synevia.z15connect;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.synevia.z15connect.helpers.HintDialog;

public class DefaultActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    RequestPermissionCallback callback = null;
    String requestedPermission = "";

    /**
     * Assigned in onCreate, so checkPermission may only be called after onCreate has run.
     */
    ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * The launcher is registered once here, since androidx refuses it once the activity is
     * started; it reports to the callback of the most recent request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissionLauncher =
                    registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        callback.onRequestPermissionFinished(requestedPermission, isGranted);
                    });
    }

    /**
     * Returns true only when the permission is already held, and then no callback fires. Otherwise
     * it returns false at once and the answer arrives later through callback. With a non-empty
     * description, the request starts only from the hint dialog's click listener. Callback and
     * permission are stored even when the permission is already granted.
     */
    public boolean checkPermission(String permission, String description, RequestPermissionCallback callback) {

        this.callback = callback;
        this.requestedPermission = permission;

        if (ContextCompat.checkSelfPermission(this,permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        else {
            if (description!=null && description.length()>0) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HintDialog.show(DefaultActivity.this,description, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissionLauncher.launch(permission);
                            }
                        });

                    }
                });

            }

            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestPermissionLauncher.launch(permission);
                    }
                });

            }
        }

return false;
    }




    public interface RequestPermissionCallback {
        void onRequestPermissionFinished(String permission, boolean success);
    }

}
