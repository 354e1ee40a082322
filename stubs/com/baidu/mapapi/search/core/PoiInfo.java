// Stand-in for the Baidu search SDK: one point of interest.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name, uid, address, city;
    public LatLng location;
}
