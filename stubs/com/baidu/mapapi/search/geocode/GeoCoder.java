// Stand-in for Baidu's geocoder server: a reverse lookup answers with the nearest POI (within
// 20 km) of the POI table, asynchronously on the main thread; nothing near -> RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
    private static final double MAX_METRES = 20000, NEARBY_METRES = 3000;
    private static final Pattern DISTRICT = Pattern.compile("^(.{1,4}?[区县])");
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        final ReverseGeoCodeResult result = lookUp(option.location);
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult lookUp(final LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> near = new ArrayList<PoiInfo>(PoiStore.all());
        Collections.sort(near, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
        if (near.isEmpty() || DistanceUtil.getDistance(point, near.get(0).location) > MAX_METRES) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        PoiInfo nearest = near.get(0);
        result.location = point;
        // Uses the nearest table POI's city and address, not the point's own address as the SDK
        // gives.
        result.address = nearest.city + nearest.address;
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.addressDetail.city = nearest.city;
        Matcher m = DISTRICT.matcher(nearest.address);
        // The SDK gets the district from the server; here it is cut from that address, or empty.
        result.addressDetail.district = m.find() ? m.group(1) : "";
        result.poiList = new ArrayList<PoiInfo>();
        for (PoiInfo poi : near) {
            if (result.poiList.size() < 10 && DistanceUtil.getDistance(point, poi.location) <= NEARBY_METRES) {
                result.poiList.add(poi);
            }
        }
        if (result.poiList.isEmpty()) result.poiList.add(nearest);
        return result;
    }

    public void destroy() {
        listener = null;
    }
}
