/*
 * Robolectric tests that drive the action, sign-up, order and "my actions" screens against an HTTP
 * backend replacement. Each test starts signed in as a fresh user with a random mobile, placed at
 * a fixed point. Tests seed users and actions directly through the call, create and user helpers,
 * then build activities, click their views and poll with TestSupport.waitFor. Each test checks
 * both the screen and the records kept by ActionHandlers, GroupHandlers and Users. Payment success
 * is a static switch on Alipay that is cleared after every test. The helpers read list rows by
 * building adapter views, walk view trees and read private fields by reflection.
 */
package com.calrafen.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.ActionListActivity;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.home.activity.ActionCreateFinishActivity;
import com.calrafen.home.activity.ActionIntroActivity;
import com.calrafen.home.activity.ActionSuccsess;
import com.calrafen.activity.AddActivity;
import com.calrafen.home.activity.AddActionActivity;
import com.calrafen.home.activity.MapSearchActivity;
import com.calrafen.home.activity.SetActionPriceActivity;
import com.calrafen.home.adapter.MyActionPeopleAdapter;
import com.calrafen.main.activity.MapActivity;
import com.calrafen.main.activity.SubmitOrderAcrivity;
import com.calrafen.main.activity.TimeActivity;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.ActionChatActivity;
import com.calrafen.my.activity.MyActionActivity;
import com.calrafen.my.activity.MyOrderActivity;
import com.calrafen.pay.alipay.Alipay;
import com.calrafen.view.MapDialog;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.VerifyMobileDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountHandlers;
import server.ActionHandlers;
import server.GroupHandlers;
import server.StubServer;
import server.Users;

/** The action and order screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ActionScreensTest {

    /**
     * Id of the user signed in before each test; acts as organiser, joiner or caller depending on
     * the test.
     */
    private long me;
    private String myMobile;

    @Before
    public void signIn() {
        // A four-digit suffix from nanoTime keeps mobiles apart between tests. For example, a
        // nanoTime ending in 123456789 gives 6789 and the mobile 13800006789, and %04d pads a
        // remainder of 7 to 0007.
        myMobile = "1380000" + String.format("%04d", System.nanoTime() % 10000);
        me = (Long) TestSupport.signIn(myMobile, "我自己").get("id");
        TestSupport.placeMe(116.4074, 39.9042, "1");
    }

    @After
    public void unpaid() {
        // The Alipay switch is static, so it is cleared here; without this, a test that turned
        // payment on would make later tests' payments succeed.
        Alipay.setPaidForTest(false);
    }

    // Nearby actions, nearest first, ten a page; the filter narrows them by sport, then by day.
    @Test
    public void browsesNearbyActionsPagedAndFiltered() throws Exception {
        // Moving to another place keeps other tests' actions out of the results. Three actions at
        // growing distance plus ten at one farther point make thirteen. The first page of ten
        // therefore holds the three nearest and seven of the far group, and the second page brings
        // the count to thirteen, with "拉萨网球9" at index 12.
        TestSupport.placeMe(91.1172, 29.6469, "1");
        long host = user("拉萨组织者");
        create(host, "拉萨后天网球", "4", "91.1173 29.647", "0", 2);
        create(host, "拉萨羽毛球", "1", "91.118 29.647", "0", 1);
        create(host, "拉萨网球", "4", "91.13 29.66", "0", 1);
        for (int i = 0; i < 10; i++) {
            create(host, "拉萨网球" + i, "4", "91.2 29.7", "0", 1);
        }
        ActionListActivity a = Robolectric.buildActivity(ActionListActivity.class, new Intent()).setup().get();
        ListView lv = a.findViewById(R.id.action_list_listview);
        TestSupport.waitFor(() -> rows(lv, R.id.find_actvity_name).size() == 10);
        assertEquals("拉萨后天网球", rows(lv, R.id.find_actvity_name).get(0));
        assertEquals("拉萨羽毛球", rows(lv, R.id.find_actvity_name).get(1));

        // Clicking the view at the adapter's last position asks for the second page. rows only
        // counts views that contain a TextView with the name id.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        TestSupport.waitFor(() -> rows(lv, R.id.find_actvity_name).size() > 10);
        assertEquals("拉萨网球9", rows(lv, R.id.find_actvity_name).get(12));

        // The sort button opens a popup, and the application's latest popup window holds the sport
        // list, the day buttons and the confirm button.
        a.findViewById(R.id.action_list_sort).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) filter.findViewById(R.id.lv)).performItemClick(null, 2, 2); // 网球
        filter.findViewById(R.id.tv_ok).performClick();
        // Position 2 of the sport list is tennis (type "4"), so the badminton action of type "1"
        // drops out while the nearest tennis action stays first.
        TestSupport.waitFor(() -> !rows(lv, R.id.find_actvity_name).contains("拉萨羽毛球"));
        assertEquals("拉萨后天网球", rows(lv, R.id.find_actvity_name).get(0));

        a.findViewById(R.id.action_list_sort).performClick();
        filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With tomorrow chosen, the action two days out drops out, and "拉萨网球", the nearest tennis
        // action one day ahead, leads the list.
        filter.findViewById(R.id.rb_tomorrow).performClick();
        filter.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> !rows(lv, R.id.find_actvity_name).contains("拉萨后天网球"));
        assertEquals("拉萨网球", rows(lv, R.id.find_actvity_name).get(0));
    }

    // Create an action: title, time (TimeActivity), place (MapSearchActivity), fee (SetActionPriceActivity).
    @Test
    public void createsAnActionWithTimePlaceAndFee() {
        // Each sub-screen is built from the intent the form started for a result, then filled in.
        // Its result intent is fed back with receiveResult, because Robolectric does not return
        // another activity's result to the caller by itself.
        AddActionActivity a = Robolectric.buildActivity(AddActionActivity.class, new Intent()).setup().get();
        ((EditText) a.findViewById(R.id.add_name)).setText("周末羽毛球");

        a.findViewById(R.id.create_action_start_time).performClick();
        Intent timeIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        TimeActivity t = Robolectric.buildActivity(TimeActivity.class, timeIntent).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        ((DatePicker) t.findViewById(R.id.time_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) t.findViewById(R.id.time_time)).setHour(9);
        ((TimePicker) t.findViewById(R.id.time_time)).setMinute(30);
        t.findViewById(R.id.time_ok).performClick();
        shadowOf(a).receiveResult(timeIntent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        // The picker was set to two days ahead at 09:30, so the form should show that day
        // formatted as yyyy-MM-dd followed by " 09:30".
        String stime = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:30";
        assertEquals(stime, ((TextView) a.findViewById(R.id.add_action_time)).getText().toString());

        a.findViewById(R.id.add_action_place_lay).performClick();
        Intent placeIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        MapSearchActivity m = Robolectric.buildActivity(MapSearchActivity.class, placeIntent).setup().get();
        // The search screen pre-fills "羽毛球馆" once it has loaded; the test waits for that before
        // replacing the text.
        TestSupport.waitFor(() -> "羽毛球馆".equals(((EditText) m.findViewById(R.id.map_edit)).getText().toString()));
        ((EditText) m.findViewById(R.id.map_edit)).setText("工人体育");
        // Each poll clicks search again and idles the main looper until the list has more than
        // three results.
        TestSupport.waitFor(() -> {
            m.findViewById(R.id.map_select).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return ((ListView) m.findViewById(R.id.map_listview)).getAdapter().getCount() > 3;
        });
        ((ListView) m.findViewById(R.id.map_listview)).performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the dialog finishes the search screen, and its result intent carries the
        // chosen place back to the form.
        ShadowDialog.getLatestDialog().findViewById(R.id._message_dialog_ok).performClick();
        assertTrue(m.isFinishing());
        shadowOf(a).receiveResult(placeIntent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        assertEquals("工人体育场", ((TextView) a.findViewById(R.id.add_action_place)).getText().toString());

        a.findViewById(R.id.add_rmb).performClick();
        Intent priceIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        SetActionPriceActivity p = Robolectric.buildActivity(SetActionPriceActivity.class, priceIntent).setup().get();
        ((EditText) p.findViewById(R.id.et_price)).setText("30");
        p.findViewById(R.id.bt_done).performClick();
        shadowOf(a).receiveResult(priceIntent, Activity.RESULT_OK, shadowOf(p).getResultIntent());

        // menu_layout submits the form. After success the form finishes and starts
        // ActionCreateFinishActivity, whose teamId extra is the new action's id, used here to read
        // the stored record.
        a.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(a::isFinishing);
        Intent finish = started(a, ActionCreateFinishActivity.class);
        Map<String, Object> action = ActionHandlers.action(Long.parseLong(finish.getStringExtra("teamId")));
        assertEquals("周末羽毛球", action.get("name"));
        assertEquals("工人体育场", action.get("place"));
        // The stored fee is a string, so "30" is parsed and compared as 30.0.
        assertEquals(30.0, Double.parseDouble((String) action.get("rmb")), 0);
        assertEquals(me, action.get("userid"));
        assertEquals(stime, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(action.get("stime")));
    }

    // The old add screen, which nothing opens, leads to the action form.
    @Test
    public void oldAddScreenOpensTheActionForm() {
        AddActivity a = Robolectric.buildActivity(AddActivity.class).setup().get();
        a.findViewById(R.id.add_action).performClick();
        started(a, AddActionActivity.class);
        assertTrue(a.isFinishing());
    }

    // A group's action with an invitee and a photo (addActionTeamAPI, then upload).
    @Test
    public void createsAGroupActionWithAPhotoAndAnInvitee() throws Exception {
        // The intent extras give the form a group and an invitee; the place text is filled from
        // the group, which the wait below relies on.
        long friend = user("被邀请的人");
        GroupHandlers.Team team = GroupHandlers.create(me, "周末球队", "4", "116.40 39.90", "球场", "", "");
        Intent in = new Intent().putExtra("teamname", "周末球队").putExtra("teamid", team.id)
                .putExtra("userId", String.valueOf(friend)).putExtra("userName", "被邀请的人").putExtra("url", "");
        AddActionActivity a = Robolectric.buildActivity(AddActionActivity.class, in).setup().get();
        TestSupport.waitFor(() -> !text(a, R.id.add_action_place).isEmpty());
        ((EditText) a.findViewById(R.id.add_name)).setText("球队训练");
        a.findViewById(R.id.create_action_start_time).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        // The time result is delivered straight to the form without building TimeActivity, as the
        // string "yyyy-MM-dd 19:00" three days ahead.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("time", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 19:00"));
        // A 40 by 30 JPEG written to a temp file is returned as the picked image's Uri, so the
        // submit also uploads it.
        File jpeg = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(R.id.add_ima).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg)));

        a.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(a::isFinishing);
        Intent finish = started(a, ActionCreateFinishActivity.class);
        // The uploaded image's path comes back as teamIcon under /upload/, and the same path is
        // stored as the action's addtext.
        assertTrue(finish.getStringExtra("teamIcon").startsWith("/upload/"));
        long id = Long.parseLong(finish.getStringExtra("teamId"));
        assertEquals("周末球队", ActionHandlers.action(id).get("topicname"));
        assertEquals(team.id, ActionHandlers.action(id).get("topicid"));
        assertEquals(finish.getStringExtra("teamIcon"), ActionHandlers.action(id).get("addtext"));
        assertEquals(id, team.topics.get(0).get("actionid")); // listed on the group's page
        assertEquals("-2.0", ActionHandlers.action(id).get("rmb")); // no fee chosen
        assertTrue(ActionHandlers.invited(id).contains(friend));
    }

    // The form refuses what is missing, and nothing reaches the server.
    @Test
    public void refusesAnActionWithoutTitleOrTime() {
        // The first submit with an empty title shows the 2 to 70 character rule. The second has a
        // title but no time and shows the time message. Neither submit closes the form.
        AddActionActivity a = Robolectric.buildActivity(AddActionActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.menu_layout).performClick();
        assertEquals("活动标题应该在2-70个字之间.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.add_name)).setText("没有时间的活动");
        a.findViewById(R.id.menu_layout).performClick();
        assertEquals("请输入活动时间！", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> true);
        assertFalse(a.isFinishing());
    }

    // Without a phone number the form first asks for one (getCodeAPI, checkCodeAPIV2).
    @Test
    public void verifiesThePhoneBeforeCreating() {
        // A user who signed in through Weibo has no phone yet ("110" on the device).
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().remove("key_user_mobile").commit();
        // Both the device's saved mobile and the server record are cleared, so the form finds no
        // phone and shows the verification dialog.
        Users.byId(me).put("mobile", "");
        AddActionActivity a = Robolectric.buildActivity(AddActionActivity.class, new Intent()).setup().get();
        Dialog found = null;
        // All shown dialogs are searched, and the last VerifyMobileDialog still showing is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof VerifyMobileDialog && shown.isShowing()) found = shown;
        }
        final Dialog d = found;
        assertNotNull(d);
        String mobile = "1391111" + String.format("%04d", System.nanoTime() % 10000);
        ((EditText) d.findViewById(R.id.dialog_verify_mobile_edt)).setText(mobile);
        d.findViewById(R.id.dialog_verify_auth_btn).performClick();
        TestSupport.waitFor(() -> AccountHandlers.lastCode(mobile) != null);
        ((EditText) d.findViewById(R.id.dialog_verify_auth_edt)).setText("x" + AccountHandlers.lastCode(mobile));
        d.findViewById(R.id.dialog_verify_check_btn).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.dialog_verify_auth_edt)).setText(AccountHandlers.lastCode(mobile));
        d.findViewById(R.id.dialog_verify_check_btn).performClick();
        TestSupport.waitFor(() -> d.findViewById(R.id.dialog_verify_done_layout).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.dialog_verify_done_btn).performClick();
        // Done writes the mobile to both the server user and the locally saved account, and the
        // form stays open.
        assertEquals(mobile, Users.byId(me).get("mobile"));
        assertEquals(mobile, LoginInfo.getInstance().getAccount(a).getMobile());
        assertFalse(a.isFinishing());
    }

    // After creating: invite people nearby; the intro page; the success screen.
    @Test
    public void invitesNearbyPeopleToTheNewAction() throws Exception {
        // A separate place isolates this test. The second user is created close to the action,
        // which is what the finish screen's nearby list is checked for.
        TestSupport.placeMe(87.6168, 43.8256, "1");
        long id = create(me, "乌市夜跑", "1", "87.617 43.826", "0", 1);
        Map<String, Object> f = new HashMap<>();
        f.put("nick", "附近的跑友");
        f.put("position", "87.62 43.83");
        f.put("mylike", 1);
        long near = (Long) Users.create(f).get("id");
        Intent in = new Intent().putExtra("teamId", String.valueOf(id)).putExtra("teamName", "乌市夜跑")
                .putExtra("teamIcon", "").putExtra("sporttype", "1").putExtra("sportName", "羽毛球");
        ActionCreateFinishActivity a = Robolectric.buildActivity(ActionCreateFinishActivity.class, in).setup().get();
        ListView lv = a.findViewById(R.id.group_finish_listView);
        TestSupport.waitFor(() -> rows(lv, R.id.near_item_name_text).contains("附近的跑友"));
        View row = row(lv, R.id.near_item_name_text, "附近的跑友");
        // Rows are looked up again from the adapter after the invite, since a freshly built view
        // shows the adapter's current data. After the invite the button reads 已邀请 and is disabled,
        // and exactly one invitation is recorded.
        row.findViewById(R.id.near_item_invite).performClick();
        TestSupport.waitFor(() -> ActionHandlers.invited(id).contains(near));
        TestSupport.waitFor(() -> "已邀请".equals(((Button) row(lv, R.id.near_item_name_text, "附近的跑友")
                .findViewById(R.id.near_item_invite)).getText().toString()));
        assertFalse(row(lv, R.id.near_item_name_text, "附近的跑友").findViewById(R.id.near_item_invite).isEnabled());
        assertEquals(1, ActionHandlers.invited(id).size());

        ActionIntroActivity intro = Robolectric.buildActivity(ActionIntroActivity.class,
                new Intent().putExtra("actionId", id)).setup().get();
        // The intro WebView loads the action's page by id. The fetched page contains the "一起来"
        // plus name content that create sent.
        String url = shadowOf((android.webkit.WebView) intro.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://www.appserver.example/actioninfo/" + id, url);
        assertTrue(fetch(url).contains("一起来乌市夜跑"));

        ActionSuccsess s = Robolectric.buildActivity(ActionSuccsess.class,
                new Intent().putExtra("uid", String.valueOf(id)).putExtra("name", "乌市夜跑")).setup().get();
        s.findViewById(R.id.upload_done).performClick();
        assertEquals("发布活动成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    // Someone else's free action: its details, its place on the map, and signing up.
    @Test
    public void viewsAFreeActionShowsItsPlaceAndSignsUp() throws Exception {
        // Type "5" and fee "0" make a free action that shows 免费. Its place is the name plus "场地",
        // as create builds it.
        long host = user("篮球队长");
        long id = create(host, "周日篮球", "5", "116.45 39.93", "0", 3);
        ActionInfoActivity a = Robolectric.buildActivity(ActionInfoActivity.class, new Intent().putExtra("aId", id))
                .setup().get();
        TestSupport.waitFor(() -> "周日篮球".equals(text(a, R.id.tv_action_name)));
        assertEquals("篮球队长", text(a, R.id.tv_user_name));
        assertEquals("免费", text(a, R.id.tv_price));
        assertEquals("周日篮球场地", text(a, R.id.tv_addr));

        a.findViewById(R.id.layout_addr).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapActivity m = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        // The map's shown info window is read through its private infoWindow field, and the popup
        // text is checked against the action's place.
        Object window = field(((com.baidu.mapapi.map.MapView) m.findViewById(R.id.bmapView)).getMap(), "infoWindow");
        View pop = ((com.baidu.mapapi.map.InfoWindow) window).view;
        assertEquals("周日篮球场地", ((TextView) pop.findViewById(R.id.map_text)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sign-up grid comes after a second
        a.findViewById(R.id.btn_join).performClick();
        // Joining asks for confirmation in a dialog first; after it, the button reads 已报名 and the
        // join is recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id._message_dialog_ok).performClick();
        TestSupport.waitFor(() -> "已报名".equals(text(a, R.id.btn_join)));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ActionHandlers.joins(id).containsKey(me));

        a.findViewById(R.id.layout_chat_num).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ActionChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives a GroupTeam whose chat id is "action" followed by the action
        // id, for example action57.
        assertEquals("action" + id, ((GroupTeam) chat.getSerializableExtra("groupTeam")).getHxchatid());
    }

    // Choosing a place on the map (MapActivity without a point): a tap asks in MapDialog, and the answer goes back.
    @Test
    public void picksAPlaceOnTheMapThroughTheDialog() throws Exception {
        // A RESULT_ID extra with no point opens the map for choosing a place.
        MapActivity m = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("RESULT_ID", "ok"))
                .setup().get();
        // The private city field stays empty until the map has a city; reflection errors become
        // AssertionErrors because the lambda cannot throw checked exceptions.
        TestSupport.waitFor(() -> {
            try {
                return !"".equals(field(m, "city"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The map's private click listener is called directly with a LatLng, as a tap would call
        // it.
        Object map = ((com.baidu.mapapi.map.MapView) m.findViewById(R.id.bmapView)).getMap();
        ((com.baidu.mapapi.map.BaiduMap.OnMapClickListener) field(map, "mapClickListener"))
                .onMapClick(new com.baidu.mapapi.model.LatLng(39.9346, 116.4535));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MapDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).get(0).contains("工人体育场北路"));
        // The dialog's views are walked, and the last TextView reading "确定" is clicked.
        View ok = null;
        for (View v : views(d.getWindow().getDecorView())) {
            ok = v instanceof TextView && "确定".equals(((TextView) v).getText().toString()) ? v : ok;
        }
        ok.performClick();
        assertTrue(m.isFinishing());
        Intent result = shadowOf(m).getResultIntent();
        assertEquals(39.9346, Double.parseDouble(result.getStringExtra("lat")), 0.01);
        assertTrue(result.getStringExtra("addr").contains("工人体育场北路"));
    }

    // A full action and a second sign-up are refused.
    @Test
    public void refusesSigningUpTwiceOrWhenFull() throws Exception {
        long host = user("满员队长");
        // The extra "num=1" replaces create's default "&num=10". With that limit the action
        // already reads 已报满 before this user signs up, on the button and from joinOneActionAPI
        // alike.
        long full = create(host, "只限一人", "1", "116.41 39.91", "0", 1, "num=1");
        ActionInfoActivity a = Robolectric.buildActivity(ActionInfoActivity.class, new Intent().putExtra("aId", full))
                .setup().get();
        TestSupport.waitFor(() -> "已报满".equals(text(a, R.id.btn_join)));
        assertFalse(a.findViewById(R.id.btn_join).isEnabled());
        assertEquals("已报满", call(me, "joinOneActionAPI", "id=" + full).get("info"));

        long open = create(host, "可以报名", "1", "116.41 39.91", "0", 1);
        assertEquals(Boolean.TRUE, call(me, "joinOneActionAPI", "id=" + open).get("success"));
        assertEquals("您已报名", call(me, "joinOneActionAPI", "id=" + open).get("info"));
        // Without a session (user 0, so no cookie) the server answers code -15. Gson reads JSON
        // numbers as Double, hence the comparison with -15.0.
        assertEquals(-15.0, call(0, "joinOneActionAPI", "id=" + open).get("code"));
    }

    // A wrong code is refused at every send: no order is made for a phone that was not checked.
    @Test
    public void aWrongCodeMakesNoOrderOnASecondSend() throws Exception {
        // Clearing the mobile makes the order form require a phone and a code.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().remove("key_user_mobile").commit();
        Users.byId(me).put("mobile", "");
        long id = create(user("游泳教练"), "游泳课", "4", "116.42 39.92", "30", 2);
        SubmitOrderAcrivity s = orderForm(id, "30元");
        String mobile = "1392222" + String.format("%04d", System.nanoTime() % 10000);
        ((EditText) s.findViewById(R.id.et_mobile)).setText(mobile);
        s.findViewById(R.id.bt_send_code).performClick();
        TestSupport.waitFor(() -> AccountHandlers.lastCode(mobile) != null);
        ((EditText) s.findViewById(R.id.et_code)).setText("x" + AccountHandlers.lastCode(mobile));
        // The order is sent twice with the wrong code. Toasts are reset before each send, so each
        // wait sees that send's own error. No order exists afterwards.
        for (int send = 0; send < 2; send++) {
            ShadowToast.reset();
            s.findViewById(R.id.bt_send_order).performClick();
            TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(orders(me, id).isEmpty());
    }

    // A paid action: the order stays unpaid while the payment fails; once paid, it is marked paid and joined.
    @Test
    public void signsUpForAPaidActionThroughAnOrder() throws Exception {
        long host = user("网球教练");
        long id = create(host, "网球课", "4", "116.42 39.92", "50", 2);
        // A paid action refuses a direct join until it is paid.
        assertEquals("请先付款", call(me, "joinOneActionAPI", "id=" + id).get("info"));
        SubmitOrderAcrivity s = orderForm(id, "50元");
        assertEquals("网球课", text(s, R.id.tv_title));
        // bt_add raises the quantity from 1 to 2, so the total is 2 × 50 = "100.0元".
        s.findViewById(R.id.bt_add).performClick();
        assertEquals("100.0元", text(s, R.id.tv_total));

        // With the payment switch off, the send fails, leaves exactly one unpaid order (onlyOrder
        // asserts the count) and records no join.
        s.findViewById(R.id.bt_send_order).performClick();
        TestSupport.waitFor(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> unpaid = onlyOrder(me, id);
        assertEquals(0, unpaid.get("paystatus"));
        assertFalse(ActionHandlers.joins(id).containsKey(me));

        // Once payment succeeds, the join is recorded with buynum 2 from the quantity.
        Alipay.setPaidForTest(true);
        s.findViewById(R.id.bt_send_order).performClick();
        TestSupport.waitFor(() -> ActionHandlers.joins(id).containsKey(me));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonMessageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id._message_dialog_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(2, ActionHandlers.joins(id).get(me).get("buynum"));
        // Summing paystatus over this action's orders gives 1, so exactly one order is paid,
        // whether or not the second send created a new one.
        int paid = 0;
        for (Map<String, Object> o : orders(me, id)) {
            paid += (Integer) o.get("paystatus");
        }
        assertEquals(1, paid);
    }

    // The organiser's view: sign-ups, approved participants with their phone, comments; approving one.
    @Test
    public void organiserSeesSignUpsAndApprovesOne() throws Exception {
        long id = create(me, "我的羽毛球局", "1", "116.40 39.90", "0", 1);
        long fan = user("报名的人");
        call(fan, "joinOneActionAPI", "id=" + id);
        call(fan, "addcommentAPIV2", "fromtype=3&id=" + id + "&replycontent=" + enc("几点开始？"));
        ActionInfoOwnerActivity a = Robolectric.buildActivity(ActionInfoOwnerActivity.class,
                new Intent().putExtra("aId", id)).setup().get();
        TestSupport.waitFor(() -> "我的羽毛球局".equals(text(a, R.id.tv_action_name)));
        // With the default limit of 10 and one sign-up, the header reads 2/10. The approved list
        // stays empty until someone is approved.
        assertEquals("报名人员 2/10", text(a, R.id.tv_joined_user));
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_joined_user)).getAdapter().getCount());
        assertEquals("评论 1", text(a, R.id.tv_comment_num));
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.lv_comment)).getAdapter().getCount() == 1);

        // The adapter is given a hand-built row with the keys it reads. "my" starts false, and the
        // wait below expects the adapter to set it to TRUE after a successful approval.
        List<Map<String, Object>> requests = new ArrayList<>();
        Map<String, Object> request = new HashMap<>();
        request.put("nick", "报名的人");
        request.put("id", String.valueOf(fan));
        request.put("aid", String.valueOf(id));
        request.put("phone", Users.byId(fan).get("mobile"));
        request.put("url", "");
        request.put("my", false);
        requests.add(request);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new MyActionPeopleAdapter(requests, host));
        host.setContentView(list);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.join_pass).performClick();
        TestSupport.waitFor(() -> Boolean.TRUE.equals(request.get("my")));
        assertEquals(Boolean.TRUE, ActionHandlers.joins(id).get(fan).get("checked"));
        assertEquals("审核成功！", ShadowToast.getTextOfLatestToast());

        // A second approval of the same person is answered with 已审核.
        row.findViewById(R.id.join_pass).performClick();
        TestSupport.waitFor(() -> "已审核".equals(ShadowToast.getTextOfLatestToast()));

        // After a refresh, the approved person appears in the joined list with their mobile.
        a.onRefresh();
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.lv_joined_user)).getAdapter().getCount() == 1);
        ListView joined = a.findViewById(R.id.lv_joined_user);
        View member = joined.getAdapter().getView(0, null, joined);
        assertEquals("报名的人", ((TextView) member.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(Users.byId(fan).get("mobile"), ((TextView) member.findViewById(R.id.tv_phone)).getText().toString());
    }

    // Only the organiser may approve, and only someone who signed up.
    @Test
    public void refusesApprovalsByOthersOrOfStrangers() throws Exception {
        long host = user("别人的活动");
        long id = create(host, "别人的局", "1", "116.40 39.90", "0", 1);
        long fan = user("报名者");
        call(fan, "joinOneActionAPI", "id=" + id);
        // A non-organiser is refused, and so is approving a user who never signed up; the fan's
        // join stays unchecked.
        assertEquals("只有活动发起人可以审核", call(me, "joinCheckAPI", "actionid=" + id + "&userid=" + fan).get("info"));
        assertEquals("该用户没有报名", call(host, "joinCheckAPI", "actionid=" + id + "&userid=" + me).get("info"));
        assertEquals(Boolean.FALSE, ActionHandlers.joins(id).get(fan).get("checked"));
    }

    // My actions (created, joined), another user's, and my orders.
    @Test
    public void listsMyActionsAnotherUsersAndMyOrders() throws Exception {
        long mine = create(me, "我发起的", "1", "116.40 39.90", "0", 1);
        long other = user("另一个人");
        long theirs = create(other, "TA发起的", "1", "116.40 39.90", "20", 1);
        long joined = create(other, "我参加的", "1", "116.40 39.90", "0", 1);
        call(me, "joinOneActionAPI", "id=" + joined);
        // An order for 3 at a fee of 20 should show 金额：60.00元 and 数量：3 in my orders.
        call(me, "addOrderAlipayAPI", "uid=" + theirs + "&count_num=3");

        // Type "3" shows the signed-in user's lists: created actions on the left and joined ones
        // on the right.
        MyActionActivity a = Robolectric.buildActivity(MyActionActivity.class, new Intent().putExtra("type", "3"))
                .setup().get();
        ListView left = (ListView) field(a, "mLeftListView");
        ListView right = (ListView) field(a, "mRightListView");
        TestSupport.waitFor(() -> rows(left, R.id.find_actvity_name).contains("我发起的")
                && rows(right, R.id.find_actvity_name).contains("我参加的"));
        assertEquals(1, rows(left, R.id.find_actvity_name).size());
        assertEquals(1, rows(right, R.id.find_actvity_name).size());
        assertTrue(mine > 0);

        MyActionActivity b = Robolectric.buildActivity(MyActionActivity.class, new Intent().putExtra("userid", other))
                .setup().get();
        assertEquals("TA的活动", text(b, R.id.my_action_title_text));
        ListView theirList = (ListView) field(b, "mLeftListView");
        // The other user created both "TA发起的" and "我参加的", so their list has two rows.
        TestSupport.waitFor(() -> rows(theirList, R.id.find_actvity_name).size() == 2);
        assertTrue(rows(theirList, R.id.find_actvity_name).contains("TA发起的"));

        MyOrderActivity o = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        ListView orders = (ListView) field(o, "mListView");
        TestSupport.waitFor(() -> rows(orders, R.id.tv_name).contains("TA发起的"));
        View row = row(orders, R.id.tv_name, "TA发起的");
        assertEquals("金额：60.00元", ((TextView) row.findViewById(R.id.tv_pay)).getText().toString());
        assertEquals("数量：3", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
    }

    // ---- helpers ----

    private static long user(String nick) {
        // Creates the user directly in Users, without the API, with a random mobile and an empty
        // logo, and returns the new id.
        Map<String, Object> f = new HashMap<>();
        f.put("nick", nick);
        f.put("mobile", "1370000" + String.format("%04d", System.nanoTime() % 10000));
        f.put("logo", "");
        return (Long) Users.create(f).get("id");
    }

    /** Creates an action as its organiser's app would, starting the given number of days from now. */
    private static long create(long user, String name, String type, String position, String rmb, int days,
            String... more) throws Exception {
        // Without an extra parameter the query ends in "&num=10"; otherwise only the first extra
        // is appended in its place. For example, create(host, "周日篮球", ...) sends the place
        // "周日篮球场地" and the content "一起来周日篮球". The id comes back as a string in "result" and is
        // parsed to a long.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        String q = "name=" + enc(name) + "&type=" + type + "&place=" + enc(name + "场地") + "&position=" + enc(position)
                + "&rmb=" + rmb + "&stime=" + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()))
                + "&content=" + enc("一起来" + name) + (more.length > 0 ? "&" + more[0] : "&num=10");
        return Long.parseLong((String) call(user, "addActionAPIV2", q).get("result"));
    }

    /** A GET to the replacement as the given user's app sends it (0: no session); the parsed answer. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(long user, String endpoint, String query) throws Exception {
        // A user above 0 gets a fresh session cookie from StubServer. The JSON answer is parsed
        // into a Map, so numbers come back as Double and true and false as Boolean. A non-2xx
        // reply makes getInputStream throw, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sportsapp.example/" + endpoint + "?" + query)
                .openConnection();
        if (user > 0) {
            c.setRequestProperty("Cookie", "SID=" + StubServer.openSession(user));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        }
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8 text, with no session.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) throws Exception {
        // Form encoding turns spaces into "+", so "116.45 39.93" becomes "116.45+39.93".
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Opens a paid action's page, waits for its price, and follows 报名 to the order form. */
    private static SubmitOrderAcrivity orderForm(long id, String price) {
        // Waiting for the price text ensures the action has loaded before 报名 is clicked. The order
        // form is built from the intent that was started for a result.
        ActionInfoActivity info = Robolectric.buildActivity(ActionInfoActivity.class, new Intent().putExtra("aId", id))
                .setup().get();
        TestSupport.waitFor(() -> price.equals(text(info, R.id.tv_price)));
        info.findViewById(R.id.btn_join).performClick();
        Intent order = shadowOf(info).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SubmitOrderAcrivity.class, order).setup().get();
    }

    private static List<Map<String, Object>> orders(long user, long actionId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> o : ActionHandlers.orders(user)) {
            // keyref is compared with equals against a boxed Long, so only orders whose keyref is
            // stored as a Long can match.
            if (o.get("keyref").equals(actionId)) {
                found.add(o);
            }
        }
        return found;
    }

    private static Map<String, Object> onlyOrder(long user, long actionId) {
        // Fails the test unless exactly one order exists for this user and action.
        List<Map<String, Object>> found = orders(user, actionId);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The texts of one view id in the list's rows (headers and footers left out). */
    private static List<String> rows(ListView lv, int id) {
        // Each row is built with no convertView. An adapter that is null gives an empty list, and
        // a row without a TextView at that id is skipped.
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, lv).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static View row(ListView lv, int id, String text) {
        ListAdapter adapter = lv.getAdapter();
        // Returns the first row whose TextView at that id matches the text exactly, and fails the
        // test if none does.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, lv);
            View t = v.findViewById(id);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<View> views(View root) {
        // Collects the whole tree in pre-order, so the root comes first, then each child's subtree
        // in order.
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next started activity of the given class, skipping the others. */
    private static Intent started(Activity a, Class<?> cls) {
        // Each call to getNextStartedActivity takes an intent off the queue, so intents skipped
        // here cannot be read by later calls.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's runtime class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
