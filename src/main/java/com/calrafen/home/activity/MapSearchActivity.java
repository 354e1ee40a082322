/*
 * Lets the user choose a place on a map, either from the points near a location or from a paged
 * keyword search in the current city, and returns its coordinates and name to the caller. The
 * map-loaded callback centres the map on the account's stored position (or on a fresh location
 * fix) and reverse-geocodes it. That result fills the city used by keyword searches and the
 * nearby-place list. A keyword search fills the list and map markers through the POI search
 * listener. Picking an entry, a map POI or a search detail sets IN_ID before reverse-geocoding, so
 * the geocode listener shows a confirm dialog instead of refreshing the list. Confirming the
 * dialog sets the activity result and finishes.
 */
package com.calrafen.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.common.ui.BaseActivity;
import com.common.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.wish.adapter.DreamAddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_search_activity);
        init();
    }
    @Override
    public String getActivityName() {
        return "地图-附近搜索";
    }
    private ImageView close;
    private Button in, out;
    private void init(){
        mSearch = GeoCoder.newInstance();
        editText = (EditText) findViewById(R.id.map_edit);
        searchButton = (Button) findViewById(R.id.map_select);
        in = (Button) findViewById(R.id.map_in);
        out = (Button) findViewById(R.id.map_out);
        close = (ImageView) findViewById(R.id.map_close);
        findViewById(R.id.map_last).setOnClickListener(this);
        findViewById(R.id.map_next).setOnClickListener(this);
        in.setOnClickListener(this);
        out.setOnClickListener(this);
        close.setOnClickListener(this);
        
        // This is the same view as close, so this listener replaces the activity-level one set
        // just above; both end the activity.
        ImageView backButton = (ImageView) findViewById(R.id.map_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search = PoiSearch.newInstance();
        // All keyword and detail searches report to listener; the geocoder is tied to onLis
        // further down, before the map can trigger any geocode.
        search.setOnGetPoiSearchResultListener(listener);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(BaseApplication.getAppContext(),"search_click_map_search");
                // A new search from the button always starts again at the first page.
                pageNum = 0;
                search();
            }
        });
        
        mapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        
        // lat and lnt start from the stored account values; getStatus checks them before use
        // because they may not be a valid position.
        Account account = LoginInfo.getInstance().getAccount(this);
        lnt = account.getLnt();
        lat = account.getLat();
        
        listView = (XListView) findViewById(R.id.map_listview);
        mapAddressAdapter = new DreamAddressAdapter(list, this);
        listView.setAdapter(mapAddressAdapter);
        // Paging is done with the previous and next buttons, so the list's own pull gestures are
        // turned off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Adapter positions are one higher than indices into list, so position 1 picks
                // list.get(0); the adapter highlight still receives the raw position.
                clickId = position - 1;
                addrName = list.get(clickId).name;
                // Set before the reverse geocode, so its result opens the confirm dialog for
                // addrName instead of replacing the list.
                IN_ID = true;
                LatLng point = new LatLng(list.get(clickId).location.latitude, list.get(clickId).location.longitude);
                serchGeoCode(point);
                
                mapAddressAdapter.setPosition(position);
                mapAddressAdapter.notifyDataSetChanged();
            }
        });
        // Must be in place before the map-loaded callback can call serchGeoCode.
        mSearch.setOnGetGeoCodeResultListener(onLis);
        
        // Tapping a marker reverse-geocodes its position with IN_ID unchanged, which refreshes the
        // nearby list. A POI search later replaces this listener with the overlay.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng ptCenter = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                // Returning false does not consume the click.
                return false;
            }
        });
        
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // A labelled map POI goes straight to the confirm dialog with its own name, like a
                // list pick.
                IN_ID = true;
                addrName = mapPoi.getName();
                LatLng point = new LatLng(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude);
                serchGeoCode(point);
                return false;
            }
            
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on blank map only refreshes the nearby-place list and recentres on that
                // spot.
                LatLng ptCenter = new LatLng(latLng.latitude, latLng.longitude);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        });
        
        mapView.showZoomControls(false);
        // Positioning waits for the map to finish loading, and is posted to the UI thread because
        // it changes map state and views.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getStatus();
                    }
                });
            }
        });
    }
    
    private void getStatus(){
        // A valid stored account position is used directly; otherwise a fresh fix is requested.
        if (StringUtils.isValidPosition(lat, lnt)) {
            LatLng point = new LatLng(lat, lnt);
            // Zoom is four levels below the map's maximum. The same offset is used after a
            // location fix and after each reverse geocode.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, mBaiduMap.getMaxZoomLevel() - 4);
            mBaiduMap.setMapStatus(u);
            serchGeoCode(point);
        } else {
            getLocation();
        }
        if (mSearch != null) {
            // Only fills the search box. The search itself runs once the reverse geocode supplies
            // the city, because isGeo is still true at that point.
            select = getIntent().getStringExtra("select");
            if (select != null && !"".equals(select)) {
                editText.setText(select);
            }
        }
    }
    
    private void serchGeoCode(LatLng point){
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }
    
    private void getLocation() {
        // Created only when no stored position is valid; onDestroy checks it for null for that
        // reason.
        mLocationManager = new LocationManager(MapSearchActivity.this);
        mLocationManager.setLocationListener(new LocationManager.LocationListener() {

            @Override
            public void onLocatedSuccess() {
                Account account = LoginInfo.getInstance().getAccount(MapSearchActivity.this);
                // Reads the refreshed fix back from the account, so the success callback carries
                // no coordinates itself.
                lat = account.getLat();
                lnt = account.getLnt();

                LatLng point = new LatLng(lat, lnt);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, mBaiduMap.getMaxZoomLevel() - 4);
                mBaiduMap.setMapStatus(u);
                serchGeoCode(point);
                LoginInfo.getInstance().saveAccount(MapSearchActivity.this, account);
            }

            @Override
            public void onLocatedFailed() {
                Toast.makeText(MapSearchActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
            }

        });
        mLocationManager.startLocate();
    }
    
    private void search(){
        // Clearing isGeo stops later reverse geocodes from starting a keyword search by
        // themselves.
        isGeo = false;
        // Resets the list highlight, since the rows are about to be replaced.
        mapAddressAdapter.setPosition(0);
        select = editText.getText().toString();
        if ("".equals(select)) {
            showToast("请输入搜索关键词");
        }else if("".equals(city)){
            Toast.makeText(this, "正在定位中，请稍后再试.", Toast.LENGTH_SHORT).show();
        }else{
            // Drops the last character of the geocoded city name, for example a four-character
            // name becomes three. Results come ten to a page, and pageNum counts from zero.
            search.searchInCity(new PoiCitySearchOption().city(city.substring(0, city.length() - 1)).keyword(select).pageCapacity(10).pageNum(pageNum));
        }
    }
    
    /**
     * Appends rather than replaces; callers clear list first when a fresh page arrives.
     */
    private void notifyAdapter(List<PoiInfo> list){
        this.list.addAll(list);
        mapAddressAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view and both search clients. mLocationManager is only stopped if
        // getLocation created it.
        mapView.onDestroy();
        
        search.destroy();
        search = null;
        
        mSearch.destroy();
        mSearch = null;
        
        if (mLocationManager != null) {
            mLocationManager.stopLocate();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    private XListView listView;  
    private DreamAddressAdapter mapAddressAdapter;
    private LocationManager mLocationManager;
    BaiduMap mBaiduMap;
    MapView mapView;
    double lat, lnt;
    
    /**
     * Overlay for keyword-search markers. Tapping a marker fetches that place's details, and the
     * detail result leads to the confirm dialog.
     */
    private class MyPoiOverlay extends PoiOverlay{
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index is the marker's position in the result set on the overlay, so it maps directly
            // into getAllPoi().
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            search.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
            return true;
        }
    }
    
    
    // 定义EditText
    EditText editText;
    String city = "";
    String select = "";
    Button searchButton;
    PoiSearch search;
    GeoCoder mSearch;
    /**
     * When true, the next successful reverse geocode asks the user to confirm addrName instead of
     * listing nearby places; the dialog branch resets it.
     */
    boolean IN_ID = false;
    int pageNum = 0; // 第一次搜索

    int clickId = 0;
    /**
     * Backs both the nearby-place list and the search results; whichever arrives last replaces the
     * contents.
     */
    private List<PoiInfo> list = new ArrayList<>();
    private OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            BitmapDescriptorFactory.fromResource(R.drawable.gcoding);
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(MapSearchActivity.this, "没有找到结果！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Clears the previous pin and markers before drawing this page's results, then
                // zooms so they all fit on screen.
                mBaiduMap.clear();
                PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                // The overlay takes over marker taps, which now fetch POI details instead of
                // reverse-geocoding.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result);
                overlay.addToMap();
                overlay.zoomToSpan();
                
                // Each page replaces the previous one rather than adding to it, and the list
                // scrolls back to the top.
                list.clear();
                notifyAdapter(result.getAllPoi());
                listView.setSelection(0);
                
                onLoadEnd(listView);
                return;

            }
            // The keyword was found only in other cities. The toast lists each suggested city
            // followed by a comma, for example two cities A and B give "在A,B,找到结果".
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
                String strInfo = "在";
                for (CityInfo cityInfo : result.getSuggestCityList()) {
                    strInfo += cityInfo.city;
                    strInfo += ",";
                }
                strInfo += "找到结果";
                Toast.makeText(MapSearchActivity.this, strInfo, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MapSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            } else {
               // A detail result goes through the same confirm path as a list or POI pick, with
               // the detail's name as addrName.
               IN_ID = true;
               addrName = result.getName();
               LatLng point = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
               serchGeoCode(point);
            }
        }

    };

    private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MapSearchActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Every successful geocode updates city, so later keyword searches run in the city
                // last looked at.
                city = result.getAddressDetail().city;
                // Only true on the first geocode after start, when the caller passed a search
                // keyword. In that case the result starts the search and skips the list, dialog
                // and map update.
                if (isGeo && select != null && !"".equals(select)) {
                    pageNum = 0;
                    search();
                } else {
                    // Kept in fields for the dialog text; the business circle is shown when
                    // present, otherwise the district.
                    businessCircle = result.getBusinessCircle();
                    district =  result.getAddressDetail().district;
                    if (!IN_ID) {
                        List<PoiInfo>list = result.getPoiList();
                        if (list != null) {
                            // Nearby points from the geocode replace the list. A null list leaves
                            // the old contents and shows a notice.
                            MapSearchActivity.this.list.clear();
                            MapSearchActivity.this.list.addAll(list);
                            mapAddressAdapter.notifyDataSetChanged();
                        } else {
                            showToast("未能找到结果");
                        }
                        onLoadEnd(listView);
                    }else {
                        IN_ID = false;
                        final CommonMessageDialog dialog = new CommonMessageDialog(MapSearchActivity.this);
                        dialog.setMessage(addrName+"("+getBusinessCircle(businessCircle, district)+")");
                        dialog.setListener(new CommonMessageDialog.ClickListener() {
                            @Override
                            public void clickOk() {
                                // Confirming returns the geocoded coordinates, not the tapped
                                // ones, together with addrName, and closes the screen.
                                setResult(result.getLocation().longitude, result.getLocation().latitude, addrName);
                            }
                            
                            @Override
                            public void clickCancel() {
                            }
                        });
                        dialog.show();
                        
                    }
                    // Both branches end by replacing all overlays with one pin at the geocoded
                    // spot and recentring on it.
                    mBaiduMap.clear();
                    LatLng point = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, mBaiduMap.getMaxZoomLevel() - 4);

                    mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.dituxinyuan1_09)));
                    mBaiduMap.setMapStatus(u);
                }
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }
    };
    
    /**
     * Starts true so that only the first geocode result can start a search; search() clears it for
     * good.
     */
    private boolean isGeo = true;
    private String addrName = "";
    private String businessCircle, district;
    
    /**
     * Returns businessCircle unless it is null or empty, in which case it returns district, which
     * may itself be null.
     */
    private String getBusinessCircle(String businessCircle, String district){
        return businessCircle != null && !"".equals(businessCircle) ? businessCircle : district;
    }

    @Override
    public void onClick(View v) {
        // lat and lnt take the current map centre on every click, so zooming keeps the view
        // centred on the same spot.
        float zoom = mBaiduMap.getMapStatus().zoom;
        lnt = mBaiduMap.getMapStatus().target.longitude;
        lat = mBaiduMap.getMapStatus().target.latitude;
        switch (v.getId()) {
        // map_out raises the zoom level by one. At the maximum it disables itself, and each step
        // re-enables the opposite button.
        case R.id.map_out:
            if (zoom >= mBaiduMap.getMaxZoomLevel()) {
                v.setEnabled(false);
                break;
            }
            in.setEnabled(true);
            zoom++;
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lnt), zoom);
            mBaiduMap.animateMapStatus(u);
            break;

        case R.id.map_close:
            finish();
            break;

        case R.id.map_in:
            // map_in lowers the zoom by one, bounded by the map's minimum in the same way.
            if (zoom <= mBaiduMap.getMinZoomLevel()) {
                v.setEnabled(false);
                break;
            }
            out.setEnabled(true);
            zoom--;
            MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lnt), zoom);
            mBaiduMap.animateMapStatus(u2);
            break;

        case R.id.map_last:
            // The previous page is refused at page 0. The next page has no upper bound and relies
            // on the search result for an empty page.
            if (pageNum > 0) {
                pageNum--;
                search();
            }
            break;

        case R.id.map_next:
            pageNum++;
            search();
            break;

        }
    }
    
    /**
     * Returns the place under the keys lnt, lat and addr, then finishes. It overloads the
     * platform's setResult(int, Intent), which it calls.
     */
    private void setResult(double longitude, double latitude, String addrName){
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putDouble("lnt", longitude);
        bundle.putDouble("lat", latitude);
        bundle.putString("addr", addrName);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
    
    /**
     * Hides the progress indicator and stops any list refresh or load-more animation.
     */
    private void onLoadEnd(XListView xListView) {
        disProgress();
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}
