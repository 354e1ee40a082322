/*
 * Collects the weekdays, place and sport type for a sport wish and posts them to the add-dream
 * endpoint. A vertical two-page pager holds a time page and a place page, and public setters plus
 * setCurrentTab and doAddDream let other code fill in the choices and move between pages. The
 * place begins as a reverse-geocoded name for either the coordinates stored on the account or a
 * fresh one-shot location fix. A result for request 1001 can replace it and redraw the map marker.
 * After the post, MainActivity is opened with is_wish set, whatever the outcome.
 */
package com.calrafen.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.ui.BaseFragmentActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.wish.fragment.WishPlaceFragment;
import com.calrafen.wish.fragment.WishTimeFragment;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.DirectionalViewPager;

import java.util.HashMap;

/**
 * 添加运动心声
 */
public class AddWishActivity extends BaseFragmentActivity {

    /**
     * Starts as the account's liked sport, with the name looked up from that id through HttpUtil
     * properties.
     */
    private String selectedSportName;

    private DirectionalViewPager dPager;

    private String place;

    private String selectedSportId;
    private WishPlaceFragment wishPlaceFragment;
    private WishTimeFragment wishTimeFragment;
    private GeoCoder mSearch;
    /**
     * "-1" is the default and is also what doAddDream sends when all seven days are chosen.
     */
    private String selectedWeeks = "-1";
    private MapView mapView;

    private WishPagerAdapter adapter;

    /**
     * Longitude and latitude of the chosen place, sent in that order separated by a space.
     */
    private double lnt;

    private double lat;
    
    LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_wish);
        selectedSportId = BaseApplication.sAccount.getLike();
        selectedSportName = HttpUtil.getInstance().getProperties(
                AddWishActivity.this, selectedSportId);
        dPager = (DirectionalViewPager) findViewById(R.id.add_wish_pager);

        // The pager neither saves nor restores its own view state.
        dPager.setSaveEnabled(false);
        // Vertical orientation makes the pager page on its other axis; page 0 is the time page, page 1
        // the place page.
        dPager.setOrientation(DirectionalViewPager.VERTICAL);
        adapter = new WishPagerAdapter(getSupportFragmentManager());
        dPager.setAdapter(adapter);

        mSearch = GeoCoder.newInstance();
        // Registered before any reverse-geocode call, so every answer reaches onLis.
        mSearch.setOnGetGeoCodeResultListener(onLis);
        lnt = BaseApplication.sAccount.getLnt();
        lat = BaseApplication.sAccount.getLat();
        // Coordinates count as known only when both are positive; the defaults of 0 and 0 trigger
        // a fresh location fix.
        if (lnt > 0 && lat > 0) {
            dingwei();
        } else {
            getLocation();
        }

    }

    public void updateSelectedSport(String name, String id) {
        this.selectedSportName = name;
        this.selectedSportId = id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave the current place untouched.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case 1001:
                // Looked up on each result; when the place page's map is not in the layout, the
                // whole result is ignored, including the new place name.
                mapView = (MapView) findViewById(R.id.wish_mapView);
                if (mapView != null) {
                    lnt = data.getExtras().getDouble("lnt");
                    lat = data.getExtras().getDouble("lat");
                    place = data.getExtras().getString("name");
                    if (lnt > 0 && lat > 0) {
                        LatLng point = new LatLng(lat, lnt);
                        BaiduMap mBaiduMap = mapView.getMap();
                        // Clearing first keeps a single marker on the map after each new pick.
                        mBaiduMap.clear();
                        // Centres on the picked point at four levels below the map's maximum zoom.
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLngZoom(point,
                                        mBaiduMap.getMaxZoomLevel() - 4f);

                        mBaiduMap.setMapStatus(u);
                        // 构建Marker图标
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.dituxinyuan1_09);
                        // 构建MarkerOption，用于在地图上添加Marker
                        OverlayOptions option = new MarkerOptions()
                                .position(point).icon(bitmap);
                        // 在地图上添加Marker，并显示
                        mBaiduMap.addOverlay(option);
                        TextView wish_place = (TextView) findViewById(R.id.wish_place);
                        wish_place.setText(place);
                    } else {
                        showToast("返回地址失败");
                    }
                }

                break;

            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setSelectedWeeks(String selectedWeeks) {
        this.selectedWeeks = selectedWeeks;

    }

    public void setCurrentTab(int index) {
        dPager.setCurrentItem(index);

    }

    /**
     * 添加心声
     */
    public void doAddDream() {
        // Checks run in a fixed order (time, then place, then sport), and the first missing value
        // shows its toast and stops the post.
        if (selectedWeeks == null || "".equals(selectedWeeks)) {
            showToast("请选择运动时间");
            return;
        } else if (place == null || "".equals(place)) {
            showToast("请选择运动地点");
            return;
        } else if (selectedSportId == null || "".equals(selectedSportId)
                || "101".equals(selectedSportId)) {
            showToast("请选择运动喜好");
            return;
        }

        // The field itself is overwritten, so the analytics event below also reports "-1"; a
        // choice such as "1,3" is sent unchanged.
        if ("1,2,3,4,5,6,7".equals(selectedWeeks)) {
            selectedWeeks = "-1";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("place", place);
        params.put("position", lnt + " " + lat);
        params.put("weekstr", selectedWeeks);
        params.put("sporttype", selectedSportId);

        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        // The client shows no progress and no network toast of its own, so this listener shows its
        // own failure toast.
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                // Analytics events record success together with the chosen weeks and sport, or a
                // failure.
                if (baseResponse.isSuccess()) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "wish_first_success");

                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "wish_first_success_time", selectedWeeks);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "wish_first_success_type", selectedSportId);
                } else {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),
                            "wish_first_failed");
                    showToast("网络不太好，发送运动心声失败了哦！");
                }
                // MainActivity is started on both success and failure, and this screen is not
                // finished here.
                Intent it = new Intent(AddWishActivity.this, MainActivity.class);
                it.putExtra("is_wish", true);
                startActivity(it);
            }

            @Override
            public void onNetworkError() {
                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                        "wish_first_network_failed");
                showToast("网络不太好，发送运动心声失败了哦！");
                Intent it = new Intent(AddWishActivity.this, MainActivity.class);
                it.putExtra("is_wish", true);
                startActivity(it);

            }
        });

        loginReq.executePost(AddWishActivity.this, "加载中...", "http://www.sportsapp.example/addDreamAPI?",
                BaseResponse.class, params);

    }

    /**
     * Creates a new fragment for each index and keeps it in a field. FragmentPagerAdapter calls
     * getItem only when the manager does not already hold that page, so each field points to the
     * last fragment created.
     */
    private class WishPagerAdapter extends FragmentPagerAdapter {
        public WishPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            switch (index) {
            case 0:
                wishTimeFragment = new WishTimeFragment();
                fragment = wishTimeFragment;
                break;
            case 1:
                wishPlaceFragment = new WishPlaceFragment();
                fragment = wishPlaceFragment;
                break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored on this screen.
    }

    private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null or failed lookup shows a toast and keeps the previous place.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showToast("未能找到结果");
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                String business = result.getBusinessCircle();
                String district = result.getAddressDetail().district;
                // The business circle is preferred, and the district is used when the circle is an
                // empty string.
                place = "".equals(business) ? district : business;
                // The place page may not be built yet when the answer comes; place is kept anyway.
                TextView wish_place = (TextView) findViewById(R.id.wish_place);
                if (wish_place != null) {
                    wish_place.setText(place);
                }
            }

        }

    };

    /**
     * Asynchronous: the answer arrives in onLis, which sets place.
     */
    private void serchGeoCode(LatLng currentPt) {
        // 反地理编码查询
        mSearch.reverseGeoCode(
                (new ReverseGeoCodeOption()).location(currentPt));
    }

    /**
     * Takes a single battery-saving fix with GPS off in bd09ll coordinates. The listener saves the
     * first non-null fix on the account for later visits, reverse-geocodes it and stops the
     * client.
     */
    private void getLocation() {
        locationClient = new LocationClient(AddWishActivity.this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setProdName("SportsApp");
        locationClient.setLocOption(option);
        bdLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    lnt = location.getLongitude();
                    lat = location.getLatitude();
                    BaseApplication.sAccount.setLat(lat);
                    BaseApplication.sAccount.setLnt(lnt);
                    dingwei();
                    locationClient.stop();
                }

            }
        };
        locationClient.registerLocationListener(bdLocationListener);
        // An already running client is stopped instead of asked again; otherwise it starts and
        // requests a fix.
        if (null != locationClient) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            } else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }

    }

    private void dingwei() {
        LatLng point = new LatLng(lat, lnt);
        if (mSearch != null) {
            serchGeoCode(point);
        }

    }

    private BDLocationListener bdLocationListener;

    @Override
    public String getActivityName() {
        return "发运动心声";
    }

    @Override
    protected void onDestroy() {
        // The client exists only when getLocation ran, that is, when the stored coordinates were
        // not both positive.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(bdLocationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }
}
