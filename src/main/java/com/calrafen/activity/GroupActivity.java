/*
 * Shows sports groups in two swipeable list tabs, one sorted by distance and one by update time,
 * each loaded page by page from the same search endpoint with the user's coordinates and a per-tab
 * sport filter. onCreate builds the pager and both lists, which start refreshing at once; onResume
 * then gets coordinates, either from the account's stored position or from the Baidu location
 * client. Once coordinates arrive, a handler message reloads both tabs from page 1. Each tab keeps
 * its own page counter, backing list and adapter, while one isLoading flag is shared by both tabs
 * and the location step. A popup grid picks the sport filter for the visible tab, and its OK
 * button applies it.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.common.ui.BaseActivity;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.GroupAdapter;
import com.calrafen.config.Configs;
import com.calrafen.entity.Account;
import com.calrafen.entity.GroupListResponse;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.LoginResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.view.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the title controls and for page changes, so the tab underline follows
 * swipes as well as button taps.
 */
public class GroupActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {
    private final int SUCCESS = 0x111;
    private Button nearButton, hotButton;
    private View nearLine, hotLine;
    private TextView back, menu;
    private View nearNoDataView, hotNoDataView;
    private TextView nearNoDataTxt, hotNoDataTxt;
    private ImageView nearNoDataImg, hotNoDataImg;
    private XListView nearListView, hotListView;
    /**
     * Backing lists handed to the adapters; responses clear and refill these same instances, and
     * the click handlers read them to map a row to its group id.
     */
    private ArrayList<GroupTeam> nearList, hotList;
    private GroupAdapter nearAdapter, hotAdapter;
    /**
     * Page numbers per tab, starting at 1: a refresh resets to 1, load-more adds 1, and a page-1
     * response replaces the tab's rows instead of appending.
     */
    private int dPageno = 1, hPageno = 1;
    /**
     * Coordinates sent with every search; the refreshes started in onCreate run before onResume
     * calls getLocation, so they send 0.0 for both.
     */
    private double lnt, lat;
    private String sporttype = "";
    /**
     * Sent unchanged as the num and d query parameters of both searches.
     */
    private String num = "2";
    private String d = "1000";
    private LocationClient locationClient;
    /**
     * Shared by both tabs: while true, pull refresh, load-more and the tab buttons skip their
     * fetch. It is set only when the location client starts, and cleared by any list response,
     * network error or null fix.
     */
    private boolean isLoading;
    private LinearLayout menuLay;
    private String[] names;
    /**
     * Sport filter per tab, sent as sporttype and empty until picked in the popup; sporttype above
     * is only a copy used to highlight the current choice while the popup is built.
     */
    private String nearType = "", hotType = "";
    private final int GPS_OK = 0x333;
    private ViewPager pager;
    /**
     * Page views in tab order; index 0 must be the near list and 1 the hot list, because onClick,
     * the popup and onPageSelected use those indexes.
     */
    private List<View> mListViews;
    private GroupPagerAdapter pagerAdapter;

    @Override
    public String getActivityName() {
        return "主页-群组";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_group);
        // On the first visit this starts RecommendGroupActivity and calls finish; finish only
        // schedules closing, so the rest of onCreate, including both refreshes, still runs.
        firstEnter();
        initPager();
        initTitle();
        // Near is built before hot, which makes it page 0 in mListViews.
        initNearList(getLayoutInflater());
        initHotList(getLayoutInflater());
        // The pager adapter was set while mListViews was empty, so it must be told that the two
        // pages now exist.
        pagerAdapter.notifyDataSetChanged();
        // Both tabs start loading at once; each onRefresh resets its page number to 1 before
        // fetching.
        nearListView.autoRefresh();
        hotListView.autoRefresh();
    }

    private void firstEnter() {
        SharedPrefeUtil spf = new SharedPrefeUtil(this);
        // The flag is written after the check, so the recommendation screen opens only while the
        // stored preference still reports a first visit.
        if (spf.isFirstInGroup()) {
            Intent intent = new Intent(this, RecommendGroupActivity.class);
            startActivity(intent);
            finish();
        }
        spf.setFirstInGroup();
    }

    private void initPager() {
        pager = (ViewPager) findViewById(R.id.group_pager);
        mListViews = new ArrayList<View>();
        // GroupPagerAdapter keeps a reference to mListViews, so pages added to the list later
        // appear after notifyDataSetChanged.
        pagerAdapter = new GroupPagerAdapter(mListViews);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
    }

    private void initTitle() {
        // Filter values for the popup grid; each entry is shown through HttpUtil's property lookup
        // and stored as-is in nearType or hotType.
        names = getResources().getStringArray(R.array.sports_nonull);
        nearButton = (Button) findViewById(R.id.group_near);
        hotButton = (Button) findViewById(R.id.group_hot);
        back = (TextView) findViewById(R.id.group_btn);
        menu = (TextView) findViewById(R.id.group_menu);
        menuLay = (LinearLayout) findViewById(R.id.group_menu_lay);
        nearLine = findViewById(R.id.group_near_line);
        hotLine = findViewById(R.id.group_hot_line);
        // The menu area gets this listener twice, once here by id and once through menuLay below;
        // both set the same listener.
        findViewById(R.id.grup_fragment_back_lay).setOnClickListener(this);
        findViewById(R.id.group_menu_lay).setOnClickListener(this);
        findViewById(R.id.group_sort_img).setOnClickListener(this);
        nearButton.setOnClickListener(this);
        hotButton.setOnClickListener(this);
        menuLay.setOnClickListener(this);
    }

    /**
     * Builds the hot page from the shared list layout, with pull refresh on and load-more off, and
     * appends it to the pager's views.
     */
    private void initHotList(final LayoutInflater inf) {
        View view = inf.inflate(R.layout.ui_common_listview, null);
        hotNoDataView = view.findViewById(R.id.no_data_view);
        hotNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
        hotNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
        hotNoDataImg.setImageResource(R.drawable.ball3);
        hotNoDataTxt.setText("暂时没有数据.");
        hotListView = (XListView) view.findViewById(R.id.common_listview);
        hotListView.setPullRefreshEnable(true);
        // Load-more starts disabled; getHotData turns it on once a response returns at least 10
        // rows.
        hotListView.setPullLoadEnable(false);
        hotListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                // Both callbacks change hPageno only when isLoading is false. A skipped pull
                // leaves the number as it was, while a load-more that fails keeps the raised
                // number.
                if (!isLoading) {
                    hPageno = 1;
                    getHotData();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    hPageno++;
                    getHotData();
                }
            }
        });
        hotListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Adapter positions are shifted by one: position 0 is skipped and hotList index i
                // sits at position i+1. With 3 rows, positions 1 to 3 open indexes 0 to 2, and
                // position 4, equal to size+1, is ignored as the footer.
                if (hotList.size() == 0 || position == 0 || hotList.size() == position - 1) {
                    return;
                }
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot_detail");
                long aId = hotList.get(position - 1).getId();
                Intent intent = new Intent(GroupActivity.this, GroupNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("aId", aId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        hotList = new ArrayList<GroupTeam>();
        hotAdapter = new GroupAdapter(this, hotList);
        // Same key as the sort parameter in getHotData.
        hotAdapter.setSort("uptime");
        LinearLayout ll = new LinearLayout(this);
        LayoutParams lzp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lzp.gravity = Gravity.CENTER;
        // The footer is added before setAdapter, which older ListView versions require.
        hotListView.addFooterView(ll);
        hotListView.setAdapter(hotAdapter);
        // 默认隐藏无数据视图
        hotNoDataView.setVisibility(View.GONE);
        // Appended after the near page, so it becomes page 1.
        mListViews.add(view);
    }

    /**
     * Mirrors initHotList for the distance-sorted tab, using dPageno, nearList and nearAdapter.
     */
    private void initNearList(final LayoutInflater inf) {
        View view = inf.inflate(R.layout.ui_common_listview, null);
        nearNoDataView = view.findViewById(R.id.no_data_view);
        nearNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
        nearNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
        nearNoDataImg.setImageResource(R.drawable.ball3);
        nearNoDataTxt.setText("暂时没有数据.");
        nearListView = (XListView) view.findViewById(R.id.common_listview);
        nearListView.setPullRefreshEnable(true);
        nearListView.setPullLoadEnable(false);
        nearListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                if (!isLoading) {
                    dPageno = 1;
                    getNearData();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    dPageno++;
                    getNearData();
                }
            }
        });
        nearListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Same offset as the hot list: position p opens nearList index p-1, and position 0
                // or size+1 is ignored.
                if (nearList.size() == 0 || position == 0 || nearList.size() == position - 1) {
                    return;
                }
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_near_detail");
                long aId = nearList.get(position - 1).getId();
                Intent intent = new Intent(GroupActivity.this, GroupNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("aId", aId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        nearList = new ArrayList<GroupTeam>();
        nearAdapter = new GroupAdapter(this, nearList);
        // Matches the sort=distance parameter in getNearData.
        nearAdapter.setSort("distance");
        LinearLayout ll = new LinearLayout(this);
        LayoutParams lzp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lzp.gravity = Gravity.CENTER;
        nearListView.addFooterView(ll);
        nearListView.setAdapter(nearAdapter);
        // 默认隐藏无数据视图
        nearNoDataView.setVisibility(View.GONE);
        // Added first, so it is page 0.
        mListViews.add(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grup_fragment_back_lay:
                finish();
                break;
            // Switching tabs with the buttons reloads that tab from page 1 unless a request is
            // already running, in which case the page number and loaded rows are kept.
            case R.id.group_near:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_near");
                // Clears both underlines before showing this tab's; when the page actually
                // changes, setCurrentItem also triggers onPageSelected, which does the same.
                clearBtnBg();
                nearLine.setVisibility(View.VISIBLE);
                if (!isLoading) {
                    dPageno = 1;
                    getNearData();
                }
                pager.setCurrentItem(0);
                break;
            case R.id.group_hot:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot");
                clearBtnBg();
                hotLine.setVisibility(View.VISIBLE);
                if (!isLoading) {
                    hPageno = 1;
                    getHotData();
                }
                pager.setCurrentItem(1);
                break;
            case R.id.group_menu_lay:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "create_group");
                Intent intentCreateGroup = new Intent(this, CreateGroupActivity.class);
                startActivity(intentCreateGroup);
                break;
            case R.id.group_sort_img:
                // Seeds sporttype with the visible tab's filter so getView can highlight it; any
                // other page index keeps the previous value.
                switch (pager.getCurrentItem()) {
                    case 0:
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_near_sort");
                        sporttype = nearType;
                        break;
                    case 1:
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_hot_sort");
                        sporttype = hotType;
                        break;
                }
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_sort");
                // The popup content is rebuilt on every open, so the grid always starts from the
                // stored filters.
                View view = LayoutInflater.from(this).inflate(R.layout.shaixuan_group_dialog, null);
                GridView gridView = (GridView) view.findViewById(R.id.shaixuan_find_gridView);
                BaseAdapter baseAdapter = new BaseAdapter() {
                    @Override
                    public View getView(final int position, View convertView, final ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.shaixuan_find_grid_item, null);
                        }
                        final Button button = (Button) convertView.findViewById(R.id.shaixuan_find_item_btn);
                        // The label comes from HttpUtil's lookup of the stored name, while
                        // comparisons and stored filters use the raw name.
                        String likeString = HttpUtil.getInstance().getProperties(GroupActivity.this, names[position]);
                        button.setText(likeString);
                        // A cell is highlighted when its name equals sporttype, the filter the tab
                        // had when the popup opened; cells are recycled, so both branches set
                        // background and text color.
                        if (sporttype.equals(names[position])) {
                            button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
                            button.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            button.setBackgroundResource(R.drawable.bg_wish_sport);
                            button.setTextColor(getResources().getColor(R.color.wish_sport_text));
                        }
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finds the index of the tab's previous choice so it can be
                                // unhighlighted; if no name matches, oldPosition stays 0 and the
                                // first cell is reset.
                                String oldSport = "";
                                int oldPosition = 0;
                                switch (pager.getCurrentItem()) {
                                case 0:
                                    oldSport = nearType;
                                    break;
                                case 1:
                                    oldSport = hotType;
                                    break;
                                }
                                for (int i = 0; i < names.length; i++) {
                                    if (oldSport.equals(names[i])) {
                                        oldPosition = i;
                                    }
                                }
                                // The adapter position is turned into a child index; a cell that
                                // is off screen is repainted by getView when it comes back.
                                View oldView = parent.getChildAt(oldPosition - ((GridView) parent).getFirstVisiblePosition());
                                // getChildAt returns null for an index outside the visible
                                // children, and this check skips that case.
                                if (oldView != null) {
                                    oldView.findViewById(R.id.shaixuan_find_item_btn).setBackgroundResource(R.drawable.bg_wish_sport);
                                    ((Button) oldView.findViewById(R.id.shaixuan_find_item_btn)).setTextColor(getResources().getColor(R.color.wish_sport_text));
                                }
                                button.setBackgroundResource(R.drawable.bg_wish_sport_selected);
                                button.setTextColor(getResources().getColor(R.color.white));
                                // The pick is stored at once, even if the popup is then closed
                                // without OK, and the next fetch of that tab sends it.
                                switch (pager.getCurrentItem()) {
                                case 0:
                                    nearType = names[position];
                                    break;
                                case 1:
                                    hotType = names[position];
                                    break;
                                }
                            }
                        });
                        // Sends one analytics event per bound cell, carrying the filter the popup
                        // opened with rather than a new pick.
                        switch (pager.getCurrentItem()) {
                            case 0:
                                HashMap<String, String> maps = new HashMap<>();
                                maps.put("type", sporttype);
                                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_near_filter_type", maps);
                                break;
                            case 1:
                                HashMap<String, String> mapd = new HashMap<>();
                                mapd.put("type", sporttype);
                                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_hot_filter_type", mapd);
                                break;
                        }
                        return convertView;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public Object getItem(int position) {
                        return names[position];
                    }

                    @Override
                    public int getCount() {
                        return names.length;
                    }
                };
                gridView.setAdapter(baseAdapter);
                // Created full screen and focusable; nothing is shown until showAtLocation below.
                final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                view.findViewById(R.id.shaixuan_ok).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OK reloads only the visible tab from page 1 with its filter. Unlike pull
                        // refresh, it ignores isLoading and shows a progress dialog that onLoadEnd
                        // dismisses.
                        switch (pager.getCurrentItem()) {
                            case 0:
                                dPageno = 1;
                                showProgress("加载中...");
                                getNearData();
                                break;
                            case 1:
                                hPageno = 1;
                                showProgress("加载中...");
                                getHotData();
                                break;
                        }
                        popup.dismiss();
                    }
                });
                popup.setOutsideTouchable(true);
                popup.setTouchable(true);
                popup.setFocusable(true);
                popup.setAnimationStyle(R.style.RightInOut);
                // A background drawable is set so outside touches and back can dismiss the popup
                // on older platform versions.
                popup.setBackgroundDrawable(new BitmapDrawable());
                // The back area view only provides a window token; CENTER with zero offsets
                // centers the popup in the window.
                popup.showAtLocation(findViewById(R.id.grup_fragment_back_lay), Gravity.CENTER, 0, 0);
                break;
            case R.id.xiaomishu:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_click_xiaomishu");
                // Opens ChatActivity with a fixed chat type, recipient ids, nickname and profile
                // image as extras.
                Intent intent = new Intent(GroupActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 1);
                intent.putExtra("userId", "assistant2");
                intent.putExtra("toNick", "约运动小秘书");
                intent.putExtra("toUid", "2");
                intent.putExtra("toProfile", "http://www.groupsport.example/swebs/action/upload/slogo_1418196586069.png");
                startActivity(intent);
                break;
        }
    }

    /**
     * Created on the main thread, so GPS_OK is handled there even though location and login
     * callbacks may post it. Each fetch restarts the tab at page 1 with its current filter.
     */
    Handler handler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GPS_OK:
                    // Resetting both page numbers makes each response clear its list before
                    // adding, so rows fetched with older coordinates are replaced.
                    dPageno = 1;
                    hPageno = 1;
                    getNearData();
                    getHotData();
                    break;
            }
        }
    };

    /**
     * Gets coordinates in one of two ways, chosen by Configs.LOCATION, and on success posts GPS_OK
     * to reload both tabs; onResume calls it every time.
     */
    private void getLocation() {
        if (!Configs.LOCATION) {
            // In this mode the account's stored position, read from the user center request, is
            // used instead of device location.
            RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
            loginReq.setUseProgress(false);
            loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<LoginResponse>() {
                @Override
                public void onLoadComplete(LoginResponse baseResponse) {
                    if (baseResponse.isSuccess()) {
                        Account account = baseResponse.getResult();
                        String position = account.getPosition();
                        // The position is expected as "longitude latitude" separated by one space.
                        // Example: "116.40 39.90" gives lnt=116.40 and lat=39.90. A missing or
                        // unreadable part, or a failed response, leaves the coordinates
                        // unchanged and nothing is fetched.
                        String[] parts = position == null ? new String[0] : position.split(" ");
                        try {
                            if (parts.length >= 2) {
                                double newLnt = Double.parseDouble(parts[0]);
                                double newLat = Double.parseDouble(parts[1]);
                                lnt = newLnt;
                                lat = newLat;
                                handler.sendEmptyMessage(GPS_OK);
                            }
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        // A failed response only shows its message; coordinates and lists stay as
                        // they were.
                        showToast(baseResponse.getInfo());
                    }
                }

                @Override
                public void onNetworkError() {

                }
            });
            loginReq.executeGet(this, "加载中...", "http://www.groupsport.example/tousercenterAPI", LoginResponse.class);
            // Returns early so the location client below is not created in this mode.
            return;
        }
        // Set before the client starts, so pulls and tab buttons skip fetches until a fix arrives;
        // the fetches that GPS_OK starts do not check it.
        isLoading = true;
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Battery-saving mode with GPS off, and coordinates in the bd09ll system, which are then
        // sent to the search unchanged.
        option.setLocationMode(LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setProdName("GroupSport");
        locationClient.setLocOption(option);
        // A new client and listener are created on every call.
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    lnt = location.getLongitude();
                    lat = location.getLatitude();
                    handler.sendEmptyMessage(GPS_OK);
                    // Stops after the first non-null fix, so each getLocation call triggers at
                    // most one GPS_OK. A null location clears isLoading and stops the client too.
                    locationClient.stop();
                } else {
                    isLoading = false;
                    locationClient.stop();
                }
            }
        });
        // start begins the client and requestLocation asks for a fix, which is delivered to
        // onReceiveLocation.
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            } else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }

    /**
     * Hides both underlines, and callers then show the one for the selected tab; INVISIBLE keeps
     * their layout space.
     */
    private void clearBtnBg() {
        nearLine.setVisibility(View.INVISIBLE);
        hotLine.setVisibility(View.INVISIBLE);
    }

    /**
     * The query is built from the fields at call time. For example, page 1 with no filter at
     * 116.4, 39.9 sends d=1000&sort=uptime&lnt=116.4&lat=39.9&num=2&sporttype=&pageno=1&v=2.
     */
    private void getHotData() {
        String dPart = "d=" + d;
        String sort = "&sort=uptime";
        String lntPart = "&lnt=" + lnt;
        String latPart = "&lat=" + lat;
        String numPart = "&num=" + num;
        String sportPart = "&sporttype=" + hotType;
        String pagePart = "&pageno=" + hPageno;
        RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupListResponse>() {
            @Override
            public void onLoadComplete(GroupListResponse baseResponse) {
                // Cleared first, so the indicators stop and later fetches are allowed whatever the
                // response holds.
                isLoading = false;
                onLoadEnd(hotListView);
                if (baseResponse.isSuccess()) {
                    ArrayList<GroupTeam> arrayList = baseResponse.getResult();
                    // hPageno is read when the response arrives, not when the request was sent, so
                    // a change in between decides whether the list is replaced.
                    if (hPageno == 1) {
                        hotList.clear();
                    }
                    // An empty or null result on a later page keeps the existing rows and only
                    // turns off load-more; on page 1 the list is already cleared, so the no-data
                    // view takes the list's place.
                    if (arrayList != null && arrayList.size() > 0) {
                        if (hotNoDataView.getVisibility() == View.VISIBLE) {
                            hotNoDataView.setVisibility(View.GONE);
                        }
                        if (hotListView.getVisibility() == View.GONE) {
                            hotListView.setVisibility(View.VISIBLE);
                        }
                        hotList.addAll(arrayList);
                        hotAdapter.notifyDataSetChanged();
                        // Fewer than 10 rows counts as the last page: 7 rows turn load-more off
                        // and 10 keep it on, so an exact multiple of 10 needs one more empty page
                        // to end.
                        if (arrayList.size() < 10) {
                            hotListView.setPullLoadEnable(false);
                        } else {
                            hotListView.setPullLoadEnable(true);
                        }
                    } else {
                        // 没有更多数据
                        if (hotList.size() <= 0) {
                            if (hotNoDataView.getVisibility() == View.GONE) {
                                hotNoDataView.setVisibility(View.VISIBLE);
                            }
                            if (hotListView.getVisibility() == View.VISIBLE) {
                                hotListView.setVisibility(View.GONE);
                            }
                        }
                        hotListView.setPullLoadEnable(false);
                    }
                } else {
                    // On failure the rows stay, and hPageno keeps any increment from onLoadMore.
                    ToastUtil.showLongMessage(GroupActivity.this, baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                isLoading = false;
                // A network error only stops the indicators; hPageno keeps any increment already
                // made.
                onLoadEnd(hotListView);
            }
        });
        loginReq.executeGet(this, "加载中...", "http://www.groupsport.example/SearchTeamAPI?" + dPart + sort + lntPart + latPart + numPart + sportPart + pagePart + "&v=2",
                GroupListResponse.class);
    }

    /**
     * Same request as getHotData, but with sort=distance and the near tab's page number and
     * filter.
     */
    private void getNearData() {
        String dPart = "d=" + d;
        String sort = "&sort=distance";
        String lntPart = "&lnt=" + lnt;
        String latPart = "&lat=" + lat;
        String numPart = "&num=" + num;
        String sportPart = "&sporttype=" + nearType;
        String pagePart = "&pageno=" + dPageno;
        RequestClient<GroupListResponse> loginReq = new RequestClient<GroupListResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupListResponse>() {
            @Override
            public void onLoadComplete(GroupListResponse baseResponse) {
                isLoading = false;
                onLoadEnd(nearListView);
                if (baseResponse.isSuccess()) {
                    ArrayList<GroupTeam> arrayList = baseResponse.getResult();
                    if (dPageno == 1) {
                        nearList.clear();
                    }
                    if (arrayList != null && arrayList.size() > 0) {
                        if (nearNoDataView.getVisibility() == View.VISIBLE) {
                            nearNoDataView.setVisibility(View.GONE);
                        }
                        if (nearListView.getVisibility() == View.GONE) {
                            nearListView.setVisibility(View.VISIBLE);
                        }
                        nearList.addAll(arrayList);
                        // Same 10-row last-page rule as the hot tab.
                        if (arrayList.size() < 10) {
                            nearListView.setPullLoadEnable(false);
                        } else {
                            nearListView.setPullLoadEnable(true);
                        }
                        nearAdapter.notifyDataSetChanged();
                    } else {
                        // 没有更多数据
                        if (nearList.size() <= 0) {
                            // Shown only when page 1 returned nothing, leaving nearList empty.
                            if (nearNoDataView.getVisibility() == View.GONE) {
                                nearNoDataView.setVisibility(View.VISIBLE);
                            }
                            if (nearListView.getVisibility() == View.VISIBLE) {
                                nearListView.setVisibility(View.GONE);
                            }
                        }
                        nearListView.setPullLoadEnable(false);
                    }
                } else {
                    ToastUtil.showLongMessage(GroupActivity.this, baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                // As in the hot tab, dPageno keeps any increment already made.
                isLoading = false;
                onLoadEnd(nearListView);
            }
        });
        loginReq.executeGet(this, "加载中...", "http://www.groupsport.example/SearchTeamAPI?" + dPart + sort + lntPart + latPart + numPart + sportPart + pagePart + "&v=2",
                GroupListResponse.class);
    }

    /**
     * 获取结束后收尾操作
     */
    private void onLoadEnd(XListView xListView) {
        // Runs on both success and network error. It stops the refresh and load-more indicators
        // together, whichever started the fetch, and dismisses any progress dialog from the
        // popup's OK.
        disProgress();
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(getTime());
    }

    /**
     * 得到系统时间
     */
    private String getTime() {
        // A new formatter on each call, giving two-digit month and day with 24-hour time, shown as
        // the list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the underline in step with swipes; page 0 is near and 1 is hot, matching the order
        // in mListViews.
        clearBtnBg();
        switch (position) {
            case 0:
                nearLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                hotLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showFooter(View footer) {
        // The cast requires the footer's layout params to be LinearLayout.LayoutParams, otherwise
        // it throws ClassCastException; WRAP_CONTENT lets it take its natural height.
        LayoutParams params = (LayoutParams) footer.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        footer.setLayoutParams(params);
    }

    private void hideFooter(View footer) {
        LayoutParams params = (LayoutParams) footer.getLayoutParams();
        // A height of 0 keeps the footer in the list but takes up no space.
        params.height = 0;
        footer.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        // Every return to the activity reads coordinates again and, once they arrive, reloads both
        // tabs from page 1.
        getLocation();
        super.onResume();
    }

    /**
     * Pages are the prebuilt list views, and each page's object is the view itself, which
     * isViewFromObject compares by identity.
     */
    private class GroupPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public GroupPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the container; it stays in mListViews, and
            // instantiateItem adds it back later.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
