/*
 * Shows one group's detail screen: a header with the group's name, description and an image grid
 * of up to four cells, above a paged list of the group's topics. onCreate sets up views and
 * listeners in init, then requests the group record and the first topic page. The group response
 * fills the header through setData, which shapes the grid by the viewer's role, and then
 * getGroupNo reads the chat member count on a worker thread. For the leader, a picked or shot
 * photo is re-encoded to a JPEG, uploaded through QiNiuUtil, placed into listUrl at clickId, and
 * send posts the whole joined list back. The fields aId, pageno, isLoading, listUrl and clickId
 * carry state between these asynchronous steps.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.entity.GroupItemResponse;
import com.calrafen.disconver.entity.GroupPhotos;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.entity.GroupTopic;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.home.activity.AddActionActivity;
import com.calrafen.home.activity.AddTopicActivity;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.home.adapter.GroupImageAdapter;
import com.calrafen.home.adapter.TopicAdpter;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.Image;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.activity.ActionChatActivity;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.PopuViewUtil;
import com.calrafen.view.xlistview.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupNameActivity extends BaseActivity {
    TextView backButton;
    TextView title;
    TextView menuButton;
    XListView listView;
    TopicAdpter groupTopicAdpter;
    /**
     * Backing list for groupTopicAdpter; getTopic clears it on page 1 and appends on later pages.
     */
    protected List<Topic> topicList;
    /**
     * Photo entries from the last group response; setData reads at most the first three into the
     * grid.
     */
    protected List<GroupPhotos> teamphotos;
    private LinearLayout itemLayout;
    /**
     * Group record from the last successful detail load; starts as an empty GroupTeam so click
     * handlers have an object before the response arrives.
     */
    GroupTeam resultList;
    private static final int MSG_GROUP_NO = 500;
    private static final int MSG_JOIN_ACTION_GROUP_SUCCESS = 200;
    private static final int MSG_JOIN_FAILED = 400;
    private static final int MSG_JOIN_GROUP_SUCCESS = 300;
    TextView xiangqing;
    private EMGroup group;
    int count;
    /**
     * Value from the group response; setData shows the join button for non-leaders only when it is
     * zero or below and where is null.
     */
    int isteam;

    private static final String FOMAT_TAOLUN = "群聊(%d)";
    /**
     * Group id from the launching intent; every request URL and post built here uses it.
     */
    private long aId;
    private View mNoDataView;
    /**
     * Request codes for the screens started with startActivityForResult; onActivityResult reloads
     * topics for each one.
     */
    private final int CREATE_TOPIC = 1001;
    private final int CREATE_ACTION = 1002;
    private final int MANAGE_GROUP = 1003;
    private static final int REQUEST_PHOTO = 1005;
    /**
     * Intent extra; when non-null, init sends an automatic join request and setData skips the join
     * button branch.
     */
    private String where = "";
    CommonUtil commonUtil = new CommonUtil();
    /**
     * One-based topic page; pull-to-refresh resets it to 1 and load-more increments it before
     * getTopic runs.
     */
    private int pageno = 1;
    /**
     * Grid cell sources, never more than four: each insert first checks for size 4 and then
     * overwrites index 3 instead of growing. For the leader an empty string marks the add cell.
     */
    private List<String> listUrl;
    private GroupImageAdapter adapterLogo;
    /**
     * Set while a topic request is in flight so refresh and load-more gestures are ignored until
     * it completes or fails.
     */
    private boolean isLoading = false;
    /**
     * Makes only the first group load show a progress dialog; reloads after managing the group run
     * silently.
     */
    private boolean isFirst = true;

    /**
     * Camera output path; it is handed to PopuViewUtil and read back when REQUEST_PHOTO returns.
     */
    private String tempPhotoPath = StorageUtil
            .getDirByType(5) + "/temp.jpg";
    /**
     * Path of the re-encoded JPEG that upload sends; set just before each upload call.
     */
    private String filePath = "";
    private Bitmap avatarBitmap;
    /**
     * Grid position last tapped by the leader; upload uses it to decide which listUrl slot the new
     * image fills.
     */
    private int clickId = 0;
    UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Window feature has to be requested before setContentView, and the custom title
        // layout is applied only after the content view exists.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.group_name_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.common_main_title);
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail");

        // init must run first because both loads below write into the views and lists it creates.
        init();
        getGroupData();
        getTopic(false);
    }

    @Override
    public String getActivityName() {
        return "群组-群简介";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the activity expects to be started with at least
        // the aId extra.
        aId = bundle.getLong("aId");
        where = bundle.getString("where");
        if (where != null) {
            jiaruGroup();
        }

        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        backButton = (TextView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        menuButton = (TextView) findViewById(R.id.menu);

        // Empty-state header; getTopic attaches it when a page comes back empty and detaches it
        // once topics arrive.
        mNoDataView = LayoutInflater.from(this).inflate(R.layout.no_data_view, null);
        TextView textView = (TextView) mNoDataView.findViewById(R.id.no_data_text);
        ImageView imageView = (ImageView) mNoDataView.findViewById(R.id.no_data_ima);
        textView.setText("还没有话题哦~");
        imageView.setImageResource(R.drawable.ball0);
        listView = (XListView) findViewById(R.id.group_name_topic_listview);
        listView.setSelection(0);
        View contenView = LayoutInflater.from(this).inflate(
                R.layout.group_scrol_detail, null);
        // The detail layout becomes a list header, so the header views are looked up only after it
        // is added.
        listView.addHeaderView(contenView);
        xiangqing = (TextView) findViewById(R.id.group_name_xiangqing);
        itemLayout = (LinearLayout) findViewById(R.id.group_name_item);
        itemLayout.setOnClickListener(onClickListener);

        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
        findViewById(R.id.group_name_createtopic).setOnClickListener(
                onClickListener);
        findViewById(R.id.group_name_createaction).setOnClickListener(
                onClickListener);
        findViewById(R.id.group_name_share_lay).setOnClickListener(
                onClickListener);
        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        findViewById(R.id.menu_layout).setOnClickListener(onClickListener);

        resultList = new GroupTeam();
        topicList = new ArrayList<>();
        groupTopicAdpter = new TopicAdpter(GroupNameActivity.this, topicList);
        listView.setPullLoadEnable(true);
        // Key under which the list widget records its last refresh time for this screen.
        listView.setRefreshTimeKey("21");
        listView.setAdapter(groupTopicAdpter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                pageno = 1;
                getTopic(false);
            }

            @Override
            public void onLoadMore() {
                if (isLoading) {
                    return;
                }
                pageno++;
                getTopic(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The first two adapter positions are treated as header rows, so a tap maps to
                // topicList index position minus two; for example position 5 opens topicList[3],
                // and taps on the header rows or beyond the list are ignored.
                if (position >= 2 && position < topicList.size() + 2) {
                    int i = position - 2;
                    Topic topic = topicList.get(i);
                    // Type 1 opens an action with its action id and topic id, type 3 opens a vote,
                    // and every other type opens a plain topic.
                    if (topic.getType() == 1) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_action");
                        startActivity(new Intent(GroupNameActivity.this, ActionInfoActivity.class).putExtra("aId", topicList.get(i).getActionid()).putExtra("topicid", topicList.get(i).getId()));
                    } else if (topic.getType() == 3) {
                        Intent intent = new Intent(GroupNameActivity.this, VoteInfoActivity.class);
                        intent.putExtra("id", topic.getId());
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_topic");
                        startActivity(new Intent(GroupNameActivity.this, TopicActivty.class).putExtra("id", topicList.get(i).getId()));
                    }
                }
            }
        });
    }

    private void getGroupData() {
        // Detail endpoint is the team path followed by aId.
        StringBuilder builder = new StringBuilder("http://www.sportsgroup.example/team/");
        builder.append(aId);

        RequestClient<GroupItemResponse> request = new RequestClient<>();
        if (isFirst) {
            request.setUseProgress(true);
        } else {
            request.setUseProgress(false);
        }
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupItemResponse>() {
            @Override
            public void onLoadComplete(GroupItemResponse response) {
                // Cleared even on a failed response, so any later reload runs without the progress
                // dialog.
                isFirst = false;
                if (response.isSuccess()) {
                    // Old photos are cleared before the reference is swapped for the new response
                    // list.
                    if (teamphotos != null) {
                        teamphotos.clear();
                    }

                    resultList = response.getResult().getTeam();
                    count = response.getResult().getCount();
                    isteam = response.getResult().getIsteam();
                    teamphotos = response.getResult().getTeamphotos();
                    // setData must follow the assignments above because it reads resultList,
                    // teamphotos and isteam; getGroupNo comes next because it needs the chat id in
                    // resultList.
                    setData();
                    getGroupNo();
                } else {
                    showToast(response.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
            }
        });

        request.executeGet(this, "正在加载...", builder.toString(), GroupItemResponse.class);
    }

    /**
     * isTop asks for the list to scroll back to the top after a first-page load; only the reloads
     * in onActivityResult pass true.
     */
    private void getTopic(final boolean isTop) {
        long aId = GroupNameActivity.this.aId;
        String pageQuery = "?pageno=" + pageno;
        // Set before the request is sent so gestures arriving meanwhile are dropped by the
        // listener checks.
        isLoading = true;

        RequestClient<GroupTopic> request = new RequestClient<>();
        request.setUseProgress(false);
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupTopic>() {
            @Override
            public void onLoadComplete(GroupTopic response) {
                isLoading = false;
                // Stops the refresh and load-more spinners whatever the outcome, so the list never
                // stays stuck in a loading state.
                onLoadEnd();
                if (response.isSuccess()) {
                    if (response.getResult().size() > 0) {
                        // A header count above two is taken to mean the empty-state view is
                        // attached; the add branch below uses the matching test of two or fewer,
                        // so it is never added twice.
                        if (listView.getHeaderViewsCount() > 2) {
                            listView.removeHeaderView(mNoDataView);
                        }

                        // A page shorter than 20 items is read as the last page and turns off
                        // load-more; a full page of 20 leaves it on.
                        if (response.getResult().size() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }

                        // Page 1 replaces the list, so a refresh does not append duplicates; later
                        // pages append.
                        if (pageno == 1) {
                            topicList.clear();
                        }
                        topicList.addAll(response.getResult());
                        groupTopicAdpter.notifyDataSetChanged();
                        if (pageno == 1 && isTop) {
                            listView.setSelection(0);
                        }
                    } else {
                        listView.setPullLoadEnable(false);
                        // An empty page after earlier pages only reports that no more items exist;
                        // an empty first load shows the empty-state header instead.
                        if (topicList.size() > 0) {
                            showToast(R.string.no_more);
                        }
                        if (listView.getHeaderViewsCount() <= 2) {
                            listView.addHeaderView(mNoDataView);
                        }
                    }
                } else {
                    showToast(response.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                isLoading = false;
                onLoadEnd();
            }
        });

        request.executeGet(this, "正在加载...", "http://www.sportsgroup.example/teamTopic/"
                + aId + pageQuery, GroupTopic.class);
    }

    /**
     * Sends a join request for aId. When where is set, as on the init path, it runs without a
     * progress dialog and failure messages stay silent.
     */
    private void jiaruGroup() {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_join");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + aId);

        RequestClient<BaseResponse> loginReq = new RequestClient<>();
        if (where != null) {
            loginReq.setUseProgress(false);
        }
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse response) {
                if (response.isSuccess()) {
                    Toast.makeText(GroupNameActivity.this, "加入群组成功", Toast.LENGTH_SHORT).show();
                    menuButton.setVisibility(View.VISIBLE);
                    // After a successful join the description can wrap to two lines and the menu
                    // button appears.
                    xiangqing.setSingleLine(false);
                    xiangqing.setMaxLines(2);
                    showOrHideChatHint();
                } else {
                    if (where == null) {
                        showToast(response.getInfo());
                    }
                }
            }

            @Override
            public void onNetworkError() {
            }
        });
        loginReq.executePost(this, "发送中...", "http://www.sportsgroup.example/jionTeamAPI?", BaseResponse.class, params);
    }

    private void setData() {
        title.setText(commonUtil.dataOrNull(resultList.getName()));
        xiangqing.setText(commonUtil.dataOrNull(resultList.getInfo()));
        // Repeats the lookup done in init so the field points at the current view before the grid
        // is built.
        itemLayout = (LinearLayout) findViewById(R.id.group_name_item);

        // Slot 0 holds the logo and slots 1 to 3 hold the first three photos with a non-empty
        // small URL; empty slots stay null and are skipped when listUrl is filled.
        String[] newUrls = new String[4];
        newUrls[0] = resultList.getLogo();
        if (teamphotos.size() > 0) {
            for (int i = 0; i < teamphotos.size(); i++) {
                if (i < 3 && !"".equals(teamphotos.get(i).getSurl())) {
                    newUrls[i + 1] = teamphotos.get(i).getSurl();
                }
            }
        }
        GridViewInScollView gridView = (GridViewInScollView) findViewById(R.id.group_name_gridView);
        gridView.setHaveScrollbar(false);
        gridView.setSelector(R.color.transparent);
        listUrl = new ArrayList<>();

        // The leader branch compares the group leader id with the logged-in user id; only the
        // leader gets the editable grid with an add cell.
        if (resultList.getLeaderid() == LoginInfo.getInstance().getAccount(this).getUserid()) {
            // The empty placeholder starts the list and each URL is inserted just before it, so it
            // stays last. For logo L and photos P1, P2: [""] becomes [L, ""], then [L, P1, ""],
            // then [L, P1, P2, ""]. A fourth URL finds size 4, so it replaces the placeholder at
            // index 3.
            listUrl.add("");
            for (String url : newUrls) {
                if (url != null && !"".equals(url)) {
                    if (listUrl.size() >= 4) {
                        listUrl.remove(3);
                        listUrl.add(3, url);
                    } else {
                        listUrl.add(listUrl.size() - 1, url);
                    }
                }
            }
            showOrHideChatHint();
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickId = position;
                    List<Map<String, Object>> list = new ArrayList<>();
                    // The add menu opens for an empty cell and also for position 0, whatever it
                    // holds; any other filled cell gets the edit menu, which also receives
                    // listUrl, clickId and adapterLogo.
                    if ("".equals(listUrl.get(position)) || clickId == 0) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_photo_add_click");
                        String[] popuItem = new String[]{"相册", "照相机", "取消"};
                        for (String string : popuItem) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("text", string);
                            list.add(map);
                        }
                        new PopuViewUtil(GroupNameActivity.this).showNoUrlBottom(list, tempPhotoPath);
                    } else {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_photo_edit_click");
                        String[] popuItem = new String[]{"设置为头像", "相册", "照相机", "删除图片", "取消"};
                        for (String string : popuItem) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("text", string);
                            list.add(map);
                        }
                        new PopuViewUtil(GroupNameActivity.this).showGroupUrlBottom(list, listUrl, clickId, adapterLogo, tempPhotoPath);
                    }
                }
            });

            findViewById(R.id.group_name_share_lay).setVisibility(View.VISIBLE);
            xiangqing.setSingleLine(false);
            xiangqing.setMaxLines(2);
            menuButton.setText("邀请");
        } else if (isteam <= 0 && where == null) {
            menuButton.setVisibility(View.GONE);
            showOrHideChatHint();
            // No placeholder here, so URLs are appended in order up to four cells.
            for (String url : newUrls) {
                if (url != null && !"".equals(url)) {
                    if (listUrl.size() >= 4) {
                        listUrl.remove(3);
                        listUrl.add(3, url);
                    } else {
                        listUrl.add(listUrl.size(), url);
                    }
                }
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Builds the viewer list from the non-empty cells, each passed through
                    // commonUtil.url; the tapped grid position is sent as the start index.
                    ArrayList<Image> listUr = new ArrayList<>();
                    for (String url : listUrl) {
                        if (url != null && !"".equals(url)) {
                            Image img = new Image();
                            String newUrl = commonUtil.url(url);
                            img.setBigImg(newUrl);
                            listUr.add(img);
                        }
                    }

                    Intent intent = new Intent(GroupNameActivity.this, ImageViewerActivity.class);
                    intent.putExtra("intent_urls", listUr);
                    intent.putExtra("intent_position", position);
                    startActivity(intent);
                }
            });

            menuButton.setText("邀请");
            findViewById(R.id.group_name_add).setVisibility(View.VISIBLE);
            findViewById(R.id.group_name_add).setOnClickListener(onClickListener);
            findViewById(R.id.ll_bot_1).setVisibility(View.GONE);
        } else {
            showOrHideChatHint();
            for (String url : newUrls) {
                if (url != null && !"".equals(url)) {
                    if (listUrl.size() >= 4) {
                        listUrl.remove(3);
                        listUrl.add(3, url);
                    } else {
                        listUrl.add(listUrl.size(), url);
                    }
                }
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ArrayList<Image> listUr = new ArrayList<>();
                    for (String url : listUrl) {
                        if (url != null && !"".equals(url)) {
                            Image img = new Image();
                            String newUrl = commonUtil.url(url);
                            img.setBigImg(newUrl);
                            listUr.add(img);
                        }
                    }

                    Intent intent = new Intent(GroupNameActivity.this, ImageViewerActivity.class);
                    intent.putExtra("intent_urls", listUr);
                    intent.putExtra("intent_position", position);
                    startActivity(intent);
                }
            });
            xiangqing.setSingleLine(false);
            xiangqing.setMaxLines(2);
            menuButton.setText("邀请");
        }

        // The adapter is rebuilt on every setData call around the new listUrl, so reloads replace
        // the grid contents.
        adapterLogo = new GroupImageAdapter(listUrl, this);
        adapterLogo.setParentWidth(BaseApplication.sWidth);
        gridView.setAdapter(adapterLogo);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Every clickable view set up in init shares this one listener, which dispatches on
            // the view id.
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;

                case R.id.menu_layout:
                    // Opens the invite screen; the team id is sent as a string, and the sport name
                    // is derived from the sport type.
                    intent.setClass(GroupNameActivity.this, GroupCreateFinishActivity.class);
                    intent.putExtra("teamId", "" + aId);
                    intent.putExtra("teamName", resultList.getName());
                    intent.putExtra("teamIcon", resultList.getLogo());
                    intent.putExtra("sporttype", resultList.getSporttype());
                    intent.putExtra("sportName", commonUtil.getSportName(resultList.getSporttype()));
                    startActivity(intent);
                    break;

                case R.id.group_name_createtopic:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_add_topic");
                    startActivityForResult(new Intent(GroupNameActivity.this, AddTopicActivity.class)
                            .putExtra("id", aId).putExtra("name", title.getText().toString())
                            .putExtra("sporttype", resultList.getSporttype()), CREATE_TOPIC);
                    break;

                case R.id.group_name_createaction:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_add_action");
                    startActivityForResult(new Intent(GroupNameActivity.this, AddActionActivity.class)
                            .putExtra("teamname", title.getText().toString()).putExtra("teamid", aId), CREATE_ACTION);
                    break;

                case R.id.group_name_item:
                    // The leader opens the management screen for a result, which reloads group
                    // data and topics; other users get the read-only info screen.
                    if (resultList.getLeaderid() == LoginInfo.getInstance().getAccount(GroupNameActivity.this).getUserid()) {
                        intent.setClass(GroupNameActivity.this, GroupManageActivity.class);
                        intent.putExtra("id", aId);
                        startActivityForResult(intent, MANAGE_GROUP);
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_manage");
                    } else {
                        intent = new Intent(GroupNameActivity.this, GroupInfoActivity.class);
                        bundle.putLong("id", aId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_info");
                    }
                    break;

                case R.id.group_name_add:
                    joinGroup();
                    break;

                case R.id.group_name_share_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_click_chat");
                    // When this screen was opened from a group chat, finishing it returns to that
                    // chat instead of opening another one.
                    if (getIntent().getBooleanExtra("isFromGroupChat", false)) {
                        finish();
                        return;
                    }
                    // If the chat SDK is not logged in, this starts a login, shows a progress
                    // dialog and returns without opening a chat.
                    if (!new MyHXSDKHelper().isLogin(GroupNameActivity.this)) {
                        showProgress("加载中...");
                        YYDService.loginIm(GroupNameActivity.this);
                        return;
                    }
                    // The subGroupType extra picks the chat screen: anything other than action
                    // opens the group chat; action opens the action chat only when the group has a
                    // non-empty chat id.
                    String groupType = getIntent().getStringExtra("subGroupType");
                    if (!"action".equals(groupType)) {
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_space_click_action_chat");
                        intent = new Intent(GroupNameActivity.this, GroupChatActivity.class);
                        intent.putExtra("groupTeam", resultList);
                        startActivity(intent);
                    } else {
                        if (resultList == null) {
                            showLongMessage("对不起，老的活动暂不支持讨论组功能！");
                            return;
                        }

                        String groupid = resultList.getHxchatid();
                        if (groupid == null || groupid.length() == 0) {
                            showLongMessage("对不起，老的活动暂不支持讨论组功能！");
                        } else {
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_info_click_action_chat");
                            intent = new Intent(GroupNameActivity.this, ActionChatActivity.class);
                            intent.putExtra("groupTeam", resultList);
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Join request started by the join button. Its callback ignores the response contents and
     * always switches the bottom bar from the join button to the normal controls and shows the
     * menu.
     */
    private void joinGroup() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(aId));

        RequestClient<BaseResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse response) {
                menuButton.setVisibility(View.VISIBLE);
                findViewById(R.id.group_name_add).setVisibility(View.GONE);
                findViewById(R.id.ll_bot_1).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetworkError() {
            }
        });
        loginReq.executePost(this, "", "http://www.sportsgroup.example/jionTeamAPI?", BaseResponse.class, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shared ending for both topic callbacks: it dismisses any progress dialog and stops both list
     * spinners.
     */
    private void onLoadEnd() {
        disProgress();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the reloads and uploads below run only on
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // picture picked from the gallery
            case 1:
                Uri originalUri = data.getData();
                // The content URI is resolved to a file path, then decoded into a bitmap scaled to
                // the screen width and height.
                String path = BitmapUtil.getRealPathFromURI(this, originalUri);
                try {
                    String newPath;
                    Bitmap newBitmap = BitmapUtil.getBitmapByPath(
                            path, BitmapUtil.getOptions(path),
                            BaseApplication.sWidth, BaseApplication.sHeigth);
                    // Millisecond timestamps give each re-encoded copy its own file name in
                    // storage directory type 1.
                    newPath = StorageUtil.getDirByType(1)
                            + "/" + System.currentTimeMillis() + ".jpg";

                    File f = new File(newPath);
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);
                    // Re-encoded as JPEG at quality 80; EXIF data is copied from the source so the
                    // upload keeps orientation and metadata.
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.flush();
                    fOut.close();
                    BitmapUtil.setExif(path, newPath);
                    filePath = newPath;
                    upload();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case CREATE_TOPIC:
                pageno = 1;
                getTopic(true);
                break;
            case CREATE_ACTION:
                pageno = 1;
                getTopic(true);
                break;
            // Managing the group can change its details and its topics, so both are reloaded;
            // pageno is reset first so the topic load replaces the list.
            case MANAGE_GROUP:
                pageno = 1;
                getGroupData();
                getTopic(true);
                break;
            // Camera result: same pipeline as the gallery case, reading from tempPhotoPath and
            // keeping the decoded bitmap in avatarBitmap.
            case REQUEST_PHOTO:
                try {
                    String newPath;
                    avatarBitmap = BitmapUtil.getBitmapByPath(
                            tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath),
                            BaseApplication.sWidth, BaseApplication.sHeigth);
                    newPath = StorageUtil.getDirByType(1)
                            + "/" + System.currentTimeMillis() + ".jpg";

                    File f = new File(newPath);
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);

                    avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.flush();
                    fOut.close();
                    BitmapUtil.setExif(tempPhotoPath, newPath);
                    filePath = newPath;
                    upload();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void getGroupNo() {
        // The chat SDK group lookup is a blocking server call, so it runs on a new thread and only
        // the TextView update is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    group = EMGroupManager.getInstance().getGroupFromServer(resultList.getHxchatid());
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                    // The displayed number is the member count minus one, so a group with 5
                    // members shows 4 in the FOMAT_TAOLUN text.
                    final int no = group.getMembers().size() - 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView share = (TextView) findViewById(R.id.group_name_share);
                            share.setText(String.format(FOMAT_TAOLUN, no));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Uploads the file at filePath and fills the grid on success. A tapped filled cell at clickId
     * is replaced; a tapped placeholder inserts the URL before the placeholder, or overwrites
     * index 3 once the list holds four.
     */
    private void upload() {
        QiNiuUtil qiNiuUtil = new QiNiuUtil(this, new QiNiuUtil.QiniuListener() {
            @Override
            public void onSuccess(String url) {
                if (!"".equals(listUrl.get(clickId))) {
                    listUrl.set(clickId, url);
                } else {
                    if (listUrl.size() >= 4) {
                        listUrl.remove(3);
                        listUrl.add(3, url);
                    } else {
                        listUrl.add(listUrl.size() - 1, url);
                    }
                }

                adapterLogo.notifyDataSetChanged();
                // After the grid is updated, the full URL list is posted so the server matches
                // what is displayed.
                send();
            }

            @Override
            public void onError() {
                // Upload failure is only logged; listUrl and the server copy stay unchanged.
                LogUtil.d("TAG", "群组图片上传失败");
            }
        });
        File file = new File(filePath);
        qiNiuUtil.doUpload(file);
    }

    /**
     * Joins the non-empty entries of listUrl with a pipe in grid order, so [L, P1, ""] posts
     * "L|P1", then posts it with the group's current place and info.
     */
    public void send() {
        String photourls = "";
        for (int i = 0; i < listUrl.size(); i++) {
            String url = listUrl.get(i);
            if (!"".equals(url)) {
                if (i == 0) {
                    photourls = url;
                } else {
                    photourls = photourls + "|" + url;
                }
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", aId + "");
        params.put("place", commonUtil.dataOrNull(resultList.getPlace()));
        params.put("info", commonUtil.dataOrNull(resultList.getInfo()));
        params.put("photourls", photourls);

        RequestClient<BaseResponse> request = new RequestClient<>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_edit_success");
                    showLongMessage("修改图片成功!");
                } else {
                    showLongMessage(baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
            }
        });

        request.executePost(this, "加载中...", "http://www.sportsgroup.example/editTeamAPI?", BaseResponse.class, params);
    }

    private void showOrHideChatHint() {
    }
}
