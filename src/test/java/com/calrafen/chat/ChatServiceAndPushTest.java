/*
 * Drives YYDService's chat log-in and the push broadcasts under Robolectric, and observes the
 * results through a test receiver, shared preferences and the shadowed activity and notification
 * queues. setUp signs in a user and keeps its id, which gives the expected chat account name. It
 * also registers a receiver that records every IM success or failure broadcast in one shared list,
 * so each test can assert on the exact order. startLogin builds and starts the service with the
 * log-in action. The failure test switches the chat server down, and the @After hook switches it
 * back up.
 */
package com.calrafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrafen.TestSupport;
import com.calrafen.disconver.activity.DisconverTopActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.service.YYDService;
import com.calrafen.my.activity.CoachInfoActivity;
import com.calrafen.tools.SharedPrefeUtil;
import com.easemob.chat.EMChatManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** YYDService's chat log-in and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceAndPushTest {

    /**
     * Actions of the IM success and failure broadcasts in the order they arrive; the tests compare
     * whole lists, so an extra or repeated broadcast fails them.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Application app;
    private long me;

    @Before
    public void setUp() {
        // Id of the freshly signed-in user; the service is expected to log in to chat as "zcz"
        // followed by this id, so id 5 gives "zcz5".
        me = (Long) TestSupport.signIn("13900000003", "小明").get("id");
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(YYDService.BROADCAST_ACTION_IM_SUCCESS);
        filter.addAction(YYDService.BROADCAST_ACTION_IM_FAILED);
        // Registered on the application, with a filter that lets through only the two IM actions.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Runs after every test, including one that fails before it switches the server back, so the
     * next test starts with the chat server up.
     */
    @After
    public void serverUp() {
        EMChatManager.setServerDown(false);
    }

    private void startLogin() {
        Intent intent = new Intent(app, YYDService.class).setAction(YYDService.ACTION_LOGIN_IM);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, passing the intent that carries ACTION_LOGIN_IM.
        Robolectric.buildService(YYDService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void chatLogInSucceedsAndTellsTheApp() {
        startLogin();
        // After a successful log-in three things must agree: the chat manager's current user, the
        // stored log-in flag, and exactly one success broadcast.
        assertEquals("zcz" + me, EMChatManager.getInstance().getCurrentUser());
        assertTrue(new SharedPrefeUtil(app).isLoginImSuccess());
        assertEquals(java.util.Arrays.asList(YYDService.BROADCAST_ACTION_IM_SUCCESS), broadcasts);
    }

    @Test
    public void chatLogInRetriesThreeTimesThenReportsFailure() {
        // With the server down every attempt fails, and no failure is reported yet: the loop
        // expects an empty list right after the start and after each of the first two 30-second
        // idles, and the failure only after the third.
        EMChatManager.setServerDown(true);
        startLogin();
        assertFalse(new SharedPrefeUtil(app).isLoginImSuccess());
        for (int i = 0; i < 3; i++) {
            assertTrue(broadcasts.isEmpty());
            // Advancing the main looper by 30 seconds lets the next delayed retry run.
            ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals(java.util.Arrays.asList(YYDService.BROADCAST_ACTION_IM_FAILED), broadcasts);

        // A later log-in with the server back up still succeeds after the earlier give-up; its
        // success broadcast follows the failure, hence index 1.
        EMChatManager.setServerDown(false);
        startLogin();
        assertEquals(YYDService.BROADCAST_ACTION_IM_SUCCESS, broadcasts.get(1));
        assertTrue(new SharedPrefeUtil(app).isLoginImSuccess());
    }

    @Test
    public void openedPushOpensTheScreenItNames() {
        // An opened notification names its screen in the JSON extra: a "coach" key opens
        // CoachInfoActivity with the value parsed into a long userId, so "321" gives 321L.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"coach\":\"321\"}");
        app.sendBroadcast(push);
        TestSupport.waitFor(() -> true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CoachInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(321L, started.getLongExtra("userId", -1));

        // A "yue" key opens MainActivity and passes the value on unchanged as a string extra.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"yue\":\"1\"}"));
        TestSupport.waitFor(() -> true);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("yue"));

        // An "addint" key opens DisconverTopActivity with the value parsed into an int extra; the
        // "id" field is sent too but not checked here.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"addint\":\"2\",\"id\":77}"));
        TestSupport.waitFor(() -> true);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(DisconverTopActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("addint", 0));
    }

    @Test
    public void pushMessagePostsANotificationForItsScreen() {
        // A custom message must post exactly one notification whose content intent points at the
        // screen named by msgContentType; here coach_reply with actid "55" becomes userId 55L,
        // with notifi set to true.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "教练回复")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "教练回复了你")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgContentType\":\"coach_reply\",\"actid\":\"55\"}");
        app.sendBroadcast(push);
        TestSupport.waitFor(() -> true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent returns the intent the PendingIntent was built from, so the target can be
        // checked without firing it.
        Intent target = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(CoachInfoActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(55L, target.getLongExtra("userId", -1));
        assertTrue(target.getBooleanExtra("notifi", false));
    }
}
