/*
 * Requests a location through the Baidu LocationClient with GPS off and bd09ll coordinates. On a
 * valid fix it writes the longitude and latitude into the stored account through LoginInfo and
 * calls onLocatedSuccess; otherwise it calls onLocatedFailed. startLocate builds a new client and
 * callback on each call, and stopLocate stops the client and drops it.
 */
package com.calrafen.main.other;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.calrafen.main.entity.Account;

public class LocationManager {

	private LocationClient locationClient;

	private Context mContext;
	private BDLocationListener mBDLocationListener;

	/**
	 * May be null; the callbacks are then skipped, but a valid location is still saved.
	 */
	private LocationListener mLocationListener;

	public LocationManager(Context context) {

		mContext = context;
	}

	public void setLocationListener(LocationListener locationListener) {

		mLocationListener = locationListener;
	}

	public void startLocate() {
		locationClient = new LocationClient(mContext);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setProdName("BirdBoy");
		locationClient.setLocOption(option);
		mBDLocationListener = new BDLocationListener() {

			public void onReceiveLocation(BDLocation location) {

				LogUtil.e("ddd", "LocationManager-startLocate");

				// A null result, or coordinates that StringUtils.isValidPosition rejects, count as
				// failure, and the stored account is left unchanged.
				if (location == null
						|| !StringUtils.isValidPosition(
								location.getLatitude(),
								location.getLongitude())) {// 定位失败
					if (mLocationListener != null) {
						mLocationListener.onLocatedFailed();
					}
				} else {// 定位成功
					// Loads the whole stored account before setting the coordinates, so the save
					// keeps its other fields.
					Account account = LoginInfo.getInstance().getAccount(
							mContext);
					account.setLnt(location.getLongitude());
					account.setLat(location.getLatitude());
					LoginInfo.getInstance().saveAccount(mContext, account);
					if (mLocationListener != null) {
						mLocationListener.onLocatedSuccess();
					}
				}

			}

			public void onReceivePoi(BDLocation poiLocation) {

			}

		};

		locationClient.registerLocationListener(mBDLocationListener);
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			// Asks for a fix after the client is started; the result arrives later in
			// onReceiveLocation.
			locationClient.requestLocation();
		}
	}

	public void stopLocate() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	public interface LocationListener {
		public void onLocatedSuccess();

		public void onLocatedFailed();
	}

}
