/*
 * Shows the discover page: two banners, a nearby activity list and a hot tag grid, all inside a
 * pull-to-refresh scroll view. onCreateView builds the views and starts a refresh, and the scroll
 * view's onRefresh callback runs loadData. loadData gets a position in one of two ways, chosen by
 * Config.LOCATION: from a server user record, or from the stored account and, if needed, device
 * locating. getData then fetches the page content for that position and fills the views. Clicks
 * open other activities and log analytics events. The banner views carry their BannerItem as a
 * view tag, which getData writes and OnBannerClickedListener reads.
 */
package com.calrafen.disconver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseFragment;
import com.common.utils.StringUtils;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.ActionListActivity;
import com.calrafen.disconver.activity.AllTagActivity;
import com.calrafen.disconver.activity.DisconverTopActivity;
import com.calrafen.disconver.activity.GroupActivity;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.activity.NearActivity;
import com.calrafen.disconver.activity.SearchActivity;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.disconver.activity.TopicListActivity;
import com.calrafen.disconver.activity.VoteInfoActivity;
import com.calrafen.disconver.adapter.DiscoverActionAdapter;
import com.calrafen.disconver.adapter.TagAdapter;
import com.calrafen.disconver.entity.BannerItem;
import com.calrafen.disconver.entity.DiscoverHomeResponse;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.entity.VersionInfo;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.xlistview.XScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XScrollView.IXScrollViewListener {
	
	/**
	 * Sent as the "ban" extra only when a banner whose addint is 0 to 3 is opened.
	 */
	public static final String FLAG_BANNER_LEFT = "left"; //banner左侧标记
	public static final String FLAG_BANNER_RIGHT = "right";
	
	private View mContentView;
	private ListView mLvAction;
	private DiscoverActionAdapter mDiscoverActionAdapter;
	private OnBannerClickedListener mOnBannerClickedListener;
	private XScrollView mPullRefreshScollView;
	/**
	 * Bound to the looper of the thread that creates the fragment; used only for the delayed
	 * scroll to top after a home response.
	 */
	private final Handler mHandler = new Handler();
	
	private ImageView mIvBannerLeft;
	private ImageView mIvBannerRight;
	
	private TextView mTvActionMore;
	private TextView mTvActionNum;
	private View mLayoutAtionNone;
	private View mLayoutBanner;
	private GridViewInScollView mGvHotTag;
	private TagAdapter mTagAdapter;
	
	/**
	 * Stays null until requestLocation runs, so onDestroy has to check it before stopping.
	 */
	private LocationManager mLocationManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before autoRefresh, because the refresh path uses the scroll view and
		// the other views it sets up.
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		initView(view);
		// Refreshes as soon as the page opens; the content stays invisible until getData gets a
		// successful, non-null result.
		mPullRefreshScollView.autoRefresh();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mLocationManager != null) {
			mLocationManager.stopLocate();
		}
	}
	
	/**
	 * Both success and failure go on to getData, so the page still loads without a fresh position,
	 * using whatever coordinates the account holds. The progress shown here is closed by
	 * disProgress in getData's callbacks.
	 */
	private void requestLocation() {
		showProgress("正在获取位置信息...");
		// Each call makes a new manager and replaces the reference, so onDestroy stops only the
		// latest one.
		mLocationManager = new LocationManager(getActivity());
		mLocationManager.setLocationListener(new LocationManager.LocationListener() {
			
			@Override
			public void onLocatedSuccess() {
				getData();
			}
			
			@Override
			public void onLocatedFailed() {
				getData();
				Toast.makeText(getActivity(), R.string.locate_failed, Toast.LENGTH_SHORT).show();
			}
		});
		mLocationManager.startLocate();
	}
	
	/**
	 * 初始化View
	 * @param view
	 */
	private void initView(View view) {
		ImageView ivSearch = (ImageView) view.findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);
		
		mPullRefreshScollView = (XScrollView) view.findViewById(R.id.scroll_view);
		// Only pull-down refresh is used; onLoadMore does nothing.
		mPullRefreshScollView.setPullLoadEnable(false); //禁止上拉刷新
		mPullRefreshScollView.setPullRefreshEnable(true);
		mPullRefreshScollView.setRefreshTimeKey("2");
		
		//初始化XScrollView
		mContentView = getActivity().getLayoutInflater().inflate(R.layout.discover_content, null);
		mContentView.setVisibility(View.INVISIBLE);
		mPullRefreshScollView.setView(mContentView);
		mPullRefreshScollView.setIXScrollViewListener(this); //设置下拉监听
		
		view.findViewById(R.id.layout_group).setOnClickListener(this);
		view.findViewById(R.id.layout_near_user).setOnClickListener(this);
		view.findViewById(R.id.layout_topic).setOnClickListener(this);
		
		mLvAction = (ListView) view.findViewById(R.id.lv_action);
		mLvAction.setOnItemClickListener(this);
		mDiscoverActionAdapter = new DiscoverActionAdapter(getActivity());
		mLvAction.setAdapter(mDiscoverActionAdapter);
		
		mOnBannerClickedListener = new OnBannerClickedListener();
		mIvBannerLeft = (ImageView) view.findViewById(R.id.iv_banner_left);
		mIvBannerLeft.setOnClickListener(mOnBannerClickedListener);
		mIvBannerRight = (ImageView) view.findViewById(R.id.iv_banner_right);
		mIvBannerRight.setOnClickListener(mOnBannerClickedListener);
		ViewTreeObserver observer = mIvBannerRight.getViewTreeObserver();
		// Both banners take half the right banner's width as their height; for example, a width of
		// 640 gives a height of 320 for each. The casts need both parents to be LinearLayouts. The
		// listener removes itself after its first run, so later layout passes do not resize the
		// banners again.
		if(observer != null) { //布局改变-->设置banner高度=宽度的0.5倍
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int height = (int) (mIvBannerRight.getWidth() * 0.5);
					
					LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) mIvBannerLeft.getLayoutParams();
					paramsLeft.height = height;
					mIvBannerLeft.setLayoutParams(paramsLeft);
					
					LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) mIvBannerRight.getLayoutParams();
					paramsRight.height = height;
					mIvBannerRight.setLayoutParams(paramsRight);
					
					ViewTreeObserver observer = mIvBannerRight.getViewTreeObserver();
					if(observer != null) { //移除监听
						observer.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
		
		mTvActionMore = (TextView) view.findViewById(R.id.tv_action_more);
		mTvActionMore.setOnClickListener(this);
		mTvActionNum = (TextView) view.findViewById(R.id.tv_action_num);
		mLayoutAtionNone = view.findViewById(R.id.layout_action_none);
		mLayoutAtionNone.setOnClickListener(this);
		
		mLayoutBanner = view.findViewById(R.id.layout_banner);
		mGvHotTag = (GridViewInScollView) view.findViewById(R.id.gv_hot_tag);
		mGvHotTag.setHaveScrollbar(false);
		mGvHotTag.setOnItemClickListener(this);
		// Stays empty until getData splits the hot item content into tags.
		mTagAdapter = new TagAdapter(getActivity());
		mGvHotTag.setAdapter(mTagAdapter);
	}
	
	private void loadData() {
		// When Config.LOCATION is false, the position comes from the server's user record;
		// otherwise it comes from the stored account or from device locating.
		if(!Config.LOCATION) {
			RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
				@Override
				public void onNetworkError() {
					mPullRefreshScollView.stopRefresh();
				}
				
				@Override
				public void onLoadComplete(NearResponse baseResponse) {
					if(baseResponse.isSuccess()) {
						User result = baseResponse.getResult().getUser();
						
						String position = result.getPosition();
						// The position string holds longitude, then latitude, split on a single
						// space; for example, "116.40 39.90" gives lnt 116.40 and lat 39.90.
						Double lnt = Double.parseDouble(position.split(" ")[0]);
						Double lat = Double.parseDouble(position.split(" ")[1]);
						// The account must be saved before getData runs, because getData reads its
						// coordinates back from LoginInfo.
						if(StringUtils.isValidPosition(lat, lnt)) {
							Account account  =LoginInfo.getInstance().getAccount(getActivity());
							account.setLnt(lnt);
							account.setLat(lat);
							LoginInfo.getInstance().saveAccount(getActivity(), account);
							getData();
						} else {
							// Every branch that does not reach getData ends the refresh itself.
							mPullRefreshScollView.stopRefresh();
							Toast.makeText(getActivity(), R.string.locate_failed, Toast.LENGTH_SHORT).show();
						}
					} else {
						mPullRefreshScollView.stopRefresh();
						Toast.makeText(getActivity(), R.string.locate_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
			loginReq.executeGet(getActivity(), "加载中...", "http://www.service.example/toUserCenterV3API?", NearResponse.class);
		} else {
			//从本地读取用户信息
			Account account = LoginInfo.getInstance().getAccount(getActivity());
			// Cached coordinates are used if valid; device locating runs only when they are not.
			if(StringUtils.isValidPosition(account.getLat(), account.getLnt())) {
				getData();
			} else {
				requestLocation();
			}
		}
	}
	
	/**
	 * 获取发现页数据
	 */
	private void getData() {
		
		// Reads the coordinates saved by loadData or left from an earlier run. mylike is put into
		// the URL as it is.
		Account account = LoginInfo.getInstance().getAccount(getActivity());
		
		double lnt1 = account.getLnt();//经度
		double lat1 = account.getLat();//纬度
		String mylike = account.getMylike();//喜欢的运动
		
		RequestClient<DiscoverHomeResponse> request = new RequestClient<DiscoverHomeResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<DiscoverHomeResponse>() {
			@Override
			public void onLoadComplete(DiscoverHomeResponse discoverHomeResponse) {
				// Closes the progress shown by requestLocation; onNetworkError does the same.
				disProgress();
				if(discoverHomeResponse.isSuccess()) {
					// Returns before the delayed scroll is posted, and leaves the content's
					// visibility as it was.
					if(discoverHomeResponse.result == null) {
						ToastUtil.showShortMessage(getActivity(), "加载数据失败，请稍候再试");
						mPullRefreshScollView.stopRefresh();
						return;
					}
					
					// Clearing both tags first means a response with fewer banners leaves no stale
					// BannerItem behind; the click listener ignores a null tag.
					mIvBannerLeft.setTag(null); //清空旧banner数据
					mIvBannerRight.setTag(null);
					// The first item goes to the left banner and the second to the right. With
					// only one item, the right banner is hidden but keeps its space. Items after
					// the second are ignored. A null or empty list hides the whole banner row.
					if(discoverHomeResponse.result.banneritems != null && discoverHomeResponse.result.banneritems.list != null 
							&& discoverHomeResponse.result.banneritems.list.size() > 0) {
						mLayoutBanner.setVisibility(View.VISIBLE);
						List<BannerItem> bannerItemList = discoverHomeResponse.result.banneritems.list;
						//左侧banner
						BannerItem bannerItemLeft = bannerItemList.get(0);
						SysApplication.getInstance().loadImageMore(bannerItemLeft.imgurl, mIvBannerLeft, R.drawable.faxian18_03);
						mIvBannerLeft.setTag(bannerItemLeft);
						if(bannerItemList.size() > 1) {
							mIvBannerRight.setVisibility(View.VISIBLE);
							BannerItem bannerItemRight = bannerItemList.get(1);
							SysApplication.getInstance().loadImageMore(bannerItemRight.imgurl, mIvBannerRight, R.drawable.faxian18_03);
							mIvBannerRight.setTag(bannerItemRight);
						} else {
							mIvBannerRight.setVisibility(View.INVISIBLE);
						}
					} else {
						mLayoutBanner.setVisibility(View.GONE);
					}
					
					
					// With actions, the list and the "more" link are shown. Without them, the
					// empty layout is shown, with a count line only if actnum is non-empty.
					if(discoverHomeResponse.result.actions != null && discoverHomeResponse.result.actions.size() > 0) {
						mLvAction.setVisibility(View.VISIBLE);
						mTvActionMore.setVisibility(View.VISIBLE);
						mLayoutAtionNone.setVisibility(View.GONE);
						mDiscoverActionAdapter.setData(discoverHomeResponse.result.actions);
					} else {
						mLvAction.setVisibility(View.GONE);
						mTvActionMore.setVisibility(View.GONE);
						mLayoutAtionNone.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(discoverHomeResponse.result.actnum)) {
							mTvActionNum.setVisibility(View.VISIBLE);
							mTvActionNum.setText(getString(R.string.discover_action_num, discoverHomeResponse.result.actnum));
						} else {
							mTvActionNum.setVisibility(View.GONE);
						}
					}
					
					// The split pattern escapes "|" because split takes a regex; for example,
					// "run|swim" becomes run, swim, @$%#. onItemClick matches the last string to
					// open AllTagActivity. If hotitem is missing, the adapter keeps its previous
					// tags.
					if(discoverHomeResponse.result.hotitem != null && !TextUtils.isEmpty(discoverHomeResponse.result.hotitem.content)) {
						String[] hotItemArray = discoverHomeResponse.result.hotitem.content.split("\\|");
						List<String> list = new ArrayList<String>(Arrays.asList(hotItemArray));
						list.add("@$%#"); //最后添加特殊字符串@$%#，用以展示“所有”字样
						mTagAdapter.setData(list);
					}
					
					mContentView.setVisibility(View.VISIBLE);
					mPullRefreshScollView.stopRefresh();
				} else {
					// A failed response hides the content, even if an earlier refresh had shown
					// it.
					mContentView.setVisibility(View.INVISIBLE);
					mPullRefreshScollView.stopRefresh();
					ToastUtil.showShortMessage(getActivity(), R.string.network_error);
				}
				// Posted after both the success and failure branches, but not after a null result
				// or a network error; 500 ms later it scrolls back to the top.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshScollView.scrollTo(0, 0);
					}
				}, 500);
			}
			
			@Override
			public void onNetworkError() {
				disProgress();
				mPullRefreshScollView.stopRefresh();
				ToastUtil.showShortMessage(getActivity(), R.string.network_error);
			}
		});
		request.setUseProgress(false);
		// Asks for items within d=1000 sorted by distance; the doubles are joined into the URL
		// through Double.toString.
		request.executeGet(getActivity(), "", "http://www.service.example/SearchIndexV2API?d=1000&sort=distance&lnt=" + lnt1 + "&lat=" + lat1 + "&sporttype=" + mylike, DiscoverHomeResponse.class);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening the topic list also clears the new-topic flag in VersionInfo and the first-vote
		// flag, then marks the intent as coming from the discover page.
		case R.id.layout_topic:
		case R.id.iv_new_func_tip:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_topic_more");
			
			VersionInfo versionInfo = LoginInfo.getInstance().getVersionInfo(getActivity());
			versionInfo.isTopicFunNew = false;
			LoginInfo.getInstance().saveVersionInfo(getActivity(), versionInfo);
			
			SharedPrefeUtil sp=new SharedPrefeUtil(getActivity());
			sp.setKeyFirstInVote(false);
			
			Intent intent = new Intent(getActivity(), TopicListActivity.class);
			intent.putExtra("from_discover", true);
			startActivity(intent);
			break;
		case R.id.layout_group: //兴趣群
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_group_list");
			startActivity(new Intent(getActivity(), GroupActivity.class));
			break;
		case R.id.layout_near_user:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_daren_more");
			startActivity(new Intent(getActivity(), NearActivity.class));
			break;
		case R.id.tv_action_more:
		// The "more" link and the empty-list layout both open the full activity list.
		case R.id.layout_action_none:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_action_more");
			Intent intent1 = new Intent(getActivity(), ActionListActivity.class);
			startActivity(intent1);
			break;
		case R.id.iv_search:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_search");
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * ListView item点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tells the action list from the tag grid by the parent's id; any other parent is treated
		// as the grid.
		if(parent.getId() == R.id.lv_action) { //action item点击
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "disover_click_action_list_item");
			ActionItemAction action = mDiscoverActionAdapter.getItem(position);
			
			Intent intent = new Intent();
			intent.putExtra("aId", action.getId());
			// The current user's own actions open the owner screen; all others open the plain info
			// screen. The action id goes in "aId" either way.
			if(action.getUserid() == LoginInfo.getInstance().getAccount(getActivity()).getUserid()) {
				intent.setClass(getActivity(), ActionInfoOwnerActivity.class);
			} else {
				intent.setClass(getActivity(), ActionInfoActivity.class);
			}
			startActivity(intent);
		} else { //GridView tag点击
			String tag = mTagAdapter.getItem(position);
			// Empty tags do nothing.
			if(!TextUtils.isEmpty(tag)) { //tag内容不为空
				if("@$%#".equals(tag)) { //所有
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_all_tag");
					Intent intent = new Intent(getActivity(), AllTagActivity.class);
					startActivity(intent);
				} else {
					// The event name ends with the position; for example, position 2 gives
					// "disover_click_hot_topic_tag2".
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "disover_click_hot_topic_tag" + position);
					Intent intent = new Intent(getActivity(), TagTopicListActivity.class);
					intent.putExtra("tag", tag);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Each pull-down, and the automatic refresh started in onCreateView, goes through loadData, so
	 * the position is checked again every time.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * An inner class, so it can call getActivity and startActivity on the fragment.
	 */
	class OnBannerClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The banner event is logged on every tap, even when the tag is null because no data
			// has loaded yet or it was cleared.
			BannerItem bannerItem = (BannerItem) v.getTag();
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_banner");
			if(bannerItem != null) {
				Intent intent = new Intent();
				String ban = "";
				switch (v.getId()) {
				case R.id.iv_banner_left: //左侧
					ban = FLAG_BANNER_LEFT;
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_banner1");
					break;
				case R.id.iv_banner_right:
					ban = FLAG_BANNER_RIGHT;
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "discover_click_banner2");
					break;
				default:
					break;
				}
				// addint picks the screen. Values 0 to 3 open DisconverTopActivity with addint,
				// rid as it is, and the side flag. 4 opens a topic, 5 a group, and 6 a vote, each
				// with rid as a Long. Any other value opens nothing.
				int addInt = Integer.parseInt(bannerItem.addint);
				switch (addInt) {
				case 0:
				case 1:
				case 2:
				case 3:
					intent.setClass(getActivity(), DisconverTopActivity.class);
					intent.putExtra("addint", addInt);
					intent.putExtra("id", bannerItem.rid);
					intent.putExtra("ban", ban);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(getActivity(), TopicActivty.class);
					intent.putExtra("id", Long.valueOf(bannerItem.rid));
					intent.putExtra("where", "need");
					startActivity(intent);
					break;
				case 5:
					intent.setClass(getActivity(), GroupNameActivity.class);
					// The group screen takes the id under "aId", not "id".
					intent.putExtra("aId", Long.valueOf(bannerItem.rid));
					startActivity(intent);
					break;
				case 6:
					intent.setClass(getActivity(), VoteInfoActivity.class);
					intent.putExtra("id", Long.valueOf(bannerItem.rid));
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
	}
	
}
