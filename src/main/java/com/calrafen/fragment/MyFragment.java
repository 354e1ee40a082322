/*
 * Builds the "me" tab screen, which shows the account's avatar, nick and two counts, a list of the
 * user's groups, and rows that open other screens. The root view is cached in a field, so the
 * layout is inflated and init wires listeners only once per fragment instance. Each onResume
 * fetches the user's created and joined groups, merges them into resultDatas and refreshes the
 * GroupAdapter that backs the embedded list. Once the views exist, onResume also fetches counts by
 * user id and hands them to setData, which also redraws the nick and avatar.
 */
package com.calrafen.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.common.ui.BaseFragment;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.activity.AttentiontActivity;
import com.calrafen.activity.ChatActivity;
import com.calrafen.activity.GroupNameActivity;
import com.calrafen.activity.MyActionActivity;
import com.calrafen.activity.MyInfoActivity;
import com.calrafen.activity.MyTopicActivity;
import com.calrafen.activity.SettingActivity;
import com.calrafen.entity.Account;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.MyGroupListResponse;
import com.calrafen.entity.NearResponse;
import com.calrafen.entity.NearUser;
import com.calrafen.other.TextViewFixTouchConsume;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.ListViewInScollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    CircleImageView photo;
    TextView nick;
    ImageView infoButton;
    TableRow yijianfankui, attentionRow;
    LinearLayout createLayout, joinLayout;
    TextView createNumTextView, joinNumTextView, fankuiqqTextView;
    HttpUtil httpUtil = HttpUtil.getInstance();
    private int pageno = 1;
    private int createNum = 0;
    private int joinNum = 0;
    ListView listView;
    List<Map<String, Object>> resultList;
    View loadMoreView;
    View view;
    private final int SUCCESS = 0x111;
    private final int GPS_OK = 0x333;
    private final int FAILD = 0x222;
    private final int NO_DATA = 0x444;
    private final int NO_LOGIN = 0x404;
    /**
     * Captured once when the fragment is constructed; getData reads the user id from this
     * reference, while setData reads BaseApplication.sAccount afresh on every call.
     */
    Account account = BaseApplication.sAccount;
    SysApplication sys = SysApplication.getInstance();
    /**
     * One list instance shared by getGroupData (writes), GroupAdapter (reads) and onItemClick
     * (reads by position); it is cleared and refilled, never replaced, so the adapter sees new
     * rows after notifyDataSetChanged.
     */
    private List<GroupTeam> resultDatas = new ArrayList<GroupTeam>();
    ThreadManage tm;
    private TableRow topicRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the view is requested again, the cached root is first detached from its old parent,
        // because a view can have only one parent and adding it to the new container would
        // otherwise throw.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Inflated with a null root and not attached here; init runs only on this first
            // inflation, so listeners are never registered twice.
            view = inflater.inflate(R.layout.my_fragment, null);
            init();
        }
        return view;
    }

    @Override
    public String getFragmentName() {
        return "主页-我";
    }

    /**
     * Must run after the root is inflated, since every lookup goes through it; the shared
     * onClickListener later tells the clicked rows apart by view id.
     */
    private void init() {
        httpUtil = HttpUtil.getInstance();
        tm = ThreadManage.getInstance();
        photo = (CircleImageView) view.findViewById(R.id.my_fragment_photo);
        nick = (TextView) view.findViewById(R.id.my_fragment_nick);
        infoButton = (ImageView) view.findViewById(R.id.my_fragment_info);
        yijianfankui = (TableRow) view.findViewById(R.id.my_fankui);
        attentionRow = (TableRow) view.findViewById(R.id.my_guanzhu);
        topicRow = (TableRow) view.findViewById(R.id.my_topic);
        createNumTextView = (TextView) view.findViewById(R.id.my_create_num);
        joinNumTextView = (TextView) view.findViewById(R.id.my_join_num);
        createLayout = (LinearLayout) view.findViewById(R.id.my_create_lay);
        joinLayout = (LinearLayout) view.findViewById(R.id.my_join_lay);
        fankuiqqTextView = (TextView) view.findViewById(R.id.my_fankui_qq);
        view.findViewById(R.id.my_menu_lay).setOnClickListener(onClickListener);
        // These fields are declared further down; the adapter is created here, before any group
        // fetch, so getGroupData's callback always has an adapter to notify.
        groupListView = (ListViewInScollView) view
                .findViewById(R.id.my_group_listview);
        myGroupLayout = view.findViewById(R.id.my_group_layout);
        adapter = new GroupAdapter();
        groupListView.setAdapter(adapter);
        groupListView.setOnItemClickListener(this);
        scrollView = view.findViewById(R.id.scroll_view);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_info");
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyInfoActivity.class);
                startActivity(intent);
            }
        });
        createLayout.setOnClickListener(onClickListener);
        joinLayout.setOnClickListener(onClickListener);
        attentionRow.setOnClickListener(onClickListener);
        topicRow.setOnClickListener(onClickListener);
        yijianfankui.setOnClickListener(onClickListener);
        // The clickable and colored span below covers the text from one character after the last
        // colon to the end, so only the number part reacts. If no colon existed, lastIndexOf gives
        // -1 and the span would start at 0, covering the whole label.
        String fankuiString = "用户反馈QQ群:12345 6789";
        SpannableString s = new SpannableString(fankuiString);
        s.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // On tap, copies a fixed literal to the clipboard and shows a dialog with a single
                // dismiss button.
                ClipboardManager cmb = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null,
                        "123456789"));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("已经将此QQ群号复制到了粘贴板.");
                builder.setNegativeButton("确定", null);
                builder.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, fankuiString.lastIndexOf(":") + 1, fankuiString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same range as the clickable span, so the colored text and the tappable text coincide.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#67c1ef")), fankuiString.lastIndexOf(":")+1, fankuiString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fankuiqqTextView.setText(s);
        // A link movement method is required for ClickableSpan taps to be delivered; without one,
        // tapping the number would do nothing.
        fankuiqqTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    }

    /**
     * GET by user id with no progress display. On success the created and joined counts go to
     * setData; on a failed response it shows zeros. A network error leaves the previous values on
     * screen.
     */
    private void getData() {
        String s = "userid=" + account.getUserid();
        RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<NearResponse>() {
            @Override
            public void onLoadComplete(NearResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    NearUser info = baseResponse.getResult();
                    setData(info.getCreateNum(), info.getJionNum());
                } else {
                    setData(0, 0);
                }
            }

            @Override
            public void onNetworkError() {
            }
        });
        loginReq.executeGet(getActivity(), "加载中...",
                "http://www.api-host.example/userViewAPI?" + s, NearResponse.class);
    }

    /**
     * Merges the created list and then the joined list, so created groups always come first in
     * resultDatas; a null sublist is skipped rather than added.
     */
    private void getGroupData() {
        RequestClient<MyGroupListResponse> loginReq = new RequestClient<MyGroupListResponse>();
        loginReq.setUseProgress(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyGroupListResponse>() {
            @Override
            public void onLoadComplete(MyGroupListResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    List<GroupTeam> mycreate = baseResponse.getResult().getMycreate();
                    List<GroupTeam> myjion = baseResponse.getResult().getMyjion();
                    List<GroupTeam> result = new ArrayList<GroupTeam>();
                    if (mycreate != null)
                        result.addAll(mycreate);
                    if (myjion != null)
                        result.addAll(myjion);
                    // Cleared before refilling so that groups from a previous resume disappear
                    // even when the new result is empty.
                    resultDatas.clear();
                    // The merged list is never null, so the size alone decides whether the whole
                    // group section is shown or hidden.
                    if (result != null && result.size() > 0){
                        myGroupLayout.setVisibility(View.VISIBLE);
                        resultDatas.addAll(result);
                        // Scrolls the outer container back to the top after new groups are shown.
                        scrollView.scrollTo(0, 0);
                    } else {
                        myGroupLayout.setVisibility(View.GONE);
                    }
                    // Called in both branches, so the list also reflects an emptied resultDatas.
                    adapter.notifyDataSetChanged();
                } else {
                    // On a failed response the server's message is shown and resultDatas keeps its
                    // previous contents.
                    ToastUtil.showLongMessage(getActivity(),
                            baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
            }
        });
        loginReq.executeGet(getActivity(), "加载中...", "http://www.api-host.example/myTeamAPI", MyGroupListResponse.class);
    }

    /**
     * The counts are concatenated into strings because TextView.setText(int) would treat a bare
     * int as a string resource id. Nick and avatar come from the current global account, not from
     * the fetched response.
     */
    protected void setData(int createNum, int joinNum) {
        createNumTextView.setText("" + createNum);
        joinNumTextView.setText("" + joinNum);
        nick.setText(BaseApplication.sAccount.getNick());
        // A logo containing the image host string is loaded as a full URL; any other logo is
        // treated as relative and gets a base address from the properties key prepended, so
        // "a.jpg" becomes that base followed by "a.jpg".
        if (BaseApplication.sAccount.getLogo().contains("http://img-cdn.example")) {
            sys.loadImage(
                    BaseApplication.sAccount.getLogo(), photo,
                    5);
        } else {
            sys.loadImage(
                    httpUtil.getProperties(getActivity(), "birdBoyAddress")
                            + BaseApplication.sAccount.getLogo(), photo,
                    5);
        }
    }

    /**
     * The null check means init has run; without it, a later setData would write to views that do
     * not exist yet.
     */
    public void update() {
        if (createNumTextView != null) {
            getData();
        }
    }

    @Override
    public void onResume() {
        // Both fetches run on every resume, so returning from the screens opened here refreshes
        // the groups and counts; the counts are fetched only once the views exist.
        getGroupData();
        if (createNumTextView != null)
            getData();
        super.onResume();
    }

    Runnable runnable;
    /**
     * One listener for all rows, dispatched by view id; each branch logs an analytics event and
     * starts an activity. Joined and created both open MyActionActivity and differ only in the
     * "type" extra ("1" or "3"). Any other id does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_join_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_join");
                    Intent intent = new Intent(getActivity(),
                            MyActionActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    break;
                case R.id.my_create_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_send");
                    Intent intent2 = new Intent(getActivity(),
                            MyActionActivity.class);
                    intent2.putExtra("type", "3");
                    startActivity(intent2);
                    break;
                case R.id.my_topic:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_topic");
                    Intent intent3 = new Intent(getActivity(), MyTopicActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.my_guanzhu:
                    Intent intent1 = new Intent(getActivity(),
                            AttentiontActivity.class);
                    startActivity(intent1);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_follow");
                    break;
                // Opens a chat preset to a fixed support recipient through the userId, toNick,
                // toUid and toProfile extras.
                case R.id.my_fankui:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_feedback");
                    Intent ti = new Intent(getActivity(), ChatActivity.class);
                    ti.putExtra("userId", "support01");
                    ti.putExtra("toNick", "喜欢被吐槽的客服MM");
                    ti.putExtra("toUid", "5430");
                    ti.putExtra("toProfile",
                            "http://www.api-host.example//swebs/action/upload/slogo_1418200659505.jpg");
                    startActivity(ti);
                    break;
                case R.id.my_menu_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_setting");
                    Intent intent5 = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent5);
                    break;
                default:
                    break;
            }
        }
    };
    private ListViewInScollView groupListView;
    private View myGroupLayout, scrollView;
    private GroupAdapter adapter;

    /**
     * The position indexes resultDatas directly; this holds because getCount returns
     * resultDatas.size() and getView reads the same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_to_mygroup");
        GroupTeam groupTeam = resultDatas.get(position);
        // 打开组队界面
        Intent intent4 = new Intent(getActivity(), GroupNameActivity.class);
        Bundle bundle = new Bundle();
        // The group id is passed under the key "aId", which GroupNameActivity reads to know which
        // group to show.
        bundle.putLong("aId", groupTeam.getId());
        intent4.putExtras(bundle);
        startActivity(intent4);
    }

    /**
     * Backed by the fragment's resultDatas rather than its own copy, so it shows whatever
     * getGroupData last stored; each item's id is simply its position.
     */
    private class GroupAdapter extends BaseAdapter {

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

        /**
         * Only a new row is inflated and has its child views looked up, then cached in the tag; a
         * recycled row reuses that holder, so only the logo and name are rebound per position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.ui_my_group_item, null);
                holder = new ViewHolder();
                holder.logoImg = (CircleImageView) convertView.findViewById(R.id.my_group_item_logo);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.my_group_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupTeam groupTeam = resultDatas.get(position);
            // The stored logo is passed through SysApplication.url before loading, unlike setData,
            // which builds the avatar URL itself.
            SysApplication.getInstance().loadImage(
                    SysApplication.getInstance().url(groupTeam.getLogo()),
                    holder.logoImg, 7);
            holder.nameTxt.setText(groupTeam.getName());
            return convertView;
        }

    }
    
    /**
     * Static, so a cached holder keeps no reference to the fragment, only to one row's two child
     * views.
     */
    private static class ViewHolder {
        private CircleImageView logoImg;
        private TextView nameTxt;
    }
}
