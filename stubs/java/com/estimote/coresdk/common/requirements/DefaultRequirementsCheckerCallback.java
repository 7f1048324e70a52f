/*
 * Stand-in for the Estimote core SDK (a device SDK that no registry serves): the default
 * requirements callback, which asks the activity for the permissions still missing.
 */
package com.estimote.coresdk.common.requirements;

import android.app.Activity;

public class DefaultRequirementsCheckerCallback {
    private final Activity activity;

    public DefaultRequirementsCheckerCallback(Activity activity) {
        this.activity = activity;
    }

    public void requestMissingPermissions(String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
