/*
 * Shows one vote topic and lets the user vote, comment and share it. The topic id comes from the
 * launching intent. A pull-to-refresh loads the topic, fills the poster header, photos,
 * reverse-geocoded place and either the vote buttons or the result bars, and only then fetches
 * page 0 of the comments; load-more fetches later pages of ten. Voting posts the chosen option
 * number and redraws the results from the topic the server returns. Comments and replies pass
 * their target through the shared Comment object, which checkCommentData or onItemClick fills
 * before sending or opening the input screen. A successful return from that screen reloads the
 * comments from page 0.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.disconver.entity.TopicResponse;
import com.calrafen.disconver.entity.VoteInfo;
import com.calrafen.disconver.entity.VoteResponse;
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
import com.calrafen.main.entity.KeyValueObject;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.SyncScaleImageView;
import com.calrafen.view.VoteProgressView;
import com.calrafen.view.xlistview.XScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Handles the clicks on its own views, the scroll view's refresh and load-more callbacks, and taps
 * on comment rows; all three interfaces are implemented here rather than in separate listener
 * objects.
 */
public class VoteInfoActivity extends BaseActivity implements View.OnClickListener, XScrollView.IXScrollViewListener,
        AdapterView.OnItemClickListener {
    private final Logger mLogger = Logger.getLogger(getClass());
    /**
     * Topic id read from the intent extra "id"; 0 means the extra was missing, and onCreate then
     * closes the screen before anything loads.
     */
    private long mTopicId;
    private ImageView mIvHead;
    private TextView mTvNick; // 昵称
    private TextView mTvAge; // 年龄
    private ImageView mIvWeibo; // 微博
    private ImageView mIvQQ; // 腾讯
    private TextView mTvAddr; // 地址
    /**
     * Set only when the topic has a parseable position; the address click handler reads it, and
     * that handler is attached only after a successful reverse geocode.
     */
    private LatLng mUserLatLng;

    private SyncScaleImageView mIvOneImage;
    private ImageView mIvOneGif;

    private View mLayoutVoteAble;
    private View mLayoutCommentNum;
    private TextView mTvOptionA;
    private TextView mTvOptionB;
    private TextView mTvOptionC;
    private TextView mTvOptionD;
    private TextView mTvVoteNum;
    private TextView mTvVoteNum2;
    private TextView mTvCommentNum;

    private View mLayoutVoteInfo;
    private LinearLayout mLayoutVoteProgress;
    private View mLayoutVoteUsers;
    private View mLayoutUser1;
    private View mLayoutUser2;
    private View mLayoutUser3;
    private View mLayoutUser4;
    private LinearLayout mLayoutUserHead1;
    private LinearLayout mLayoutUserHead2;
    private LinearLayout mLayoutUserHead3;
    private LinearLayout mLayoutUserHead4;
    private ImageView mIvUserHeadArrow1;
    private ImageView mIvUserHeadArrow2;
    private ImageView mIvUserHeadArrow3;
    private ImageView mIvUserHeadArrow4;

    /**
     * Reverse-geocodes the topic's position into the text of mTvAddr; its result listener is
     * attached in onCreate before any lookup starts.
     */
    private GeoCoder mSearch = GeoCoder.newInstance();
    private TextView mTvTopicName;
    private TextView mTvTopicContent;
    private TextView mTvTime;
    private LinearLayout mLayoutImages;
    private XScrollView mScrollView;
    /**
     * Zero-based comment page requested by getCommentData; refresh and a successful new comment
     * reset it to 0, and load-more increments it.
     */
    private int mPageIndex;
    private ListView mLvComment;
    /**
     * Holds the comment rows shown under the topic; created with no data, and page 0 results clear
     * it before new rows are appended.
     */
    private TopicCommentAdapter mCommentAdapter;
    private EditText mEtComment;
    private static final int TO_COMMENT = 1002; // 去发表评论
    /**
     * Share service that onActivityResult also asks for a single-sign-on handler, so it must be
     * created in onCreate before any result can arrive.
     */
    private UMSocialService mController;
    /**
     * Current topic, first set by setData and replaced by the vote response; comments, sharing,
     * voting and the result bars all read it, so none of them may run before the first load
     * succeeds.
     */
    private Topic mTopic;
    /**
     * Option number (1 to 4) of the vote in flight, kept so the vote callback can mark the user's
     * own choice in the results.
     */
    private int mVoteAnswerNo = 0;
    /**
     * Non-empty photo paths of the topic in their original order; share and the single-image click
     * both use element 0.
     */
    private List<String> mListPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_info);
        // mHandler must exist before addUserHeads posts its delayed head loading.
        mHandler = new ActivityHandler(this, null);
        mTopicId = getIntent().getLongExtra("id", 0);
        // A missing id extra arrives as the default 0, so the screen shows an error toast and
        // closes without building its views.
        if (mTopicId == 0) {
            showToast(R.string.failed_load_vote_info);
            finish();
        } else {
            mSearch.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
            // 初始化分享组件，设置分享内容
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");

            // initView ends with autoRefresh, which reaches onRefresh and so starts the first
            // topic load.
            initView();
        }
    }

    @Override
    public String getActivityName() {
        return "投票详情";
    }

    /**
     * Binds the views and listeners. The content layout is inflated into the pull-to-refresh
     * scroll view before any findViewById on its children, so those lookups find views that are
     * already attached. The four option views are tagged 1 to 4, and onClick turns that tag into
     * the answer number sent by vote.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.btn_send_comment).setOnClickListener(this);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mScrollView = (XScrollView) findViewById(R.id.scroll_view);
        // Key the scroll view uses to store this screen's last refresh time.
        mScrollView.setRefreshTimeKey("27");
        View contentView = LayoutInflater.from(this).inflate(R.layout.ui_vote_conent, null);
        mScrollView.setView(contentView);
        mScrollView.setPullLoadEnable(true);
        mScrollView.setIXScrollViewListener(this);
        // Starts the first load through onRefresh, so the initial topic request and later pulls
        // follow the same path.
        mScrollView.autoRefresh();

        findViewById(R.id.layout_user).setOnClickListener(this);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        mTvNick = (TextView) findViewById(R.id.tv_nick);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mIvWeibo = (ImageView) findViewById(R.id.iv_weibo);
        mIvQQ = (ImageView) findViewById(R.id.iv_qq);
        mTvTopicName = (TextView) findViewById(R.id.tv_topic_name);
        mTvTopicContent = (TextView) findViewById(R.id.tv_topic_content);
        mTvAddr = (TextView) findViewById(R.id.tv_addr);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mLayoutImages = (LinearLayout) findViewById(R.id.layout_images);
        mIvOneImage = (SyncScaleImageView) findViewById(R.id.iv_one);
        mIvOneGif = (ImageView) findViewById(R.id.iv_one_gif);

        mLayoutVoteAble = findViewById(R.id.layout_vote_able);
        mLayoutCommentNum = findViewById(R.id.layout_comment_num);
        mTvOptionA = (TextView) findViewById(R.id.tv_option_a);
        mTvOptionA.setTag(1);
        mTvOptionA.setOnClickListener(this);
        mTvOptionB = (TextView) findViewById(R.id.tv_option_b);
        mTvOptionB.setTag(2);
        mTvOptionB.setOnClickListener(this);
        mTvOptionC = (TextView) findViewById(R.id.tv_option_c);
        mTvOptionC.setTag(3);
        mTvOptionC.setOnClickListener(this);
        mTvOptionD = (TextView) findViewById(R.id.tv_option_d);
        mTvOptionD.setTag(4);
        mTvOptionD.setOnClickListener(this);
        mTvVoteNum = (TextView) findViewById(R.id.tv_vote_num);
        mTvVoteNum2 = (TextView) findViewById(R.id.tv_vote_num2);
        mTvCommentNum = (TextView) findViewById(R.id.tv_comment_num);

        mLayoutVoteInfo = findViewById(R.id.layout_vote_info);
        mLayoutVoteProgress = (LinearLayout) findViewById(R.id.layout_vote_progress);
        mLayoutVoteUsers = findViewById(R.id.layout_vote_users);
        mLayoutUser1 = findViewById(R.id.layout_user1);
        mLayoutUser2 = findViewById(R.id.layout_user2);
        mLayoutUser3 = findViewById(R.id.layout_user3);
        mLayoutUser4 = findViewById(R.id.layout_user4);
        mLayoutUserHead1 = (LinearLayout) findViewById(R.id.layout_user_head1);
        mLayoutUserHead2 = (LinearLayout) findViewById(R.id.layout_user_head2);
        mLayoutUserHead3 = (LinearLayout) findViewById(R.id.layout_user_head3);
        mLayoutUserHead4 = (LinearLayout) findViewById(R.id.layout_user_head4);
        mIvUserHeadArrow1 = (ImageView) findViewById(R.id.iv_user_head_arrow1);
        mIvUserHeadArrow2 = (ImageView) findViewById(R.id.iv_user_head_arrow2);
        mIvUserHeadArrow3 = (ImageView) findViewById(R.id.iv_user_head_arrow3);
        mIvUserHeadArrow4 = (ImageView) findViewById(R.id.iv_user_head_arrow4);

        mLvComment = (ListView) findViewById(R.id.lv_comment);
        mLvComment.setOnItemClickListener(this);
        mCommentAdapter = new TopicCommentAdapter(this, null);
        mLvComment.setAdapter(mCommentAdapter);
    }

    /**
     * Fetches the topic by id. On success it fills the screen, ends the refresh spinner and then
     * loads comments, because getCommentData reads mTopic set by setData. A failed response, a
     * missing topic or a network error all close the screen.
     */
    private void loadTopic(long topicId) {
        RequestClient<TopicResponse> request = new RequestClient<TopicResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TopicResponse>() {

            @Override
            public void onLoadComplete(TopicResponse baseResponse) {
                if (baseResponse.isSuccess() && baseResponse.getResult() != null
                        && baseResponse.getResult().getTopic() != null) {
                    setData(baseResponse);
                    mScrollView.stopRefresh();
                    // 获取评论
                    getCommentData();
                } else {
                    showToast(R.string.failed_load_vote_info);
                    finish();
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.network_error);
                finish();
            }
        });
        request.executeGet(this, "加载中...", "http://www.sports-app.example/topic/" + topicId, TopicResponse.class);
    }

    /**
     * Fills every topic view from the response; a null text field is passed through dataOrNull
     * before use. Photos arrive as one string joined by "|", and position as longitude and
     * latitude separated by a space. The showanswer flag chooses between showing results and
     * offering the vote buttons.
     */
    private void setData(TopicResponse topicResponse) {
        mTopic = topicResponse.getResult().getTopic();
        String userName = CommonUtil.dataOrNull(mTopic.getTeamname());
        String userLogo = CommonUtil.dataOrNull(mTopic.getLogo());
        String topicName = CommonUtil.dataOrNull(mTopic.getName());
        String topicContent = CommonUtil.dataOrNull(mTopic.getInfo());
        // The pipe is escaped because split takes a regex; "a.jpg||b.jpg" gives three parts, and
        // the empty middle one is dropped further down.
        String[] photos = CommonUtil.dataOrNull(mTopic.getPhotos()).split("\\|");
        String position = CommonUtil.dataOrNull(mTopic.getPosition());
        SysApplication.getInstance().loadImage(SysApplication.getInstance().url(userLogo), mIvHead, 10);
        mTvNick.setText(userName);
        SysApplication.getInstance().setTime(mTvTime, mTopic.getCreatetime());

        try {
            User user = mTopic.getUserInfoBean();
            // sns holds a JSON object; each of the "qq" and "weibo" badges stays visible only when
            // its key has a non-null value, and an empty sns string hides both.
            if (!TextUtils.isEmpty(user.getSns())) {
                JSONObject SNS = new JSONObject(user.getSns());
                if (SNS.isNull("qq")) {
                    mIvQQ.setVisibility(View.GONE);
                }
                if (SNS.isNull("weibo")) {
                    mIvWeibo.setVisibility(View.GONE);
                }
            } else {
                mIvQQ.setVisibility(View.GONE);
                mIvWeibo.setVisibility(View.GONE);
            }
            mTvAge.setText(String.valueOf(user.getAge()));
            // Sex 1 and 2 pick the two badge styles; any other value leaves the layout's default
            // look.
            if (1 == user.getSex()) {
                mTvAge.setBackgroundResource(R.drawable.xingbie_01);
                mTvAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_01, 0, 0, 0);
            } else if (2 == user.getSex()) {
                mTvAge.setBackgroundResource(R.drawable.xingbie_00);
                mTvAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_00, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTvAge.setVisibility(View.GONE);
            mIvQQ.setVisibility(View.GONE);
            mIvWeibo.setVisibility(View.GONE);
        }
        mTvTopicName.setText(topicName);
        // Content made only of whitespace counts as empty, so the text view is hidden rather than
        // shown blank.
        if (TextUtils.isEmpty(topicContent.trim())) {
            mTvTopicContent.setVisibility(View.GONE);
        } else {
            mTvTopicContent.setVisibility(View.VISIBLE);
            mTvTopicContent.setText(topicContent);
        }
        if (!"".equals(position)) {
            // Longitude comes first in the string and latitude second, while LatLng takes latitude
            // first; "116.4 39.9" gives latitude 39.9 and longitude 116.4.
            String[] pos = position.split(" ");
            if (pos.length >= 2) {
                Double lnt = Double.parseDouble(pos[0]);
                Double lat = Double.parseDouble(pos[1]);
                mUserLatLng = new LatLng(lat, lnt);
                // The lookup runs asynchronously; mTvAddr gets its text and click listener only in
                // mGeoCoderResultListener.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mUserLatLng));
            }
        } else {
            mTvAddr.setVisibility(View.GONE);
        }
        // 设置话题图片
        mListPhoto = new ArrayList<String>();
        for (String url : photos) {
            if (!"".equals(url)) {
                mListPhoto.add(url);
            }
        }
        TopicImaAdapter adapter = new TopicImaAdapter(mListPhoto, this);
        mLayoutImages.removeAllViews();
        // Any count other than one, zero included, uses the adapter rows in mLayoutImages; exactly
        // one photo hides that strip and uses the larger single-image view instead.
        if (mListPhoto.size() != 1) {
            for (int i = 0; i < mListPhoto.size(); i++) {
                mLayoutImages.addView(adapter.getView(i, null, mLayoutImages));
            }
        } else {
            mLayoutImages.setVisibility(View.GONE);
            String photo = mListPhoto.get(0);
            if (!TextUtils.isEmpty(photo)) {
                mIvOneImage.setVisibility(View.VISIBLE);
                // For a GIF the still image comes from getGifDefaultUrl, and mIvOneGif is made
                // visible as well.
                if (Util.isGifImage(photo)) {
                    mIvOneGif.setVisibility(View.VISIBLE);
                    mIvOneImage.loadImageFromURL(SysApplication.getInstance().url(Util.getGifDefaultUrl(photo)));
                } else {
                    mIvOneImage.loadImageFromURL(SysApplication.getInstance().url(photo));
                }
            }
        }
        VoteInfo voteInfo = topicResponse.getResult().getTopic().getVoteInfoBean();
        // showanswer of 1 or more shows the tallies with this user's answer myanswer; otherwise
        // the vote area is hidden.
        if (topicResponse.getResult().showanswer >= 1) {
            mLayoutVoteAble.setVisibility(View.GONE);
            setVoteInfo(topicResponse.getResult().myanswer);
        } else {
            mLayoutVoteInfo.setVisibility(View.GONE);
            // The vote buttons appear only with at least two options; options C and D are shown
            // only when a third or fourth entry exists.
            if (voteInfo == null || voteInfo.votes == null || voteInfo.votes.size() < 2) {
                mLayoutVoteAble.setVisibility(View.GONE);
            } else {
                mLayoutVoteAble.setVisibility(View.VISIBLE);
                if (mTopic.getJionnum() > 0) {
                    mTvVoteNum.setText(getString(R.string.vote_number1, mTopic.getJionnum()));
                } else {
                    mTvVoteNum.setText(getString(R.string.vote_number_zero));
                }
                mTvOptionA.setText(getString(R.string.option_a_label1, voteInfo.votes.get(0).info));
                mTvOptionB.setText(getString(R.string.option_b_label1, voteInfo.votes.get(1).info));
                if (voteInfo.votes.size() >= 3) {
                    mTvOptionC.setText(getString(R.string.option_c_label1, voteInfo.votes.get(2).info));
                    mTvOptionC.setVisibility(View.VISIBLE);
                } else {
                    mTvOptionC.setVisibility(View.GONE);
                }
                if (voteInfo.votes.size() >= 4) {
                    mTvOptionD.setText(getString(R.string.option_d_label1, voteInfo.votes.get(3).info));
                    mTvOptionD.setVisibility(View.VISIBLE);
                } else {
                    mTvOptionD.setVisibility(View.GONE);
                }
                // The count shown is the size of the listc list in this topic response, not the
                // number of comments paged in below.
                if (topicResponse.getResult().getListc() == null || topicResponse.getResult().getListc().size() <= 0) {
                    mLayoutCommentNum.setVisibility(View.GONE);
                } else {
                    mTvCommentNum
                            .setText(getString(R.string.comment_number, topicResponse.getResult().getListc().size()));
                    mTvCommentNum.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Draws one progress bar per option, plus up to four rows of voter heads. Options are first
     * sorted by their number, so bars read A, B, C, D whatever order the server used. Each
     * percentage is jnumber out of the topic's join count, cut down to one decimal place. When the
     * topic has a right answer (rnumber above 0), that option and the user's own choice get marks.
     */
    private void setVoteInfo(int myAnswerId) {
        mLvComment.setVisibility(View.VISIBLE);
        VoteInfo voteInfo = mTopic.getVoteInfoBean();
        if (voteInfo.votes.size() > 0) {
            mLayoutVoteInfo.setVisibility(View.VISIBLE);
            // All four voter rows are hidden first, so rows left from an earlier call do not
            // remain for options missing this time.
            mLayoutUser1.setVisibility(View.GONE);
            mLayoutUser2.setVisibility(View.GONE);
            mLayoutUser3.setVisibility(View.GONE);
            mLayoutUser4.setVisibility(View.GONE);
            // Clears bars from an earlier call, because voting calls this again after the screen
            // was first filled.
            mLayoutVoteProgress.removeAllViews();
            mTvVoteNum2.setText(getString(R.string.vote_nnumber2, mTopic.getJionnum()));
            Collections.sort(voteInfo.votes, new Comparator<VoteInfo.SubVoteInfo>() {

                @Override
                public int compare(VoteInfo.SubVoteInfo lhs, VoteInfo.SubVoteInfo rhs) {
                    // Ascending by option number; equal numbers compare as 0, so their order is
                    // left to the sort.
                    return lhs.number > rhs.number ? 1 : (lhs.number < rhs.number ? -1 : 0);
                }
            });
            for (int i = 0; i < voteInfo.votes.size(); i++) {
                VoteInfo.SubVoteInfo info = voteInfo.votes.get(i);
                VoteProgressView progressView = new VoteProgressView(this);
                progressView.setProgressBarSize(300, 18);
                mLayoutVoteProgress.addView(progressView);
                // Option numbers 1 to 4 map to labels A to D, each with its own colour and voter
                // row; any other number gets a bar with no label and no voter row.
                switch (info.number) {
                case 1:
                    progressView.setTitle(getString(R.string.option_a_label1, info.info));
                    progressView.setTextSizeAndColor(15, getResources().getColor(R.color.progress1));
                    progressView.setProgressDrawable(getResources().getDrawable(R.drawable.progress1));
                    mLayoutUser1.setVisibility(View.VISIBLE);
                    addUserHeads(mLayoutUser1, mLayoutUserHead1, mIvUserHeadArrow1, info);
                    break;
                case 2:
                    progressView.setTitle(getString(R.string.option_b_label1, info.info));
                    progressView.setTextSizeAndColor(15, getResources().getColor(R.color.progress2));
                    progressView.setProgressDrawable(getResources().getDrawable(R.drawable.progress2));
                    mLayoutUser2.setVisibility(View.VISIBLE);
                    addUserHeads(mLayoutUser2, mLayoutUserHead2, mIvUserHeadArrow2, info);
                    break;
                case 3:
                    progressView.setTitle(getString(R.string.option_c_label1, info.info));
                    progressView.setTextSizeAndColor(15, getResources().getColor(R.color.progress3));
                    progressView.setProgressDrawable(getResources().getDrawable(R.drawable.progress3));
                    mLayoutUser3.setVisibility(View.VISIBLE);
                    addUserHeads(mLayoutUser3, mLayoutUserHead3, mIvUserHeadArrow3, info);
                    break;
                case 4:
                    progressView.setTitle(getString(R.string.option_d_label1, info.info));
                    progressView.setTextSizeAndColor(15, getResources().getColor(R.color.progress4));
                    progressView.setProgressDrawable(getResources().getDrawable(R.drawable.progress4));
                    mLayoutUser4.setVisibility(View.VISIBLE);
                    addUserHeads(mLayoutUser4, mLayoutUserHead4, mIvUserHeadArrow4, info);
                    break;
                default:
                    break;
                }
                // The right answer gets toupiaohuati2_07. An option the user picked that is not
                // the right answer gets toupiaohuati2_03. Without a right answer no option is
                // marked.
                if (voteInfo.rnumber > 0) {
                    if (info.number == voteInfo.rnumber) {
                        progressView.setAnswerImage(R.drawable.toupiaohuati2_07);
                    } else if (myAnswerId == info.number) {
                        progressView
                                .setAnswerImage(myAnswerId == voteInfo.rnumber ? R.drawable.toupiaohuati2_07
                                        : R.drawable.toupiaohuati2_03);
                    }
                }
                // 默认保留1小数点
                float percent = 0;
                if (mTopic.getJionnum() == 0) {
                    percent = 0;
                } else {
                    // Rounds down to one decimal place: 1 vote of 3 gives 1.0 / 3 * 1000 = 333.3,
                    // cast to 333, times 0.1 is about 33.3.
                    percent = (int) (info.jnumber * 1.0 / mTopic.getJionnum() * 1000) * 0.1f;
                }
                // The percentage is stored on the option as well, and onClick passes these same
                // option objects to the voter list screen.
                info.percent = percent;
                progressView.setMaxProgress(percent);
            }
            // The voters section shows when at least one option row ended up visible; addUserHeads
            // hides a row whose option has no user list.
            int usersVisibility = (mLayoutUser1.getVisibility() == View.VISIBLE
                    || mLayoutUser2.getVisibility() == View.VISIBLE || mLayoutUser3.getVisibility() == View.VISIBLE
                    || mLayoutUser4.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE;
            mLayoutVoteUsers.setVisibility(usersVisibility);
        }
    }

    /**
     * Prepares one option's voter row. A null user list hides the row. More than six voters shows
     * the arrow and makes the row open the full voter list, since at most six heads are drawn. The
     * heads are added later by a posted runnable that needs the layout's width.
     */
    private void addUserHeads(View parentView, LinearLayout layout, ImageView ivUserHeadArrow,
                              VoteInfo.SubVoteInfo info) {
        layout.removeAllViews();
        if (info.getUserList() == null) {
            parentView.setVisibility(View.GONE);
            return;
        } else {
            parentView.setVisibility(View.VISIBLE);
        }
        if (info.getUserList().size() > 6) {
            ivUserHeadArrow.setVisibility(View.VISIBLE);
            parentView.setOnClickListener(this);
        } else {
            ivUserHeadArrow.setVisibility(View.GONE);
            parentView.setOnClickListener(null);
        }
        // The 100 ms delay lets the row be laid out first, so UpdateUserHeadRunnable reads a real
        // width when it sizes the heads.
        mHandler.postDelayed(new UpdateUserHeadRunnable(layout, info), 100);
    }

    /**
     * Posts the chosen option number (1 to 4, from the option view's tag) for the current topic
     * id. On success the returned topic replaces mTopic, the buttons hide and the results are
     * drawn from the new tallies. A failure response shows the server's message and keeps the
     * buttons.
     */
    private void vote(final int answer) {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "vote_info_to_vote");
        mVoteAnswerNo = answer;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", String.valueOf(mTopic.getId()));
        params.put("answer", String.valueOf(answer));
        RequestClient<VoteResponse> requestClient = new RequestClient<VoteResponse>();
        requestClient.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<VoteResponse>() {

            @Override
            public void onLoadComplete(VoteResponse response) {
                if (response.isSuccess()) {
                    showToast(R.string.vote_succese);
                    mTopic = response.result;
                    mLayoutVoteAble.setVisibility(View.GONE);
                    setVoteInfo(mVoteAnswerNo);
                } else {
                    showToast(response.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.network_error);
            }
        });
        requestClient.executePost(this, "发送中...", "http://www.sports-app.example/jionTopicVoteAPI",
                VoteResponse.class, params);
    }

    /**
     * Passes the result to the share service's sign-on handler first, when it has one for this
     * request code. A successful return from the comment input screen then reloads comments from
     * page 0, so the new reply shows in its server position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理来自该友盟分享返回信息
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TO_COMMENT:
                // 刷新评论
                mPageIndex = 0;
                getCommentData();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Fails with a toast when the input is blank. Otherwise it resets the shared Comment and aims
     * it at the topic's poster, which sendCommentData then reads; so it must run right before
     * sending.
     */
    private boolean checkCommentData() {
        boolean result = true;
        if (TextUtils.isEmpty(mEtComment.getText().toString().trim())) {
            Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            Comment comment = Comment.getIntance();
            comment.init();
            comment.setReusernick(mTopic.getTeamname());
            comment.setReuserid(mTopic.getUserid());
            comment.setActionname("评论了你的话题：" + mTopic.getName());
        }
        return result;
    }

    // 发送评论信息
    private void sendCommentData(final String fromtype) {
        final Account account = LoginInfo.getInstance().getAccount(this);
        final Comment comment = Comment.getIntance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromtype", fromtype); // 类型 7投票详情评论
        params.put("renickId", "" + comment.getReuserid());
        params.put("replycontent", mEtComment.getText().toString());
        params.put("id", "" + mTopic.getId());
        params.put("score", "0");
        params.put("renick", comment.getReusernick());
        params.put("cphoto", account.getLogo());
        params.put("nick", account.getNick());
        params.put("userid", "" + account.getUserid());
        params.put("pid", "" + comment.getPid());
        params.put("topicname", comment.getActionname());
        params.put("v", "ok");
        RequestClient<BaseStringResponse> request = new RequestClient<BaseStringResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {

            @Override
            public void onLoadComplete(BaseStringResponse baseResponse) {
                boolean success = baseResponse.isSuccess();
                String info = baseResponse.getInfo();
                if (success) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "vote_info_to_comment_success");
                    ActionItemComments newComment = new ActionItemComments();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String timeNow = sdf.format(new Date());
                    newComment.setUserid(account.getUserid());
                    newComment.setCphoto(account.getLogo());
                    newComment.setUsernick(account.getNick());
                    newComment.setCtstr(timeNow);
                    newComment.setContent2(mEtComment.getText().toString());
                    // Index 0 puts the new comment first, matching where the newest comment
                    // appears.
                    mCommentAdapter.getDataList().add(0, newComment);
                    mCommentAdapter.notifyDataSetChanged();
                    // Cleared only after the text was copied into the new row above.
                    mEtComment.setText("");
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic__comment_success");
                    ViewUtils.increasePercent(VoteInfoActivity.this, "cm");
                } else {
                    showToast("".equals(info) ? "评论失败" : info);
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
        request.executePost(this, "正在发送...", "http://www.sports-app.example/addcommentAPIV2?",
                BaseStringResponse.class, params);
    }

    // 获取所有评论列表--每次10个
    private void getCommentData() {
        String idParam = "id=" + mTopic.getId();
        String pageParam = "&pageno=" + mPageIndex;
        RequestClient<CommentPage> request = new RequestClient<CommentPage>();
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<CommentPage>() {

            @Override
            public void onLoadComplete(CommentPage commentPage) {
                mScrollView.stopLoadMore();
                String info = commentPage.getInfo();
                if (commentPage.isSuccess()) {
                    List<ActionItemComments> newltList = commentPage.getResult();
                    // Cleared only when results arrive, so a refresh keeps the old rows on screen
                    // until the new first page is in.
                    if (mPageIndex == 0)
                        mCommentAdapter.getDataList().clear();
                    if (newltList != null && newltList.size() > 0) {
                        if (newltList.size() < 10)
                            mScrollView.setPullLoadEnable(false);
                        else
                            mScrollView.setPullLoadEnable(true);
                        mCommentAdapter.appendData(newltList);
                    } else {
                        mScrollView.setPullLoadEnable(false);
                    }
                } else {
                    mLogger.error("".equals(info) ? "获取评论数据失败" : info);
                    mScrollView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onNetworkError() {
                mScrollView.stopLoadMore();
            }
        });
        request.executeGet(this, "正在加载...",
                "http://www.sports-app.example/commentListV2API?" + idParam + "&fromtype=7" + pageParam,
                CommentPage.class);
    }

    // 分享设置
    private void share() {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "vote_info_to_share");
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        String shareContent = mTopic.getName() + "," + "'" + mTopic.getTeamname()
                + "'在‘健身汇’发起了投票,详情：http://sports-app.example/uvotetopic/" + mTopic.getId() + " （分享自 @健身汇）";

        String[] photos = CommonUtil.dataOrNull(mTopic.getPhotos()).split("\\|");
        String photoUrl = "";
        // mListPhoto is filled by setData, so sharing before the first load completes is not
        // possible.
        if (mListPhoto.size() > 0) {
            photoUrl = mListPhoto.get(0);
        }
        String actionname = mTopic.getName();
        UMediaObject uMediaObject = null;
        if ("".equals(photoUrl)) {
            uMediaObject = new UMImage(this, R.drawable.share_logo);
        } else if (photoUrl.contains("http://")) {
            uMediaObject = new UMImage(this, photoUrl);
        } else {
            uMediaObject = new UMImage(this, "http://www.sports-app.example" + photoUrl);
        }

        ShareSDK shareSDK = ShareSDK.getIntance(this);
        shareSDK.init(mController, "http://sports-app.example/uvotetopic/" + mTopic.getId(), shareContent, uMediaObject,
                actionname);
        mController.openShare(this, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int code, SocializeEntity ety) {
                // Unregistering here keeps repeated shares from piling up listeners on the shared
                // service.
                mController.unregisterListener(this);
                if (code == 200) {
                    ViewUtils.increasePercent(VoteInfoActivity.this, "share");
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        mPageIndex = 0;
        loadTopic(mTopicId);
    }

    @Override
    public void onLoadMore() {
        mPageIndex++;
        // 获取评论
        getCommentData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_coment");
        Comment comment = Comment.getIntance();
        comment.init();
        ActionItemComments actionItemComment = mCommentAdapter.getItem(position);
        comment.setReusernick(actionItemComment.getUsernick());
        comment.setReuserid(actionItemComment.getUserid());
        String replycontent = "回复" + comment.getReusernick() + ":";
        comment.setCphoto(CommonUtil.dataOrNull(actionItemComment.getCphoto()));
        comment.setPid(actionItemComment.getId());
        comment.setActionname("回复我的评论：" + CommonUtil.dataOrNull(actionItemComment.getContent2()));
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("id", mTopic.getId()); // 话题id
        intent.putExtra("text", replycontent); // 回复的评论数据
        intent.putExtra("fromtype", "7");
        startActivityForResult(intent, TO_COMMENT);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that was clicked; the four option views share one
        // branch and the four voter rows share another.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tv_share:
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_detail_click_share");
            share();
            break;
        case R.id.btn_send_comment:
            if (checkCommentData()) {
                sendCommentData("7");
            }
            break;
        case R.id.tv_addr:
            Intent intent = new Intent(this, MapActivity.class);
            Bundle bundle = new Bundle();
            // This case is reachable only after the reverse geocode set both the address text and
            // this listener, so mUserLatLng is not null here.
            bundle.putDouble("lnt", mUserLatLng.longitude);
            bundle.putDouble("lat", mUserLatLng.latitude);
            bundle.putString("addr", mTvAddr.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.layout_user:
            Intent intent2 = new Intent(this, UserInfoActivity.class);
            intent2.putExtra("userId", mTopic.getUserid());
            startActivity(intent2);
            break;
        case R.id.iv_one:
            // Any photo path containing ".gif" selects the GIF viewer for the first photo;
            // otherwise the big-image URL of the first photo goes to the image viewer.
            boolean mHasGif = false;
            for (String s : mListPhoto) {
                if (s.contains(".gif")) {
                    mHasGif = true;
                }
            }
            if (mHasGif) {
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_click_gif_item");
                Image img = new Image();
                img.setBigImg(mListPhoto.get(0));
                ArrayList<Image> imgs = new ArrayList<Image>();
                imgs.add(img);
                intent = new Intent(this, GifViewerActivity.class);
                intent.putExtra("intent_urls", imgs);
                intent.putExtra("intent_position", 0);
                this.startActivity(intent);
            } else {
                ArrayList<Image> listUrl = new ArrayList<Image>();
                Image img = new Image();
                img.setBigImg(SysApplication.getInstance().urlBigImage(mListPhoto.get(0)));
                listUrl.add(img);
                Intent intent5 = new Intent(this, ImageViewerActivity.class);
                intent5.putExtra("intent_urls", listUrl);
                intent5.putExtra("intent_position", 0);
                startActivity(intent5);
            }
            break;
        case R.id.tv_option_a:
        case R.id.tv_option_b:
        case R.id.tv_option_c:
        case R.id.tv_option_d:
            // The tag set in initView is the option number, so option A sends answer 1 and option
            // D sends answer 4.
            int answer = Integer.parseInt(v.getTag().toString());
            vote(answer);
            break;
        case R.id.layout_user1:
        case R.id.layout_user2:
        case R.id.layout_user3:
        case R.id.layout_user4:
            // Each voter row opens the full voter list with the whole vote info, not just that
            // option's voters.
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "vote_info_to_vote_user");
            Intent intentUser = new Intent(this, VoteUserActivity.class);
            intentUser.putExtra("voteInfo", mTopic.getVoteInfoBean());
            startActivity(intentUser);
            break;
        default:
            break;
        }
    }

    /**
     * On a successful reverse geocode this sets the address text and only then makes it clickable;
     * on failure it shows a toast and the address stays without a listener. The forward-geocode
     * callback is not used.
     */
    private OnGetGeoCoderResultListener mGeoCoderResultListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                mTvAddr.setText(result.getAddress());
                mTvAddr.setOnClickListener(VoteInfoActivity.this);
            } else {
                Toast.makeText(VoteInfoActivity.this, "抱歉，未能获得当前地址", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }
    };

    /**
     * Opens the profile of a voter whose head was tapped; the view's tag holds the user id as
     * text, and a missing or non-numeric tag shows a toast and logs the error instead of crashing.
     */
    class OnUserHeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                String userIdStr = v.getTag().toString();
                Intent intent = new Intent(VoteInfoActivity.this, UserInfoActivity.class);
                long userId = Long.parseLong(userIdStr);
                intent.putExtra("userId", userId);
                startActivity(intent);
            } catch (Exception e) {
                showToast(R.string.failed_load_user);
                mLogger.error(e.getMessage(), e);
            }
        }

    }

    /**
     * Fills one voter row with up to six head images, each a sixth of the row's width after 40 px
     * are taken off for the gaps: a 640 px row gives (640 - 40) / 6 = 100 px squares. Each head is
     * tagged with the voter's key and opens that voter's profile when tapped.
     */
    class UpdateUserHeadRunnable implements Runnable {

        private LinearLayout layout;
        private VoteInfo.SubVoteInfo voteInfo;

        public UpdateUserHeadRunnable(LinearLayout layout, VoteInfo.SubVoteInfo voteInfo) {
            this.layout = layout;
            this.voteInfo = voteInfo;
        }

        @Override
        public void run() {
            int headWidth = (layout.getWidth() - 40) / 6;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headWidth, headWidth);
            for (int i = 0; i < voteInfo.getUserList().size(); i++) {
                // Stops after six heads; the arrow shown by addUserHeads leads to the rest.
                if (i == 6) {
                    break;
                }
                KeyValueObject obj = (KeyValueObject) voteInfo.getUserList().get(i);
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.view_vote_user_head, null);
                imageView.setTag(obj.key);
                imageView.setOnClickListener(new OnUserHeadClickListener());
                // One params object is reused for every head, so every head gets the same size and
                // 5 px left margin.
                params.leftMargin = 5;
                layout.addView(imageView, params);
                SysApplication.getInstance().loadImage(CommonUtil.url(obj.value), imageView, 0);
            }
        }

    }
}
