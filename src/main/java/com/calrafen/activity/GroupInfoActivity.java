/*
 * Shows a team's profile screen for the team id passed in the launching intent. It loads the team
 * over HTTP and fills the views once the response arrives. setData shows the team's text fields
 * and the leader's avatar, and puts up to four images (the team logo plus the first three team
 * photos) in one grid. It also turns a pipe-separated member string into maps for a second grid
 * that is one row wide. Clicks open the leader's profile or the member list, or post a quit
 * request for the same id. resultList and teamphotos are set only by the load callback, so leader
 * and member clicks do nothing until it has succeeded.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.FindItemAdapter;
import com.calrafen.adapter.NearPersonAdapter;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.GroupItemResponse;
import com.calrafen.entity.GroupPhotos;
import com.calrafen.entity.GroupTeam;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Team id from the intent extra "id", or 0 when that extra is absent; both the load request
     * and the quit request send it.
     */
    private long id;
    protected List<GroupPhotos> teamphotos;
    private String info, addr;
    private String photourls, sportType;
    /**
     * Team from a successful load; it stays null before then, which onClick checks.
     */
    private GroupTeam resultList;
    private String[] urls = new String[4];
    private TextView infoTextView;
    TextView back, title;

    /**
     * Member entries parsed from the team's addtext, each holding "id" and, when present, "url";
     * setData clears and refills it on every call.
     */
    private List<Map<String, Object>> photoList;

    FindItemAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView, and its layout set
        // after it, so these three calls must keep this order.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.group_info_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
        // init must run before getGroupData because it reads the id that the request uses.
        init();
        getGroupData();
    }

    @Override
    public String getActivityName() {
        return "群组-群资料";
    }

    private void init() {
        id = getIntent().getLongExtra("id", 0);
        back = (TextView) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.title);
        photoList = new ArrayList<Map<String, Object>>();
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
        ((LinearLayout) findViewById(R.id.group_manage_leader_lay)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.group_manage_menber)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.group_manage_logout)).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        title.setText("群资料");
    }

    private void getGroupData() {
        long id = this.id;
        RequestClient<GroupItemResponse> request = new RequestClient<GroupItemResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupItemResponse>() {
            @Override
            public void onLoadComplete(GroupItemResponse response) {
                // On a failed result, the server's info text is shown and no views are filled.
                if (response.isSuccess()) {
                    resultList = response.getResult().getTeam();
                    teamphotos = response.getResult().getTeamphotos();
                    // Both fields are assigned before setData runs, because setData reads them.
                    setData();
                } else
                    showToast(response.getInfo());
            }

            @Override
            public void onNetworkError() {

            }
        });
        // GET request that shows a progress message; the body is parsed as GroupItemResponse and
        // passed to the listener above.
        request.executeGet(this, "正在加载...", "http://www.sportsteam.example/team/" + id, GroupItemResponse.class);
    }

    private void setData() {
        TextView place = (TextView) findViewById(R.id.group_manage_place);
        CircleImageView leaderLogoIma = (CircleImageView) findViewById(R.id.group_manage_create_photo);
        TextView leaderNick = (TextView) findViewById(R.id.group_manage_nick);
        TextView sport = (TextView) findViewById(R.id.group_manage_sport);
        TextView groupCount = (TextView) findViewById(R.id.group_manage_groupcount);
        infoTextView = (TextView) findViewById(R.id.group_manage_xiangqing);
        info = resultList.getInfo();
        addr = resultList.getPlace();
        sportType = resultList.getSporttype();
        sport.setText(HttpUtil.getInstance().getProperties(this, sportType));
        // The team description is parsed as HTML rather than shown as plain text.
        infoTextView.setText(Html.fromHtml(info));
        place.setText(addr);
        leaderNick.setText(resultList.getLeadername());
        groupCount.setText(resultList.getTotalnum());
        photourls = resultList.getLogo();
        String leaderLogo = resultList.getLeaderlogo();
        SysApplication.getInstance().loadImage("http://www.sportsteam.example" + leaderLogo, leaderLogoIma, 10);
        // Slot 0 holds the logo and slots 1 to 3 hold the first three photos. A photo with an
        // empty surl leaves its slot null. For example, surls "a", "", "c", "d" give [logo, "a",
        // null, "c"], and the fourth photo is dropped.
        String[] newUrls = new String[4];
        newUrls[0] = resultList.getLogo();
        if (teamphotos.size() > 0) {
            for (int i = 0; i < teamphotos.size(); i++) {
                if (i < 3) {
                    if (!"".equals(teamphotos.get(i).getSurl()))
                        newUrls[i + 1] = teamphotos.get(i).getSurl();
                }
            }
        }
        GridView gridView = (GridView) findViewById(R.id.group_manage_gridView);
        NearPersonAdapter adapter = new NearPersonAdapter(newUrls, this);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        photoList.clear();
        // 群成员标签
        String addtext = resultList.getAddtext();
        if (addtext == null)
            addtext = "";
        // Members are "id:url" pairs joined by "|". For example, "12:/p/a.jpg|34" gives {id=12,
        // url=/p/a.jpg} and {id=34}. A null or empty addtext gives a single "" entry, which is
        // skipped because its id is empty.
        String userUrls[] = addtext.split("\\|");
        for (int i = 0; i < userUrls.length; i++) {
            String[] userUrl = userUrls[i].split(":");
            // A segment made only of colons splits into an empty array, which this check skips.
            // Anything after a second colon is not kept in url.
            if (userUrl.length > 0) {
                Map<String, Object> mapUser = new HashMap<String, Object>();
                mapUser.put("id", userUrl[0]);
                if (userUrl.length > 1)
                    mapUser.put("url", userUrl[1]);
                if (!"".equals(userUrl[0])) {
                    photoList.add(mapUser);
                }
            }
        }
        // The leader does not get the quit row.
        if (resultList.getLeaderid() == BaseApplication.sAccount.getUserid())
            ((LinearLayout) findViewById(R.id.group_manage_logout)).setVisibility(GridView.GONE);

        GridView groupgridview = (GridView) findViewById(R.id.group_manage_groupgridview);
        groupgridview.setSelector(R.color.transparent);
        groupAdapter = new FindItemAdapter(photoList, GroupInfoActivity.this);
        // The grid width is member count × 42, scaled by density, with one column per member, so
        // every member sits in a single row. For example, 5 members at density 2.0 give a grid 420
        // px wide with 5 columns.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int) (photoList.size() * 42 * BaseApplication.sDensity), GridView.LayoutParams.WRAP_CONTENT);
        groupgridview.setLayoutParams(params);
        groupgridview.setHorizontalSpacing((int) (2 * BaseApplication.sDensity));
        groupgridview.setNumColumns(photoList.size());
        groupgridview.setAdapter(groupAdapter);

    }

    @Override
    public void onClick(View view) {
        // Created up front, but only the leader and member cases use it.
        Intent intent = new Intent();
        switch (view.getId()) {
        case R.id.back_layout:
            finish();
            break;

        case R.id.group_manage_logout:
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_detail_click_quit");
            loginOut();
            break;

        case R.id.group_manage_leader_lay:
            // A click before the team has loaded is ignored.
            if (resultList == null) break;
            long userId = resultList.getLeaderid();
            intent.setClass(this, NearPersonActivity.class);

            Bundle bundle = new Bundle();

            bundle.putLong("userId", userId);

            intent.putExtras(bundle);

            startActivity(intent);
            break;

        case R.id.group_manage_menber:
            if (resultList == null) break;
            intent.setClass(this, GroupMenbersActivity.class);
            // Passes the id from the loaded team, not the id from the intent.
            intent.putExtra("id", resultList.getId());
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void loginOut() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is sent as a string form parameter.
        params.put("id", id + "");
        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    showToast("退出成功");
                    Intent intent = new Intent(GroupInfoActivity.this, MainActivity.class);
                    // CLEAR_TOP finishes the activities above MainActivity, including this one,
                    // when MainActivity is already in the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    showToast(baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
        // POST of the params map; the reply is parsed as BaseResponse.
        loginReq.executePost(this, "加载中...", "http://www.sportsteam.example/quitTeamAPI?", BaseResponse.class, params);
    }

}
