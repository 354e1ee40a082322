/*
 * Shows the topics that carry one tag, taken from the "tag" intent extra, in a pull-to-refresh
 * list, and lets the user open a topic or add a new one under that tag. onCreate checks the tag,
 * builds the views in initView and fetches page 1 through searchTopic. The list listeners and
 * onActivityResult set mTopicPage before each fetch, and the response handler reads it to decide
 * whether to replace the list or append to it. Responses fill mTopicList, the same list the
 * adapter shows, and onLoadEnd resets the list indicators after a success or a network error. The
 * "where" extra changes behaviour only when it is "top_msg", which adds analytics events and is
 * passed on to the add-topic screen.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.disconver.entity.TopicV2Response;
import com.calrafen.home.activity.AddTopicActivity;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.adapter.TopicAdpter;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TagTopicListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list shared with mTopicAdapter; only the response handler changes it, by clearing it
     * on page 1 and appending results, each time followed by notifyDataSetChanged.
     */
    private ArrayList<Topic> mTopicList;
    private XListView mTopicListView;
    /**
     * Page number sent as pageno; it starts at 1, is reset to 1 by a refresh and after a topic is
     * added, and goes up by one for each load-more.
     */
    private int mTopicPage = 1;
    /**
     * Checked by the refresh and load-more listeners before they start a fetch, and cleared in
     * onLoadEnd.
     */
    private boolean mIsLoading;
    private TopicAdpter mTopicAdapter;
    /**
     * Request code for AddTopicActivity, matched again in onActivityResult.
     */
    private final int ADD_TOPIC = 1001;
    /**
     * Caller origin from the "where" extra; only the value "top_msg" changes anything, by adding
     * analytics events and forwarding "where2".
     */
    private String mWhere;
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_topic_list);
        mTag = getIntent().getStringExtra("tag");
        mWhere = getIntent().getStringExtra("where");
        // Without a tag there is nothing to search for, so a failure toast is shown and the screen
        // closes before initView or any request runs.
        if (TextUtils.isEmpty(mTag)) {
            showToast(R.string.failed_load_topic_list);
            finish();
        } else {
            initView(mTag);
            searchTopic(mTag);
        }
    }

    private void initView(final String tag) {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView btnJoin = (TextView) findViewById(R.id.tv_join);
        btnJoin.setOnClickListener(this);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.hot_tag_item, tag));
        mTopicListView = (XListView) findViewById(R.id.topic_list_listview);
        mTopicListView.autoRefresh();
        mTopicListView.setPullRefreshEnable(true);
        // Load-more starts off and is only switched on once a response returns a full page of 10
        // topics.
        mTopicListView.setPullLoadEnable(false);
        mTopicListView.setRefreshTimeKey("18");
        mTopicListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (!mIsLoading) {
                    // A refresh restarts from page 1 so the response handler empties the list
                    // before adding the results.
                    mTopicPage = 1;
                    searchTopic(tag);
                }

            }

            @Override
            public void onLoadMore() {
                if (!mIsLoading) {
                    // The page is raised before the fetch, so the handler appends because the page
                    // is no longer 1.
                    mTopicPage++;
                    searchTopic(tag);
                }

            }
        });
        mTopicList = new ArrayList<Topic>();
        mTopicAdapter = new TopicAdpter(this, mTopicList);
        mTopicAdapter.setGroup(false);
        mTopicListView.setAdapter(mTopicAdapter);
        mTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 belongs to the list header, so list position p shows topic p-1; for
                // example a tap at position 3 opens mTopicList.get(2).
                if (position - 1 >= 0) {
                    if("top_msg".equals(mWhere)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(),"tag_topic_click_topic_item_top_msg");
                    }
                    Topic topic = mTopicList.get(position - 1);
                    // Topics of type 3 open VoteInfoActivity with only the id; every other type
                    // opens TopicActivty marked as coming from "search".
                    if (topic.getType() != 3) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_click_topic_item");
                        Intent intent = new Intent(TagTopicListActivity.this,
                                TopicActivty.class);
                        intent.putExtra("id",
                                mTopicList.get(position - 1).getId());
                        intent.putExtra("where", "search");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TagTopicListActivity.this, VoteInfoActivity.class);
                        intent.putExtra("id", topic.getId());
                        startActivity(intent);
                    }

                }
            }
        });
    }

    private void searchTopic(String key) {
        // The query is built from the account's getLnt and getLat values, the current page, a
        // fixed uptime sort and the tag, which is URL-encoded so spaces and non-ASCII characters
        // survive in the URL.
        Account account = LoginInfo
                .getInstance().getAccount(this);
        StringBuilder urlBuilder = new StringBuilder("http://www.app.example/searchTopicV2API?");
        urlBuilder.append("&lnt=" + account.getLnt());
        urlBuilder.append("&lat=" + account.getLat());
        urlBuilder.append("&pageno=" + mTopicPage);
        urlBuilder.append("&sort=uptime");
        try {
            urlBuilder.append("&name=" + URLEncoder.encode(key, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestClient<TopicV2Response> loginReq = new RequestClient<TopicV2Response>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TopicV2Response>() {
            @Override
            public void onLoadComplete(TopicV2Response baseResponse) {
                if (baseResponse.isSuccess()) {
                    onLoadEnd(mTopicListView);
                    // Page 1 replaces the list: it is emptied here before the new results are
                    // added, while later pages are only appended.
                    if (mTopicPage == 1) {
                        mTopicList.clear();
                        mTopicAdapter.notifyDataSetChanged();
                    }
                    List<Topic> result = baseResponse.result.topics;
                    // An empty or missing page also ends paging and adds nothing to the list.
                    if (result == null || result.size() == 0) {
                        mTopicListView.setPullLoadEnable(false);
                    } else {
                        // Fewer than 10 results means the last page: for example 7 topics turn
                        // load-more off, while exactly 10 keep it on for one more page.
                        if (result.size() < 10) {
                            mTopicListView.setPullLoadEnable(false);
                        } else {
                            mTopicListView.setPullLoadEnable(true);
                        }
                        mTopicList.addAll(result);
                        mTopicAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A response that reports failure shows the server's info text and leaves the
                    // list unchanged.
                    showToast(baseResponse.getInfo());
                }


            }

            @Override
            public void onNetworkError() {
                // On a network error the loading flag, progress dialog and both indicators are
                // cleared.
                onLoadEnd(mTopicListView);
            }
        });
        // Runs the GET with a loading message; the listener above receives the parsed
        // TopicV2Response.
        loginReq.executeGet(this, getString(R.string.loading), urlBuilder.toString(), TopicV2Response.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_join:
                MobclickAgent.onEvent(BaseApplication.getAppContext(),"tagtopiclist_add_click");
                Intent intent = new Intent();
                // When this screen was opened with "top_msg", that origin is forwarded to
                // AddTopicActivity as "where2".
                if("top_msg".equals(mWhere)) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),"tag_topic_click_add_top_msg");
                    intent.putExtra("where2","top_msg");
                }
                intent.setClass(TagTopicListActivity.this, AddTopicActivity.class);
                intent.putExtra("tag", mTag);
                intent.putExtra("where", "topiclist");
                // Started for a result so that a RESULT_OK return from adding a topic reloads the
                // list in onActivityResult.
                startActivityForResult(intent, ADD_TOPIC);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled add-topic screens leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_TOPIC:
                    // The reload starts again from page 1 so the new topic is shown.
                    mTopicPage = 1;
                    searchTopic(mTag);
                    break;
            }
        }
    }

    /**
     * Clears the loading flag and hides both the progress dialog and the refresh/load-more
     * indicators after a successful response or a network error.
     */
    private void onLoadEnd(XListView xListView) {
        // Resetting the flag lets the next refresh or load-more gesture start a fetch.
        mIsLoading = false;
        disProgress();
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}
