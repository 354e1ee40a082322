/*
 * Drives the me tab, the profile page, the profile editor and the fans list as Robolectric
 * activities against the stub backend, each test first signing in a new user through
 * TestSupport.signIn. The map that call returns is what tests fill before a screen loads and read
 * after a save, so it stands for that user's server record. Screens load asynchronously, so tests
 * wait on one value with TestSupport.waitFor before checking the rest. Moves between screens go
 * through follow, which starts the next requested activity, and giveBack, which returns a child's
 * result to its parent.
 */
package com.calrafen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.SendMsgActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.my.activity.EditAgeActivity;
import com.calrafen.my.activity.EditSexActivity;
import com.calrafen.my.activity.MyInfoActivity;
import com.calrafen.my.activity.MyInfoEditActivity;
import com.calrafen.my.activity.MyFriendsActivity;
import com.calrafen.view.xlistview.XListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The me tab, my profile and its editing. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

    /**
     * Shared by every test in the class and bumped on each user call, so two calls that read the
     * same nanoTime still get different mobiles.
     */
    private static int sNext = 0;

    static Map<String, Object> user(String nick) {
        // Builds the mobile from 139 and eight digits; for example, a nanoTime remainder of
        // 12345678 with counter 0 gives 13912345678.
        return TestSupport.signIn(String.format("139%08d", (int) (System.nanoTime() % 100000000) + sNext++), nick);
    }

    /**
     * The view must be a TextView or a subclass, otherwise the cast fails.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Starts the activity the screen asked for, as the system would, and hands its result back. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes and removes the next started intent, so a second follow on the same screen moves
        // on to a later start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Built with that same intent so its extras arrive, and setup takes it through create,
        // start and resume.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Hands the result code and intent set by from to to, as the answer to to's next pending
     * start-for-result; peek leaves that request queued, and with none queued reading .intent
     * fails.
     */
    static void giveBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).peekNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void meTabShowsLevelVitalityCountsAndOpensFeedbackChat() {
        Map<String, Object> me = user("小明");
        me.put("percent", 60);
        me.put("ulevel", 2);
        me.put("rscore", 40);
        me.put("friends", 2);
        me.put("follows", new LinkedHashSet<>(Arrays.asList(1L, 2L, 3L)));
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("is_my", true)).setup().get();
        // Once the level reads LV2 the profile has arrived, and the other fields are checked
        // without waiting.
        TestSupport.waitFor(() -> text(main, R.id.my_fragment_lv).equals("LV2"));
        assertEquals("小明", text(main, R.id.tv_title));
        assertEquals("活力值60", text(main, R.id.my_fragment_percent));
        assertEquals("40活力值可兑换", text(main, R.id.tv_percent_exchange));
        assertEquals("2", text(main, R.id.my_fragment_friends));
        // The follows set holds three ids and the screen shows its size, 3.
        assertEquals("3", text(main, R.id.tv_follow));

        main.findViewById(R.id.my_fankui).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // Feedback opens a chat with the fixed id 5430 as a string, not the signed-in user's id.
        assertEquals("5430", chat.getStringExtra("userId"));
    }

    @Test
    public void myInfoShowsServerProfileAndEditScreenKeepsItsSignature() {
        Map<String, Object> me = user("阿芳");
        me.put("sex", 2);
        me.put("age", 25);
        me.put("job", "教师");
        me.put("signstr", "爱跑步");
        me.put("sns", "{\"weibo\":\"w1\"}");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        TestSupport.waitFor(() -> text(info, R.id.my_info_qianming).equals("爱跑步"));
        // Sex 2 is shown as 女.
        assertEquals("女", text(info, R.id.my_info_sex));
        assertEquals("25", text(info, R.id.my_info_age));
        assertEquals("教师", text(info, R.id.my_info_job));
        // The sns JSON holds one entry, and the page shows the count 1.
        assertEquals("1", text(info, R.id.my_info_snscount));

        info.findViewById(R.id.menu_layout).performClick();
        MyInfoEditActivity edit = follow(info, MyInfoEditActivity.class);
        assertEquals("爱跑步", text(edit, R.id.my_info_edit_qianming));
    }

    @Test
    public void editProfileSavesSexAgeSignatureAndAvatar() {
        Map<String, Object> me = user("老王");
        me.put("mylike", 1);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Waits until mylike 1 has reached the locally saved account, because the editor refuses
        // to save without a sport, as the last test shows.
        TestSupport.waitFor(() -> "1".equals(LoginInfo.getInstance().getAccount(info).getLike()));
        info.findViewById(R.id.menu_layout).performClick();
        MyInfoEditActivity edit = follow(info, MyInfoEditActivity.class);

        edit.findViewById(R.id.my_info_edit_sex).performClick();
        EditSexActivity sex = follow(edit, EditSexActivity.class);
        sex.findViewById(R.id.edit_sex_woman).performClick();
        // Choosing woman sets the sex screen's result, which giveBack passes to the editor so it
        // shows 女.
        giveBack(sex, edit);
        assertEquals("女", text(edit, R.id.my_info_edit_sex));

        edit.findViewById(R.id.my_info_edit_age).performClick();
        EditAgeActivity age = follow(edit, EditAgeActivity.class);
        ((TextView) age.findViewById(R.id.edit_age)).setText("31");
        age.findViewById(R.id.menu_layout).performClick();
        // The age only shows up in the server record, checked after the final save.
        giveBack(age, edit);

        edit.findViewById(R.id.my_info_edit_qianming).performClick();
        SendMsgActivity sign = follow(edit, SendMsgActivity.class);
        ((TextView) sign.findViewById(R.id.send_msg_edit)).setText("每天五公里");
        sign.findViewById(R.id.menu_layout).performClick();
        giveBack(sign, edit);
        assertEquals("每天五公里", text(edit, R.id.my_info_edit_qianming));

        // The cropper hands back a picture; it is uploaded as the avatar.
        Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Answers request 102 as the cropper would, with a bitmap under data; the first picture
        // becomes the avatar and the grid then holds two items.
        shadowOf(edit).callOnActivityResult(102, Activity.RESULT_OK, crop);
        GridView photos = (GridView) edit.findViewById(R.id.my_info_edit_gridView);
        TestSupport.waitFor(() -> photos.getAdapter().getCount() == 2);
        // The empty slot after it takes a wall photo, stored through the image host.
        photos.performItemClick(null, 1, 1);
        shadowOf(edit).callOnActivityResult(102, Activity.RESULT_OK, crop);
        TestSupport.waitFor(() -> photos.getAdapter().getCount() == 3);

        edit.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(2, me.get("sex"));
        assertEquals(31, me.get("age"));
        assertEquals("每天五公里", me.get("signstr"));
        // logo ends up as a server path under /upload/ and logoex as a full http URL.
        assertTrue(String.valueOf(me.get("logo")).startsWith("/upload/"));
        assertTrue(String.valueOf(me.get("logoex")).startsWith("http://"));
    }

    @Test
    public void bindWeiboKeepsItOnTheServerAndRefusesOneBoundElsewhere() {
        // The stub SNS login takes its uid and token from these properties; nanoTime makes the uid
        // differ between runs.
        System.setProperty("stub.sns.uid", "wb-" + System.nanoTime());
        System.setProperty("stub.sns.token", "tok");
        Map<String, Object> first = user("甲");
        MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        edit.findViewById(R.id.my_info_edit_weibo).performClick();
        TestSupport.waitFor(() -> "绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(String.valueOf(first.get("sns")).contains(System.getProperty("stub.sns.uid")));

        // The second user binds the uid still set in the properties and is refused.
        user("乙");
        MyInfoEditActivity other = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        other.findViewById(R.id.my_info_edit_weibo).performClick();
        TestSupport.waitFor(() -> "该账号已绑定其他用户".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Cleared so later tests in the same JVM do not pick up this uid and token.
        System.clearProperty("stub.sns.uid");
        System.clearProperty("stub.sns.token");
    }

    @Test
    public void fansListShowsWhoFollowsMeAndAnotherUserHasNone() {
        Map<String, Object> fan = user("粉丝甲");
        Map<String, Object> me = user("被关注");
        // The fan follows the second user, whose id is a Long; that second user is the one signed
        // in when the list opens.
        fan.put("follows", new LinkedHashSet<>(Collections.singleton(me.get("id"))));
        // With no userId extra the list shows the signed-in user's fans.
        MyFriendsActivity fans = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        XListView list = (XListView) fans.findViewById(R.id.my_friends_listview);
        // The adapter count includes header and footer views, so one row means both counts plus
        // one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1 + list.getFooterViewsCount());
        int first = list.getHeaderViewsCount();
        assertEquals("粉丝甲", text(list.getAdapter().getView(first, null, list), R.id.friends_item_nick));
        list.performItemClick(null, first, 0);
        Intent profile = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.get("id"), profile.getLongExtra("userId", 0));

        MyFriendsActivity his = Robolectric.buildActivity(MyFriendsActivity.class,
                new Intent().putExtra("userId", (Long) fan.get("id"))).setup().get();
        View none = his.findViewById(R.id.no_data_view);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void editRefusesSavingWithoutASport() {
        Map<String, Object> me = user("无运动");
        MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        edit.findViewById(R.id.menu_layout).performClick();
        // Checked without waiting: the refusal toast appears during the click itself.
        assertEquals("请选择您爱好的体育类型", ShadowToast.getTextOfLatestToast());
        // The editor stays open and nothing reached the server record.
        assertTrue(!edit.isFinishing() && me.get("signstr") == null);
    }
}
