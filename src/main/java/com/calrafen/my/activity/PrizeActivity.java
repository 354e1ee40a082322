/*
 * Shows the prizes a user can exchange, fetched by a GET request on every resume and on each
 * pull-to-refresh. The mIsLoadding flag keeps requests from overlapping: getData sets it when a
 * request starts, and onLoadEnd clears it after success, failure or a network error. mList is the
 * list shared with the adapter; each successful response clears and refills it. A header view
 * above the list shows the user's score text, and an empty-state view replaces the list when there
 * are no items.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.my.adapter.PrizeAdapter;
import com.calrafen.my.entity.PrizeDetail;
import com.calrafen.my.entity.PrizeResponse;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class PrizeActivity extends BaseActivity implements View.OnClickListener {

	private XListView mListview;
	private List<PrizeDetail> mList;
	private PrizeAdapter mAdapter;
	private View mNoDataView;
	private TextView mMyPercentView;
	
	/**
	 * Set in getData and cleared only in onLoadEnd, so while it is true further refresh or resume
	 * calls send no request.
	 */
	private boolean mIsLoadding = false;

	@Override
	public String getActivityName() {
		return "我-兑换奖品";
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_prize);
		initView();
	}
	
	/**
	 * Reloading here refreshes the list and score each time the screen returns, e.g. after
	 * PrizeInfo has saved a reduced score.
	 */
	@Override protected void onResume() {
		super.onResume();
		getData();
	}
	
	private void getData() {
		if(!mIsLoadding) {
			mListview.autoRefresh();
			mIsLoadding = true;
			StringBuilder urlBuilder = new StringBuilder("http://www.sportsclub.example/productV2API");
			RequestClient<PrizeResponse> loginReq = new RequestClient<PrizeResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<PrizeResponse>(){
				@Override public void onLoadComplete(PrizeResponse baseResponse) {
					// Runs before the response is checked, so the flag is cleared and the refresh
					// indicators stop on both success and failure.
					onLoadEnd(mListview);
					if(baseResponse.isSuccess() && baseResponse.result != null) {
						int fcount = baseResponse.result.fcount;
						mMyPercentView.setText(String.valueOf(fcount));
						List<PrizeDetail> result = baseResponse.result.list;
						Account curAccount = LoginInfo.getInstance().getAccount(PrizeActivity.this);
						mMyPercentView.setText(curAccount.getRscore());
						mList.clear();
						mList.addAll(result);
						mAdapter.notifyDataSetChanged();
						// An empty result hides the list and shows the empty-state view instead.
						if(mList.size() > 0) {
							mListview.setVisibility(View.VISIBLE);
							mNoDataView.setVisibility(View.GONE);
						} else {
							mListview.setVisibility(View.GONE);
							mNoDataView.setVisibility(View.VISIBLE);
						}
					} else {
						// On a failed response the server's message is shown and the current list
						// is left as it was.
						showToast(baseResponse.getInfo());
					}
				}

				// A network error only ends the loading state and leaves the list unchanged.
				@Override public void onNetworkError() {
					onLoadEnd(mListview);
				}
			});
			loginReq.executeGet(this, "加载中...", urlBuilder.toString(), PrizeResponse.class);
		}
	}

	private void initView() {
		findViewById(R.id.prize_back_layout).setOnClickListener(this);
		findViewById(R.id.prize_chat).setOnClickListener(this);
		mNoDataView = findViewById(R.id.no_data_view);
		((TextView)mNoDataView.findViewById(R.id.no_data_text)).setText("没有可以兑换的奖品!");
		((ImageView)mNoDataView.findViewById(R.id.no_data_ima)).setImageResource(R.drawable.ball5);
		// The header is inflated without a parent and is only attached when addHeaderView is
		// called below.
		View view = getLayoutInflater().inflate(R.layout.prize_top_view, null);
		mMyPercentView = (TextView) view.findViewById(R.id.prize_percent_text);
		mListview = (XListView) findViewById(R.id.prize_listview);
		mListview.setRefreshTimeKey("4");
		mList = new ArrayList<PrizeDetail>();
		mAdapter = new PrizeAdapter(this, mList);
		// The header is added before setAdapter, as older ListView versions require.
		mListview.addHeaderView(view);
		// Loading more is disabled, so the onLoadMore callback below is left empty.
		mListview.setPullLoadEnable(false);
		mListview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override public void onLoadMore() {}
		});
		
		mListview.setAdapter(mAdapter);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// A 40 dp blank footer converted to pixels; with sDensity 2.0 it is 80 px tall.
		params.height = (int) (40 * BaseApplication.sDensity);
		View viewNull = new View(this);
		viewNull.setLayoutParams(params);
		mListview.addFooterView(viewNull);

	}
	
	/**
	 * Shared end step for every load outcome: it clears the loading flag, dismisses any progress
	 * dialog and stops both list indicators.
	 */
	private void onLoadEnd(XListView listView) {
		mIsLoadding = false;
		disProgress();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.prize_back_layout:
				finish();
				break;
			case R.id.prize_chat:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "prize_chat");	
				Intent intent = new Intent(this, SingleChatActivity.class);
				intent.putExtra("userId", "2");
				startActivity(intent);
				break;
			default:
				break;
			}
	}
}
