/*
 * Drives the discover-area activities under Robolectric against in-process server handlers. Each
 * test seeds users, topics, actions, groups or banners through Users, GroupHandlers,
 * DiscoverHandlers or HTTP posts, then builds an activity and polls its asynchronous loads with
 * TestSupport.waitFor. It then taps views and checks the target and extras of the next started
 * intent, or the server-side state. A fresh account is signed in before every test and kept in
 * `me`, whose map the tests read and write directly. Shared helpers create other users, send form
 * posts with a session cookie, and reach into the ListView of a ViewPager page.
 */
package com.calrafen.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.AddTagActivity;
import com.calrafen.disconver.activity.AllTagActivity;
import com.calrafen.disconver.activity.DisconverTopActivity;
import com.calrafen.disconver.activity.NearActivity;
import com.calrafen.disconver.activity.SearchActivity;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.disconver.activity.AttentiontActivity;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.NUser;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.tools.SharedPrefeUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AccountHandlers;
import server.DiscoverHandlers;
import server.GroupHandlers;
import server.StubServer;
import server.Users;

/** The discover area's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverScreensTest {

    /**
     * Mixed into phone numbers, tags and nicks so values made by successive tests in one JVM
     * differ; static because JUnit builds a new instance per test.
     */
    private static int sNext;
    /**
     * The signed-in user's map from TestSupport.signIn; tests set its "follows" entry directly and
     * read "follows" and "mobile" after screen actions to see what the server recorded.
     */
    private Map<String, Object> me;

    @Before
    public void signIn() {
        // The account is "137" followed by nanoTime modulo 10^8 plus the counter, zero-padded to
        // eight digits; for example a remainder of 1234 with sNext 3 gives "13700001237".
        me = TestSupport.signIn(String.format("137%08d", (int) (System.nanoTime() % 100000000) + sNext++), "我自己");
    }

    /**
     * Creates a second user with the given nick, sex and position string (a space-separated
     * coordinate pair, or null), always with mylike 1, and returns the created user map.
     */
    static Map<String, Object> other(String nick, int sex, String position) {
        Map<String, Object> f = new HashMap<>();
        f.put("nick", nick);
        f.put("sex", sex);
        f.put("mylike", 1);
        f.put("position", position);
        return Users.create(f);
    }

    static long id(Map<String, Object> user) {
        // Unboxes the stored Long, so a map without "id" fails with a NullPointerException.
        return (Long) user.get("id");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call consumes one
     * started activity; if nothing was started, the dereference fails with a NullPointerException
     * rather than an assertion message.
     */
    static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aProfileWithoutAnAvatarOpensTheTappedPicture() {
        Map<String, Object> ta = other("没头像", 2, "116.41 39.91");
        // logoex is a "|"-separated list of picture paths, two here.
        ta.put("logoex", "/upload/slogo/a.jpg|/upload/slogo/b.jpg");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userId", id(ta)).putExtra("userName", "没头像")).setup().get();
        GridView grid = (GridView) info.findViewById(R.id.user_info_gridView);
        // The profile loads asynchronously, so the grid has no adapter until the reply arrives.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // Grid cell 2 is expected to open the viewer at picture 1, so the grid holds one cell
        // ahead of the logoex pictures; this assertion pins that offset.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.image_image).performClick();
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("intent_position", -1));
    }

    @Test
    public void profileShowsTheUserFollowsAndLeadsToTheirScreens() {
        Map<String, Object> ta = other("阿强", 1, "116.41 39.91");
        ta.put("age", 28);
        ta.put("signstr", "周末打球");
        // The tag field holds "|"-separated entries of the form number:name:number; two entries
        // here, matched by the two tag views checked below.
        ta.put("tag", "1:靠谱:2|3:技术好:1");
        // A session for the other user, so the posts below are made as that user rather than as
        // `me`.
        String hers = "SID=" + StubServer.openSession(id(ta));
        post("addTopicAPI", "name=周六约球&tag=篮球", hers);
        post("addTopicAPI", "name=球场见&tag=篮球", hers);
        // One group led by the other user plus one of mine that the user joins below gives the
        // group count of 2.
        GroupHandlers.create(id(ta), "阿强球队", "5", null, "", "", "");
        post("jionTeamAPI", "id=" + GroupHandlers.create(id(me), "东城球友", "5", null, "", "", "").id, hers);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userId", id(ta)).putExtra("userName", "阿强")).setup().get();
        TestSupport.waitFor(() -> text(info, R.id.user_info_sign).equals("周末打球"));
        assertEquals("男", text(info, R.id.user_info_sex));
        assertEquals("28", text(info, R.id.user_info_age));
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.user_info_tag_layout)).getChildCount());
        assertEquals("2", text(info, R.id.user_info_topic_count));
        assertEquals("2", text(info, R.id.user_info_group_count));

        // Following is expected to change the button text, add the user's id to my follows set and
        // raise the fan count from 0 to 1.
        info.findViewById(R.id.user_info_attention).performClick();
        TestSupport.waitFor(() -> text(info, R.id.user_info_attention).equals("已关注"));
        assertTrue(((Collection<?>) me.get("follows")).contains(id(ta)));
        assertEquals("1", text(info, R.id.user_info_fans_count));

        // Each screen is opened with its own extra key and type: "userid" as a String for
        // AddTagActivity, "userId" as a String for TagHistoryActivity, and long extras for the
        // fans and action screens.
        info.findViewById(R.id.user_info_add_tag).performClick();
        assertEquals(String.valueOf(id(ta)), next(info, AddTagActivity.class).getStringExtra("userid"));
        info.findViewById(R.id.user_info_tag_parent).performClick();
        assertEquals(String.valueOf(id(ta)), next(info, TagHistoryActivity.class).getStringExtra("userId"));
        info.findViewById(R.id.user_info_fans_lay).performClick();
        // Only the extra is checked here; the target class of the fans and action screens is not
        // asserted.
        assertEquals(id(ta), shadowOf(info).getNextStartedActivity().getLongExtra("userId", 0));
        info.findViewById(R.id.user_info_action_lay).performClick();
        assertEquals(id(ta), shadowOf(info).getNextStartedActivity().getLongExtra("userid", 0));
        info.findViewById(R.id.user_info_invite).performClick();
        assertEquals("阿强", shadowOf(info).getNextStartedActivity().getStringExtra("userName"));
        info.findViewById(R.id.user_info_chat).performClick();
        assertEquals("阿强", ((User) next(info, SingleChatActivity.class).getSerializableExtra("user")).getNick());
    }

    @Test
    public void tagsAUserWithOwnTagAndShowsWhoTagged() {
        Map<String, Object> ta = other("小美", 2, null);
        AddTagActivity add = Robolectric.buildActivity(AddTagActivity.class,
                new Intent().putExtra("userid", String.valueOf(id(ta)))).setup().get();
        ViewGroup chips = (ViewGroup) add.findViewById(R.id.add_tag_linear);
        // Waits until at least six tag chips have loaded from the server before counting them.
        TestSupport.waitFor(() -> chips.getChildCount() >= 6);
        int before = chips.getChildCount();
        // Selects the chip at index 1; it becomes the first entry of the user's tag string checked
        // below.
        chips.getChildAt(1).findViewById(R.id.tag_item_txt).performClick();

        // The add button opens a dialog whose text becomes a new custom chip, raising the chip
        // count by exactly one.
        add.findViewById(R.id.add_tag_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_tag_dialog_edt)).setText("跑得快");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestSupport.waitFor(() -> chips.getChildCount() == before + 1);
        // The menu button submits the chosen tags and finishes the screen.
        add.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(add::isFinishing);
        // Strips the leading "number:" of each entry, then the ":1" counts, then splits on "|";
        // for example "5:守时:1|9:跑得快:1" becomes [守时, 跑得快], which also shows that each tag was
        // counted once.
        assertEquals(Arrays.asList("守时", "跑得快"), Arrays.asList(((String) ta.get("tag")).replaceAll("\\d+:", "")
                .replace(":1", "").split("\\|")));

        TagHistoryActivity history = Robolectric.buildActivity(TagHistoryActivity.class,
                new Intent().putExtra("userId", String.valueOf(id(ta)))).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview_listview);
        // More than two rows means the tagger's row is present beside the list's other rows;
        // position 1 is expected to be `me`, who added the tags.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        list.performItemClick(null, 1, 1);
        Intent profile = next(history, UserInfoActivity.class);
        assertEquals(id(me), profile.getLongExtra("userId", 0));
    }

    @Test
    public void listsWhomIFollowAndUnfollows() {
        Map<String, Object> a = other("甲", 1, null);
        Map<String, Object> b = other("乙", 2, null);
        // A LinkedHashSet keeps the follow order, so the first followed user is expected in row 1.
        me.put("follows", new LinkedHashSet<>(Arrays.asList(id(a), id(b))));
        AttentiontActivity activity = Robolectric.buildActivity(AttentiontActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_listview);
        // Two followed users give four adapter rows, so the adapter holds two rows besides the
        // users; after unfollowing one the count drops to 3.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("甲", ((TextView) row.findViewById(R.id.attention_name)).getText().toString());
        row.findViewById(R.id.attention_cancelattention).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertFalse(((Collection<?>) me.get("follows")).contains(id(a)));
    }
    /** Sends a form to the backend replacement with the device's session, as another screen would. */
    static String post(String endpoint, String form) {
        // Uses the cookie the app stored after signing in, so the request acts as `me`.
        return post(endpoint, form, new SharedPrefeUtil(RuntimeEnvironment.getApplication()).getCookie());
    }

    static String post(String endpoint, String form, String cookie) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://api.sportsapp.example/" + endpoint).openConnection();
            // setDoOutput makes HttpURLConnection send a POST; the form is written as raw UTF-8
            // bytes without URL encoding.
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", cookie);
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // Reading the input stream performs the request; an error status makes getInputStream
            // throw, and any exception is turned into an AssertionError at the call site.
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The list of a pager's page once that page is shown. */
    static ListView list(FragmentActivity activity, int pager, int page, int list) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>";
        // null comes back until that page's fragment and view exist, so callers can poll.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(list);
    }

    /** The rows of a list under its header and footer views; 0 while it has none. */
    static int count(ListView list) {
        // The adapter must be a HeaderViewListAdapter, otherwise the cast throws; the count
        // excludes header and footer rows.
        return list == null || list.getAdapter() == null ? 0
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static NUser user(ListView list, int i) {
        // The index counts data rows only, unlike performItemClick positions, which include header
        // views.
        return (NUser) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
    }

    @Test
    public void discoverTabShowsBannersNearbyActionsAndHotTagsAndOpensTheirScreens() {
        TestSupport.placeMe(70.5, -48.5, null);
        // The counter makes the tag unique, so it appears in the hot tags only because of this
        // test's topic.
        String tag = "飞盘" + sNext;
        post("addTopicAPI", "name=周末一起玩&tag=" + tag);
        post("addActionAPIV2", "name=海边飞盘&stime=2035-05-01 10:00&place=海滩&position=70.51 -48.51&type=1");
        // Only the action near my placed position is expected in the discover list; this one, far
        // along the first coordinate, must be left out, hence the wait for a count of exactly 1.
        post("addActionAPIV2", "name=远处的活动&stime=2035-05-01 10:00&place=远处&position=100 -48.5&type=1");
        // Banner 0 with values 2 and 501, which the left banner tap below must pass on as "addint"
        // and "id".
        DiscoverHandlers.banner(0, "/upload/banner0.jpg", "春季联赛", 2, 501);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discover).performClick();
        // The discover tab's views exist only after the tab is tapped, so the wait also checks for
        // the list being present.
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_action) != null
                && ((ListView) main.findViewById(R.id.lv_action)).getAdapter().getCount() == 1);
        GridView tags = (GridView) main.findViewById(R.id.gv_hot_tag);
        ListView actions = (ListView) main.findViewById(R.id.lv_action);
        // The last hot-tag cell is the "所有" entry that opens the full tag list rather than a tag's
        // topics.
        assertEquals("所有", ((TextView) tags.getAdapter().getView(tags.getCount() - 1, null, tags)
                .findViewById(R.id.tv_tag)).getText());
        tags.performItemClick(null, tags.getCount() - 1, 0);
        next(main, AllTagActivity.class);
        // Collects the hot tags so the position of this test's tag can be found.
        List<String> hot = new ArrayList<>();
        for (int i = 0; i < tags.getCount(); i++) {
            hot.add((String) tags.getAdapter().getItem(i));
        }
        tags.performItemClick(null, hot.indexOf(tag), 0);
        assertEquals(tag, next(main, TagTopicListActivity.class).getStringExtra("tag"));

        main.findViewById(R.id.iv_banner_left).performClick();
        Intent top = next(main, DisconverTopActivity.class);
        assertEquals(2, top.getIntExtra("addint", 0));
        assertEquals(501, top.getIntExtra("id", 0));
        assertEquals("left", top.getStringExtra("ban"));
        // The action was posted with this device's session, and tapping it is expected to open
        // ActionInfoOwnerActivity.
        actions.performItemClick(null, 0, 0);
        next(main, ActionInfoOwnerActivity.class);
        main.findViewById(R.id.layout_near_user).performClick();
        next(main, NearActivity.class);
        main.findViewById(R.id.iv_search).performClick();
        next(main, SearchActivity.class);
    }

    @Test
    public void campaignPageChecksThePhoneThenJoins() {
        // A second sign-in with a non-phone account name replaces the one from signIn(); the
        // phone-verify dialog steps below rely on it being shown for this account.
        me = TestSupport.signIn("wx_" + System.nanoTime(), "微信用户");
        DiscoverHandlers.banner(1, "/upload/banner1.jpg", "<h1>城市马拉松</h1>", 2, 502);
        DisconverTopActivity top = Robolectric.buildActivity(DisconverTopActivity.class, new Intent()
                .putExtra("addint", 2).putExtra("id", 502).putExtra("ban", "right")).setup().get();
        String url = shadowOf((WebView) top.findViewById(R.id.disconver_top_web)).getLastLoadedUrl();
        // The page index in the loaded address matches the banner slot 1 created above.
        assertTrue(url.endsWith("AdvV2API?num=1"));
        try {
            // Fetches the loaded address directly to check that the server serves the banner's
            // HTML content.
            assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("城市马拉松"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding 10000000 to a remainder below 90000000 keeps eight digits; for example a
        // remainder of 12345 gives "13510012345".
        String mobile = "135" + (System.nanoTime() % 90000000 + 10000000L);
        ((EditText) dialog.findViewById(R.id.dialog_verify_mobile_edt)).setText(mobile);
        dialog.findViewById(R.id.dialog_verify_auth_btn).performClick();
        // The code request is asynchronous; the test reads the code the server issued for that
        // number.
        TestSupport.waitFor(() -> AccountHandlers.lastCode(mobile) != null);
        ((EditText) dialog.findViewById(R.id.dialog_verify_auth_edt)).setText(AccountHandlers.lastCode(mobile));
        dialog.findViewById(R.id.dialog_verify_check_btn).performClick();
        // Checking the code is expected to store the mobile on the locally saved account before
        // the done button is used.
        TestSupport.waitFor(() -> mobile.equals(LoginInfo.getInstance().getAccount(top).getMobile()));
        dialog.findViewById(R.id.dialog_verify_done_btn).performClick();
        assertEquals(mobile, me.get("mobile"));
        // Verifying the phone must leave the campaign page open, so joining can follow.
        assertFalse(top.isFinishing());

        top.findViewById(R.id.disconver_top_ok).performClick();
        // The "id" extra was put as an int, but ActionInfoActivity is expected to receive it as
        // the long "aId".
        assertEquals(502L, next(top, ActionInfoActivity.class).getLongExtra("aId", 0));
    }

    @Test
    public void peopleNearbyByDistanceFilteredBySex() {
        TestSupport.placeMe(75.0, -52.0, null);
        // Two users close to my placed position and one far along the first coordinate; only the
        // close two are expected on the first page, nearest first.
        other("近处的她", 2, "75.01 -52.0");
        other("稍远的他", 1, "75.2 -52.0");
        other("太远的人", 2, "110 -52.0");
        NearActivity near = Robolectric.buildActivity(NearActivity.class).setup().get();
        TestSupport.waitFor(() -> count(list(near, R.id.near_pager, 0, R.id.common_listview)) == 2);
        ListView list = list(near, R.id.near_pager, 0, R.id.common_listview);
        assertEquals("近处的她", user(list, 0).getNick());
        assertEquals("稍远的他", user(list, 1).getNick());

        // The menu opens a filter popup; choosing female and confirming should leave only the
        // female user.
        near.findViewById(R.id.near_menu).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.rb_female).performClick();
        filter.findViewById(R.id.tv_ok).performClick();
        // The same ListView is reused after filtering, so the page's view is expected to survive
        // the reload.
        TestSupport.waitFor(() -> count(list) == 1);
        // Position 2 is the first data row, since two header rows come ahead of it.
        list.performItemClick(null, 2, 0);
        assertEquals("近处的她", next(near, UserInfoActivity.class).getStringExtra("userName"));
    }

    @Test
    public void peopleNearbyComeBackAfterTheScreenTurns() {
        TestSupport.placeMe(20.0, 60.0, null);
        other("转屏的她", 2, "20.01 60.0");
        ActivityController<NearActivity> near = Robolectric.buildActivity(NearActivity.class).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // list is looked up again from near.get().
        near.recreate();
        TestSupport.waitFor(() -> count(list(near.get(), R.id.near_pager, 0, R.id.common_listview)) == 1);
        assertEquals("转屏的她", user(list(near.get(), R.id.near_pager, 0, R.id.common_listview), 0).getNick());
    }

    @Test
    public void searchesHotTopicsThenUsersByNick() {
        String tag = "攀岩" + sNext;
        post("addTopicAPI", "name=室内攀岩&tag=" + tag);
        post("addTopicAPI", "name=攀岩入门&tag=" + tag);
        other("岩壁高手" + sNext, 1, null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView hot = (GridView) search.findViewById(R.id.gv_hot_group);
        TestSupport.waitFor(() -> hot.getCount() > 0);
        int at = -1;
        for (int i = 0; i < hot.getCount(); i++) {
            // Keeps the last matching index, or -1 if the tag is absent.
            at = tag.equals(hot.getAdapter().getItem(i)) ? i : at;
        }
        hot.performItemClick(null, at, 0);
        TestSupport.waitFor(() -> count(list(search, R.id.viewPager, 0, R.id.listView)) == 2);
        // The group is created only after the topic search, so the group tab must query again when
        // selected to find it.
        GroupHandlers.create(id(me), tag + "俱乐部", "1", null, "北京", "", "");
        search.findViewById(R.id.rb_tab_group).performClick();
        TestSupport.waitFor(() -> count(list(search, R.id.viewPager, 1, R.id.listView)) == 1);

        ((EditText) search.findViewById(R.id.et_search)).setText("岩壁高手" + sNext);
        search.findViewById(R.id.rb_tab_user).performClick();
        // The search button runs the typed nick against the user tab chosen just before.
        search.findViewById(R.id.tv_search).performClick();
        TestSupport.waitFor(() -> count(list(search, R.id.viewPager, 2, R.id.listView)) == 1);
        ListView users = list(search, R.id.viewPager, 2, R.id.listView);
        // Position 2 again skips the two header rows to reach the single found user.
        users.performItemClick(null, 2, 0);
        assertEquals("岩壁高手" + sNext, next(search, UserInfoActivity.class).getStringExtra("userName"));
    }
}
