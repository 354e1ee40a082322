/*
 * Lists the user's groups so that one can be picked as the target. onCreate builds the list and
 * requests the groups once; setData merges created and joined groups into mList and gives their
 * names to the adapter. Tapping a row returns that group's id and name with RESULT_OK and
 * finishes. Pull-to-refresh and load-more are disabled, so only this single load happens.
 */
package com.calrafen.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.calrafen.R;
import com.calrafen.disconver.adapter.AddTopicGroupAdapter;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.entity.MyGroupListResponse;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步到我的群组中
 *
 */
public class AddTopicGroupActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Never changes from 1, so setData always clears mList before filling it.
	 */
	private int mPageno = 1;
	private XListView mListView;
	private AddTopicGroupAdapter mAdapter;
	/**
	 * Holds the groups in the same order as the names given to the adapter, which lets a row
	 * position be mapped back to its group.
	 */
	private List<GroupTeam> mList;
	private View mView;
	
	@Override
	public String getActivityName() {
		return "发话题-我的群组";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		initView();
		getMyGroup();
	}
	
	private void initView() {
		TextView backButton = (TextView) findViewById(R.id.back_btn);
		TextView title = (TextView) findViewById(R.id.title);
		backButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		title.setText("同步到我的群组");
		findViewById(R.id.back_layout).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.listview_listview);
		mView = findViewById(R.id.no_data_view);
		TextView textView = (TextView) mView.findViewById(R.id.no_data_text);
		ImageView imageView = (ImageView) mView.findViewById(R.id.no_data_ima);
		mView.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.ball5);
		textView.setText("你还没有群组哦");
		mList = new ArrayList<GroupTeam> ();
		mAdapter = new AddTopicGroupAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTimeKey("10");
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions are offset by one, so tapped position 1 reads mList index 0.
				intent.putExtra("id", mList.get(position - 1).getId());
				intent.putExtra("name", mList.get(position - 1).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// No view id is handled, so a click on back_layout reaches the default branch and does
		// nothing.
		switch (view.getId()) {
		default:
			break;
		}
	}
	
	private void getMyGroup() {
		RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
		// The progress dialog is off, though onLoadEnd still calls disProgress on every
		// completion.
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<MyGroupListResponse>() {
			public void onLoadComplete(MyGroupListResponse baseResponse) {
				// Runs on both success and network error so the list's refresh and load-more
				// states are always stopped.
				onLoadEnd();
				if (baseResponse.isSuccess()) {
					setData(baseResponse);
				}else{
					ToastUtil.showLongMessage(AddTopicGroupActivity.this, baseResponse.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
				onLoadEnd();
			}
		});
		loginReq.executeGet(this, "加载中...", "http://www.sportapp.example/myTeamAPI",
				MyGroupListResponse.class);
	}
	
	private void setData(MyGroupListResponse baseResponse) {
		if (mPageno == 1) {
			mList.clear();
		}
		// Created groups come first, then joined ones; either list may be null and is then
		// skipped.
		List<GroupTeam> mycreate = baseResponse.getResult().getMycreate();
		List<GroupTeam> myjion = baseResponse.getResult().getMyjion();
		ArrayList<GroupTeam> result = new ArrayList<GroupTeam> ();
		if (mycreate != null) {
			result.addAll(mycreate);
		}
		if (myjion != null) {
			result.addAll(myjion);
		}
		// With no groups the no-data view replaces the list and the adapter keeps whatever it had
		// before.
		if (result != null && result.size() > 0) {
			mList.addAll(result);
			List<String> listNew = new ArrayList<String> ();
			for (GroupTeam gt : mList) {
				listNew.add(gt.getName());
			}
			mAdapter.setData(listNew);
		}else {
			mView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	private void onLoadEnd() {
		disProgress();
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
