/*
 * Shows a paged list of wishes near the current position, filtered by sport type, sex and week and
 * sorted by distance. A position comes either from the account returned by a user-center request
 * or from a one-shot Baidu location fix, depending on Configs.LOCATION. Its arrival posts GPS_OK
 * to the handler, which resets to page 1 and calls getData. getData builds the query from the
 * filter fields and replaces or extends resultDatas, which backs both MyAdapter and onItemClick.
 * Tapping a row opens DetailDialog, and the sort screen hands new filters back through
 * onActivityResult.
 */
package com.calrafen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.ui.BaseFragment;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.AddWish;
import com.calrafen.activity.ChatActivity;
import com.calrafen.activity.NearPersonActivity;
import com.calrafen.activity.WishMapActivity;
import com.calrafen.activity.WishSortActivity;
import com.calrafen.config.Configs;
import com.calrafen.entity.Account;
import com.calrafen.entity.LoginResponse;
import com.calrafen.entity.WishDetail;
import com.calrafen.entity.WishResponse;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click and row-click listener; onClick dispatches on the clicked view's id.
 */
public class WishListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Handler message codes: GPS_OK reloads page 1 once coordinates are set, and START_ANIM shakes
     * the map icon.
     */
    private static final int GPS_OK = 1001;
    private static final int START_ANIM = 1002;
    /**
     * Request codes that let onActivityResult tell the sort screen's result from the add-wish
     * screen's.
     */
    private static final int REQUEST_SORT = 2000;
    private static final int REQUEST_WISH = 2100;

    private View rootView;
    private XListView listView;
    private View hintLayout;
    private View mapImg;
    private ImageView noImg;

    /**
     * Filter state read by getData each time it builds a query. An empty sporttype sends no sport
     * filter, and a null sex or "0" sends none. weekstr starts at "-1", which is non-empty and so
     * is sent.
     */
    private String sporttype = "";// 运动类型
    private String weekstr = "-1";
    private String sort = "distance";// 排序
    private String sex;// 性别
    /**
     * 1-based page. Refresh and new filters reset it to 1, load-more increments it, and a network
     * error decrements it again.
     */
    private int pageno = 1;// 页码
    /**
     * Sent unchanged as the d query parameter.
     */
    private int distance = 50;// 距离的范围

    /**
     * Rows shown by MyAdapter and indexed by onItemClick; page 1 replaces its contents and later
     * pages are appended.
     */
    private List<WishDetail> resultDatas = new ArrayList<WishDetail>();
    private MyAdapter myAdapter;

    /**
     * True only for the first inflation of rootView; cleared when the view is reused or after the
     * first non-empty first page.
     */
    private boolean firstIn;

    /**
     * Stay 0.0 until a position arrives, so a request before that sends lat=0.0 and lnt=0.0.
     */
    private double lat, lnt;

    private LocationClient locationClient;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once and kept across view recreation. A kept view still attached
        // to its old container must be detached first, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            firstIn = false;
        } else {
            firstIn = true;
            rootView = inflater.inflate(R.layout.fragment_wish_list, null);
            hintLayout = rootView.findViewById(R.id.wish_list_map_hint);
            ImageView add = (ImageView) rootView.findViewById(R.id.header_icon);
            add.setOnClickListener(this);
            mapImg = rootView.findViewById(R.id.wish_list_map_img);
            mapImg.setOnClickListener(this);
            // Shakes the map icon once, ten seconds after the first inflation, through START_ANIM.
            handler.sendEmptyMessageDelayed(START_ANIM, 10000);
            rootView.findViewById(R.id.wish_list_sort_img).setOnClickListener(this);
            listView = (XListView) rootView.findViewById(R.id.listView);
            // Load-more stays off until a page returns at least 10 rows.
            listView.setPullLoadEnable(false);
            listView.setOnItemClickListener(this);
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts at page 1 with the current coordinates and filters.
                    pageno = 1;
                    getData();
                }

                @Override
                public void onLoadMore() {
                    // The page advances before the request; onNetworkError rolls it back if the
                    // request fails.
                    pageno++;
                    getData();
                }
            });
            myAdapter = new MyAdapter();
            listView.setAdapter(myAdapter);
            noImg = (ImageView) rootView.findViewById(R.id.wish_list_no_img);
            rootView.findViewById(R.id.wish_list_refresh_img).setOnClickListener(this);
            // Besides the list's auto refresh, a location lookup starts here; when it delivers,
            // GPS_OK reloads page 1 with the new coordinates.
            listView.autoRefresh();
            getLocation();// 获取位置信息
        }
        return rootView;
    }

    @Override
    public void onResume() {
        SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(getActivity());
        boolean firstInWishList = sharedPrefeUtil.isFirstInWishList();
        // The map hint is shown when SharedPrefeUtil reports a first visit, and
        // setKeyFirstInWishList is called at that point; otherwise the hint is hidden on every
        // resume.
        if (firstInWishList){
            hintLayout.setVisibility(View.VISIBLE);
            sharedPrefeUtil.setKeyFirstInWishList();
        } else {
            hintLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_icon:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_click_add");
                Intent intent = new Intent(getActivity(), AddWish.class);
                // REQUEST_WISH makes a successful add reload page 1 in onActivityResult.
                startActivityForResult(intent, REQUEST_WISH);
                break;
            case R.id.wish_list_map_img:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_click_map");
                Intent intent1 = new Intent(getActivity(), WishMapActivity.class);
                startActivity(intent1);
                break;
            case R.id.wish_list_sort_img:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_sort");
                Intent intent2 = new Intent(getActivity(), WishSortActivity.class);
                // The current filters are passed along so the sort screen receives the present
                // selection.
                intent2.putExtra("weekstr", weekstr);
                intent2.putExtra("selectedSportId", sporttype);
                intent2.putExtra("sex", sex);
                startActivityForResult(intent2, REQUEST_SORT);
                break;
            case R.id.wish_list_refresh_img:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_click_refresh");
                // Rows are cleared at once, but the reload happens only after getLocation delivers
                // a new position through GPS_OK.
                resultDatas.clear();
                myAdapter.notifyDataSetChanged();
                getLocation();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (Activity.RESULT_OK == resultCode){
            switch (requestCode) {
                case REQUEST_SORT:
                    // These events carry the filter values from before this result, because the
                    // fields are replaced only on the lines after them.
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back");
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_sex", sex);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_time", weekstr);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_type", sporttype);
                    // The returned extras replace all three filters. The list is emptied before
                    // the page-1 fetch so old rows are not shown while it loads.
                    sporttype = data.getStringExtra("sporttype");
                    sex = data.getStringExtra("sex");
                    weekstr = data.getStringExtra("weekstr");
                    pageno = 1;
                    resultDatas.clear();
                    myAdapter.notifyDataSetChanged();
                    getData();
                    break;
                case REQUEST_WISH:
                    // After adding a wish, page 1 is fetched without clearing first; the page-1
                    // branch of the response then replaces the rows.
                    pageno = 1;
                    getData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getData() {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_get_list");
        // Example: sporttype "3", sex "0", weekstr "-1" and page 2 give
        // sporttype=3&sort=distance&pageno=2&lat=..&lnt=..&weekstr=-1&d=50. sex is dropped because
        // "0" is skipped.
        StringBuilder builder = new StringBuilder("http://www.sportapp.example/searchDreamAPI?");
        if (!"".equals(sporttype)) {
            builder.append("sporttype=" + sporttype);// 运动类型
        }
        builder.append("&sort=" + sort);
        builder.append("&pageno=" + pageno);
        builder.append("&lat=" + lat);
        builder.append("&lnt=" + lnt);
        if (sex != null && !sex.equals("0")) {
            builder.append("&sex=" + sex);
        }
        if (weekstr != null && !"".equals(weekstr)) {
            builder.append("&weekstr=" + weekstr);
        }
        builder.append("&d=" + distance);

        RequestClient<WishResponse> request = new RequestClient<>();
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WishResponse>() {
            @Override
            public void onLoadComplete(WishResponse response) {
                if (response.isSuccess()) {
                    // Page 1 replaces the list, so a refresh does not duplicate rows.
                    if (pageno == 1) {
                        resultDatas.clear();
                    }
                    // An empty page ends paging by disabling load-more and leaves the existing
                    // rows in place.
                    if (response.getResult() == null || response.getResult().size() == 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        resultDatas.addAll(response.getResult());
                        // A page of fewer than 10 rows is taken as the last one. For example, 7
                        // rows disable load-more, while 10 keep it on.
                        if (response.getResult().size() < 10) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        if (firstIn && pageno == 1) {
                            firstIn = false;
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                } else {
                    // On a reported failure only the server's message is shown and the rows stay
                    // as they were.
                    ToastUtil.showShortMessage(getActivity(), response.getInfo());
                }
                // Runs after both success and failure so the pull indicators stop either way.
                onLoadEnd(listView);
            }

            @Override
            public void onNetworkError() {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; page 1 is never decremented.
                if (pageno>1){
                    pageno--;
                }
                onLoadEnd(listView);
            }
        });
        request.executeGet(getActivity(), "正在加载...", new String(builder), WishResponse.class);
    }

    /**
     * Stops both indicators, whichever one started the request, and stamps the header with the
     * current time.
     */
    private void onLoadEnd(XListView xListView) {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(getTime());
    }

    /**
     * Formats the current time as two-digit month and day followed by 24-hour hour and minute.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private void getLocation() {
        // With Configs.LOCATION off, the position comes from the account returned by the
        // user-center request rather than from a device fix.
        if (!Configs.LOCATION) {
            RequestClient<LoginResponse> loginReq = new RequestClient<>();
            loginReq.setUseProgress(false);
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
                @Override
                public void onLoadComplete(LoginResponse baseResponse) {
                    if (baseResponse.isSuccess()) {
                        Account result = baseResponse.getResult();
                        // position is read as "longitude latitude" separated by a single space,
                        // e.g. "116.4 39.9" gives lnt 116.4 and lat 39.9; a missing part is reported
                        // as a failed location, and extra spaces throw at parse time.
                        String position = result.getPosition();
                        String[] parts = position == null ? new String[0] : position.split(" ");
                        // A null position or one with fewer than two parts stops here without
                        // posting GPS_OK, so no reload follows.
                        if (parts.length < 2) {
                            Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        lnt = Double.parseDouble(parts[0]);
                        lat = Double.parseDouble(parts[1]);
                        // The reload runs through the handler rather than directly inside this
                        // callback.
                        handler.sendEmptyMessage(GPS_OK);
                    } else {
                        Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {

                }
            });
            loginReq.executeGet(getActivity(), "加载中...", "http://www.sportapp.example/tousercenterAPI", LoginResponse.class);
        } else {
            // A new client is built on each call, so every refresh tap starts its own lookup.
            locationClient = new LocationClient(getActivity());
            LocationClientOption option = new LocationClientOption();
            // The fix is network-based in battery-saving mode with GPS off, and coordinates are
            // requested in the bd09ll system.
            option.setOpenGps(false);
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType("bd09ll");
            option.setProdName("BirdBoy");
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        lnt = location.getLongitude();
                        lat = location.getLatitude();
                        handler.sendEmptyMessage(GPS_OK);
                        // Stopping after the first non-null fix makes the lookup one-shot; a null
                        // location leaves the client running.
                        locationClient.stop();
                    }
                }
            });
            // A freshly built client is not started yet, so this branch starts it and asks for a
            // fix.
            if (locationClient != null) {
                if (locationClient.isStarted()) {
                    locationClient.stop();
                } else {
                    locationClient.start();
                    locationClient.requestLocation();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are one ahead of resultDatas indices, so position 3 opens resultDatas[2].
        // Position 0 and positions past the last row are ignored.
        if (position - 1 > resultDatas.size() - 1 || position - 1 < 0) {
            return;
        }
        final WishDetail wishDetail = resultDatas.get(position - 1);
        DetailDialog detailDialog = new DetailDialog(getActivity(), wishDetail);
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.show();
    }

    /**
     * Popup with the wish owner's avatar, age, nickname, time and text, plus shortcuts to the
     * profile and to chat; every view is bound once in the constructor.
     */
    private class DetailDialog extends Dialog implements View.OnClickListener {
        private Window window;

        public DetailDialog(Context context, final WishDetail user) {
            super(context, R.style.CustomDialog);
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_person_info");
            setContentView(R.layout.ui_dialog_wish);
            TextView ageText = (TextView) findViewById(R.id.wish_dialog_age_txt);
            TextView nickText = (TextView) findViewById(R.id.wish_dialog_name_txt);
            TextView timeText = (TextView) findViewById(R.id.wish_dialog_time_txt);
            TextView infoText = (TextView) findViewById(R.id.wish_dialog_detail_txt);
            TextView chatText = (TextView) findViewById(R.id.wish_dialog_chat_btn);
            CircleImageView logoView = (CircleImageView) findViewById(R.id.wish_dialog_logo);
            CircleImageView logoBg = (CircleImageView) findViewById(R.id.wish_dialog_logo_bg);
            // Sex 1 picks the male background and any other value the female one; MyAdapter
            // applies the same rule.
            if (user.getSex() == 1) {
                logoBg.setImageResource(R.drawable.bg_wish_profile_male);
            } else {
                logoBg.setImageResource(R.drawable.bg_wish_profile_female);
            }
            String date = user.getUptime();
            String nick = user.getUname();
            int age = user.getAge();
            String info = user.getInfo();
            nickText.setText(nick);
            ageText.setText(age + "岁");
            // The upload time string is parsed with Date(String) and passed as milliseconds to
            // Util.setTime. A null or empty string leaves the layout's text in place.
            if (date != null && !"".equals(date)) {
                Date date1 = new Date(date);
                Util.setTime(timeText, date1.getTime());
            }
            if (info != null && !"".equals(info)) {
                infoText.setText(info);
            }
            // The avatar path is resolved through SysApplication.url before loading, with a
            // placeholder image shown meanwhile.
            SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(user.getUlogo()), logoView, R.drawable.touxiangjiazaizhong_white);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_person_detail");
                    Intent intent = new Intent(getActivity(), NearPersonActivity.class);
                    intent.putExtra("userId", user.getUserid());
                    startActivity(intent);
                }
            });
            chatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_person_chat");
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chatType", 1);
                    // Chat is addressed by an IM name derived from the user id, while toUid
                    // carries the raw id as a string.
                    intent.putExtra("userId", Util.getImNameByUid(String.valueOf(user.getUserid())));
                    intent.putExtra("toNick", user.getUname());
                    intent.putExtra("toUid", "" + user.getUserid());
                    String pUrl = user.getUlogo();
                    intent.putExtra("toProfile", SysApplication.getInstance().url(pUrl));
                    startActivity(intent);
                }
            });
            // Places the dialog at offset 0,0 and gives its window the toast_anim animation.
            windowDeploy(0, 0);
        }

        public void windowDeploy(int x, int y) {
            window = getWindow();
            window.setWindowAnimations(R.style.toast_anim);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = x;
            wl.y = y;
            window.setAttributes(wl);
        }

        /**
         * Dismisses only when the clicked view is dialog_cancel.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    dismiss();
                    break;
            }
        }

    }

    /**
     * Adapter over resultDatas whose rows are recycled through ViewHolder tags.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resultDatas != null ? resultDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return resultDatas != null ? resultDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its child views are cached in a ViewHolder; recycled
            // rows reuse the cached views.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_wish_list_item, null);
                holder = new ViewHolder();
                holder.logoImg = (CircleImageView) convertView.findViewById(R.id.wish_list_item_logo);
                holder.logoBg = (CircleImageView) convertView.findViewById(R.id.wish_list_item_logo_bg);
                holder.timeTxt = (TextView) convertView.findViewById(R.id.wish_list_item_time);
                holder.detailTxt = (TextView) convertView.findViewById(R.id.wish_list_item_detail);
                holder.divider = convertView.findViewById(R.id.wish_list_item_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WishDetail user = resultDatas.get(position);

            SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(user.getUlogo()), holder.logoImg, R.drawable.touxiangjiazaizhong_white);

            String date = user.getUptime();

            if (date != null && !"".equals(date)) {
                Date date1 = new Date(date);
                Util.setTime(holder.timeTxt, date1.getTime());
            }

            holder.detailTxt.setText(user.getInfo());

            if (user.getSex() == 1) {
                //男
                holder.logoBg.setImageResource(R.drawable.bg_wish_profile_male);
            } else {
                //女
                holder.logoBg.setImageResource(R.drawable.bg_wish_profile_female);
            }

            // The divider is hidden on the last row and shown on every other row. Both branches
            // are needed because a recycled row may come from either position.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    private static class ViewHolder {
        private CircleImageView logoImg;
        private CircleImageView logoBg;
        private TextView timeTxt;
        private TextView detailTxt;
        private View divider;
    }

    /**
     * Created on the thread that builds the fragment, so location callbacks post here and getData
     * and the animation run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GPS_OK:
                    // Every new position restarts at page 1 without clearing, and the page-1
                    // branch in getData replaces the rows.
                    pageno = 1;
                    getData();
                    break;
                case START_ANIM:
                    mapImg.startAnimation(
                            shakeAnimation(5));
                    break;
            }
        }
    };

    /**
     * Moves the view vertically up to 15 pixels each way, with CycleInterpolator repeating the
     * sine wave counts times over 4000 ms. A counts of 5 gives 800 ms per shake.
     */
    public Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, 15);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(4000);
        return translateAnimation;
    }

}
