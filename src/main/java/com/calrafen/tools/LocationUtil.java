/*
 * Builds a Baidu location client option with GPS off, bd09ll coordinates and a fixed product name,
 * and returns a new instance on each call.
 */
package com.calrafen.tools;

import com.baidu.location.LocationClientOption;

public class LocationUtil {
    public LocationClientOption option() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false); // 不打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setProdName("DemoApp");
        return option;
    }
}
