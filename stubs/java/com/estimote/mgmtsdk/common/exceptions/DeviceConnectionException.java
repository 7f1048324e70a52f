/*
 * Stand-in for the Estimote management SDK (a device SDK that no registry serves): the error of a
 * device connection or of a setting read or written over it.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class DeviceConnectionException extends Exception {
    public DeviceConnectionException(String message) {
        super(message);
    }
}
