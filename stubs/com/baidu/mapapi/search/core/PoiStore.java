// Part of the stand-in for Baidu's geocoder / POI search servers: the POI table they search,
// read from the TSV file named by system property "stub.poi.file" (default "stubs/poi.tsv"):
// name, address, city, lat, lng, uid; '#' starts a comment line.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiStore {
    private static String loadedPath;
    private static List<PoiInfo> pois = Collections.emptyList();

    public static synchronized List<PoiInfo> all() {
        String path = System.getProperty("stub.poi.file", "stubs/poi.tsv");
        if (!path.equals(loadedPath)) {
            loadedPath = path;
            pois = load(path);
        }
        return pois;
    }

    private static List<PoiInfo> load(String path) {
        List<PoiInfo> list = new ArrayList<PoiInfo>();
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 6) continue;
                PoiInfo poi = new PoiInfo();
                poi.name = f[0];
                poi.address = f[1];
                poi.city = f[2];
                poi.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                poi.uid = f[5];
                list.add(poi);
            }
        } catch (IOException | NumberFormatException e) {
            Log.w("PoiStore", "cannot read POI file " + path + ": " + e);
        }
        return list;
    }

    /** "上海市" and "上海" name the same city. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && strip(a).equals(strip(b));
    }

    private static String strip(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** Answers arrive later on the main thread, as from a server. */
    public static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
