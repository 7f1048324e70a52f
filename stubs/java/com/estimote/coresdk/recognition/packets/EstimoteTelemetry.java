/*
 * Stand-in for the Estimote core SDK (a device SDK that no registry serves): one telemetry packet
 * of a beacon, with the fields the game reads. In the stand-in a packet object is also the state of
 * a device handed in through BeaconManager.devicesInRange (see BeaconManager).
 */
package com.estimote.coresdk.recognition.packets;

public class EstimoteTelemetry {
    /** The beacon's identifier. */
    public String deviceId;
    /** Pin states; index 2 is pin GPIO_0 and index 3 is pin GPIO_1. */
    public boolean[] GPIO = new boolean[4];
    /** Ambient light in lux; null for a beacon without a light sensor. */
    public Double ambientLight;
    /** Whether the beacon is moving. */
    public boolean motionState;
}
