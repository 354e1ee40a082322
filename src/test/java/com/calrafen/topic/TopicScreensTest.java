/*
 * Drives the topic, tag, comment, vote and picture activities under Robolectric against the HTTP
 * API the app talks to, checking both the screens and the server's stored state. Before each test
 * a new phone number is signed in and the saved account gets a location and sport "4". The helpers
 * post form data with that session's cookie, read JSON answers, and count or build list rows
 * beside headers and footers. Tests create their data through `call`/`post`, start an activity,
 * wait with `TestSupport.waitFor` for asynchronous loads, act on views, then read the result back
 * from the server.
 */
package com.calrafen.topic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.AddVoteActivity;
import com.calrafen.disconver.activity.AllTagActivity;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.disconver.activity.TopicListActivity;
import com.calrafen.disconver.activity.UserTopicActivity;
import com.calrafen.disconver.activity.VoteInfoActivity;
import com.calrafen.disconver.activity.VoteUserActivity;
import com.calrafen.disconver.entity.VoteInfo;
import com.calrafen.home.activity.AddTopicActivity;
import com.calrafen.home.activity.AddTopicGroupActivity;
import com.calrafen.home.activity.SortTopicActivity;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.main.activity.GifViewerActivity;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.activity.InputActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.Image;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.activity.MyTopicActivity;
import com.calrafen.tools.SharedPrefeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.GroupHandlers;

/** The topic and vote screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {

    /**
     * Id of the account signed in for the current test; topics, likes and group owners are checked
     * against it.
     */
    private long me;

    @Before
    public void signIn() {
        // The phone number varies with the clock, so repeated runs tend to sign in as new accounts
        // whose topic lists start empty.
        me = (Long) TestSupport.signIn("1370000" + (System.nanoTime() % 10000), "话题达人").get("id");
        Account account = LoginInfo.getInstance().getAccount(RuntimeEnvironment.getApplication());
        // The stored longitude/latitude and sport "4" set here feed the screens; posts also use
        // sport type "4", so the topic form's hot tags match them.
        account.setLnt(116.40);
        account.setLat(39.90);
        account.setLike("4");
        // The account must be saved back, or the screens would read the copy without these fields.
        LoginInfo.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    // ---- helpers -------------------------------------------------------------------------

    /** Calls the backend replacement as the signed-in device does; the answer as JSON. */
    private static JSONObject call(String path, String... kv) throws Exception {
        // Keys and values alternate in `kv`; a trailing key without a value is dropped because the
        // loop needs `i + 1 < kv.length`.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Only values are URL-encoded, so keys must already be plain form names; pairs after
            // the first are joined with '&'.
            form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + path).openConnection();
        // The session cookie saved at sign-in is sent on every call; clearing it (last test) makes
        // the calls anonymous.
        c.setRequestProperty("Cookie", new SharedPrefeUtil(RuntimeEnvironment.getApplication()).getCookie());
        // Requesting output turns every call into a POST, even with no pairs; paths with "?..."
        // carry their parameters in the URL and send an empty body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The whole body is read and parsed as one JSON object, with "success", "code" and
        // "result" read by callers.
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    private static String texts(View v) {
        // EditText is a TextView, so typed text counts too; other views add an empty string.
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        // Children are visited depth-first, each preceded by '|', so a substring search such as
        // "100.0%" finds text anywhere in the tree.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append('|').append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until `read` returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static long post(String text, String tag) throws Exception {
        // Posts a plain topic with no group (teamid -1), type "2", the given tag and a fixed "lng
        // lat" location; "result" carries the new id as a string.
        return Long.parseLong(call("addTopicAPI", "name", text, "tag", tag, "teamid", "-1", "sporttype", "4",
                "addtext", "116.41 39.91", "photos", "", "type", "2").getString("result"));
    }

    private static long postVote(String title, String options, String answer) throws Exception {
        // Options use the "n:text|n:text" form also seen in the server checks below.
        return Long.parseLong(call("addTopicVoteAPI", "name", title, "voteinfo", options, "answer", answer,
                "sporttype", "4", "addtext", "116.41 39.91", "photos", "").getString("result"));
    }

    private static JSONObject topic(long id) throws Exception {
        // Reads the stored topic, including its counts (zan, comment, jionnum) and serialized
        // voteinfo.
        return call("topic/" + id).getJSONObject("result").getJSONObject("topic");
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, so views and first loads are in place when this
        // returns.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static View row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        // Data rows are indexed after the headers; a null convertView builds a fresh row view from
        // the adapter's current item.
        return adapter.getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static int rows(ListView list) {
        // Returns 0 while no adapter is set, so waitFor conditions can poll it before the first
        // load arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    // ---- topic list ----------------------------------------------------------------------

    @Test
    public void topicListShowsHotTagsAndNewestAndLikesFromTheList() throws Exception {
        // Two topics, only the first tagged, so the hot tag strip and the newest tab both have
        // something to show.
        long old = post("周末一起跑步吧", "晨跑");
        post("新开的羽毛球馆不错", "");
        TopicListActivity a = start(TopicListActivity.class, new Intent().putExtra("from_discover", true));
        ViewPager pager = (ViewPager) a.findViewById(R.id.my_action_pager);
        final ListView hot = (ListView) pager.getChildAt(0).findViewById(R.id.common_listview);
        final ListView newest = (ListView) pager.getChildAt(1).findViewById(R.id.common_listview);
        // Both pager pages load separately, so each must reach two rows before rows are read.
        TestSupport.waitFor(() -> rows(hot) >= 2 && rows(newest) >= 2);
        // The tag strip is the last list header, at index headerCount - 1, outside the data rows.
        View tags = hot.getAdapter().getView(hot.getHeaderViewsCount() - 1, null, hot);
        assertEquals("#晨跑#", text(tags.findViewById(R.id.topic_tag0)));
        // Newest first: the second post leads the list.
        assertTrue(text(row(newest, 0).findViewById(R.id.topic_item_name)).contains("新开的羽毛球馆不错"));
        View oldRow = null;
        // The older topic's position is not fixed, so every row is scanned and the last match
        // kept.
        for (int i = 0; i < rows(newest); i++) {
            if (text(row(newest, i).findViewById(R.id.topic_item_name)).contains("周末一起跑步吧")) oldRow = row(newest, i);
        }
        oldRow.findViewById(R.id.topic_item_zan_num_lay).performClick();
        final View liked = oldRow;
        // The like count updates in the row asynchronously; the server count is checked only after
        // the label shows it.
        TestSupport.waitFor(() -> "1".equals(text(liked.findViewById(R.id.topic_item_zan_num))));
        assertEquals(1, topic(old).getInt("zan"));
        // comment from the list: the reply box pops up over the list
        liked.findViewById(R.id.topic_item_comment_num_lay).performClick();
        // The reply box is a popup window rather than an activity, so it is reached through the
        // latest popup's content view.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) box.findViewById(R.id.answer_edit)).setText("我也去");
        box.findViewById(R.id.answer_send).performClick();
        TestSupport.waitFor(() -> "1".equals(text(liked.findViewById(R.id.topic_item_comment_num))));
        assertEquals(1, topic(old).getInt("comment"));
        // share from the list counts towards the share score
        liked.findViewById(R.id.tv_share_num_lay).performClick();
        TestSupport.waitFor(() -> {
            // Started services are drained one by one until one has type "share"; others, such as
            // like or comment work, are skipped.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if ("share".equals(s.getStringExtra("type"))) return true;
            }
            return false;
        });
        // the tag shortcut opens the tag's topics
        tags.findViewById(R.id.topic_tag0).performClick();
        // Clicking a tag starts the tag list with the bare tag, without the surrounding '#'.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagTopicListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("晨跑", next.getStringExtra("tag"));
    }

    @Test
    public void leavingTheTopicListBeforeItLoadsIsQuiet() throws Exception {
        post("走得太快", "");
        ActivityController<TopicListActivity> c = Robolectric.buildActivity(TopicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("from_discover", true));
        // The full lifecycle runs before the list's requests can answer, so their replies arrive
        // at a destroyed activity.
        c.create().start().resume().pause().stop().destroy();
        // The sleep gives those late replies time to land; the test passes only if handling them
        // after destroy throws nothing.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void aSecondLikeIsRefusedAndTheCountStays() throws Exception {
        long id = post("只能赞一次", "");
        assertTrue(call("addTopicZanAPI", "id", "" + id).getBoolean("success"));
        TopicActivty a = start(TopicActivty.class, new Intent().putExtra("id", id));
        TestSupport.waitFor(() -> "只能赞一次".equals(text(a.findViewById(R.id.topic_name))));
        a.findViewById(R.id.topic_zan).performClick();
        TestSupport.waitFor(() -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused like leaves the stored count at 1.
        assertEquals(1, topic(id).getInt("zan"));
    }

    // ---- tags ----------------------------------------------------------------------------

    @Test
    public void tagTopicsAndAllTags() throws Exception {
        post("篮球场今晚有人吗", "夜场篮球");
        post("和标签无关的话题", "");
        AllTagActivity all = start(AllTagActivity.class, new Intent());
        ListView tags = (ListView) all.findViewById(R.id.all_tag_hot_list);
        TestSupport.waitFor(() -> tags.getAdapter().getCount() > 0);
        int at = -1;
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if ("夜场篮球".equals(tags.getAdapter().getItem(i))) at = i;
        }
        // Item clicks use the adapter position of the tag found above.
        tags.performItemClick(null, at, at);
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals("夜场篮球", next.getStringExtra("tag"));
        TagTopicListActivity list = start(TagTopicListActivity.class, next);
        ListView topics = (ListView) list.findViewById(R.id.topic_list_listview);
        TestSupport.waitFor(() -> rows(topics) > 0);
        // Only the tagged topic belongs to the tag; the untagged post must not appear.
        assertEquals(1, rows(topics));
        // Row titles show the tag wrapped in '#' before the text.
        assertEquals("#夜场篮球#篮球场今晚有人吗", text(row(topics, 0).findViewById(R.id.topic_item_name)));
    }

    // ---- read a topic --------------------------------------------------------------------

    @Test
    public void theFirstCommentShowsWhenTheTopicComesBack() throws Exception {
        long id = post("还没人评论", "");
        ActivityController<TopicActivty> c = Robolectric.buildActivity(TopicActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicActivty.class).putExtra("id", id)).setup();
        // The empty-comments layout shows once the first load finds no comments.
        View none = c.get().findViewById(R.id.no_comment_data_lay);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // The comment is added through the API, not the screen, so only a reload can reveal it.
        call("addcommentAPIV2", "fromtype", "7", "id", "" + id, "replycontent", "沙发", "pid", "0");
        // Pausing and resuming makes the screen fetch again, and the empty layout then hides.
        c.pause().resume();
        TestSupport.waitFor(() -> none.getVisibility() == View.GONE);
    }

    @Test
    public void readATopicCommentAndLike() throws Exception {
        // Creates a group owned by this account so the topic can name it as its source.
        GroupHandlers.Team team = GroupHandlers.create(me, "训练营", "4", "116.4 39.9", "公园", "一起练", "");
        // This post names the group's id instead of -1; the address is filled in from these
        // coordinates.
        long id = Long.parseLong(call("addTopicAPI", "name", "今天的训练心得", "teamid", "" + team.id, "sporttype", "4",
                "addtext", "116.402906 39.999363", "photos", "").getString("result"));
        call("addcommentAPIV2", "fromtype", "7", "id", "" + id, "replycontent", "写得好", "pid", "0");
        TopicActivty a = start(TopicActivty.class, new Intent().putExtra("id", id).putExtra("where", "menu"));
        TestSupport.waitFor(() -> "今天的训练心得".equals(text(a.findViewById(R.id.topic_name))));
        assertEquals("话题达人", text(a.findViewById(R.id.topic_username)));
        // The group line is "来自：" followed by the group name.
        assertEquals("来自：训练营", text(a.findViewById(R.id.topic_groupname)));
        // The address is resolved after the topic loads, so it is waited for on its own.
        TestSupport.waitFor(() -> text(a.findViewById(R.id.topic_addr)).contains("国家体育场"));
        ListView comments = (ListView) a.findViewById(R.id.listview_listview);
        assertEquals("写得好", text(row(comments, 0).findViewById(R.id.comment_content)));
        ((EditText) a.findViewById(R.id.topic_edit)).setText("我也来说两句");
        a.findViewById(R.id.topic_send).performClick();
        // One comment existed before sending, so the list reaches two rows.
        TestSupport.waitFor(() -> rows(comments) == 2);
        assertEquals(2, topic(id).getInt("comment"));
        a.findViewById(R.id.topic_zan).performClick();
        // The like shows nowhere this test reads, so the server is polled; the checked exception
        // from topic() is wrapped so it need not leave the lambda.
        TestSupport.waitFor(() -> {
            try {
                return topic(id).getInt("zan") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Each liker is stored with ":" before the nick, so the signed-in nick ends the list.
        assertTrue(topic(id).getString("zaninfo").endsWith(":话题达人"));
        // the author's profile
        a.findViewById(R.id.topic_userLay).performClick();
        // The author row opens a profile carrying the author's id as "userId".
        assertEquals(me, shadowOf(a).getNextStartedActivity().getLongExtra("userId", 0));
        // its group, and a reply to a comment opens the comment box
        a.findViewById(R.id.topic_group_lay).performClick();
        // The group row passes the group id as "aId".
        assertEquals(team.id, shadowOf(a).getNextStartedActivity().getLongExtra("aId", 0));
        // A comment item click opens the comment box with fromtype "7", the same type used for
        // topic comments through the API.
        comments.performItemClick(null, 1, 1);
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("7", reply.getStringExtra("fromtype"));
    }

    // ---- comment box and editor ------------------------------------------------------------

    @Test
    public void inputRepliesToACommentAndEditsPlainText() throws Exception {
        long id = post("回复测试", "");
        long cid = Long.parseLong(call("addcommentAPIV2", "fromtype", "7", "id", "" + id,
                "replycontent", "第一条", "pid", "0").getString("result"));
        // InputActivity reads its reply target from this shared Comment instance, so it is reset
        // with init() and filled before the activity starts.
        Comment comment = Comment.getIntance();
        comment.init();
        comment.setReuserid(42);
        comment.setReusernick("别人");
        // pid ties the reply to the first comment, whose id came back as "result".
        comment.setPid(cid);
        comment.setActionname("回复我的评论：第一条");
        InputActivity in = start(InputActivity.class, new Intent().putExtra("id", id)
                .putExtra("text", "回复别人:").putExtra("fromtype", "7"));
        ((EditText) in.findViewById(R.id.input_edit)).setText("同意");
        // menu_layout is the send button; the activity finishes with RESULT_OK once the server
        // accepts.
        in.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(in::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        // Replies are nested: the first top-level comment holds its replies in "list", each with
        // the reply text in "content2" and the target's nick in "tousernick".
        JSONObject first = call("commentListV2API?id=" + id + "&fromtype=7&pageno=0").getJSONArray("result").getJSONObject(0);
        assertEquals("同意", first.getJSONArray("list").getJSONObject(0).getString("content2"));
        assertEquals("别人", first.getJSONArray("list").getJSONObject(0).getString("tousernick"));

        // Without a topic id the activity only edits the "content" text and returns it as "info",
        // with no server call.
        InputActivity editor = start(InputActivity.class, new Intent().putExtra("content", "旧地址"));
        assertEquals("旧地址", ((EditText) editor.findViewById(R.id.input_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.input_edit)).setText("新地址");
        editor.findViewById(R.id.menu_layout).performClick();
        assertEquals("新地址", shadowOf(editor).getResultIntent().getStringExtra("info"));
    }

    @Test
    public void emptyCommentsAndRepliesToMyselfAreRefused() throws Exception {
        long id = post("不能回复自己", "");
        // The reply target is set to the signed-in account, which the box refuses before calling
        // the server.
        Comment.getIntance().init();
        Comment.getIntance().setReuserid(me);
        InputActivity in = start(InputActivity.class, new Intent().putExtra("id", id)
                .putExtra("text", "回复我:").putExtra("fromtype", "7"));
        ((EditText) in.findViewById(R.id.input_edit)).setText("自言自语");
        in.findViewById(R.id.menu_layout).performClick();
        assertEquals("不能回复自己.", ShadowToast.getTextOfLatestToast());
        // The server also refuses a blank comment, so the topic's count stays 0.
        assertEquals(false, call("addcommentAPIV2", "fromtype", "7", "id", "" + id, "replycontent", " ").getBoolean("success"));
        assertEquals(0, topic(id).getInt("comment"));
    }

    // ---- post a topic ----------------------------------------------------------------------

    @Test
    public void postATopicWithAPictureATagAndMyGroup() throws Exception {
        GroupHandlers.Team team = GroupHandlers.create(me, "晨跑小分队", "4", "116.4 39.9", "公园", "每天早上跑", "");
        // The group picker lists the groups of the signed-in account, here only the one just
        // created.
        AddTopicGroupActivity groups = start(AddTopicGroupActivity.class, new Intent());
        ListView list = (ListView) groups.findViewById(R.id.listview_listview);
        TestSupport.waitFor(() -> rows(list) > 0);
        // The position is offset by the headers so the first data row is picked; its result intent
        // carries the group id.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent picked = shadowOf(groups).getResultIntent();
        assertEquals(team.id, picked.getLongExtra("id", 0));

        AddTopicActivity a = start(AddTopicActivity.class, new Intent().putExtra("tag", "晨跑").putExtra("where", "topiclist"));
        a.findViewById(R.id.add_topic_group).performClick();
        // The picker result is fed back to the request that the group button started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "run.gif");
        // The bytes decoded from this Base64 text are written to a cache file and later compared
        // with what the server serves.
        byte[] bytes = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(bytes);
        }
        GridView grid = (GridView) a.findViewById(R.id.add_topic_gridview);
        // The first grid cell starts a picture request; answering it with the file's Uri adds the
        // picture.
        grid.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gif)));
        ((EditText) a.findViewById(R.id.add_topic_content)).setText("今早跑了十公里");
        // Sending posts with the "晨跑" tag passed in and the picked group.
        a.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(a::isFinishing);
        // The account is new and posts once, so the first search result is this topic.
        JSONObject mine = call("searchTopicAPI?userid=" + me).getJSONArray("result").getJSONObject(0);
        assertEquals("今早跑了十公里", mine.getString("name"));
        assertEquals("晨跑", mine.getString("tag"));
        assertEquals(team.id, mine.getLong("teamid"));
        // The group's own record now holds the topic.
        assertEquals(1, team.topics.size());
        String photo = mine.getString("photos");
        assertTrue(photo.startsWith("http://images.example/"));
        // The photo is stored as a URL under the image host, and reading it back yields the exact
        // bytes written.
        assertArrayEquals(bytes, read(new URL(photo).openStream()));
    }

    @Test
    public void topicFormOffersTheHotTagsOfMySport() throws Exception {
        post("游了两千米", "游泳馆");
        AddTopicActivity a = start(AddTopicActivity.class, new Intent());
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.add_topic_hot_tag);
        // The hot tags arrive asynchronously; more than one child means loaded tags are present.
        TestSupport.waitFor(() -> tags.getChildCount() > 1);
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView tag = (TextView) tags.getChildAt(i);
            // Clicking the matching tag copies it into the topic's tag field.
            if (tag.getText().toString().contains("游泳馆")) tag.performClick();
        }
        assertTrue(((TextView) a.findViewById(R.id.add_topic_tag)).getText().toString().contains("游泳馆"));
    }

    @Test
    public void anEmptyTopicIsRefused() throws Exception {
        AddTopicActivity a = start(AddTopicActivity.class, new Intent());
        // With no content the form refuses locally with a toast.
        a.findViewById(R.id.menu_layout).performClick();
        assertEquals("请填写话题内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("searchTopicAPI?userid=" + me).getJSONArray("result").length());
        // The server refuses a blank name too, so neither path stores a topic.
        assertEquals(false, call("addTopicAPI", "name", "  ").getBoolean("success"));
    }

    // ---- create a vote ---------------------------------------------------------------------

    @Test
    public void createAVoteWithThreeOptionsAndAnAnswer() throws Exception {
        AddVoteActivity a = start(AddVoteActivity.class, new Intent().putExtra("from_discover", true));
        ((EditText) a.findViewById(R.id.et_title)).setText("周末去哪运动");
        ((EditText) a.findViewById(R.id.et_option_a)).setText("爬山");
        ((EditText) a.findViewById(R.id.et_option_b)).setText("游泳");
        // Two option fields show at first; this click adds the third.
        a.findViewById(R.id.layout_add_more).performClick();
        ((EditText) a.findViewById(R.id.et_option_c)).setText("骑行");
        // Turns on choosing a right answer, and option b is picked as it.
        a.findViewById(R.id.layout_add_right_result).performClick();
        a.findViewById(R.id.rb_option_b).performClick();
        a.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject vote = call("searchTopicAPI?userid=" + me).getJSONArray("result").getJSONObject(0);
        // Votes are stored as topics of type 3, with the options in a JSON "voteinfo" string.
        assertEquals(3, vote.getInt("type"));
        JSONObject info = new JSONObject(vote.getString("voteinfo"));
        // rnumber holds the right answer by 1-based number: option b gives 2.
        assertEquals(2, info.getInt("rnumber"));
        // votes is 0-based, so index 2 is the third option, "骑行".
        assertEquals("骑行", info.getJSONArray("votes").getJSONObject(2).getString("info"));
    }

    @Test
    public void votesNeedTwoToFourOptions() throws Exception {
        AddVoteActivity a = start(AddVoteActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.et_title)).setText("只有一个选项");
        ((EditText) a.findViewById(R.id.et_option_a)).setText("是");
        // With only option a filled, the form names option b as missing.
        a.findViewById(R.id.tv_ok).performClick();
        assertEquals(a.getString(R.string.empty_option_b), ShadowToast.getTextOfLatestToast());
        assertEquals(false, call("addTopicVoteAPI", "name", "x", "voteinfo", "1:是").getBoolean("success"));
        // The server accepts from two to four options: one and five are both refused.
        assertEquals(false, call("addTopicVoteAPI", "name", "x", "voteinfo", "1:a|2:b|3:c|4:d|5:e").getBoolean("success"));
        assertEquals(0, call("searchTopicAPI?userid=" + me).getJSONArray("result").length());
    }

    // ---- cast a vote -----------------------------------------------------------------------

    @Test
    public void castAVoteAndSeeTheVoters() throws Exception {
        long id = postVote("最喜欢的球类", "1:足球|2:篮球", "-1");
        VoteInfoActivity a = start(VoteInfoActivity.class, new Intent().putExtra("id", id));
        // The options show only after the vote loads.
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_option_b).isShown());
        a.findViewById(R.id.tv_option_b).performClick();
        TestSupport.waitFor(() -> a.getString(R.string.vote_succese).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t = topic(id);
        // jionnum counts voters: one after this click.
        assertEquals(1, t.getInt("jionnum"));
        // Option b is index 1 in votes; its count is 1 and its users list starts with this
        // account's id and ":".
        JSONObject b = new JSONObject(t.getString("voteinfo")).getJSONArray("votes").getJSONObject(1);
        assertEquals(1, b.getInt("jnumber"));
        assertTrue(b.getString("users").startsWith(me + ":"));
        // A second vote by the same account is refused, whatever option it names.
        assertEquals(false, call("jionTopicVoteAPI", "pid", "" + id, "answer", "1").getBoolean("success"));
        ((EditText) a.findViewById(R.id.et_comment)).setText("篮球最好玩");
        a.findViewById(R.id.btn_send_comment).performClick();
        ListView comments = (ListView) a.findViewById(R.id.lv_comment);
        // A comment sent from the vote screen shows as the list's first row and raises the stored
        // count.
        TestSupport.waitFor(() -> rows(comments) == 1);
        assertEquals(1, topic(id).getInt("comment"));
        // the voters and each option's share, as VoteInfoActivity opens them (its rows open it from seven voters)
        VoteInfo info = new Gson().fromJson(t.getString("voteinfo"), VoteInfo.class);
        VoteUserActivity users = start(VoteUserActivity.class, new Intent().putExtra("voteInfo", info));
        // Two options make the second option's row visible.
        assertEquals(View.VISIBLE, users.findViewById(R.id.layout_option2).getVisibility());
        // The main looper clock is advanced two seconds so delayed posted tasks run before the
        // percentages are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // One voter of one chose option 2: 1 / 1 gives "100.0%".
        assertTrue(texts(users.findViewById(R.id.layout_vote_progress2)).contains("100.0%"));
    }

    // ---- my topics and a user's topics ----------------------------------------------------

    @Test
    public void myTopicsAndAUsersTopics() throws Exception {
        post("我的第一个话题", "");
        MyTopicActivity mine = start(MyTopicActivity.class, new Intent());
        ListView list = (ListView) mine.findViewById(R.id.my_topic_listview);
        TestSupport.waitFor(() -> rows(list) > 0);
        // The new account's only topic leads its own list.
        assertTrue(text(row(list, 0).findViewById(R.id.topic_item_name)).contains("我的第一个话题"));
        UserTopicActivity theirs = start(UserTopicActivity.class, new Intent().putExtra("userId", me));
        ListView list2 = (ListView) theirs.findViewById(R.id.my_topic_listview);
        TestSupport.waitFor(() -> rows(list2) > 0);
        // The same account viewed as a user also has exactly one topic.
        assertEquals(1, rows(list2));
    }

    // ---- pictures, GIFs, sport sort -------------------------------------------------------

    @Test
    public void viewPicturesAndGifsAndPickASport() {
        ArrayList<Image> urls = new ArrayList<>();
        for (String u : new String[] {"http://images.example/a.jpg", "http://images.example/b.gif"}) {
            Image img = new Image();
            img.setBigImg(u);
            urls.add(img);
        }
        ImageViewerActivity images = start(ImageViewerActivity.class,
                new Intent().putExtra("intent_urls", urls).putExtra("intent_position", 1));
        // The counter is the 1-based position over the count: position 1 of 2 shows "2/2".
        assertEquals("2/2", text(images.findViewById(R.id.image_viewer_txt)));
        GifViewerActivity gifs = start(GifViewerActivity.class,
                new Intent().putExtra("intent_urls", urls).putExtra("intent_position", 0));
        assertEquals("1/2", text(gifs.findViewById(R.id.image_viewer_txt)));
        SortTopicActivity sort = start(SortTopicActivity.class, new Intent().putExtra("sport", ""));
        ListView sports = (ListView) sort.findViewById(R.id.sort_topic_listview);
        // The sport list is clicked at position 2, and confirming returns that adapter item as
        // "sport".
        sports.performItemClick(null, 2, 2);
        sort.findViewById(R.id.sort_right).performClick();
        assertEquals(sports.getAdapter().getItem(2), shadowOf(sort).getResultIntent().getStringExtra("sport"));
    }

    @Test
    public void callsThatNeedAUserAnswerMinus15WithoutASession() throws Exception {
        long id = post("需要登录", "");
        // An empty cookie drops the session for the calls below.
        new SharedPrefeUtil(RuntimeEnvironment.getApplication()).saveCookie("");
        for (String[] c : new String[][] {{"addTopicZanAPI", "id"}, {"addcommentAPIV2", "id"}, {"jionTopicVoteAPI", "pid"}}) {
            // Each call gets its id under its own key plus the text and answer fields, so a -15
            // comes from the missing session, not missing fields.
            assertEquals(-15, call(c[0], c[1], "" + id, "replycontent", "x", "answer", "1").getInt("code"));
        }
        assertEquals(-15, call("topic/myTopicAPI").getInt("code"));
        // Reading a topic works without a session, and the refused like left its count at 0.
        assertEquals(0, topic(id).getInt("zan"));
    }
}
