/*
 * Stand-in for the Estimote core SDK (a device SDK that no registry serves): a beacon found by
 * configurable-device discovery, which a DeviceConnectionProvider can connect to.
 */
package com.estimote.coresdk.recognition.packets;

public class ConfigurableDevice {
    /** The beacon's identifier. */
    public String deviceId;
}
