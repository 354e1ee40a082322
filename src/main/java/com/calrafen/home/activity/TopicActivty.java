/*
 * Shows one group topic's detail screen and lets the user comment on it, reply to comments, like
 * it, share it, open its map location or chat with its author. onCreate builds the views in init
 * and then calls getData, which fetches the topic; setData fills the header, photos, address,
 * likers and first comment page from that response. getPingLunData reloads or pages the comment
 * list into the shared listc, which the adapter displays, using the pageno field as the page
 * cursor. Replies and new comments pass their target through the Comment singleton, so checkData
 * or the list item click must fill it before sendData or InputActivity reads it. Analytics events
 * are logged at most user actions.
 */
package com.calrafen.home.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.disconver.entity.TopicResponse;
import com.calrafen.home.adapter.TopicCommentAdapter;
import com.calrafen.home.adapter.TopicImaAdapter;
import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.main.activity.GifViewerActivity;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.MapActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.CommentPage;
import com.calrafen.main.entity.Image;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.ViewUtils;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.ListViewInScollView;
import com.calrafen.view.MyLinearLayout;
import com.calrafen.view.MyListView;
import com.calrafen.view.SyncScaleImageView;
import com.calrafen.view.xlistview.XScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivty extends BaseActivity implements OnClickListener { // 话题详情列表
    /**
     * Helper whose dataOrNull call wraps every server string read in setData before it is split,
     * compared or parsed.
     */
    CommonUtil commonUtil = new CommonUtil();
    /**
     * Non-empty photo paths of the topic, built in setData; the single-image click handler and
     * share() read it, and share() returns early while it is still null.
     */
    private ArrayList<String> listPhoto;
    MyListView listView;
    /**
     * Topic id from the launching intent; 0 when the extra is missing. It is sent with every
     * request and used in the share link.
     */
    long id;
    TopicCommentAdapter topicCommentAdapter;
    /**
     * Comment rows shown by topicCommentAdapter. setData replaces it with the server list, paging
     * appends to it and a sent comment is inserted at index 0, so it must stay the same list the
     * adapter was built with.
     */
    ArrayList<ActionItemComments> listc;
    TextView backButton, menuButton, title;
    MyLinearLayout gridViewZan;
    EditText editText;
    /**
     * Longitude and latitude parsed from the topic position; they are passed to MapActivity when
     * the address line is tapped.
     */
    private double lnt; // 经度
    private double lat; // 纬度
    /**
     * Raw liker entries from the topic's zaninfo, one per child added to gridViewZan in setData;
     * zan() uses its length to find the last liker's label.
     */
    private String[] zans;
    /**
     * Request code for InputActivity replies; onActivityResult reloads the first comment page when
     * it comes back with RESULT_OK.
     */
    private final static int TO_COMMENT = 1002;
    UMSocialService mController;
    Topic topic;
    /**
     * Reverse geocoder whose results are delivered to onLis, which is attached to it in init.
     */
    GeoCoder mSearch = GeoCoder.newInstance();
    private View groupTopLay;
    private View groupLay;
    private XScrollView xScrollView;
    /**
     * Y position of the last ACTION_DOWN on the scroll view, used to measure how far a drag has
     * moved.
     */
    private int initY;
    /**
     * Group id of the topic; a value of 0 or less hides both group bars, otherwise it is passed as
     * "aId" to GroupNameActivity.
     */
    private long teamid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and setFeatureInt
        // after it, or the window rejects the request.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.topic_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_detail");
        init();
        getData();
    }

    @Override
    public String getActivityName() {
        return "群组-话题";
    }

    private void init() {
        // The "where" extra only decides whether the floating group bar is active; any non-empty
        // value turns it on.
        id = getIntent().getLongExtra("id", 0);
        String where = getIntent().getStringExtra("where");
        mSearch.setOnGetGeoCodeResultListener(onLis);
        mController = UMServiceFactory
                .getUMSocialService("com.umeng.share");
        groupTopLay = findViewById(R.id.topic_group_lay);
        listc = new ArrayList<>();
        xScrollView = (XScrollView) findViewById(R.id.topic_xScrollView);
        xScrollView.setRefreshTimeKey("25");
        // The scrollable content is inflated separately and handed to the XScrollView, so views in
        // it are found through contentView here; the later findViewById calls in setData still
        // reach them once setView has attached them.
        View contentView = LayoutInflater.from(this).inflate(R.layout.ui_topic_conent, null);
        groupLay = contentView.findViewById(R.id.topic_top_group_lay);
        groupLay.setOnClickListener(onClickListener);
        if (where != null && !"".equals(where)) {

            groupTopLay.setOnClickListener(onClickListener);
            // The floating group bar tracks drags: once the content is scrolled away from the top
            // it is shown, and when at the top a drag of more than 100 px in either direction
            // hides it. For example, a drag from y=300 to y=180 at scrollY 0 gives deltaY -120 and
            // hides the bar.
            xScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int curY = (int) event.getY();
                            int scrollY = xScrollView.getScrollY();
                            int deltaY = curY - initY;
                            if (scrollY != 0) {
                                showTopGroup();
                            } else if (scrollY == 0 && Math.abs(deltaY) > 100) {
                                hideTopGroup();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Returning false leaves the event unconsumed so the scroll view still scrolls
                    // and handles pull-to-refresh.
                    return false;
                }
            });
        } else {
            groupTopLay.setVisibility(View.GONE);
        }
        xScrollView.setView(contentView);
        xScrollView.setPullLoadEnable(true);
        xScrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 0, which makes getPingLunData clear listc
                // before adding the new results.
                pageno = 0;
                getPingLunData();
            }

            @Override
            public void onLoadMore() {
                // Load-more advances the page cursor first; getPingLunData decrements it again if
                // the request fails, so a failed load does not skip a page.
                pageno++;
                getPingLunData();
            }
        });
        editText = (EditText) findViewById(R.id.topic_edit);
        backButton = (TextView) findViewById(R.id.back_btn);
        menuButton = (TextView) findViewById(R.id.menu);
        title = (TextView) findViewById(R.id.title);
        Button send = (Button) findViewById(R.id.topic_send);
        gridViewZan = (MyLinearLayout) findViewById(R.id.topic_gridView_text);
        listView = (MyListView) findViewById(R.id.listview_listview);
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.back_jiantou, 0, 0, 0);
        menuButton.setText("分享");
        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
        findViewById(R.id.topic_send_msg_btn).setOnClickListener(onClickListener);// 聊天
        send.setOnClickListener(onClickListener);// 发送
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, and showTopGroup only acts
     * on that state.
     */
    private void hideTopGroup() {
        if (groupTopLay.getVisibility() == View.VISIBLE) {
            groupTopLay.setVisibility(View.INVISIBLE);
        }
    }

    private void showTopGroup() {
        // Only a bar hidden by hideTopGroup is animated; a GONE bar (no "where" extra or no team)
        // is never brought back here.
        if (groupTopLay.getVisibility() == View.INVISIBLE) {
            // Fades alpha from 0.5 to 1 over 100 ms and only sets VISIBLE when the animation ends.
            ObjectAnimator oa = ObjectAnimator.ofFloat(groupTopLay, "alpha", 0.5f, 1.0f);

            oa.setDuration(100);
            oa.setInterpolator(new AccelerateDecelerateInterpolator());
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    groupTopLay.setVisibility(View.VISIBLE);
                }
            });
            oa.start();
        }

    }

    private void getData() {
        // Copies the field into a local used to build the topic request path.
        long id = this.id;
        RequestClient<TopicResponse> loginReq = new RequestClient<TopicResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TopicResponse>() {
            @Override
            public void onLoadComplete(TopicResponse baseResponse) {
                boolean success = baseResponse.isSuccess();
                // An unsuccessful response or a network error leaves the screen empty; no retry is
                // made.
                if (success) {
                    setData(baseResponse);
                }
            }

            @Override
            public void onNetworkError() {

            }

        });
        loginReq.executeGet(this, "加载中...",
                "http://www.sportsapp.example/topic/" + id, TopicResponse.class);
    }

    /**
     * Fills the whole detail screen from the topic response; it runs once, from getData's success
     * callback, and sets topic, teamid, listPhoto, zans, listc and topicCommentAdapter that the
     * click handlers later depend on.
     */
    protected void setData(TopicResponse response) {
        topic = response.getResult().getTopic();
        TextView titleView = (TextView) findViewById(R.id.title);
        teamid = topic.getTeamid();
        String userName = commonUtil.dataOrNull(topic.getTeamname());
        String userLogo = commonUtil.dataOrNull(topic.getLogo());
        String userSns = commonUtil.dataOrNull(topic.getUserinfo());
        String zaninfo = commonUtil.dataOrNull(topic.getZaninfo());
        String topicName = commonUtil.dataOrNull(topic.getName());
        String topicContent = commonUtil.dataOrNull(topic.getInfo());
        // The photo field is a list of paths separated by "|", escaped because split takes a
        // regular expression; for example "a.jpg|b.jpg" gives two entries, and an empty field
        // gives one empty entry that the loop below drops.
        String[] photos = commonUtil.dataOrNull(topic.getPhotos()).split("\\|");
        String position = commonUtil.dataOrNull(topic.getPosition());

        GroupTeam team = response.getResult().getTeam();
        // The team name is written into both the floating bar and the in-content bar when the
        // response includes a team.
        if (team != null) {
            ((TextView) findViewById(R.id.topic_top_groupname)).setText(getResources().getString(R.string.from, team.getName()));
            ((TextView) findViewById(R.id.topic_groupname)).setText(getResources().getString(R.string.from, team.getName()));
        }
        CircleImageView userPhoto = (CircleImageView) findViewById(R.id.topic_userphoto);
        SysApplication.getInstance().loadImage(
                SysApplication.getInstance().url(userLogo), userPhoto, 10);
        TextView userNameTextView = (TextView) findViewById(R.id.topic_username);
        userNameTextView.setText(userName);
        TextView timeTextView = (TextView) findViewById(R.id.topic_time);
        SysApplication.getInstance().setTime(timeTextView,
                topic.getCreatetime());
        ImageView weibo = (ImageView) findViewById(R.id.topic_weibo);
        ImageView qq = (ImageView) findViewById(R.id.topic_qq);
        TextView ageTextView = (TextView) findViewById(R.id.topic_age);
        // userinfo is a JSON object; sex "1" and "2" select the two gender badges around the age,
        // any other value hides the age view, and a missing age shows as 0 from optInt.
        try {
            JSONObject jsonObject = new JSONObject(userSns);
            String sex = jsonObject.optString("sex");
            int age = jsonObject.optInt("age");
            ageTextView.setText(age + "");
            if ("1".equals(sex)) {
                ageTextView.setBackgroundResource(R.drawable.xingbie_01);
                ageTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sex_01, 0, 0, 0);
            } else if ("2".equals(sex)) {
                ageTextView.setBackgroundResource(R.drawable.xingbie_00);
                ageTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sex_00, 0, 0, 0);
            } else {
                ageTextView.setVisibility(View.GONE);
            }
            // The qq and weibo icons stay visible only when the nested "sns" object has a non-null
            // entry of that name; a missing "sns" or any JSON error hides both.
            if (!jsonObject.isNull("sns")) {
                String jsonSns = jsonObject.optString("sns");
                JSONObject SNS = new JSONObject(jsonSns);
                if (SNS.isNull("qq")) {

                    qq.setVisibility(View.GONE);
                }
                if (SNS.isNull("weibo")) {
                    weibo.setVisibility(View.GONE);
                }
            } else {
                qq.setVisibility(View.GONE);
                weibo.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            qq.setVisibility(View.GONE);
            weibo.setVisibility(View.GONE);
        }
        LinearLayout userLay = (LinearLayout) findViewById(R.id.topic_userLay);
        userLay.setOnClickListener(onClickListener);
        TextView topicNameTextView = (TextView) findViewById(R.id.topic_name);
        TextView topicContentTextView = (TextView) findViewById(R.id.topic_content);
        topicNameTextView.setText(topicName);
        // Content that is empty or a single space hides the content view instead of leaving a
        // blank line.
        if (!"".equals(topicContent)
                && !" ".equals(topicContent)) {
            topicContentTextView.setVisibility(View.VISIBLE);
            topicContentTextView.setText(topicContent);
        } else {
            topicContentTextView.setVisibility(View.GONE);
        }
        ListViewInScollView gridView = (ListViewInScollView) findViewById(R.id.topic_gridView_ima);
        gridView.setFocusable(false);
        SyncScaleImageView oneIma = (SyncScaleImageView) findViewById(R.id.topic_one_ima);
        listPhoto = new ArrayList<>();
        for (String url : photos) {// 解析图片
            if (!"".equals(url)) {
                listPhoto.add(url);
            }
        }
        TopicImaAdapter adapter = new TopicImaAdapter(listPhoto, this);// 构建适配器
        // Zero or several photos go to the grid adapter, and exactly one photo uses the larger
        // single-image view with the grid hidden.
        if (listPhoto.size() != 1) {
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
            if (!"".equals(listPhoto.get(0))) {
                oneIma.setVisibility(View.VISIBLE);
                oneIma.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The GIF viewer gets the stored path as is, while the still-image viewer
                        // gets the path converted by urlBigImage.
                        boolean isGif = false;
                        for (String url : listPhoto) {
                            if (url.contains(".gif")) {
                                isGif = true;
                            }
                        }
                        if (isGif) {
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_click_gif_item");
                            Image img = new Image();
                            img.setBigImg(listPhoto.get(0));
                            ArrayList<Image> images = new ArrayList<>();
                            images.add(img);

                            Intent intent = new Intent(TopicActivty.this, GifViewerActivity.class);
                            intent.putExtra("intent_urls", images);
                            intent.putExtra("intent_position", 0);
                            startActivity(intent);
                        } else {
                            ArrayList<Image> listUrl = new ArrayList<Image>();
                            Image img = new Image();
                            img.setBigImg(SysApplication.getInstance().urlBigImage(listPhoto.get(0)));
                            listUrl.add(img);

                            Intent intent = new Intent(TopicActivty.this, ImageViewerActivity.class);
                            intent.putExtra("intent_urls", listUrl);
                            intent.putExtra("intent_position", 0);
                            startActivity(intent);
                        }
                    }
                });
                // For a GIF only the default still from getGifDefaultUrl is loaded, with the GIF
                // overlay and play button shown on top.
                if (Util.isGifImage(listPhoto.get(0))) {
                    ImageView ima = (ImageView) findViewById(R.id.topic_one_ima_gif);
                    ImageView ima_btn = (ImageView) findViewById(R.id.topic_one_ima_gif_btn);
                    ima.setVisibility(View.VISIBLE);
                    ima_btn.setVisibility(View.VISIBLE);
                    oneIma.loadImageFromURL(
                            SysApplication.getInstance().url(
                                    Util.getGifDefaultUrl(listPhoto.get(0))));
                } else {
                    oneIma.loadImageFromURL(
                            SysApplication.getInstance().url(listPhoto.get(0)));
                }
            }
        }
        // position holds longitude then latitude separated by a space, e.g. "116.40 39.91" gives
        // lnt 116.40 and lat 39.91; LatLng takes latitude first, hence the swapped order. The
        // address text arrives later in onLis.
        if (!"".equals(position)) {
            String[] pos = position.split(" ");
            if (pos.length >= 2) {
                lnt = Double.parseDouble(pos[0]);
                lat = Double.parseDouble(pos[1]);
                LatLng ptCenter = new LatLng(lat, lnt);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));// 获得地址
            }
        } else {
            TextView addrView = (TextView) findViewById(R.id.topic_addr);
            addrView.setVisibility(View.GONE);
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.topic_zan_lay);
        LinearLayout zan = (LinearLayout) findViewById(R.id.topic_zan);
        zan.setOnClickListener(onClickListener);
        // zaninfo holds liker entries "id:name" separated by "|"; each name becomes a clickable
        // label and all but the last get a trailing "、", so "5:Ann|7:Bob" shows "Ann、" then "Bob".
        if (!"".equals(zaninfo)) {
            zans = zaninfo.split("\\|");

            for (int i = 0; i < zans.length; i++) {
                String url = zans[i];
                final String[] zanString = url.split(":");
                if (!"".equals(url) && url != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", zanString[0]);
                    map.put("name", zanString[1]);
                    View convertView = getLayoutInflater()
                            .inflate(R.layout.people, null);
                    TextView textView = (TextView) convertView
                            .findViewById(R.id.people_text);
                    if (i == zans.length - 1) {
                        textView.setText(zanString[1].toString());
                    } else {
                        textView.setText(zanString[1].toString() + "、");
                    }
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Tapping a liker opens their profile using the id part of the entry
                            // parsed as a long.
                            startActivity(new Intent(TopicActivty.this,
                                    UserInfoActivity.class).putExtra("userId",
                                    Long.parseLong(commonUtil
                                            .dataOrNull(zanString[0]))));
                        }
                    });
                    gridViewZan.addView(convertView);
                }
            }
        }

        // The first comment page arrives with the topic itself; a missing list is replaced by an
        // empty one so the adapter and later appends always have a list.
        listc = response.getResult().getListc();
        if (listc == null) {
            listc = new ArrayList<ActionItemComments>();
        }
        // With no comments there is nothing to page, so load-more is turned off.
        if (listc.size() == 0) {
            xScrollView.setPullLoadEnable(false);
        }
        topicCommentAdapter = new TopicCommentAdapter(this, listc);
        listView.setAdapter(topicCommentAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Replying to a comment stores the target user, comment id and summary in the
                // shared Comment singleton, then opens InputActivity with a "reply to name:"
                // prefix and fromtype 7; the list is reloaded in onActivityResult.
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_coment");
                Comment comment = Comment.getIntance();
                comment.init();
                // arg2 is the clicked row's position, used directly as an index into listc.
                comment.setReusernick(listc.get(arg2).getUsernick());
                comment.setReuserid(listc.get(arg2).getUserid());
                // 回复内容前加上回复对象
                String replycontent1 = "回复" + comment.getReusernick() + ":";// 配置发送人名称前缀
                comment.setCphoto(commonUtil.dataOrNull(listc.get(arg2)
                        .getCphoto()));
                comment.setPid(listc.get(arg2).getId());// 获得评论id
                comment.setActionname("回复我的评论：" + commonUtil.dataOrNull(listc.get(arg2).getContent2()));
                startActivityForResult(
                        new Intent(TopicActivty.this, InputActivity.class)
                                .putExtra("id", id).putExtra("text",
                                replycontent1).putExtra("fromtype", "7"),
                        TO_COMMENT);
            }
        });
        // An empty list swaps the list view for the no-comment placeholder; getPingLunData and
        // sendData swap them back once rows exist.
        if (listc.size() <= 0) {
            LinearLayout noDataView = (LinearLayout) findViewById(R.id.no_comment_data_lay);
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
        // A topic without a team hides both group bars, whatever the "where" extra said.
        if (teamid <= 0) {
            groupTopLay.setVisibility(View.GONE);
            groupLay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate, whose getData already loaded the first page, so only
        // later resumes reload page 0 of the comments.
        if (!firstIn) {
            pageno = 0;
            getPingLunData();
        } else {
            firstIn = false;
        }
        super.onResume();
    }

    /**
     * Last info message from a comment, send or like response, shown or logged when the request
     * fails.
     */
    private String info = "";
    /**
     * Comment text captured by checkData and read by sendData's success callback when it builds
     * the local row.
     */
    private String content = "";

    /**
     * 评论接口
     */
    private void getPingLunData() { // 获得评论信息，以实现更新评论
        // Builds the query from the topic id and the current pageno; the fromtype 7 is sent
        // alongside them.
        String s = "id=" + id;
        String s1 = "&pageno=" + pageno;
        RequestClient<CommentPage> request = new RequestClient<CommentPage>();
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<CommentPage>() {
            @Override
            public void onLoadComplete(CommentPage response) {
                // Both refresh and load-more indicators are stopped on every outcome so the header
                // and footer never stay spinning.
                onLoadEnd();
                info = response.getInfo();
                boolean success = response.isSuccess();
                if (success) {
                    List<ActionItemComments> newltList = response.getResult();
                    // Page 0 replaces the list; later pages append to it.
                    if (pageno == 0) {
                        listc.clear();
                    }
                    if (newltList != null && newltList.size() > 0) {
                        // Pages hold up to 10 comments, so a page with fewer means the end was
                        // reached and load-more is disabled; a full page of 10 keeps it on.
                        if (newltList.size() < 10) {
                            xScrollView.setPullLoadEnable(false);
                        } else {
                            xScrollView.setPullLoadEnable(true);
                        }
                        listc.addAll(newltList);
                        // The adapter is created in setData, so a page arriving before the topic
                        // only fills listc without touching the views.
                        if (topicCommentAdapter != null) {
                            topicCommentAdapter.notifyDataSetChanged();
                            ((LinearLayout) findViewById(R.id.no_comment_data_lay)).setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        xScrollView.setPullLoadEnable(false);
                    }
                } else {
                    // A failed page undoes the cursor advance made by onLoadMore.
                    pageno--;
                    LogUtil.d("TAG", "".equals(info) ? "获取数据失败" : info);
                }
            }

            @Override
            public void onNetworkError() {
                pageno--;
                onLoadEnd();
            }
        });
        request.executeGet(this, "正在加载...", "http://www.sportsapp.example/commentListV2API?"
                + s + "&fromtype=7" + s1, CommentPage.class);
    }

    /**
     * 与楼主对话
     */
    private void startChatActivity() {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "user_click_chat");
        Intent intent = new Intent(this, SingleChatActivity.class);
        try {
            User user = new User();
            if (topic != null && !TextUtils.isEmpty(topic.getUserinfo())) {
                JSONObject userinfoobject = new JSONObject(topic.getUserinfo());
                if (userinfoobject != null) {
                    String nick = userinfoobject.optString("nick");
                    String logo = userinfoobject.optString("logo");
                    user.setNick(nick);
                    user.setLogo(logo);
                    user.setUserid(topic.getUserid());
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            } else {
                showToast(R.string.failed_load_user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.failed_load_user);
        }

    }

    /**
     * 检查编辑框数据
     */
    private boolean checkData() {
        // Returns false for empty text or a topic that has not loaded; on success it also resets
        // the Comment singleton so the comment targets the topic owner rather than an earlier
        // reply target.
        boolean result = true;
        content = editText.getText().toString();
        if ("".equals(content)) {
            Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (topic == null) {
            result = false;
        } else {
            // 储存评论信息
            Comment comment = Comment.getIntance();
            comment.init();
            comment.setReusernick(topic.getTeamname());
            comment.setReuserid(topic.getUserid());
            comment.setActionname("评论了你的话题：" + topic.getName());
        }

        return result;
    }

    /**
     * 有数据则发送
     *
     * @param fromtype fromtype 类型
     */
    private void sendData(String fromtype, String replycontent) {
        // Posts a comment using the reply target held in the Comment singleton, so checkData or a
        // list item click must have set it first; on success the new comment is shown at the top
        // of the list without waiting for a reload.
        final Account account = LoginInfo.getInstance().getAccount(this);
        Comment comment = Comment.getIntance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromtype", fromtype);
        params.put("renickId", comment.getReuserid() + "");
        params.put("replycontent", replycontent);
        params.put("id", "" + id);
        params.put("score", "0");
        params.put("renick", comment.getReusernick());
        params.put("cphoto", account.getLogo());
        params.put("nick", account.getNick());
        params.put("userid", account.getUserid() + "");
        // pid is the replied-to comment id, which checkData's init call resets for a plain topic
        // comment.
        params.put("pid", comment.getPid() + "");
        params.put("topicname", comment.getActionname());
        params.put("v", "ok");
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse response) {
                boolean success = response.isSuccess();
                info = response.getInfo();
                if (success) {
                    editText.setText("");
                    ActionItemComments newComment = new ActionItemComments();
                    // The locally built row uses the current time at minute precision and the text
                    // saved by checkData in content.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String timeNow = sdf.format(curDate);
                    newComment.setUserid(account.getUserid());
                    newComment.setCphoto(account.getLogo());
                    newComment.setUsernick(account.getNick());
                    newComment.setCtstr(timeNow);
                    newComment.setContent2(content);
                    // Inserted at index 0 so the new comment appears first until the next reload
                    // replaces the list from the server.
                    listc.add(0, newComment);
                    topicCommentAdapter.notifyDataSetChanged();
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic__comment_success");
                    // 评论成功，累计热点
                    ViewUtils.increasePercent(TopicActivty.this, "cm");
                    ((LinearLayout) findViewById(R.id.no_comment_data_lay)).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                } else {
                    showToast("".equals(info) ? "发送失败" : info);
                }
            }

            @Override
            public void onNetworkError() {

            }

        });
        loginReq.executePost(this, "正在发送...",
                "http://www.sportsapp.example/addcommentAPIV2?", BaseStringResponse.class,
                params);
    }

    @Override
    public void onClick(View view) {
        // Only the like button is handled here; the other buttons use the onClickListener field.
        switch (view.getId()) {
            case R.id.topic_zan:
                zan();
                break;
        }
    }

    /**
     * Posts a like for the topic and, on success, appends the current user's nick as a clickable
     * label after the existing likers.
     */
    private void zan() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse response) {
                boolean success = response.isSuccess();
                info = response.getInfo();
                if (success) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_zan_success");
                    // 点赞成功，累计热点
                    ViewUtils.increasePercent(TopicActivty.this, "zan");
                    showToast("点赞成功");
                    View convertView = getLayoutInflater().inflate(R.layout.people, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.people_text);
                    final Account account = LoginInfo.getInstance().getAccount(TopicActivty.this);
                    textView.setText(account.getNick());
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            startActivity(new Intent(TopicActivty.this, UserInfoActivity.class)
                                    .putExtra("userId", account.getUserid()));
                        }
                    });
                    // The label of the last liker loaded in setData gets a "、" separator so the
                    // new name follows it; with no earlier likers no separator is added.
                    if (zans != null && zans.length > 0) {
                        TextView textViewZan = (TextView) gridViewZan.getChildAt(zans.length - 1).findViewById(R.id.people_text);
                        textViewZan.setText(textViewZan.getText() + "、");
                    }
                    gridViewZan.addView(convertView);

                } else {
                    showToast("".equals(info) ? "操作失败" : info);
                }
            }

            @Override
            public void onNetworkError() {

            }

        });
        loginReq.executePost(this, "正在发送...",
                "http://www.sportsapp.example/addTopicZanAPI?", BaseStringResponse.class,
                params);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // 控制软键盘消失
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Page cursor shared by the refresh, load-more, resume and reply paths; 0 is the first page.
     */
    private int pageno = 0;
    /**
     * True until the first onResume, which skips the comment reload that getData already covers.
     */
    private boolean firstIn = true;

    private void onLoadEnd() {
        xScrollView.stopRefresh();
        xScrollView.stopLoadMore();
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                // Both group bars open the same group screen with the topic's team id.
                case R.id.topic_top_group_lay:
                case R.id.topic_group_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_to_group");
                    intent.setClass(TopicActivty.this, GroupNameActivity.class);
                    intent.putExtra("aId", teamid);
                    startActivity(intent);

                    break;
                case R.id.menu_layout:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_detail_click_share");
                    share();
                    break;
                case R.id.topic_send:
                    if (checkData()) // 检查数据是否为空
                        sendData("7", content);
                    break;
                case R.id.topic_userLay:
                    startActivity(new Intent(TopicActivty.this,
                            UserInfoActivity.class).putExtra("userId", topic.getUserid()));
                    break;
                case R.id.topic_send_msg_btn:// 发起聊天
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_click_chat");
                    boolean isLogin = new MyHXSDKHelper()
                            .isLogin(TopicActivty.this);

                    // Without an active chat login, only the login is started and the progress
                    // indicator shown; the chat screen is not opened on this tap.
                    if (!isLogin) {
                        showProgress("加载中...");
                        // 未登陆(未连接)先登陆
                        YYDService.loginIm(TopicActivty.this);
                    } else {
                        // 已连接，跳转至聊天
                        startChatActivity();
                    }
                    break;
                // The address line is clickable only after onLis has filled it with a non-empty
                // address.
                case R.id.topic_addr:
                    intent.setClass(TopicActivty.this, MapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("lnt", lnt);
                    bundle.putDouble("lat", lat);
                    bundle.putString("addr", addr);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.topic_zan:
                    zan();
                    break;
            }
        }
    };
    private String addr = "";
    /**
     * Receives the reverse geocode requested in setData; a null result or any error hides the
     * address line and shows a toast, and an empty address also hides it.
     */
    private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            TextView addrView = (TextView) findViewById(R.id.topic_addr);
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                addrView.setVisibility(View.GONE);
                Toast.makeText(TopicActivty.this, "抱歉，未能获得当前地址", Toast.LENGTH_LONG).show();
                return;
            }
            // Stored so the map screen can show the same address text.
            addr = result.getAddress();
            if (!"".equals(addr)) {
                addrView.setText(addr);
                addrView.setOnClickListener(onClickListener);
            } else {
                addrView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 分享功能
     */
    private void share() {
        // Nothing is shared until setData has loaded the topic and built listPhoto.
        if (topic == null || listPhoto == null) {
            return;
        }
        String shareContent = topic.getName() + ",'"
                + topic.getTeamname() + "'在‘约运动’发表了话题,详情：http://sportsapp.example/utopic/"
                + id + " （分享自 @约运动）";

        String imageUrl = "";
        if (listPhoto.size() > 0) {
            imageUrl = listPhoto.get(0);
        }
        String actionname = topic.getName();
        UMediaObject uMediaObject;
        if ("".equals(imageUrl)) {
            uMediaObject = new UMImage(this, R.drawable.share_logo);
        } else {
            if (imageUrl.contains("http://")) {
                uMediaObject = new UMImage(this, imageUrl);
            } else {
                uMediaObject = new UMImage(this, "http://www.sportsapp.example" + imageUrl);
            }
        }
        ShareSDK shareSDK = ShareSDK.getIntance(this);
        shareSDK.init(mController, "http://sportsapp.example/utopic/" + id, shareContent, uMediaObject, actionname);
        mController
                .openShare(this, new SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media,
                                           int i,
                                           SocializeEntity socializeEntity) {
                        // The listener removes itself after each share so repeated shares do not
                        // stack listeners on the shared controller.
                        mController.unregisterListener(this);
                        // Status 200 marks a successful share and adds to the share count.
                        if (i == 200) { // 分享成功，累计热点
                            ViewUtils.increasePercent(TopicActivty.this, "share");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Share login results are forwarded to the SSO handler first, since the share flow returns
        // through this activity.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A successful reply from InputActivity reloads the comment list from page 0 so
                // the new reply shows.
                case TO_COMMENT:
                    pageno = 0;
                    getPingLunData();
                    break;

                default:
                    break;
            }
        }
    }
}
