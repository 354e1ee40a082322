/*
 * Shows a paged list of fans for a given user id, or for the logged-in account, fetched from a web
 * API, and opens a fan's profile when tapped. onCreate builds the views and listeners in init,
 * then calls getData and starts the list's auto refresh. Pull-to-refresh resets mPageno to 1 and
 * load-more increments it; both are skipped while isLoading is set. getData sets isLoading and
 * builds the query from mPageno and the user id. Its callbacks call onLoadEnd, which clears the
 * flag and stops the list's indicators, then merge the response into mList, which the adapter
 * shares.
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
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.adapter.FriendsAdapter;
import com.calrafen.my.entity.FriendsDetail;
import com.calrafen.my.entity.MyFriendsResponse;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝
 * 
 * @ClassName: MyFriendsActivity
 * 
 */
public class MyFriendsActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mBackView;
	/**
	 * Set by getData and cleared in onLoadEnd on success, server failure or network error; pull
	 * and load-more listeners do nothing while it is set.
	 */
	private boolean isLoading;
	private XListView mListView;
	private FriendsAdapter mAdapter;
	private ArrayList<FriendsDetail> mList;
	/**
	 * One-based page number sent as pageno; the value 1 also tells the response handler to replace
	 * the list rather than append.
	 */
	private int mPageno = 1;
	private View mNoDataView;
	/**
	 * Zero or negative means the request falls back to the logged-in account's user id.
	 */
	private long mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends);
		init();
		getData();
		mListView.autoRefresh();
	}

	@Override
	public String getActivityName() {
		return "我-我的粉丝";
	}

	private void init() {
		// Defaults to 0 when the caller supplied no "userId" extra, selecting the logged-in user.
		mUserId = getIntent().getLongExtra("userId", 0);

		mBackView = (LinearLayout) findViewById(R.id.my_friends_back_lay);
		mListView = (XListView) findViewById(R.id.my_friends_listview);

		mBackView.setOnClickListener(this);
		mList = new ArrayList<FriendsDetail>();
		// The adapter holds this same list instance, so adding or clearing mList and then calling
		// notifyDataSetChanged updates the display.
		mAdapter = new FriendsAdapter(this, mList);

		mNoDataView = findViewById(R.id.no_data_view);
		((ImageView) mNoDataView.findViewById(R.id.no_data_ima))
				.setImageResource(R.drawable.ball3);
		((TextView) mNoDataView.findViewById(R.id.no_data_text))
				.setText("还没有人关注你.");

		mListView.setPullRefreshEnable(true);
		// Disabled later once a page returns fewer than 10 items or none.
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTimeKey("7");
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
				// Position 0 is the list header, so item positions are shifted by one; position
				// size+1 is the footer and is rejected too. With 5 fans, positions 1 to 5 map to
				// indexes 0 to 4, and position 6 returns early.
				if (mList.size() == 0 || position == 0 || mList.size() == position - 1) {
					return;
				}

				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"friends_click_detail");

				// Takes the tapped fan's id and passes it as the long extra "userId" to the
				// profile screen.
				long aId = mList.get(position - 1).getMyuserid();

				Intent intent = new Intent(MyFriendsActivity.this,
						UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", aId);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		isLoading = true;

		StringBuilder urlBuilder = new StringBuilder(
				"http://www.sportsapp.example/myFriendsAPI?");
		urlBuilder.append("pageno=");
		urlBuilder.append(mPageno);
		urlBuilder.append("&userid=");
		// A positive id from the intent wins; otherwise the stored account's id is sent.
		urlBuilder.append(mUserId > 0 ? mUserId : LoginInfo.getInstance()
				.getAccount(this).getUserid());

		RequestClient<MyFriendsResponse> loginReq = new RequestClient<MyFriendsResponse>();
		loginReq.setUseProgress(false);
		loginReq
				.setOnLoadCompleteListener(new OnLoadCompleteListener<MyFriendsResponse>() {

					@Override
					public void onLoadComplete(MyFriendsResponse baseResponse) {
						// Runs before the success check, so indicators stop and isLoading clears
						// even when the server reports failure.
						onLoadEnd(mListView);
						if (baseResponse.isSuccess()) {
							List<FriendsDetail> result = baseResponse
									.getResult();
							// Refresh clears the old rows first, so page 1 replaces the list
							// instead of duplicating it.
							if (mPageno == 1) {
								mList.clear();
							}
							if (result != null && result.size() > 0) {
								mList.addAll(result);
								// A short page counts as the last one: if page 2 returns 7 items,
								// they are appended and load-more is turned off.
								if (result.size() < 10) {
									mListView.setPullLoadEnable(false);
								}
							} else {
								mListView.setPullLoadEnable(false);
							}

							mAdapter.notifyDataSetChanged();
							// The empty-state view and the list are swapped so exactly one is
							// visible.
							if (mList.size() > 0) {
								mNoDataView.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							} else {
								mNoDataView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
						} else {
							// On failure the list is left unchanged and the server's info text is
							// shown.
							ToastUtil.showLongMessage(MyFriendsActivity.this,
									baseResponse.getInfo());
						}
					}

					@Override
					public void onNetworkError() {
						onLoadEnd(mListView);
					}
				});
		loginReq.executeGet(this, "加载中...", urlBuilder.toString(),
				MyFriendsResponse.class);
	}

	/**
	 * Shared end step for every request outcome, keeping isLoading and the list indicators in step
	 * with the network state.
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
		case R.id.my_friends_back_lay:
			finish();
			break;

		default:
			break;
		}
	}

}
