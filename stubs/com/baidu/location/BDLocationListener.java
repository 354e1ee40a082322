// Stand-in for the Baidu location SDK: receives fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Older SDKs also reported POIs here; the stand-in never does. */
    default void onReceivePoi(BDLocation location) {
    }
}
