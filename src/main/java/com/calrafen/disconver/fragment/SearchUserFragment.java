/*
 * Searches users by name and lists them page by page. A tap opens the user's profile screen.
 * searchUser builds a URL sorted by id from the page number and encoded key, with no location. Its
 * callback replaces or extends the adapter's rows and sets the header text. mPageIndex rises on
 * each load-more and falls back when a request fails. onResume clears the list and searches again
 * only on resumes that are neither the first nor a return flagged by the base fragment.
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
import com.calrafen.disconver.adapter.NearAdapter;
import com.calrafen.disconver.entity.NearListResponse;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.NUser;
import com.calrafen.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchUserFragment extends BaseSearchFragment {

    private NearAdapter mAdapter;
    private TextView mTvResult;
    private XListView mListView;

    /**
     * Current 1-based page. A failed request steps it back, but never below 1.
     */
    private int mPageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // This header row is one of the reasons taps must be offset before they index the adapter.
        mTvResult = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_result_tv, null);
        mListView = (XListView) view.findViewById(R.id.listView);
        mListView.addHeaderView(mTvResult);
        // Load-more becomes available only after a response returns at least 10 users.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The next page is requested. The failure handlers take the counter back if the
                // request does not succeed.
                mPageIndex++;
                searchUser();
            }
        });
        mAdapter = new NearAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two positions are not user rows, so position 3 maps to adapter index
                // 1. Taps on positions 0 and 1 do nothing.
                if (position - 2 >= 0) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(),"search_click_user_item");
                    long userId = mAdapter.getItem(position - 2).getId();
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    // The profile screen receives both the user's id and their nickname.
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", userId);
                    bundle.putString("userName", mAdapter.getItem(position - 2).getNick());
                    intent.putExtras(bundle);
                    startActivity(intent);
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
            // Old results are removed and hidden until a successful response shows new ones.
            mAdapter.clearData();
            mListView.setVisibility(View.INVISIBLE);
            // With no key, nothing is requested and the list stays empty and hidden.
            if (!TextUtils.isEmpty(mSearchKey)) {
                mPageIndex = 1;
                searchUser();
            }
        }
    }

    private void searchUser() {
        // No request is sent while the list reports a pull refresh in progress.
        if (!mListView.isPullRefreshing()) {
            // Unlike the other searches, this query sends no coordinates and sorts by id.
            StringBuilder urlBuilder = new StringBuilder("http://www.sports.example/SearchUAPI?");
            urlBuilder.append("sort=id");
            urlBuilder.append("&pageno=" + mPageIndex);
            // UTF-8 must be supported on every Java platform, so this catch should not run. If it
            // did, the request would go out without the name parameter.
            try {
                urlBuilder.append("&name=" + URLEncoder.encode(mSearchKey, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestClient<NearListResponse> loginReq = new RequestClient<NearListResponse>();
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearListResponse>() {

                @Override
                public void onLoadComplete(NearListResponse baseResponse) {
                    if (baseResponse.isSuccess()) {
                        mListView.setVisibility(View.VISIBLE);
                        // Only the first page clears the existing users. Later pages append to
                        // them.
                        if (mPageIndex == 1) {
                            mAdapter.clearData();
                        }

                        // The users are nested one level deeper here, in a list inside the
                        // response's result.
                        ArrayList<NUser> result = baseResponse.getResult().getList();
                        // An empty or missing page stops paging and shows a no-match message for
                        // the key in the null-result color.
                        if (result == null || result.size() == 0) {
                            mListView.setPullLoadEnable(false);
                            mTvResult.setText("哦豁！没有找到" + mSearchKey + "相关的人");
                            mTvResult.setTextColor(getResources().getColor(R.color.search_null_text));
                        } else {
                            // Fewer than 10 users means no further page is expected. A page of 10
                            // or more keeps load-more on.
                            if (result.size() < 10) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                            mAdapter.appendData(result);
                            // The header shows the server's total, which can be larger than the
                            // rows loaded so far.
                            mTvResult.setText("找到" + baseResponse.getTotal() + "个结果");
                        }
                        // Called in every branch so the footer's loading state always ends.
                        mListView.stopLoadMore();
                    } else {
                        // Step back so the failed page is requested again on the next load-more.
                        // For example, a failed page 4 sets the counter back to 3.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                        mListView.stopLoadMore();
                        // The error text comes from the response's info field.
                        Toast.makeText(getActivity(), baseResponse.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error rolls back the page the same way, but shows no message.
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                    mListView.stopLoadMore();
                }
            });

            // The client parses the reply as NearListResponse and passes it to the listener above.
            loginReq.executeGet(getActivity(), getString(R.string.loading), urlBuilder.toString(), NearListResponse.class);
        }
    }
}
