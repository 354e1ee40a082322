/*
 * Runs a search screen with four kinds of result: topics, groups, users and activities, each on
 * its own ViewPager page with a paged list. The user picks a kind from the sort layouts, types
 * text and presses Enter or the search button. doSearch then resets that kind's page, list and
 * header, and calls the matching search method. That method builds a GET URL and fills the shared
 * list from the RequestClient callback. The first successful reply hides the kind picker and shows
 * the tabs and pager. Swiping or tapping a tab reruns doSearch for that page's kind, and
 * onLoadMore fetches the next page with the stored key.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.FindAdapter;
import com.calrafen.adapter.GroupAdapter;
import com.calrafen.adapter.NearAdapter;
import com.calrafen.adapter.TopicAdpter;
import com.calrafen.entity.ActionItemAction;
import com.calrafen.entity.ActionListResponse;
import com.calrafen.entity.GroupListResponse;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.GroupTopic;
import com.calrafen.entity.NUser;
import com.calrafen.entity.NearListResponse;
import com.calrafen.entity.Topic;
import com.calrafen.tools.Util;
import com.calrafen.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change listener and click listener, so swipes, tab taps and sort-kind taps
 * all end up changing serchType or calling doSearch.
 */
public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	/**
	 * Kind codes used only by the doSearch switch. They are not pager indices: topic is page 0,
	 * group 1, user 2 and action 3, as set by the init order in onCreate.
	 */
	private static final int TYPE_ACTION=1;
	private static final int TYPE_GROUP=2;
	private static final int TYPE_TOPIC=3;
	private static final int TYPE_USER=4;
	/**
	 * Starts on topics, so a search run before any kind is picked goes to the topic page and
	 * endpoint.
	 */
	private int serchType=TYPE_TOPIC;
	
	/**
	 * One-based page numbers sent as pageno. doSearch and onPageSelected reset a kind's counter to
	 * 1, and onLoadMore raises it before fetching.
	 */
	private int topicPage=1;
	private int groupPage=1;
	private int userPage=1;
	private int actionPage=1;
	
	private XListView topicListView;
	private XListView groupListView;
	private XListView actionListView;
	private XListView userListView;
	
	private FindAdapter actionAdapter;
	private GroupAdapter groupAdapter;
	private NearAdapter userAdapter;
	private TopicAdpter topicAdapter;
	private EditText searchEdit;
	/**
	 * Text captured by doSearch. onLoadMore reuses it, so later pages follow the last search even
	 * if the box has since been edited.
	 */
	private String key;
	
	/**
	 * Backing lists shared with the adapters built in the init methods; the search callbacks
	 * change them in place and then notify the adapter.
	 */
	private ArrayList<GroupTeam> groupList;
	private ArrayList<NUser> userList;
	private ArrayList<Topic> topicList;
	private ArrayList<ActionItemAction> actionList;
	private TextView topicTab;
	private TextView groupTab;
	private TextView userTab;
	private TextView actionTab;
	private View selectKindLayout;
	private View serchTabLayout;
	private View serchTabDivider;
	
	@Override
	public String getActivityName() {
		return "搜索页面";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		
		// initVIew must run first because it creates mListViews and the pager adapter that each
		// init list method appends to.
		initVIew();
		
		// The order of these four calls fixes pager pages 0 to 3, which onPageSelected, the tab
		// clicks and doSearch all assume.
		initTopicList();
		initGroupList();
		initUserList();
		initActionList();
		
		// The adapter was attached while mListViews was empty; its count is now 4, and ViewPager
		// needs notifying whenever its adapter's count changes.
		adapter.notifyDataSetChanged();
	}
	
	private void initVIew() {
		searchEdit=(EditText) findViewById(R.id.search_edit);
		// Enter in the box starts a search; returning false leaves the key event unconsumed, so
		// the EditText still handles it.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					doSearch();
				}
				return false;
			}
		});
		Util.showSoftInput(this);
		
		this.findViewById(R.id.search_back_txt).setOnClickListener(this);
		this.findViewById(R.id.search_search_txt).setOnClickListener(this);
		
		userTab=(TextView) findViewById(R.id.search_tab_user);
		userTab.setOnClickListener(this);
		topicTab=(TextView) findViewById(R.id.search_tab_topic);
		topicTab.setOnClickListener(this);
		actionTab=(TextView) findViewById(R.id.search_tab_action);
		actionTab.setOnClickListener(this);
		groupTab=(TextView) findViewById(R.id.search_tab_group);
		groupTab.setOnClickListener(this);
		
		// Kind picker, shown until results arrive; showResultListView swaps it for the tab strip,
		// divider and pager.
		selectKindLayout = findViewById(R.id.search_kind_layout);
		serchTabLayout = findViewById(R.id.search_tab_layout);
		serchTabDivider = findViewById(R.id.search_tab_divider);
		pager=(ViewPager) findViewById(R.id.search_pager);
		mListViews=new ArrayList<View>();
		adapter=new SearchPagerAdapter(mListViews);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		// Sort layouts only choose the kind to search; the search_tab views above switch pager
		// pages instead.
		this.findViewById(R.id.search_sort_topic_layout).setOnClickListener(this);
		topicImg=(ImageView) findViewById(R.id.search_sort_topic_img);
		topicTxt=(TextView) findViewById(R.id.search_sort_topic_txt);
		this.findViewById(R.id.search_sort_user_layout).setOnClickListener(this);
		userImg=(ImageView) findViewById(R.id.search_sort_user_img);
		userTxt=(TextView) findViewById(R.id.search_sort_user_txt);
		this.findViewById(R.id.search_sort_action_layout).setOnClickListener(this);
		actionImg=(ImageView) findViewById(R.id.search_sort_action_img);
		actionTxt=(TextView) findViewById(R.id.search_sort_action_txt);
		this.findViewById(R.id.search_sort_group_layout).setOnClickListener(this);
		groupImg=(ImageView) findViewById(R.id.search_sort_group_img);
		groupTxt=(TextView) findViewById(R.id.search_sort_group_txt);
	}
	
	private void initTopicList(){
		// Each result page is inflated once and kept in mListViews for the activity's lifetime, so
		// its rows and scroll position survive page changes.
		View v = LayoutInflater.from(this).inflate(R.layout.ui_search_listview, null);
		
		// Header row used as a status line: doSearch clears it, and searchTopic later sets it to a
		// result count or a not-found message.
		View header = LayoutInflater.from(this).inflate(R.layout.ui_search_result_item, null);
		topicReusltTxt = (TextView) header.findViewById(R.id.search_text);
		
		topicListView=(XListView) v.findViewById(R.id.search_listview);
		topicListView.addHeaderView(header);
		// Pull-to-refresh stays off. Pull-to-load stays off until a reply brings 10 or more items.
		topicListView.setPullRefreshEnable(false);
		topicListView.setPullLoadEnable(false);
		topicListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// The counter is raised before the request so the next page is fetched; the reply
				// then appends, because topicPage is no longer 1.
				topicPage++;
				searchTopic(key);
			}
		});
		
		topicList=new ArrayList<Topic>();
		topicAdapter = new TopicAdpter(SearchActivity.this, topicList);
		topicAdapter.setGroup(false);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are treated as non-data rows, one of them the header added
				// above, so the data index is position - 2. For example, a tap at position 2 opens
				// topicList.get(0).
				if (position - 2 >= 0) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "search_click_action_item");
					Intent intent=new Intent(SearchActivity.this,TopicActivty.class);
					intent.putExtra("id", topicList.get(position - 2).getId());
					intent.putExtra("where", "search");
					startActivity(intent);
				}
			}
		});
		
		// Appended first, which makes topics pager page 0.
		mListViews.add(v);
	}
	
	private void initGroupList(){
		View v = LayoutInflater.from(this).inflate(R.layout.ui_search_listview, null);
		
		View header = LayoutInflater.from(this).inflate(R.layout.ui_search_result_item, null);
		groupReusltTxt = (TextView) header.findViewById(R.id.search_text);
		
		groupListView=(XListView) v.findViewById(R.id.search_listview);
		groupListView.addHeaderView(header);
		groupListView.setPullRefreshEnable(false);
		groupListView.setPullLoadEnable(false);
		groupListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				groupPage++;
				searchGroup(key);
			}
		});
				
		groupList = new ArrayList<GroupTeam>();
		groupAdapter = new GroupAdapter(SearchActivity.this, groupList);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same offset as the topic list: a tap at position 3 opens
				// groupList.get(1).
				if (position - 2 >= 0) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot_detail");
					long aId = groupList.get(position - 2).getId();
					Intent intent = new Intent(SearchActivity.this, GroupNameActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("aId", aId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		// Second view appended, so groups are pager page 1.
		mListViews.add(v);
	}
	
	private void initUserList(){
		View v = LayoutInflater.from(this).inflate(R.layout.ui_search_listview, null);
		
		View header = LayoutInflater.from(this).inflate(R.layout.ui_search_result_item, null);
		userReusltTxt = (TextView) header.findViewById(R.id.search_text);
		
		userListView=(XListView) v.findViewById(R.id.search_listview);
		userListView.addHeaderView(header);
		userListView.setPullRefreshEnable(false);
		userListView.setPullLoadEnable(false);
		userListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				userPage++;
				searchUser(key);
			}
		});
		
		userList = new ArrayList<NUser>();
		userAdapter = new NearAdapter(this,null, userList);
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes both the id and the nickname to the next screen; position 2 maps to
				// userList.get(0).
				if(position-2>=0){
					long userId=userList.get(position-2).getId();
					Intent intent=new Intent(SearchActivity.this, NearPersonActivity.class);
					Bundle bundle=new Bundle();
					bundle.putLong("userId", userId);
					bundle.putString("userName", userList.get(position-2).getNick());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		// Third view appended, so users are pager page 2.
		mListViews.add(v);
	}
	
	private void initActionList(){
		View v = LayoutInflater.from(this).inflate(R.layout.ui_search_listview, null);
		
		View header = LayoutInflater.from(this).inflate(R.layout.ui_search_result_item, null);
		actionReusltTxt = (TextView) header.findViewById(R.id.search_text);
		
		actionListView=(XListView) v.findViewById(R.id.search_listview);
		actionListView.addHeaderView(header);
		actionListView.setPullRefreshEnable(false);
		actionListView.setPullLoadEnable(false);
		actionListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				actionPage++;
				searchAction(key);
			}
		});
				
		actionList = new ArrayList<ActionItemAction>();
		actionAdapter = new FindAdapter(SearchActivity.this, actionList);
		actionListView.setAdapter(actionAdapter);
		actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same two-row offset: position 2 opens actionList.get(0).
				if (position - 2 >= 0) {
					ActionItemAction actionItem = actionList.get(position - 2);
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_item_click_action");
					Intent intent = new Intent(SearchActivity.this, FindItemActivity.class);
					intent.putExtra("aId", actionItem.getId());
					startActivity(intent);
				}
			}
		});
		
		// Last view appended, so activities are pager page 3.
		mListViews.add(v);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Maps the newly selected page back to its kind and resets that kind to page 1. An index
		// outside 0 to 3 changes nothing but still reaches doSearch below.
		switch (arg0) {
		case 0:
			topicPage=1;
			serchType=TYPE_TOPIC;
			break;
		case 1:
			groupPage=1;
			serchType=TYPE_GROUP;
			break;
		case 2:
			userPage=1;
			serchType=TYPE_USER;
			break;
		case 3:
			actionPage=1;
			serchType=TYPE_ACTION;
			break;
		default:
			break;
		}
		
		// Runs on every page change, whether it comes from a swipe, a tab tap or doSearch moving
		// the pager.
		doSearch();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_txt:
			this.finish();
			break;
			
		case R.id.search_search_txt:
			
			doSearch();
			
			break;
			
		// Each sort case sets all four icon and text pairs, so only the picked kind's text uses
		// the selected colour. It then records the kind and the hint; no search starts until Enter
		// or the search button.
		case R.id.search_sort_topic_layout:
			actionImg.setImageResource(R.drawable.faxiansousuo1_09);
			actionTxt.setTextColor(getResources().getColor(R.color.search_text));
			groupImg.setImageResource(R.drawable.faxiansousuo1_05);
			groupTxt.setTextColor(getResources().getColor(R.color.search_text));
			userImg.setImageResource(R.drawable.faxiansousuo1_07);
			userTxt.setTextColor(getResources().getColor(R.color.search_text));
			topicImg.setImageResource(R.drawable.faxiansousuo1_03);
			topicTxt.setTextColor(getResources().getColor(R.color.search_text_selected));
			serchType=TYPE_TOPIC;
			searchEdit.setHint("搜话题");
			break;
			
		case R.id.search_sort_group_layout:
			actionImg.setImageResource(R.drawable.faxiansousuo1_09);
			actionTxt.setTextColor(getResources().getColor(R.color.search_text));
			groupImg.setImageResource(R.drawable.faxiansousuo2_05);
			groupTxt.setTextColor(getResources().getColor(R.color.search_text_selected));
			userImg.setImageResource(R.drawable.faxiansousuo1_07);
			userTxt.setTextColor(getResources().getColor(R.color.search_text));
			topicImg.setImageResource(R.drawable.faxiansousuo2_03);
			topicTxt.setTextColor(getResources().getColor(R.color.search_text));
			serchType=TYPE_GROUP;
			searchEdit.setHint("搜群组");
			
			break;
			
		case R.id.search_sort_user_layout:
			actionImg.setImageResource(R.drawable.faxiansousuo1_09);
			actionTxt.setTextColor(getResources().getColor(R.color.search_text));
			groupImg.setImageResource(R.drawable.faxiansousuo1_05);
			groupTxt.setTextColor(getResources().getColor(R.color.search_text));
			userImg.setImageResource(R.drawable.faxiansousuo3_03);
			userTxt.setTextColor(getResources().getColor(R.color.search_text_selected));
			topicImg.setImageResource(R.drawable.faxiansousuo2_03);
			topicTxt.setTextColor(getResources().getColor(R.color.search_text));
			serchType=TYPE_USER;
			searchEdit.setHint("搜昵称");
			break;
		case R.id.search_sort_action_layout:
			actionImg.setImageResource(R.drawable.faxiansousuo4_03);
			actionTxt.setTextColor(getResources().getColor(R.color.search_text_selected));
			groupImg.setImageResource(R.drawable.faxiansousuo1_05);
			groupTxt.setTextColor(getResources().getColor(R.color.search_text));
			userImg.setImageResource(R.drawable.faxiansousuo1_07);
			userTxt.setTextColor(getResources().getColor(R.color.search_text));
			topicImg.setImageResource(R.drawable.faxiansousuo2_03);
			topicTxt.setTextColor(getResources().getColor(R.color.search_text));
			serchType=TYPE_ACTION;
			searchEdit.setHint("搜活动");
			break;
		// Tab taps only move the pager. The search runs from onPageSelected, which fires only if
		// the page actually changes.
		case R.id.search_tab_topic:
			pager.setCurrentItem(0);
			break;
		case R.id.search_tab_group:
			pager.setCurrentItem(1);
			break;
		case R.id.search_tab_user:
			pager.setCurrentItem(2);
			break;
		case R.id.search_tab_action:
			pager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switches the pager and tab highlight to the current kind and resets that kind's page, list
	 * and header. It requests page 1 only when the box is non-empty. The four cases differ only in
	 * page index, tab and fields.
	 */
	private void doSearch(){
		switch (serchType) {
		case TYPE_TOPIC:
			// Moving the pager fires onPageSelected, which calls doSearch again for the same kind;
			// by then the page is current, so this guard stops further nesting.
			if(pager.getCurrentItem()!=0)
				pager.setCurrentItem(0);
			
			groupTab.setTextColor(getResources().getColor(R.color.search_tab));
			userTab.setTextColor(getResources().getColor(R.color.search_tab));
			actionTab.setTextColor(getResources().getColor(R.color.search_tab));
			topicTab.setTextColor(getResources().getColor(R.color.search_tab_selected));
			
			// Reset happens before the empty-text check, so an empty search still wipes earlier
			// results and the header text.
			topicPage=1;
			topicList.clear();
			topicAdapter.notifyDataSetChanged();
			topicReusltTxt.setText("");
			searchEdit.setHint("搜话题");
			
			key=searchEdit.getText().toString();
			if(key==null||"".equals(key)){
				showToast("搜索条件不能为空！");
				return ;
			}
			searchTopic(key);
			break;

		case TYPE_GROUP:
			if(pager.getCurrentItem()!=1)
				pager.setCurrentItem(1);
			
			groupTab.setTextColor(getResources().getColor(R.color.search_tab_selected));
			userTab.setTextColor(getResources().getColor(R.color.search_tab));
			actionTab.setTextColor(getResources().getColor(R.color.search_tab));
			topicTab.setTextColor(getResources().getColor(R.color.search_tab));
			
			groupPage=1;
			groupList.clear();
			groupAdapter.notifyDataSetChanged();
			groupReusltTxt.setText("");
			searchEdit.setHint("搜群组");
			
			key=searchEdit.getText().toString();
			// The empty string ends with key only when key is itself empty, so this rejects the
			// same input as the equals checks in the other cases.
			if(key==null||"".endsWith(key)){
				showToast("搜索条件不能为空！");
				return ;
			}
			searchGroup(key);
		
			break; 
		case TYPE_USER:
			if(pager.getCurrentItem()!=2)
				pager.setCurrentItem(2);
			
			groupTab.setTextColor(getResources().getColor(R.color.search_tab));
			userTab.setTextColor(getResources().getColor(R.color.search_tab_selected));
			actionTab.setTextColor(getResources().getColor(R.color.search_tab));
			topicTab.setTextColor(getResources().getColor(R.color.search_tab));
			
			userPage=1;
			userList.clear();
			userAdapter.notifyDataSetChanged();
			userReusltTxt.setText("");
			searchEdit.setHint("搜昵称");
			
			key=searchEdit.getText().toString();
			if(key==null||"".equals(key)){
				showToast("搜索条件不能为空！");
				return ;
			}
			searchUser(key);
			
			break;
			
		case TYPE_ACTION:
			if(pager.getCurrentItem()!=3)
				pager.setCurrentItem(3);
			
			groupTab.setTextColor(getResources().getColor(R.color.search_tab));
			userTab.setTextColor(getResources().getColor(R.color.search_tab));
			actionTab.setTextColor(getResources().getColor(R.color.search_tab_selected));
			topicTab.setTextColor(getResources().getColor(R.color.search_tab));
			
			actionPage=1;
			actionList.clear();
			actionAdapter.notifyDataSetChanged();
			actionReusltTxt.setText("");
			searchEdit.setHint("搜活动");
			
			key=searchEdit.getText().toString();
			if(key==null||"".equals(key)){
				showToast("搜索条件不能为空！");
				return ;
			}
			searchAction(key);
		
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the query from the account's stored coordinates, topicPage and the encoded key. Page
	 * 1 replaces topicList; later pages append to it.
	 */
	private void searchTopic(String key) {
		//搜索话题
		StringBuilder urlBuilder = new StringBuilder("http://www.sports-app.example/searchTopicAPI?");
		urlBuilder.append("sort=distance");
		urlBuilder.append("&lnt=" + BaseApplication.sAccount.getLnt());
		urlBuilder.append("&lat=" + BaseApplication.sAccount.getLat());
		urlBuilder.append("&pageno=" + topicPage);
		try {
			// URLEncoder applies form encoding, so "a b" becomes "a+b".
			// UnsupportedEncodingException arises only for an unknown charset name, and in that
			// case the name parameter is left off.
			urlBuilder.append("&name=" + URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestClient<GroupTopic> loginReq=new RequestClient<GroupTopic>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupTopic>() {

			@Override
			public void onLoadComplete(GroupTopic baseResponse) {
				if(baseResponse.isSuccess()) {
					topicListView.stopLoadMore();
					
					// Any successful reply, even an empty one, switches from the kind picker to
					// the result tabs and pager.
					showResultListView();
					
					// Page 1 replaces whatever the list holds; later pages append.
					if(topicPage==1){
						topicList.clear();
					}
					List<Topic> result=baseResponse.getResult();
					// A null or empty result ends paging and shows a not-found message naming key;
					// the count text is not set on this path.
					if(result==null||result.size()==0) {
						topicListView.setPullLoadEnable(false);
						topicReusltTxt.setText("哦豁！没有找到"+key+"相关的话题");
						topicReusltTxt.setTextColor(getResources().getColor(R.color.search_null_text));
						return ;
					}
					
					// A page under 10 items is taken as the last one. For example, 7 items turns
					// load-more off, while 10 turns it on so the list can ask for the next page.
					if(result.size()<10){
						topicListView.setPullLoadEnable(false);
					}else{
						topicListView.setPullLoadEnable(true);
					}
					
					topicList.addAll(result);
					
					topicAdapter.notifyDataSetChanged();
					
					// Shows getTotal from the reply rather than topicList.size().
					topicReusltTxt.setText("找到"+baseResponse.getTotal()+"个结果");
				}else{
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				// Only ends the load-more state; the list and topicPage are left as they were.
				topicListView.stopLoadMore();
			}
		});
		// Passes the context, a loading message, the URL and the response class matching the
		// listener's type.
		loginReq.executeGet(this, "加载中...", urlBuilder.toString(), GroupTopic.class);
	}
	
	/**
	 * Same flow as searchTopic against the team endpoint, paged by groupPage and filling
	 * groupList.
	 */
	private void searchGroup(String key) {
        //搜索群组
        StringBuilder urlBuilder = new StringBuilder("http://www.sports-app.example/SearchTeamAPI?");
        urlBuilder.append("sort=distance");
        urlBuilder.append("&lnt=" + BaseApplication.sAccount.getLnt());
        urlBuilder.append("&lat=" + BaseApplication.sAccount.getLat());
        urlBuilder.append("&pageno=" + groupPage);
		try {
			urlBuilder.append("&name=" + URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestClient<GroupListResponse> loginReq=new RequestClient<GroupListResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupListResponse>() {

			@Override
			public void onLoadComplete(GroupListResponse baseResponse) {
				if(baseResponse.isSuccess()) {
					groupListView.stopLoadMore();
					
					showResultListView();
					
					if(groupPage==1){
						groupList.clear();
					}
					ArrayList<GroupTeam> result=baseResponse.getResult();
					if(result==null||result.size()==0) {
						groupListView.setPullLoadEnable(false);
						groupReusltTxt.setText("哦豁！没有找到"+key+"相关的群组");
						groupReusltTxt.setTextColor(getResources().getColor(R.color.search_null_text));
						return ;
					}
					
					// Same 10-item threshold decides whether another group page can be requested.
					if(result.size()<10){
						groupListView.setPullLoadEnable(false);
					}else{
						groupListView.setPullLoadEnable(true);
					}
					
					groupList.addAll(result);
					
					groupAdapter.notifyDataSetChanged();
					
					groupReusltTxt.setText("找到"+baseResponse.getTotal()+"个结果");
				}else{
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				groupListView.stopLoadMore();
			}
		});
		loginReq.executeGet(this, "加载中...", urlBuilder.toString(), GroupListResponse.class);
	}
	
	/**
	 * Unlike the other kinds, this sends no coordinates and sorts by id; the rows sit one level
	 * deeper, under getResult().getList().
	 */
	private void searchUser(String key) {
		//搜索用户
		StringBuilder urlBuilder = new StringBuilder("http://www.sports-app.example/SearchUAPI?");
		urlBuilder.append("sort=id");
		urlBuilder.append("&pageno=" + userPage);
		try {
			urlBuilder.append("&name=" + URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestClient<NearListResponse> loginReq=new RequestClient<NearListResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {

			@Override
			public void onLoadComplete(NearListResponse baseResponse) {
				if(baseResponse.isSuccess()) {
					userListView.stopLoadMore();
					
					showResultListView();
					
					if(userPage==1){
						userList.clear();
					}
					// This reads getResult() before any null check, so only the inner list is
					// checked for null or empty.
					ArrayList<NUser> result=baseResponse.getResult().getList();
					if(result==null||result.size()==0) {
						userListView.setPullLoadEnable(false);
						userReusltTxt.setText("哦豁！没有找到"+key+"相关的人");
						userReusltTxt.setTextColor(getResources().getColor(R.color.search_null_text));
						return ;
					}
					
					if(result.size()<10){
						userListView.setPullLoadEnable(false);
					}else{
						userListView.setPullLoadEnable(true);
					}
					
					userList.addAll(result);
					
					userAdapter.notifyDataSetChanged();
					
					userReusltTxt.setText("找到"+baseResponse.getTotal()+"个结果");
				}else{
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				userListView.stopLoadMore();
			}
		});
		loginReq.executeGet(this, "加载中...", urlBuilder.toString(), NearListResponse.class);
	}

	/**
	 * Same flow, with pageno placed first in the query; rows come from getResult().getActions().
	 */
	private void searchAction(String key) {
		//搜索活动
		StringBuilder urlBuilder = new StringBuilder("http://www.sports-app.example/SearchAAPI?");
		urlBuilder.append("pageno=" + actionPage);
		urlBuilder.append("&" + "sort=distance");
		urlBuilder.append("&lnt=" + BaseApplication.sAccount.getLnt());
		urlBuilder.append("&lat=" + BaseApplication.sAccount.getLat());
		try {
			urlBuilder.append("&name=" + URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestClient<ActionListResponse> loginReq=new RequestClient<ActionListResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionListResponse>() {

			@Override
			public void onLoadComplete(ActionListResponse baseResponse) {
				if(baseResponse.isSuccess()) {
					actionListView.stopLoadMore();
					
					showResultListView();
					
					if(actionPage==1){
						actionList.clear();
					}
					ArrayList<ActionItemAction> result=baseResponse.getResult().getActions();
					if(result==null||result.size()==0) {
						actionListView.setPullLoadEnable(false);
						actionReusltTxt.setText("哦豁！没有找到"+key+"相关的活动");
						actionReusltTxt.setTextColor(getResources().getColor(R.color.search_null_text));
						return ;
					}
					
					// Same 10-item threshold as the other kinds.
					if(result.size()<10){
						actionListView.setPullLoadEnable(false);
					}else{
						actionListView.setPullLoadEnable(true);
					}
					
					actionList.addAll(result);
					
					actionAdapter.notifyDataSetChanged();
					
					actionReusltTxt.setText("找到"+baseResponse.getTotal()+"个结果");
				}else{
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				actionListView.stopLoadMore();
			}
		});
		loginReq.executeGet(this, "加载中...", urlBuilder.toString(), ActionListResponse.class);
	}
	
	/**
	 * Called on every successful reply. selectKindLayout is hidden only here, and nothing in this
	 * class shows it again.
	 */
	private void showResultListView() {
		selectKindLayout.setVisibility(View.GONE);
		serchTabLayout.setVisibility(View.VISIBLE);
		serchTabDivider.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
	}

	/**
	 * Serves the four prebuilt pages from the activity's mListViews list, using each view itself
	 * as the page key.
	 */
	private class SearchPagerAdapter extends PagerAdapter{

		private List<View> mListViews;
		
		public SearchPagerAdapter(List<View> mListViews) {
			this.mListViews=mListViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in mListViews, and instantiateItem re-adds it later
			// with its rows intact.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view as the key object, which isViewFromObject then matches by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		
		@Override
		public int getCount() {
			return mListViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A plain identity check is enough because instantiateItem returns the page view
			// itself as the key.
			return arg0 == arg1;
		}
	}
	
	/**
	 * Fields below are assigned during onCreate by initVIew and the four init list methods.
	 */
	private SearchPagerAdapter adapter;
	private ViewPager pager;
	private ArrayList<View> mListViews;
	private ImageView actionImg;
	private TextView actionTxt;
	private ImageView groupImg;
	private TextView groupTxt;
	private ImageView userImg;
	private TextView userTxt;
	private ImageView topicImg;
	private TextView topicTxt;
	private TextView actionReusltTxt;
	private TextView groupReusltTxt;
	private TextView userReusltTxt;
	private TextView topicReusltTxt;
}
