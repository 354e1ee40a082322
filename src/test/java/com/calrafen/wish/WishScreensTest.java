/*
 * Drives the wish screens under Robolectric against the stub backend: the list tab of MainActivity
 * with its sex filter and hot tags, the wish detail dialog, posting through AddWish with
 * DreamActivity as place picker, the map in WishMapActivity with WishSortActivity as filter, and
 * quick matching in MakePairActivity. Each test signs in a new user, sets the device location with
 * TestSupport.placeMe, and writes other users and their wishes straight into Users and
 * WishHandlers. It then builds the screen and polls with TestSupport.waitFor, because the screens
 * load asynchronously. user and wish are package-private so WishRulesTest can seed data too.
 */
package com.calrafen.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.User;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.view.AutoTextView;
import com.calrafen.wish.activity.AddWish;
import com.calrafen.wish.activity.DreamActivity;
import com.calrafen.wish.activity.MakePairActivity;
import com.calrafen.wish.activity.WishMapActivity;
import com.calrafen.wish.activity.WishSortActivity;
import com.calrafen.wish.entity.MakePairItem;
import com.calrafen.wish.entity.WishDetail;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WishHandlers;
import server.Users;

/** The wishes tab and its screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WishScreensTest {

    /**
     * Id of the user signed in for the current test; the posting and quick-match tests read or
     * write this user's wish.
     */
    private long me;

    @Before
    public void signIn() {
        // nanoTime % 10000 adds up to four digits to the phone number, so each test usually signs
        // in as a new account with no wish of its own.
        me = (Long) TestSupport.signIn("1380000" + (System.nanoTime() % 10000), "我自己").get("id");
    }

    /**
     * Creates the user directly in the stub backend and returns its id; the tests use 1 and 2 for
     * sex, 2 being the one the female filter keeps, and the age is always 24.
     */
    static long user(String nick, int sex) {
        Map<String, Object> f = new HashMap<>();
        f.put("nick", nick);
        f.put("sex", sex);
        f.put("age", 24);
        return (Long) Users.create(f).get("id");
    }

    /**
     * Longitude comes before latitude, as in the stored position: wish(u, 90.01, 41.0, ...) stores
     * "90.01 41.0". The place is always 球场; week is a comma list of days 1 to 7 or "-1" for any
     * day, and tag is empty or several tags joined by "|".
     */
    static void wish(long user, double lnt, double lat, String week, String sport, String tag) {
        Map<String, String> p = new HashMap<>();
        p.put("place", "球场");
        p.put("position", lnt + " " + lat);
        p.put("weekstr", week);
        p.put("sporttype", sport);
        p.put("tag", tag);
        WishHandlers.addWish(user, p);
    }

    /**
     * Counts only WishDetail items, so list rows that are not wishes are ignored.
     */
    private static List<String> shown(Activity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof WishDetail) {
                names.add(((WishDetail) adapter.getItem(i)).getUname());
            }
        }
        return names;
    }

    private static MainActivity main() {
        new SharedPrefeUtil(RuntimeEnvironment.getApplication()).setKeyFirstInWishList();
        // setup() runs the whole create, start and resume lifecycle, so the first wish load is
        // already under way when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstTabListsNearbyWishesFiltersBySexAndReloadsOn1003() {
        TestSupport.placeMe(90.0, 41.0, "1");
        // At latitude 41, 0.01 degrees of longitude is about 0.84 km and 0.05 about 4.2 km, while
        // 远方 at 92.0 is about 168 km away and is expected to stay out of the default radius.
        wish(user("阿男", 1), 90.01, 41.0, "6,7", "1", "");
        wish(user("阿女", 2), 90.05, 41.0, "-1", "4", "");
        wish(user("远方", 2), 92.0, 41.0, "-1", "4", "");
        MainActivity main = main();
        TestSupport.waitFor(() -> shown(main).size() == 2);
        assertEquals(Arrays.asList("阿男", "阿女"), shown(main));

        main.findViewById(R.id.wish_list_sort_img).performClick();
        // The sort button opens a PopupWindow rather than an activity, so its content is taken
        // from the latest popup Robolectric recorded.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioGroup) filter.findViewById(R.id.rg_sex)).check(R.id.rb_female);
        filter.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> shown(main).equals(Arrays.asList("阿女")));

        // 新来的 at about 1.7 km sorts ahead of 阿女 at 4.2 km.
        wish(user("新来的", 2), 90.02, 41.0, "3", "1", "");
        // Message 1003 reloads the list; 阿男 stays out afterwards, so the female filter survives
        // the reload.
        main.getHandler().sendEmptyMessage(1003);
        TestSupport.waitFor(() -> shown(main).size() == 2);
        assertEquals(Arrays.asList("新来的", "阿女"), shown(main));
    }

    @Test
    public void hotTagsRollByAndOpenTheTagsTopics() {
        TestSupport.placeMe(90.0, 43.0, "1");
        for (int i = 0; i < 3; i++) {
            wish(user("飞盘" + i, 1), 90.0, 43.0, "-1", "1", "飞盘夜场|夜骑团");
        }
        wish(user("只飞盘", 1), 90.0, 43.0, "-1", "1", "飞盘夜场");
        MainActivity main = main();
        AutoTextView hot = (AutoTextView) main.findViewById(R.id.top_tv);
        TestSupport.waitFor(() -> hot.getText().toString().startsWith("今日热聊：#飞盘夜场# 4人在约"));
        // Moves the main looper's clock on five seconds so the rolling text switches to the next
        // tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("今日热聊：#夜骑团# 3人在约", hot.getText().toString());

        // The click opens the topics of the tag being shown now, not of the first one.
        hot.performClick();
        Intent topics = shadowOf(main).getNextStartedActivity();
        assertEquals(TagTopicListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("夜骑团", topics.getStringExtra("tag"));
    }

    @Test
    public void wishDetailLeadsToProfileAndPrivateChat() {
        TestSupport.placeMe(90.0, 45.0, "1");
        wish(user("近的", 1), 90.0, 45.0, "-1", "1", "");
        long far = user("稍远", 2);
        // 0.1 degrees east at latitude 45 is about 7.9 km, so 稍远 sorts after 近的.
        wish(far, 90.1, 45.0, "-1", "1", "新手求带");
        MainActivity main = main();
        TestSupport.waitFor(() -> shown(main).size() == 2);

        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View card = dialog.getWindow().getDecorView();
        assertEquals("稍远", text(card, R.id.wish_dialog_name_txt));
        // "-1" turns into the every-day wording, and the tag is wrapped in # at the end.
        assertEquals("每天想去球场运动#新手求带#", text(card, R.id.wish_dialog_detail_txt));
        card.findViewById(R.id.wish_dialog_logo).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Long.valueOf(far), profile.getSerializableExtra("userId"));

        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.wish_dialog_chat_btn).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets a whole User object, not just an id.
        assertEquals(far, ((User) chat.getSerializableExtra("user")).getUserid());
        assertEquals("稍远", ((User) chat.getSerializableExtra("user")).getNick());
    }

    @Test
    public void postsAWishWithAPickedPlaceAndTagThenReplacesIt() {
        TestSupport.placeMe(121.4456, 31.1896, "1");
        AddWish add = Robolectric.buildActivity(AddWish.class, new Intent()).setup().get();
        ViewGroup tags = (ViewGroup) add.findViewById(R.id.fl_tag_add_wish);
        // Waits for both asynchronous loads: the tag chips, the first child being the add-tag
        // button, and the place name filled in from the device location.
        TestSupport.waitFor(() -> tags.getChildCount() > 1 && text(add.getWindow().getDecorView(), R.id.wish_add_place).length() > 0);
        add.findViewById(R.id.wish_sort_week_img_1).performClick(); // the failed myDreamAPI left the whole week
        add.findViewById(R.id.wish_sort_week_img_6).performClick();

        add.findViewById(R.id.wish_add_place_lay).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(DreamActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric only records started activities, so the picker is built by hand from the
        // recorded intent.
        DreamActivity dream = Robolectric.buildActivity(DreamActivity.class, pick).setup().get();
        ListView places = (ListView) dream.findViewById(R.id.map_listview);
        TestSupport.waitFor(() -> places.getCount() > 0);
        // Before any search, the picker lists places near the device location.
        assertEquals("上海体育场", ((com.baidu.mapapi.search.core.PoiInfo) places.getItemAtPosition(0)).name);
        ((EditText) dream.findViewById(R.id.map_edit)).setText("体育馆");
        dream.findViewById(R.id.map_select).performClick();
        TestSupport.waitFor(() -> places.getCount() == 2);
        places.performItemClick(null, 1, 1);
        assertTrue(dream.isFinishing());
        Intent place = shadowOf(dream).getResultIntent();
        assertEquals("卢湾体育馆", place.getStringExtra("name"));
        // Robolectric does not pass results between activities built separately, so the picker's
        // result is delivered by hand along with the original request intent.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, place);
        assertEquals("卢湾体育馆", text(add.getWindow().getDecorView(), R.id.wish_add_place));

        // Chips are found by their shown text, which wraps the tag in #; the stored tag carries no
        // #.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tags.getChildAt(i) instanceof CheckBox && "#周末有空#".equals(((CheckBox) tags.getChildAt(i)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        add.findViewById(R.id.wish_add_map_sort_ok).performClick();
        TestSupport.waitFor(add::isFinishing);
        Map<String, Object> kept = WishHandlers.wishOf(me);
        assertEquals("卢湾体育馆", kept.get("place"));
        // The stored position is the picked place's coordinates, not the device's.
        assertEquals("121.474533 31.209585", kept.get("position"));
        assertEquals("1,6", kept.get("weekstr"));
        assertEquals("1", kept.get("sporttype"));
        assertEquals("周末有空", kept.get("tag"));

        AddWish again = Robolectric.buildActivity(AddWish.class, new Intent()).setup().get();
        ImageView saturday = (ImageView) again.findViewById(R.id.wish_sort_week_img_6);
        // The new screen restores the stored wish: Saturday's icon turning into its pressed
        // drawable shows the saved days came back before Sunday is added.
        TestSupport.waitFor(() -> shadowOf(saturday.getDrawable()).getCreatedFromResId() == R.drawable.week_6_pressed
                && text(again.getWindow().getDecorView(), R.id.wish_add_place).length() > 0);
        again.findViewById(R.id.wish_sort_week_img_7).performClick();
        ((ViewGroup) again.findViewById(R.id.fl_tag_add_wish)).getChildAt(0).performClick();
        View tagDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) tagDialog.findViewById(R.id.add_tag_dialog_edt)).setText("跑");
        tagDialog.findViewById(R.id.dialog_ok).performClick();
        // A one-character tag is refused with a toast asking for 2 to 10 characters.
        assertEquals("请输入2-10个字哦！", ShadowToast.getTextOfLatestToast());
        ((EditText) tagDialog.findViewById(R.id.add_tag_dialog_edt)).setText("夜跑搭子");
        tagDialog.findViewById(R.id.dialog_ok).performClick();
        // The new tag is inserted as the first chip, and it alone is saved, taking the place of
        // 周末有空.
        assertEquals("#夜跑搭子#", ((TextView) ((ViewGroup) again.findViewById(R.id.fl_tag_add_wish)).getChildAt(0)).getText().toString());
        again.findViewById(R.id.wish_add_map_sort_ok).performClick();
        TestSupport.waitFor(again::isFinishing);
        // Days 1 and 6 restored plus Sunday give "1,6,7", and the new post takes the place of the
        // earlier wish.
        assertEquals("1,6,7", WishHandlers.wishOf(me).get("weekstr"));
        assertEquals("夜跑搭子", WishHandlers.wishOf(me).get("tag"));
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(WishMapActivity map) throws Exception {
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.wish_map)).getMap();
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        List<Marker> markers = new ArrayList<>();
        for (Object o : new ArrayList<>((List<Object>) f.get(baiduMap))) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    @Test
    public void mapGroupsNearbyWishesOpensTheirPagesAndFilters() throws Exception {
        TestSupport.placeMe(100.0, 30.0, "1");
        long a = user("甲", 1);
        wish(a, 100.0, 30.0, "-1", "1", "");
        // At latitude 30, 0.0005 degrees is about 48 m from 甲, close enough to be expected to
        // share one marker, while 丙 about 1.9 km away gets its own.
        wish(user("乙", 2), 100.0005, 30.0, "-1", "1", "");
        wish(user("丙", 2), 100.02, 30.0, "-1", "1", "");
        WishMapActivity map = Robolectric.buildActivity(WishMapActivity.class, new Intent()).setup().get();
        // The lambda cannot throw a checked exception, so a reflection failure is rethrown as
        // AssertionError.
        TestSupport.waitFor(() -> {
            try {
                return markers(map).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Marker group = null;
        for (Marker m : markers(map)) {
            // The group marker is expected at 甲's exact spot.
            if (m.getPosition().longitude == 100.0) {
                group = m;
            }
        }
        // The map stub never sends taps to its marker listener, so the activity's handler is
        // called directly.
        map.onMarkerClick(group);
        Dialog pages = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager lays out its pages only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        View first = pager.getChildAt(0);
        assertEquals("甲", text(first, R.id.wish_dialog_name_txt));
        first.findViewById(R.id.wish_dialog_logo).performClick();
        Intent profile = shadowOf(map).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Long.valueOf(a), profile.getSerializableExtra("userId"));

        map.findViewById(R.id.wish_map_sort).performClick();
        Intent sortIntent = shadowOf(map).getNextStartedActivity();
        WishSortActivity sort = Robolectric.buildActivity(WishSortActivity.class, sortIntent).setup().get();
        sort.findViewById(R.id.wish_sort_sex_female_img).performClick();
        sort.findViewById(R.id.wish_map_sort_ok).performClick();
        assertEquals("2", shadowOf(sort).getResultIntent().getStringExtra("sex"));
        shadowOf(map).receiveResult(sortIntent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        // With only women kept, 乙 and 丙 each get a marker and nothing is left at 甲's longitude
        // 100.0.
        TestSupport.waitFor(() -> {
            try {
                return markers(map).size() == 2 && markers(map).get(0).getPosition().longitude != 100.0
                        && markers(map).get(1).getPosition().longitude != 100.0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void quickMatchOpensAChatWithTheNearestLikeMindedPerson() {
        TestSupport.placeMe(95.0, 35.0, "1");
        wish(me, 95.0, 35.0, "6,7", "1", "");
        // 不同天 shares no day and 不同项目 plays another sport, so both are passed over though they are
        // closest (about 91 m). 球友 shares day 7 and sport 1 at about 0.9 km, and 更远的, which also
        // fits, is about 18 km out.
        wish(user("不同天", 1), 95.001, 35.0, "1", "1", "");
        wish(user("不同项目", 1), 95.001, 35.0, "7", "4", "");
        long mate = user("球友", 2);
        Users.byId(mate).put("logo", "/upload/slogo/mate.jpg");
        wish(mate, 95.01, 35.0, "7", "1", "");
        wish(user("更远的", 2), 95.2, 35.0, "6", "1", "");
        MakePairActivity pair = Robolectric.buildActivity(MakePairActivity.class, new Intent()).setup().get();
        TestSupport.waitFor(pair::isFinishing);
        Intent chat = shadowOf(pair).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(mate), chat.getStringExtra("userId"));
        MakePairItem item = (MakePairItem) chat.getSerializableExtra("pairItem");
        assertEquals(mate, item.userid);
        assertEquals(2, item.sex);
        // The info comes from the mate's wish, whose only day is 7.
        assertEquals("周日想去球场运动", item.info);

        Intent login = new Intent(RuntimeEnvironment.getApplication(), YYDService.class).setAction(YYDService.ACTION_LOGIN_IM);
        // Starting the service with the IM login action connects the chat client, which the chat
        // screen needs before it shows messages.
        Robolectric.buildService(YYDService.class, login).create().startCommand(0, 1);
        TestSupport.waitFor(() -> EMChatManager.getInstance().isConnected());
        SingleChatActivity single = Robolectric.buildActivity(SingleChatActivity.class, chat).setup().get();
        ListView messages = (ListView) single.findViewById(R.id.lv_messsage);
        // The opened chat is expected to hold two messages, the first carrying the match's info as
        // an attribute.
        TestSupport.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals("周日想去球场运动", ((EMMessage) messages.getAdapter().getItem(0)).getStringAttribute("info", ""));
    }

    @Test
    public void quickMatchWithoutAWishOfMyOwnAsksForOneAndCanRetry() {
        TestSupport.placeMe(95.0, 37.0, "1");
        wish(user("有人", 1), 95.0, 37.0, "-1", "1", "");
        MakePairActivity pair = Robolectric.buildActivity(MakePairActivity.class, new Intent()).setup().get();
        // Without a wish of one's own, the screen stays open and shows a retry button instead of
        // starting a chat.
        TestSupport.waitFor(() -> pair.findViewById(R.id.make_pair_retry).getVisibility() == View.VISIBLE);
        assertEquals("先发一条运动心声，才能帮你约到人哦", text(pair.getWindow().getDecorView(), R.id.make_pair_status));
        assertNull(shadowOf(pair).getNextStartedActivity());

        // Once a wish exists, 有人's "-1" shares its day 2, so retrying finds a match.
        wish(me, 95.0, 37.0, "2", "1", "");
        pair.findViewById(R.id.make_pair_retry).performClick();
        TestSupport.waitFor(pair::isFinishing);
        assertEquals(SingleChatActivity.class.getName(), shadowOf(pair).getNextStartedActivity().getComponent().getClassName());
    }
}
