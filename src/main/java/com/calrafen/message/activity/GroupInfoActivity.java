/*
 * Shows a chat group's member grid and settings, lets a non-leader leave the group, and toggles
 * whether the group's chat messages raise notifications. Startup hides the layout, shows a
 * progress dialog and chains two GET requests: the team record replaces the team taken from the
 * launching intent, and its id then drives the member request, whose success reveals the layout.
 * Any failure along that chain closes the screen. Notification blocking reads and writes the chat
 * SDK's no-notify group list, keyed by the team's chat id, and a successful leave sets RESULT_OK
 * for the caller.
 */
package com.calrafen.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.facebook.rebound.ToggleButton;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.GroupCreateFinishActivity;
import com.calrafen.disconver.entity.GroupItemResponse;
import com.calrafen.disconver.entity.GroupMenberResponse;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.adapter.MemberAdapter;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.GridViewInScollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 群信息: 退出群聊,设置群页面
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener,
        ToggleButton.OnToggleChanged, AdapterView.OnItemClickListener {
    private static final String TAG = "GroupInfoActivity";
    private final Logger mLogger = Logger.getLogger(this.getClass());

    /**
     * Sentinel id for the trailing "add member" cell appended after the loaded members; both this
     * activity and MemberAdapter test for it to tell that cell apart from a real user.
     */
    public static final int USER_ADD_ID = -999;

    private View mLayoutMain; // 页面布局
    private GridViewInScollView mGvMember; // 组成员
    private ToggleButton mToggleButton; // 接收群消息设置
    private MemberAdapter mMemberAdapter;

    /**
     * Starts as the team passed in the "groupTeam" extra and is replaced by the server's copy once
     * the team request succeeds; the exit, toggle and add-member actions read whichever copy is
     * current.
     */
    private GroupTeam mGroupTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_group_info);
        // requestWindowFeature has to run before setContentView, and the custom title layout is
        // applied only after the content is set, so these three calls must stay in this order.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.group_member_title);

        // The launching intent must carry this extra, because the leader check below dereferences
        // it straight away.
        mGroupTeam = (GroupTeam) this.getIntent()
                .getSerializableExtra("groupTeam");

        mLayoutMain = this.findViewById(R.id.layout_main);
        mToggleButton = (ToggleButton) this.findViewById(R.id.toggle_btn);
        mToggleButton.setOnToggleChanged(this);
        View layoutBack = this.findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        Button btnExitGroup = (Button) this.findViewById(R.id.btn_exit_group);
        // Compares the team's leader id with the logged-in account's user id; the leader gets no
        // exit button, while everyone else gets a visible, enabled one wired to onClick.
        if (mGroupTeam.getLeaderid() == LoginInfo.getInstance().getAccount(this).getUserid()) {
            // 队长不需要退出群聊
            btnExitGroup.setVisibility(View.GONE);
            btnExitGroup.setEnabled(false);
        } else {
            // 群成员需要退出群聊
            btnExitGroup.setVisibility(View.VISIBLE);
            btnExitGroup.setEnabled(true);
            btnExitGroup.setOnClickListener(this);
        }
        mGvMember = (GridViewInScollView) this
                .findViewById(R.id.gv_member);
        mGvMember.setHaveScrollbar(false);
        mGvMember.setOnItemClickListener(this);
		/* 隐藏页面内容, 等信息加载完成再显示 */
        mLayoutMain.setVisibility(View.INVISIBLE);
        // The data load and the mute-status check run independently; only the data load decides
        // when the layout becomes visible or the screen closes.
        getGroupData(mGroupTeam.getId());
        getGroupBlockStatus();
    }

    /**
     * Reads the SDK's no-notify group list on a worker thread. A null list, or a list without this
     * group's chat id, leaves the switch off; it is set on only when the id is listed.
     */
    private void getGroupBlockStatus() {
        new Thread(new Runnable() {
            public void run() {
                final List<String> groupList = EMChatManager.getInstance()
                        .getChatOptions().getReceiveNoNotifyGroup();
                // 子线程获取之后回到主线程更新开关状态
                GroupInfoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (groupList != null) {
                            if (groupList.contains(mGroupTeam.getHxchatid())) {
                                mToggleButton.setToggleOn();
                            } else {
                                mToggleButton.setToggleOff();
                            }
                        } else {
                            mToggleButton.setToggleOff();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 向服务器请求群成员列表
     */
    private void getGroupMembers(long groupId) {

        // getGroupData has already shown the progress dialog, so this client's own progress is
        // turned off and each outcome below dismisses the dialog itself.
        RequestClient<GroupMenberResponse> mRequestClient = new RequestClient<GroupMenberResponse>();
        mRequestClient.setUseProgress(false);
        mRequestClient
                .setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupMenberResponse>() {

                    @Override
                    public void onLoadComplete(GroupMenberResponse bean) {
                        // A successful response with a list fills the grid. A failed response, a
                        // null list or a network error all show a toast and close the screen,
                        // because the page has nothing to show without members.
                        if (bean.isSuccess()) {
                            List<User> memberList = bean.getResult();
                            if (memberList != null) {
                                // 末尾加入添加成员的按钮项
                                User addUser = new User();
                                addUser.setId(USER_ADD_ID);
                                // The list from the response is changed in place; with 3 members
                                // the adapter gets 4 items, and the one at position 3 is the add
                                // cell.
                                memberList.add(addUser);
                                mMemberAdapter = new MemberAdapter(GroupInfoActivity.this,
                                        memberList);
                                mGvMember.setAdapter(mMemberAdapter);
                                disProgress();
                                // Only this success path makes the layout that onCreate hid
                                // visible.
                                mLayoutMain.setVisibility(View.VISIBLE);
                            } else {
                                disProgress();
                                showToast(R.string.failed_load_group_member);
                                GroupInfoActivity.this.finish();
                            }
                        } else {
                            disProgress();
                            showToast(R.string.failed_load_group_member);
                            GroupInfoActivity.this.finish();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        disProgress();
                        showToast(R.string.network_error);
                        GroupInfoActivity.this.finish();
                    }
                });
        mRequestClient.executeGet(GroupInfoActivity.this, "正在加载...",
                "http://api.app.example/teamplayer/" + groupId, GroupMenberResponse.class);
    }

    /**
     * 获取群信息
     *
     * @param groupId
     */
    private void getGroupData(long groupId) {
        showProgress("正在加载");
        RequestClient<GroupItemResponse> mRequestClient = new RequestClient<GroupItemResponse>();
        mRequestClient.setUseProgress(false);
        mRequestClient
                .setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupItemResponse>() {

                    @Override
                    public void onLoadComplete(GroupItemResponse bean) {
                        // All three checks guard the chained call: getResult() and getTeam() are
                        // dereferenced next, and the team's id feeds the member request.
                        if (bean.isSuccess() && bean.getResult() != null && bean.getResult().getTeam() != null) {
                            // The server's copy replaces the intent's team, so later actions use
                            // its id, name, logo, sport type and chat id.
                            mGroupTeam = bean.getResult().getTeam();
                            getGroupMembers(mGroupTeam.getId());

                        } else {
                            disProgress();
                            showToast(bean.getInfo());
                            GroupInfoActivity.this.finish();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        disProgress();
                        showToast(R.string.network_error);
                        GroupInfoActivity.this.finish();
                    }
                });
        mRequestClient.executeGet(GroupInfoActivity.this, "正在加载...",
                "http://api.app.example/team/" + groupId, GroupItemResponse.class);
    }

    /**
     * 退出群
     *
     * @param groupId
     */
    private void exitGroup(long groupId) {
        // Leaving runs in two stages. The app server quits the team first, and only on success
        // does a worker thread remove the local conversation and leave the chat SDK group. Every
        // path dismisses the dialog shown here.
        showProgress("正在退出群组");
        HashMap<String, String> params = new HashMap<String, String>();
        // The server identifies the team by the same numeric id that the team and member URLs use.
        params.put("id", String.valueOf(groupId));

        RequestClient<BaseResponse> mRequestClient = new RequestClient<BaseResponse>();
        mRequestClient.setUseProgress(false);
        mRequestClient
                .setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

                    @Override
                    public void onLoadComplete(BaseResponse bean) {
                        if (bean.isSuccess()) {
                            // The SDK calls run off the UI thread; both outcomes post back with
                            // runOnUiThread before touching the dialog or finishing.
                            new Thread() {

                                public void run() {
                                    try {
                                        // If either SDK call throws, the catch below shows a
                                        // network error and the screen stays open, while the
                                        // server-side quit has already succeeded.
                                        EMChatManager.getInstance()
                                                .deleteConversation(mGroupTeam.getHxchatid(), true);
                                        // 退出环信群
                                        EMGroupManager.getInstance()
                                                .exitFromGroup(mGroupTeam.getHxchatid());
                                        GroupInfoActivity.this.runOnUiThread(new Runnable() {

                                            public void run() {
                                                disProgress();
                                                // RESULT_OK tells the launching screen that the user
                                                // left the group.
                                                GroupInfoActivity.this.setResult(Activity.RESULT_OK);
                                                GroupInfoActivity.this.finish();
                                            }
                                        });
                                    } catch (final Exception e) {
                                        GroupInfoActivity.this.runOnUiThread(new Runnable() {

                                            public void run() {
                                                disProgress();
                                                Toast.makeText(GroupInfoActivity.this,
                                                        R.string.network_error, Toast.LENGTH_SHORT)
                                                        .show();
                                                mLogger.error(e.getMessage(), e);
                                            }
                                        });
                                    }
                                }

                                ;

                            }.start();
                        } else {
                            disProgress();
                            Toast.makeText(GroupInfoActivity.this, R.string.exit_group_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        disProgress();
                        Toast.makeText(GroupInfoActivity.this, R.string.network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        mRequestClient.executePost(GroupInfoActivity.this, "正在加载...",
                "http://api.app.example/quitTeamAPI?", BaseResponse.class, params);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back: // 返回
                finish();
                break;
            case R.id.btn_exit_group: // 退出群组
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_info_to_exit_group");
                // Uses the current team id, which is the server's copy once loading has finished.
                exitGroup(mGroupTeam.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions map directly onto the adapter list, whose last item is the add cell appended
        // after loading.
        User user = mMemberAdapter.getItem(position);
        // The sentinel is tested on getId, but a real member's profile is opened with getUserid.
        // The add cell instead opens the add-member flow with the team id as a string, plus the
        // name, logo, sport type and sport name.
        if (user.getId() != USER_ADD_ID) {
            Intent intent = new Intent(this, UserInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("userId", user.getUserid());
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, GroupCreateFinishActivity.class);
            intent.putExtra("teamId", String.valueOf(mGroupTeam.getId()));
            intent.putExtra("teamName", mGroupTeam.getName());
            intent.putExtra("teamIcon", mGroupTeam.getLogo());
            intent.putExtra("sporttype", mGroupTeam.getSporttype());
            intent.putExtra("sportName",
                    CommonUtil.getSportName(mGroupTeam.getSporttype()));
            this.startActivity(intent);
        }
    }

    @Override
    public void onToggle(View v, boolean on) {
        try {
            List<String> list = EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup();
            // A null list is treated as empty, so the first mute can still be written.
            if (list == null) {
                list = new ArrayList<String>();
            }
            if (on) {// 屏蔽群消息: 把群的环信id加入不提醒列表
                if (list.contains(mGroupTeam.getHxchatid()) == false) {
                    list.add(mGroupTeam.getHxchatid());
                }
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_info_to_block_msg");
            } else {
                list.remove(mGroupTeam.getHxchatid());
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_info_to_unblock_msg");
            }
            EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(list);
        } catch (Exception e) {
            // An SDK failure is only logged, and the switch keeps its new position whether or not
            // the setting was saved.
            mLogger.error(e.getMessage(), e);
        }
    }
}
