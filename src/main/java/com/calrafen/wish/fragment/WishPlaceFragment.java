/*
 * Shows a small map centred on the user's position with a wish marker, plus a button that finishes
 * adding a wish. The stored account coordinates are used when both are positive; otherwise a
 * one-shot Baidu location fix is taken and saved back to BaseApplication.sAccount before the
 * marker is drawn. Tapping the map opens DreamActivity through the host activity, and the done
 * button delegates to the host, which must be an AddWishActivity. The MapView lifecycle is
 * forwarded from the fragment's resume, pause and destroyView.
 */
package com.calrafen.wish.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.wish.activity.AddWishActivity;
import com.calrafen.wish.activity.DreamActivity;

public class WishPlaceFragment extends Fragment {

    private View rootView;
    private MapView mapView;
    private BaiduMap mBaiduMap;
    /**
     * Marker coordinates, seeded from BaseApplication.sAccount and overwritten by a fresh fix.
     */
    private double lnt, lat;
    /**
     * Created only when no stored position is usable, so it stays null otherwise.
     */
    LocationClient locationClient;
    private BDLocationListener bdLocationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wish_place, null);
        init();
        return rootView;
    }

    /**
     * 初始化view
     */
    private void init() {
        mapView = (MapView) rootView.findViewById(R.id.wish_mapView);
        mBaiduMap = mapView.getMap();
        lnt = BaseApplication.sAccount.getLnt();
        lat = BaseApplication.sAccount.getLat();
        mapView.showZoomControls(false);
        // Only strictly positive longitude and latitude count as a stored position; 0.0 or any
        // negative value requests a fresh fix.
        if (lnt > 0.0 && lat > 0.0) {
            dingwei();
        } else {
            getLocation();
        }
        rootView.findViewById(R.id.wish_mapView_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_first_click_map");
                // Started from the host activity, so result code 1001 goes to the activity and not
                // to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), DreamActivity.class), 1001);
            }
        });
        // Finishing is delegated to the host, which must be an AddWishActivity for the cast to
        // succeed.
        rootView.findViewById(R.id.wish_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddWishActivity)getActivity()).doAddDream();
            }
        });
        ImageView arrow = (ImageView) rootView.findViewById(R.id.wish_arrow_img);
        // The arrow's drawable must be an AnimationDrawable for this cast; its frames start as
        // soon as the view is built.
        AnimationDrawable anim = (AnimationDrawable) arrow.getDrawable();
        anim.start();
    }

    private void dingwei() {
        // LatLng takes latitude first. The map is centred four levels below its maximum zoom, for
        // example 17 when the maximum is 21, and one marker is added.
        LatLng point = new LatLng(lat, lnt);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, mBaiduMap.getMaxZoomLevel() - 4f);
        mBaiduMap.setMapStatus(u);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.dituxinyuan1_09);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    private void getLocation() {
        locationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(
                LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setProdName("BirdBoy");
        locationClient.setLocOption(option);
        bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    lnt = location.getLongitude();
                    lat = location.getLatitude();
                    // A fresh fix is written back to the shared account, so later views with a
                    // positive stored position skip the lookup.
                    BaseApplication.sAccount.setLat(lat);
                    BaseApplication.sAccount.setLnt(lnt);
                    dingwei();
                    // Stopping after the first non-null fix makes the lookup one-shot.
                    locationClient.stop();
                }
            }


        };
        locationClient.registerLocationListener(bdLocationListener);
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            } else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's resume, pause and destroy calls forwarded to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Listener removal and stop run only when getLocation created a client.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(bdLocationListener);
            locationClient.stop();
        }
        mapView.onDestroy();
        super.onDestroyView();
    }
}
