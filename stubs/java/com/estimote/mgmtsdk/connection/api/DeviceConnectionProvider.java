/*
 * Stand-in for the Estimote management SDK (a device SDK that no registry serves): the device
 * connection service. connectToService reports the service ready (posted on the main looper);
 * getConnection gives a DeviceConnection to a found device; destroy closes every connection it gave:
 * answers still pending are dropped and no disconnection is reported.
 */
package com.estimote.mgmtsdk.connection.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectionProvider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DeviceConnection> connections = new ArrayList<>();

    public interface ConnectionProviderCallback {
        void onConnectedToService();
    }

    /**
     * The context is ignored here, unlike the real provider, which binds its connection service
     * through it.
     */
    public DeviceConnectionProvider(Context context) {
    }

    public void connectToService(final ConnectionProviderCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectedToService();
            }
        });
    }

    public DeviceConnection getConnection(ConfigurableDevice device) {
        DeviceConnection connection = new DeviceConnection(device);
        connections.add(connection);
        return connection;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        for (DeviceConnection connection : connections) {
            connection.close();
        }
        connections.clear();
    }
}
