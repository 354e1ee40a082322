// Stand-in for the Baidu location device (com.baidu.location.LocationClient): start() or
// requestLocation() delivers one network fix (locType 161) on the main thread, taken from system
// properties "stub.location.lat", "stub.location.lng", "stub.location.city", "stub.location.addr"
// (default: central Beijing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started, pending;

    public LocationClient(Context context) {
    }

    /**
     * The option is kept but never read, so scanSpan brings no repeated fixes as in the Baidu SDK.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    /** Asks for a fix; one already on its way answers this request too. Returns 0 when queued. */
    public int requestLocation() {
        if (!started) return 1;
        deliver();
        return 0;
    }

    private void deliver() {
        if (pending) return;
        pending = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (!started) return;
                BDLocation location = current();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    static BDLocation current() {
        double lat = Double.parseDouble(System.getProperty("stub.location.lat", "39.9042"));
        double lng = Double.parseDouble(System.getProperty("stub.location.lng", "116.4074"));
        return new BDLocation(lat, lng, System.getProperty("stub.location.city", "北京市"),
                System.getProperty("stub.location.addr", "北京市东城区东长安街"), BDLocation.TypeNetWorkLocation);
    }
}
