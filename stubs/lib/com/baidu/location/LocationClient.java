/*
 * Stand-in for Baidu location (LocationClient): a device that reports the location the system
 * properties give. "stub.location.city" is the city name (e.g. "北京市"), "stub.location.lat" and
 * "stub.location.lng" its coordinates. With no city set there is no location: the fix has no city
 * and 0/0 coordinates. requestLocation on a started client delivers one fix to the registered
 * listeners on the main thread, unless the client is stopped before then.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Returns 0 when a fix is on its way, 1 when the client is not started.
     */
    public int requestLocation() {
        // Baidu's client also returns 2 when no listener is registered and 6 for requests too
        // close together. Here a started client always returns 0.
        if (!started) {
            return 1;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation currentLocation() {
        String city = System.getProperty("stub.location.city");
        if (city == null || city.length() == 0) {
            return new BDLocation(null, 0, 0);
        }
        return new BDLocation(city, readDouble("stub.location.lat"), readDouble("stub.location.lng"));
    }

    private static double readDouble(String key) {
        try {
            return Double.parseDouble(System.getProperty(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
