/*
 * Shows a paged, pull-to-refresh list of followed users and opens a user's profile when a row is
 * tapped. init wires the title bar, the empty-state view, the list listeners and the adapter.
 * getAttentionData fetches the page named by the shared attentionPageno counter, and its callback
 * merges that page into attentiontList, which the adapter reads directly. Refresh resets the
 * counter to 1 and load-more increments it before fetching, so the counter always names the page
 * being requested.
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
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.adapter.AttentionAdpter;
import com.calrafen.main.entity.AttentionDetail;
import com.calrafen.main.entity.AttentiontResponse;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttentiontActivity extends BaseActivity{


	TextView backButton, title;
	XListView listView;
	AttentionAdpter attentionAdpter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps reading the same instance.
	 */
	List<AttentionDetail> attentiontList;
	List<Map<String, Object>> list;
	/**
	 * 1-based page number sent as the pageno query parameter.
	 */
	int attentionPageno = 1;
	
	View noDataView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView and its layout set
		// after it, or Android rejects the request.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		init();
		getAttentionData(); 
	}
	
	public String getActivityName() {
		return "个人资料-关注页";
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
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
	
	private void init(){
		attentiontList = new ArrayList<AttentionDetail>();
		
		// title
		backButton = (TextView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		title.setText("关注");
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		
		noDataView = findViewById(R.id.no_data_view);
		ImageView noDataIma = (ImageView) noDataView.findViewById(R.id.no_data_ima);
		noDataIma.setImageResource(R.drawable.ball0);
		TextView noDataText = (TextView) noDataView.findViewById(R.id.no_data_text);
		noDataText.setText("你还没有关注的人.");
		
		listView = (XListView) findViewById(R.id.listview_listview);
		// Load-more stays off until a page comes back with at least 10 items.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTimeKey("24");
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				attentionPageno = 1;
				getAttentionData();
			}
			@Override
			public void onLoadMore() {
				attentionPageno++;
				getAttentionData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions are offset by one from the list, so position p reads
				// attentiontList index p-1; taps on an empty list or at position size+1 are
				// ignored.
				if(attentiontList.size() == 0 || attentiontList.size() == position-1){
					return;
				}
				String userId = attentiontList.get(position-1).getUserid().toString();
				Intent intent = new Intent(AttentiontActivity.this, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				// The user id's string form must parse as a long, otherwise parseLong throws.
				bundle.putLong("userId", Long.parseLong(userId)); 
				bundle.putString("userName", attentiontList.get(position-1).getUsername().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
        });
		attentionAdpter = new AttentionAdpter(AttentiontActivity.this, attentiontList);
		listView.setAdapter(attentionAdpter);
		listView.autoRefresh();
	}
	
	public void getAttentionData(){
		String args = "pageno=" + attentionPageno;
		final RequestClient<AttentiontResponse> request = new RequestClient<AttentiontResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<AttentiontResponse>() {
			@Override
			public void onLoadComplete(
					AttentiontResponse t) {
				// Both indicators are stopped before the success check, so they end even when the
				// server reports failure.
				onLoadEnd();
				if(t.isSuccess()){
					List<AttentionDetail> newltList = t.getResult();
					// Page 1 drops the old rows, so a refresh replaces the list instead of
					// appending to it.
					if(attentionPageno == 1){
						attentiontList.clear();
					}
					// A page with fewer than 10 items is taken as the last one; for example, 7
					// results disable load-more, while 10 results enable it for the next page.
					if(newltList.size()<10)
						listView.setPullLoadEnable(false);
					else
						listView.setPullLoadEnable(true);
					attentiontList.addAll(newltList);
					// With no rows at all, the list is hidden and the empty-state message is shown
					// in its place.
					if(attentiontList.size() <=0 ){
						noDataView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					attentionAdpter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onNetworkError() {
				// On a network error the list and the page counter are left unchanged.
				onLoadEnd();
			}
		});
		
		request.executeGet(AttentiontActivity.this, "正在加载...", 
				"http://www.app-server.example/friendsAPI?" + args + "&v=2", AttentiontResponse.class);
	}
	
	private void onLoadEnd(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}

}
