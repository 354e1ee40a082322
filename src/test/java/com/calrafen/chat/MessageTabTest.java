/*
 * Exercises the message tab of MainActivity: single chats, action discussion groups, and the
 * notice list of sign-ups, tags and comment replies. Each test starts with a signed-in user and a
 * second user, 小红, created directly on the server. It seeds data either by handing a message to
 * EMChatManager through receive or by posting API calls through ChatScreensTest.post, then logs in
 * to chat, builds MainActivity and opens the tab with chatList. Assertions read the rendered rows,
 * the started intents, the latest dialog, popup or toast, and server-side state through
 * EMGroupManager, ActionHandlers or a chatList request. Chat accounts are "zcz" plus the user id,
 * and that name is how seeded messages are addressed to the signed-in user.
 */
package com.calrafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.entity.User;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.activity.SingleChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ActionHandlers;
import server.Users;

/** The message tab of MainActivity: conversations and notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * Id of the signed-in user.
     */
    private long me;
    /**
     * Id of the second user, nick 小红, who sends the seeded messages, sign-ups, tags and replies.
     */
    private long peer;

    @Before
    public void signIn() {
        me = (Long) TestSupport.signIn("13900000002", "小明").get("id");
        Map<String, Object> fields = new HashMap<>();
        fields.put("nick", "小红");
        peer = (Long) Users.create(fields).get("id");
    }

    /** A message to the signed-in user, as the chat server hands it over. */
    private void receive(String from, String to, EMMessage.ChatType type, Map<String, String> attrs, String text) {
        // Builds a received TXT message; the tests use the string attributes to carry the sender's
        // uid, nick and profile, or a group's creatorId and groupType.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.setTo(to);
        m.setChatType(type);
        m.addBody(new TextMessageBody(text));
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            m.setAttribute(e.getKey(), e.getValue());
        }
        // Delivers the message as if it came from the chat server; for a single chat it is then
        // found in the conversation under the sender's account, as the delete test checks.
        EMChatManager.deliver(m);
    }

    private ListView chatList(MainActivity main) {
        // After the tab click, the wait needs both the container and its inner list; the list is
        // looked up inside the container because common_listview is also used by lists on other
        // screens.
        main.findViewById(R.id.tab_message).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.message_chat_container) != null
                && main.findViewById(R.id.common_listview) != null);
        return (ListView) main.findViewById(R.id.message_chat_container).findViewById(R.id.common_listview);
    }

    /** The list row that holds the view. */
    private static View listRow(View inRow) {
        // Walks up the parents until it reaches the direct child of a ListView; a view outside any
        // ListView ends in an exception rather than a result.
        while (!(inRow.getParent() instanceof ListView)) {
            inRow = (View) inRow.getParent();
        }
        return inRow;
    }

    @Test
    public void conversationsOpenAndDelete() throws Exception {
        // Logs in to chat first, so the message delivered next lands in this user's conversations.
        ChatScreensTest.chatLogin();
        Map<String, String> attrs = new HashMap<>();
        attrs.put("uid", String.valueOf(peer));
        attrs.put("nick", "小红");
        attrs.put("profile", "");
        // A single chat from 小红's account to mine; the row shows the nick attribute as its name,
        // and the count badge shows one unread message.
        receive("zcz" + peer, "zcz" + me, EMMessage.ChatType.Chat, attrs, "一起跑步吗");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = chatList(main);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("小红", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.message_chat_num)).getText().toString());

        // Clicking the row opens SingleChatActivity with the peer passed as a serialized User.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer, ((User) chat.getSerializableExtra("user")).getUserid());

        // Long-pressing a single chat offers exactly one option, delete; choosing it hides the
        // list once nothing is left and empties the conversation in the chat manager.
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        TestSupport.waitFor(() -> list.getVisibility() == View.GONE);
        assertTrue(EMChatManager.getInstance().getConversation("zcz" + peer).getAllMessages().isEmpty());
    }

    /** The message tab listing one discussion group that I am in, of an action that creator made. */
    private ListView discussionList(String group, long creator) throws Exception {
        ChatScreensTest.chatLogin();
        // Joining first makes me a member, so the group message shows in my list and leaving can
        // be checked against the server's member list.
        EMGroupManager.getInstance().joinGroup(group);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("creatorId", String.valueOf(creator));
        // creatorId and groupType mark the group as an action's discussion group; the tests below
        // give the creator either as 小红 or as me.
        attrs.put("groupType", "action");
        receive("zcz" + peer, group, EMMessage.ChatType.GroupChat, attrs, "集合啦");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = chatList(main);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        return list;
    }

    @Test
    public void aMemberLeavesADiscussionGroupFromTheList() throws Exception {
        // As a plain member the long-press menu has two options; the second leaves the group,
        // which hides the list and removes my chat account from the server's members.
        ListView list = discussionList("action77", peer);
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        TestSupport.waitFor(() -> list.getVisibility() == View.GONE);
        assertFalse(EMGroupManager.getInstance().getGroupFromServer("action77").getMembers().contains("zcz" + me));
    }

    @Test
    public void theCreatorCannotLeaveTheDiscussionGroup() throws Exception {
        discussionList("action78", me).getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("活动创建者不能退出讨论组！", ShadowToast.getTextOfLatestToast());
        assertTrue(EMGroupManager.getInstance().getGroupFromServer("action78").getMembers().contains("zcz" + me));
    }

    @Test
    public void aSignUpToMyActionIsListedAndApproved() throws Exception {
        // Start time one day (86,400,000 ms) after now, formatted as yyyy-MM-dd HH:mm.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        // Creates the action as me; the form values are URL-encoded, and the new action's id comes
        // back in result.
        long action = ChatScreensTest.post("addActionAPIV2", "name=" + URLEncoder.encode("夜跑", "UTF-8") + "&stime="
                + URLEncoder.encode(start, "UTF-8") + "&place=park&position=116.3+39.9&type=1&num=10&rmb=0", me)
                .get("result").getAsLong();
        // 小红 signs up for my action; this sign-up is what the badges and the notice list show
        // below.
        assertTrue(ChatScreensTest.post("joinOneActionAPI", "id=" + action, peer).get("success").getAsBoolean());
        ChatScreensTest.chatLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message menu badge becomes visible once MainActivity has the count of new notices.
        TestSupport.waitFor(() -> main.findViewById(R.id.menu_message_num).getVisibility() == View.VISIBLE);
        chatList(main);
        assertEquals("1", ((TextView) main.findViewById(R.id.message_action_num)).getText().toString());
        // Opening the notices hides the menu badge straight away, before the notice rows appear.
        main.findViewById(R.id.message_action).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.menu_message_num).getVisibility());
        TestSupport.waitFor(() -> main.findViewById(R.id.message_comment_comment) != null
                && main.findViewById(R.id.message_comment_comment).isShown());
        assertEquals("小红", ((TextView) main.findViewById(R.id.message_comment_nick)).getText().toString());
        assertEquals("报名你的活动", ((TextView) main.findViewById(R.id.message_comment_which)).getText().toString());
        assertEquals("夜跑", ((TextView) main.findViewById(R.id.message_comment_what)).getText().toString());

        // The row's comment button approves the sign-up; the wait polls the server until 小红's join
        // record has checked set to true.
        main.findViewById(R.id.message_comment_comment).performClick();
        TestSupport.waitFor(() -> Boolean.TRUE.equals(ActionHandlers.joins(action).get(peer).get("checked")));

        // the service's next location fix asks for the count again: a new sign-up shows
        ChatScreensTest.post("joinOneActionAPI", "id=" + action, (Long) Users.create(new HashMap<>()).get("id"));
        // Sending ACT_NO_READ_NUM straight to the activity triggers the count request without
        // waiting for a location fix, and the fresh user's sign-up makes the badge show again.
        main.sendBroadcast(new Intent(YYDService.ACT_NO_READ_NUM));
        TestSupport.waitFor(() -> main.findViewById(R.id.menu_message_num).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTagGivenToMeIsListedAndLeadsToMyTagHistory() throws Exception {
        // 小红 tags me through addTagAPI, using the same colon-separated form as a user's tag field.
        ChatScreensTest.post("addTagAPI", "userid=" + me + "&tags=" + URLEncoder.encode("1:靠谱:0", "UTF-8"), peer);
        ChatScreensTest.chatLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chatList(main);
        main.findViewById(R.id.message_action).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.message_comment_which) != null
                && "评价了你".equals(((TextView) main.findViewById(R.id.message_comment_which)).getText().toString()));
        // The tag notice row opens TagHistoryActivity for my id as a string, while its comment
        // button opens the tagger's profile with a long userId.
        listRow(main.findViewById(R.id.message_comment_which)).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(TagHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(String.valueOf(me), history.getStringExtra("userId"));
        main.findViewById(R.id.message_comment_comment).performClick();
        assertEquals(peer, shadowOf(main).getNextStartedActivity().getLongExtra("userId", 0));
    }

    @Test
    public void aReplyToMyCommentIsListedAndAnswered() throws Exception {
        long topic = 4242;
        // My top-level comment on topic 4242 with fromtype 7; its id from result becomes the pid
        // of 小红's reply, and renickId and renick name me as the one answered.
        String first = ChatScreensTest.post("addcommentAPIV2", "fromtype=7&id=" + topic + "&replycontent="
                + URLEncoder.encode("我的评论", "UTF-8"), me).get("result").getAsString();
        ChatScreensTest.post("addcommentAPIV2", "fromtype=7&id=" + topic + "&pid=" + first + "&renickId=" + me
                + "&renick=" + URLEncoder.encode("小明", "UTF-8") + "&replycontent=" + URLEncoder.encode("说得好", "UTF-8"), peer);
        ChatScreensTest.chatLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chatList(main);
        main.findViewById(R.id.message_action).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.message_comment_what) != null
                && "说得好".equals(((TextView) main.findViewById(R.id.message_comment_what)).getText().toString()));

        // Clicking the reply notice opens a popup; its answer item opens a second popup holding
        // the edit box and send button, which is why the latest popup is fetched twice.
        listRow(main.findViewById(R.id.message_comment_what)).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popu_answer).performClick();
        View answer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) answer.findViewById(R.id.answer_edit)).setText("谢谢");
        answer.findViewById(R.id.answer_send).performClick();
        TestSupport.waitFor(() -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The answer reaches 小红 as a notice: her first page holds exactly one entry, with my text
        // and my nick as sender.
        JsonArray peerNotices = ChatScreensTest.post("chatList", "pageno=1", peer).getAsJsonObject("result").getAsJsonArray("list");
        assertEquals(1, peerNotices.size());
        assertEquals("谢谢", peerNotices.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("小明", peerNotices.get(0).getAsJsonObject().get("sname").getAsString());
    }
}
