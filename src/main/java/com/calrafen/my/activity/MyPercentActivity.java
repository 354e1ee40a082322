/*
 * Shows the user's percent total, a row of level badges and a list of increase entries, all loaded
 * once in onCreate from a level endpoint. On success setupView fills the total and builds one
 * badge per level from the response map. It then fills the adapter, scrolls the container to the
 * top after a short delay, and saves the returned R-score into the stored account. Any failure
 * shows a network-error toast and closes the screen. Tapping a clickable increase entry opens the
 * screen its key maps to in activityMap. onResume shows a "new" marker from stored version info,
 * and the exchange-award click clears that marker before opening PrizeActivity.
 */
package com.calrafen.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionListActivity;
import com.calrafen.disconver.activity.CreateGroupActivity;
import com.calrafen.disconver.activity.GroupActivity;
import com.calrafen.disconver.activity.NearActivity;
import com.calrafen.disconver.activity.TopicListActivity;
import com.calrafen.home.activity.AddActionActivity;
import com.calrafen.home.activity.AddTopicActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.entity.VersionInfo;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.adapter.PercentIncreaseListAdapter;
import com.calrafen.my.entity.PercentIncreaseListDetail;
import com.calrafen.my.entity.PercentIncreaseListResponse;
import com.calrafen.my.entity.PercentLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的 -> 粉数
 */
public class MyPercentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        HandlerListener {

    /**
     * A static map shared by all instances, keyed by the strings the adapter's getKey returns;
     * several keys lead to the same activity class.
     */
    static Map<String, Class> activityMap = new HashMap<String, Class>();

    static {
        activityMap.put("foucus", NearActivity.class);
        activityMap.put("wszl", MyInfoActivity.class); //我的资料->我的资料
        activityMap.put("fxs", MainActivity.class);
        activityMap.put("msy", MainActivity.class);
        activityMap.put("dbq", NearActivity.class);// 附近->附近
        activityMap.put("jqz", GroupActivity.class);  // 圈子->圈子
        activityMap.put("ct", CreateGroupActivity.class);       // 创建圈子
        activityMap.put("ca", AddActionActivity.class); //添加活动
        activityMap.put("ja", ActionListActivity.class);
        activityMap.put("ctopic", AddTopicActivity.class); //创建话题
        activityMap.put("zan", TopicListActivity.class);
        activityMap.put("acm", ActionListActivity.class);
        activityMap.put("cm", TopicListActivity.class);
    }

    private LinearLayout mLayoutPercentLevel;
    private TextView mTvMyPercent;
    private ScrollView mSvContainer;
    private PercentIncreaseListAdapter mPercentIncreaseListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_percent);
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate, so the marker hides when the user returns from
        // PrizeActivity after onClick has cleared the flag.
        ImageView ivNew = (ImageView) findViewById(R.id.iv_new);
        ivNew.setVisibility(LoginInfo.getInstance().getVersionInfo(this).isPrizeFunNew ? View.VISIBLE
                : View.GONE);
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        mSvContainer = (ScrollView) findViewById(R.id.sv_container);
        // 兑换奖品
        View exchangeAwardView = findViewById(R.id.layout_exchange_award);
        exchangeAwardView.setOnClickListener(this);

        // 粉数升级信息
        mLayoutPercentLevel = (LinearLayout) findViewById(R.id.layout_percent_level);

        // 我的粉数
        mTvMyPercent = (TextView) findViewById(R.id.tv_my_percent);

        // 粉数增加明细
        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        mPercentIncreaseListAdapter = new PercentIncreaseListAdapter(this);
        listView.setAdapter(mPercentIncreaseListAdapter);
    }

    private void setupView(PercentIncreaseListDetail o) {
        mTvMyPercent.setText(String.valueOf(o.frontuser.getPercent()));
        // Badge order follows the iteration order of the response map's values; the first value
        // becomes badge 1.
        setupMyPercentLevelView(o.frontuser, new ArrayList<PercentLevel>(o.map.values()));
        mPercentIncreaseListAdapter.setData(o.ulv.userinfo);
        // The handler's listener is this activity, whose handleMessage is empty, so the handler
        // serves only for the delayed post below.
        mHandler = new ActivityHandler(this, this);
        // The scroll runs 200 ms later, after the badges and rows just added have been laid out,
        // and puts the container back at its top.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvContainer.scrollTo(0, 0);
            }
        }, 200);

        // 更新R币
        Account account = LoginInfo.getInstance().getAccount(this);
        account.setRscore(o.frontuser.getRscore());
        LoginInfo.getInstance().saveAccount(this, account);
    }

    @Override
    public void handleMessage(Activity arg0, Message msg) {
    }

    /** 粉丝等级 */
    private void setupMyPercentLevelView(User user, List<PercentLevel> percentLevels) {
        // One params object is reused for every badge; the -1 right margin overlaps neighbouring
        // badges by one pixel.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = -1;
        // i is 1-based because it also supplies the level number in the label; the list is read at
        // i - 1.
        for (int i = 1; i <= percentLevels.size(); i++) {
            PercentLevel levelInfo = percentLevels.get(i - 1);
            View v = getLayoutInflater().inflate(R.layout.my_percent_level_img, null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            tv.setText(getString(R.string.level_lv, i));
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // 已达到的等级
            if (i <= user.getUlevel()) {
                iv.setImageResource(R.drawable.wo2_031);
                // 低于当前等级，进度已满
                if (i < user.getUlevel()) {
                    progressBar.setProgress(100);
                } else {
                    // The 1.0 forces floating-point division and the cast truncates; for example,
                    // percent 150 with min 100 and max 200 gives (50 / 100) * 100 = 50.
                    int progressVal =
                            (int) ((user.getPercent() - levelInfo.min) * 1.0 / (levelInfo.max - levelInfo.min) * 100);
                    progressBar.setProgress(progressVal);
                }
            } else {
                // 尚未达到的等级
                progressBar.setProgress(0);
                iv.setImageResource(R.drawable.wo2_051);
            }
            // The last badge has no next level to progress toward, so its bar is hidden.
            if (i == percentLevels.size()) {
                progressBar.setVisibility(View.GONE);
            }
            mLayoutPercentLevel.addView(v, layoutParams);
        }
    }

    private void loadData() {
        StringBuilder builder = new StringBuilder("http://www.app.example/myLevelAPIV");
        RequestClient<PercentIncreaseListResponse> loadReq = new RequestClient<>();
        loadReq.setUseProgress(true);
        loadReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<PercentIncreaseListResponse>() {

            @Override
            public void onLoadComplete(PercentIncreaseListResponse result) {
                // A success response with a null result is handled like a failure: a toast, then
                // the screen closes.
                if (result.isSuccess()) {
                    if (result.result != null) {
                        setupView(result.result);
                    } else {
                        showToast(R.string.network_error);
                        finish();
                    }
                } else {
                    showToast(R.string.network_error);
                    finish();
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.network_error);
                finish();
            }
        });
        loadReq.executeGet(this, getString(R.string.loading), builder.toString(),
                PercentIncreaseListResponse.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_exchange_award:
                // The flag is cleared and saved before PrizeActivity starts, so onResume hides the
                // marker on return.
                VersionInfo versionNews = LoginInfo.getInstance().getVersionInfo(this);
                versionNews.isPrizeFunNew = false;
                LoginInfo.getInstance().saveVersionInfo(this, versionNews);
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "percent_to_my_prize");
                Intent intent = new Intent(this, PrizeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This ListView has no header, so position indexes the adapter directly; entries without
        // isAbleClicked ignore taps.
        if (mPercentIncreaseListAdapter.getItem(position).isAbleClicked) {
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "percent_to_other_page");
            String key = mPercentIncreaseListAdapter.getKey(position);
            startActivity(new Intent(this, activityMap.get(key)));
            // Both keys open MainActivity, and this screen is also finished, so Back from there
            // does not return here.
            if ("fxs".equals(key) || "msy".equals(key)) {
                finish();
            }
        }
    }

}
