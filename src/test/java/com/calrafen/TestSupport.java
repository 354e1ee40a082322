package com.calrafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.MD5;
import com.calrafen.tools.SharedPrefeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.Users;

/** Shared test steps: the backend replacement, waiting for answers, a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        // Any startup failure becomes an AssertionError, so the test fails and callers need no
        // throws clause.
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (answers come back on it); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 10 000 ms by the wall clock, measured from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the network threads time to answer before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work posted together with the answer runs
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the signed-in account at a position, with its sport ("like") when one is given. */
    public static void placeMe(double lnt, double lat, String like) {
        // Note the order: longitude comes first, then latitude. For example, placeMe(116.4074,
        // 39.9042, ...) sets lnt 116.4074 and lat 39.9042.
        Account account = LoginInfo.getInstance().getAccount(RuntimeEnvironment.getApplication());
        account.setLnt(lnt);
        account.setLat(lat);
        if (like != null) {
            account.setLike(like);
        }
        // Written back, so screens read the new position and sport from the saved account.
        LoginInfo.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** A user on the server, signed in on the device as the gate leaves it (account and session). */
    public static Map<String, Object> signIn(String mobile, String nick) {
        // The server must be running before Users.create can add the user.
        startServer();
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", mobile);
        fields.put("mobile", mobile);
        // The same hash goes to the server and into the account (below), so the two records agree.
        fields.put("password", MD5.hash("secret1"));
        fields.put("nick", nick);
        Map<String, Object> user = Users.create(fields);
        // The server map holds the id as a Long.
        long id = (Long) user.get("id");
        Account account = new Account();
        // Both id and userid carry the server id.
        account.setId(id);
        account.setUserid(id);
        account.setName(mobile);
        account.setNick(nick);
        account.setMobile(mobile);
        account.setPassword(MD5.hash("secret1"));
        account.setLoginType("1");
        LoginInfo.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
        // Stored as "SID=<session>", the same form GsonRequest keeps from a Set-Cookie, so
        // requests go out as this user.
        new SharedPrefeUtil(RuntimeEnvironment.getApplication()).saveCookie("SID=" + StubServer.openSession(id));
        return user;
    }
}
