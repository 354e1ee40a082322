/*
 * Lets the user choose a place: once a position is known, from the stored account or a fresh
 * location fix, the map is centred on it and a reverse geocode supplies the user's city and nearby
 * places. A keyword search within that city replaces the list, and tapping a row returns its
 * coordinates and name as the result and closes the screen. The list is shared with the adapter,
 * so each answer refills it in place and then notifies the adapter.
 */
package com.calrafen.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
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
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.common.ui.BaseActivity;
import com.common.utils.StringUtils;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.wish.adapter.DreamAddressAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Place picker for a wish: lists the places near the user (or found by keyword in the user's
 * city); a tapped row is handed back as "lnt", "lat" and "name".
 */
public class DreamActivity extends BaseActivity {

	/**
	 * Shared with the adapter; show refills it rather than replacing it, so the adapter keeps
	 * seeing the same list.
	 */
	private final List<PoiInfo> list = new ArrayList<PoiInfo>();
	private DreamAddressAdapter adapter;
	private GeoCoder geoCoder;
	private PoiSearch poiSearch;
	private LocationManager locationManager;
	private BaiduMap baiduMap;
	private EditText editText;
	/**
	 * Empty until a reverse geocode succeeds; the keyword search refuses to run before then.
	 */
	private String city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dream);
		baiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
		editText = (EditText) findViewById(R.id.map_edit);
		ListView listView = (ListView) findViewById(R.id.map_listview);
		adapter = new DreamAddressAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes list directly, as this list view has no header rows.
				PoiInfo poi = list.get(position);
				Intent data = new Intent();
				data.putExtra("lnt", poi.location.longitude);
				data.putExtra("lat", poi.location.latitude);
				data.putExtra("name", poi.name);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.map_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.map_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = editText.getText().toString().trim();
				// An empty keyword is rejected with a toast; an empty city means the position is
				// still being resolved, so the user is asked to try later.
				if ("".equals(key)) {
					showToast("请输入搜索关键词");
				} else if ("".equals(city)) {
					showToast("正在定位中，请稍后再试.");
				} else {
					// Asks for the first page of up to 10 places; poiListener shows the answer.
					poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(key).pageCapacity(10).pageNum(0));
				}
			}
		});
		// Both search objects must exist before nearby runs below, since it calls the geocoder at
		// once.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoListener);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiListener);

		Account account = LoginInfo.getInstance().getAccount(this);
		// A valid stored position is used at once; otherwise a location fix is started and nearby
		// runs when it succeeds.
		if (StringUtils.isValidPosition(account.getLat(), account.getLnt())) {
			nearby(account.getLat(), account.getLnt());
		} else {
			locationManager = new LocationManager(this);
			locationManager.setLocationListener(new LocationManager.LocationListener() {
				@Override
				public void onLocatedSuccess() {
					// The account is read again after the fix instead of reusing the one read
					// above, so the position is taken from it.
					Account a = LoginInfo.getInstance().getAccount(DreamActivity.this);
					nearby(a.getLat(), a.getLnt());
				}

				@Override
				public void onLocatedFailed() {
					showToast(R.string.locate_failed);
				}
			});
			locationManager.startLocate();
		}
	}

	/** Centres the map on the point and asks the geocoder for its city and nearby places. */
	private void nearby(double lat, double lnt) {
		LatLng point = new LatLng(lat, lnt);
		// Zooms four levels out from the map's closest zoom; with a maximum of 21 that is 17.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, baiduMap.getMaxZoomLevel() - 4));
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.dituxinyuan1_09)));
		// The answer arrives in geoListener, which sets city and fills the list.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	private void show(List<PoiInfo> pois) {
		list.clear();
		// A null place list leaves the list empty instead of failing.
		if (pois != null) {
			list.addAll(pois);
		}
		adapter.setPosition(0);
		adapter.notifyDataSetChanged();
	}

	private final OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed reverse geocode leaves city empty, so keyword search stays blocked.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast("未能找到结果");
				return;
			}
			city = result.getAddressDetail().city;
			show(result.getPoiList());
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	};

	private final OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast("没有找到结果！");
				return;
			}
			show(result.getAllPoi());
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MapView) findViewById(R.id.bmapView)).onDestroy();
		// Releases both search objects; the location fix is stopped only if one was started.
		geoCoder.destroy();
		poiSearch.destroy();
		if (locationManager != null) {
			locationManager.stopLocate();
		}
	}
}
