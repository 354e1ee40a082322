/*
 * Shows the groups a user has created or joined, fetched from the server by user id and listed in
 * a pull-to-refresh list; tapping a row opens the group chat for that group. onCreate reads the
 * user id, builds the views and makes the first request with a progress indicator. Later refreshes
 * reset pageno to 1 and request again without one. Each response merges the two group lists into
 * resultList, which the adapter shares, so the adapter is notified after every change.
 */
package com.calrafen.disconver.activity;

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
import com.calrafen.disconver.adapter.GroupAdapter;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.entity.MyGroupListResponse;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GroupViewActivity extends BaseActivity implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private XListView listView;
	/**
	 * Page counter read in the response handler: 1 means the rows are replaced, anything higher
	 * means new rows are appended.
	 */
	private int pageno = 1;
	/**
	 * Backing list handed to the adapter at construction; it is changed in place and never
	 * reassigned, so the adapter keeps seeing the same data.
	 */
	private ArrayList<GroupTeam> resultList;
	private GroupAdapter adapter;
	private String userid;
	private View noDataView;

	public static final String INTENT_USER_ID = "intent_user_id";

	@Override
	public String getActivityName() {
		return "我-加入群组";
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_view);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);

		// A missing extra yields 0, so the request then carries userid=0.
		userid = String.valueOf(getIntent().getLongExtra(INTENT_USER_ID, 0));

		initView();
		getDataFromServer(true);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("加入群组");
		((TextView) findViewById(R.id.back_btn))
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.back_jiantou, 0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(this);

		noDataView = findViewById(R.id.no_data_view);
		((ImageView) findViewById(R.id.no_data_ima))
				.setImageResource(R.drawable.ball3);
		((TextView) findViewById(R.id.no_data_text)).setText("还未加入群组");

		listView = (XListView) findViewById(R.id.group_view_listview);
		// Only pull-to-refresh is offered here; the load-more footer is switched off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTimeKey("20");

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
				pageno += 1;
				getDataFromServer(false);
			}
		});
	}

	/**
	 * Sends a GET whose only parameter is the user id; isShowProgress is true only for the first
	 * load from onCreate and false for list-driven refreshes.
	 */
	private void getDataFromServer(boolean isShowProgress) {
		String param = "userid=" + userid;

		RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
		loginReq.setUseProgress(isShowProgress);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyGroupListResponse>() {
			@Override
			public void onLoadComplete(MyGroupListResponse r) {
				// Stopping both indicators first means the list's spinners end whatever the
				// outcome, including an unsuccessful response.
				onLoadEnd();
				if (r.isSuccess()) {
					List<GroupTeam> mycreate = r.getResult().getMycreate();
					List<GroupTeam> myjion = r.getResult().getMyjion();
					// Created groups come before joined ones, and either list may be null and is
					// then skipped. For example, 2 created and 3 joined give 5 rows, with the
					// created ones at indices 0 and 1.
					ArrayList<GroupTeam> result = new ArrayList<GroupTeam>();
					if (mycreate != null)
						result.addAll(mycreate);
					if (myjion != null)
						result.addAll(myjion);
					if (result != null && result.size() > 0) {
						// Page 1 replaces the earlier rows so that a refresh does not duplicate
						// them.
						if (pageno == 1)
							resultList.clear();
						resultList.addAll(result);
						adapter.notifyDataSetChanged();
					} else {
						// An empty answer with nothing shown swaps the list for the no-data view;
						// with rows already shown, it only reports that there is nothing more.
						if (resultList.size() == 0) {
							noDataView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							showMessage(R.string.no_more);
						}
					}
				} else {
					showLongMessage(r.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				// On a network error only the indicators stop; rows already shown stay as they
				// are.
				onLoadEnd();
			}
		});
		loginReq.executeGet(this, "加载中...", "http://www.sportsapp.example/oneTeamAPI?" + param,
				MyGroupListResponse.class);
	}

	private void onLoadEnd() {
		listView.stopRefresh();
		listView.stopLoadMore();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of resultList indices, so position 1 opens
		// resultList.get(0).
		if (resultList.size() != 0 && resultList.size() != (position - 1)) {
			Intent intent = new Intent(this, GroupChatActivity.class);
			intent.putExtra("groupTeam", resultList.get(position - 1));
			startActivity(intent);
		}
	}

}
