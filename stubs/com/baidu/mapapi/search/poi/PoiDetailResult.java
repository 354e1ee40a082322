// Stand-in for the Baidu search SDK: the details of one POI.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    PoiInfo poi;

    public String getName() {
        return poi.name;
    }

    public String getAddress() {
        return poi.address;
    }

    public LatLng getLocation() {
        return poi.location;
    }

    public String getUid() {
        return poi.uid;
    }
}
