/*
 * JUnit tests that call the sign-up status, unread notice and intro-wish endpoints over HTTP
 * through ChatScreensTest.post. Each call carries a session for the acting user. The @Before step
 * starts the server and creates three bare users: an action owner and two others.
 */
package com.calrafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrafen.TestSupport;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Users;

/** The chat area's rules in the backend replacement, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    private long owner, a, b;

    @Before
    public void users() {
        TestSupport.startServer();
        owner = (Long) Users.create(new HashMap<>()).get("id");
        a = (Long) Users.create(new HashMap<>()).get("id");
        b = (Long) Users.create(new HashMap<>()).get("id");
    }

    private long action(String num) throws Exception {
        // The start time is now plus 86400000 ms (one day), formatted as yyyy-MM-dd HH:mm, so the
        // action lies in the future.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        // The new action's id is read from the answer's result field.
        return ChatScreensTest.post("addActionAPIV2", "name=" + URLEncoder.encode("球赛", "UTF-8") + "&stime="
                + URLEncoder.encode(start, "UTF-8") + "&place=p&position=1+1&type=1&num=" + num, owner).get("result").getAsLong();
    }

    private String status(long action, long user) throws Exception {
        JsonObject r = ChatScreensTest.post("ActionStatusAPI", "aid=" + action + "&userid=" + user, user);
        // A refused call maps to fail, so a missing action id can be asserted the same way as any
        // status.
        return r.get("success").getAsBoolean() ? r.get("result").getAsString() : "fail";
    }

    @Test
    public void signUpStatusFollowsPlacesAndSignUps() throws Exception {
        long small = action("2");
        assertEquals("0", status(small, a));
        ChatScreensTest.post("joinOneActionAPI", "id=" + small, a);
        assertEquals("1", status(small, a));
        // After a signs up, a reads 1, while b, who never signed up, reads -1 for the same
        // two-place action.
        assertEquals("-1", status(small, b));
        assertEquals("fail", status(999999, a));
    }

    @Test
    public void unreadNoticesCountUntilTheListIsRead() throws Exception {
        // User id 0 is expected to be turned away with code -15.
        assertEquals(-15, ChatScreensTest.post("chatListNoReadV2", "", 0).get("code").getAsInt());
        long act = action("10");
        ChatScreensTest.post("joinOneActionAPI", "id=" + act, a);
        ChatScreensTest.post("joinOneActionAPI", "id=" + act, b);
        // Two sign-ups leave the owner two unread notices. Fetching page 1 of chatList marks them
        // read, so the next count is 0.
        assertEquals(2, ChatScreensTest.post("chatListNoReadV2", "", owner).getAsJsonObject("result").get("num").getAsInt());
        assertEquals(2, ChatScreensTest.post("chatList", "pageno=1", owner).getAsJsonObject("result")
                .getAsJsonArray("list").size());
        assertEquals(0, ChatScreensTest.post("chatListNoReadV2", "", owner).getAsJsonObject("result").get("num").getAsInt());
        // A user who signed up gets no notices of its own from these sign-ups.
        assertEquals(0, ChatScreensTest.post("chatList", "pageno=1", a).getAsJsonObject("result").getAsJsonArray("list").size());
    }

    @Test
    public void theIntroNeedsAWish() throws Exception {
        // a has never added a wish, so getDream for a is expected to fail.
        assertFalse(ChatScreensTest.post("getDream", "userid=" + a, a).get("success").getAsBoolean());
    }
}
