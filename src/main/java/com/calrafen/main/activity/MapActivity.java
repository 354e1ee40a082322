/*
 * Shows a map screen in one of two modes, chosen from the launching intent's extras. In view mode,
 * nonzero lnt/lat mark a fixed spot whose info window offers driving navigation from the account's
 * stored position, through the installed map app or a web page. In pick mode, the map centres on
 * the account position and the user chooses a place by tapping the map or a marker (reverse
 * geocoded), tapping a map POI, or keyword search in the current city (POI search, then detail
 * lookup). Pick-mode reverse geocode results are handled only when the RESULT_ID extra is "ok";
 * the first one only fills city, which search() needs before it will run. Each pick path ends in a
 * confirmation dialog that returns lnt and lat as strings plus addr via setResult and closes the
 * screen.
 */
package com.calrafen.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.MapDialog;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Also serves as click listener for the zoom buttons and the info window's navigation button,
 * dispatched by view id in onClick.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener{

	MapView mapView;

	private InfoWindow mInfoWindow;
	
	BaiduMap mBaiduMap;
	GeoCoder mSearch;
	
	/**
	 * Destination from the extras; both nonzero selects view mode, and startNavigation reads these
	 * fields as the route end.
	 */
	double lnt,lat;
	/**
	 * Navigation origin taken from the logged-in account; the nav button refuses to start while
	 * either is zero.
	 */
	double lntStart,latStart;
	
	LocationClient locationClient;
	private BDLocationListener bdLocationListener;
	
	EditText editText;
	Button searchButton;
	
	PoiSearch search;
	/**
	 * Only when this extra equals "ok" does onLis act on reverse geocode results; any other value,
	 * including null, ignores them.
	 */
	String RESULT_ID = "";
	
	/**
	 * Empty until the first handled reverse geocode result, and search() refuses to run while it
	 * is empty.
	 */
	String city = "";
	/**
	 * Keyword for POI search; set from the extras and then from the edit box on each search click.
	 */
	String select = "";
	
	private Button in,out;

	String addr = "";
	
	Button nextButton,lastButton;
	
	final int GPS_OK = 819;

	
	@Override
	public String getActivityName() {
		return "通用-地图页面";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call
		// stays above it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_activity);
		
	    
		init();
	}
	
	private void init(){

		// Created before the mode branch so onDestroy can always destroy it.
		mSearch = GeoCoder.newInstance();

		
		editText = (EditText)findViewById(R.id.map_edit);
		searchButton = (Button)findViewById(R.id.map_select);
		
		nextButton = (Button)findViewById(R.id.map_next);
		lastButton = (Button)findViewById(R.id.map_last);

		in = (Button) findViewById(R.id.map_in);
		out = (Button) findViewById(R.id.map_out);
		
		
		in.setOnClickListener(this);
		out.setOnClickListener(this);
		
		
		//加载关闭图层
		ImageView backButton = (ImageView) findViewById(R.id.map_close);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapActivity.this.finish();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pages forward with the last submitted keyword; select is not reread from the
				// edit box here.
				pageNum ++;
				search();
			}

		});
		
		lastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the zero-based page index from going below zero.
				if(pageNum > 0){
					pageNum --;
					search();
				}
			}
		});
		
		search = PoiSearch.newInstance();
		search.setOnGetPoiSearchResultListener(listener);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh search always restarts at the first page.
				pageNum = 0;
				select = editText.getText().toString();
				search();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Missing coordinates default to 0, which the branch below reads as pick mode.
		lnt = bundle.getDouble("lnt",0);
		lat = bundle.getDouble("lat",0);
		addr = bundle.getString("addr");
		RESULT_ID = bundle.getString("RESULT_ID");
		select = bundle.getString("select");
		
		// "".equals(null) is false, so the null check is what stops a null keyword reaching
		// setText.
		if(!"".equals(select) && select != null){
			editText.setText(select);
		}
		mapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// The account position is both the pick-mode starting centre and the navigation origin.
		Account account = LoginInfo.getInstance().getAccount(this);
		lntStart = account.getLnt();
		latStart = account.getLat();
		
		//有经纬度信息，直接标注显示
		if(lnt != 0 && lat != 0){
			// View mode only displays a fixed place, so the search and paging controls are hidden.
			editText.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);

			nextButton.setVisibility(View.GONE);
			lastButton.setVisibility(View.GONE);
			
			LatLng point = new LatLng(lat, lnt);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gcoding);
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			
			// Zooms to four levels below the maximum; for example a maximum of 21 gives level 17.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point,mBaiduMap.getMaxZoomLevel() - 4); 
			mBaiduMap.animateMapStatus(u);
			
			
			//创建InfoWindow展示的view
			View view = getLayoutInflater().inflate(R.layout.map_popuview, null);
			TextView textView = (TextView)view.findViewById(R.id.map_text);
			textView.setText(addr);
			Button nav = (Button)view.findViewById(R.id.map_nav);
			// Routed to this activity's onClick, case map_nav.
			nav.setOnClickListener(this);
			
			//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			mInfoWindow = new InfoWindow(view, point, 0);
			//显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
			
			
		}else{//无经纬度信息，显示当前位置所在城市，进行选择;

			// Pick mode starts centred on the account position, with no marker.
			LatLng pointInit = new LatLng(account.getLat(), account.getLnt());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(pointInit,mBaiduMap.getMaxZoomLevel() - 4); 
			mBaiduMap.animateMapStatus(u);

			
			
			if (mSearch == null) {			    
			    return;			    
			}
			
			// While INIT_ID is still true, onLis uses a result only to fill city, so this query of
			// the account position is what enables keyword search.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()			    
				.location(pointInit));
			mSearch.setOnGetGeoCodeResultListener(onLis);


			
			//标注
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					
					LatLng ptCenter = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()			    
							.location(ptCenter));
				
					// Returning false leaves the map's default marker handling in place.
					return false;
				}
			});

			//地址标注跟踪点击事件
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {

					LatLng ptCenter = new LatLng(point.latitude, point.longitude);
					// Tapped points go through reverse geocoding; once INIT_ID is false, onLis
					// places a marker and asks for confirmation.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()			    
							.location(ptCenter));
				}

				@Override
				public boolean onMapPoiClick(final MapPoi result) {

					// Map POI taps skip geocoding and confirm the POI's own name and position
					// directly.
					MapDialog dialog = new MapDialog.Builder(MapActivity.this)
					.setMessage("是否将:" + result.getName() + "设置为活动地点？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent();
							// Coordinates are returned as strings, not doubles, so the receiving
							// screen must parse them.
							intent.putExtra("lnt", result.getPosition().longitude + "");
							intent.putExtra("lat", result.getPosition().latitude + "");
							intent.putExtra("addr", result.getName());
							MapActivity.this.setResult(RESULT_OK, intent);
							MapActivity.this.finish();	
						}
					})
					.create();
					dialog.show();
					return false;
				}
			
			});
			
		}
		// The built-in zoom controls are hidden; the in and out buttons handled in onClick take
		// their place.
		mapView.showZoomControls(false);

	}
	
	
	private void search() {
		if("".equals(city)){
			Toast.makeText(this, "正在定位中，请稍后再试.", Toast.LENGTH_SHORT).show();
		}else{
			// Drops the city's last character, e.g. "成都市" becomes "成都"; the empty-city branch
			// above prevents a negative end index. Results come ten per page.
			search.searchInCity((new PoiCitySearchOption())
					.city(city.substring(0, city.length() - 1))
					.keyword(select)
					.pageCapacity(10)
					.pageNum(pageNum));
		}
	}
	
	/**
	 * Zero-based result page for the current keyword.
	 */
	int pageNum = 0;
	/**
	 * True until the first handled successful reverse geocode; that result sets city instead of
	 * opening a dialog.
	 */
	boolean INIT_ID = true;
	
	OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
			
			// On failure INIT_ID stays true, so the next successful result is still treated as the
			// initial one.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {			 
				Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();			  
				return;			    
			}
			
			if("ok".equals(RESULT_ID)){
				if(INIT_ID){
					city = result.getAddressDetail().city;
					
					//有历史输入地址，自动搜索
					if(!"".equals(select) && select != null){
						// A keyword passed in the extras is searched automatically as soon as the
						// city is known.
						search();
					}
					INIT_ID = false;
				}else{
					// Markers accumulate across taps; only a new POI search result clears them.
					mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())	
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.gcoding)));
			        // Jumps to the point without animation.
			        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));

					MapDialog dialog = new MapDialog.Builder(MapActivity.this)
					.setMessage("是否将:" + result.getAddress() + "设置为活动地点？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
		
							Intent intent = new Intent();
							// Same string form as the other pick paths, so the caller parses every
							// result the same way.
							intent.putExtra("lnt", result.getLocation().longitude + "");
							intent.putExtra("lat", result.getLocation().latitude + "");
							intent.putExtra("addr", result.getAddress());
							MapActivity.this.setResult(RESULT_OK, intent);
							MapActivity.this.finish();	
						}
					})
					.create();
					dialog.show();
				}
			}	
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
			
		}
	};
	
	//查询结果回调
	private OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
		
		@Override
		public void onGetPoiResult(PoiResult result) {
			
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.gcoding);
			
			//提示信息，异常或无结果
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {				
				// Only RESULT_NOT_FOUND and null produce this toast; other error codes fall
				// through to the checks below.
				Toast.makeText(MapActivity.this, "没有找到结果！", Toast.LENGTH_SHORT).show();
				return;			    
			}
			
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {				
				// Clears earlier markers and overlays so each page shows only its own results.
				mBaiduMap.clear();
				PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
				// Replaces the reverse-geocode marker listener set in init, so from now on marker
				// taps go to the overlay.
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result);
				overlay.addToMap();
				// Fits the camera to all markers of this page.
				overlay.zoomToSpan();
				return;				
			}
			//更换城市提示
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {			    			     
				// Suggested cities are joined with a trailing comma, e.g. 北京 and 上海 give
				// "在北京,上海,找到结果".
				String strInfo = "在";				
				for (CityInfo cityInfo : result.getSuggestCityList()) {			            
					strInfo += cityInfo.city;			            
					strInfo += ",";			        
				}			        
				strInfo += "找到结果";			        
				Toast.makeText(MapActivity.this, strInfo, Toast.LENGTH_LONG).show();			    
			}
		}
		
		@Override
		public void onGetPoiDetailResult(final PoiDetailResult detailResult) {
			if (detailResult.error != SearchResult.ERRORNO.NO_ERROR) {				
				Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				final PoiDetailResult detail = detailResult;
				
				// Reached after MyPoiOverlay.onPoiClick requests detail for a tapped result.
				MapDialog dialog = new MapDialog.Builder(MapActivity.this)
				.setMessage("是否将:" + detailResult.getName() + "(" + detailResult.getAddress() + ")" + "设置为活动地点？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.putExtra("lnt", "" + detail.getLocation().longitude);
						intent.putExtra("lat", "" + detail.getLocation().latitude);
						// The returned address joins name and address, e.g. "name(address)".
						intent.putExtra("addr", detail.getName() + "(" + detail.getAddress() + ")");
						MapActivity.this.setResult(RESULT_OK, intent);
						
						MapActivity.this.finish();	
			
					}
				})
				.create();
				dialog.show();
			}
		}
	};
	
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
		// Map and both search objects are released here; the fields are nulled after destroy.
		mapView.onDestroy();
		search.destroy();
		search = null;
		
		mSearch.destroy();
		mSearch = null;
		
		//关闭前清除定位工作
		if(locationClient != null){
			locationClient.unRegisterLocationListener(bdLocationListener);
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
	
	@Override
	public void onClick(View view) {
		
		// Both zoom cases step from the current level around the current centre.
		float zoom = mBaiduMap.getMapStatus().zoom;
		
		//地图中心点
		MapStatus mapStatus = mBaiduMap.getMapStatus();
		// The zoom buttons work around the current map centre, held in locals here; the lnt and
		// lat fields keep the marker placed at start, so navigation heads there.
		double lnt = mapStatus.target.longitude;
		double lat = mapStatus.target.latitude;
		
		switch (view.getId()) {
			case R.id.map_out:
				
				// 当缩小到了最大级别,缩小按钮设为unenable
				if (zoom >= mBaiduMap.getMaxZoomLevel()) {
					// At the maximum level the pressed button is disabled and the break skips the
					// animation.
					view.setEnabled(false);
					break;
				} else { // 此时放大按钮可以使用
					((Button) findViewById(R.id.map_in)).setEnabled(true);
				}
				// Moves one level toward the maximum and re-enables the opposite button, as below.
				zoom += 1;
				
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lnt) ,zoom); 
				mBaiduMap.animateMapStatus(u);
				
				break;
			case R.id.map_in:
				
				// 当放大到了最小级别，放大按钮设为unenable
				if (zoom <= mBaiduMap.getMinZoomLevel()) {
					// At the minimum level the pressed button is disabled and no animation runs.
					view.setEnabled(false);
					break;
				} else {// 此时缩小按钮可以使用
					((Button) findViewById(R.id.map_out)).setEnabled(true);
				}
				zoom -= 1;
				
				MapStatusUpdate v = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lnt) ,zoom); 
				mBaiduMap.animateMapStatus(v);
				break;
			case R.id.map_nav:
				
				// Both origin coordinates must be nonzero before navigation is offered.
				if(lntStart != 0 && latStart != 0){
					//启动百度地图对话框
					showDialog();
				}else{
					showToast("定位中，请稍后再试...");
				}
			// map_nav falls through to here, which only breaks.
			default:
				break;
		}
	}
	
	//启动百度地图
	@SuppressWarnings("deprecation")
	private void startNavigation(){
		
		// The route runs from the account position to the destination fields; the zoom-handler
		// locals of the same names do not affect it.
		LatLng pt1 = new LatLng(latStart, lntStart);
		LatLng pt2 = new LatLng(lat, lnt);
		//启动百度地图并申明本程序名称
		Intent intent = null;
		try {
			// Builds an intent: URI with scheme bdapp aimed at the map app's package, asking for
			// driving directions between the two points.
			intent = Intent.getIntent("intent://map/direction?origin=latlng:"+
					pt1.latitude+","+pt1.longitude+"|name:出发地&destination="+
					"latlng:"+pt2.latitude+","+pt2.longitude+"|name:目的地" +
					"&mode=driving&src=王明|calrafen#Intent;" +
					"scheme=bdapp;package=com.baidu.BaiduMap;end");
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		startActivity(intent); //启动调用
	}
	
	//网页百度地图 
	private void startWebNavigation(){
		
		LatLng pt1 = new LatLng(latStart, lntStart);
		LatLng pt2 = new LatLng(lat, lnt);
		// Web fallback with the same origin, destination and driving mode, requesting HTML output
		// for a browser.
		String url = "http://api.map.baidu.com/direction?origin=latlng:" + pt1.latitude
				+ "," + pt1.longitude + "|name:出发地&destination=latlng:" + pt2.latitude 
				+ "," + pt2.longitude +"|name:目的地&mode=driving&region=成都&output=html&src=王明|calrafen";
		Uri uri = null;
		
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// ACTION_VIEW with an http URI opens the directions page in whatever app handles web
		// links.
		Intent it = new Intent(Intent.ACTION_VIEW,
				uri);
		MapActivity.this.startActivity(it);
	}
	
	//简单判断安卓端是否安装了某软件
	private boolean isInstallByread(String packageName) {
		// Treats the package as installed when its app data directory exists.
		return new File("/data/data/" + packageName).exists(); 
	}
	
    /**
     * Turns taps on search result markers into POI detail lookups, whose callback shows the
     * confirmation dialog.
     */
    private class MyPoiOverlay extends PoiOverlay {	
    	public MyPoiOverlay(BaiduMap baiduMap) {			
    		super(baiduMap);		
    	}		

    	@Override		
    	public boolean onPoiClick(int index) {			
    		super.onPoiClick(index);			
    		// The index refers to the current page's results held by the overlay.
    		PoiInfo poi = getPoiResult().getAllPoi().get(index);
    		
    		search.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));			

    		// Returning true marks the tap as handled.
    		return true;		
    	}	
    }
    
    private void showDialog(){
    	
    	// Analytics records that the navigation dialog was opened; a second event records
    	// confirmation.
    	MobclickAgent.onEvent(BaseApplication.getAppContext(), "map_click_navigation");
        
    	CommonMessageDialog dialog = new CommonMessageDialog(this);
    	dialog.setMessage("确认进入百度地图导航吗？");
    	dialog.setCanceledOnTouchOutside(true);
    	
    	dialog.setListener(new CommonMessageDialog.ClickListener() {
			
			@Override
			public void clickOk() {
				
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "map_click_navigation_ok");
				
				//存在百度地图
				if(isInstallByread("com.baidu.BaiduMap")){
					startNavigation();
				}else{
					startWebNavigation();
				}
			}
			
			@Override
			public void clickCancel() {
			}
		});
    	
    	dialog.show();
    }
}
