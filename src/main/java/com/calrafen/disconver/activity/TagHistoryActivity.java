/*
 * Shows the list of users who have tagged or rated the user whose id arrives in the "userId"
 * intent extra. init wires the title bar, the empty-state view, the pull-to-refresh list and the
 * row click that opens a user profile. getData fetches the whole history from tagUserAPI and
 * replaces the shared attentiontList that backs the adapter. onLoadEnd then stops the list's
 * refresh and load-more indicators, whether the request succeeds or fails.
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
import com.calrafen.disconver.entity.TagHistory;
import com.calrafen.disconver.entity.TagResultResponse;
import com.calrafen.home.adapter.TagHistoryAdpter;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagHistoryActivity extends BaseActivity {

	TextView backButton;
	List<Map<String, Object>> list;
	XListView listView;
	TextView title;
	TagHistoryAdpter attentionAdpter;
	List<TagHistory> attentiontList;
	View noDataView;
	private String userid;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		showProgress("加载中...");
		init();
		getData();
		disProgress();
	}

	@Override
	public String getActivityName() {
		return "标签-历史";
	}

	private void init() {
		attentiontList = new ArrayList<TagHistory>();
		userid = getIntent().getStringExtra("userId");
		backButton = (TextView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		backButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		title.setText("评价历史");

		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		// 空数据
		noDataView = findViewById(R.id.no_data_view);
		((ImageView) noDataView.findViewById(R.id.no_data_ima))
				.setImageResource(R.drawable.ball0);
		TextView t = (TextView) noDataView.findViewById(R.id.no_data_text);
		t.setText("你还没有被评价过.");

		listView = (XListView) findViewById(R.id.listview_listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// Key under which XListView keeps its last-refresh time.
		listView.setRefreshTimeKey("19");

		// Load-more is disabled above, and both callbacks reload the full list rather than a
		// further page.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are offset by one from list indexes. With 3 entries, position 4
				// maps to index 3, which equals the size, so it is skipped.
				if (attentiontList.size() != 0 && attentiontList.size() != position-1) {
					String userId=attentiontList.get(position-1).getUid().toString();
					Intent intent=new Intent(TagHistoryActivity.this, UserInfoActivity.class);
					Bundle bundle=new Bundle();
					// Reads the uid as text and parses it to a long for the "userId" extra of
					// UserInfoActivity.
					bundle.putLong("userId", Long.parseLong(userId));
					bundle.putString("userName",attentiontList.get(position-1).getUname().toString());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});
		attentionAdpter = new TagHistoryAdpter(this, attentiontList);
		listView.setAdapter(attentionAdpter);
	}

	public void getData() {

		// Builds the query string "userid=<id>" from the intent extra.
		String userParams = "userid" + "=" + userid;

		RequestClient<TagResultResponse> request = new RequestClient<TagResultResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TagResultResponse>() {
			@Override
			public void onLoadComplete(TagResultResponse response) {

                if (response.isSuccess()) {
                        List<TagHistory> newltList = response.getResult();
                        // a refresh reloads the whole history
                        attentiontList.clear();
                        attentiontList.addAll(newltList);
                        // On success, the list replaces the empty-state view.
                        if (noDataView.getVisibility() == View.VISIBLE) {
						    noDataView.setVisibility(View.GONE);
					    }
                        if (listView.getVisibility() == View.GONE) {
						    listView.setVisibility(View.VISIBLE);
					    }

                        attentionAdpter.notifyDataSetChanged();

                        onLoadEnd();
				} else {
					onLoadEnd();
				}
			}

			@Override
			public void onNetworkError() {
				// On failure, the existing list is kept and only the indicators are stopped.
				onLoadEnd();
			}
		});
        request.executeGet(this, "正在加载...", "http://www.sportsapp.example/tagUserAPI?" + userParams,
                TagResultResponse.class);
    }

    /**
     * Stops both refresh and load-more indicators, since either pull could have started the
     * request.
     */
    private void onLoadEnd() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

	/**
	 * Shared click handler; only the title bar's back area reacts, by closing the screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:// 返回
				finish();
				break;
			default:
				break;
			}
		}
	};

}
