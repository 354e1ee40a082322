/*
 * Registration step that recommends nearby groups for the user to join. onCreate wires the bottom
 * bar and list, then asks for a location fix. The location callback saves valid coordinates on the
 * stored account and starts the group query with longitude, latitude and the account's sport
 * preference. A non-empty result fills the list through setData, which builds a matching id list
 * (the group id when selected, 0 when not) shared with the adapter. Tapping the bottom bar sends
 * one join request per selected id and opens the main screen.
 */
package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.disconver.entity.GroupListResponse;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.main.adapter.RecommendAdapter;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendGroupActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    /**
     * Both coordinates start at 0 and keep that value until a location arrives.
     */
    private double lnt; // 经度
    private double lat;  //纬度

    // selected group ids, 0 means not selected
    private List<Long> list=new ArrayList<Long>();
    /**
     * Starts empty and is replaced by the server result, so a tap before any data loads sees size
     * 0.
     */
    private List<GroupTeam> resultList=new ArrayList<GroupTeam>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recommend_group);
        init();
        getLocation();
    }

    @Override
    public String getActivityName() {
        return "注册-推荐群组";
    }

    private void getLocation() {
        LocationClient locationClient = new LocationClient(this); //定位SDK的核心类
        locationClient.setLocOption(new LocationUtil().option());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location does nothing: no group query runs and the client is not stopped
                // here.
                if(location != null){
                    lnt = location.getLongitude();
                    lat = location.getLatitude();
                    // Only a valid position is written to the saved account; an invalid one shows
                    // a toast, but the query still runs with those coordinates.
                    if(StringUtils.isValidPosition(lat, lnt)) {
                        Account account = LoginInfo.getInstance().getAccount(RecommendGroupActivity.this);
                        account.setLat(lat);
                        account.setLnt(lnt);
                        LoginInfo.getInstance().saveAccount(RecommendGroupActivity.this, account);
                    }else {
                        Toast.makeText(RecommendGroupActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
                    }
                    getGroupData();
                    // Stopping after the first fix keeps later fixes from starting more group
                    // queries.
                    locationClient.stop();
                }
            }
        });

        if (locationClient != null) {
            if (locationClient.isStarted())
                locationClient.stop();
            else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }

    private void getGroupData() {
        // With lnt 116.3 and lat 39.9 the query ends "sort=distance&lnt=116.3&lat=39.9&sporttype="
        // followed by the account's like value.
        String lntParam = "&lnt=" + lnt;
        String latParam = "&lat=" + lat;
        String sportParam = "&sporttype=" + LoginInfo.getInstance().getAccount(this).getLike();
        RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupListResponse>() {

            @Override
            public void onLoadComplete(GroupListResponse baseResponse) {
                // On failure the server's info is shown and the user stays on this page.
                if (baseResponse.isSuccess()) {
                    resultList = baseResponse.getResult();
                    if (resultList != null && resultList.size() > 0) {
                        setData();
                    } else {
                        // A null or empty result skips selection and opens the main screen without
                        // the is_my extra.
                        Intent intent = new Intent(RecommendGroupActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtil.showLongMessage(RecommendGroupActivity.this, baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
        String url = "http://www.sports-server.example/RecommendTeamAPI?sort=distance" + lntParam+latParam+sportParam;
        loginReq.executeGet(this, "加载中...", url, GroupListResponse.class);
    }

    private void setData() {
        // the first two groups are preselected
        int q=0;
        for(GroupTeam gt:resultList){
            q++;
            if(q<3){
                list.add(Long.valueOf(gt.getId()));
            }else{
                list.add((long) 0);
            }
        }
        // The adapter receives list itself, and onClick later reads that same instance.
        RecommendAdapter adapter=new RecommendAdapter(this,resultList,list);
        listView.setAdapter(adapter);
    }

    private void init(){
        LinearLayout remmend_bottom_lay= (LinearLayout) findViewById(R.id.remmend_bottom_lay);
        remmend_bottom_lay.setOnClickListener(this);
        listView= (ListView) findViewById(R.id.recommend_group_listview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.remmend_bottom_lay:
                // num counts unselected entries. For [11, 0, 0], num is 2 against a size of 3, so
                // the joins go ahead. For [0, 0], num equals the size, so the hint is shown
                // instead.
                int num=0;
                for(Long lon:list){
                    if(lon==0){
                        num++;
                    }
                }
                // With no results at all the user may still continue, and no joins are sent.
                if(resultList.size()<=0||num!=list.size()){
                    for(Long lon:list){
                        if(lon!=0){
                            // Each selected id gets its own request. None is awaited before the
                            // activity finishes, so the outcomes are only logged.
                            jionAction(lon);
                        }
                    }
                    Intent intent=new Intent(this,MainActivity.class);
                    intent.putExtra("is_my",true);
                    startActivity(intent);
                    finish();
                }else{
                    showLongMessage("至少选择一个群组哦~");
                }
                break;
        }
    }

    /**
     * Posts the group id as the string parameter "id". Failures, including a success response with
     * a negative code, are only written to the log. An empty info is replaced by the check-network
     * text.
     */
    private void  jionAction(Long reid){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", reid+"");
        RequestClient<BaseStringResponse> loginReq = new RequestClient<>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse response) {
                if (response.isSuccess()) {
                    if(response.getCode() >= 0) {
                        LogUtil.d("network", "join success");
                    }else{
                        LogUtil.d("network", "".equals(response.getInfo())? "请检查网络后重试!" : response.getInfo());
                    }
                } else {
                    LogUtil.d("network", "".equals(response.getInfo())? "请检查网络后重试!" : response.getInfo());
                }
            }
            @Override
            public void onNetworkError() {

            }
        });

        loginReq.executePost(this, "发送中...", "http://www.sports-server.example/jionTeamAPI?", BaseStringResponse.class, params);

    }
}
