/*
 * Walks the sign-in paths end to end: splash routing, phone sign-in at the gate, Weibo and QQ
 * sign-in, registration through profile to a first wish, password reset, and the main screen's
 * tabs. Screens are built with setup, filled through their EditText views and tapped. Robolectric
 * records started activities without launching them, so each test reads the next intent with next
 * and builds the following screen from it by hand. Server users are made with serverUser or
 * Users.create, and the server's count of clear-text passwords is reset before a flow and checked
 * at zero afterwards. AccountServiceTest reuses the package-private static helpers.
 */
package com.calrafen.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrafen.TestSupport;
import com.calrafen.main.activity.FirstEnterActivity;
import com.calrafen.main.activity.ForgotStep1Activity;
import com.calrafen.main.activity.ForgotStep2Activity;
import com.calrafen.main.activity.ImproveUserInfoActivity;
import com.calrafen.main.activity.MainActivity;
import com.calrafen.main.activity.RegisterActivity;
import com.calrafen.main.activity.SplashActivity;
import com.calrafen.main.activity.YYDGateActivity;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.wish.activity.AddWishActivity;
import com.calrafen.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountHandlers;
import server.StubServer;
import server.Users;

/** The way in: splash, gate, Weibo/QQ, registration, forgotten password, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    /**
     * With no intent given, an explicit one for cls is made so that the activity has a component.
     * A supplied intent is used as it is, for example one replayed from next.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent)
                .setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next screen the activity opened (intents to other apps, as the photo pick, are skipped). */
    static Intent next(Activity a, Class<?> expected) {
        // Polls until an explicit intent has been started, dropping implicit ones whose component
        // is null. The first explicit intent must be the expected screen: any other screen fails
        // the assert rather than being skipped.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(a).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /**
     * Drains every service start recorded on the application, so a later call sees only newer
     * ones.
     */
    static java.util.List<String> startedServices(Activity a) {
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(a.getApplication()).getNextStartedService()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Creates the server record directly, with name and mobile set to the same value and the
     * password stored as its MD5 hash, under login type 1. Returns whatever Users.create returns.
     */
    static Map<String, Object> serverUser(String mobile, String nick, String password) {
        TestSupport.startServer();
        Map<String, Object> f = new HashMap<>();
        f.put("name", mobile);
        f.put("mobile", mobile);
        f.put("nick", nick);
        f.put("password", MD5.hash(password));
        f.put("loginType", "1");
        return Users.create(f);
    }

    /** The gate: phone + password sign in (wrong password shows the server's message). */
    static YYDGateActivity signInAtGate(String mobile, String password) {
        // The click only starts the request. Callers wait for the toast or the next screen
        // themselves.
        YYDGateActivity gate = start(YYDGateActivity.class, null);
        type(gate, R.id.gate_phone_edt, mobile);
        type(gate, R.id.gate_pwd_edt, password);
        gate.findViewById(R.id.gate_login_btn).performClick();
        return gate;
    }

    @Test
    public void splashOpensFirstRunThenGateThenMain() {
        // Each splash routes only after two seconds of main-looper time. The first start goes to
        // FirstEnterActivity. The second start, with no account, goes to the gate, so state saved
        // by the first start carries over. After signIn, the third goes to MainActivity.
        SplashActivity first = start(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(FirstEnterActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashActivity noAccount = start(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(YYDGateActivity.class.getName(), shadowOf(noAccount).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("13900000011", "晨跑者");
        SplashActivity signedIn = start(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gateSignsInByPhoneAndOpensItsLinks() {
        Map<String, Object> user = serverUser("13900000021", "羽球王", "secret1");
        StubServer.passwordsInClear = 0;
        // A wrong password must show the server's error toast and start nothing.
        YYDGateActivity wrong = signInAtGate("13900000021", "nope12");
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        YYDGateActivity gate = signInAtGate("13900000021", "secret1");
        // The right password opens MainActivity and finishes the gate. It also saves the user id,
        // the nick and a SID cookie, and starts the IM login service, all without a clear password
        // reaching the server.
        next(gate, MainActivity.class);
        assertTrue(gate.isFinishing());
        assertEquals(user.get("id"), LoginInfo.getInstance().getAccount(gate).getUserid());
        assertEquals("羽球王", LoginInfo.getInstance().getAccount(gate).getNick());
        assertTrue(new SharedPrefeUtil(gate).getCookie().startsWith("SID="));
        assertTrue(startedServices(gate).contains("com.yueyundonglogin_im"));
        assertEquals(0, StubServer.passwordsInClear);

        // The gate's two links are read with next one at a time, so each check consumes only its
        // own intent.
        gate.findViewById(R.id.gate_register_btn).performClick();
        next(gate, RegisterActivity.class);
        gate.findViewById(R.id.gate_forgot_btn).performClick();
        next(gate, ForgotStep1Activity.class);
    }

    @Test
    public void weiboOrQqSignInOpensMainForKnownAndRegistrationForNew() {
        TestSupport.startServer();
        // The SNS identity comes from system properties. The finally block clears them so they
        // cannot leak into later tests in the same JVM.
        System.setProperty("stub.sns.uid", "sns-31");
        System.setProperty("stub.sns.token", "tok-31");
        System.setProperty("stub.sns.name", "微博跑友");
        StubServer.passwordsInClear = 0;
        try {
            YYDGateActivity gate = start(YYDGateActivity.class, null);
            // No user holds this uid yet, so Weibo sign-in goes to ImproveUserInfoActivity,
            // passing fromtype 4 and the identity.
            gate.findViewById(R.id.gate_weibo_btn).performClick();
            Intent improve = next(gate, ImproveUserInfoActivity.class);
            assertEquals("4", improve.getStringExtra("fromtype"));
            assertEquals("sns-31", improve.getStringExtra("uid"));
            assertEquals("tok-31", improve.getStringExtra("access_token"));
            assertEquals("微博跑友", improve.getStringExtra("nick"));

            // A user with the same thirdId and login type 5 is created next. The QQ button is
            // served the same identity, so it finds a known user and opens MainActivity with that
            // user signed in.
            Map<String, Object> f = new HashMap<>();
            f.put("nick", "QQ球友");
            f.put("thirdId", "sns-31");
            f.put("loginType", "5");
            Map<String, Object> user = Users.create(f);
            gate.findViewById(R.id.gate_qq_btn).performClick();
            next(gate, MainActivity.class);
            assertEquals("5", LoginInfo.getInstance().getAccount(gate).getLoginType());
            assertEquals(user.get("id"), LoginInfo.getInstance().getAccount(gate).getUserid());
            assertEquals(0, StubServer.passwordsInClear);
        } finally {
            System.clearProperty("stub.sns.uid");
            System.clearProperty("stub.sns.token");
            System.clearProperty("stub.sns.name");
        }
    }

    @Test
    public void registerByPhoneThenProfileThenFirstWish() throws Exception {
        TestSupport.startServer();
        // This user exists only to occupy the nick that is tried below.
        serverUser("13900000040", "已有昵称", "secret1");
        StubServer.passwordsInClear = 0;
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.register_phone_edt, "13900000041");
        register.findViewById(R.id.register_auth_btn).performClick();
        TestSupport.waitFor(() -> AccountHandlers.lastCode("13900000041") != null);
        type(register, R.id.register_auth_edt, AccountHandlers.lastCode("13900000041"));
        type(register, R.id.register_pwd_edt, "secret1");
        ((CheckBox) register.findViewById(R.id.register_auth_checkbox)).setChecked(true);
        // Submitting with a fresh code, a password and the box checked opens the profile step. The
        // password travels in the intent as its MD5 hash, not in clear text.
        register.findViewById(R.id.menu_layout).performClick();
        Intent intent = next(register, ImproveUserInfoActivity.class);
        assertEquals(MD5.hash("secret1"), intent.getStringExtra("pwd"));

        ImproveUserInfoActivity improve = start(ImproveUserInfoActivity.class, intent);
        // The photo: album pick, then crop.
        improve.findViewById(R.id.iv_head).performClick();
        // Choosing item 1 leads to a pick request. Its result URI then leads to a crop request,
        // whose result carries a 20 by 20 bitmap under data. The two results are fed back in this
        // order because each request can be read off the shadow only after the previous result has
        // arrived.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent pick = shadowOf(improve).getNextStartedActivityForResult().intent;
        shadowOf(improve).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(improve).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(improve).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        improve.onFilter(1);
        // A taken nick is marked and refused.
        EditText nick = (EditText) improve.findViewById(R.id.tv_nick);
        // The taken nick is typed into the focused field, and the birth picker is opened and
        // cancelled before the taken mark is awaited. Submitting is then refused, and no user
        // exists for the new mobile yet.
        nick.requestFocus();
        type(improve, R.id.tv_nick, "已有昵称");
        improve.findViewById(R.id.layout_birth).performClick();
        improve.findViewById(R.id.tv_np_cancel).performClick();
        TestSupport.waitFor(() -> improve.findViewById(R.id.tv_nick_valid).getVisibility() == View.VISIBLE);
        improve.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Users.find("mobile", "13900000041"));

        // With a free nick, the account is created only now, at the profile step. The record gets
        // the nick, mylike 1, and a logo that the server serves with a non-empty body, and the
        // device is signed in as this user.
        type(improve, R.id.tv_nick, "新跑者41");
        improve.findViewById(R.id.tv_ok).performClick();
        Intent wish = next(improve, AddWishActivity.class);
        Map<String, Object> user = Users.find("mobile", "13900000041");
        assertEquals("新跑者41", user.get("nick"));
        assertEquals(1, user.get("mylike"));
        try (InputStream in = new URL("http://api.sportsapp.example" + user.get("logo")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertEquals(user.get("id"), LoginInfo.getInstance().getAccount(improve).getUserid());
        assertEquals(0, StubServer.passwordsInClear);

        AddWishActivity add = start(AddWishActivity.class, wish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager builds its pages
        add.findViewById(R.id.wish_week_2_btn).performClick(); // "every day" gives way to Tuesday
        add.findViewById(R.id.wish_done).performClick();
        // Finishing the wish must open MainActivity with is_wish set to true.
        assertTrue(next(add, MainActivity.class).getBooleanExtra("is_wish", false));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneSignsIn() {
        serverUser("13900000051", "忘记密码的人", "oldpass1");
        // Step 1 checks the code and passes on to step 2. Step 2 sets the new password, finishes,
        // and asks the user to sign in again with a toast.
        ForgotStep1Activity step1 = start(ForgotStep1Activity.class, null);
        type(step1, R.id.forgot_phone_edt, "13900000051");
        step1.findViewById(R.id.forgot_auth_btn).performClick();
        TestSupport.waitFor(() -> AccountHandlers.lastCode("13900000051") != null);
        type(step1, R.id.forgot_auth_edt, AccountHandlers.lastCode("13900000051"));
        step1.findViewById(R.id.menu_layout).performClick();
        Intent intent = next(step1, ForgotStep2Activity.class);

        ForgotStep2Activity step2 = start(ForgotStep2Activity.class, intent);
        type(step2, R.id.forgot_pwd_edt, "newpass1");
        step2.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(step2::isFinishing);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // After the reset, the old password is refused and only the new one reaches MainActivity.
        // The refused gate must have started nothing.
        YYDGateActivity old = signInAtGate("13900000051", "oldpass1");
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        next(signInAtGate("13900000051", "newpass1"), MainActivity.class);
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void mainShowsTheAskedTabAndAsksBeforeLeaving() {
        TestSupport.signIn("13900000071", "主页用户");
        // is_my opens the main screen on the profile tab. Tapping home moves the selection, and
        // idling the looper lets the switch complete before the check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("is_my", true);
        MainActivity main = start(MainActivity.class, intent);
        assertTrue(main.findViewById(R.id.tab_my).isSelected());
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertTrue(!main.findViewById(R.id.tab_my).isSelected());
        // A single back press only warns with a toast, and the activity stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void afterTheScreenTurnsOneTabShows() {
        TestSupport.signIn("13900000072", "转屏用户");
        // The message tab is picked and the activity is recreated, as on rotation. Afterwards
        // exactly one child of main_content may be visible, and the loop counts the visible ones.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = main.get().findViewById(R.id.main_content);
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
