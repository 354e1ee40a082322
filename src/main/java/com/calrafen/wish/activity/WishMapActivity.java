/*
 * Shows wishes returned by a search endpoint as clustered avatar markers on a Baidu map, and
 * repeats the search whenever the map stops moving or the filters change. onCreate sets up the map
 * and picks a centre, either from the user centre request or from the stored account. getData then
 * builds the query from the shared fields lnt, lat, distance and the filters. Each successful
 * response rebuilds userMap and wishMap, and createMarkerView loads one avatar per cluster before
 * addMarker places it. searchGeneration discards avatar loads left over from an older search, and
 * a marker tap opens the cluster's wishes in a dialog.
 */
package com.calrafen.wish.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.LoginResponse;
import com.calrafen.wish.entity.WishDetail;
import com.calrafen.wish.entity.WishResponse;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.WishPagerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class registers itself both as the map's marker-click listener and as the click listener for
 * the toolbar and locate buttons.
 */
public class WishMapActivity extends BaseActivity implements
		OnMarkerClickListener, OnClickListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private ImageView backView;
	private ImageView sortView;
	private ImageView addView;
	/**
	 * Centre of the next search, longitude first. Map movement, position strings, a location fix
	 * and marker taps all overwrite it.
	 */
	private double lnt;
	private double lat;
	/**
	 * An empty sporttype or sex, or a weekstr of "-1", leaves that filter out of the query; sort
	 * is always sent.
	 */
	private String sporttype = "";
	private String sort = "distance";
	/**
	 * Sent as the page number; nothing in this class changes it.
	 */
	private int pageno = 1;
	private String sex = "";
	private String weekstr = "-1";
	private LocationClient locationClient;
	/**
	 * Search radius sent as "d"; recomputed from the zoom level each time the map settles.
	 */
	private int distance = 2;

	/**
	 * Maps each cluster anchor, which is the position of the first wish in that cluster, to that
	 * wish. It is only used to test whether later wishes are near an existing anchor.
	 */
	private ConcurrentHashMap<LatLng, WishDetail> userMap = new ConcurrentHashMap<LatLng, WishDetail>();
	/**
	 * Maps each anchor to every wish in its cluster, the first one included, so after a search its
	 * keys match userMap's.
	 */
	private ConcurrentHashMap<LatLng, ArrayList<WishDetail>> wishMap = new ConcurrentHashMap<LatLng, ArrayList<WishDetail>>();
	/**
	 * Incremented on every successful search so that pending avatar loads can tell whether their
	 * markers are still wanted.
	 */
	private int searchGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wish_map);

		mapView = (MapView) findViewById(R.id.wish_map);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		findViewById(R.id.wish_map_locate).setOnClickListener(this);

		baiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The new centre is the map target, so the next search follows what the user is
				// looking at.
				lnt = mapStatus.target.longitude;
				lat = mapStatus.target.latitude;

				// search radius grows as the map zooms out
				if (mapStatus.zoom <= 9) {
					distance = 100;
				} else if (mapStatus.zoom <= 10) {
					distance = 50;
				} else if (mapStatus.zoom <= 11) {
					distance = 28;
				} else if (mapStatus.zoom <= 12) {
					distance = 22;
				} else if (mapStatus.zoom <= 13) {
					distance = 12;
				} else if (mapStatus.zoom <= 14) {
					distance = 8;
				} else if (mapStatus.zoom <= 15) {
					// Example: zoom 14.5 fails the "<= 14" test and lands here, giving a 5
					// km-style radius value of 5.
					distance = 5;
				} else if (mapStatus.zoom <= 16) {
					distance = 3;
				} else if (mapStatus.zoom <= 17) {
					// Zooms above 16 up to 19 all give 2. A zoom above 19 matches no branch and
					// keeps the previous radius.
					distance = 2;
				} else if (mapStatus.zoom <= 18) {
					distance = 2;
				} else if (mapStatus.zoom <= 19) {
					distance = 2;
				}
				// This runs after every pan or zoom ends, including the camera animation started
				// by updateMyLocation.
				getData();
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}
		});
		// With Config.LOCATION off, the position comes from the user centre request; otherwise
		// the stored account position is used directly.
		if (!Config.LOCATION) {
			getLocation2();
		} else {
			LatLng cenpt = new LatLng(BaseApplication.sAccount.getLat(),
					BaseApplication.sAccount.getLnt());
			baiduMap.setMyLocationEnabled(true);
			updateMyLocation(cenpt);
			// Marker taps are only handled once a centre has been applied, so no dialog can open
			// before positioning.
			baiduMap.setOnMarkerClickListener(this);
		}
		// init seeds lnt and lat from the stored account, so a search runs around that point until
		// another position replaces it.
		init();
		// The first search is triggered once the map has finished loading.
		baiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				getData();
			}
		});
	}

	/**
	 * Asks the user centre endpoint for the account's position. On success it parses the position
	 * and centres the map there; on failure it uses the stored account coordinates instead. A
	 * network error does nothing, so the marker click listener stays unregistered in that case.
	 */
	private void getLocation2() {
		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse baseResponse) {
				if (baseResponse.isSuccess()) {
					Account account = baseResponse.getResult();
					String pos = account.getPosition();
					// The position string is "longitude latitude" separated by a space. A null or
					// single-part value keeps the current lnt and lat.
					String[] parts = pos == null ? new String[0] : pos.split(" ");
					if (parts.length > 1) {
						lnt = Double.parseDouble(parts[0]);
						lat = Double.parseDouble(parts[1]);
					}
					LatLng cenpt = new LatLng(lat, lnt);
					baiduMap.setMyLocationEnabled(true);
					updateMyLocation(cenpt);
					baiduMap.setOnMarkerClickListener(WishMapActivity.this);
				} else {
					LatLng cenpt = new LatLng(
							BaseApplication.sAccount.getLat(),
							BaseApplication.sAccount.getLnt());
					baiduMap.setMyLocationEnabled(true);
					updateMyLocation(cenpt);
					baiduMap.setOnMarkerClickListener(WishMapActivity.this);
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		loginReq.executeGet(this, "加载中...", "http://www.wishmap.example/tousercenterAPI",
				LoginResponse.class);
	}

	/**
	 * The location dot is always drawn at the stored account position, while the camera moves to
	 * cenpt, so the two can differ.
	 */
	private void updateMyLocation(LatLng cenpt) {
		MyLocationData locData = new MyLocationData.Builder().latitude(
				BaseApplication.sAccount.getLat())
				.longitude(BaseApplication.sAccount.getLnt()).build();
		baiduMap.setMyLocationData(locData);
		// 设置定位图标
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_location);
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
		baiduMap.setMyLocationConfigeration(config);
		// Zoom 15 maps to a distance of 5 in the status listener, which fires when this animation
		// ends.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(cenpt, 15.0f);
		baiduMap.animateMapStatus(u);
	}

	private void init() {
		lnt = BaseApplication.sAccount.getLnt();
		lat = BaseApplication.sAccount.getLat();
		sortView = (ImageView) findViewById(R.id.wish_map_sort);
		sortView.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.wish_map_back);
		backView.setOnClickListener(this);
		addView = (ImageView) findViewById(R.id.wish_map_add);
		addView.setOnClickListener(this);
	}

	private void getData() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_get_map");
		// Example: with default filters, lat 30.5, lnt 114.3 and distance 5, the URL becomes
		// "...searchDreamAPI?&sort=distance&pageno=1&lat=30.5&lnt=114.3&d=5".
		StringBuilder builder = new StringBuilder("http://www.wishmap.example/searchDreamAPI?");
		if (sporttype != null && !"".equals(sporttype)) {
			builder.append("sporttype=" + sporttype);
		}
		builder.append("&sort=" + sort);
		builder.append("&pageno=" + pageno);
		builder.append("&lat=" + lat);
		builder.append("&lnt=" + lnt);
		if (sex != null && !sex.equals("")) {
			builder.append("&sex=" + sex);
		}
		if (weekstr != null && !"-1".equals(weekstr)) {
			builder.append("&weekstr=" + weekstr);
		}
		builder.append("&d=" + distance);
		RequestClient<WishResponse> request = new RequestClient<WishResponse>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<WishResponse>() {

			@Override
			public void onLoadComplete(WishResponse baseResponse) {
				disProgress();
				if (baseResponse.isSuccess()) {
					// Only a successful response wipes the overlays and both maps, so a failed
					// search leaves the previous markers in place. Bumping the generation makes
					// avatar loads from earlier searches drop their markers.
					baiduMap.clear();
					userMap.clear();
					wishMap.clear();
					searchGeneration++;
					Log.d("wishmap",
							"getResult size:"
									+ baseResponse.getResult().size());
					for (int i = 0; i < baseResponse.getResult().size(); i++) {
						WishDetail wishDetail = baseResponse.getResult().get(i);
						// A wish whose position has fewer than two parts is placed at 0,0.
						double dlnt = 0;
						double dlat = 0;
						String position = wishDetail.getPosition();
						if (position.split(" ").length > 1) {
							dlnt = Double.parseDouble(position.split(" ")[0]);
							dlat = Double.parseDouble(position.split(" ")[1]);
						}
						boolean find = false;
						// map distance covered by 64dp on screen; closer wishes share one marker
						Point p = new Point(0, 0);
						// 64 dp is converted to pixels with the screen density; for example,
						// density 3 gives 192 px. The ground distance between the two projected
						// points becomes the clustering threshold.
						Point p2 = new Point((int) (64 * BaseApplication.sDensity), 0);
						LatLng l1 = mapView.getMap().getProjection().fromScreenLocation(p);
						LatLng l2 = mapView.getMap().getProjection().fromScreenLocation(p2);
						double dis = DistanceUtil.getDistance(l1, l2);
						
						LatLng l_temp = new LatLng(dlat, dlnt);
						// Clustering is greedy: the first anchor found within the threshold takes
						// the wish. The anchors are only the positions of wishes that started
						// clusters, and when several are in range the map's iteration order
						// decides which one wins.
						Set<Entry<LatLng, WishDetail>> set = userMap.entrySet();
						Iterator<Entry<LatLng, WishDetail>> i2 = set.iterator();
						while (i2.hasNext()) {
							Entry<LatLng, WishDetail> entry = i2.next();
							LatLng latLng = entry.getKey();
							WishDetail temp = entry.getValue();
							if (DistanceUtil.getDistance(l_temp, latLng) < dis) {
								// The wish joins the anchor's list, and the key stays at the first
								// wish's position.
								ArrayList<WishDetail> arr = wishMap.get(latLng);
								if (arr == null) {
									arr = new ArrayList<WishDetail>();
								}
								arr.add(wishDetail);
								wishMap.put(latLng, arr);
								find = true;
								break;
							}
						}
						// No anchor was within range, so the wish starts a new cluster at its own
						// position.
						if (!find) {
							ArrayList<WishDetail> arr = new ArrayList<WishDetail>();
							arr.add(wishDetail);
							wishMap.put(l_temp, arr);
							userMap.put(l_temp, wishDetail);
						}

					}

					Set<Entry<LatLng, ArrayList<WishDetail>>> set3 = wishMap
							.entrySet();
					Iterator<Entry<LatLng, ArrayList<WishDetail>>> i3 = set3
							.iterator();
					while (i3.hasNext()) {
						Entry<LatLng, ArrayList<WishDetail>> entry = i3.next();
						LatLng key = entry.getKey();
						ArrayList<WishDetail> value = entry.getValue();
						// One marker is drawn per cluster, using the first wish's avatar and sex;
						// that wish's position is the cluster key.
						createMarkerView(value.get(0), key);
					}
				}
			}

			@Override
			public void onNetworkError() {
				disProgress();
			}
		});
		request.executeGet(this, "正在加载...", builder.toString(),
				WishResponse.class);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	private void createMarkerView(final WishDetail wishDetail, final LatLng key) {
		// The search generation current at creation time is captured and compared when the avatar
		// finishes loading.
		final int generation = searchGeneration;
		final View markerView = LayoutInflater.from(this).inflate(
				R.layout.ui_map_persion_icon, null);
		final CircleImageView profile_img = (CircleImageView) markerView
				.findViewById(R.id.marker_profile_img);
		final ImageView sex_img = (ImageView) markerView
				.findViewById(R.id.marker_sex_img);
		if (wishDetail.getSex() == 1) {
			sex_img.setImageResource(R.drawable.bg_map_male);
		} else {
			sex_img.setImageResource(R.drawable.bg_map_female);
		}
		TextView marker_no_txt = (TextView) markerView
				.findViewById(R.id.marker_no_txt);

		ArrayList<WishDetail> temp = wishMap.get(key);
		int num = temp.size();
		// A cluster of 3 shows "3人". For a single wish the label is made INVISIBLE, which keeps
		// its layout space so every marker has the same size.
		if (num <= 1) {
			marker_no_txt.setVisibility(View.INVISIBLE);
		} else {
			marker_no_txt.setVisibility(View.VISIBLE);
			marker_no_txt.setText(num + "人");
		}

		markerView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// The marker is added only when the image load completes, so a failed or cancelled load
		// leaves that cluster without a marker.
		SysApplication.getInstance().loadImageMore(
				SysApplication.getInstance().url(wishDetail.getUlogo()),
				profile_img, R.drawable.touxiangjiazaizhong,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Loads finish asynchronously; a load that completes after a newer search
						// has cleared the map adds no marker.
						if (generation == searchGeneration) {
							addMarker(key, markerView, wishDetail);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Integer division of the elapsed milliseconds picks the unit. For example, 90 minutes is
	 * 5,400,000 ms, which passes the hour test and shows "1小时前". Seven days or more shows "1周前".
	 * The largest constant, 604,800,000, still fits in an int.
	 */
	private void setTime(TextView holder, long updatetime) {
		Calendar instance = Calendar.getInstance();
		Long currtime = instance.getTimeInMillis();
		Long differ = currtime - updatetime;
		if (differ < 60 * 60 * 1000) {
			holder.setText(differ / (60 * 1000) + "分钟前");
		} else if (differ < 24 * 60 * 60 * 1000) {
			holder.setText(differ / (60 * 60 * 1000) + "小时前");
		} else if (differ < 7 * 24 * 60 * 60 * 1000) {
			holder.setText(differ / (24 * 60 * 60 * 1000) + "天前");
		} else {
			holder.setText("1周前");
		}
	}

	private void addMarker(LatLng key, View markerView, WishDetail wishDetail) {
		// The inflated view is rendered into the marker's bitmap. The wish is stored under "user"
		// so that onMarkerClick can read it back.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
		OverlayOptions option = new MarkerOptions().position(key).icon(bitmap);
		Overlay addOverlay = baiduMap.addOverlay(option);
		Bundle b = new Bundle();
		b.putSerializable("user", wishDetail);
		addOverlay.setExtraInfo(b);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_person_info");
		Bundle b = marker.getExtraInfo();
		WishDetail wishDetail = (WishDetail) b.getSerializable("user");
		String position = wishDetail.getPosition();
		if (position.split(" ").length > 1) {
			lnt = Double.parseDouble(position.split(" ")[0]);
			lat = Double.parseDouble(position.split(" ")[1]);
		}
		LatLng l = new LatLng(lat, lnt);
		Set<Entry<LatLng, ArrayList<WishDetail>>> set = wishMap.entrySet();
		Iterator<Entry<LatLng, ArrayList<WishDetail>>> i = set.iterator();
		while (i.hasNext()) {
			Entry<LatLng, ArrayList<WishDetail>> next = i.next();
			LatLng key = next.getKey();
			ArrayList<WishDetail> value = next.getValue();
			if (l.latitude == key.latitude && l.longitude == key.longitude) {
				final WishPagerDialog wishPagerDialog = new WishPagerDialog(
						this, value);
				wishPagerDialog.setCanceledOnTouchOutside(true);
				wishPagerDialog.show();
				break;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// A single Intent is shared by the cases that launch screens; the back and locate cases do
		// not use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.wish_map_back:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_list");
			finish();
			break;
		case R.id.wish_map_sort:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_sort");
			intent.setClass(this, WishSortActivity.class);
			intent.putExtra("weekstr", weekstr);
			intent.putExtra("selectedSportId", sporttype);
			intent.putExtra("sex", sex);
			// Request codes 1001 (sort) and 1002 (add) are the ones matched in onActivityResult.
			startActivityForResult(intent, 1001);
			break;
		case R.id.wish_map_add:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_add");
			intent.setClass(this, AddWish.class);
			startActivityForResult(intent, 1002);
			break;
		case R.id.wish_map_locate:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_to_getlocation");
			getLocation();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		// A cancelled or failed return leaves the filters and map unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1001:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_sort_back");
				// These events record the filter values before they are replaced below.
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map_sort_back_sex", sex);
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map__sort_back_time", weekstr);
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_map__sort_back_type", sporttype);
				// getStringExtra can return null, and getData checks each of these three for null,
				// so a missing extra omits that filter.
				sporttype = returnIntent.getStringExtra("sporttype");
				sex = returnIntent.getStringExtra("sex");
				weekstr = returnIntent.getStringExtra("weekstr");
				getData();
				break;
			case 1002:
				// After a wish is added, the same search reruns so the new wish can appear; the
				// case then falls into default's break.
				getData();
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	/**
	 * Builds a new location client on each tap. It uses network-based positioning with GPS off and
	 * asks for coordinates of type bd09ll. The listener centres the camera on the first non-null
	 * fix and then stops the client.
	 */
	private void getLocation() {
		showToast("正在为您定位！");
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setProdName("WishMap");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// The fix replaces the search centre. updateMyLocation still draws the dot at
					// the stored account position.
					lnt = location.getLongitude();
					lat = location.getLatitude();
					LatLng cenpt = new LatLng(lat, lnt);
					updateMyLocation(cenpt);
					locationClient.stop();
				}
			}
		});
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}
}
