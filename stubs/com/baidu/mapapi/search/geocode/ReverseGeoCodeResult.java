// Stand-in for the Baidu search SDK: the address of a point, its city and district, and the POIs
// around it (nearest first).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city, district;
    }

    /**
     * businessCircle stays empty here; the SDK can fill it.
     */
    String address, businessCircle = "";
    LatLng location;
    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
