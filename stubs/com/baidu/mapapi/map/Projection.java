// Stand-in for the Baidu map SDK: screen pixels <-> points, centred on the camera target at
// 2^(18 - zoom) metres per pixel.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private static final double METRES_PER_DEGREE = 111320.0;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point p) {
        MapStatus s = map.getMapStatus();
        // Flat estimate; the SDK projects by Mercator instead.
        double metresPerPixel = Math.pow(2, 18 - s.zoom);
        double dx = p.x - map.view.getWidth() / 2.0, dy = p.y - map.view.getHeight() / 2.0;
        double lat = s.target.latitude - dy * metresPerPixel / METRES_PER_DEGREE;
        double lng = s.target.longitude
                + dx * metresPerPixel / (METRES_PER_DEGREE * Math.cos(Math.toRadians(s.target.latitude)));
        return new LatLng(lat, lng);
    }
}
