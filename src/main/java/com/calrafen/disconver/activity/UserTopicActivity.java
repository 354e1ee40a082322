/*
 * Lists the topics of one user, whose id comes from the "userId" extra, in a pull-to-refresh list
 * with paging, and opens a topic when a row is tapped. onCreate builds the list in initView, shows
 * a progress dialog and calls getDataFromServer, which the refresh and load-more listeners also
 * call after setting pageno. The response handler fills the topics list that the adapter shows and
 * decides from the page size whether load-more stays on. onLoadEnd stops the indicators after a
 * success or a network error.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.adapter.TopicAdpter;
import com.calrafen.home.entity.MyTopicResponse;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class UserTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private XListView listView;
    private TopicAdpter groupTopicAdpter;
    private TextView backBtn;
    /**
     * Backing list for the adapter; it is cleared only when page 1 returns results, and otherwise
     * appended to.
     */
    private List<Topic> topics = new ArrayList<Topic>();

    /**
     * Page sent to the server; a refresh resets it to 1 and load-more raises it by one before each
     * fetch.
     */
    private int pageno = 1;
    /**
     * User whose topics are listed; it is -1 when the intent has no "userId" extra, and that value
     * is then sent as is.
     */
    private long userid;

    @Override
    public String getActivityName() {
        return "用户的话题";
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be applied after it.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_topic);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);

        initView();
        // The request turns its own progress off, so this dialog is the only one, and onLoadEnd
        // dismisses it.
        showProgress("加载中...");
        userid = getIntent().getLongExtra("userId", -1);
        getDataFromServer();
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.my_topic_listview);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a page of at least 10 topics arrives.
        listView.setPullLoadEnable(false);
        listView.setRefreshTimeKey("15");
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageno = 1;
                getDataFromServer();
            }

            @Override
            public void onLoadMore() {
                pageno++;
                getDataFromServer();
            }
        });
        listView.setOnItemClickListener(this);
        groupTopicAdpter = new TopicAdpter(this, topics);
        groupTopicAdpter.setGroup(false);
        listView.setAdapter(groupTopicAdpter);

        backBtn = (TextView) findViewById(R.id.back_btn);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
        findViewById(R.id.back_layout).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText("话题");
    }

    private void getDataFromServer() {
        String pageParam = "pageno=" + pageno;
        String userParam = "&userid=" + userid;
        RequestClient<MyTopicResponse> loginReq = new RequestClient<MyTopicResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyTopicResponse>() {
            @Override
            public void onLoadComplete(MyTopicResponse baseResponse) {
                // Indicators are stopped first, whether the server reports success or not.
                onLoadEnd();
                if (baseResponse.isSuccess()) {
                    List<Topic> result = baseResponse.getResult();
                    if (result != null && result.size() > 0) {
                        // Only a non-empty page 1 clears the old list, so a refresh that returns
                        // nothing keeps the topics already shown.
                        if (pageno == 1) {
                            topics.clear();
                        }
                        topics.addAll(result);
                        groupTopicAdpter.notifyDataSetChanged();
                        // Under 10 results marks the last page: 4 topics turn load-more off, while
                        // 10 keep it on.
                        if (result.size() < 10) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty later page ends paging; an empty first page leaves load-more as
                        // it was.
                        if (pageno != 1) {
                            listView.setPullLoadEnable(false);
                        }
                    }
                } else {
                    showToast(baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                onLoadEnd();
            }
        });
        loginReq.executeGet(this, "加载中...", "http://www.app.example/searchTopicAPI?" + pageParam + userParam+"&sort=uptime", MyTopicResponse.class);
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

    private void onLoadEnd() {
        // The dialog is dismissed only if the progress HUD exists and is still showing, since
        // refresh and load-more fetches run without one.
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            disProgress();
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // Shifted by one because position 0 is the list header: a tap at position 2 opens
        // topics.get(1).
        position = position - 1;
        // header and footer rows of the list have no topic
        if (position < 0 || position >= topics.size()) {
            return;
        }
        Topic topic = topics.get(position);
        // Type 3 topics open VoteInfoActivity; every other type opens TopicActivty, both with the
        // topic id.
        if (topic.getType() != 3) {
            long topicId = topics.get(position).getId();
            Intent intent = new Intent(UserTopicActivity.this,
                    TopicActivty.class);
            intent.putExtra("id", topicId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(UserTopicActivity.this, VoteInfoActivity.class);
            intent.putExtra("id", topic.getId());
            startActivity(intent);
        }
    }
}
