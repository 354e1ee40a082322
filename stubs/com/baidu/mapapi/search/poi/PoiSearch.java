// Stand-in for Baidu's POI search server: searches the POI table (name or address contains the
// keyword, within the city, paged) and answers asynchronously on the main thread. No match in the
// city but some elsewhere -> AMBIGUOUS_KEYWORD with those cities; none at all -> RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.keyword == null || option.keyword.isEmpty()) return false;
        final PoiResult result = new PoiResult();
        List<PoiInfo> inCity = new ArrayList<PoiInfo>();
        Map<String, Integer> elsewhere = new LinkedHashMap<String, Integer>();
        for (PoiInfo poi : PoiStore.all()) {
            if (!poi.name.contains(option.keyword) && !poi.address.contains(option.keyword)) continue;
            if (PoiStore.sameCity(poi.city, option.city)) {
                inCity.add(poi);
            } else {
                elsewhere.put(poi.city, elsewhere.containsKey(poi.city) ? elsewhere.get(poi.city) + 1 : 1);
            }
        }
        int from = Math.max(0, option.pageNum) * option.pageCapacity;
        if (from < inCity.size()) {
            result.pois = new ArrayList<PoiInfo>(inCity.subList(from, Math.min(inCity.size(), from + option.pageCapacity)));
        } else if (inCity.isEmpty() && !elsewhere.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            result.suggestCities = new ArrayList<CityInfo>();
            for (Map.Entry<String, Integer> e : elsewhere.entrySet()) {
                CityInfo city = new CityInfo();
                city.city = e.getKey();
                city.num = e.getValue();
                result.suggestCities.add(city);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final PoiDetailResult result = new PoiDetailResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (PoiInfo poi : PoiStore.all()) {
            if (option != null && poi.uid.equals(option.uid)) {
                result.poi = poi;
                result.error = SearchResult.ERRORNO.NO_ERROR;
                break;
            }
        }
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiDetailResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
