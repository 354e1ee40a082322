/*
 * Shows topics in two swipeable list pages: page 0 lists topics sorted by hotness under a header
 * of hot tags, and page 1 lists the newest topics, both paged from the same search endpoint. On
 * creation both pages are built, then the user's coordinates are resolved from the server, the
 * stored account or a live location fix; a valid position, a network error and a failed live fix
 * all post GPS_OK, whose handler loads both pages with the shared lat and lnt and each page's own
 * sport type and page number. Both lists share the isLoading flag, so a pull on either list is
 * skipped while it is set, and any response clears it. onLoadEnd keeps the loading dialog up until
 * both first responses have arrived. Taps send each topic to a group, activity, vote or topic
 * screen, while the filter and add buttons and a successful return from an editor reload the
 * affected page.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.PagerViewAdapter;
import com.calrafen.disconver.entity.HotTag;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.disconver.entity.TopicV2Response;
import com.calrafen.home.activity.AddTopicActivity;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.adapter.TopicAdpter;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.SportTypeFilterView;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩话题
 */
public class TopicListActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener, HandlerListener, SportTypeFilterView.OnSportTypeFilterOKClickListener {

	/**
	 * Item 0 is the hot list and item 1 the newest list, matching the order in which onCreate
	 * builds the pages.
	 */
	private ViewPager mPager;
	/**
	 * Page views in pager order; initLeftList must run before initRightList so the hot page lands
	 * at index 0.
	 */
	private List<View> mListViews;

	private XListView mRightListView;
	private TopicAdpter mRightAdapter;
	private List<Topic> mRightList;

	private View mRightNoDataView;
	private ImageView mRightNoDataImg;
	private TextView mRightNoDataTxt;

	private TopicAdpter mLeftAdapter;
	private List<Topic> mLeftList;
	private XListView mLeftListView;
	private View mLeftNoDataView;
	private ImageView mLeftNoDataImg;
	private TextView mLeftNoDataTxt;
	private View tagView;
	private TextView mTextView3;
	private TextView mTextView2;
	private TextView mTextView1;
	private TextView mTextView0;
	private List<String> tagList;

	private PagerViewAdapter pagerAdapter;
	/**
	 * Search term sent only with the newest-list query; init sets it empty and nothing here
	 * changes it.
	 */
	private String mName;
	/**
	 * Coordinates sent with every search; they stay 0.0 until getLocation or requestLocation fills
	 * them.
	 */
	private double lat;
	private double lnt;
	/**
	 * Set by every data request and cleared by onLoadEnd on any response; refresh and load-more on
	 * either list do nothing while it is set.
	 */
	private boolean isLoading;

	/**
	 * Page numbers start at 1; a refresh resets to 1 and a load-more increments before the
	 * request, and the response handlers use the value to choose between replacing and appending.
	 */
	private int mRightPageno = 1;
	private int mLeftPageno = 1;
	/**
	 * Message code posted to mHandler once a position is settled or locating has given up, telling
	 * handleMessage to load both lists.
	 */
	private static final int GPS_OK = 0x333;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int TO_ADD_TOPIC = 1001;
	private static final int TO_ADD_VOTE = 1002;

	/**
	 * Sport-type filters per page: the hot page starts from the account's liked type, the newest
	 * page starts unfiltered, and onFilter replaces the filter of the page that is current.
	 */
	private String mSportTypeLeft = "";
	private String mSportTypeRight = "";
	private ImageView mHintView;
	CommonUtil commonUtil = null;
	private Dialog mAddDialog;
	/**
	 * True when the intent carried from_discover; it gates several analytics events and is passed
	 * on to the vote editor.
	 */
	private boolean mFromDiscover;

	/**
	 * 初始化定位
	 */
	private LocationManager mLocationManager;

	/**
	 * Builds the title bar and then both pages, notifies the pager adapter once both views are in
	 * mListViews, starts the refresh state on each list and begins resolving the location, whose
	 * GPS_OK message loads both lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_action);
		mFromDiscover = getIntent().getBooleanExtra("from_discover", false);
		init();
		initPager();
		initLeftList(getLayoutInflater());
		initRightList(getLayoutInflater());
		pagerAdapter.notifyDataSetChanged();
		mLeftListView.autoRefresh();
		mRightListView.autoRefresh();
		getLocation();
	}

	@Override
	public String getActivityName() {
		return "发现-精彩话题";
	}

	/**
	 * Stops any live location fix and clears the list fields; request callbacks that arrive later
	 * check the list views for null and return early.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationManager != null) {
			mLocationManager.stopLocate();
		}
		mLeftListView = null;
		mRightListView = null;
		mLeftAdapter = null;
		mRightAdapter = null;
		mLeftList = null;
		mRightList = null;
	}

	/**
	 * Creates the handler used for GPS_OK and the empty backing lists before any page view exists,
	 * because the adapters built later wrap these same list objects.
	 */
	private void init() {
		commonUtil = new CommonUtil();
		mHandler = new ActivityHandler(this, this);
		mName = "";
		tagList = new ArrayList<String>();
		mRightList = new ArrayList<Topic>();
		mLeftList = new ArrayList<Topic>();
		// Seeds the hot page's filter with the account's liked sport type.
		mSportTypeLeft = LoginInfo.getInstance().getAccount(this).getLike();
		findViewById(R.id.my_action_btn_lay).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		ImageView ivAdd = (ImageView) findViewById(R.id.iv_add);
		ivAdd.setVisibility(View.VISIBLE);
		ivAdd.setOnClickListener(this);
		// Hint view that onResume shows until the add button has been tapped once.
		mHintView = (ImageView) findViewById(R.id.iv_hint);
	}

	/**
	 * 这个方法主要加载xml文件中的布局与标题
	 */
	private void initPager() {
		// The pager adapter wraps mListViews while it is still empty; the page views are appended
		// later, and onCreate notifies the adapter afterwards.
		mPager = (ViewPager) findViewById(R.id.my_action_pager);
		mListViews = new ArrayList<View>();
		pagerAdapter = new PagerViewAdapter(mListViews);
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(this);
		((TextView) findViewById(R.id.my_action_title_text)).setText("精彩话题");
		((TextView) findViewById(R.id.my_action_btn)).setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		((Button) findViewById(R.id.my_action_create_title_text))
				.setText("热门");
		((Button) findViewById(R.id.my_action_jion_title_text))
				.setText("最新");
		// Title buttons switch pages in onClick: the hot button selects page 0 and the newest
		// button selects page 1.
		findViewById(R.id.my_action_jion_title_text).setOnClickListener(this);
		findViewById(R.id.my_action_create_title_text).setOnClickListener(this);
		((TextView) findViewById(R.id.my_action_menu)).setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.faxianfujinderen1_03_03, 0, 0, 0);
		// Opens a sport-type picker preset to the current page's filter; its OK result comes back
		// through onFilter, which applies it to whichever page is current at that moment.
		findViewById(R.id.my_action_menu_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),"topic_list_fliter");
						SportTypeFilterView filterView = new SportTypeFilterView(
								TopicListActivity.this,
								findViewById(R.id.my_action_btn_lay), true, false);
						if (mPager.getCurrentItem() == 0) {
							filterView.setDefaultValue(mSportTypeLeft);
						} else if (mPager.getCurrentItem() == 1) {
							filterView.setDefaultValue(mSportTypeRight);
						}
						filterView.setFilterOKClickListener(TopicListActivity.this);
						filterView.show();
					}
				});
	}

	/**
	 * 新发最新话题
	 */
	private void initRightList(LayoutInflater inflater) {
		// Builds the newest page from the shared list layout with its empty-state view hidden;
		// load-more starts disabled and is enabled only after a full page of results arrives.
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		mRightNoDataView = view.findViewById(R.id.no_data_view);
		mRightNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		mRightNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		mRightNoDataImg.setImageResource(R.drawable.ball3);
		mRightNoDataTxt.setText("暂时没有数据.");
		mRightListView = (XListView) view.findViewById(R.id.common_listview);
		mRightListView.setDividerHeight(0);
		mRightListView.setPullRefreshEnable(true);
		mRightListView.setPullLoadEnable(false);
		mRightListView.setRefreshTimeKey("17");
		mRightListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// Refresh reloads page 1 and load-more asks for the next page; either is dropped
				// while isLoading is set by a request from either list.
				if (!isLoading) {
					mRightPageno = 1;
					getRightData();
				}
			}

			public void onLoadMore() {
				if (!isLoading) {
					mRightPageno++;
					getRightData();
				}
			}
		});
		mRightListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Turns the ListView position, which counts header rows, into an index in
						// mRightList by subtracting up to three headers; with one header, position
						// 1 becomes mRightList.get(0). A tap on a header gives a negative index
						// and is ignored.
						if (mRightListView.getHeaderViewsCount() == 3) {
							position = position - 3;
						} else if (mRightListView.getHeaderViewsCount() == 2) {
							position = position - 2;
						} else if (mRightListView.getHeaderViewsCount() == 1) {
							position = position - 1;
						}
						if (mRightList.size() == 0 || position < 0) {
							return;
						}
						Topic topic = mRightList.get(position);
						// Routing order matters: a hot topic opens its group page whatever its
						// type; otherwise type 1 opens the linked activity, type 3 the vote
						// details and any other type the topic page.
						if (topic.getHot() == 1) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(),"find_topic_click_group_item");
							Intent intent = new Intent(TopicListActivity.this,
									GroupNameActivity.class);
							intent.putExtra("aId", topic.getTeamid());
							intent.putExtra("where", "menu");
							intent.putExtra("subGroupType", "group");
							startActivity(intent);
						} else if (topic.getType() == 1) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(),"find_topic_click_action_item");
							Intent intent = new Intent().putExtra("aId",
									topic.getActionid()).putExtra("topicid", topic.getId());
							// The activity's creator, matched by user id against the signed-in
							// account, gets the owner screen.
							if (topic.getUserid() == LoginInfo.getInstance()
									.getAccount(TopicListActivity.this).getUserid()) {
								intent.setClass(TopicListActivity.this,
										ActionInfoOwnerActivity.class);
							} else {
								intent.setClass(TopicListActivity.this,
										ActionInfoActivity.class);
							}
							startActivity(intent);
						} else if (topic.getType() == 3) {
							// Unlike the hot list, this list logs a vote-open event, and only when
							// the screen was opened from discover.
							if (mFromDiscover) {
								MobclickAgent.onEvent(BaseApplication.getAppContext(),
										"topiclist_to_voteinfo");
							}
							Intent intent = new Intent(TopicListActivity.this,
									VoteInfoActivity.class);
							intent.putExtra("id", topic.getId());
							startActivity(intent);
						} else {
							MobclickAgent.onEvent(BaseApplication.getAppContext(),"find_topic_click_topic_item");
							startActivity(new Intent(TopicListActivity.this,
									TopicActivty.class).putExtra("id",
									topic.getId()).putExtra("where", "menu"));
						}
					}
				});
		// The adapter shares mRightList, so the response handlers change that list in place and
		// then notify the adapter.
		mRightAdapter = new TopicAdpter(this, mRightList);
		mRightAdapter.setGroup(false);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		mRightListView.addFooterView(layout);
		View view0 = inflater.inflate(R.layout.view_null_35dp, null);
		mRightListView.addHeaderView(view0);
		mRightListView.setAdapter(mRightAdapter);
		mRightNoDataView.setVisibility(View.GONE);
		// Added second, so this page is pager item 1.
		mListViews.add(view);

	}

	/**
	 * 最热话题
	 */
	private void initLeftList(LayoutInflater inflater) {
		// Same structure as the newest page, plus a tag header of four text views: three hot tags
		// and a link to all tags, all handled by this activity's onClick.
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		mLeftNoDataView = view.findViewById(R.id.no_data_view);
		mLeftNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		mLeftNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		mLeftNoDataImg.setImageResource(R.drawable.ball3);
		mLeftNoDataTxt.setText("暂时没有数据.");
		mLeftListView = (XListView) view.findViewById(R.id.common_listview);
		mLeftListView.setDividerHeight(0);
		mLeftListView.setPullRefreshEnable(true);
		mLeftListView.setPullLoadEnable(false);
		mLeftListView.setRefreshTimeKey("16");
		mLeftListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				if (!isLoading) {
					mLeftPageno = 1;
					getLeftData();
				}
			}

			public void onLoadMore() {
				if (!isLoading) {
					mLeftPageno++;
					getLeftData();
				}
			}
		});
		mLeftListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// With the spacer and the tag header, position 2 maps to mLeftList.get(0);
						// the subtraction follows the current header count, which changes when
						// getLeftData removes or re-adds the tag header.
						if (mLeftListView.getHeaderViewsCount() == 3) {
							position = position - 3;
						} else if (mLeftListView.getHeaderViewsCount() == 2) {
							position = position - 2;
						} else if (mLeftListView.getHeaderViewsCount() == 1) {
							position = position - 1;
						}
						if (mLeftList.size() == 0 || position < 0) {
							return;
						}
						Topic topic = mLeftList.get(position);
						// Same routing as the newest list, without the vote-open analytics event.
						if (topic.getHot() == 1) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(),"find_topic_click_group_item");
							Intent intent = new Intent(TopicListActivity.this,
									GroupNameActivity.class);
							intent.putExtra("aId", topic.getTeamid());
							intent.putExtra("where", "menu");
							intent.putExtra("subGroupType", "group");
							startActivity(intent);
						} else if (topic.getType() == 1) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(),"find_topic_click_action_item");
							Intent intent = new Intent().putExtra("aId",
									topic.getActionid()).putExtra("topicid", topic.getId());
							if (topic.getUserid() == LoginInfo.getInstance()
									.getAccount(TopicListActivity.this).getUserid()) {
								intent.setClass(TopicListActivity.this,
										ActionInfoOwnerActivity.class);
							} else {
								intent.setClass(TopicListActivity.this,
										ActionInfoActivity.class);
							}
							startActivity(intent);
						} else if (topic.getType() == 3) {
							Intent intent = new Intent(TopicListActivity.this,
									VoteInfoActivity.class);
							intent.putExtra("id", topic.getId());
							startActivity(intent);
						} else {
							MobclickAgent.onEvent(BaseApplication.getAppContext(),"find_topic_click_topic_item");
							startActivity(new Intent(TopicListActivity.this,
									TopicActivty.class).putExtra("id",
									topic.getId()).putExtra("where", "menu"));
						}
					}
				});
		mLeftAdapter = new TopicAdpter(this, mLeftList);
		mLeftAdapter.setGroup(false);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		mLeftListView.addFooterView(layout);
		View view0 = inflater.inflate(R.layout.view_null_35dp, null);
		view0.setBackgroundColor(getResources().getColor(R.color.fa_bg));
		mLeftListView.addHeaderView(view0);
		// Kept in a field so getLeftData can detach and re-attach it as tags come and go.
		tagView = inflater.inflate(R.layout.view_topic_grid_view, null);
		mTextView3 = (TextView) tagView.findViewById(R.id.topic_tag3);
		mTextView2 = (TextView) tagView.findViewById(R.id.topic_tag2);
		mTextView1 = (TextView) tagView.findViewById(R.id.topic_tag1);
		mTextView0 = (TextView) tagView.findViewById(R.id.topic_tag0);
		mTextView3.setOnClickListener(this);
		mTextView2.setOnClickListener(this);
		mTextView1.setOnClickListener(this);
		mTextView0.setOnClickListener(this);
		mLeftListView.addHeaderView(tagView);
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftNoDataView.setVisibility(View.GONE);
		// Added first, so this page is pager item 0.
		mListViews.add(view);
	}

	/**
	 * Shows the loading dialog, then chooses the position source from Config.LOCATION: when it is
	 * false the user-center response supplies the position; otherwise the stored account
	 * coordinates are used, and a live fix is requested only when they are not a valid position.
	 */
	@SuppressWarnings("unchecked")
	private void getLocation() {
		showProgress(getString(R.string.loading));
		if (!Config.LOCATION) {
			RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
				public void onLoadComplete(NearResponse baseResponse) {
					if (baseResponse.isSuccess()) {
						User result = baseResponse.getResult().getUser();
						String position = result.getPosition();
						// The server position is a space-separated pair with longitude first:
						// "120.1 30.2" gives lnt 120.1 and lat 30.2.
						lnt = Double.parseDouble(position.split(" ")[0]);
						lat = Double.parseDouble(position.split(" ")[1]);
						// An invalid parsed position posts nothing, and neither does a failed
						// response, so the lists are not loaded from those paths; a network error
						// instead posts GPS_OK with the current coordinates.
						if (StringUtils.isValidPosition(lat, lnt)) {
							mHandler.sendEmptyMessage(GPS_OK);
						}
					} else {
						Toast.makeText(TopicListActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}

				public void onNetworkError() {
					mHandler.sendEmptyMessage(GPS_OK);
				}
			});
			loginReq.executeGet(TopicListActivity.this,
					getString(R.string.loading),
					"http://www.sportsapp.example/toUserCenterV3API?",
					NearResponse.class);
		} else {
			Account account = LoginInfo.getInstance()
					.getAccount(TopicListActivity.this);
			lnt = account.getLnt();
			lat = account.getLat();
			if (StringUtils.isValidPosition(lat, lnt)) {
				mHandler.sendEmptyMessage(GPS_OK);
			} else {
				// No usable stored position, so fall back to a live fix.
				requestLocation();
			}
		}
	}

	/**
	 * 开启定位
	 */
	private void requestLocation() {
		// Kept in a field so onDestroy can stop it. On success the coordinates are read back from
		// the account, not from the callback; on failure a toast is shown and GPS_OK is still
		// posted, so the lists load with the coordinates already held.
		mLocationManager = new LocationManager(this);
		mLocationManager
				.setLocationListener(new LocationManager.LocationListener() {

					@Override
					public void onLocatedSuccess() {
						Account account = LoginInfo.getInstance().getAccount(TopicListActivity.this);
						lnt = account.getLnt();
						lat = account.getLat();
						mHandler.sendEmptyMessage(GPS_OK);
					}

					@Override
					public void onLocatedFailed() {
						Toast.makeText(TopicListActivity.this,
								R.string.locate_failed, Toast.LENGTH_SHORT)
								.show();
						mHandler.sendEmptyMessage(GPS_OK);
					}
				});
		mLocationManager.startLocate();
	}

	/**
	 * Loads one page of newest topics sorted by uptime for the current coordinates, sport filter
	 * and name. While isFirst is set the request shows no progress of its own, because the dialog
	 * from getLocation is still up; later requests show it.
	 */
	@SuppressWarnings("unchecked")
	public void getRightData() {
		isLoading = true;
		StringBuilder urlBuilder = new StringBuilder(
				"http://www.sportsapp.example/searchTopicV2API?");
		urlBuilder.append("sort=" + "uptime");
		urlBuilder.append("&lnt=" + lnt);
		urlBuilder.append("&sporttype=" + mSportTypeRight);
		urlBuilder.append("&lat=" + lat);
		urlBuilder.append("&pageno=" + mRightPageno);
		urlBuilder.append("&name=" + mName);
		RequestClient<TopicV2Response> loginReq = new RequestClient<TopicV2Response>();
		if (isFirst) {
			loginReq.setUseProgress(false);
		} else {
			loginReq.setUseProgress(true);
		}
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TopicV2Response>() {
			public void onLoadComplete(TopicV2Response baseResponse) {
				// The activity may have been destroyed while the request was running.
				if (mRightListView == null) return;
				// Called for successful and failed responses alike, so isLoading is cleared and
				// the pull indicators stop.
				onLoadEnd(mRightListView);
				if (baseResponse.isSuccess()) {
					List<Topic> topics = baseResponse.result.topics;
					if (topics != null && topics.size() > 0) {
						// Page 1 replaces the list; later pages append to it.
						if (mRightPageno == 1) {
							mRightList.clear();
							mRightList.addAll(topics);
						} else {
							mRightList.addAll(topics);
						}
						// A page shorter than ten topics is treated as the last one: 10 results
						// enable load-more, and a following page of 4 is appended and disables it.
						if (topics.size() < 10) {
							mRightListView.setPullLoadEnable(false);
						} else {
							mRightListView.setPullLoadEnable(true);
						}
						mRightAdapter.notifyDataSetChanged();
						if (mRightNoDataView.getVisibility() == View.VISIBLE) {
							mRightNoDataView.setVisibility(View.GONE);
						}
						if (mRightListView.getVisibility() == View.GONE) {
							mRightListView.setVisibility(View.VISIBLE);
						}
					} else {
						// An empty page turns off load-more; the empty-state view replaces the
						// list only when no topics are held, so an empty later page leaves the
						// rows already shown.
						mRightAdapter.notifyDataSetChanged();
						mRightListView.setPullLoadEnable(false);
						if (mRightList.size() == 0) {
							if (mRightNoDataView.getVisibility() == View.GONE) {
								mRightNoDataView.setVisibility(View.VISIBLE);
							}
							if (mRightListView.getVisibility() == View.VISIBLE) {
								mRightListView.setVisibility(View.GONE);
							}
						}
					}
					// After a first-page load, scroll back to the top.
					if (mRightList.size() > 0 && mRightPageno == 1) {
						mRightListView.setSelection(0);
					}
				}
			}

			public void onNetworkError() {
				if (mRightListView == null) return;
				onLoadEnd(mRightListView);
			}
		});
		loginReq.executeGet(TopicListActivity.this,
				getString(R.string.loading), urlBuilder.toString(),
				TopicV2Response.class);
	}

	@SuppressWarnings("unchecked")
	public void getLeftData() {
		isLoading = true;
		StringBuilder urlBuilder = new StringBuilder("http://www.sportsapp.example/searchTopicV2API?");
		urlBuilder.append("sort=" + "hot");
		urlBuilder.append("&lnt=" + lnt);
		urlBuilder.append("&sporttype=" + mSportTypeLeft);
		urlBuilder.append("&lat=" + lat);
		urlBuilder.append("&pageno=" + mLeftPageno);
		RequestClient<TopicV2Response> loginReq = new RequestClient<TopicV2Response>();
		if (isFirst) {
			loginReq.setUseProgress(false);
		} else {
			loginReq.setUseProgress(true);
		}
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TopicV2Response>() {
			public void onLoadComplete(TopicV2Response baseResponse) {
				if (mLeftListView == null) return;
				onLoadEnd(mLeftListView);
				if (baseResponse.isSuccess()) {
					List<Topic> topics = baseResponse.result.topics;
					List<HotTag> tagListNew = baseResponse.result.tags;
					if (topics != null && topics.size() > 0) {
						if (mLeftPageno == 1) {
							mLeftList.clear();
							mLeftList.addAll(topics);
						} else {
							mLeftList.addAll(topics);
						}
						if (topics.size() < 10) {
							mLeftListView.setPullLoadEnable(false);
						} else {
							mLeftListView.setPullLoadEnable(true);
						}
						mLeftAdapter.notifyDataSetChanged();
						if (mLeftNoDataView.getVisibility() == View.VISIBLE) {
							mLeftNoDataView.setVisibility(View.GONE);
						}
						if (mLeftListView.getVisibility() == View.GONE) {
							mLeftListView.setVisibility(View.VISIBLE);
						}
					} else {
						mLeftAdapter.notifyDataSetChanged();
						mLeftListView.setPullLoadEnable(false);
						if (mLeftList.size() == 0) {
							if (mLeftNoDataView.getVisibility() == View.GONE) {
								mLeftNoDataView.setVisibility(View.VISIBLE);
							}
							if (mLeftListView.getVisibility() == View.VISIBLE) {
								mLeftListView.setVisibility(View.GONE);
							}
						}
					}
					// Tags are read only on page 1; later pages leave the header as it is.
					if ((tagListNew != null) && (tagListNew.size() > 0)) {
						List<String> listNew = new ArrayList<String>();
						for (HotTag tag : tagListNew) {
							listNew.add(tag.name);
						}
						if (mLeftPageno == 1) {
							tagList.clear();
							tagList.addAll(listNew);
							// Re-attaches the tag header if an earlier response without tags
							// removed it; three headers is the count this code treats as the tag
							// header being present.
							if (mLeftListView.getHeaderViewsCount() < 3) {
								mLeftListView.addHeaderView(tagView);
							}
							mTextView0.setVisibility(View.VISIBLE);
							mTextView1.setVisibility(View.VISIBLE);
							mTextView2.setVisibility(View.VISIBLE);
							mTextView3.setVisibility(View.VISIBLE);
							// At least one tag exists here, so the first view is always filled;
							// the second and third are filled only when the response has that
							// many, and the fourth links to the full tag list.
							mTextView0.setText(getString(R.string.hot_tag_item, tagList.get(0)));
							if (tagList.size() > 1) {
								mTextView1.setText(getString(R.string.hot_tag_item, tagList.get(1)));
							}
							if (tagList.size() > 2) {
								mTextView2.setText(getString(R.string.hot_tag_item, tagList.get(2)));
							}
							mTextView3.setText("更多热门话题");
						}
					} else if (mLeftPageno == 1) {
						// No tags on page 1: hide the four tag views and detach the tag header,
						// which shifts the item-click index by one.
						mTextView0.setVisibility(View.GONE);
						mTextView1.setVisibility(View.GONE);
						mTextView2.setVisibility(View.GONE);
						mTextView3.setVisibility(View.GONE);
						if (mLeftListView.getHeaderViewsCount() > 2) {
							mLeftListView.removeHeaderView(tagView);
						}
					}
					if (mLeftList.size() > 0 && mLeftPageno == 1) {
						mLeftListView.setSelection(0);
					}
				}
			}
			public void onNetworkError() {
				if (mLeftListView == null) return;
				onLoadEnd(mLeftListView);
			}
		});
		loginReq.executeGet(TopicListActivity.this,
				getString(R.string.loading), urlBuilder.toString(),
				TopicV2Response.class);
	}

	/**
	 * isFirst stays true until the first pair of responses; mLoading counts responses for the even
	 * check in onLoadEnd.
	 */
	private boolean isFirst = true;
	private int mLoading = 0;

	/**
	 * Counts finished requests so the first loading dialog stays up until both lists answer: at
	 * start-up the two responses bring mLoading to 1, where the dialog stays, then to 2, which is
	 * even, so the dialog closes and isFirst turns false; after that every response closes it.
	 * Both pull indicators of the given list are then stopped.
	 */
	private void onLoadEnd(XListView xListView) {
		mLoading++;
		isLoading = false;
		if ((mLoading % 2) == 0 && isFirst) {
			disProgress();
			isFirst = false;
		} else if (!isFirst) {
			disProgress();
		}
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * Shows the hint over the add button until SharedPrefeUtil records that it has been tapped;
	 * this is checked on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
		boolean isFirstInTopicList = sharedPrefeUtil.isFirstInTopicList();
		if (isFirstInTopicList) {
			mHintView.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	/**
	 * Logs the page switch and swaps the title button colours: the selected page's button gets
	 * titlebg and the other gets zhengwen.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
			case 0:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"topiclist_click_hot");
				((TextView) findViewById(R.id.my_action_jion_title_text)).setTextColor(getResources()
						.getColor(R.color.zhengwen));
				((TextView) findViewById(R.id.my_action_create_title_text)).setTextColor(getResources()
						.getColor(R.color.titlebg));
				break;
			case 1:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"topiclist_click_new");
				((TextView) findViewById(R.id.my_action_jion_title_text)).setTextColor(getResources()
						.getColor(R.color.titlebg));
				((TextView) findViewById(R.id.my_action_create_title_text)).setTextColor(getResources()
						.getColor(R.color.zhengwen));
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onClick(View v) {
		// Used only by the tag cases.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.my_action_create_title_text:
				mPager.setCurrentItem(0);
				break;
			case R.id.my_action_jion_title_text:
				mPager.setCurrentItem(1);
				break;
			case R.id.iv_add:
				// Tapping add marks the hint as seen, so onResume hides it from then on.
				SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(this);
				sharedPrefeUtil.setKeyFirstInTopicList();
				mHintView.setVisibility(View.GONE);
				if (mFromDiscover) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"topiclist_click_add2");
				}
				mAddDialog = new Dialog(this, R.style.ActionSheet);
				mAddDialog.setContentView(R.layout.view_add_topic_actionsheet);
				// The action sheet is widened to the full screen width and anchored to the bottom
				// after show(); touching its outside area dismisses it.
				mAddDialog.getWindow().getAttributes().width = ViewUtils
						.getScreenInfo(this).widthPixels;
				OnDialogButtonOnClickListenner listener = new OnDialogButtonOnClickListenner();
				mAddDialog.findViewById(R.id.layout_add_topic)
						.setOnClickListener(listener);
				mAddDialog.findViewById(R.id.layout_add_vote)
						.setOnClickListener(listener);
				mAddDialog.findViewById(R.id.view_outside).setOnTouchListener(
						new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								mAddDialog.dismiss();
								return true;
							}
						});
				mAddDialog.show();
				mAddDialog.getWindow().setGravity(Gravity.BOTTOM);
				break;
			case R.id.topic_tag0:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"topiclist_click_hottag");
				// Each tag view checks the size of tagList before opening that tag's topic list,
				// so a tap on a view with no tag behind it does nothing.
				if (tagList.size() > 0) {
					intent.setClass(this, TagTopicListActivity.class);
					intent.putExtra("tag", tagList.get(0));
					startActivity(intent);
				}
				break;
			case R.id.topic_tag1:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"topiclist_click_hottag");
				if (tagList.size() > 1) {
					intent.setClass(this, TagTopicListActivity.class);
					intent.putExtra("tag", tagList.get(1));
					startActivity(intent);
				}
				break;
			case R.id.topic_tag2:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"topiclist_click_hottag");
				if (tagList.size() > 2) {
					intent.setClass(this, TagTopicListActivity.class);
					intent.putExtra("tag", tagList.get(2));
					startActivity(intent);
				}
				break;
			// The fourth view always opens the full tag list.
			case R.id.topic_tag3:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),"topiclist_click_alltag");
				intent.setClass(this, AllTagActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the two choices of the add sheet: each starts its editor for a result and then
	 * dismisses the sheet.
	 */
	class OnDialogButtonOnClickListenner implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_add_topic:
					if (mFromDiscover) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"topiclist_click_add_topic");
					}
					Intent intent = new Intent(TopicListActivity.this,
							AddTopicActivity.class);
					intent.putExtra("where", "topiclist");
					startActivityForResult(intent, TO_ADD_TOPIC);
					mAddDialog.dismiss();
					break;
				case R.id.layout_add_vote:
					if (mFromDiscover) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"topiclist_click_add_vote");
					}
					Intent intent2 = new Intent(TopicListActivity.this,
							AddVoteActivity.class);
					intent2.putExtra("from_discover", mFromDiscover);
					startActivityForResult(intent2, TO_ADD_VOTE);
					mAddDialog.dismiss();
					break;
			}
		}
	}

	/**
	 * Only RESULT_OK counts: after a new topic or vote, the newest list reloads from page 1 and
	 * the pager switches to it. Other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TO_ADD_TOPIC:
					mRightPageno = 1;
					getRightData();
					mPager.setCurrentItem(1);
					break;
				case TO_ADD_VOTE:
					mRightPageno = 1;
					getRightData();
					mPager.setCurrentItem(1);
					break;
			}
		}
	}

	@Override
	public void handleMessage(Activity activity, Message msg) {
		switch (msg.what) {
			// Both lists reload each time a position is confirmed, whether it came from the
			// server, the account or the location service, and also when locating fails.
			case GPS_OK:
				// Skipped once onDestroy has cleared the list fields.
				if (mLeftListView == null) break;
				getLeftData();
				getRightData();
		}
	}

	/**
	 * Applies the chosen sport type to the page that is current when OK is pressed and reloads
	 * that page from page 1; the type is sent as its decimal string, so 3 becomes "3".
	 */
	@Override
	public void onFilter(int srportType) {
		if (mPager.getCurrentItem() == 0) {
			mSportTypeLeft = String.valueOf(srportType);
			mLeftPageno = 1;
			getLeftData();
		} else if (mPager.getCurrentItem() == 1) {
			mSportTypeRight = String.valueOf(srportType);
			mRightPageno = 1;
			getRightData();
		}
	}
}
