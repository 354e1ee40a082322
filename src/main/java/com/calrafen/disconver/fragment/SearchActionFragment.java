/*
 * Lists activities whose name matches the search key, sorted by distance, under a header showing
 * the result count, with paging through load-more. The search runs from onResume rather than at
 * creation. The first resume only marks the fragment created, a resume flagged by mActivityResume
 * is skipped once, and any other resume clears the list and searches page 1 for mSearchKey.
 * searchAction builds the query from the stored account position, and its callbacks clear, append
 * or roll back mPageIndex. Tapping a row opens the owner screen for the user's own activities and
 * the public screen otherwise.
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
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.home.adapter.ActionAdapter;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.home.entity.ActionListResponse;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchActionFragment extends BaseSearchFragment {
    /**
     * Page requested next; load-more advances it and a failed page rolls it back.
     */
    private int mPageIndex = 1;

    private XListView mListView;
    private ActionAdapter mActionAdapter;
    private TextView mTvResult;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mTvResult = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_result_tv, null);
        mListView = (XListView) view.findViewById(R.id.listView);
        // The result-count text is inflated on its own and shown as a list header.
        mListView.addHeaderView(mTvResult);
        // Pull-refresh stays off, which is why onRefresh is empty; load-more is enabled later
        // according to result size.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                mPageIndex++;
                searchAction();
            }
        });
        mActionAdapter = new ActionAdapter(getActivity(), new ArrayList<ActionItemAction>());
        mListView.setAdapter(mActionAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 2 for the header rows ahead of the data, so positions 0 and 1 are
                // ignored and position 2 opens the first activity.
                if (position - 2 >= 0) {
                    ActionItemAction actionItem = (ActionItemAction) mActionAdapter.getDataList().get(position - 2);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "search_click_action_item");
                    Intent intent = new Intent();
                    intent.putExtra("aId", actionItem.getId());
                    // Activities created by the logged-in user open the owner screen; all others
                    // open the public detail screen.
                    if (actionItem.getUserid() != LoginInfo.getInstance().getAccount(getActivity()).getUserid()) {
                        intent.setClass(getActivity(), ActionInfoActivity.class);
                    } else {
                        intent.setClass(getActivity(), ActionInfoOwnerActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation only sets the flag and does not search.
        if (!mIsCreated) {
            mIsCreated = true;
        } else {
            // mActivityResume suppresses exactly one resume and is then cleared.
            if (mActivityResume) {
                mActivityResume = false;
            } else {
                mTvResult.setText("");
                mActionAdapter.clearData();
                // The list stays hidden until a successful response makes it visible again.
                mListView.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(mSearchKey)) {
                    mPageIndex = 1;
                    searchAction();
                }
            }
        }
    }

    private void searchAction() {
        // No request is sent while a pull refresh is in progress.
        if (!mListView.isPullRefreshing()) {
            Account myAccount = LoginInfo.getInstance().getAccount(getActivity());
            StringBuilder urlBuilder = new StringBuilder("http://www.sportsapp.example/SearchAAPI?");
            urlBuilder.append("pageno=" + mPageIndex);
            urlBuilder.append("&sort=distance");
            urlBuilder.append("&lnt=" + myAccount.getLnt());
            urlBuilder.append("&lat=" + myAccount.getLat());
            try {
                // The key is URL-encoded as UTF-8 because it may contain spaces or non-ASCII text;
                // if encoding throws, the name parameter is left out.
                urlBuilder.append("&name=" + URLEncoder.encode(mSearchKey, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            RequestClient<ActionListResponse> loginReq = new RequestClient<>();
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionListResponse>() {
                @Override
                public void onLoadComplete(ActionListResponse actionListResponse) {
                    if (actionListResponse.isSuccess()) {
                        mListView.setVisibility(View.VISIBLE);
                        // Page 1 clears the old rows first so that a new search replaces them
                        // rather than appending.
                        if (mPageIndex == 1) {
                            mActionAdapter.getDataList().clear();
                        }
                        ArrayList<ActionItemAction> actions = actionListResponse.getResult().getActions();
                        if (actions != null && actions.size() != 0) {
                            // Fewer than 10 results ends paging; for example, 8 results turn
                            // load-more off.
                            if (actions.size() < 10)
                                mListView.setPullLoadEnable(false);
                            else
                                mListView.setPullLoadEnable(true);
                            mActionAdapter.appendList(actions);
                            mTvResult.setText("找到" + actionListResponse.getTotal() + "个结果");
                        } else {
                            // An empty page ends paging and shows the not-found message in a
                            // separate color.
                            mListView.setPullLoadEnable(false);
                            mTvResult.setText("哦豁！没有找到" + mSearchKey + "相关的活动");
                            mTvResult.setTextColor(getResources().getColor(R.color.search_null_text));
                        }
                        mListView.stopLoadMore();
                    } else {
                        // Undoes the increment from onLoadMore so that the same page is requested
                        // again; page 1 is never decremented.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                        mListView.stopLoadMore();
                        Toast.makeText(getActivity(), actionListResponse.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network failure rolls back the page the same way and ends the load-more
                    // state.
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                    mListView.stopLoadMore();
                }
            });
            loginReq.executeGet(getActivity(), getString(R.string.loading), urlBuilder.toString(), ActionListResponse.class);
        }
    }
}
