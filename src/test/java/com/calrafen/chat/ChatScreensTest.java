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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.main.entity.User;
import com.calrafen.main.service.YYDService;
import com.calrafen.message.activity.SingleChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.Users;

/** The chat screens, started as their callers start them, against the chat and backend replacements. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private long me;
    private long peer;

    @Before
    public void signIn() {
        me = (Long) TestSupport.signIn("13900000001", "小明").get("id");
        Map<String, Object> fields = new HashMap<>();
        fields.put("nick", "小红");
        fields.put("logo", "/img/red.jpg");
        peer = (Long) Users.create(fields).get("id");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Chat log-in as the app starts it: YYDService with ACTION_LOGIN_IM. */
    static void chatLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YYDService.class).setAction(YYDService.ACTION_LOGIN_IM);
        Robolectric.buildService(YYDService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> EMChatManager.getInstance().isConnected());
    }

    private SingleChatActivity openChat() {
        User user = new User();
        user.setUserid(peer);
        user.setNick("小红");
        user.setLogo("/img/red.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
    }

    private static void sendText(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_message)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
        TestSupport.waitFor(() -> true);
    }

    private EMConversation conversation() {
        return EMChatManager.getInstance().getConversation("zcz" + peer);
    }

    @Test
    public void singleChatSendsTextExpressionPictureAndVoice() throws Exception {
        chatLogin();
        SingleChatActivity a = openChat();
        assertEquals("小红", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        sendText(a, "你好");
        a.findViewById(R.id.iv_emoticons_normal).performClick();
        TestSupport.waitFor(() -> ((android.view.ViewGroup) a.findViewById(R.id.vp_face)).getChildCount() > 0);
        GridView faces = (GridView) ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_face)).getChildAt(0)
                .findViewById(R.id.gridview);
        faces.performItemClick(faces, 1, 1);
        assertEquals("[:D]", ((EditText) a.findViewById(R.id.et_message)).getText().toString());
        sendText(a, ((EditText) a.findViewById(R.id.et_message)).getText().toString());

        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        a.findViewById(R.id.btn_picture).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> true);

        View speak = a.findViewById(R.id.btn_press_to_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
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
            assertEquals(EMMessage.Status.SUCCESS, m.status);
        }
    }

    @Test
    public void singleChatOpenedWithOnlyAUserIdLoadsTheUser() {
        chatLogin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class)
                .putExtra("userId", "zcz" + peer);
        SingleChatActivity a = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_title) != null
                && "小红".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
        sendText(a, "在吗");
        assertEquals("在吗", ((TextMessageBody) conversation().getLastMessage().getBody()).getMessage());
    }

    @Test
    public void aFailedSendCanBeSentAgain() {
        chatLogin();
        SingleChatActivity a = openChat();
        EMChatManager.getInstance().logout();
        sendText(a, "断线了");
        ListView list = (ListView) a.findViewById(R.id.lv_messsage);
        EMMessage failed = (EMMessage) list.getAdapter().getItem(0);
        assertEquals(EMMessage.Status.FAIL, failed.status);

        chatLogin();
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
        row.findViewById(R.id.msg_status).performClick();
        TestSupport.waitFor(() -> conversation().getLastMessage() != null
                && conversation().getLastMessage().status == EMMessage.Status.SUCCESS);
        assertEquals("断线了", ((TextMessageBody) conversation().getLastMessage().getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, failed.status);
    }
}
