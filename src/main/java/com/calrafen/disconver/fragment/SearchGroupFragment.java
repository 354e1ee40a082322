/*
 * Shows group search results in a paged list and opens a group's chat screen when a row is tapped.
 * Each search builds a GET URL from the account's stored location, the current page number and the
 * encoded search key held by the base fragment. The response callback either replaces the rows
 * (page 1) or appends to them. Load-more raises mPageIndex before calling searchGroup, and any
 * failure lowers it again, so the counter matches the pages actually loaded. onResume uses flags
 * kept in the base fragment to decide whether to keep the current results or clear them and search
 * again from page 1.
 */
package com.calrafen.disconver.fragment;

import android.content.Intent;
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
import com.calrafen.disconver.adapter.GroupAdapter;
import com.calrafen.disconver.entity.GroupListResponse;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchGroupFragment extends BaseSearchFragment {

    private GroupAdapter mAdapter;
    private TextView mTvResult;
    private XListView mListView;

    /**
     * 1-based number of the page last requested. It starts at 1, goes up by one before each
     * load-more request, and goes back down by one when that request fails, never below 1.
     */
    private int mPageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The result line is inflated with no parent and added as a list header, so it scrolls
        // with the rows and shifts every data position.
        mTvResult = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_result_tv, null);
        mListView = (XListView) view.findViewById(R.id.listView);
        mListView.addHeaderView(mTvResult);
        // Both gestures start disabled. The response handler turns load-more on only after a page
        // of 10 or more results arrives.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request so searchGroup asks for the next page.
                // Both failure handlers undo this step.
                mPageIndex++;
                searchGroup();
            }
        });
        mAdapter = new GroupAdapter(getActivity(), new ArrayList<GroupTeam>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are not search results. Position 2 maps to adapter
                // index 0 and position 5 to index 3, and taps on positions 0 and 1 are ignored.
                if (position - 2 >= 0) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),"search_click_group_item");
                    GroupTeam groupTeam = mAdapter.getDataList().get(position - 2);
                    groupTeam.setHxchatid(groupTeam.getHxchatid());
                    groupTeam.setId(groupTeam.getId());
                    groupTeam.setLogo(groupTeam.getLogo());
                    groupTeam.setLeaderid(groupTeam.getLeaderid());
                    groupTeam.setName(groupTeam.getName());
                    groupTeam.setLeadername(groupTeam.getLeadername());
                    groupTeam.setLeaderlogo(groupTeam.getLeaderlogo());


                    // The whole GroupTeam object goes into the intent, so it must be a type an
                    // Intent extra can carry (Serializable or Parcelable).
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                    intent.putExtra("groupTeam", groupTeam);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation only marks the fragment as created. A later resume with
        // mActivityResume set clears that flag and keeps the list as it is. Any other resume
        // clears the list and, if a search key exists, searches again from page 1.
        if (!mIsCreated) {
            mIsCreated = true;
        } else if (mActivityResume) {
            mActivityResume = false;
        } else {
            mTvResult.setText("");
            mAdapter.clearData();
            // The list stays hidden until a successful response shows it, so an empty key leaves
            // it hidden and blank.
            mListView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(mSearchKey)) {
                mPageIndex = 1;
                searchGroup();
            }
        }
    }

    private void searchGroup() {
        // No request is sent while the list reports a pull refresh in progress.
        if (!mListView.isPullRefreshing()) {
            Account account = LoginInfo.getInstance().getAccount(getActivity());

            // Results are sorted by distance from the longitude and latitude stored on the
            // logged-in account.
            StringBuilder urlBuilder = new StringBuilder("http://www.sports.example/SearchTeamAPI?");
            urlBuilder.append("sort=distance");
            urlBuilder.append("&lnt=" + account.getLnt());
            urlBuilder.append("&lat=" + account.getLat());
            urlBuilder.append("&pageno=" + mPageIndex);
            // Every Java platform must support UTF-8, so this catch is not expected to run. If it
            // did, the URL would be sent without a name parameter.
            try {
                urlBuilder.append("&name=" + URLEncoder.encode(mSearchKey, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupListResponse>() {

                @Override
                public void onLoadComplete(GroupListResponse baseResponse) {
                    if (baseResponse.isSuccess()) {
                        mListView.setVisibility(View.VISIBLE);
                        // Page 1 replaces the old rows, and later pages add to them.
                        if (mPageIndex == 1) {
                            mAdapter.getDataList().clear();
                        }

                        ArrayList<GroupTeam> result = baseResponse.getResult();
                        // A missing or empty page turns load-more off and changes the header into
                        // a no-match message that names the search key, shown in the null-result
                        // color.
                        if (result == null || result.size() == 0) {
                            mListView.setPullLoadEnable(false);
                            mTvResult.setText("哦豁！没有找到" + mSearchKey + "相关的群组");
                            mTvResult.setTextColor(getResources().getColor(R.color.search_null_text));
                        } else {
                            // A page with fewer than 10 rows is treated as the last one, so 7 rows
                            // turns load-more off. Exactly 10 rows leaves it on, and the next
                            // request may come back empty.
                            if (result.size() < 10) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                            mAdapter.appendList(result);
                            // The header shows the server's total, not the number of rows loaded
                            // so far. For example, it reads 23 while only the first 10 rows are
                            // shown.
                            mTvResult.setText("找到" + baseResponse.getTotal() + "个结果");
                        }
                        // Load-more is stopped on every outcome so the list footer leaves its
                        // loading state.
                        mListView.stopLoadMore();
                    } else {
                        // The rollback lets a retry ask for the same page again. A failed request
                        // for page 3 sets the counter back to 2, so the next load-more asks for 3
                        // again.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                        mListView.stopLoadMore();
                        // The server's own info text is shown as the error message.
                        Toast.makeText(getActivity(), baseResponse.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                    mListView.stopLoadMore();
                }
            });

            // The client receives the activity, the loading text, the URL and the class the
            // response is parsed into. The listener above handles the parsed result.
            loginReq.executeGet(getActivity(), getString(R.string.loading), urlBuilder.toString(), GroupListResponse.class);
        }
    }
}
