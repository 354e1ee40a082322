/*
 * Shows a paged list of nearby wishes with filters, a rotating hot-topic header and an animated
 * shortcut icon. Loading is driven by location: getLocation fills lat and lnt from the server
 * profile, the stored account or a fresh fix, then posts 1003 to the activity handler.
 * handleMessage answers 1003 by reloading page one through getData and fetching tags through
 * getTagList, which starts the mHandler ticker loop. Filter changes, pull-to-refresh and load-more
 * all share pageno, resultDatas and the filter fields, and each ends by calling getData. Tapping a
 * row opens DetailDialog with profile and chat actions.
 */
package com.calrafen.wish.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import com.baidu.location.LocationClient;
import com.common.ui.BaseFragment;
import com.common.utils.StringUtils;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.TextViewFixTouchConsume;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.AutoTextView;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.WishFilterView;
import com.calrafen.view.xlistview.XListView;
import com.calrafen.wish.activity.AddWish;
import com.calrafen.wish.activity.MakePairActivity;
import com.calrafen.wish.activity.WishMapActivity;
import com.calrafen.wish.entity.WishDetail;
import com.calrafen.wish.entity.WishResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WishListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        WishFilterView.OnWishFilterOKClickListener {

    /**
     * Request code whose OK result must carry the sporttype, sex and weekstr extras, which replace
     * the current filter.
     */
    private static final int REQUEST_SORT = 2000;
    /**
     * Passed when opening AddWish; an OK result reloads page one so a new wish can appear.
     */
    private static final int REQUEST_WISH = 2100;

    private final Logger logger = Logger.getLogger(this.getClass());

    private XListView listView;
    private MyAdapter myAdapter;
    /**
     * Null until a filter is applied; a null value or "0" leaves the sex parameter out of the
     * query.
     */
    private String sex;
    private String sporttype = "";// 空是所有分类
    /**
     * Sent whenever it is non-null and non-empty, so the default "-1" goes out on the first load.
     */
    private String weekstr = "-1";
    /**
     * Only read when the query is built; nothing in this class assigns it.
     */
    private String sort = "distance"; // 最新发布距离 new or distance
    /**
     * One-based page number: load-more raises it before the request, a network error lowers it
     * again, and refresh or a filter change resets it to 1.
     */
    private int pageno = 1;
    /**
     * Both coordinates stay 0.0 until getLocation or the location callback sets them, and 1003 is
     * only sent once they pass isValidPosition.
     */
    private double lat;// 纬度
    private double lnt;// 经度
    /**
     * Search radius, sent as the d parameter.
     */
    private int distance = 50;

    /**
     * Backing list for MyAdapter; a page-one response replaces it and later pages append to it.
     */
    private List<WishDetail> resultDatas = new ArrayList<WishDetail>();
    private View rootView;
    private View mapImg;
    /**
     * Set when the view is created and cleared in onPause or after the first page loads; getData
     * only clears it.
     */
    private boolean firstIn;
    /**
     * Visible on the very first visit; the persisted flag keeps it from showing again.
     */
    private View hintLayout;
    private LocationClient locationClient;

    private AutoTextView autoTextView;// 滚动文字
    /**
     * Delay in milliseconds between ticker changes, here 5000.
     */
    private static final int CHANGE_TEXT_TIME = 5 * 1000;
    /**
     * Index of the next tag to show; textClickNum holds the index of the tag on screen, which a
     * tap on the ticker opens.
     */
    private int textNum = 0;
    private int textClickNum = 0;
    /**
     * Entries split on ':' into a tag part and a title part; filled by getTagList.
     */
    private List<String> tagList;
    /**
     * Makes sure the ticker loop is started only once, even if getTagList runs again.
     */
    private boolean isFirst = true;
    /**
     * List header holding the ticker; hidden until a tag with a title part is available.
     */
    private View mViewTop;
    private ImageView mIvYue;// 右上角矩形1
    private ImageView mIvYueReal;// 右上角矩形2
    private TranslateAnimation mTranslateAnimation;// 矩形1和矩形2的动画

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reset on every view creation, since onPause clears it.
        firstIn = true;
        rootView = inflater.inflate(R.layout.fragment_wish_list, null);
        hintLayout = (View)rootView.findViewById(R.id.wish_list_map_hint);
        ImageView add = (ImageView) rootView.findViewById(R.id.header_icon);
        add.setOnClickListener(this);
        mIvYue = (ImageView) (rootView.findViewById(R.id.iv_yue));
        mIvYueReal = (ImageView) (rootView.findViewById(R.id.iv_yue_real));
        // The clickable icon stays hidden until the slide animation in startIvYueAnimation ends.
        mIvYueReal.setVisibility(View.INVISIBLE);
        mIvYueReal.setOnClickListener(new YueOnClickListener());
        mapImg = rootView.findViewById(R.id.wish_list_map_text);
        mapImg.setOnClickListener(this);
        rootView.findViewById(R.id.wish_list_sort_img).setOnClickListener(this);
        listView = (XListView) rootView.findViewById(R.id.listView);
        // Load-more stays off until a page comes back with at least 10 items.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setRefreshTimeKey("1");
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh re-resolves the location instead of loading directly; the reload follows
                // when 1003 is handled.
                getLocation();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; onNetworkError lowers it again so a failed page can
                // be retried.
                pageno++;
                getData();
            }
        });
        mViewTop = inflater.inflate(R.layout.view_wish_list_top, null);
        mViewTop.setVisibility(View.GONE);
        // The header is added before setAdapter, as older ListView versions require, and it shifts
        // item positions used in onItemClick.
        listView.addHeaderView(mViewTop);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        listView.autoRefresh();
        autoTextView = (AutoTextView) rootView.findViewById(R.id.top_tv);
        autoTextView.setOnClickListener(this);
        ((MainActivity) getActivity()).getHandler().sendEmptyMessageDelayed(1004, 10 * 1000);
        // Created before getLocation so the click and ticker code find a non-null list even before
        // tags arrive.
        tagList = new ArrayList<String>();
        getLocation();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(getActivity());
        boolean firstInWishList = sharedPrefeUtil.isFirstInWishList();
        // The flag is stored right away, so the hint appears only on the first resume that ever
        // reads it as true.
        if (firstInWishList) {
            hintLayout.setVisibility(View.VISIBLE); //显示
            sharedPrefeUtil.setKeyFirstInWishList(); //标记为不是第一次了解约球了
        } else if(!firstInWishList && ((MainActivity)getActivity()).isNeed) {
            hintLayout.setVisibility(View.GONE);
        }

        // Replays on every resume, since onPause hides the clickable icon again.
        startIvYueAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        firstIn = false;
        mIvYueReal.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.wish_list_sort_img:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_sort");
                // The popup is anchored under the sort image and preset with the current filter;
                // its confirm button calls onFilter.
                WishFilterView wishFilterView = new WishFilterView(getActivity(),
                        getView().findViewById(R.id.wish_list_sort_img));
                wishFilterView.setDefaultValue(sex, sporttype, weekstr);
                wishFilterView.setFilterOKClickListener(this);
                wishFilterView.show();
                break;
            case R.id.header_icon:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_click_add");
                Intent intent = new Intent(getActivity(), AddWish.class);
                startActivityForResult(intent, REQUEST_WISH);
                break;
            case R.id.wish_list_map_text:
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_click_map");
                Intent intent2 = new Intent(getActivity(), WishMapActivity.class);
                startActivity(intent2);
                break;
            case R.id.top_tv: // 点击今日热聊
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_click_top_msg");
                // Works only after tags have loaded; it opens the topic list for the part before
                // ':' of the tag on screen, e.g. "run:Morning jog" opens tag "run".
                if (tagList.size() > 0 && tagList.get(textClickNum).split(":").length > 0) {
                    Intent topic = new Intent(getActivity(), TagTopicListActivity.class);
                    topic.putExtra("tag", tagList.get(textClickNum).split(":")[0]);
                    topic.putExtra("where", "top_msg");
                    startActivity(topic);
                }
                break;
        }
    }

    @Override
    public void onFilter(String sexStr, String sportTypeStr, String weekStr) {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back");
        // These three events are sent before the fields below are assigned, so they carry the
        // filter values that were in use before the change.
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_sex", sex);
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_time", weekstr);
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_type", sporttype);
        this.sporttype = sportTypeStr;
        this.sex = sexStr;
        this.weekstr = weekStr;
        // The list is cleared and redrawn before the request so old rows disappear while the new
        // filter loads.
        pageno = 1;
        resultDatas.clear();
        myAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SORT:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back");
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_sex", sex);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_time", weekstr);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_sort_back_type", sporttype);
                    // On an OK result, data must be non-null because its extras are read directly.
                    sporttype = data.getStringExtra("sporttype");
                    sex = data.getStringExtra("sex");
                    weekstr = data.getStringExtra("weekstr");
                    pageno = 1;
                    resultDatas.clear();
                    myAdapter.notifyDataSetChanged();
                    getData();
                    break;
                case REQUEST_WISH:
                    // The list is not cleared here; the page-one response replaces it in
                    // onLoadComplete.
                    pageno = 1;
                    getData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getData() {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_get_list");
        StringBuilder builder = new StringBuilder("http://www.wishsport.example/searchDreamV2API?");

        // Only sporttype is written without a leading '&', and it is left out entirely when empty,
        // which means all categories.
        if (!"".equals(sporttype)) {
            builder.append("sporttype=" + sporttype);
        }
        builder.append("&sort=" + sort);
        builder.append("&pageno=" + pageno);
        builder.append("&lat=" + lat);
        builder.append("&lnt=" + lnt);
        // "0" means no sex filter, so a value of "0" adds nothing, while "1" adds "&sex=1".
        if (sex != null && !sex.equals("0")) {
            builder.append("&sex=" + sex);
        }
        if (weekstr != null && !"".equals(weekstr)) {
            builder.append("&weekstr=" + weekstr);
        }
        builder.append("&d=" + distance);
        RequestClient<WishResponse> request = new RequestClient<WishResponse>();
        // No progress dialog is shown; the list's own refresh and load-more indicators show the
        // state instead.
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WishResponse>() {

            @Override
            public void onLoadComplete(WishResponse response) {
                if (response.isSuccess()) {
                    // A page-one response replaces the list, so refreshes and filter reloads do
                    // not pile up results.
                    if (pageno == 1) {
                        resultDatas.clear();
                    }
                    if (response.getResult() != null && response.getResult().getList().size() != 0) {
                        resultDatas.addAll(response.getResult().getList());
                        // A short page is treated as the last one: 7 items hide load-more, while
                        // 10 or more show it, which matches a server page size of 10.
                        if (response.getResult().getList().size() < 10) {
                            listView.setPullLoadEnable(false);//加载更多不可见
                        } else {
                            listView.setPullLoadEnable(true);//加载更多可见
                        }
                        if (firstIn && pageno == 1) {
                            firstIn = false;
                        }
                    } else {
                        // An empty or missing result also ends paging.
                        listView.setPullLoadEnable(false);//加载更多不可见
                    }
                    myAdapter.notifyDataSetChanged();
                } else {
                    // On a server failure its info text is shown and the current rows are kept.
                    ToastUtil.showShortMessage(getActivity(), response.getInfo());
                }
                // Runs after both success and failure so the spinners never stay on.
                onLoadEnd(listView);
            }

            @Override
            public void onNetworkError() {
                // Undoes the increment from onLoadMore; page one is never lowered, so pageno stays
                // at least 1.
                if (pageno > 1) {
                    pageno--;
                }
                onLoadEnd(listView);
            }
        });
        request.executeGet(getActivity(), "正在加载...", builder.toString(), WishResponse.class);
    }

    private void onLoadEnd(XListView xListView) {
        // Both indicators are stopped because either a refresh or a load-more may be running.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        private CircleImageView logoImg;
        private TextViewFixTouchConsume detailTxt;
        private TextView timeTxt;
        private ImageView sportImage;

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 rather than failing if the list is null.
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
            ViewHolder holder = null;
            // Inflates and tags a new row only when there is no recycled view; otherwise it reuses
            // the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_wish_list_item, null);
                holder = new ViewHolder();
                holder.logoImg = (CircleImageView) convertView.findViewById(R.id.wish_list_item_logo);
                holder.timeTxt = (TextView) convertView.findViewById(R.id.wish_list_item_time);
                holder.detailTxt = (TextViewFixTouchConsume) convertView.findViewById(R.id.wish_list_item_detail);
                holder.sportImage = (ImageView) convertView.findViewById(R.id.wish_list_item_sport);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WishDetail user = resultDatas.get(position);
            SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(user.getUlogo()),
                    holder.logoImg,R.drawable.touxiangjiazaizhong_white);
            String date = user.getUptime();
            if (date != null && !"".equals(date)) {
                // new Date(String) parses with Date.parse, which throws IllegalArgumentException
                // on text it cannot read; an empty or null uptime just leaves the time text
                // unchanged.
                Date date1 = new Date(date);
                Util.setTime(holder.timeTxt, date1.getTime());
            }
            setDetail(user, holder.detailTxt);

            // Sex 0 hides the icon; 1 shows the sex1 drawable, and any other value shows sex0.
            if (user.getSex() == 0) {
                holder.sportImage.setVisibility(View.GONE);
            } else {
                holder.sportImage.setVisibility(View.VISIBLE);
                int i = user.getSex() == 1 ? R.drawable.sex1 : R.drawable.sex0;
                holder.sportImage.setBackgroundResource(i);
            }
            return convertView;
        }
    }

    private LocationManager mLocationManager;

    private void getLocation() {
        // When Config.LOCATION is false, the position comes from the user's server profile;
        // otherwise it comes from the stored account or a new fix.
        if (!Config.LOCATION) {
            RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
            loginReq.setUseProgress(false);
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {

                @Override
                public void onLoadComplete(NearResponse baseResponse) {
                    if (baseResponse.isSuccess()) {
                        User user = baseResponse.getResult().getUser();
                        String str = user.getPosition();
                        // The position string holds longitude then latitude, separated by a space;
                        // e.g. "120.5 30.2" gives lnt 120.5 and lat 30.2.
                        lnt = Double.parseDouble(str.split(" ")[0]);
                        lat = Double.parseDouble(str.split(" ")[1]);
                        // Only a valid pair triggers the 1003 reload; an invalid one shows a
                        // failure toast, and the list keeps its old contents.
                        if (StringUtils.isValidPosition(lat,lnt)) {
                          if (getActivity() != null && ((MainActivity) getActivity()).getHandler() != null) {
                                ((MainActivity) getActivity()).getHandler()
                                        .sendEmptyMessage(1003);
                            }
                        } else {
                            Toast.makeText(getActivity(),"定位失败",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity(),"定位失败",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error only stops the spinners; no reload follows.
                    onLoadEnd(listView);
                }
            });
            loginReq.executeGet(getActivity(), "加载中...", "http://www.wishsport.example/toUserCenterV3API?",
                    NearResponse.class);
        } else {
            // Uses the coordinates saved on the account and starts a new fix only when they fail
            // isValidPosition.
            Account account = LoginInfo.getInstance().getAccount(getActivity());
            lnt = account.getLnt();
            lat = account.getLat();
            if (StringUtils.isValidPosition(lat,lnt)) {
                if (getActivity() != null && ((MainActivity) getActivity()).getHandler() != null) {
                    ((MainActivity) getActivity()).getHandler().sendEmptyMessage(1003);
                }
            }else {
                requestLocation();
            }
        }
    }

    private void requestLocation() {
        // A new manager is created on each call; onDestroy stops only the last one.
        mLocationManager = new LocationManager(getActivity());
        mLocationManager.setLocationListener(new LocationManager.LocationListener() {

            @Override
            public void onLocatedSuccess() {
                // The success callback has no arguments, so it re-reads the coordinates from the
                // account, after checking that the fragment is still attached.
                if (getActivity() != null && ((MainActivity) getActivity()).getHandler() != null) {
                    Account account = LoginInfo.getInstance().getAccount(getActivity());

                    lnt = account.getLnt();
                    lat = account.getLat();
                    if (StringUtils.isValidPosition(lat,lnt)) {
                        ((MainActivity) getActivity()).getHandler().sendEmptyMessage(
                                1003);
                    }
                }
            }

            @Override
            public void onLocatedFailed() {
                // On failure it ends the refresh and shows a toast; the list is not reloaded.
                onLoadEnd(listView);
                Toast.makeText(getActivity(), R.string.locate_failed, Toast.LENGTH_SHORT).show();
            }
        });
        mLocationManager.startLocate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if no fix was ever requested, because only requestLocation creates the manager.
        if (mLocationManager != null) {
            mLocationManager.stopLocate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 come before the data rows, so the data index is position - 2; e.g.
        // position 5 opens resultDatas[3], and taps on header rows are ignored.
        if (position - 2 <= resultDatas.size() - 1 && position - 2 >= 0) {
            DetailDialog detailDialog = new DetailDialog(getActivity(), resultDatas.get(position - 2));
            detailDialog.setCanceledOnTouchOutside(true);
            detailDialog.show();
        }
    }

    @Override
    public void handleMessage(Activity activity, Message msg) {
        switch (msg.what) {
            // 1003 means the coordinates are ready: reload page one and refresh the ticker tags.
            case 1003:
                pageno = 1;
                getData();
                getTagList();
                break;
            case 1004:
                // 1004 shakes the map image once.
                rootView.findViewById(R.id.wish_list_map_img).startAnimation(shakeAnimation(5));
                break;
        }
    }

    public Animation shakeAnimation(int CycleTimes) {
        // Moves vertically from -15 to 0 pixels; CycleInterpolator repeats that swing CycleTimes
        // times across 4 s, so 5 cycles give 800 ms each.
        Animation translateAnimation = new TranslateAnimation(0, 0, -15, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(4000);
        return translateAnimation;
    }

    private void setDetail(WishDetail user, TextView infoText) {
        String detail = user.getInfo();
        // Tags are separated by '|'; each non-empty one is formatted with hot_tag_item and
        // followed by a comma, and the last comma is cut off below.
        String[] tags = CommonUtil.dataOrNull(user.getTag()).split("\\|");
        String tag = "";
        for (String t : tags) {
            if (!"".equals(t)) {
                tag += getResources().getString(R.string.hot_tag_item, t) + ",";
            }
        }
        if ("".equals(tag)) {
            infoText.setText(detail);
        } else {
            SpannableString s = new SpannableString(detail + tag.substring(0, tag.length() - 1));
            // The offsets treat the first formatted tag as the raw tag plus two characters. E.g. a
            // 10-char detail with first tag "run" colours chars 10 to 15, skips the comma at 15,
            // and colours from 16 to the end.
            if (tags.length > 0) {
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.topic_add_blue)),
                        detail.length(),
                        detail.length() + tags[0].length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (tags.length > 1) {
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.topic_add_blue)),
                            detail.length() + tags[0].length() + 3, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            infoText.setText(s);
        }
    }

    public void startIvYueAnimation() {
        ((MainActivity) getActivity()).getHandler().postDelayed(new Runnable() {
            public void run() {
                mIvYue.setVisibility(View.VISIBLE);
                mIvYueReal.setVisibility(View.INVISIBLE);
                // Local pixel gap between the tops of the two images, not the distance field.
                int distance = mIvYueReal.getTop() - mIvYue.getTop();
                mTranslateAnimation = new TranslateAnimation(0, 0, 0, distance);
                mTranslateAnimation.setDuration(300);
                mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the slide ends, the moving image is removed and the clickable one
                        // takes its place.
                        mIvYue.clearAnimation();
                        mIvYue.setVisibility(View.GONE);
                        mIvYueReal.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                mIvYue.startAnimation(mTranslateAnimation);
            }
        }, 100);
    }

    /**
     * Attached only to the icon that becomes visible after the slide.
     */
    class YueOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_click_to_yue");
            Intent intent = new Intent(getActivity(), MakePairActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opened from onItemClick for one wish; it shows the profile and offers to open the user's
     * page or a chat.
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
            // Sex 1 gets the male background; any other value gets the female one.
            if (user.getSex() == 1) {
                logoBg.setImageResource(R.drawable.bg_wish_profile_male);
            } else {
                logoBg.setImageResource(R.drawable.bg_wish_profile_female);
            }

            String date = user.getUptime();
            String nick = user.getUname();
            int age = user.getAge();
            nickText.setText(nick);
            ageText.setText(age + "岁");
            if (date != null && !"".equals(date)) {
                Date date1 = new Date(date);
                Util.setTime(timeText, date1.getTime());
            }
            setDetail(user, infoText);
            // 自己看自己的心愿，不要显示私信按钮
            Account account = LoginInfo.getInstance().getAccount(getActivity());
            // getUserid returns a boxed Long, so a null id throws here; a match hides the chat
            // button for the user's own wish.
            if (account.getUserid() == user.getUserid().longValue()) {
                chatText.setVisibility(View.GONE);
            } else {
                chatText.setVisibility(View.VISIBLE);
            }

            SysApplication.getInstance().loadImageMore(SysApplication.getInstance().url(user.getUlogo()), logoView,
                    R.drawable.touxiangjiazaizhong_white);
            logoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_person_detail");
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("userId", user.getUserid());
                    startActivity(intent);
                    // The dialog is dismissed after starting each activity so it is gone when the
                    // user comes back.
                    dismiss();

                }
            });

            chatText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_list_to_person_chat");
                    Intent intent = new Intent(getActivity(), SingleChatActivity.class);
                    User userReal = new User();
                    // Only the id, logo and nickname are copied into the User passed to the chat
                    // screen.
                    userReal.setUserid(user.getUserid());
                    userReal.setLogo(user.getUlogo());
                    userReal.setNick(user.getUname());
                    intent.putExtra("user", userReal);
                    startActivity(intent);
                    dismiss();

                }
            });

            // Offset 0,0 keeps the style's default position and only applies the window animation.
            windowDeploy(0, 0);
        }

        public void windowDeploy(int x, int y) {
            // Must run after setContentView, since it changes the window's attributes in place.
            window = getWindow();
            window.setWindowAnimations(R.style.toast_anim);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = x;
            wl.y = y;

            // 设置显示位置
            window.setAttributes(wl);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Ticker loop: each message shows "今日热聊：" plus the title at textNum, records that index in
     * textClickNum, advances textNum, and schedules the next message in 5 s.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A detached fragment hides the header and returns without scheduling again, which
            // ends the loop.
            if (getActivity() == null) {
                mViewTop.setVisibility(View.GONE);
                return;
            }
            // The gate checks the entry at textClickNum for a title part, while the text shown
            // comes from the entry at textNum.
            if (tagList.size() > 0 && tagList.get(textClickNum).split(":").length > 1) {
                if (mViewTop.getVisibility() == View.GONE) {
                    mViewTop.setVisibility(View.VISIBLE);
                }
                String str = "";
                String[] strs = tagList.get(textNum).split(":");
                if (strs.length >= 2) {
                    str = tagList.get(textNum).split(":")[1];
                }
                String title = "今日热聊：";
                SpannableString s = new SpannableString(title + str);
                autoTextView.setText(s);

                textClickNum = textNum;
                textNum++;
            }
            // Wraps around; e.g. with 3 tags, after index 2 textNum becomes 3 and is reset to 0.
            // Without tags the loop still runs every 5 s.
            if (textNum >= tagList.size()) {
                textNum = 0;
            }
            mHandler.postDelayed(new updataListview(), CHANGE_TEXT_TIME);
        }
    };

    /**
     * Sends an empty message to mHandler, which shows the next tag and posts this runnable again.
     */
    private class updataListview implements Runnable {
        @Override
        public void run() {
            mHandler.obtainMessage().sendToTarget();
        }
    }

    private void getTagList() {
        StringBuilder builder = new StringBuilder("http://www.wishsport.example/tagDreamAPI?");
        builder.append("tagtype=3");
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {

            @Override
            public void onLoadComplete(BaseStringResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    // The result is a '|'-separated list of "tag:title" entries that replaces
                    // tagList completely.
                    String[] strs = baseResponse.getResult().split("\\|");
                    List<String> list = Arrays.asList(strs);
                    tagList.clear();
                    tagList.addAll(list);
                    // Both indices are reset if the new list is shorter, e.g. textNum 4 with 3 new
                    // tags becomes 0, so get never goes past the end.
                    if (textNum >= tagList.size()) {
                        textNum = 0;
                    }
                    if (textClickNum >= tagList.size()) {
                        textClickNum = 0;
                    }
                    // Starts the ticker right away on the first success only; later calls just
                    // swap the tags under the running loop.
                    if (isFirst) {
                        isFirst = false;
                        mHandler.postDelayed(new updataListview(), 0);
                    }
                } else {
                    ((MainActivity) getActivity()).showToast(baseResponse.getInfo());
                }
            }

            // A network error leaves the tags and the ticker unchanged.
            @Override
            public void onNetworkError() {

            }
        });
        loginReq.executeGet(getActivity(), "加载中...",
                builder.toString(), BaseStringResponse.class);
    }
}
