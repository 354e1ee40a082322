/*
 * Runs topic searches and shows the results in a paged list. A tap opens one of three screens,
 * chosen by the topic's type. searchTopic sends the location-sorted query for mPageIndex, and its
 * callback fills the adapter, updates the header count and decides whether load-more stays on.
 * onLoadMore and the failure handlers move mPageIndex up and back down together. onResume decides
 * from base-fragment flags when to clear everything and search again. The adapter is set to its
 * non-group mode before it is attached.
 */
package com.calrafen.disconver.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.VoteInfoActivity;
import com.calrafen.disconver.entity.GroupTopic;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.adapter.TopicAdpter;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchTopicFragment extends BaseSearchFragment {

    private TopicAdpter mTopicAdapter;
    private TextView mTvResult;
    private XListView mListView;

    /**
     * Page number sent with each request, starting at 1. A failed request takes it back to the
     * last page that loaded.
     */
    private int mPageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The inflated result line becomes a list header, so every data row's position moves down.
        mTvResult = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_result_tv, null);
        mListView = (XListView) view.findViewById(R.id.listView);
        mListView.addHeaderView(mTvResult);
        // Pull-to-refresh stays off, and load-more stays off until the response handler sees a
        // full page.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the next page is fetched. Failures roll it
                // back.
                mPageIndex++;
                searchTopic();
            }
        });
        mTopicAdapter = new TopicAdpter(getActivity(), new ArrayList<Topic>());
        mTopicAdapter.setGroup(false);
        mListView.setAdapter(mTopicAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - 2 >= 0) { // 跳过列表头部

                    // For example, position 4 is the third topic (index 2).
                    Topic topic = mTopicAdapter.getItem(position - 2);
                    // Type 1 opens the action screen and type 3 the vote screen. Every other type
                    // opens the plain topic screen. No analytics event is sent for type 3.
                    if (topic.getType() == 1) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(),"search_click_topic__action_item");
                        // The action screens receive both the action id and the topic id.
                        Intent intent = new Intent().putExtra("aId", topic.getActionid()).putExtra("topicid", topic.getId());
                        // The topic's author gets the owner version of the action screen, and
                        // everyone else gets the regular one. Both are compared by user id against
                        // the logged-in account.
                        if (topic.getUserid() == LoginInfo.getInstance().getAccount(getActivity()).getUserid()) {
                            intent.setClass(getActivity(), ActionInfoOwnerActivity.class);
                        } else {
                            intent.setClass(getActivity(), ActionInfoActivity.class);
                        }

                        startActivity(intent);

                    } else if (topic.getType() == 3) {
                        Intent intent = new Intent(getActivity(), VoteInfoActivity.class);
                        intent.putExtra("id", topic.getId());
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(),"search_click_topic_item");
                        Intent intent = new Intent(getActivity(), TopicActivty.class);
                        intent.putExtra("id", topic.getId());
                        // The "where" extra tells the topic screen that it was opened from search.
                        intent.putExtra("where", "search");

                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsCreated) { // fragment刚创建完,即activity第一次调这个fragment时
            mIsCreated = true;
        } else if (mActivityResume) { // act刚跳转回来
            mActivityResume = false;
        } else { // 切换tab, 重新搜索

            mTvResult.setText("");
            // Clearing before the new request means the old results never show under the new key.
            // The list stays invisible until a successful response arrives.
            mTopicAdapter.clearData();
            mListView.setVisibility(View.INVISIBLE);
            // With an empty key, no request is sent and the list stays blank and hidden.
            if (!TextUtils.isEmpty(mSearchKey)) {
                mPageIndex = 1;
                searchTopic();
            }
        }
    }

    private void searchTopic() {
        // Requests are skipped while the list reports a pull refresh in progress.
        if (!mListView.isPullRefreshing()) {
            Account account = LoginInfo.getInstance().getAccount(getActivity());

            // Topics are ordered by distance from the account's saved coordinates.
            StringBuilder urlBuilder = new StringBuilder("http://www.sports.example/searchTopicAPI?");
            urlBuilder.append("sort=distance");
            urlBuilder.append("&lnt=" + account.getLnt());
            urlBuilder.append("&lat=" + account.getLat());
            urlBuilder.append("&pageno=" + mPageIndex);

            // UTF-8 is a charset every Java platform must support, so the catch should not run. If
            // it did, the name parameter would be left out.
            try {
                urlBuilder.append("&name=" + URLEncoder.encode(mSearchKey, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestClient<GroupTopic> loginReq = new RequestClient<GroupTopic>();
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupTopic>() {

                @Override
                public void onLoadComplete(GroupTopic baseResponse) {
                    if (baseResponse.isSuccess()) {
                        mListView.setVisibility(View.VISIBLE);
                        // Only page 1 resets the rows. Later pages are appended below the ones
                        // already loaded.
                        if (mPageIndex == 1) {
                            mTopicAdapter.getDataList().clear();
                        }

                        List<Topic> result = baseResponse.getResult();
                        // A missing or empty page stops paging and shows a no-match message for
                        // the key in the null-result color.
                        if (result == null || result.size() == 0) {
                            mListView.setPullLoadEnable(false);
                            mTvResult.setText("哦豁！没有找到" + mSearchKey + "相关的话题");
                            mTvResult.setTextColor(getResources().getColor(R.color.search_null_text));
                        } else {
                            // A page shorter than 10 is taken as the end of the results. A page of
                            // 10 or more keeps load-more available.
                            if (result.size() < 10) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }

                            mTopicAdapter.appendList(result);
                            mTvResult.setText("找到" + baseResponse.getTotal() + "个结果");
                            // The color is set back to black here because an earlier empty search
                            // may have left the header in the null-result color.
                            mTvResult.setTextColor(Color.BLACK);
                        }
                        // Called in every branch so the load-more footer never stays in its
                        // loading state.
                        mListView.stopLoadMore();
                    } else {
                        // Step the page back so the next load-more asks for the failed page again.
                        // For example, a failed page 2 becomes 1, and page 1 itself is never
                        // lowered.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                        mListView.stopLoadMore();
                        // The toast shows the info text from the failed response.
                        Toast.makeText(getActivity(), baseResponse.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    // Network failures roll the page back the same way, without any toast.
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                    mListView.stopLoadMore();
                }
            });

            // The parsed GroupTopic result goes to the listener above.
            loginReq.executeGet(getActivity(), getString(R.string.loading), urlBuilder.toString(), GroupTopic.class);
        }
    }
}
