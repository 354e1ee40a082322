/*
 * Shows a paged, pull-to-refresh list of the people the user follows, loaded from the friends
 * endpoint one page at a time. Pull-to-refresh and load-more change attentionPageno and call
 * getAttentionData, which sends a GET for that page. Its callback clears or appends to
 * attentiontList, the same list instance the adapter draws from, and then notifies the adapter.
 * Tapping a row opens NearPersonActivity for that person. init must run before the first request,
 * because the callback uses the list view, the empty-state view and the adapter that init sets up.
 */
package com.calrafen.activity;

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
import com.calrafen.adapter.AttentionAdpter;
import com.calrafen.entity.AttentionDetail;
import com.calrafen.entity.AttentiontResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AttentiontActivity extends BaseActivity {
    /**
     * Renders attentiontList in place, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    AttentionAdpter attentionAdpter;
    List<AttentionDetail> attentiontList;
    TextView backButton, title;
    XListView listView;
    String url;
    List<Map<String, Object>> list;
    Runnable runnable;
    HttpUtil httpUtil = HttpUtil.getInstance();
    /**
     * One-based page to request next; refresh resets it to 1, load-more adds one, and the response
     * callback reads it to decide whether to replace or append.
     */
    int attentionPageno = 1;
    View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.listview_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.common_main_title);
        showProgress("加载中...");
        init();
        getAttentionData();
        disProgress();

    }

    @Override
    public String getActivityName() {
        return "个人资料-关注页";
    }

    private void init() {

        attentiontList = new ArrayList<AttentionDetail>();
        backButton = (TextView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);

        backButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.back_jiantou, 0, 0, 0);
        title.setText("关注");

        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        noDataView = findViewById(R.id.no_data_view);

        ((ImageView) noDataView.findViewById(R.id.no_data_ima))
                .setImageResource(R.drawable.ball0);
        ((TextView) noDataView.findViewById(R.id.no_data_text)).
                setText("你还没有关注的人.");

        listView = (XListView) findViewById(R.id.listview_listview);

        // Load-more stays off until a response brings a full page of 10 or more entries.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                attentionPageno = 1;
                getAttentionData();
            }

            @Override
            public void onLoadMore() {
                attentionPageno += 1;
                getAttentionData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 is the list header, the last position the footer
                if (attentiontList.size() == 0) {
                    return;
                } else if (position > 0 && attentiontList.size() != position - 1) {
                    String userId = attentiontList.get(position - 1)
                            .getUserid().toString();
                    Intent nearIntent = new Intent(AttentiontActivity.this,
                            NearPersonActivity.class);
                    Bundle nearBundle = new Bundle();
                    // The user id travels as a long, so its string form must parse as a number.
                    nearBundle.putLong("userId", Long.parseLong(userId));
                    nearBundle.putString("userName", attentiontList
                            .get(position - 1).getUsername().toString());
                    nearIntent.putExtras(nearBundle);
                    startActivity(nearIntent);
                }
            }
        });

        attentionAdpter = new AttentionAdpter(this, attentiontList);

        listView.setAdapter(attentionAdpter);
    }

    public void getAttentionData() {

        // Only the page number varies between requests; the fixed version parameter is appended
        // when the URL is built.
        String urlStr = "pageno=" + attentionPageno;
        RequestClient<AttentiontResponse> request = new RequestClient<AttentiontResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<AttentiontResponse>() {

            @Override
            public void onLoadComplete(AttentiontResponse result) {
                if (result.isSuccess()) {
                    List<AttentionDetail> newltList = result.getResult();
                    // Page 1 replaces the current rows, while later pages are appended after them.
                    if (attentionPageno == 1) {
                        attentiontList.clear();
                    }
                    // A short page is taken as the last one: 7 entries turn load-more off, 10 keep
                    // it on.
                    if (newltList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    attentiontList.addAll(newltList);
                    // Any successful response hides the empty-state view and shows the list,
                    // whether or not it carried entries.
                    if (noDataView.getVisibility() == View.VISIBLE) {
                        noDataView.setVisibility(View.GONE);
                    }

                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    attentionAdpter.notifyDataSetChanged();
                    // onLoadEnd runs on success, failure and network error alike, so the refresh
                    // and load-more indicators always stop.
                    onLoadEnd();
                } else {
                    onLoadEnd();
                }
            }

            @Override
            public void onNetworkError() {
                onLoadEnd();
            }
        });
        request.executeGet(AttentiontActivity.this, "正在加载...", "http://www.sportsapp.example/friendsAPI?" + urlStr + "&v=2", AttentiontResponse.class);

    }

    /**
     * Stops both pull indicators and stamps the header with the current time.
     */
    private void onLoadEnd() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }

    /**
     * Formats the current time as two-digit month-day and hour:minute for the refresh header.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Only the back area is wired to this listener, and it closes the screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            }
        }
    };
}
