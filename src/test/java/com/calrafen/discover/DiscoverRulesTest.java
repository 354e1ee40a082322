/*
 * Checks the rules behind the discover screens: the tag selection limit and how retagging
 * recounts, follow counting, the two ranking lists on NearActivity, and search with an empty
 * keyword. signIn gives each user a unique phone number, while other users and server posts come
 * from the DiscoverScreensTest helpers. Several assertions read the user record maps those helpers
 * return, such as tag and friends. Tag tests go through AddTagActivity with tagScreen, chip and
 * save, each of which waits until the screen is ready or finishing.
 */
package com.calrafen.discover;

import static com.calrafen.discover.DiscoverScreensTest.count;
import static com.calrafen.discover.DiscoverScreensTest.id;
import static com.calrafen.discover.DiscoverScreensTest.list;
import static com.calrafen.discover.DiscoverScreensTest.other;
import static com.calrafen.discover.DiscoverScreensTest.post;
import static com.calrafen.discover.DiscoverScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.AddTagActivity;
import com.calrafen.disconver.activity.NearActivity;
import com.calrafen.disconver.activity.SearchActivity;
import com.calrafen.main.activity.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under the discover screens: tag limits and recounts, follows, rankings, empty search. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest {

    /**
     * Added to the phone suffix so that back-to-back sign-ins differ; a nanoTime ending in
     * 00001234 with sNext 3 gives 13600001237. The ranking test also appends it to nicks.
     */
    private static int sNext;

    private static Map<String, Object> signIn(String nick) {
        return TestSupport.signIn(String.format("136%08d", (int) (System.nanoTime() % 100000000) + sNext++), nick);
    }

    /**
     * Opens the tag screen for the target, whose id goes in as a string extra, and waits for at
     * least six chips, the number the limit test clicks.
     */
    private static AddTagActivity tagScreen(Map<String, Object> target) {
        AddTagActivity add = Robolectric.buildActivity(AddTagActivity.class,
                new Intent().putExtra("userid", String.valueOf(id(target)))).setup().get();
        TestSupport.waitFor(() -> ((ViewGroup) add.findViewById(R.id.add_tag_linear)).getChildCount() >= 6);
        return add;
    }

    /**
     * Returns the chip's text view itself, the view that gets clicked and whose background shows
     * the selected color; an unknown label fails the test with that label as the message.
     */
    private static View chip(AddTagActivity add, String name) {
        ViewGroup chips = (ViewGroup) add.findViewById(R.id.add_tag_linear);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView t = (TextView) chips.getChildAt(i).findViewById(R.id.tag_item_txt);
            if (name.equals(t.getText().toString())) {
                return t;
            }
        }
        throw new AssertionError(name);
    }

    private static void save(AddTagActivity add) {
        // The wait holds until the activity is finishing after the save click.
        add.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(add::isFinishing);
    }

    @Test
    public void atMostFiveTagsAndRetaggingReplacesTheEarlierOnes() {
        Map<String, Object> target = other("被评价的人", 1, null);
        signIn("甲");
        AddTagActivity add = tagScreen(target);
        // The sixth pick, 体力好, trips the five-tag limit and stays unselected; the three clicks
        // after the toast deselect 幽默, 技术好 and 热情, so the save keeps 靠谱 and 守时.
        for (String name : new String[] { "靠谱", "守时", "技术好", "热情", "幽默", "体力好" }) {
            chip(add, name).performClick();
        }
        assertEquals("亲，最多只能选五个哦!", ShadowToast.getTextOfLatestToast());
        chip(add, "幽默").performClick();
        chip(add, "技术好").performClick();
        chip(add, "热情").performClick();
        save(add);

        // A second tagger picks only 靠谱, which raises its count to 2 while 守时 stays at 1; entries
        // are joined by | with the count last.
        signIn("乙");
        AddTagActivity second = tagScreen(target);
        chip(second, "靠谱").performClick();
        save(second);
        assertEquals("1:靠谱:2|2:守时:1", target.get("tag"));

        // Reopening as the same tagger shows 靠谱 preselected in 0xffe2ae6d; deselecting it and
        // picking 热情 replaces that tagger's earlier vote, so 靠谱 drops back to 1 and 热情 is added
        // with 1.
        second = tagScreen(target);
        assertEquals(0xffe2ae6d, ((ColorDrawable) chip(second, "靠谱").getBackground()).getColor());
        chip(second, "靠谱").performClick();
        chip(second, "热情").performClick();
        save(second);
        assertEquals("1:靠谱:1|2:守时:1|4:热情:1", target.get("tag"));
    }

    @Test
    public void followingCountsOnceAndOwnProfileOffersNoFollow() {
        Map<String, Object> me = signIn("关注者");
        Map<String, Object> ta = other("被关注者", 2, null);
        // Following twice counts once and following myself is refused; unfollowing twice stops at
        // zero.
        post("addFriendAPI", "userid=" + id(ta));
        post("addFriendAPI", "userid=" + id(ta));
        assertEquals(1, ta.get("friends"));
        assertTrue(post("addFriendAPI", "userid=" + id(me)).contains("\"success\":false"));
        post("cancelFriendAPI", "userid=" + id(ta));
        post("cancelFriendAPI", "userid=" + id(ta));
        assertEquals(0, ta.get("friends"));

        // On my own profile the bottom bar, which holds the follow action, is hidden.
        UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userId", id(me))).setup().get();
        TestSupport.waitFor(() -> "关注者".equals(((TextView) own.findViewById(R.id.user_info_nick)).getText().toString()));
        assertEquals(View.GONE, own.findViewById(R.id.user_info_bottom).getVisibility());
    }

    @Test
    public void expertsRankByVitalityAndTodaysPopularByAttentionReceivedToday() {
        // The viewer's percent of 898 is below the other two (900 and 899), which sets the
        // hot-list order traced below.
        signIn("看客").put("percent", 898);
        TestSupport.placeMe(30.0, 10.0, null);
        Map<String, Object> star = other("红人" + sNext, 1, null);
        Map<String, Object> quiet = other("新人" + sNext, 1, null);
        star.put("percent", 900);
        quiet.put("percent", 899);
        // Both get one view, but only 红人 also gets a follow, which puts it first in today's list
        // on page 1; the hot list on page 2 follows percent.
        post("userNewViewAPI", "userid=" + id(star));
        post("addFriendAPI", "userid=" + id(star));
        post("userNewViewAPI", "userid=" + id(quiet));

        NearActivity near = Robolectric.buildActivity(NearActivity.class).setup().get();
        TestSupport.waitFor(() -> count(list(near, R.id.near_pager, 1, R.id.common_listview)) > 0
                && count(list(near, R.id.near_pager, 2, R.id.common_listview)) > 0);
        List<String> today = nicks(list(near, R.id.near_pager, 1, R.id.common_listview));
        List<String> hot = nicks(list(near, R.id.near_pager, 2, R.id.common_listview));
        assertTrue(today.indexOf("红人" + sNext) >= 0 && today.indexOf("红人" + sNext) < today.indexOf("新人" + sNext));
        assertTrue(hot.indexOf("红人" + sNext) >= 0 && hot.indexOf("红人" + sNext) < hot.indexOf("新人" + sNext));

        // each list leads with my own entry and rank; the others show theirs
        ListView todayList = list(near, R.id.near_pager, 1, R.id.common_listview);
        ListView hotList = list(near, R.id.near_pager, 2, R.id.common_listview);
        assertEquals("看客", today.get(0));
        // My own entry leads each list; in today's list it shows the text >200 instead of a
        // number.
        assertEquals(">200", rank(todayList, 0));
        int starToday = Integer.parseInt(rank(todayList, today.indexOf("红人" + sNext)));
        assertTrue(starToday > 0 && starToday < Integer.parseInt(rank(todayList, today.indexOf("新人" + sNext))));
        assertEquals("看客", hot.get(0));
        int starHot = Integer.parseInt(rank(hotList, hot.indexOf("红人" + sNext)));
        // Hot-list ranks are consecutive by percent: 红人 first, then 新人 one higher, then me (row 0)
        // two higher.
        assertEquals(String.valueOf(starHot + 1), rank(hotList, hot.indexOf("新人" + sNext)));
        assertEquals(String.valueOf(starHot + 2), rank(hotList, 0));
    }

    private static String rank(ListView list, int i) {
        // Asks the adapter for a fresh row, offset past the header views, so ranks can be read
        // from rows that are not on screen.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((TextView) row.findViewById(R.id.near_hot_item_num)).getText().toString();
    }

    private static List<String> nicks(ListView list) {
        List<String> nicks = new ArrayList<>();
        // Keeps adapter order, so indexOf on the result gives each nick's display position.
        for (int i = 0; i < count(list); i++) {
            nicks.add(user(list, i).getNick());
        }
        return nicks;
    }

    @Test
    public void emptyKeywordOnlyAsksForText() {
        signIn("搜索者");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Searching with no keyword only shows the prompt toast, and the search type radio group
        // stays visible.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rg_search).getVisibility());
    }
}
