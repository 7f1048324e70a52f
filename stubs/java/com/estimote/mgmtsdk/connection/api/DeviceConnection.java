/*
 * Stand-in for the Estimote management SDK (a device SDK that no registry serves): a connection to
 * one beacon, with the settings the game reads and writes over it.
 *
 * The beacon's state is the EstimoteTelemetry handed in through BeaconManager.devicesInRange with
 * the same deviceId (see BeaconManager). connect() fails unless such a device is in range. Every
 * answer is posted on the main looper:
 *   settings.gpio.data().get                    -> a byte: bit 0 is GPIO[2] (pin GPIO_0), bit 1 is GPIO[3] (pin GPIO_1)
 *   settings.gpio.data(pin).set                 -> writes GPIO[2] or GPIO[3], answers the value written
 *   settings.sensors.light.ambientLight().get   -> ambientLight; fails when it is null (no light sensor)
 *   settings.sensors.motion.state().registerStateChangeListener -> the current motionState, once
 * A call fails when the connection is not (or no longer) connected. When the device has left range,
 * the next call also reports onDisconnected to the connect() callback.
 */
package com.estimote.mgmtsdk.connection.api;

import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;

public class DeviceConnection {
    public final Settings settings = new Settings();

    private final ConfigurableDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceConnectionCallback connectionCallback;
    /** The connected beacon's state; null while not connected. */
    private EstimoteTelemetry beacon;

    DeviceConnection(ConfigurableDevice device) {
        this.device = device;
    }

    public void connect(final DeviceConnectionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallback = callback;
                for (EstimoteTelemetry inRange : BeaconManager.devicesInRange) {
                    if (inRange.deviceId != null && inRange.deviceId.equals(device.deviceId)) {
                        beacon = inRange;
                        callback.onConnected();
                        return;
                    }
                }
                callback.onConnectionFailed(new DeviceConnectionException("Device " + device.deviceId + " is not in range"));
            }
        });
    }

    /** Closed by DeviceConnectionProvider.destroy(). */
    void close() {
        handler.removeCallbacksAndMessages(null);
        beacon = null;
    }

    /** The connected beacon, or null (reporting onDisconnected if it has just left range). */
    private EstimoteTelemetry connectedBeacon() {
        if (beacon != null && !BeaconManager.devicesInRange.contains(beacon)) {
            beacon = null;
            connectionCallback.onDisconnected();
        }
        return beacon;
    }

    /** A setting's value, read from (or written to) the connected beacon's state. */
    private interface Reading<T> {
        T from(EstimoteTelemetry state) throws DeviceConnectionException;
    }

    /** Answers on the main looper from the connected beacon; fails when it is not connected. */
    private <T> void answer(final SettingCallback<T> callback, final Reading<T> reading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EstimoteTelemetry state = connectedBeacon();
                if (state == null) {
                    callback.onFailure(new DeviceConnectionException("Not connected to the device"));
                    return;
                }
                try {
                    callback.onSuccess(reading.from(state));
                } catch (DeviceConnectionException e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public class Settings {
        public final GpioSettings gpio = new GpioSettings();
        public final Sensors sensors = new Sensors();
    }

    public class GpioSettings {
        public GpioData data() {
            return new GpioData();
        }

        public PinData data(Gpio.Pin pin) {
            return new PinData(pin);
        }
    }

    public class GpioData {
        public void get(SettingCallback<Byte> callback) {
            answer(callback, state -> (byte) ((state.GPIO[2] ? 1 : 0) | (state.GPIO[3] ? 2 : 0)));
        }
    }

    public class PinData {
        private final Gpio.Pin pin;

        PinData(Gpio.Pin pin) {
            this.pin = pin;
        }

        public void set(final Boolean value, final SettingCallback<Boolean> callback) {
            answer(callback, state -> {
                state.GPIO[pin == Gpio.Pin.GPIO_0 ? 2 : 3] = value;
                return value;
            });
        }
    }

    public class Sensors {
        public final MotionSensor motion = new MotionSensor();
        public final LightSensor light = new LightSensor();
    }

    public class MotionSensor {
        public MotionState state() {
            return new MotionState();
        }
    }

    public class MotionState {
        public void registerStateChangeListener(SettingCallback<Boolean> callback) {
            answer(callback, state -> state.motionState);
        }
    }

    public class LightSensor {
        public AmbientLight ambientLight() {
            return new AmbientLight();
        }
    }

    public class AmbientLight {
        public void get(SettingCallback<Float> callback) {
            answer(callback, state -> {
                if (state.ambientLight == null) {
                    throw new DeviceConnectionException("The device has no light sensor");
                }
                return state.ambientLight.floatValue();
            });
        }
    }
}
