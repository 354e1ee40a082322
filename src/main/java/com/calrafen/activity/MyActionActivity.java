/*
 * Lists activities for a user: those joined (type "1") or those started (type "3"), chosen by the
 * launching intent's extras. onCreate runs init, which reads the extras and wires the XListView,
 * adapter and click handlers, then calls getData for the first page. getData builds the query URL
 * from type, pageno, nick and id. When the response arrives, it merges the page into resultList,
 * which the FindAdapter shares, and onLoadEnd resets the pull indicators. Pull-to-refresh resets
 * pageno to 1 and load-more increments it, and both then call getData again.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.FindAdapter;
import com.calrafen.entity.Account;
import com.calrafen.entity.ActionItemAction;
import com.calrafen.entity.ActionListResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyActionActivity extends BaseActivity {
	TextView backButton;
	TextView title;
	XListView listView;
	List<Map<String, Object>> list;
	FindAdapter adapter;
	View noDataView;
	HttpUtil httpUtil=HttpUtil.getInstance();
	String type="";
	String nick="";
	Runnable runnable;
	ThreadManage tm=ThreadManage.getInstance();
	/**
	 * Page number requested by getData; it starts at 1, is reset to 1 on refresh and is
	 * incremented on load-more.
	 */
	private int pageno=1;
	private long id;
	private boolean other=false;
	
	/**
	 * Backing list shared with the adapter; it is cleared or appended in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private ArrayList<ActionItemAction> resultList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature is requested before setContentView and its layout is set after
		// it, as Window requires. init must run before getData because getData reads type, nick
		// and id and uses listView.
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_action_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
		showProgress("加载中...");
		getData();
	}
	@Override
	public String getActivityName() {
		return "我的-我的活动";
	}
	private void getData(){
		
		// Only types "1" and "3" add query parameters; any other type requests the bare URL ending
		// in "?".
		StringBuilder urlBuilder = new StringBuilder("http://www.sportsapp.example/SearchAAPI?");
		
		if ("1".equals(type)) {
			urlBuilder.append("sort=uptime");
			urlBuilder.append("&pageno="+pageno);
			urlBuilder.append("&addnick="+nick);
			urlBuilder.append("&v=2");
		}else if ("3".equals(type)) {
			urlBuilder.append("sort=uptime");
			urlBuilder.append("&pageno="+pageno);
			urlBuilder.append("&cuserid="+id);
			urlBuilder.append("&v=2");
		}

		RequestClient<ActionListResponse> loginReq = new RequestClient<ActionListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionListResponse>() {
			@Override
			public void onLoadComplete(ActionListResponse baseResponse) {
				// Runs on every response and on network error, so the progress display and the
				// pull headers are dismissed either way.
				onLoadEnd();
				if (baseResponse.isSuccess()) {
					ArrayList<ActionItemAction> actions = baseResponse.getResult().getActions();
					if(actions!=null&&actions.size()>0){
						// A page of fewer than ten items is taken as the last, so load-more is
						// turned off; for example, 7 items disable it and 10 keep it on.
						if (actions.size()<10) {
							listView.setPullLoadEnable(false);
						}else {
							listView.setPullLoadEnable(true);
						}
						// Page 1 replaces the list so a refresh does not duplicate rows; later
						// pages append.
						if(pageno==1){
							resultList.clear();
						}
						resultList.addAll(actions);
						if (noDataView.getVisibility()==View.VISIBLE) {
							noDataView.setVisibility(View.GONE);
						}
						if (listView.getVisibility()==View.GONE) {
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}else{
						listView.setPullLoadEnable(false);
						// An empty page after earlier pages only ends paging; the no-data view
						// appears only when nothing has been loaded at all.
						if (resultList.size()<=0) {
							if (listView.getVisibility()==View.VISIBLE) {
								listView.setVisibility(View.GONE);
							}
							if (noDataView.getVisibility()==View.GONE) {
								noDataView.setVisibility(View.VISIBLE);
							}
						}else {
							if (listView.getVisibility()==View.GONE) {
								listView.setVisibility(View.VISIBLE);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}else {
					showToast(baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				onLoadEnd();
			}
		});
		loginReq.executeGet(this, "加载中...",urlBuilder.toString(),ActionListResponse.class);
		
	}
	private void init() {
		other=getIntent().getBooleanExtra("other", false);
		type=getIntent().getStringExtra("type");
		id=getIntent().getLongExtra("id", 0);
		nick=httpUtil.dataOrNull(getIntent().getStringExtra("nick"));
		backButton=(TextView)findViewById(R.id.back_btn);
		title=(TextView)findViewById(R.id.title);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		if ("1".equals(type)) {
			title.setText("报名的活动");
		}else if ("3".equals(type)) {
			title.setText("发起的活动");
		}
		Account account=BaseApplication.sAccount;
		// A missing id extra reads as 0 and falls back to the logged-in user's id; an empty nick
		// likewise falls back to the account's mobile.
		if(id==0){
			id=account.getUserid();
		}
		if("".equals(nick)){
			nick=account.getMobile();
		}
		
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		noDataView=findViewById(R.id.no_data_view);
		((ImageView)noDataView.findViewById(R.id.no_data_ima)).setImageResource(R.drawable.ball0);
		TextView textView=(TextView)noDataView.findViewById(R.id.no_data_text);
		if ("1".equals(type)) {
			textView.setText("你还没有报名活动.");
		}else if ("3".equals(type)) {
			textView.setText("你还没有发起活动");
		}
		
		resultList=new ArrayList<ActionItemAction>();
		listView=(XListView)findViewById(R.id.my_action_listView);
		// Load-more stays off until a page of ten or more items arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageno=1;
				getData();
			}
			
			@Override
			public void onLoadMore() {
				pageno++;
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one, so position arg2 maps to resultList index
				// arg2-1. A click on an empty list, or at the position one past the last item, is
				// ignored.
				if(resultList.size()==0||resultList.size()==arg2-1){
					return ;
				}
				long aId=resultList.get(arg2-1).getId();
				Intent intent=new Intent(MyActionActivity.this, FindItemActivity.class);
				Bundle bundle=new Bundle();
				bundle.putLong("aId", aId);
				if ("1".equals(type)) {
				}else if ("3".equals(type)) {
					// The "my" extra, carrying the same id as a string, is added only for started
					// activities when other is false.
					if (!other) {
						bundle.putString("my", String.valueOf(aId));
					}
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		adapter=new FindAdapter(this,resultList);
		listView.setAdapter(adapter);
	}
	
	private void onLoadEnd() {
		disProgress();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	/**
	 * Builds the last-refresh label shown by the list, formatted as month-day hour:minute.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
