/*
 * Shows a pull-to-refresh list of users for one sort order, sport type and sex filter, filling an
 * adapter that the host supplies. onCreateView builds the list and then resolves a position in one
 * of three ways: from the server profile, from the stored account coordinates, or from a live
 * location request. Each of these paths ends in getData. getData builds the query from the mUrl
 * prefix and the current filters, parses one of two response types depending on that prefix, and
 * drops the current user before calling getSuccess. getSuccess replaces or appends adapter data
 * and toggles paging and the empty view, while stopLoading ends the refresh and progress state on
 * every getData response or error.
 */
package com.calrafen.disconver.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.adapter.YYDBaseAdapter;
import com.common.ui.BaseFragment;
import com.common.ui.BaseFragmentActivity;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.disconver.entity.NearListResponse;
import com.calrafen.disconver.entity.NearListTodayResponse;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.NUser;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;

public class NearFragment extends BaseFragment {

	private YYDBaseAdapter mAdapter;
	private Context mContext;
	/**
	 * Query-string prefix that getData extends with parameters; its value also decides which
	 * response type is parsed.
	 */
	private String mUrl;
	private XListView mListView;
	private View noDataView;

	private String mSportType;
	private String mSexHot;
	private String mSort;
	/**
	 * Longitude and latitude sent with every getData request, filled from the account or from the
	 * server profile before the first request.
	 */
	private double lnt, lat;

	/**
	 * Page currently requested; refresh and a location fix reset it to 1 and load-more increments
	 * it, and getSuccess treats page 1 as a replacement.
	 */
	private int mPageno = 1;
	/**
	 * Must be set through setmOnItemClickListener before onCreateView, because initView hands it
	 * to the list only once.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private boolean isLoading = false;
	private LocationManager mLocationManager;

	public NearFragment() {

	}

	/**
	 * The context is later cast to BaseFragmentActivity for toasts and the progress dialog, so it
	 * must be one.
	 */
	@SuppressLint("ValidFragment")
	public NearFragment(YYDBaseAdapter mAdapter, Context mContext,
						String mSportType, String mSexHot, String mUrl, String sort) {
		super();
		this.mAdapter = mAdapter;
		this.mContext = mContext;
		this.mSportType = mSportType;
		this.mSexHot = mSexHot;
		this.mUrl = mUrl;
		this.mSort = sort;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ui_common_left_pad_listview,
				container, false);
		// initView must run before getLocation, since getLocation can reach getData and
		// getSuccess, which use mListView and noDataView.
		initView(rootView, inflater);
		getLocation();
		return rootView;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view, LayoutInflater inflater) {
		noDataView = view.findViewById(R.id.no_data_view);
		TextView tv = (TextView) view.findViewById(R.id.no_data_text);
		ImageView ima = (ImageView) view.findViewById(R.id.no_data_ima);
		ima.setImageResource(R.drawable.ball3);
		tv.setText("暂时没有数据.");

		mListView = (XListView) view.findViewById(R.id.common_listview);
		// 设置xlistview可以下拉刷新
		mListView.setPullRefreshEnable(true);
		// 设置xlistview不可以上拉加载
		mListView.setPullLoadEnable(false);
		// Shows the refresh state at once; stopLoading clears it when the first response or error
		// arrives.
		mListView.autoRefresh();

		//设置刷新的时间存储的key
		String key = "";
		// Each known sort order gets its own key so the last-refresh time of each list is stored
		// separately; other sort values keep the initial key.
		if ("distance".equals(mSort)) {
			key = "12";
		} else if ("percent".equals(mSort)) {
			key = "13";
		} else if ("incscore".equals(mSort)) {
			key = "14";
		}
		mListView.setRefreshTimeKey(key);
		// XListView的刷新侦听
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (isLoading) {
					return;
				}
				// Refresh restarts at page 1 so that getSuccess replaces the adapter contents
				// instead of appending.
				mPageno = 1;
				getData(mPageno, mSportType, mSexHot, mSort);
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					return;
				}
				// Asks for the next page, which getSuccess appends to the existing rows.
				mPageno += 1;
				getData(mPageno, mSportType, mSexHot, mSort);
			}
		});
		// 设置条目点击监听
		mListView.setOnItemClickListener(mOnItemClickListener);
		LinearLayout footer = new LinearLayout(mContext);
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT).gravity = Gravity.CENTER;
		mListView.addFooterView(footer);
		View header = inflater.inflate(R.layout.view_null_35dp, null);
		// This header takes a list position, so the positions passed to the item click listener
		// include it.
		mListView.addHeaderView(header);

		// Header and footer are added before setAdapter, which older Android list views require.
		mListView.setAdapter(mAdapter);
		// 隐藏没有数据的界面
		noDataView.setVisibility(View.GONE);
	}

	public void setmOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}


	/**
	 * 获取位置
	 */
	public void getLocation() {
		// With Config.LOCATION off, the position comes from the server profile. Otherwise the
		// cached account coordinates are used, and live location starts only when they are not a
		// valid position.
		if (!Config.LOCATION) {
			getMyAddress();
		} else {
			Account account = LoginInfo.getInstance().getAccount(mContext);
			lnt = account.getLnt();
			lat = account.getLat();
			if (StringUtils.isValidPosition(lat, lnt)) {
				mPageno = 1;
				getData(mPageno, mSportType, mSexHot, mSort);
			} else {
				requestLocation();
			}
		}
	}

	/**
	 * 开始定位
	 */
	private void requestLocation() {
		mLocationManager = new LocationManager(getActivity());
		mLocationManager.setLocationListener(new LocationManager.LocationListener() {
			@Override
			public void onLocatedSuccess() {
				// The coordinates are re-read from the account; an invalid position here leaves
				// the list without a request.
				Account account = LoginInfo.getInstance().getAccount(mContext);
				lnt = account.getLnt();
				lat = account.getLat();
				if (StringUtils.isValidPosition(lat, lnt)) {
					mPageno = 1;
					getData(mPageno, mSportType, mSexHot, mSort);
				}
			}

			@Override
			public void onLocatedFailed() {
				// Ends the refresh animation so the list does not stay in a loading state after a
				// failed fix.
				stopLoading();
				Toast.makeText(getActivity(), R.string.locate_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
		mLocationManager.startLocate();
	}

	/**
	 * 获取我的地址
	 */
	private void getMyAddress() {
		// Fetches the user profile without a progress dialog. Its position is a space-separated
		// longitude then latitude, for example "120.1 30.2", which gives lnt 120.1 and lat 30.2.
		RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
		loginReq.setUseProgress(false);
		loginReq
				.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
					@Override
					public void onNetworkError() {
					}

					@Override
					public void onLoadComplete(NearResponse baseResponse) {
						if (baseResponse.isSuccess()) {
							User u = baseResponse.getResult().getUser();
							String pos = u.getPosition();
							String lnt = pos.split(" ")[0];
							String lat = pos.split(" ")[1];
							NearFragment.this.lnt = Double.parseDouble(lnt);
							NearFragment.this.lat = Double.parseDouble(lat);
							// Uses the current mPageno, which stays at 1 unless a refresh or
							// load-more has already changed it.
							getData(mPageno, mSportType, mSexHot, mSort);
						} else {
							((BaseFragmentActivity) mContext)
									.showToast(baseResponse.getInfo());
						}
					}
				});
		loginReq.executeGet(mContext, getString(R.string.loading),
				"http://www.sportsapp.example/toUserCenterV3API?", NearResponse.class);
	}

	/**
	 * 请求发现数据
	 */
	public void getData(int pageno, String sportType, String sexHot, String sort) {
		// Stores the arguments as the current filters so that later refresh and load-more calls
		// reuse them.
		mSportType = sportType;
		mSexHot = sexHot;
		this.mPageno = pageno;
		this.mSort = sort;
		// Example: sort distance, lnt 120.1, lat 30.2, sporttype 1, sex 0 and page 2 give the
		// prefix followed by sort=distance&lnt=120.1&lat=30.2&sporttype=1&sex=0&pageno=2.
		StringBuilder _buffer = new StringBuilder(mUrl);
		_buffer.append("sort=" + sort);
		_buffer.append("&lnt=" + lnt);
		_buffer.append("&lat=" + lat);
		_buffer.append("&sporttype=" + sportType);
		_buffer.append("&sex=" + sexHot);
		_buffer.append("&pageno=" + pageno);

		//人气排行接口
		if ("http://www.sportsapp.example/SearchRenQiAPI?".equals(mUrl)) {
			RequestClient<NearListTodayResponse> loginReq = new RequestClient<NearListTodayResponse>();
			// A progress dialog is requested only when the fragment's HUD exists and is not
			// already showing, so a second dialog is not stacked on it.
			if (mProgressHUD != null && !mProgressHUD.isShowing()) {
				loginReq.setUseProgress(true);// 打开进度框
			} else {
				loginReq.setUseProgress(false);// 关闭进度框
			}
			loginReq
					.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListTodayResponse>() {
						@Override
						public void onNetworkError() {
							stopLoading();
						}

						@Override
						public void onLoadComplete(NearListTodayResponse baseResponse) {
							stopLoading();
							if (baseResponse.isSuccess()) {
								ArrayList<NUser> users = baseResponse.getResult();

								ArrayList<NUser> usersNew = new ArrayList<NUser>();
								// The first entry is kept unconditionally, even if it is the
								// current user; only entries from index 1 onward are filtered by
								// user id.
								if (!users.isEmpty()) {
									usersNew.add(users.get(0));
								}

								for (int i = 1; i < users.size(); i++) {
									NUser _user = users.get(i);
									if (_user.getId() != LoginInfo.getInstance()
											.getAccount(mContext).getUserid()) {
										// 过滤掉自己
										usersNew.add(_user);
									}
								}
								// Passes mPageno, the page stored when this request was built,
								// unless another getData call has changed it since.
								getSuccess(usersNew, mPageno);
							} else {
								((BaseFragmentActivity) mContext)
										.showToast(baseResponse.getInfo());
							}
						}
					});
			loginReq.executeGet(mContext, getString(R.string.loading),
					_buffer.toString(), NearListTodayResponse.class);
		}else {
			_buffer.append("&d=1000");
			_buffer.append("&num=2");
			_buffer.append("&v=2");
			_buffer.append("&userid=" + LoginInfo.getInstance().getAccount(mContext).getUserid());//请求的用户ID
			RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
			if (mProgressHUD != null && !mProgressHUD.isShowing()) {
				loginReq.setUseProgress(true);// 打开进度框
			} else {
				loginReq.setUseProgress(false);// 关闭进度框
			}
			loginReq
					.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {
						@Override
						public void onNetworkError() {
							stopLoading();
						}

						@Override
						public void onLoadComplete(NearListResponse baseResponse) {
							stopLoading();
							if (baseResponse.isSuccess()) {
								ArrayList<NUser> users = baseResponse.getResult().getList();
								ArrayList<NUser> usersNew = new ArrayList<NUser>();
								for (int i = 0; i < users.size(); i++) {
									NUser _user = users.get(i);
									// With sort distance, every entry is filtered by user id. For
									// other sorts, index 0 is kept as is and the rest are
									// filtered, so for percent [me, A, B] stays unchanged while
									// [A, me, B] becomes [A, B].
									if("distance".equals(mSort) || (!"distance".equals(mSort) && i > 0)){
										if (_user.getId() != LoginInfo.getInstance()
												.getAccount(mContext).getUserid()) {
											// 过滤掉自己
											usersNew.add(_user);
										}
									}else {
										usersNew.add(_user);
									}
								}
								getSuccess(usersNew, mPageno);
							} else {
								((BaseFragmentActivity) mContext)
										.showToast(baseResponse.getInfo());
							}
						}
					});
			loginReq.executeGet(mContext, getString(R.string.loading),
					_buffer.toString(), NearListResponse.class);
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopLoading() {
		// Runs on each getData response or network error and on a location failure; the null check
		// covers calls made before the view exists.
		isLoading = false;
		((BaseFragmentActivity) mContext).disProgress();
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * 设置请求到的数据
	 */
	public void getSuccess(ArrayList<NUser> users, int pageno) {
		// A non-empty page replaces the adapter data on page 1 and is appended otherwise. Fewer
		// than 10 users is taken as the last page, so 7 users turn load-more off and 10 turn it
		// on.
		if (users != null && users.size() > 0) {// 有数据
			if (pageno == 1) {
				mAdapter.setData(users);
			} else {
				mAdapter.appendData(users);
			}
			if (users.size() < 10) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			if (noDataView.getVisibility() == View.VISIBLE) {
				noDataView.setVisibility(View.GONE);
			}
			if (mListView.getVisibility() == View.GONE) {
				mListView.setVisibility(View.VISIBLE);
			}
		} else {// 没有数据
			// An empty page turns off load-more but shows the empty view only when the adapter
			// holds nothing, so an empty later page keeps earlier rows visible.
			mListView.setPullLoadEnable(false);
			if (mAdapter.getCount() == 0) {
				if (noDataView.getVisibility() == View.GONE) {
					noDataView.setVisibility(View.VISIBLE);
				}
				if (mListView.getVisibility() == View.VISIBLE) {
					mListView.setVisibility(View.GONE);
				}
			}
		}
		// Scrolls back to the top after a first-page load that left rows in the adapter.
		if (mAdapter.getCount() > 0 && pageno == 1) {
			mListView.setSelection(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops locating if requestLocation started it.
		if (mLocationManager != null) {
			mLocationManager.stopLocate();
		}
	}
}
