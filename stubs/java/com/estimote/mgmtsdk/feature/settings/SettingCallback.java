/*
 * Stand-in for the Estimote management SDK (a device SDK that no registry serves): the answer to a
 * setting read, written or followed over a device connection.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface SettingCallback<T> {
    void onSuccess(T value);

    void onFailure(DeviceConnectionException exception);
}
