/*
 * Shows a paged list of nearby coaches and opens CoachInfoActivity for the tapped one. loadData
 * requests the next page of users with usertype 1, within distance 1000 of the account's stored
 * location, sorted by distance, 10 per page. A refresh resets paging so page 1 replaces the list,
 * while load-more appends. mPageIndex is advanced before each request and rolled back on failure,
 * so a retry asks for the same page.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.adapter.CoachAdapter;
import com.calrafen.my.entity.Coach;
import com.calrafen.my.entity.GetCoachListResponse;
import com.calrafen.view.xlistview.XListView;

import org.apache.log4j.Logger;

public class CoachListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {
	private XListView mLvCoach;
	private CoachAdapter mAdapter;
	private final Logger mLogger = Logger.getLogger(getClass());
	/**
	 * Number of the last page requested; it is 0 before any load.
	 */
	private int mPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_list);
		initView();
		mLvCoach.autoRefresh();
		loadData();
	}

	@Override
	public String getActivityName() {
		return "教练列表";
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);

		mLvCoach = (XListView)findViewById(R.id.lv_coach);
		mLvCoach.setOnItemClickListener(this);
		mLvCoach.setPullRefreshEnable(true);
		mLvCoach.setPullLoadEnable(false);
		mLvCoach.setRefreshTimeKey("30");
		mLvCoach.setXListViewListener(this);
		mAdapter = new CoachAdapter(this);
		mLvCoach.setAdapter(mAdapter);
		// The adapter needs the list's width, which is known only after layout, so the listener
		// runs once and then removes itself.
		ViewTreeObserver observer = mLvCoach.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					mAdapter.setWidth(mLvCoach.getWidth());
					ViewTreeObserver observer = mLvCoach.getViewTreeObserver();
					if (observer != null) {
						observer.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	private void loadData() {
		// Incremented before the request so the URL carries the new page number; after a refresh
		// it goes 0 → 1.
		mPageIndex ++;
		Account account = LoginInfo.getInstance().getAccount(this);
        StringBuilder builder = new StringBuilder("http://www.coach-service.example/SearchUAPI?");
        builder.append("d=1000&sort=distance&lnt=").append(account.getLnt()).append("&lat=").append(account.getLat())
                .append("&usertype=1").append("&pageno=").append(mPageIndex).append("&num=").append(10);
		RequestClient<GetCoachListResponse> request = new RequestClient<>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GetCoachListResponse>() {
            @Override
            public void onLoadComplete(GetCoachListResponse baseResponse) {
                if (baseResponse.isSuccess() && baseResponse.result != null) {
                    // Page 1 means a refresh, so old rows are cleared before the new ones are
                    // appended.
                    if (mPageIndex == 1) {
                        mAdapter.getDataList().clear();
                    }
                    mAdapter.appendData(baseResponse.result.list);
                    // A full page of 10 allows another load-more, while a shorter or null page
                    // ends paging; e.g. page 2 returning 4 items disables it.
                    if (baseResponse.result.list != null && baseResponse.result.list.size() >= 10) {
                        mLvCoach.setPullLoadEnable(true);
                        onListLoaded();
                    } else {
                        mLvCoach.setPullLoadEnable(false);
                        onListLoaded();
                    }
                } else {
                    // Rolling back keeps the number at the last page that loaded, so the next
                    // load-more asks for the failed page again.
                    mPageIndex --;
                    showToast(R.string.load_coach_list_failed);
                    onListLoaded();
                }
            }

            @Override
            public void onNetworkError() {
                mPageIndex --;
                showToast(R.string.network_error);
                mLogger.error("Error network access:http://www.coach-service.example/coachViewAPI?");
                onListLoaded();
            }
        });
        request.executeGet(this, getString(R.string.loading), builder.toString(), GetCoachListResponse.class);
	}

	private void onListLoaded() {
		mLvCoach.stopRefresh();
		mLvCoach.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mPageIndex = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Guard so the next request never asks for page 0 or below: from -1 it resets to 0, and
		// loadData then asks for page 1.
		if (mPageIndex < 0) {
			mPageIndex = 0;
		}
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "enter_coa_list_item");
		Intent intent = new Intent(this, CoachInfoActivity.class);
		// The tapped position is shifted down by one before the adapter lookup. The "from" extra
		// hides the coach-list link on the detail page.
		intent.putExtra("userId", mAdapter.getItem(position - 1).id);
		intent.putExtra("from", "coachList");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
