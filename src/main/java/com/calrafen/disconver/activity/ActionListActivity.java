/*
 * Shows a paged, pull-to-refresh list of nearby activities that the user can filter, open or add
 * to. Every load first settles a longitude/latitude pair in getLocation. When Config.LOCATION is
 * false it comes from a server user-center request. Otherwise it comes from the stored Account,
 * falling back to a device fix through LocationManager. A valid position posts GPS_OK to mHandler,
 * and handleMessage turns that into getData, which fetches one page using the current sort, type,
 * days and aPageNo. Refresh and filter reset aPageNo to 1 and relocate, load-more bumps it and
 * fetches directly, and failed pages roll it back.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.utils.StringUtils;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.home.activity.AddActionActivity;
import com.calrafen.home.adapter.ActionAdapter;
import com.calrafen.home.entity.ActionItemAction;
import com.calrafen.home.entity.ActionListResponse;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.view.ActionFilterView;
import com.calrafen.view.xlistview.XListView;

import java.util.ArrayList;

public class ActionListActivity extends BaseActivity implements HandlerListener,View.OnClickListener, ActionFilterView.OnActionFilterOKClickListener {
    private TextView mBackView,mAddView;
    private ImageView mSort;

    private XListView actionListView;
    private ArrayList<ActionItemAction> actionList;
    private ActionAdapter actionAdapter;
    private View actionNoDataView;
    private TextView actionNoDataTxt;
    private ImageView actionNoDataImg;
    /**
     * Category sent as the type query parameter; empty means every category, which is what a
     * filter choice of -1 produces.
     */
    private String type = "";
    private String num = "2";
    private String sort = "distance";
    private String searchDistance = "1000";
    /**
     * Position sent with every page request; refilled by getLocation or requestLocation before
     * GPS_OK is posted.
     */
    private double lat;
    private double lnt;
    private String sex = "";
    private String days = "";
    /**
     * 1-based page index; page 1 replaces the list contents, higher pages append to them.
     */
    private int aPageNo = 1;

    /**
     * Message code posted once a valid position is known; handleMessage reacts to it by calling
     * getData.
     */
    private static final int GPS_OK = 1000;
    /**
     * Created only when a device fix is needed, so onDestroy checks it for null before stopping
     * it.
     */
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.action_list);
        // init runs first because it creates mHandler, which the location callbacks started below
        // use to post GPS_OK.
        init();
        initActionList();
        getLocation();
    }


    private void init(){
        mHandler = new ActivityHandler(this,this);
        mBackView = (TextView)findViewById(R.id.action_list_back);
        mBackView.setOnClickListener(this);
        mAddView = (TextView)findViewById(R.id.action_list_menu);
        mAddView.setOnClickListener(this);
        mSort = (ImageView)findViewById(R.id.action_list_sort);
        mSort.setOnClickListener(this);
    }

    /**
     * Binds the pull-to-refresh list to actionList through ActionAdapter, starts with the no-data
     * view hidden, and triggers the first refresh.
     */
    private void initActionList() {
        actionListView = (XListView)findViewById(R.id.action_list_listview);
        actionNoDataView = findViewById(R.id.no_data_view);
        actionNoDataTxt = (TextView)findViewById(R.id.no_data_text);
        actionNoDataImg = (ImageView)findViewById(R.id.no_data_ima);
        actionNoDataImg.setImageResource(R.drawable.ball3);
        actionNoDataTxt.setText("暂时没有相关活动.");
        actionListView.setPullRefreshEnable(true);
        // Load-more starts disabled; getData turns it on only after receiving a page of 10 or more
        // items.
        actionListView.setPullLoadEnable(false);
        actionListView.setRefreshTimeKey("11");
        actionListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and re-resolves the position, so results follow the
                // user's current location.
                aPageNo = 1;
                getLocation();
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current position and asks for the next page; getData moves
                // aPageNo back if that request fails.
                aPageNo = aPageNo + 1;
                getData();

            }
        });
        actionList = new ArrayList<>();
        actionAdapter = new ActionAdapter(this, actionList);
        actionListView.setAdapter(actionAdapter);
        actionNoDataView.setVisibility(View.GONE);

        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // XListView counts its header row as position 0, so position 1 maps to actionList
                // index 0 and the bounds check skips header and footer rows. Example: with 3
                // items, positions 1 to 3 open an item, while 0 and 4 do nothing.
                if(position - 1 >= 0 && position - 1 <= actionList.size() - 1) {
                    /** 友盟统计自定义事件 **/
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_action_detail");
                    long aId = actionList.get(position - 1).getId();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("aId", aId);
                    /** 判断是否是自己的活动 **/
                    if (actionList.get(position - 1).getUserid() == LoginInfo.getInstance().getAccount(ActionListActivity.this).getUserid()) {
                        intent.setClass(ActionListActivity.this, ActionInfoOwnerActivity.class);
                    } else {
                        intent.setClass(ActionListActivity.this, ActionInfoActivity.class);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        });
        /** 活动列表自动刷新 **/
        actionListView.autoRefresh();
    }

    /**
     * Opens the filter popup anchored to the back-button layout, prefilled with the current days,
     * sort and type; the user's choice comes back through onFilter.
     */
    private void showsort(){
        /** 友盟统计自定义事件 **/
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_fliter");
        ActionFilterView actionFilterView = new ActionFilterView(ActionListActivity.this, findViewById(R.id.action_list_back_lay));
        actionFilterView.setFilterOKClickListener(this);
        actionFilterView.setDefaultValue(days, sort, type);
        actionFilterView.show();
    }


    /**
     * 条件过滤器获取点击确定后的数据
     */
    @Override
    public void onFilter(String method, String sortTypeStr, int _cate) {
        days = method;
        sort = sortTypeStr;
        // A category of -1 becomes an empty type parameter meaning all categories; for example,
        // _cate 3 becomes "3".
        type = _cate == -1 ? "" : String.valueOf(_cate);
        aPageNo = 1;
        showProgress(getString(R.string.loading));
        getLocation();// 重新定位
    }

    /**
     * Builds a GET query from the filter fields, the position and the page number, then merges the
     * returned actions into actionList. The client's own progress dialog is turned off because
     * this activity closes its progress itself through onLoadEnd.
     */
    private void getData() {
        String requestUrl = "http://www.api-server.example/" + "SearchAAPIV3?sort=" + sort + "&lnt=" +lnt + "&lat=" + lat + "&num=" +num + "&type=" + type + "&sex=" + sex + "&days=" +
                days + "&pageno=" + aPageNo + "&v=2";
        RequestClient<ActionListResponse> loginReq = new RequestClient<ActionListResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<ActionListResponse>() {
            @Override
            public void onLoadComplete(ActionListResponse baseResponse) {
                onLoadEnd(actionListView);
                // On page 1 the list is cleared before the response is examined, so it is emptied
                // even when the response reports failure.
                if (ActionListActivity.this.aPageNo == 1) {
                    actionList.clear();
                }
                if (baseResponse.isSuccess()) {
                    ArrayList<ActionItemAction> actions = baseResponse.getResult().getActions();
                    ArrayList<Topic> topics = baseResponse.getResult().getTopics();
                    if (actions != null && actions.size() > 0) {
                        // For example, a page of 7 items turns load-more off, while a page of 10
                        // leaves it on.
                        if (actions.size() < 10) {// 没有更多
                            actionListView.setPullLoadEnable(false);
                        } else {
                            actionListView.setPullLoadEnable(true);
                        }
                        actionList.addAll(actions);
                        actionNoDataView.setVisibility(View.GONE);
                        actionListView.setVisibility(View.VISIBLE);
                        actionAdapter.notifyDataSetChanged();
                    } else {
                        // The empty view appears only when there are neither earlier rows nor
                        // topics; an empty later page just stops load-more and keeps the rows
                        // already shown.
                        if (actionList.size() <= 0 && topics.size() <= 0 ) {
                            actionNoDataView.setVisibility(View.VISIBLE);
                            actionListView.setVisibility(View.GONE);
                        }
                        actionListView.setPullLoadEnable(false);
                        actionAdapter.notifyDataSetChanged();
                        onLoadEnd(actionListView);
                    }
                } else {
                    // A failed page moves the counter back so the next load-more requests the same
                    // page again; page 1 is never decremented.
                    if (ActionListActivity.this.aPageNo > 1) {
                        ActionListActivity.this.aPageNo--;
                    }
                    ToastUtil.showLongMessage(ActionListActivity.this,baseResponse.getInfo());

                }
            }

            @Override
            public void onNetworkError() {
                // A network error gets the same rollback, so aPageNo always points at the last
                // page that loaded.
                if (ActionListActivity.this.aPageNo > 1) {
                    ActionListActivity.this.aPageNo--;
                }
                onLoadEnd(actionListView);
            }

        });
        loginReq.executeGet(ActionListActivity.this, getString(R.string.loading), requestUrl, ActionListResponse.class);
    }

    /**
     * Dismisses the activity's progress indicator and stops both the refresh and load-more
     * indicators, whichever one is active.
     */
    private void onLoadEnd(XListView xListView) {
        disProgress();
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }


    /**
     * Ends in exactly one of three ways: posting GPS_OK, calling onLoadEnd, or handing off to
     * requestLocation. Config.LOCATION selects the server lookup (false) or the stored Account
     * (true).
     */
    private void getLocation() {
        /** 判断是否已经定位过 **/
        if(!Config.LOCATION) {
            RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
            loginReq.setUseProgress(false);
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
                @Override
                public void onLoadComplete(NearResponse baseResponse) {
                    if (baseResponse.isSuccess()) {
                        User user = baseResponse.getResult().getUser();
                        // position holds longitude first, then latitude, separated by a space; for
                        // example, "120.1 30.2" gives lnt 120.1 and lat 30.2.
                        String position = user.getPosition();// 经度 纬度
                        lnt = Double.parseDouble(position.split(" ")[0]);
                        lat = Double.parseDouble(position.split(" ")[1]);
                        // An invalid server position ends the loading state without fetching any
                        // page.
                        if (StringUtils.isValidPosition(lat, lnt)) {
                            mHandler.sendEmptyMessage(GPS_OK);
                        } else {
                            onLoadEnd(actionListView);
                        }

                    } else {
                        onLoadEnd(actionListView);
                        Toast.makeText(ActionListActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    onLoadEnd(actionListView);
                }

            });
            String requestUrl = "http://www.api-server.example/" + "toUserCenterV3API?";
            loginReq.executeGet(ActionListActivity.this, getString(R.string.loading), requestUrl, NearResponse.class);
        }else{
            // The stored Account position is used directly when it is valid; otherwise a device
            // fix is requested.
            Account account = LoginInfo.getInstance().getAccount(this);
            lnt = account.getLnt();
            lat = account.getLat();
            if(StringUtils.isValidPosition(lat,lnt)) {
                mHandler.sendEmptyMessage(GPS_OK);
            }else{
                requestLocation();
            }
        }
    }

    /**
     * Starts a device fix; on success the position is read back from the stored Account rather
     * than from the callback itself.
     */
    private void requestLocation(){
        mLocationManager = new LocationManager(ActionListActivity.this);
        mLocationManager.setLocationListener(new LocationManager.LocationListener() {
            @Override
            public void onLocatedSuccess() {
                Account account = LoginInfo.getInstance().getAccount(ActionListActivity.this);
                lnt = account.getLnt();
                lat = account.getLat();
                if(StringUtils.isValidPosition(lat,lnt)){
                    mHandler.sendEmptyMessage(GPS_OK);
                }
            }
            @Override
            public void onLocatedFailed() {
                // A failed fix ends both list indicators and shows a toast; no page is requested.
                onLoadEnd(actionListView);
                Toast.makeText(ActionListActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
            }
        });
        mLocationManager.startLocate();
    }

    @Override
    public void handleMessage(Activity context, Message msg) {
        switch (msg.what){
            case GPS_OK:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_list_back:
                finish();
                break;
            case R.id.action_list_menu:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "public_action");
                startActivity(new Intent(ActionListActivity.this,AddActionActivity.class));
                break;
            case R.id.action_list_sort:
                showsort();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLocationManager != null) {
            mLocationManager.stopLocate();
        }
    }
}
