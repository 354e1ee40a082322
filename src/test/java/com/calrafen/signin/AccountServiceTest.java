/*
 * Exercises the started-intent actions of YYDService and the server's rules for sign-up and
 * sessions. The service tests call onStartCommand directly with the app's action strings, then
 * read the services started in turn from the shadow application. This lets a locate request be
 * followed through the re-login it triggers and be sent again afterwards. The registration test
 * drives RegisterActivity and ForgotStep1Activity through SigninTest's static helpers, and one
 * test posts raw forms to endpoints to check the codes the server returns.
 */
package com.calrafen.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.main.activity.ForgotStep1Activity;
import com.calrafen.main.activity.RegisterActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.tools.SharedPrefeUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AccountHandlers;
import server.StubServer;
import server.Users;

/** YYDService (position, silent re-login, vitality) and the replacement's sign-in rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    /**
     * Every service start is recorded on this application's shadow, which is where started reads
     * them from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The service is built and created but never started through the controller. Each test drives
     * it by calling onStartCommand itself with rising start ids.
     */
    private YYDService service() {
        return Robolectric.buildService(YYDService.class).create().get();
    }

    /** The next service start with this action (others, as "save app status", are passed over). */
    private Intent started(String action) {
        // Drains recorded service starts until one has the wanted action. Starts that don't match
        // are consumed and lost, and the wait keeps polling while none matches. The one-element
        // array lets the lambda hand back its result.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                found[0] = action.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void locateSendsThePositionAndAnExpiredSessionSignsInAgain() {
        long id = (Long) TestSupport.signIn("13900000061", "定位者").get("id");
        // The server refuses this cookie, so the first locate fails. No position is stored, and
        // the service starts a re-login instead.
        new SharedPrefeUtil(app).saveCookie("SID=expired");
        StubServer.passwordsInClear = 0;
        YYDService service = service();
        service.onStartCommand(new Intent("com.yueyundonglocate"), 0, 1); // as SplashActivity sends it
        Intent relogin = started("com.yueyundongrelogin"); // RequestClient's answer to code -15
        assertNull(Users.byId(id).get("position"));

        // Feeding the re-login intent back to the service runs the silent sign-in. The sign-in is
        // done once LoginInfo stops logging in and the cookie has been replaced, and no clear
        // password may reach the server along the way.
        service.onStartCommand(relogin, 0, 2);
        TestSupport.waitFor(() -> !LoginInfo.getInstance().isLogining()
                && !"SID=expired".equals(new SharedPrefeUtil(app).getCookie()));
        assertEquals(0, StubServer.passwordsInClear);
        // Only the locate sent after the re-login stores the position on the record.
        service.onStartCommand(new Intent("com.yueyundonglocate"), 0, 3);
        TestSupport.waitFor(() -> Users.byId(id).get("position") != null);
        assertEquals("116.4074 39.9042", Users.byId(id).get("position"));
    }

    @Test
    public void snsAccountSignsInAgainAndEarnsVitality() {
        TestSupport.startServer();
        // Sets up a third-party account whose server record and local Account share thirdId and
        // loginType 5. The local Account has no nick, so when the nick shows up locally, the
        // re-login has fetched the server's profile.
        Map<String, Object> f = new HashMap<>();
        f.put("nick", "QQ活力王");
        f.put("thirdId", "qq-62");
        f.put("loginType", "5");
        long id = (Long) Users.create(f).get("id");
        Account account = new Account();
        account.setUserid(id);
        account.setLoginType("5");
        account.setThirdId("qq-62");
        LoginInfo.getInstance().saveAccount(app, account);

        StubServer.passwordsInClear = 0;
        YYDService service = service();
        service.onStartCommand(new Intent("com.yueyundongrelogin"), 0, 1);
        TestSupport.waitFor(() -> "QQ活力王".equals(LoginInfo.getInstance().getAccount(app).getNick()));
        assertTrue(new SharedPrefeUtil(app).getCookie().startsWith("SID="));
        assertEquals(0, StubServer.passwordsInClear);

        // One share moves vitality on the server record from unset to 3.
        service.onStartCommand(new Intent(YYDService.ACTION_INCREASE_PERCENT).putExtra("type", "share"), 0, 2);
        TestSupport.waitFor(() -> Users.byId(id).get("percent") != null);
        assertEquals(3, Users.byId(id).get("percent"));
    }

    @Test
    public void wrongCodesTakenAndUnknownMobilesAreRefused() {
        // The first registration types the real code with an x in front, so it can never match and
        // the server refuses it.
        SigninTest.serverUser("13900000081", "老用户", "secret1");
        RegisterActivity register = SigninTest.start(RegisterActivity.class, null);
        SigninTest.type(register, R.id.register_phone_edt, "13900000082");
        register.findViewById(R.id.register_auth_btn).performClick();
        TestSupport.waitFor(() -> AccountHandlers.lastCode("13900000082") != null);
        SigninTest.type(register, R.id.register_auth_edt, "x" + AccountHandlers.lastCode("13900000082"));
        SigninTest.type(register, R.id.register_pwd_edt, "secret1");
        ((android.widget.CheckBox) register.findViewById(R.id.register_auth_checkbox)).setChecked(true);
        register.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The second registration uses a correct code, but for a mobile already created by
        // serverUser, so it is refused as already registered. Neither attempt may start a screen.
        RegisterActivity again = SigninTest.start(RegisterActivity.class, null);
        SigninTest.type(again, R.id.register_phone_edt, "13900000081");
        again.findViewById(R.id.register_auth_btn).performClick();
        TestSupport.waitFor(() -> AccountHandlers.lastCode("13900000081") != null);
        SigninTest.type(again, R.id.register_auth_edt, AccountHandlers.lastCode("13900000081"));
        SigninTest.type(again, R.id.register_pwd_edt, "secret1");
        ((android.widget.CheckBox) again.findViewById(R.id.register_auth_checkbox)).setChecked(true);
        again.findViewById(R.id.menu_layout).performClick();
        TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(shadowOf(again).getNextStartedActivity());

        // For an unknown mobile, the forgot flow is refused before any code is made, so no code is
        // recorded for it.
        ForgotStep1Activity forgot = SigninTest.start(ForgotStep1Activity.class, null);
        SigninTest.type(forgot, R.id.forgot_phone_edt, "13900000083");
        forgot.findViewById(R.id.forgot_auth_btn).performClick();
        TestSupport.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountHandlers.lastCode("13900000083"));
    }

    @Test
    public void registrationNeedsACheckedMobileAndUserCallsNeedASession() throws Exception {
        TestSupport.startServer();
        // A registration posted with no verification code returns code -1 and creates no user.
        // User calls posted without a session return -15.
        assertTrue(post("regAPIV2", "mobile=13900000091&password=abc&name=%E6%97%A0%E7%A0%81").contains("\"code\":-1"));
        assertNull(Users.find("mobile", "13900000091"));
        assertTrue(post("positionAPI", "position=116.4%2039.9").contains("\"code\":-15"));
        assertTrue(post("userUpdateGuruAPI", "fromtype=share").contains("\"code\":-15"));
        assertTrue(post("toUserCenterV3API", "userid=1").contains("\"code\":-15"));
    }

    /**
     * setDoOutput makes the connection send a POST, and the form is written as UTF-8. The whole
     * reply is returned as text. This method sets no Cookie header, and a 4xx or 5xx reply makes
     * getInputStream throw, which fails the test.
     */
    private static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sports-app.example/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
