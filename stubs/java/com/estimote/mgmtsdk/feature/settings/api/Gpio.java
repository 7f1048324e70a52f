/*
 * Stand-in for the Estimote management SDK (a device SDK that no registry serves): the GPIO pins a
 * device connection can set (DeviceConnection.settings.gpio.data(Gpio.Pin)).
 */
package com.estimote.mgmtsdk.feature.settings.api;

public class Gpio {
    public enum Pin {
        GPIO_0,
        GPIO_1
    }
}
