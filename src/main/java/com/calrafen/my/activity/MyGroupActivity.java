/*
 * Loads the current account's groups from a team API, merges the created and joined groups into
 * one list shown by a GroupAdapter, and opens a group chat on tap. getData runs on every onResume,
 * so returning from a chat reloads the data; it first starts the list's refresh indicator.
 * Pull-to-refresh also calls getData. Load-more is disabled and the request sends no page, so each
 * response replaces the whole list. mNearList is shared with the adapter, and onLoadEnd stops the
 * indicators whether the request succeeds or fails.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.GroupAdapter;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.entity.MyGroupListResponse;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组
 * 
 * @ClassName: MyGroupActivity
 * 
 */
public class MyGroupActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mBackView;

	/**
	 * Backing list owned by this activity and shared with mNearAdapter; it is rebuilt from scratch
	 * on each successful response.
	 */
	private ArrayList<GroupTeam> mNearList;
	private GroupAdapter mNearAdapter;
	private int mPageno = 1;
	private XListView mListView;
	private boolean isLoading;
	private View mNoDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	public String getActivityName() {
		return "我-我的群组";
	}

	private void init() {

		mBackView = (LinearLayout) findViewById(R.id.my_group_back_lay);
		mListView = (XListView) findViewById(R.id.my_group_listview);

		mNoDataView = findViewById(R.id.no_data_view);
		((ImageView) mNoDataView.findViewById(R.id.no_data_ima))
				.setImageResource(R.drawable.ball1);
		((TextView) mNoDataView.findViewById(R.id.no_data_text))
				.setText("你还没有创建或者加入群组哦");
		
		mBackView.setOnClickListener(this);
		mNearList = new ArrayList<GroupTeam>();
		mNearAdapter = new GroupAdapter(this, mNearList);
		mNearAdapter.setSort("my");
		mListView.setPullRefreshEnable(true);
		// Load-more stays off because the API returns all groups in one response.
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTimeKey("6");
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if (!isLoading) {
					mPageno = 1;
					getData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					mPageno++;
					getData();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips the header at position 0 and the footer at position size+1; position 1
				// opens the group at index 0.
				if (mNearList.size() == 0 || position == 0
						|| mNearList.size() == position - 1) {
					return;
				}

				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"group_click_near_detail");

				Intent intent = new Intent(MyGroupActivity.this,
						GroupChatActivity.class);
				// The GroupTeam is sent under "groupTeam"; the cast needs GroupTeam to implement
				// Serializable, or it throws ClassCastException.
				intent.putExtra("groupTeam", (Serializable) mNearList.get(position - 1));
				startActivity(intent);
			}

		});
		mListView.setAdapter(mNearAdapter);
	}

	private void getData() {
		// Shows the pull-down indicator for this request; onLoadEnd stops it when the response or
		// network error arrives.
		mListView.autoRefresh();
		RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
		loginReq.setUseProgress(false);
		loginReq
				.setOnLoadCompleteListener(new OnLoadCompleteListener<MyGroupListResponse>() {

					@Override
					public void onLoadComplete(MyGroupListResponse baseResponse) {
						// Called first so the indicators stop even when the server reports
						// failure.
						onLoadEnd(mListView);
						if (baseResponse.isSuccess()) {
							// getResult() is dereferenced without a check, so a successful
							// response must carry a result object; either group list inside it may
							// be null.
							List<GroupTeam> create = baseResponse.getResult()
									.getMycreate();
							List<GroupTeam> join = baseResponse.getResult()
									.getMyjion();

							// Created groups come first and joined groups follow. With 2 created
							// and 3 joined, the list shows 5 rows in that order.
							ArrayList<GroupTeam> result = new ArrayList<GroupTeam>();
							if (create != null) {
								result.addAll(create);
							}
							if (join != null) {
								result.addAll(join);
							}

							// Clearing before adding makes each load a full replacement, so
							// repeated onResume calls never duplicate rows.
							mNearList.clear();

							if (result != null && result.size() > 0) {
								mNearList.addAll(result);
								mNoDataView.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							} else {
								if (mNearList.size() <= 0) {
									mNoDataView.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}
							}
							mNearAdapter.notifyDataSetChanged();
						} else {
							// On failure the previous rows stay on screen and the server's info
							// message is shown.
							ToastUtil.showLongMessage(MyGroupActivity.this,
									baseResponse.getInfo());
						}
					}

					@Override
					public void onNetworkError() {
						onLoadEnd(mListView);
					}
				});
		// The request carries no query parameters.
		loginReq.executeGet(this, "加载中...", "http://www.sportsapp.example/myTeamAPI",
				MyGroupListResponse.class);
	}

	/**
	 * Common end step for success, failure and network error: it clears the loading flag, hides
	 * the progress and stops both list indicators.
	 */
	private void onLoadEnd(XListView xListView) {
		isLoading = false;
		disProgress();
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_group_back_lay:
			finish();
			break;

		default:
			break;
		}
	}

}
