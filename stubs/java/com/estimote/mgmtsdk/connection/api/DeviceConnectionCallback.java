/*
 * Stand-in for the Estimote management SDK (a device SDK that no registry serves): the outcome of
 * DeviceConnection.connect.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface DeviceConnectionCallback {
    void onConnected();

    void onDisconnected();

    void onConnectionFailed(DeviceConnectionException exception);
}
