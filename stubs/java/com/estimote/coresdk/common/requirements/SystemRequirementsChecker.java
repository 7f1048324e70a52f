/*
 * Stand-in for the Estimote core SDK (a device SDK that no registry serves): the check that the
 * permissions a Bluetooth scan needs are granted. Whatever is missing is asked of the activity
 * through DefaultRequirementsCheckerCallback; the activity's onRequestPermissionsResult gets
 * REQUEST_CODE (1: the map screen reads code 0 as its camera request).
 */
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class SystemRequirementsChecker {
    private static final int REQUEST_CODE = 1;

    /**
     * Returns true when every permission is granted; otherwise asks for the missing ones and
     * returns false.
     */
    public static boolean checkWithDefaultDialogs(Activity activity) {
        // Only permissions are checked here, unlike the real checker, which also asks for
        // Bluetooth and location to be switched on.
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        new DefaultRequirementsCheckerCallback(activity)
                .requestMissingPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }
}
