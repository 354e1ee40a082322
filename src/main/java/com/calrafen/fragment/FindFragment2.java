/*
 * Shows a two-page swipeable screen: page 0 lists activities near the user, with a collapsible
 * footer of related topics, and page 1 lists topics. Every refresh first gets a position, either
 * from a location client or from a user-center request, as chosen by Configs.LOCATION. The
 * position is stored in lnt/lat, and a GPS_OK message then makes the handler request one or both
 * lists. Filter fields (type, ttype, sort, days) are edited in a popup and read when each query
 * string is built. The page counters aPageNo/tPageNo go back to 1 on refresh, rise on load-more
 * and drop back by one when a request fails.
 */
package com.calrafen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.common.ui.BaseFragment;
import com.common.utils.LogUtil;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.AddActionActivity;
import com.calrafen.activity.AddTopicActivity;
import com.calrafen.activity.FindItemActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.activity.TopicActivty;
import com.calrafen.adapter.FindAdapter;
import com.calrafen.adapter.TopicAdpter;
import com.calrafen.config.Configs;
import com.calrafen.entity.Account;
import com.calrafen.entity.ActionItemAction;
import com.calrafen.entity.ActionListResponse;
import com.calrafen.entity.GroupTopic;
import com.calrafen.entity.LoginResponse;
import com.calrafen.entity.Topic;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.ListViewInScollView;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pager listener and shared click handler for the title bar, the tab headers and the "more" links
 * in the activity list's topic footer.
 */
public class FindFragment2 extends BaseFragment implements OnPageChangeListener,OnClickListener{

	/**
	 * Root view kept across onCreateView calls, so going back to this fragment reuses the built
	 * pages and their loaded lists instead of inflating again.
	 */
	private View view;
	
	private View actionLine;
	
	private View topicLine;
	
	private ViewPager pager;
	
	private XListView actionListView;
	
	private XListView topicListView;
	
	private ArrayList<View> mListViews;
	
	private MsgPagerAdapter adapter;
	
	private FindAdapter actionAdapter;
	
	private TopicAdpter topicAdapter;
	
	private TextView back;
	
	private TextView menu;
	
	private ArrayList<ActionItemAction> actionList;
	
	private ArrayList<Topic> topicList;
	
	private LocationClient locationClient;
	
	/**
	 * Longitude of the last fix, written by both getLocation paths and sent by both list queries;
	 * it is 0.0 until the first fix arrives.
	 */
	private double lnt;
	
	/**
	 * Latitude that goes with lnt; it is set in the same callback and sent next to it.
	 */
	private double lat;
	
	/**
	 * Message code posted to handler once lnt/lat hold a new position.
	 */
	private static final int GPS_OK = 1000;
	
	/**
	 * True only after a fresh inflate; it makes the first GPS_OK load both pages, and it is
	 * cleared there and whenever a cached view is reused.
	 */
	private boolean isFirstIn;
	
	/**
	 * Sport filter for the activity page, sent as the type parameter and seeded from the account
	 * in initView.
	 */
	private String type = "";
	
	/**
	 * Sport filter for the topic page, kept apart from type so each page keeps its own choice; it
	 * is sent as sporttype.
	 */
	private String ttype = "";
	
	private String num = "2";
	
	/**
	 * One of "distance", "uptime" or "keeps", set by the sort buttons in showsort; both list
	 * queries send it.
	 */
	private String sort = "distance";
	
	private String radius = "1000";
	
	private String sex = "";
	
	/**
	 * Empty for no time limit, otherwise "1", "2" or "3" from the time buttons in showsort.
	 */
	private String days = "";
	
	/**
	 * Page number for the activity query; load-more raises it before the request, and a failure
	 * lowers it again.
	 */
	private int aPageNo = 1;
	
	private int tPageNo = 1;
	
	/**
	 * Topics that arrive with the activity response and show in the activity list's footer; each
	 * successful response with topics replaces the whole list.
	 */
	private ArrayList<Topic> actionTopicList;
	
	private ListViewInScollView actionTopListView;
	
	private TopicAdpter actionTopicAdapter;
	
	private TextView topicNoDataTxt;
	
	private ImageView topicNoDataImg;
	
	private View actionNoDataView;
	
	private TextView actionNoDataTxt;
	
	private ImageView actionNoDataImg;
	
	/**
	 * Inner layout of the footer; its height switches between 0 and WRAP_CONTENT to hide or show
	 * the footer without taking it out of the list.
	 */
	private View topicItemLayout;
	
	private View topicItem;
	
	private ArrayList<TopicItemViewHolder> topicItemViewHolders;
	
	/**
	 * Filter buttons, assigned again each time showsort opens on page 0; initTime and the click
	 * handlers read these fields, so they point at the latest popup.
	 */
	Button orderNear,orderNew,orderHot ,allButton,todayButton,tomorrowButton,twodayButton;
	
	/**
	 * Sport keys from the string array resource; grid positions in showsort index into this array,
	 * and the keys are what type/ttype hold.
	 */
	String []names ;
	
	private View topicNoDataView;
	
	/**
	 * Handler created when the fragment is constructed and bound to that thread's looper; location
	 * callbacks post GPS_OK here and do not call the loaders themselves.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GPS_OK:
				// first fix loads both lists, later fixes only reload the visible page
				if(isFirstIn){
					isFirstIn = false;
					getFindData();
					getTopicData();
				}else{
					// Page 0 reloads activities and page 1 reloads topics, so a later refresh only
					// hits the page the user is looking at.
					switch (pager.getCurrentItem()) {
					case 0:
						getFindData();
						break;
						
					case 1:
						getTopicData();
					    break;
					}
				}
			}
		};
	};
	
	/**
	 * On the first call it builds the pages, starts a location request and puts both lists into
	 * auto refresh. Later calls hand back the cached view, and isFirstIn is cleared so later fixes
	 * reload only the visible page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view != null){
		  // A view that still has a parent cannot be added to a new container; Android throws in
		  // that case, so the cached root is detached first.
		  if(view.getParent() != null){
		    ((ViewGroup)view.getParent()).removeView(view);
		  }
		  isFirstIn = false;
		}else{
		  view = inflater.inflate(R.layout.find_fragment2, null);
		  initView(view,inflater);
		  isFirstIn = true;
		  getLocation();
		  actionListView.autoRefresh();
		  topicListView.autoRefresh();
		}
		return view;
	}
	@Override
	public String getFragmentName() {
		return "主页-首页";
	}
	
	/**
	 * Any OK result reloads the topic page from its first page; requestCode is not checked. In
	 * this code the only request started for a result is AddTopicActivity (2000) in showAddView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			tPageNo = 1;
			getTopicData();
		}
	}

	/**
	 * The order matters: type/ttype must be set before initTitleBar, which reads type for the
	 * label. The activity page is added before the topic page, so indexes 0 and 1 in mListViews
	 * match the pager positions that the rest of the code tests.
	 */
	private void initView(View view, LayoutInflater inflater){
		pager = (ViewPager) view.findViewById(R.id.find_pager);
		
		mListViews = new ArrayList<View>();
		
		adapter = new MsgPagerAdapter(mListViews);
		
		pager.setAdapter(adapter);
		
		pager.setOnPageChangeListener(this);
		
		type = BaseApplication.sAccount.getLike();
		
		ttype = BaseApplication.sAccount.getLike();
		
		initTitleBar(view);
		
		initActionList(inflater);
		
		initTopicList(inflater);
		
		// The page views were added to mListViews after the adapter was attached, so the pager is
		// told that its count changed.
		adapter.notifyDataSetChanged();
	}
	
	private void initTitleBar(View view){
		
		actionLine = view.findViewById(R.id.find_action_line);
		
		topicLine = view.findViewById(R.id.find_topic_line);
		
		view.findViewById(R.id.find_action_layout).setOnClickListener(this);
		
		view.findViewById(R.id.find_topic_layout).setOnClickListener(this);
		
		menu = (TextView) view.findViewById(R.id.find_menu);
		
		back = (TextView) view.findViewById(R.id.find_back_btn);
		
		
		
		// The label shows the display text looked up for the current activity filter key.
		back.setText(HttpUtil.getInstance().getProperties(getActivity(),type));
		
		view.findViewById(R.id.find_back_lay).setOnClickListener(this);
		
		view.findViewById(R.id.find_menu_lay).setOnClickListener(this);
		
		names = getResources().getStringArray(R.array.sports_nonull);
	}
	
	/**
	 * Builds page 0: an XListView with a no-data placeholder, a topic footer and click routing.
	 * The finished page view is added to mListViews.
	 */
	private void initActionList(LayoutInflater inflater){
		View view = inflater.inflate(R.layout.ui_find_action_listview, null);
		actionListView = (XListView) view.findViewById(R.id.common_listview);
		actionNoDataView = view.findViewById(R.id.no_data_view);
		actionNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		actionNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		actionNoDataImg.setImageResource(R.drawable.ball3);
		
		actionNoDataTxt.setText("暂时没有相关活动.");
		
		
		actionListView.setPullRefreshEnable(true);
		// Load-more stays off until a response brings at least 10 activities.
		actionListView.setPullLoadEnable(false);
		actionListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh does not call getFindData directly; it gets a new position, and the
				// GPS_OK message then triggers the request.
				aPageNo = 1;
				getLocation();
			}
			
			@Override
			public void onLoadMore() {
				// The counter is raised before the request; getFindData lowers it again if the
				// response fails, so the next pull retries the same page.
				aPageNo++;
				getFindData();
			}
		});
		
		actionList = new ArrayList<ActionItemAction>();
		
		actionAdapter = new FindAdapter(getActivity(), actionList);
		
		actionTopicList = new ArrayList<Topic>();
		
		// The footer is inflated once and reused; only its content and height change later.
		topicItem = LayoutInflater.from(getActivity()).inflate(R.layout.ui_item_action_topic, null);
		
		topicItemLayout = topicItem.findViewById(R.id.item_layout);
		
		// Setting LinearLayout params here is what the cast in showTopicFooter relies on.
		topicItemLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		actionTopListView = (ListViewInScollView)topicItem.findViewById(R.id.item_topic_footer_listview);
		
		actionTopicAdapter = new TopicAdpter(getActivity(), actionTopicList);
		
		actionTopicAdapter.setGroup(false);
		
		actionTopListView.setAdapter(actionTopicAdapter);
		
		topicItem.findViewById(R.id.item_topic_title_more).setOnClickListener(this);
		
		topicItem.findViewById(R.id.item_topic_footer_more).setOnClickListener(this);
		
		actionListView.addFooterView(topicItem);
		
		// The inner list has no header, so position indexes actionTopicList directly. A hot value
		// of 1 opens the group page; otherwise a type of 1 opens the activity detail with the
		// topic id, and any other type opens the topic page.
		actionTopListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				Topic topic = actionTopicList.get(position);
				if(topic.getHot() == 1){
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_click_group_item");
					startActivity(new Intent(getActivity(),GroupNameActivity.class)
					.putExtra("aId", topic.getTeamid())
					.putExtra("where", "menu"));
					return;
				}
				if(topic.getType() == 1){
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_item_click_action");
					startActivity(new Intent(getActivity(),FindItemActivity.class)
					.putExtra("aId", topic.getActionid())
					.putExtra("topicid", topic.getId()));
				}else{
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_item_click");
					startActivity(new Intent(getActivity(),TopicActivty.class)
					.putExtra("id", topic.getId())
					.putExtra("where", "menu"));
				}
				
			}
		});
		
		// The footer starts collapsed and opens only when a response brings topics.
		hideTopicFooter();
		
		// The footer is added before setAdapter, as ListView requires on older platform versions.
		actionListView.setAdapter(actionAdapter);
		
		actionNoDataView.setVisibility(View.GONE);
		
		actionListView.setOnItemClickListener(new OnItemClickListener() {
			 	@Override
			 	public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
			 		LogUtil.d("devtag", ""+position);
			 		// position 0 is the list header
			 		if((position-1) < 0 || (position-1) > actionList.size()-1){
						return;
					}
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_action_detail");
					long aId = actionList.get(position-1).getId();
					Intent intent = new Intent(getActivity(),FindItemActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("aId", aId);
					// When the activity belongs to the signed-in user, an extra "my" key carrying
					// the id as a string is added next to aId.
					if(actionList.get(position-1).getUserid().longValue() == BaseApplication.sAccount.getUserid()){
						 bundle.putString("my", aId+"");
					}
					intent.putExtras(bundle);
					startActivity(intent);
			}
		});
		
		mListViews.add(view);
	}
	
	/**
	 * Builds page 1: a plain topic XListView with its own no-data placeholder and page counter,
	 * added to mListViews after page 0.
	 */
	private void initTopicList(LayoutInflater inflater){
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		topicListView = (XListView) view.findViewById(R.id.common_listview);
		topicNoDataView = view.findViewById(R.id.no_data_view);
		topicNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		topicNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		topicNoDataImg.setImageResource(R.drawable.ball5);
		topicNoDataTxt.setText("暂时没有相关话题.");
		
		topicListView.setPullRefreshEnable(true);
		topicListView.setPullLoadEnable(false);
		topicListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				tPageNo = 1;
				getLocation();
			}
			
			@Override
			public void onLoadMore() {
				tPageNo++;
				getTopicData();
			}
		});
		
		topicList = new ArrayList<Topic>();
		
		topicAdapter = new TopicAdpter(getActivity(), topicList);
		
		topicAdapter.setGroup(false);
		
		topicListView.setAdapter(topicAdapter);
		
		topicNoDataView.setVisibility(View.GONE);
		
		
		topicListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// position-1 skips the header row, as on the activity list, and routing
					// follows the same hot, then type, order as the footer list.
					if(topicList.get(position-1).getHot() == 1){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_click_group_item");
						startActivity(new Intent(getActivity(),GroupNameActivity.class)
						.putExtra("aId", topicList.get(position-1).getTeamid())
						.putExtra("where", "menu"));
						return;
					}
					if(topicList.get(position-1).getType() == 1){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_click_action_item");
						startActivity(new Intent(getActivity(),FindItemActivity.class)
						.putExtra("aId", topicList.get(position-1).getActionid())
						.putExtra("topicid", topicList.get(position-1).getId()));
					}else{
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_click_topic_item");
						startActivity(new Intent(getActivity(),TopicActivty.class)
						.putExtra("id", topicList.get(position-1).getId())
						.putExtra("where", "menu"));
					}
				}
			});
		
		mListViews.add(view);
	}
	
	

	/**
	 * Keeps the title in step with the page: the label shows that page's own filter (type for 0,
	 * ttype for 1) and only the matching underline is visible.
	 */
	private void updateSelectLine(int index){
		switch (index) {
		case 0:
			back.setText(HttpUtil.getInstance().getProperties(getActivity(),type));
			actionLine.setVisibility(View.VISIBLE);
			topicLine.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			back.setText(HttpUtil.getInstance().getProperties(getActivity(),ttype));
			actionLine.setVisibility(View.INVISIBLE);
			topicLine.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and setCurrentItem calls both land here, so the title follows any page change.
		updateSelectLine(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_back_lay:
			showsort();
			break;
			
		case R.id.find_menu_lay:
			showAddView();
			break;
			
		case R.id.find_action_layout:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_click_action_list");
			pager.setCurrentItem(0);
			updateSelectLine(0);
			break;
			
		case R.id.find_topic_layout:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_click_topic_list");
			pager.setCurrentItem(1);
			updateSelectLine(1);
			break;
		// The two "more" links only switch pages; the title update comes from onPageSelected when
		// the page actually changes.
		case R.id.item_topic_title_more:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_click_topic_more_bottom");
			pager.setCurrentItem(1);
			break;
		case R.id.item_topic_footer_more:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_click_topic_more_top");
			pager.setCurrentItem(1);
			break;
		}
		
	}
	
	
	
	/**
	 * Opens a dropdown under the title bar with two entries. The topic entry starts for a result,
	 * so returning OK reloads the topic list through onActivityResult. Tapping the backdrop view
	 * dismisses the popup.
	 */
	private void showAddView(){
		View view = getActivity().getLayoutInflater().inflate(R.layout.find_add_popuview, null);
		PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.find_add_action);
		LinearLayout topicLayout = (LinearLayout) view.findViewById(R.id.find_add_topic);
		
		actionLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "public_action");
				startActivity(new Intent(getActivity(),AddActionActivity.class));
				popup.dismiss();
			}
		});
		
		topicLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_add_topic");
				startActivityForResult(new Intent(getActivity(),AddTopicActivity.class),2000);
				popup.dismiss();
			}
		});
		
		View view2 = view.findViewById(R.id.find_add_popu_view);
		view2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AddTop);
		// An empty drawable background lets outside touches dismiss the popup on older platform
		// versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAsDropDown(getActivity().findViewById(R.id.find_back_lay),0, 0);
	}
	
	/**
	 * Builds the filter popup. On page 0 it shows time and sort rows plus a single-row sport grid;
	 * on page 1 it hides both rows and uses a 4-column grid. Each tap writes straight into the
	 * filter fields, and nothing is requested until the OK button runs a fresh location-plus-load
	 * cycle.
	 */
	private void showsort() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter");
		View gridview = LayoutInflater.from(getActivity()).inflate(R.layout.shaixuan_find_dialog, null);
		GridViewInScollView gridView = (GridViewInScollView) gridview.findViewById(R.id.shaixuan_find_gridView);
		LinearLayout.LayoutParams params;
		
		if (pager.getCurrentItem() == 0) {

			allButton = (Button) gridview.findViewById(R.id.shaixuan_time_0);
			todayButton = (Button) gridview.findViewById(R.id.shaixuan_time_1);
			tomorrowButton = (Button) gridview.findViewById(R.id.shaixuan_time_2);
			twodayButton = (Button) gridview.findViewById(R.id.shaixuan_time_3);

		
			
			// Each time button clears all four with initTime, highlights itself and sets days; the
			// value takes effect only when OK is pressed.
			allButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_all");
					days = "";
					initTime();
					allButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					allButton.setTextColor(getResources().getColor(R.color.white));
					
				}
			});
			todayButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_today");
					days = "1";
					initTime();
					todayButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					todayButton.setTextColor(getResources().getColor(R.color.white));
					
				}
			});
			tomorrowButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_tomorrow");
					days = "2";
					initTime();
					tomorrowButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					tomorrowButton.setTextColor(getResources().getColor(R.color.white));
					
				}
			});
			twodayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_two_days_later");
					days = "3";
					initTime();
					twodayButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					twodayButton.setTextColor(getResources().getColor(R.color.white));
					
				}
			});
			
			// Highlights the button that matches the days value already stored, so the popup opens
			// showing the current choice.
			if ("".equals(days)) {
				initTime();
				allButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				allButton.setTextColor(getResources().getColor(R.color.white));
			
				
			} else if ("1".equals(days)) {
				initTime();
				todayButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				todayButton.setTextColor(getResources().getColor(R.color.white));
			

			} else if ("2".equals(days)) {
				initTime();
				tomorrowButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				tomorrowButton.setTextColor(getResources().getColor(R.color.white));
				
				
			} else if ("3".equals(days)) {
				initTime();
				twodayButton.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				twodayButton.setTextColor(getResources().getColor(R.color.white));
				
				
			}

			
			
			orderNear = (Button) gridview.findViewById(R.id.shaixuan_order_0);
			orderNew = (Button) gridview.findViewById(R.id.shaixuan_order_1);
			orderHot = (Button) gridview.findViewById(R.id.shaixuan_order_2);

			

			// Each sort button sets sort and resets the other two buttons' styles by hand.
			orderNear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_near");
					sort = "distance";

					orderNear.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					orderNear.setTextColor(getResources().getColor(R.color.white));

					orderNew.setBackgroundResource(R.drawable.bg_wish_sport);
					orderNew.setTextColor(getResources().getColor(R.color.zhengwen));
					
					orderHot.setBackgroundResource(R.drawable.bg_wish_sport);
					orderHot.setTextColor(getResources().getColor(R.color.zhengwen));

				}
			});

			orderNew.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_new");
					sort = "uptime";
					orderNew.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					orderNew.setTextColor(getResources().getColor(R.color.white));
					
					orderNear.setBackgroundResource(R.drawable.bg_wish_sport);
					orderNear.setTextColor(getResources().getColor(R.color.zhengwen));
					
					orderHot.setBackgroundResource(R.drawable.bg_wish_sport);
					orderHot.setTextColor(getResources().getColor(R.color.zhengwen));

				}
			});
			orderHot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_hot");
					sort = "keeps";
					orderHot.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					orderHot.setTextColor(getResources().getColor(R.color.white));

					orderNear.setBackgroundResource(R.drawable.bg_wish_sport);
					orderNear.setTextColor(getResources().getColor(R.color.zhengwen));

					orderNew.setBackgroundResource(R.drawable.bg_wish_sport);
					orderNew.setTextColor(getResources().getColor(R.color.zhengwen));

				}
			});
			
			
			// Highlights the stored sort choice when the popup opens.
			if ("distance".equals(sort)) {
				orderNear.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				orderNear.setTextColor(getResources().getColor(R.color.white));

				orderNew.setBackgroundResource(R.drawable.bg_wish_sport);
				orderHot.setBackgroundResource(R.drawable.bg_wish_sport);
					
			} else if ("uptime".equals(sort)) {
				orderNew.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				orderNear.setBackgroundResource(R.drawable.bg_wish_sport);
				
				orderNew.setTextColor(getResources().getColor(R.color.white));
				orderHot.setBackgroundResource(R.drawable.bg_wish_sport);

			} else if ("keeps".equals(sort)) {
				orderHot.setBackgroundResource(R.drawable.bg_wish_sport_selected);
				orderHot.setTextColor(getResources().getColor(R.color.white));
				orderNear.setBackgroundResource(R.drawable.bg_wish_sport);
				orderNew.setBackgroundResource(R.drawable.bg_wish_sport);

			}
			
			
			
			// One row with one column per sport: width is names.length × 72dp and height is 52dp.
			// Example: 5 names at density 2.0 give 720 × 104 px.
			params = new LinearLayout.LayoutParams((int) (names.length * 72 * BaseApplication.sDensity), (int) (52 * BaseApplication.sDensity));
			gridView.setLayoutParams(params);
			gridView.setHorizontalSpacing((int) (20 * BaseApplication.sDensity));
			gridView.setVerticalSpacing(0);
			gridView.setNumColumns(names.length);
			
		} else {
			
			LinearLayout timeLay = (LinearLayout) gridview.findViewById(R.id.shaixuan_time_lay);
			LinearLayout orderLay = (LinearLayout) gridview.findViewById(R.id.shaixuan_order_lay);
			
			timeLay.setVisibility(View.GONE);
			orderLay.setVisibility(View.GONE);
			
			// A fixed 288dp square grid with 4 columns; with more than 4 sports it wraps into
			// rows.
			params = new LinearLayout.LayoutParams((int) (288 * BaseApplication.sDensity), (int) (288 * BaseApplication.sDensity));
			gridView.setLayoutParams(params);
			gridView.setHorizontalSpacing((int) (20 * BaseApplication.sDensity));
			gridView.setVerticalSpacing((int) (20 * BaseApplication.sDensity));
			gridView.setNumColumns(4);
		}
		gridView.setHaveScrollbar(false);

		// Filter value captured when the popup opens and used only to pick which grid button
		// starts highlighted; click handlers read the live fields instead.
		final String finalTypeNew;
		
		if(pager.getCurrentItem() == 0){
			finalTypeNew = type;
		}else{
			finalTypeNew = ttype;
		}
		
		BaseAdapter baseAdapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.shaixuan_find_grid_item, null);
				}
				

				final Button button = (Button) convertView.findViewById(R.id.shaixuan_find_item_btn);
				final String likeString = HttpUtil.getInstance().getProperties(getActivity(),names[position]);
				button.setText(likeString);

				
				if (finalTypeNew.equals(names[position])) {
					button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
					button.setTextColor(getResources().getColor(R.color.white));
				} else {
					button.setBackgroundResource(R.drawable.bg_wish_sport);
					button.setTextColor(getResources().getColor(R.color.zhengwen));
				}
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String oldSport;
						if(pager.getCurrentItem() == 0){
							oldSport = type;
						}else{
							oldSport = ttype;
						}
						// Finds the index of the sport selected now, using 0 when no key matches,
						// and uses it as a child index of the grid to clear the old button's
						// highlight.
						int oldPosition = 0;
						for(int i = 0;i < names.length ; i++){
							if(oldSport.equals(names[i])){
								oldPosition = i;
							}
						}
						
						// When the display text equals this literal, the title shows a fixed label
						// instead of the sport name.
						if("不限".equals(likeString)){
							back.setText("筛选");
						}else{
							back.setText(likeString);
						}
						
						parent.getChildAt(oldPosition).findViewById(R.id.shaixuan_find_item_btn).setBackgroundResource(R.drawable.bg_wish_sport);
						((Button)parent.getChildAt(oldPosition).findViewById(R.id.shaixuan_find_item_btn)).setTextColor(getResources().getColor(R.color.zhengwen));
						
						button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
						button.setTextColor(getResources().getColor(R.color.white));
						
						// Writes the choice into the current page's own filter field.
						if(pager.getCurrentItem() == 0){
							type = names[position];
						}else{
							ttype = names[position];
						}
						
						
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", type);
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter_type",map);
						
					}
				});

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public int getCount() {
				return names.length;
			}
		};
		gridView.setAdapter(baseAdapter);
		
		final PopupWindow popup = new PopupWindow(gridview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// OK resets the visible page's counter and shows a progress dialog, which onLoadEnd hides.
		// It then requests a position, and GPS_OK reloads the list for the current page.
		gridview.findViewById(R.id.shaixuan_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pager.getCurrentItem() == 0){
					aPageNo = 1;
				}else{
					tPageNo = 1;
				}
				showProgress("加载中...");
				getLocation();
				popup.dismiss();
				
			}
		});
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.RightInOut);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(getActivity().findViewById(R.id.find_back_lay), Gravity.CENTER, 0, 0);		
	}
	
	/**
	 * Puts all four time buttons back to the unselected style before one is highlighted. It reads
	 * the button fields, so it only works after showsort has assigned them on page 0.
	 */
	private void initTime(){
		allButton.setBackgroundResource(R.drawable.bg_wish_sport);
		allButton.setTextColor(getResources().getColor(R.color.zhengwen));
		todayButton.setBackgroundResource(R.drawable.bg_wish_sport);
		todayButton.setTextColor(getResources().getColor(R.color.zhengwen));
		tomorrowButton.setBackgroundResource(R.drawable.bg_wish_sport);
		tomorrowButton.setTextColor(getResources().getColor(R.color.zhengwen));
		twodayButton.setBackgroundResource(R.drawable.bg_wish_sport);
		twodayButton.setTextColor(getResources().getColor(R.color.zhengwen));
	}
	
	
	/**
	 * Obtains a position by one of two paths and, on success, posts GPS_OK; on a network error or
	 * a null fix it only stops both lists' refresh indicators.
	 */
	private void getLocation(){
		if(!Configs.LOCATION){
			// position comes from the user center as "lnt lat"
			RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<LoginResponse>() {
				@Override
				public void onLoadComplete(LoginResponse baseResponse) {
					if(baseResponse.isSuccess()){
						Account result = baseResponse.getResult();
						String position = result.getPosition();
						// Example: a position of "116.40 39.90" gives lnt 116.40 and lat 39.90;
						// the string is split on a single space with longitude first.
						lnt = Double.parseDouble(position.split(" ")[0]);
						lat = Double.parseDouble(position.split(" ")[1]);
						handler.sendEmptyMessage(GPS_OK);
					}else{
						Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onNetworkError() {
					onLoadEnd(actionListView);
					onLoadEnd(topicListView);
				}
			});
			loginReq.executeGet(getActivity(), "加载中...", "http://www.sportapp.example/tousercenterAPI", LoginResponse.class);
		}else{
			// A new client is created on every call, and its listener stops it after the first
			// callback, so each call yields at most one fix.
			locationClient = new LocationClient(getActivity());
			LocationClientOption option = new LocationClientOption();
			// Battery-saving mode with GPS turned off; the coordinate type string is passed to the
			// library as it stands.
			option.setLocationMode(LocationMode.Battery_Saving);
			option.setOpenGps(false);
			option.setCoorType("bd09ll");
			option.setProdName("SportApp");
			locationClient.setLocOption(option);
			
			locationClient.registerLocationListener( new BDLocationListener(){
				@Override
				public void onReceiveLocation(BDLocation location) {
					// A null location posts nothing, so the lists are not reloaded; their refresh
					// headers are stopped.
					if (location != null){
						lnt = location.getLongitude();
						lat = location.getLatitude();
						// The fix is also stored on the shared account, so other screens can read
						// the last position.
						BaseApplication.sAccount.setLat(lat);
						BaseApplication.sAccount.setLnt(lnt);
						handler.sendEmptyMessage(GPS_OK);
						locationClient.stop();
					} else {
						onLoadEnd(actionListView);
						onLoadEnd(topicListView);
						locationClient.stop();
					}
				}
			});
			
			// If the client reports it is already running, it is stopped rather than asked for
			// another fix.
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
	
	/**
	 * Requests one page of activities for the current filters and position. Empty filters are
	 * still sent as empty values, for example sex= and days=. The response fills actionList and
	 * the topic footer.
	 */
	private void getFindData(){
		String p1 = "sort=" + sort;
		String p2 = "&lnt=" + lnt;
		String p3 = "&lat=" + lat;
		String p4 = "&num=" + num;
		String p5 = "&type=" + type;
		String p6 = "&sex=" + sex;
		String p7 = "&days=" + days;
		String p8 = "&pageno=" + aPageNo;

		RequestClient<ActionListResponse> loginReq = new RequestClient<ActionListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<ActionListResponse>() {
			
			@Override
			public void onLoadComplete(ActionListResponse baseResponse) {
				onLoadEnd(actionListView);
				// The first page clears the list before success is checked, so a refresh replaces
				// the old results instead of appending to them.
				if(aPageNo == 1){
					actionList.clear();
				}
				if(baseResponse.isSuccess()){
					ArrayList<ActionItemAction> actions = baseResponse.getResult().getActions();
					ArrayList<Topic> topics = baseResponse.getResult().getTopics();
					if(actions != null && actions.size() > 0){
						// A page under 10 items counts as the last one; for example, 7 results
						// turn load-more off and 10 leave it on.
						if(actions.size() < 10){
							actionListView.setPullLoadEnable(false);
						}else{
							actionListView.setPullLoadEnable(true);
						}
						actionList.addAll(actions);
						if(actionNoDataView.getVisibility() == View.VISIBLE){
							actionNoDataView.setVisibility(View.GONE);
						}
						if(actionListView.getVisibility() == View.GONE){
							actionListView.setVisibility(View.VISIBLE);
						}
						actionAdapter.notifyDataSetChanged();
					}else{
						// The placeholder appears only when there are no activities and no footer
						// topics, because topics alone still give the page content.
						if(actionList.size() <= 0 && (topics == null || topics.size() <= 0)){
							if(actionNoDataView.getVisibility() == View.GONE){
								actionNoDataView.setVisibility(View.VISIBLE);
							}
							if(actionListView.getVisibility() == View.VISIBLE){
								actionListView.setVisibility(View.GONE);
							}
						}
						actionListView.setPullLoadEnable(false);
						actionAdapter.notifyDataSetChanged();
						onLoadEnd(actionListView);
					}
					// Footer topics are replaced as a whole on every successful response,
					// whichever page was requested.
					if(topics != null && topics.size() > 0){
						showTopicFooter();
						actionTopicList.clear();
						actionTopicList.addAll(topics);
						actionTopicAdapter.notifyDataSetChanged();
					}else{
						hideTopicFooter();
					}
				}else{
					// Example: a failed load of page 3 drops aPageNo back to 2, so the next
					// load-more asks for page 3 again; page 1 never goes below 1.
					if(aPageNo > 1){
						aPageNo--;
					}
					ToastUtil.showLongMessage(getActivity(), baseResponse.getInfo());
				}
			}
			
			@Override
			public void onNetworkError() {
				if(aPageNo > 1){
					aPageNo--;
				}
				onLoadEnd(actionListView);
			}
		});
		loginReq.executeGet(getActivity(), "加载中...", "http://www.sportapp.example/SearchAAPIV3?"+p1+p2+p3+p4+p5+p6+p7+p8+"&v=2", ActionListResponse.class);
	}

	// collapses the topic footer without removing it from the list
	private void hideTopicFooter(){
		ViewGroup.LayoutParams lp = topicItemLayout.getLayoutParams();
		lp.height = 0;
		topicItemLayout.setLayoutParams(lp);
	}
	 
	/**
	 * The cast matches the LinearLayout params set on this view in initActionList.
	 */
	private void showTopicFooter(){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topicItemLayout.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		topicItemLayout.setLayoutParams(lp);
	}
	
	/**
	 * Requests one page of topics using ttype as the sport, the shared sort and the last position,
	 * with fixed num and d values. The results go into topicList and use the same
	 * clear-on-first-page and rollback rules as getFindData.
	 */
	private void getTopicData(){
		String p1 = "sort=" + sort;
		String p2 = "&lnt=" + lnt;
		String p3 = "&lat=" + lat;
		String p4 = "&sporttype=" + ttype;
		String p5 = "&pageno=" + tPageNo;
		
		RequestClient<GroupTopic> loginReq = new RequestClient<GroupTopic>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupTopic>() {
			@Override
			public void onLoadComplete(GroupTopic baseResponse) {
				onLoadEnd(topicListView);
				if(tPageNo == 1){
					topicList.clear();
				}
				if(baseResponse.isSuccess()){
					List<Topic> topics = baseResponse.getResult();
					if(topics != null && topics.size() > 0){
						// The same 10-item rule as the activity list decides whether load-more
						// stays on.
						if(topics.size() < 10){
							topicListView.setPullLoadEnable(false);
						}else{
							topicListView.setPullLoadEnable(true);
						}
						topicList.addAll(topics);
						if(topicNoDataView.getVisibility() == View.VISIBLE){
							topicNoDataView.setVisibility(View.GONE);
						}
						if(topicListView.getVisibility() == View.GONE){
							topicListView.setVisibility(View.VISIBLE);
						}
						topicAdapter.notifyDataSetChanged();
					}else{
						// The placeholder appears only when the list is still empty after this
						// response; an empty later page leaves the earlier results visible.
						if(topicList.size() <= 0){
							if(topicNoDataView.getVisibility() == View.GONE){
								topicNoDataView.setVisibility(View.VISIBLE);
							}
							if(topicListView.getVisibility() == View.VISIBLE){
								topicListView.setVisibility(View.GONE);
							}
						}
						topicListView.setPullLoadEnable(false);
						topicAdapter.notifyDataSetChanged();
						onLoadEnd(topicListView);
					}
					
				}else{
					if(tPageNo > 1){
						tPageNo--;
					}
					ToastUtil.showLongMessage(getActivity(), baseResponse.getInfo());
				}
			}
			
			@Override
			public void onNetworkError() {
				if(tPageNo > 1){
					tPageNo--;
				}
				onLoadEnd(topicListView);
			}
		});
		loginReq.executeGet(getActivity(), "加载中...", "http://www.sportapp.example/searchTopicAPI?"+p1+p2+p3+p4+"&num=2&d=1000"+p5, GroupTopic.class);
	}
	
	/**
	 * Closes out any load on the given list: it hides the filter progress dialog, stops both the
	 * refresh and load-more indicators and stamps the current time as the last refresh.
	 */
	private void onLoadEnd(XListView xListView){
		disProgress();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}
	
	/**
	 * Formats the current moment as month-day hour:minute, for example "MM-dd HH:mm", for the
	 * refresh header.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
	
	private String getTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(date);
	}

	/**
	 * Holds the views of one topic row so they can be looked up once and reused.
	 */
	private static class TopicItemViewHolder{
		View item;
		TextView timeTextView;
		TextView nameTextView;
		TextView nickTextView;

		TextView seeTextView;
		TextView commentTextView;
		TextView contentTextView;
		TextView teamTextView;
		ImageView imageView;
		RelativeLayout photoLay;
		ImageView photo;
		ImageView gif;
		
	}
	
	/**
	 * Serves the fixed list of page views, which are built once and never rebuilt, so list
	 * contents and scroll state survive swiping. Each view is its own key object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class MsgPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MsgPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; the instance stays in mListViews for reuse
			// when the page comes back.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
