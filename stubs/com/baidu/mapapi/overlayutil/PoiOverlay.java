// Stand-in for the Baidu map SDK's PoiOverlay helper: one marker per POI of a search result;
// a marker click is passed on to onPoiClick with the POI's index.
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final List<Overlay> markers = new ArrayList<Overlay>();
    private PoiResult result;

    public PoiOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(PoiResult result) {
        this.result = result;
    }

    public PoiResult getPoiResult() {
        return result;
    }

    /**
     * The SDK's addToMap first removes markers it added before; this stub keeps adding to the
     * list.
     */
    public void addToMap() {
        if (result == null || result.getAllPoi() == null) return;
        List<PoiInfo> pois = result.getAllPoi();
        for (int i = 0; i < pois.size(); i++) {
            Overlay marker = map.addOverlay(new MarkerOptions().position(pois.get(i).location)
                    .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.star_on)));
            Bundle b = new Bundle();
            b.putInt("index", i);
            marker.setExtraInfo(b);
            markers.add(marker);
        }
    }

    /** Centres the camera on the middle of the markers. */
    public void zoomToSpan() {
        // The SDK fits the zoom to the markers' bounds; this stub keeps the zoom and only moves
        // the centre.
        if (result == null || result.getAllPoi() == null || result.getAllPoi().isEmpty()) return;
        double lat = 0, lng = 0;
        for (PoiInfo poi : result.getAllPoi()) {
            lat += poi.location.latitude;
            lng += poi.location.longitude;
        }
        int n = result.getAllPoi().size();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / n, lng / n)));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!markers.contains(marker) || marker.getExtraInfo() == null) return false;
        return onPoiClick(marker.getExtraInfo().getInt("index"));
    }
}
