/*
 * Robolectric tests that open the single, group, action and group-settings chat screens with the
 * intents their callers build. They check what the user sees and what reaches the backend
 * replacement and the chat SDK. Each test starts from the @Before sign-in, which creates the
 * device user and a peer on the server. Server state is set up either directly through the handler
 * classes or over HTTP with post, which ChatRulesTest also uses. TestSupport.waitFor idles the
 * main looper until each asynchronous answer lands.
 */
package com.calrafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calrafen.main.entity.User;
import com.calrafen.main.service.YYDService;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.main.activity.SubmitOrderAcrivity;
import com.calrafen.main.entity.Order;
import com.calrafen.message.activity.ActionChatActivity;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.message.activity.GroupInfoActivity;
import com.calrafen.disconver.activity.GroupCreateFinishActivity;
import com.calrafen.message.activity.SingleChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ActionHandlers;
import server.ChatHandlers;
import server.GroupHandlers;
import server.StubServer;
import server.Users;
import server.WishHandlers;

/** The chat screens, started as their callers start them, against the chat and backend replacements. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private long me;
    private long peer;

    @Before
    public void signIn() {
        // Creates the user on the server and stores its account and session cookie on the device,
        // so screens act as this user.
        me = (Long) TestSupport.signIn("13900000001", "小明").get("id");
        Map<String, Object> fields = new HashMap<>();
        fields.put("nick", "小红");
        fields.put("logo", "/img/red.jpg");
        // The peer's nick and logo match the User that openChat passes, so a title check can
        // compare with either source.
        peer = (Long) Users.create(fields).get("id");
        // All screens here run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Chat log-in as the app starts it: YYDService with ACTION_LOGIN_IM. */
    static void chatLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YYDService.class).setAction(YYDService.ACTION_LOGIN_IM);
        // create then startCommand runs the service the way a started service runs, with the login
        // action in the intent.
        Robolectric.buildService(YYDService.class, intent).create().startCommand(0, 1);
        // Returns only once the chat SDK reports a connection, so later sends do not race the
        // login.
        TestSupport.waitFor(() -> EMChatManager.getInstance().isConnected());
    }

    private SingleChatActivity openChat() {
        User user = new User();
        user.setUserid(peer);
        user.setNick("小红");
        user.setLogo("/img/red.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class).putExtra("user", user);
        // setup drives the activity through create, start and resume before the test touches its
        // views.
        return Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
    }

    private static void sendText(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_message)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
        // With a condition that already holds, waitFor skips its loop and idles the main looper
        // once, so work posted by the click runs.
        TestSupport.waitFor(() -> true);
    }

    private EMConversation conversation() {
        // Chat accounts are the user id prefixed with zcz. The same form is used for the userId
        // extra and the group creator's login.
        return EMChatManager.getInstance().getConversation("zcz" + peer);
    }

    @Test
    public void singleChatSendsTextExpressionPictureAndVoice() throws Exception {
        chatLogin();
        SingleChatActivity a = openChat();
        assertEquals("小红", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        sendText(a, "你好");
        a.findViewById(R.id.iv_emoticons_normal).performClick();
        // The face pager fills its pages after the click, so the test waits for a first child
        // before reaching into it.
        TestSupport.waitFor(() -> ((android.view.ViewGroup) a.findViewById(R.id.vp_face)).getChildCount() > 0);
        GridView faces = (GridView) ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_face)).getChildAt(0)
                .findViewById(R.id.gridview);
        // Clicking position 1 of the first page is expected to put the [:D] code in the input
        // rather than sending it.
        faces.performItemClick(faces, 1, 1);
        assertEquals("[:D]", ((EditText) a.findViewById(R.id.et_message)).getText().toString());
        sendText(a, ((EditText) a.findViewById(R.id.et_message)).getText().toString());

        // A three-byte file in the app's files directory is enough to stand as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        a.findViewById(R.id.btn_picture).performClick();
        // Hands the picker's result back to the screen as if the started picker had returned the
        // file's Uri.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> true);

        View speak = a.findViewById(R.id.btn_press_to_speak);
        // Down and up are two seconds of main-looper time apart, so the press spans a held
        // recording.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Four messages in order: text, expression text, image and voice.
        TestSupport.waitFor(() -> conversation().getMsgCount() == 4);

        ListView list = (ListView) a.findViewById(R.id.lv_messsage);
        assertEquals(4, list.getAdapter().getCount());
        EMConversation c = conversation();
        assertEquals(EMMessage.Type.TXT, c.getMessage(0).getType());
        assertEquals("你好", ((TextMessageBody) c.getMessage(0).getBody()).getMessage());
        assertEquals("[:D]", ((TextMessageBody) c.getMessage(1).getBody()).getMessage());
        assertEquals(EMMessage.Type.IMAGE, c.getMessage(2).getType());
        assertEquals(EMMessage.Type.VOICE, c.getMessage(3).getType());
        for (EMMessage m : c.getAllMessages()) {
            // Every message must have reached SUCCESS, not only been added to the conversation.
            assertEquals(EMMessage.Status.SUCCESS, m.status);
        }
    }

    @Test
    public void singleChatOpenedWithOnlyAUserIdLoadsTheUser() {
        chatLogin();
        // Only the chat id is passed, so the screen must fetch the peer itself before it can show
        // the nick.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class)
                .putExtra("userId", "zcz" + peer);
        SingleChatActivity a = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        // The title view is checked for null first, because the screen fills it after the user is
        // loaded.
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_title) != null
                && "小红".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
        sendText(a, "在吗");
        assertEquals("在吗", ((TextMessageBody) conversation().getLastMessage().getBody()).getMessage());
    }

    @Test
    public void aFailedSendCanBeSentAgain() {
        chatLogin();
        SingleChatActivity a = openChat();
        // Logging out of the chat SDK makes the next send fail while the screen still shows the
        // conversation.
        EMChatManager.getInstance().logout();
        sendText(a, "断线了");
        ListView list = (ListView) a.findViewById(R.id.lv_messsage);
        // Index 0 because this is the first message in a fresh conversation.
        EMMessage failed = (EMMessage) list.getAdapter().getItem(0);
        assertEquals(EMMessage.Status.FAIL, failed.status);

        chatLogin();
        // The newest row is the last child, and its status icon is shown only for a failed
        // message.
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
        row.findViewById(R.id.msg_status).performClick();
        TestSupport.waitFor(() -> conversation().getLastMessage() != null
                && conversation().getLastMessage().status == EMMessage.Status.SUCCESS);
        assertEquals("断线了", ((TextMessageBody) conversation().getLastMessage().getBody()).getMessage());
        // The same message object turns to SUCCESS, so a resend reuses the failed message instead
        // of adding a new one.
        assertEquals(EMMessage.Status.SUCCESS, failed.status);
    }

    /**
     * Mirrors the server-side team into the GroupTeam extra the group screens read. Logos are
     * fixed paths.
     */
    private GroupTeam groupTeam(GroupHandlers.Team t) {
        GroupTeam g = new GroupTeam();
        g.setId(t.id);
        g.setHxchatid(t.hxchatid);
        g.setName(t.name);
        g.setLogo("/img/team.jpg");
        g.setLeaderid(t.leaderid);
        g.setLeaderlogo("/img/leader.jpg");
        return g;
    }

    @Test
    public void groupChatNewcomerGetsHistoryIntroAndJoins() {
        Map<String, Object> leaderFields = new HashMap<>();
        leaderFields.put("nick", "队长");
        long leader = (Long) Users.create(leaderFields).get("id");
        GroupHandlers.Team team = GroupHandlers.create(leader, "周末羽毛球", "1", "116.3 39.9", "北京", "", "");
        // A message posted before the newcomer opens the screen, to check that history is
        // delivered to it.
        ChatHandlers.post(team.hxchatid, leader, "欢迎来打球", new HashMap<String, String>());
        Map<String, String> wish = new HashMap<>();
        wish.put("weekstr", "6");
        wish.put("place", "朝阳公园");
        wish.put("position", "116.4 39.9");
        wish.put("sporttype", "1");
        // The newcomer's wish provides the weekday and place for the intro text checked below.
        WishHandlers.addWish(me, wish);
        chatLogin();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("groupTeam", groupTeam(team));
        GroupChatActivity a = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // Opening the screen is expected to add the user to the team on the server without any
        // tap.
        TestSupport.waitFor(() -> team.members.contains(me));
        // the count is asked for as the screen opens, so it may or may not include the newcomer
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_number)).getText().toString().matches("\\([12]\\)"));
        EMConversation c = EMChatManager.getInstance().getConversation(team.hxchatid);
        // Waits for both the history and the intro dialog, whose OK button sends the introduction.
        TestSupport.waitFor(() -> c.getMsgCount() > 0 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        assertEquals("欢迎来打球", ((TextMessageBody) c.getMessage(0).getBody()).getMessage());
        assertEquals("队长", c.getMessage(0).getStringAttribute("nick", ""));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestSupport.waitFor(() -> c.getLastMessage().direct == EMMessage.Direct.SEND
                && c.getLastMessage().status == EMMessage.Status.SUCCESS);
        // The expected text is built from the sign-in nick, weekstr 6 and the wish's place.
        assertEquals("大家好，我是小明，周六想去朝阳公园运动", ((TextMessageBody) c.getLastMessage().getBody()).getMessage());

        a.findViewById(R.id.iv_group_space).performClick();
        Intent space = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupNameActivity.class.getName(), space.getComponent().getClassName());
        // The group space screen receives the team's server id under aId.
        assertEquals(team.id, space.getLongExtra("aId", 0));
        a.findViewById(R.id.iv_group_info).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(com.calrafen.message.activity.GroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(team.hxchatid, ((GroupTeam) info.getSerializableExtra("groupTeam")).getHxchatid());
    }

    /** Calls the backend replacement as the app does (form POST, session cookie); the answer's JSON. */
    static JsonObject post(String endpoint, String form, long user) throws Exception {
        // A plain form POST like the app's, but built by hand so the tests can call endpoints
        // without any screen.
        HttpURLConnection con = (HttpURLConnection) new URL("http://api.app.example/" + endpoint).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // The cookie carries a session opened for user, so the server treats the call as that
        // user's.
        con.setRequestProperty("Cookie", "SID=" + StubServer.openSession(user));
        con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The answer is read as UTF-8 JSON, whatever Content-Type the server sends.
        return JsonParser.parseReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private long addAction(long owner, String rmb) throws Exception {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        // rmb sets the price: the tests use 0 for a free action and 20 for a paid one.
        return post("addActionAPIV2", "name=" + URLEncoder.encode("夜跑", "UTF-8") + "&stime=" + URLEncoder.encode(start, "UTF-8")
                + "&place=park&position=116.3+39.9&type=1&num=10&rmb=" + rmb, owner).get("result").getAsLong();
    }

    /** The chat group as its creator made it: the creator's chat account joins it first. */
    private static void groupMadeBy(long owner, String groupId) throws Exception {
        // Logs in as the owner's chat account, joins, then logs out, so the device is free for the
        // signed-in user's chatLogin.
        EMChatManager.getInstance().login("zcz" + owner, "pwd", null);
        EMGroupManager.getInstance().joinGroup(groupId);
        EMChatManager.getInstance().logout();
    }

    private ActionChatActivity openActionChat(long action, long owner, boolean fromMessage) {
        GroupTeam g = new GroupTeam();
        g.setId(action);
        // Action chat groups are named action followed by the action id, the same id groupMadeBy
        // joins.
        g.setHxchatid("action" + action);
        g.setName("夜跑");
        g.setLogo("/img/run.jpg");
        g.setLeaderid(owner);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionChatActivity.class)
                .putExtra("groupTeam", g).putExtra("is_from_message", fromMessage);
        return Robolectric.buildActivity(ActionChatActivity.class, intent).setup().get();
    }

    @Test
    public void actionChatSignsUpForAFreeActionAndItsMenuOpensTheAction() throws Exception {
        long owner = (Long) Users.create(new HashMap<>()).get("id");
        long action = addAction(owner, "0");
        groupMadeBy(owner, "action" + action);
        chatLogin();
        ActionChatActivity a = openActionChat(action, owner, true);
        ImageView signUp = (ImageView) a.findViewById(R.id.iv_sign_up);
        // Waits for the sign-up icon and for the chat group to be known locally, since both arrive
        // asynchronously.
        TestSupport.waitFor(() -> signUp.getVisibility() == View.VISIBLE
                && EMGroupManager.getInstance().getGroup("action" + action) != null);
        // The icon must be the join drawable, which the free action shows before the user signs
        // up.
        assertEquals(R.drawable.icon_chat_join, shadowOf(signUp.getDrawable()).getCreatedFromResId());

        signUp.performClick();
        // Confirms the sign-up in the message dialog the click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id._message_dialog_ok).performClick();
        TestSupport.waitFor(() -> ActionHandlers.joins(action).containsKey(me));
        TestSupport.waitFor(() -> "报名成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The server-side status agrees with the screen: 1 after signing up.
        assertEquals("1", post("ActionStatusAPI", "aid=" + action + "&userid=" + me, me).get("result").getAsString());

        a.findViewById(R.id.iv_menu).performClick();
        // The menu is a popup window, and its first child opens the action's detail screen.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ActionInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(action, detail.getLongExtra("aId", 0));
    }

    @Test
    public void actionChatSendsAPaidSignUpToTheOrderScreen() throws Exception {
        long owner = (Long) Users.create(new HashMap<>()).get("id");
        long action = addAction(owner, "20");
        chatLogin();
        // No chat group is created here, so this test checks only the sign-up path to the order
        // screen.
        ActionChatActivity a = openActionChat(action, owner, false);
        TestSupport.waitFor(() -> a.findViewById(R.id.iv_sign_up).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_sign_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id._message_dialog_ok).performClick();
        // The order screen starts after an answer from the server, so the test waits for it before
        // reading the intent.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(SubmitOrderAcrivity.class.getName(), order.getComponent().getClassName());
        // The order carries the action's price of 20, and the user is not yet signed up, as the
        // next line checks.
        assertEquals(20f, ((Order) order.getSerializableExtra("order")).price, 0.001f);
        assertTrue(!ActionHandlers.joins(action).containsKey(me));
    }

    @Test
    public void groupSettingsShowMembersInviteAndLeave() throws Exception {
        Map<String, Object> leaderFields = new HashMap<>();
        leaderFields.put("nick", "队长");
        long leader = (Long) Users.create(leaderFields).get("id");
        GroupHandlers.Team team = GroupHandlers.create(leader, "周末羽毛球", "1", "116.3 39.9", "北京", "", "");
        // The user joins the team on the server before the screen opens, so the settings list the
        // user as a member.
        assertTrue(post("jionTeamAPI", "id=" + team.id, me).get("success").getAsBoolean());
        groupMadeBy(leader, team.hxchatid);
        chatLogin();
        // Also joins the chat group, which the leave step below must undo.
        EMGroupManager.getInstance().joinGroup(team.hxchatid);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra("groupTeam", groupTeam(team));
        GroupInfoActivity a = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        GridView members = (GridView) a.findViewById(R.id.gv_member);
        TestSupport.waitFor(() -> a.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        // Three cells: the leader first, then the signed-in user, then at index 2 the cell that
        // opens the invite screen.
        assertEquals(3, members.getAdapter().getCount());
        assertEquals("队长", ((User) members.getAdapter().getItem(0)).getNick());

        members.performItemClick(members, 2, 2);
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupCreateFinishActivity.class.getName(), invite.getComponent().getClassName());
        // The invite screen gets the team id as a string extra under teamId, not as a long.
        assertEquals(String.valueOf(team.id), invite.getStringExtra("teamId"));

        a.findViewById(R.id.btn_exit_group).performClick();
        TestSupport.waitFor(a::isFinishing);
        // Leaving removes the user from the team on the server, leaving only the leader.
        assertEquals(java.util.Arrays.asList(leader), team.members);
        // The chat group on the chat server no longer lists the user's chat account.
        assertTrue(!EMGroupManager.getInstance().getGroupFromServer(team.hxchatid).getMembers().contains("zcz" + me));
    }
}
