/*
 * Shows two paged lists of activities fetched from the same search endpoint, sorted by uptime.
 * Page 0 is filtered by cuserid: the "userid" extra, or the logged-in user when it is 0. Page 1 is
 * filtered by addnick: the "mobile" extra, or the logged-in user's mobile when it is null. The two
 * title texts switch pages, and onPageSelected swaps their colors. Each list refreshes from page 1
 * or loads the next page and appends it. A tap opens the activity's detail screen.
 */
package com.calrafen.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.adapter.PagerViewAdapter;
import com.calrafen.home.adapter.ActionAdapter;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.home.entity.ActionListResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动
 */
public class MyActionActivity extends BaseActivity implements OnPageChangeListener, OnClickListener, HandlerListener {

	/**
	 * 顶部ViewPager相关
	 */
	private List<View> mListViews;
	/**
	 * Holds the two list pages. Their order in mListViews fixes which list is page 0.
	 */
	private ViewPager mPager;
	/**
	 * ViewPager适配器
	 */
	private PagerViewAdapter pagerAdapter;
	/**
	 * 最热列表相关
	 */
	private XListView mLeftListView;
	private ActionAdapter mLeftAdapter;
	public GridView gridView;
	/**
	 * 最新列表相关
	 */
	private XListView mRightListView;
	private ActionAdapter mRightAdapter;
	/**
	 * Cleared and appended in place by getRightData; never reassigned after init.
	 */
	private List<ActionItemAction> mRightList;
	/**
	 * The page-0 list's data, filled by getLeftData in the same way.
	 */
	private List<ActionItemAction> mHotList;
	
	/**
	 * 右边无数据的提示信息，错误信息
	 */
	private View mRightNoDataView;
	private ImageView mRightNoDataImg;
	private TextView mRightNoDataTxt;
	/**
	 * 左边无数据的提示信息，错误信息
	 */
	private View mLeftNoDataView;
	private ImageView mLeftNoDataImg;
	private TextView mLeftNoDataTxt;

	
	/**
	 * Message code that handleMessage answers by reloading both lists.
	 */
	private final int GPS_OK = 0x333;
	
	/**
	 * 拉动刷新相关
	 */
	private boolean isLoading;
	/**
	 * Page numbers start at 1. A refresh resets them to 1, and load-more increments them before
	 * fetching.
	 */
	private int mRightPageno = 1;
	private int mLeftPageno = 1;
	/**
	 * 0 means the lists belong to the logged-in user; any positive id shows another user's
	 * activities.
	 */
	private long mUserId;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * 初始化
		 */
		setContentView(R.layout.activity_my_action);
		// init must run first, since it reads mType and the extras used by the fetches.
		// initHotList runs before initNearList so the hot list becomes page 0. The adapter is
		// notified only once both pages exist.
		init();
		initPager();
		initHotList(getLayoutInflater());
		initNearList(getLayoutInflater());
		pagerAdapter.notifyDataSetChanged();
		mLeftListView.autoRefresh();
		mRightListView.autoRefresh();
		// Type "1" opens on page 1, the addnick list.
		if (mType != null && "1".equals(mType)) {
			mPager.setCurrentItem(1);
		}
		// Both lists start at page 1 with the progress indicator shown.
		getLeftData(true);
		getRightData(true);
		
	}
	
	@Override
	public String getActivityName() {
		return "我-我的活动";
	}
	
	CommonUtil commonUtil = null;

	/**
	 * After init this holds the "mobile" extra, which may be null. Only null falls back to the
	 * logged-in mobile; an empty string is sent as is.
	 */
	private String mMobile = "";
	private String mType = "";
	
	/**
	 * @描述 ：初始化数据
	 * @return void
	 */
	private void init() {
		commonUtil = new CommonUtil();
		mMobile = getIntent().getStringExtra("mobile");
		mType = getIntent().getStringExtra("type");
		//有值则是别人，没值就是自己
		mUserId = getIntent().getLongExtra("userid", 0);
		if (mUserId > 0) {
			((TextView)findViewById(R.id.my_action_title_text)).setText("TA的活动");
		}
		
		mHandler = new ActivityHandler(MyActionActivity.this, this);
		mRightList = new ArrayList<ActionItemAction>();
		mHotList = new ArrayList<ActionItemAction>();
		findViewById(R.id.my_action_btn_lay).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyActionActivity.this.finish();
			}
		});
	}
	
	/**
	 * @描述 ：初始化ViewPager
	 * @return void
	 */
	private void initPager() {
		mPager = (ViewPager) findViewById(R.id.my_action_pager);
		// Starts empty; initHotList and initNearList each append one page view.
		mListViews = new ArrayList<View>();
		pagerAdapter = new PagerViewAdapter(mListViews);
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(this);
		findViewById(R.id.my_action_jion_title_text).setOnClickListener(this);
		findViewById(R.id.my_action_create_title_text).setOnClickListener(this);
	}
	
	/**
	 * @描述 ：初始化最新列表
	 * @return void
	 */
	private void initNearList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		mRightNoDataView = view.findViewById(R.id.no_data_view);
		mRightNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		mRightNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		mRightNoDataImg.setImageResource(R.drawable.ball3);
		mRightNoDataTxt.setText("暂时没有数据.");
		mRightListView = (XListView) view.findViewById(R.id.common_listview);
		mRightListView.setDivider(null);
		mRightListView.setDividerHeight(0);
		mRightListView.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page of 10.
		mRightListView.setPullLoadEnable(false);
		// Each list gets its own refresh-time key, so the two do not share one.
		mRightListView.setRefreshTimeKey("9");
		mRightListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					mRightPageno = 1;
					getRightData(true);
				}
			}
			
			@Override
			public void onLoadMore() {
				if (!isLoading) {
					mRightPageno++;
					getRightData(true);
				}
			}
		});
		
		mRightListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (mRightList.size() == 0) {
					return;
				}
				// The code treats positions 0 and 1 as header rows, so position 2 maps to
				// mRightList index 0, and position 5 to index 3.
				if (position > 1) {
					long aId = mRightList.get(position - 2).getId();
					
					Intent intent = new Intent(MyActionActivity.this,
							ActionInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("aId", aId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		mRightAdapter = new ActionAdapter(this, mRightList);
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		// Headers and footers are added before setAdapter, since older ListView versions throw if
		// they are added afterwards.
		mRightListView.addFooterView(linearLayout);
		
		View viewNull = inflater.inflate(R.layout.view_null_35dp, null);
		mRightListView.addHeaderView(viewNull);
		mRightListView.setAdapter(mRightAdapter);
		
		// Stays hidden until a successful response leaves the list empty.
		mRightNoDataView.setVisibility(View.GONE);
		mListViews.add(view);
		
	}
	
	/**
	 * @描述 ：初始化最热列表
	 * @return void
	 */
	private void initHotList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		mLeftNoDataView = view.findViewById(R.id.no_data_view);
		mLeftNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		mLeftNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		mLeftNoDataImg.setImageResource(R.drawable.ball3);
		mLeftNoDataTxt.setText("暂时没有数据.");
		mLeftListView = (XListView) view.findViewById(R.id.common_listview);
		mLeftListView.setDivider(null);
		mLeftListView.setDividerHeight(0);
		mLeftListView.setPullRefreshEnable(true);
		mLeftListView.setPullLoadEnable(false);
		mLeftListView.setRefreshTimeKey("8");
		mLeftListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					mLeftPageno = 1;
					getLeftData(true);
				}
			}
			
			@Override
			public void onLoadMore() {
				if (!isLoading) {
					mLeftPageno++;
					getLeftData(true);
				}
			}
		});
		
		mLeftListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (mHotList.size() == 0) {
					return;
				}
				if (position > 1) {
					long aId = mHotList.get(position - 2).getId();
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("aId", aId);
					// An activity created by the logged-in user opens the owner detail screen;
					// anything else, and every row of the right list, opens the plain detail
					// screen.
					if (mHotList.get(position - 2).getUserid() == LoginInfo.getInstance().getAccount(MyActionActivity.this).getUserid()) {
						intent.setClass(MyActionActivity.this, ActionInfoOwnerActivity.class);
					} else {
						intent.setClass(MyActionActivity.this, ActionInfoActivity.class);
					}
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		mLeftAdapter = new ActionAdapter(this, mHotList);
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		mLeftListView.addFooterView(linearLayout);
		
		View viewNull = inflater.inflate(R.layout.view_null_35dp, null);
		mLeftListView.addHeaderView(viewNull);
		mLeftListView.setAdapter(mLeftAdapter);
		
		mLeftNoDataView.setVisibility(View.GONE);
		mListViews.add(view);
		
	}
	
	/**
	 * @描述 ：获取数据
	 * @param isShowProgress
	 * @return void
	 */
	public void getRightData(boolean isShowProgress) {
		// Builds the query from sort, the current mRightPageno, addnick and v=2. For example, page
		// 2 with a null mMobile sends pageno=2 and the logged-in user's mobile.
		StringBuilder sb = new StringBuilder("http://www.sportsapp.example/SearchAAPI?");
		sb.append("sort=uptime");
		sb.append("&pageno=").append(mRightPageno);
		sb.append("&addnick=").append(mMobile == null ? LoginInfo.getInstance().getAccount(MyActionActivity.this).getMobile() : mMobile);
		sb.append("&v=2");
		RequestClient<ActionListResponse> loginReq = new RequestClient<ActionListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<ActionListResponse>() {
			@Override
			public void onLoadComplete(ActionListResponse baseResponse) {
				// The flag and indicators are cleared before the result is checked, so they stop
				// even when the response reports failure. An unsuccessful response leaves the list
				// unchanged.
				isLoading = false;
				onLoadEnd(mRightListView);
				if (baseResponse.isSuccess()) {
					ArrayList<ActionItemAction> list = baseResponse.getResult().getActions();
					if (list != null && list.size() > 0) {
						// Page 1 replaces the rows; later pages append to them.
						if (mRightPageno == 1) {
							mRightList.clear();
							mRightList.addAll(list);
						} else {
							mRightList.addAll(list);
						}
						
						// A page shorter than 10 is taken as the last one. Seven rows turn
						// load-more off, while exactly 10 leave it on.
						if (list.size() < 10) {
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
						// An empty page turns load-more off. The no-data view replaces the list
						// only when no rows are held at all, so an empty page 3 keeps the earlier
						// rows.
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
					
					// After a first-page load the list scrolls back to the top.
					if (mRightList.size() > 0 && mRightPageno == 1) {
						mRightListView.setSelection(0);
					}
				}
			}
			
			@Override
			public void onNetworkError() {
				// A network error only stops the indicators, and the rows already shown stay.
				isLoading = false;
				onLoadEnd(mRightListView);
			}
		});
		loginReq.executeGet(MyActionActivity.this,
				getString(R.string.loading), sb.toString(), ActionListResponse.class);
	}
	
	/**
	 * Mirrors getRightData, but filters by cuserid and fills mHotList, mLeftListView and the left
	 * no-data view.
	 */
	public void getLeftData(boolean isShowProgress) {
		StringBuilder sb = new StringBuilder("http://www.sportsapp.example/SearchAAPI?");
		sb.append("sort=uptime");
		sb.append("&pageno=" + mLeftPageno);
		// A mUserId of 0 falls back to the logged-in user's id.
		sb.append("&cuserid=").append(mUserId == 0 ? LoginInfo.getInstance().getAccount(MyActionActivity.this).getUserid() : mUserId);
		sb.append("&v=2");
		RequestClient<ActionListResponse> loginReq = new RequestClient<ActionListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<ActionListResponse>() {
			@Override
			public void onLoadComplete(ActionListResponse baseResponse) {
				isLoading = false;
				onLoadEnd(mLeftListView);
				if (baseResponse.isSuccess()) {
					ArrayList<ActionItemAction> list = baseResponse.getResult().getActions();
					if (list != null && list.size() > 0) {
						if (mLeftPageno == 1) {
							mHotList.clear();
							mHotList.addAll(list);
						} else {
							mHotList.addAll(list);
						}
						
						if (list.size() < 10) {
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
						if (mHotList.size() == 0) {
							if (mLeftNoDataView.getVisibility() == View.GONE) {
								mLeftNoDataView.setVisibility(View.VISIBLE);
							}
							if (mLeftListView.getVisibility() == View.VISIBLE) {
								mLeftListView.setVisibility(View.GONE);
							}
						}
					}
					
					if (mHotList.size() > 0 && mLeftPageno == 1) {
						mLeftListView.setSelection(0);
					}
				}
			}
			
			@Override
			public void onNetworkError() {
				isLoading = false;
				onLoadEnd(mLeftListView);
			}
		});
		loginReq.executeGet(MyActionActivity.this,
				getString(R.string.loading), sb.toString(), ActionListResponse.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * @描述 ：回调处理
	 * @return void
	 */
	private void onLoadEnd(XListView listView) {
		disProgress();
		listView.stopRefresh();
		listView.stopLoadMore();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		// Swaps the colors of the two title texts so they follow the page shown. Page 0 gives the
		// join text zhengwen and the create text titlebg; page 1 reverses this.
		switch (position) {
		case 0:
			((TextView)findViewById(R.id.my_action_jion_title_text)).setTextColor(this.getResources().getColor(R.color.zhengwen));
			((TextView)findViewById(R.id.my_action_create_title_text)).setTextColor(getResources().getColor(R.color.titlebg));
			break;
		case 1:
			((TextView)findViewById(R.id.my_action_jion_title_text)).setTextColor(getResources().getColor(R.color.titlebg));
			((TextView)findViewById(R.id.my_action_create_title_text)).setTextColor(getResources().getColor(R.color.zhengwen));
			break;
		default:
			break;
		}
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onClick(View v) {
		// The create title text selects page 0, the cuserid list, and the join title text selects
		// page 1, the addnick list.
		switch (v.getId()) {
		case R.id.my_action_create_title_text:
			mPager.setCurrentItem(0);
			break;
		case R.id.my_action_jion_title_text:
			mPager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}


	@Override
	public void handleMessage(Activity activity, Message msg) {
		// GPS_OK refetches both lists at their current page numbers, which it does not reset.
		// Other message codes are ignored.
		switch (msg.what) {
			case GPS_OK: {
				getLeftData(true);
				getRightData(true);
				break;
			}
		}
		
	}
}
