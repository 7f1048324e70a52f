/*
 * Stand-in for the Estimote core SDK (a device SDK that no registry serves): the beacon service.
 * connect() reports the service ready (posted on the main looper); while a discovery runs, each
 * scan period ends with a report (on the main looper) of the beacons in range.
 *
 * Handing in a device (the one way in, for tests): no beacon is in range unless a caller adds one:
 *     EstimoteTelemetry beacon = new EstimoteTelemetry();
 *     beacon.deviceId = "...";            // plus GPIO[2] / GPIO[3], ambientLight, motionState
 *     BeaconManager.devicesInRange.add(beacon);
 * The object is the device's state: telemetry discovery reports a copy of it as it is then,
 * configurable-device discovery reports a ConfigurableDevice with its deviceId, and a
 * DeviceConnection to that deviceId reads and writes its fields. Removing it puts the device out of
 * range.
 */
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
    /** The devices in range (see the top of this file). Used on the main thread. */
    public static final List<EstimoteTelemetry> devicesInRange = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long scanPeriodMillis = 1000;
    private long waitTimeMillis = 0;
    private TelemetryListener telemetryListener;
    private ConfigurableDevicesListener configurableDevicesListener;

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface TelemetryListener {
        void onTelemetriesFound(List<EstimoteTelemetry> telemetries);
    }

    public interface ConfigurableDevicesListener {
        void onConfigurableDevicesFound(List<ConfigurableDevice> devices);
    }

    private final Runnable telemetryScan = new Runnable() {
        @Override
        public void run() {
            // The next scan is queued first, so a listener that stops discovery removes it.
            handler.postDelayed(this, waitTimeMillis + scanPeriodMillis);
            List<EstimoteTelemetry> telemetries = new ArrayList<>();
            for (EstimoteTelemetry beacon : devicesInRange) {
                EstimoteTelemetry telemetry = new EstimoteTelemetry();
                telemetry.deviceId = beacon.deviceId;
                telemetry.GPIO = beacon.GPIO.clone();
                telemetry.ambientLight = beacon.ambientLight;
                telemetry.motionState = beacon.motionState;
                telemetries.add(telemetry);
            }
            if (telemetryListener != null) {
                telemetryListener.onTelemetriesFound(telemetries);
            }
        }
    };

    private final Runnable configurableDevicesScan = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, waitTimeMillis + scanPeriodMillis);
            List<ConfigurableDevice> devices = new ArrayList<>();
            for (EstimoteTelemetry beacon : devicesInRange) {
                ConfigurableDevice device = new ConfigurableDevice();
                device.deviceId = beacon.deviceId;
                devices.add(device);
            }
            if (configurableDevicesListener != null) {
                configurableDevicesListener.onConfigurableDevicesFound(devices);
            }
        }
    };

    /**
     * The context is ignored here, so no Bluetooth scan ever runs. The real BeaconManager binds
     * its scanning service through the context.
     */
    public BeaconManager(Context context) {
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void setTelemetryListener(TelemetryListener listener) {
        this.telemetryListener = listener;
    }

    public void startTelemetryDiscovery() {
        handler.removeCallbacks(telemetryScan);
        handler.postDelayed(telemetryScan, scanPeriodMillis);
    }

    public void stopTelemetryDiscovery() {
        handler.removeCallbacks(telemetryScan);
    }

    public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
        this.configurableDevicesListener = listener;
    }

    public void startConfigurableDevicesDiscovery() {
        handler.removeCallbacks(configurableDevicesScan);
        handler.postDelayed(configurableDevicesScan, scanPeriodMillis);
    }

    public void stopConfigurableDevicesDiscovery() {
        handler.removeCallbacks(configurableDevicesScan);
    }

    /** Ends the service: discoveries stop, and a service-ready report not yet made is dropped. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
    }
}
