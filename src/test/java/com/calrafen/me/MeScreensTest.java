/*
 * Drives the profile-area screens under Robolectric and checks both what the screens show and what
 * the server-side records hold afterwards. Each test begins with user, which returns a map that
 * the tests treat as that user's live server record: values put into it show up on screen, and
 * server writes show up in it. A test builds an activity with setup, taps its views directly, and
 * awaits each asynchronous round trip through TestSupport.waitFor before asserting. Navigation is
 * checked in one of three ways: by follow, by the next started intent, or by the toast a screen
 * shows when it refuses an action.
 */
package com.calrafen.me;

import static com.calrafen.me.MeProfileTest.follow;
import static com.calrafen.me.MeProfileTest.text;
import static com.calrafen.me.MeProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.SplashActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.activity.CoachInfoActivity;
import com.calrafen.my.activity.CoachListActivity;
import com.calrafen.my.activity.MyInfoActivity;
import com.calrafen.my.activity.MyPercentActivity;
import com.calrafen.my.activity.PrizeActivity;
import com.calrafen.my.activity.PrizeInfo;
import com.calrafen.my.activity.SetPassWordActivity;
import com.calrafen.my.activity.SettingActivity;
import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.view.xlistview.XListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.MeHandlers;
import server.StubServer;
import server.Users;

/** Vitality, prizes, coaches and settings. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Test
    public void vitalityShowsLevelsAndTaskRowsThatOpenScreens() {
        // Percent is set on the record before the screen is built, which is why the screen can
        // show 100. With that value the test expects six level views and expects ulevel on the
        // same map to read 2.
        Map<String, Object> me = user("活力");
        me.put("percent", 100);
        MyPercentActivity percent = Robolectric.buildActivity(MyPercentActivity.class).setup().get();
        // The screen loads asynchronously, so the percent text is polled rather than read once.
        // The level and task checks below assume that this load has finished.
        TestSupport.waitFor(() -> text(percent, R.id.tv_my_percent).equals("100"));
        assertEquals(6, ((LinearLayout) percent.findViewById(R.id.layout_percent_level)).getChildCount());
        assertEquals(2, me.get("ulevel"));

        ListView tasks = (ListView) percent.findViewById(R.id.lv);
        // getView builds row 0 straight from the adapter, without any layout pass. The test can
        // then read the row's name and pass that same view to performItemClick.
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("完善资料", text(row, R.id.tv_name));
        tasks.performItemClick(row, 0, 0);
        // Tapping the first task is expected to open the personal info screen.
        follow(percent, MyInfoActivity.class);
    }

    @Test
    public void prizeIsBoughtWithNameAddressAndPhone() {
        // The balance is set in two places: the server record and the account saved through
        // LoginInfo. Both are checked after the purchase, 500 before and 300 after, which means
        // the first prize listed costs 200.
        Map<String, Object> me = user("兑奖");
        me.put("rscore", 500);
        Account account = LoginInfo.getInstance().getAccount(RuntimeEnvironment.getApplication());
        account.setRscore("500");
        LoginInfo.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
        // The is_my extra opens the main screen on its profile tab, where the prize entry is.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("is_my", true)).setup().get();
        main.findViewById(R.id.my_fragment_prize).performClick();
        PrizeActivity prizes = follow(main, PrizeActivity.class);
        XListView list = (XListView) prizes.findViewById(R.id.prize_listview);
        // Waits for more than three adapter entries. The first prize row comes right after the
        // list's header views, so its index is getHeaderViewsCount.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 3);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.prize_item_ok).performClick();
        PrizeInfo info = follow(prizes, PrizeInfo.class);

        ((TextView) info.findViewById(R.id.prize_info_name)).setText("王五");
        ((TextView) info.findViewById(R.id.prize_info_mobile)).setText("13900001111");
        // Name and mobile are filled but the address is not. The first send must therefore be
        // refused with a toast, with nothing bought and both balances untouched.
        info.findViewById(R.id.prize_info_send).performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.prize_info_adrress)).setText("北京市海淀区");
        info.findViewById(R.id.prize_info_send).performClick();
        // The second send has all three fields. The test waits for the info screen to finish
        // before checking the balances.
        TestSupport.waitFor(info::isFinishing);
        assertEquals(300, me.get("rscore"));
        assertEquals("300", LoginInfo.getInstance().getAccount(info).getRscore());
    }

    @Test
    public void coachIsSupportedOnceAndSupportersMayComment() {
        // The coach gets a profile through MeHandlers.makeCoach. The second user is made after the
        // coach, so the supporting and commenting below are done by someone other than the coach.
        long coach = (Long) user("教练").get("id");
        MeHandlers.makeCoach(coach, "<p>十年跑龄</p>", "/upload/coach.jpg");
        user("学员");
        CoachInfoActivity page = Robolectric.buildActivity(CoachInfoActivity.class,
                new Intent().putExtra("userId", coach)).setup().get();
        TestSupport.waitFor(() -> text(page, R.id.tv_support).equals("支持 0"));
        // Before this user supports the coach, a comment tap must start no activity.
        page.findViewById(R.id.tv_comment).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        // The first tap moves the count from 0 to 1. A second tap leaves the count alone and shows
        // a toast instead, so each user can support a coach only once.
        page.findViewById(R.id.tv_support).performClick();
        TestSupport.waitFor(() -> text(page, R.id.tv_support).equals("支持 1"));
        page.findViewById(R.id.tv_support).performClick();
        TestSupport.waitFor(() -> "你已经支持过了".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.tv_comment).performClick();
        // Once the user has supported the coach, a comment tap starts InputActivity with the coach
        // id and fromtype 9.
        Intent input = shadowOf(page).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(coach, input.getLongExtra("id", 0));
        assertEquals("9", input.getStringExtra("fromtype"));
        // Robolectric records started activities without launching them, so the recorded intent is
        // replayed into a fresh InputActivity by hand. Clicking menu_layout submits the typed
        // text.
        InputActivity write = Robolectric.buildActivity(InputActivity.class, input).setup().get();
        ((TextView) write.findViewById(R.id.input_edit)).setText("讲得很好");
        write.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(write::isFinishing);
        // A new page instance is built so the comments load again. The adapter may still be null
        // before the load finishes, hence the null check in the wait.
        CoachInfoActivity again = Robolectric.buildActivity(CoachInfoActivity.class,
                new Intent().putExtra("userId", coach)).setup().get();
        ListView comments = (ListView) again.findViewById(R.id.lv_comment);
        TestSupport.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
    }

    @Test
    public void aPageWithoutACoachIgnoresSupportAndHeadTaps() {
        // This user has no coach profile, so the page shows the load-failure toast. After that,
        // taps on support and on the head image must start nothing.
        long plain = (Long) user("还不是教练").get("id");
        CoachInfoActivity page = Robolectric.buildActivity(CoachInfoActivity.class,
                new Intent().putExtra("userId", plain)).setup().get();
        TestSupport.waitFor(() -> page.getString(R.string.load_coach_failed).equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.tv_support).performClick();
        page.findViewById(R.id.iv_head).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void coachListOpensACoachPage() {
        Map<String, Object> coach = user("列表教练");
        // The coach's position string and the signed-in account's lnt and lat are set to the same
        // values before the list loads.
        coach.put("position", "116.30 39.98");
        MeHandlers.makeCoach((Long) coach.get("id"), "<p>游泳</p>", "/upload/swim.jpg");
        user("找教练");
        Account account = LoginInfo.getInstance().getAccount(RuntimeEnvironment.getApplication());
        account.setLnt(116.30);
        account.setLat(39.98);
        LoginInfo.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
        CoachListActivity list = Robolectric.buildActivity(CoachListActivity.class).setup().get();
        XListView lv = (XListView) list.findViewById(R.id.lv_coach);
        // The adapter count includes header and footer views, so the wait is for at least one real
        // row. The click at position getHeaderViewsCount targets that first coach row and passes a
        // null view.
        TestSupport.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(CoachInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(coach.get("id"), page.getLongExtra("userId", 0));
        // The page must be opened with the coach's id under userId and with from set to coachList.
        assertEquals("coachList", page.getStringExtra("from"));
    }

    @Test
    public void settingsSwitchNotificationsAndLogOut() {
        user("设置");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turning notifications off is saved to preferences at once and hides the sound and
        // vibration options.
        settings.findViewById(R.id.toggle_notification).performClick();
        assertFalse(new SharedPrefeUtil(settings).getChatNotification());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_sound_vibrate).getVisibility());

        settings.findViewById(R.id.my_setting_version).performClick();
        // The version check answers with a toast that arrives asynchronously, so the toast is
        // awaited rather than read at once.
        TestSupport.waitFor(() -> "您的版本已经是最新了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Logging out resets the stored account's user id to 0 and sends the app back to
        // SplashActivity.
        settings.findViewById(R.id.my_setting_loginout).performClick();
        assertEquals(0, LoginInfo.getInstance().getAccount(settings).getUserid());
        Intent gate = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), gate.getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedOnlyWhenBothEntriesMatch() {
        Map<String, Object> me = user("改密");
        // Resets the server's count of passwords seen in clear text, so the final assert covers
        // only this test's requests.
        StubServer.passwordsInClear = 0;
        SetPassWordActivity pass = Robolectric.buildActivity(SetPassWordActivity.class).setup().get();
        ((TextView) pass.findViewById(R.id.set_pass1)).setText("newpass1");
        ((TextView) pass.findViewById(R.id.set_pass2)).setText("newpass2");
        // Mismatched entries must be refused on the device with a toast. The matching retry is the
        // only attempt expected to reach the server, which stores the MD5 hash both on the map and
        // on the record returned by Users.byId.
        pass.findViewById(R.id.tv_ok).performClick();
        assertEquals("两次输入不一致!", ShadowToast.getTextOfLatestToast());
        ((TextView) pass.findViewById(R.id.set_pass2)).setText("newpass1");
        pass.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> MD5.hash("newpass1").equals(me.get("password")));
        assertEquals(MD5.hash("newpass1"), Users.byId((Long) me.get("id")).get("password"));
        assertEquals(0, StubServer.passwordsInClear);
    }
}
