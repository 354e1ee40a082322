/*
 * Lists topics from the topic endpoint one page at a time, under a custom window title.
 * Pull-to-refresh resets pageno to 1, load-more increments it, and getDataFromServer sends pageno
 * in the query. The callback reads pageno again to decide whether to replace or extend the topics
 * list the adapter holds. A page shorter than 10 turns load-more off, and an empty first page
 * switches to the no-data view. Tapping a topic opens VoteInfoActivity for type 3 and TopicActivty
 * otherwise.
 */
package com.calrafen.my.activity;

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
import com.calrafen.disconver.activity.VoteInfoActivity;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.adapter.TopicAdpter;
import com.calrafen.home.entity.MyTopicResponse;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的话题
 */
public class MyTopicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView backBtn;
	private XListView listView;
	private View noDataView;
	private TopicAdpter groupTopicAdpter;
	/**
	 * The adapter receives this list in its constructor; rows change by mutating it in place and
	 * calling notifyDataSetChanged.
	 */
	private List<Topic> topics = new ArrayList<Topic>();
	/**
	 * 1-based page number, read both when the URL is built and when the response is handled.
	 */
	private int pageno = 1;
	@Override
    public String getActivityName() {
        return "我的话题";
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView; setFeatureInt then
		// installs the title layout.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_topic);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
        initView();
        // The request itself runs with setUseProgress(false), so this call supplies the initial
        // spinner, and onLoadEnd dismisses it.
        showProgress(getString(R.string.loading));
        getDataFromServer();
	}	
	
	private void initView(){
		listView = (XListView) findViewById(R.id.my_topic_listview);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTimeKey("5");
		// Load-more stays off until a page of at least 10 topics arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageno = 1;
				getDataFromServer();
			}

			@Override
			public void onLoadMore() {
				pageno ++;
				getDataFromServer();
			}
		});
		listView.setOnItemClickListener(this);
		groupTopicAdpter = new TopicAdpter(this,topics);
		groupTopicAdpter.setGroup(false);
		listView.setAdapter(groupTopicAdpter);
		
		noDataView = (View) findViewById(R.id.no_data_view);
		((TextView)noDataView.findViewById(R.id.no_data_text)).setText("你还没有发表过话题哦!");
		((ImageView)noDataView.findViewById(R.id.no_data_ima)).setImageResource(R.drawable.ball4);
		backBtn = (TextView)findViewById(R.id.back_btn);
		backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0,
				0);
		((View)findViewById(R.id.back_layout)).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("我的话题");
	}
	
	
	private void getDataFromServer(){
		StringBuilder sb = new StringBuilder();
		sb.append("pageno=").append(pageno);
		RequestClient<MyTopicResponse> topicsReq = new RequestClient<MyTopicResponse>();
		topicsReq.setUseProgress(false);
		topicsReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyTopicResponse>() {

			@Override
			public void onLoadComplete(MyTopicResponse result) {
                onLoadEnd();
                if(result.isSuccess()){
                    List<Topic> list = result.getResult();
                    if (list != null && list.size() > 0) {
                        // Page 1 replaces the current topics; later pages are appended.
                        if (pageno==1) {
                            topics.clear();
                        }
                        topics.addAll(list);
                        groupTopicAdpter.notifyDataSetChanged();
                        if (noDataView.getVisibility() == View.VISIBLE) {
                            noDataView.setVisibility(View.GONE);
                        }
                        if (listView.getVisibility() == View.GONE) {
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Fewer than 10 topics is taken as the last page: for example, 7 items
                        // turn load-more off and 10 leave it on.
                        if (list.size() < 10) {
                            listView.setPullLoadEnable(false);
                        }else {
                        	listView.setPullLoadEnable(true);
						}
                    }else {
                        // An empty later page only stops paging and keeps the existing rows; an
                        // empty first page swaps the list for the no-data view.
                        if (pageno != 1) {
                            listView.setPullLoadEnable(false);
                        } else {
                            if (noDataView.getVisibility() == View.GONE) {
                                noDataView.setVisibility(View.VISIBLE);
                            }

                            if (listView.getVisibility() == View.VISIBLE) {
                                listView.setVisibility(View.GONE);
                            }

                        }

                    }
                }else{
                    // On a server-side failure only the message is shown, and the current rows and
                    // pageno stay unchanged.
                    showToast(result.getInfo());
                }
			}

			@Override
			public void onNetworkError() {
                onLoadEnd();
			}
		});
		topicsReq.executeGet(this, getString(R.string.loading), "http://www.app.example/topic/myTopicAPI?" + sb.toString(), MyTopicResponse.class);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.back_layout:
			 finish();
		break;
	}
	}
	
    private void onLoadEnd() {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            disProgress();
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /** 得到当前的日期时间 格式"MM-dd HH:mm"。 */
    private String getTime() {
        String timeStatus = "MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(timeStatus, Locale.CHINA);
        return sdf.format(new Date());
    }
    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
		// Subtracts one for the list's leading row so that i maps onto the topics index.
		int position = i-1;
		Topic topic = topics.get(position);
		// Type 3 topics open the vote detail screen; all others open TopicActivty with "where" set
		// to "my".
		if(topic.getType()==3){ 
			Intent intent = new Intent(this, VoteInfoActivity.class);
			intent.putExtra("id", topic.getId());
			startActivity(intent);
		}else{//非投票
			long tid = topic.getId();
			Intent intent = new Intent(this, TopicActivty.class);
			intent.putExtra("id", tid);
			intent.putExtra("where", "my");
			startActivity(intent);
		}
		
	}
}
