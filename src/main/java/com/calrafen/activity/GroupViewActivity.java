/*
 * Shows the groups a user has created or joined, fetched from the server with the user id passed
 * in the intent. onCreate builds the views and makes a first request that shows a progress dialog.
 * After that, only pull-to-refresh sends requests. Each response merges the created and joined
 * lists into resultList, which the adapter shares. When there is nothing to show, a placeholder
 * view replaces the list. Tapping a row opens GroupNameActivity with that group's id.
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
import com.calrafen.R;
import com.calrafen.adapter.GroupAdapter;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.MyGroupListResponse;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private View noDataView;
	private XListView listView;
	public static final String INTENT_USER_ID = "intent_user_id";
	private String userid;
	/**
	 * Page counter. A response that arrives while this is 1 replaces the list contents instead of
	 * appending to them.
	 */
	private int pageno = 1;
	private GroupAdapter adapter;
	/**
	 * The adapter was given this same instance, so it is changed in place and then
	 * notifyDataSetChanged is called. It is never reassigned.
	 */
	private ArrayList<GroupTeam> resultList;
	@Override
	public String getActivityName() {
		return "我-加入群组";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		// A missing extra becomes 0, so the request is then sent with userid "0".
		userid = String.valueOf(getIntent().getLongExtra(INTENT_USER_ID, 0));
		initView();
		getDataFromServer(true);
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("加入群组");
		((TextView)findViewById(R.id.back_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou,0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(this);
		noDataView = findViewById(R.id.no_data_view);
		((ImageView)findViewById(R.id.no_data_ima)).setImageResource(R.drawable.ball3);
		((TextView)findViewById(R.id.no_data_text)).setText("还未加入群组");
		listView = (XListView) findViewById(R.id.group_view_listview);
		// Load-more is off, so onRefresh is the only pull path that can reach the server.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		resultList = new ArrayList<GroupTeam>();
		adapter = new GroupAdapter(this, resultList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageno = 1;
				getDataFromServer(false);
			}

			@Override
			public void onLoadMore() {
				pageno++;
				getDataFromServer(false);
			}
		});
	}
	
	
	/**
	 * isShowProgress is true only for the first load from onCreate. Refreshes rely on the list's
	 * own refresh header instead.
	 */
	private void getDataFromServer(final boolean isShowProgress) {
		String params = "userid="+userid;
		RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyGroupListResponse>() {
					@Override
					public void onLoadComplete(MyGroupListResponse baseResponse) {
						// Runs on success and on network error alike, so the refresh spinner never
						// stays stuck.
						onLoadEnd();
						if (baseResponse.isSuccess()) {
							List<GroupTeam> mycreate = baseResponse.getResult().getMycreate();
							List<GroupTeam> myjion = baseResponse.getResult().getMyjion();
							// Created groups come first, then joined ones. A null list from the
							// server is skipped rather than added.
							ArrayList<GroupTeam> result = new ArrayList<GroupTeam>();
							if(mycreate != null){
								result.addAll(mycreate);
							}
							if(myjion != null){
								result.addAll(myjion);
							}
							if (result != null && result.size() > 0) {
								// A refresh resets pageno to 1, so old rows are cleared first and
								// are not duplicated.
								if (pageno == 1) {
									resultList.clear();
								}
								resultList.addAll(result);
								adapter.notifyDataSetChanged();
							} else {
								// With no rows at all, the list is hidden and the placeholder is
								// shown. With earlier rows still present, only a "no more" message
								// appears.
								if (resultList.size() == 0)	{
									//没有数据
									noDataView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else{
									//没有更多
									showMessage(R.string.no_more);
								}
							}
						} else {
							showLongMessage(baseResponse.getInfo());
						}
					}

					@Override
					public void onNetworkError() {
						onLoadEnd();
					}
				});
		loginReq.executeGet(this, "加载中...", "http://www.api-host.example/oneTeamAPI?" + params, MyGroupListResponse.class);
	}

	private void onLoadEnd() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the refresh header with the current time in month-day hour:minute form, using the
		// China locale.
		listView.setRefreshTime(getTime());
	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count one row before the data, so the data index is position-1. Clicks with no
		// data, or on the row just past the last item, are ignored.
		if(resultList.size()==0||resultList.size()==position-1){
			return;
		}
		long aId = resultList.get(position-1).getId();
		Intent intent = new Intent(GroupViewActivity.this,GroupNameActivity.class);
		Bundle bundle =new Bundle();
		// The receiving activity reads the group id under the key "aId".
		bundle.putLong("aId", aId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
