/*
 * Exercises the group activities under Robolectric against the Team records GroupHandlers keeps.
 * Each test signs in, sets a location with placeMe, seeds users and teams, builds an activity and
 * waits for its asynchronous loads. It then drives taps, popups and activity results, and checks
 * the started intents or the Team fields the screens changed. Helpers find lists by walking the
 * window's view tree and pick GroupTeam, Topic or NUser rows out of adapters. They tell the near
 * list from the hot list by whether rows carry a distance, and feed a generated JPEG back through
 * the photo picker's result.
 */
package com.calrafen.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.CreateGroupActivity;
import com.calrafen.disconver.activity.GroupActivity;
import com.calrafen.disconver.activity.GroupCreateFinishActivity;
import com.calrafen.disconver.activity.GroupInfoActivity;
import com.calrafen.disconver.activity.GroupItem;
import com.calrafen.disconver.activity.GroupManageActivity;
import com.calrafen.disconver.activity.GroupMenbersActivity;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.activity.GroupViewActivity;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.home.activity.AddActionActivity;
import com.calrafen.main.activity.RecommendGroupActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.activity.MyGroupActivity;
import com.calrafen.tools.SharedPrefeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GroupHandlers;
import server.GroupHandlers.Team;
import server.Users;

/** The group screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /**
     * Id of the user signed in before each test; tests compare it with Team.members.
     */
    private long me;

    @Before
    public void signIn() {
        // The account is "1390000" followed by nanoTime modulo 10000, not padded; placeMe then
        // sets a default location that several tests replace with their own.
        me = (Long) TestSupport.signIn("1390000" + (System.nanoTime() % 10000), "我自己").get("id");
        TestSupport.placeMe(116.4074, 39.9042, "4");
    }

    /**
     * Creates a user placed close to the default location with mylike 4 and returns only its id.
     */
    private static long other(String nick) {
        Map<String, Object> f = new HashMap<>();
        f.put("nick", nick);
        f.put("position", "116.41 39.905");
        f.put("mylike", 4);
        return (Long) Users.create(f).get("id");
    }

    @Test
    public void browsesNearAndHotGroupsFiltersBySportAndEntersAChat() {
        TestSupport.placeMe(87.6168, 43.8256, "4");
        long leader = other("群主");
        GroupHandlers.create(leader, "乌市羽毛球", "1", "87.62 43.826", "体育馆", "每周打球", "");
        GroupHandlers.create(leader, "乌市网球", "4", "87.68 43.82", "网球场", "", "");
        GroupHandlers.create(leader, "远方羽毛球", "1", "116.40 39.90", "北京", "", "");
        // Without this preference GroupActivity forwards to RecommendGroupActivity, as the
        // first-visit test shows, so it is set to keep the group list open.
        new SharedPrefeUtil(RuntimeEnvironment.getApplication()).setFirstInGroup();
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class, new Intent()).setup().get();
        // The near list must hold the two close groups, while the distant group must still reach
        // the hot list, which is not limited by distance.
        TestSupport.waitFor(() -> names(activity, true).size() == 2 && names(activity, false).contains("远方羽毛球"));
        assertEquals(Arrays.asList("乌市羽毛球", "乌市网球"), names(activity, true));

        activity.findViewById(R.id.group_sort_img).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) filter.findViewById(R.id.lv)).performItemClick(null, 1, 1);
        filter.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> names(activity, true).size() == 1);
        assertEquals("乌市网球", names(activity, true).get(0));

        ListView near = nearList(activity);
        // Position 2 is the single data row after two header rows; the chat screen receives that
        // row's GroupTeam.
        near.performItemClick(null, 2, 2);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calrafen.message.activity.GroupChatActivity", chat.getComponent().getClassName());
        assertEquals("乌市网球", ((GroupTeam) chat.getSerializableExtra("groupTeam")).getName());
    }

    @Test
    public void theNearTabStartsOverWhenTappedAfterLoadingMore() {
        TestSupport.placeMe(30.0, 10.0, "4");
        long leader = other("岛主");
        for (int i = 0; i < 25; i++) {
            // Twenty-five groups spaced 0.001 apart, enough for three pages of ten.
            GroupHandlers.create(leader, "海岛群" + i, "4", (30.0 + i * 0.001) + " 10.0", "海边", "", "");
        }
        new SharedPrefeUtil(RuntimeEnvironment.getApplication()).setFirstInGroup();
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class, new Intent()).setup().get();
        TestSupport.waitFor(() -> names(activity, true).size() == 10);
        ListView near = nearList(activity);
        // The adapter's last view is the load-more footer; tapping it appends the second page.
        near.getAdapter().getView(near.getAdapter().getCount() - 1, null, near).performClick();
        TestSupport.waitFor(() -> groupNames(near).size() == 20);
        // Tapping the near tab again must restart from page one rather than keep the twenty loaded
        // rows.
        activity.findViewById(R.id.group_near).performClick();
        TestSupport.waitFor(() -> groupNames(near).size() == 10);
        near.getAdapter().getView(near.getAdapter().getCount() - 1, null, near).performClick();
        // Waits for at least twenty and then asserts exactly twenty distinct names, so a restart
        // that kept old rows or repeated a page fails.
        TestSupport.waitFor(() -> groupNames(near).size() >= 20);
        assertEquals(20, groupNames(near).size());
        assertEquals(20, new HashSet<>(groupNames(near)).size());
    }

    @Test
    public void firstVisitJoinsTheChosenRecommendedGroupsThenOpensMain() {
        TestSupport.placeMe(0, 0, "4");
        Account account = LoginInfo.getInstance().getAccount(RuntimeEnvironment.getApplication());
        // The saved account's like value is set to the sporttype of the three teams below, which
        // the recommendations are expected to follow.
        account.setLike("126");
        LoginInfo.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
        long leader = other("台球群主");
        Team first = GroupHandlers.create(leader, "台球一", "126", "116.408 39.905", "一号馆", "", "");
        Team second = GroupHandlers.create(leader, "台球二", "126", "116.43 39.905", "二号馆", "", "");
        Team third = GroupHandlers.create(leader, "台球三", "126", "116.46 39.905", "三号馆", "", "");
        // Without setFirstInGroup the first visit forwards to RecommendGroupActivity and finishes
        // the group screen.
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent()).setup().get();
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(RecommendGroupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(groups.isFinishing());

        RecommendGroupActivity activity = Robolectric.buildActivity(RecommendGroupActivity.class, next).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.recommend_group_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("台球一", ((GroupTeam) list.getAdapter().getItem(0)).getName());
        // Taps the check views of rows 1 and 2; the joins expected afterwards are the first and
        // third teams, not the second.
        list.getAdapter().getView(1, null, list).findViewById(R.id.recommend_group_item_check).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.recommend_group_item_check).performClick();
        activity.findViewById(R.id.remmend_bottom_lay).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calrafen.main.activity.MainActivity", main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("is_my", false));
        // Joins are sent asynchronously after MainActivity is started, hence the wait.
        TestSupport.waitFor(() -> first.members.contains(me) && third.members.contains(me));
        assertFalse(second.members.contains(me));
    }

    @Test
    public void createsAGroupWithAPhotoThenInvitesSomeoneNearby() throws Exception {
        long neighbour = other("邻居球友");
        TestSupport.placeMe(0, 0, "4");
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(R.id.group_create_place)).setText("朝阳公园");
        ((EditText) activity.findViewById(R.id.group_create_info)).setText("周末一起打网球");
        activity.findViewById(R.id.menu).performClick();
        // An empty name is refused with a toast before any location or upload happens.
        assertEquals("名称必须为3-13个字", ShadowToast.getTextOfLatestToast());

        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.group_create_gridView);
        // Grid item 0 opens the photo popup; option 0 with a non-negative code feeds a picked
        // image back.
        grid.performItemClick(null, 0, 0);
        pick(activity, 0, 1);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.group_create_name)).setText("朝阳网球会");
        activity.findViewById(R.id.menu).performClick();
        // The first tap with a valid name only starts locating; a second tap after the success
        // toast performs the creation.
        assertEquals("正在获取当前位置...", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> "定位成功...".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.menu).performClick();
        Intent finish;
        // The photo picker's intent has no component and may still sit in the queue, so intents
        // are consumed until one names an activity.
        do { // the photo picker's intent may still come first
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            finish = shadowOf(activity).getNextStartedActivity();
        } while (finish.getComponent() == null);
        // The finish screen receives the new team's id as a String extra, used here to read the
        // stored Team.
        Team team = GroupHandlers.get(Long.parseLong(finish.getStringExtra("teamId")));
        assertEquals("朝阳网球会", team.name);
        assertEquals("4", team.sporttype);
        assertEquals(1, team.photos.size());
        assertEquals(Arrays.asList(me), team.members);

        GroupCreateFinishActivity invite = Robolectric.buildActivity(GroupCreateFinishActivity.class, finish).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.group_finish_listView);
        TestSupport.waitFor(() -> row(list, "邻居球友") >= 0);
        // Inviting a listed nearby user records that user's id and nick in the team's invited map.
        list.getAdapter().getView(row(list, "邻居球友"), null, list).findViewById(R.id.near_item_invite).performClick();
        TestSupport.waitFor(() -> team.invited.containsKey(neighbour));
        assertEquals("邻居球友", team.invited.get(neighbour));
    }

    @Test
    public void groupPageShowsInfoPhotosTopicsAndLetsAVisitorJoinPostAndChat() {
        long leader = other("球队队长");
        // Two photo paths, matching the two grid cells checked below.
        Team team = GroupHandlers.create(leader, "东城篮球", "32", "116.41 39.91", "东单", "东单球场每周六", "a.jpg|b.jpg");
        // Seeds a topic so the page has a topic to show before the visitor acts.
        GroupHandlers.topicPosted(topic(leader, team.id, "本周六几点？"));
        Intent open = new Intent().putExtra("aId", team.id);
        GroupNameActivity activity = Robolectric.buildActivity(GroupNameActivity.class, open).setup().get();
        ListView topics = (ListView) activity.findViewById(R.id.group_name_topic_listview);
        TestSupport.waitFor(() -> !topicNames(topics).isEmpty());
        assertEquals("东城篮球", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("东单球场每周六", ((TextView) activity.findViewById(R.id.group_name_xiangqing)).getText().toString());
        assertEquals(2, ((AdapterView<?>) activity.findViewById(R.id.group_name_gridView)).getAdapter().getCount());
        // A visitor who is not a member sees the join button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_name_add).getVisibility());

        activity.findViewById(R.id.group_name_add).performClick();
        // Joining reveals the member bar and adds `me` to the team's members.
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_bot_1).getVisibility() == View.VISIBLE);
        assertTrue(team.members.contains(me));

        activity.findViewById(R.id.group_name_createtopic).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calrafen.home.activity.AddTopicActivity", post.getComponent().getClassName());
        assertEquals(team.id, post.getLongExtra("id", 0));
        // The topic is registered on the server before the result arrives, so the reload on
        // RESULT_OK finds it, listed newest first.
        GroupHandlers.topicPosted(topic(me, team.id, "我也来"));
        shadowOf(activity).receiveResult(post, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> topicNames(topics).contains("我也来"));
        assertEquals(Arrays.asList("我也来", "本周六几点？"), topicNames(topics));

        // Marks chat as logged in and logs into EMChatManager with empty callbacks; the share tap
        // is checked only after the connection is up.
        new SharedPrefeUtil(activity).setLoinImStatus(true);
        com.easemob.chat.EMChatManager.getInstance().login(String.valueOf(me), "pwd", new com.easemob.EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        TestSupport.waitFor(() -> com.easemob.chat.EMChatManager.getInstance().isConnected());
        activity.findViewById(R.id.group_name_share_lay).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calrafen.message.activity.GroupChatActivity", chat.getComponent().getClassName());
        // The chat screen receives a GroupTeam carrying the team's hxchatid.
        assertEquals(team.hxchatid, ((GroupTeam) chat.getSerializableExtra("groupTeam")).getHxchatid());
    }

    @Test
    public void groupActionPostedWithoutAPhotoShowsOnReturn() {
        Team team = GroupHandlers.create(me, "西城足球", "4", "116.40 39.90", "球场", "", "");
        GroupNameActivity page = Robolectric.buildActivity(GroupNameActivity.class,
                new Intent().putExtra("aId", team.id)).setup().get();
        ListView topics = (ListView) page.findViewById(R.id.group_name_topic_listview);
        TestSupport.waitFor(() -> "西城足球".equals(((TextView) page.findViewById(R.id.title)).getText().toString()));
        page.findViewById(R.id.group_name_createaction).performClick();
        Intent form = shadowOf(page).getNextStartedActivity();
        AddActionActivity a = Robolectric.buildActivity(AddActionActivity.class, form).setup().get();
        ((EditText) a.findViewById(R.id.add_name)).setText("周日踢球");
        a.findViewById(R.id.create_action_start_time).performClick();
        // Answers the time picker with a date two days ahead (2 × 86400000 ms) at "09:00" in
        // "yyyy-MM-dd HH:mm" form.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("time", new SimpleDateFormat("yyyy-MM-dd").format(
                        new Date(System.currentTimeMillis() + 86400000L * 2)) + " 09:00"));
        a.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(a::isFinishing);
        // Hands the form's own result code and intent back to the group page, which is expected to
        // reload and list the new action.
        shadowOf(page).receiveResult(form, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        TestSupport.waitFor(() -> topicNames(topics).contains("周日踢球"));
    }

    @Test
    public void leaderEditsPlaceDetailsAndPhotosAndSeesTheMembers() {
        long member = other("队员小王");
        // The photo string has three entries; grid position 1 is expected to be p1.jpg.
        Team team = GroupHandlers.create(me, "我的跑团", "64", "116.41 39.91", "旧地点", "旧介绍", "l.jpg|p1.jpg|p2.jpg");
        team.members.add(member);
        GroupManageActivity activity = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent().putExtra("id", team.id)).setup().get();
        TextView place = (TextView) activity.findViewById(R.id.group_manage_place);
        TestSupport.waitFor(() -> "旧地点".equals(place.getText().toString()));

        activity.findViewById(R.id.group_manage_place_lay).performClick();
        // Each edit opens an input screen seeded with the current value in "content" and returning
        // the new text in "info".
        Intent input = shadowOf(activity).getNextStartedActivity();
        assertEquals("旧地点", input.getStringExtra("content"));
        shadowOf(activity).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("info", "奥森公园"));
        activity.findViewById(R.id.group_manage_xiangqing).performClick();
        input = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("info", "每晚夜跑"));
        ((AdapterView<?>) activity.findViewById(R.id.group_manage_gridView)).performItemClick(null, 1, 1);
        // Option 3 with code -1 removes the tapped photo without opening a picker, leaving l.jpg
        // and p2.jpg.
        pick(activity, 3, -1);
        activity.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("奥森公园", team.place);
        assertEquals("每晚夜跑", team.info);
        assertEquals(Arrays.asList("l.jpg", "p2.jpg"), team.photos);

        // The activity is already finishing, but its views still respond, so the members screen
        // can be opened from it.
        activity.findViewById(R.id.group_manage_menber).performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        GroupMenbersActivity list = Robolectric.buildActivity(GroupMenbersActivity.class, members).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.group_menber_listview);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals("队员小王", ((User) rows.getAdapter().getItem(1)).getNick());
        // Two rows: the leader and the added member, with the member at row 1.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void memberSeesGroupInfoAndLeavesTheGroup() {
        long leader = other("老队长");
        Team team = GroupHandlers.create(leader, "骑行俱乐部", "66", "116.41 39.91", "后海", "周日骑行", "c.jpg");
        team.members.add(me);
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("id", team.id)).setup().get();
        TextView nick = (TextView) activity.findViewById(R.id.group_manage_nick);
        TestSupport.waitFor(() -> "老队长".equals(nick.getText().toString()));
        // The count text includes the leader, so one member plus the leader shows 2.
        assertEquals("群成员（2人）", ((TextView) activity.findViewById(R.id.group_manage_groupcount)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_manage_logout).getVisibility());

        // Leaving is expected to go back to MainActivity and remove `me` from the team, leaving
        // only the leader.
        activity.findViewById(R.id.group_manage_logout).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.calrafen.main.activity.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(leader), team.members);
    }

    @Test
    public void myGroupsAndAnotherUsersGroupsAreListed() {
        long friend = other("好友");
        GroupHandlers.create(me, "我建的群", "1", "116.41 39.91", "", "", "");
        // The group `me` joined is listed in my groups; the friend's other group, which `me` did
        // not join, is not.
        GroupHandlers.create(friend, "好友的群", "2", "116.41 39.91", "", "", "").members.add(me);
        GroupHandlers.create(friend, "好友另一个群", "2", "116.41 39.91", "", "", "");

        MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class, new Intent()).setup().get();
        ListView myList = (ListView) mine.findViewById(R.id.my_group_listview);
        TestSupport.waitFor(() -> groupNames(myList).size() == 2);
        assertEquals(Arrays.asList("我建的群", "好友的群"), groupNames(myList));

        // The other user's page lists every group the friend leads, including the one `me` joined.
        GroupViewActivity theirs = Robolectric.buildActivity(GroupViewActivity.class,
                new Intent().putExtra(GroupViewActivity.INTENT_USER_ID, friend)).setup().get();
        ListView list = (ListView) theirs.findViewById(R.id.group_view_listview);
        TestSupport.waitFor(() -> groupNames(list).size() == 2);
        assertEquals(Arrays.asList("好友的群", "好友另一个群"), groupNames(list));

        // GroupItem shows the text passed in its "info" extra.
        GroupItem item = Robolectric.buildActivity(GroupItem.class, new Intent().putExtra("info", "群介绍文字")).setup().get();
        assertEquals("群介绍文字", ((TextView) item.findViewById(R.id.group_item_info)).getText().toString());
    }

    // ---- helpers ----

    /** Chooses an option of the photo popup; for the gallery (code 1) a picked image comes back. */
    private static void pick(Activity activity, int option, int requestCode) {
        // Chooses an option in the latest popup's list; a negative requestCode means no picker is
        // expected, so nothing is fed back.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.popu_list_listview)).performItemClick(null, option, option);
        if (requestCode < 0) {
            return;
        }
        try {
            // Writes a 16×16 JPEG to the cache directory, then answers the picker intent started
            // for a result with RESULT_OK and the file's Uri.
            File image = new File(activity.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
            FileOutputStream out = new FileOutputStream(image);
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a topic record in the shape topicPosted takes: type 2, no photos, and userinfo JSON
     * whose nick is the user id as text.
     */
    private static Map<String, Object> topic(long user, long teamId, String name) {
        Map<String, Object> t = new HashMap<>();
        // The id comes from nanoTime modulo 10^6 so topics posted in one test get different ids.
        t.put("id", System.nanoTime() % 1000000);
        t.put("type", 2);
        t.put("name", name);
        t.put("userid", user);
        t.put("teamid", teamId);
        t.put("createtime", System.currentTimeMillis());
        t.put("photos", "");
        t.put("see", "0");
        t.put("userinfo", "{\"nick\":\"" + user + "\"}");
        return t;
    }

    private static List<String> topicNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Skips rows that are not Topic entries, such as header or footer items.
            if (item instanceof com.calrafen.disconver.entity.Topic) {
                names.add(((com.calrafen.disconver.entity.Topic) item).getName());
            }
        }
        return names;
    }

    private static List<String> groupNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter gives an empty list, so waitFor can poll before the first load.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GroupTeam) {
                names.add(((GroupTeam) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    private static int row(ListView list, String nick) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Returns the first NUser row with that nick, or -1 so waitFor can poll until the row
            // appears.
            if (item instanceof com.calrafen.main.entity.NUser && nick.equals(((com.calrafen.main.entity.NUser) item).getNick())) {
                return i;
            }
        }
        return -1;
    }

    /** The group lists of the two tabs: the near tab's rows carry a distance, the hot tab's do not. */
    private static List<String> names(Activity activity, boolean near) {
        List<String> names = new ArrayList<>();
        for (ListView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            for (String name : groupNames(list)) {
                GroupTeam team = team(list, name);
                // A null distance counts as empty; for example a team with dist "0.3" goes to the
                // near list, and one with null or "" goes to the hot list.
                if (near == !"".equals(team.getDist() == null ? "" : team.getDist())) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static ListView nearList(Activity activity) {
        for (ListView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // Picks the first list whose first GroupTeam carries a non-empty distance; fails with
            // an AssertionError if there is none.
            if (!groupNames(list).isEmpty() && team(list, groupNames(list).get(0)).getDist() != null
                    && !team(list, groupNames(list).get(0)).getDist().isEmpty()) {
                return list;
            }
        }
        throw new AssertionError("no near list");
    }

    private static GroupTeam team(ListView list, String name) {
        // Returns the first GroupTeam with that name, or null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupTeam && name.equals(((GroupTeam) item).getName())) {
                return (GroupTeam) item;
            }
        }
        return null;
    }

    private static List<ListView> lists(View view, List<ListView> into) {
        // Depth-first walk that appends every ListView, nested ones included, to `into` in
        // view-tree order and returns it.
        if (view instanceof ListView) {
            into.add((ListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
