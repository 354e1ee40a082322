/*
 * Checks the stub backend's wish search and posting rules by calling its HTTP endpoints the way
 * the app does and decoding the JSON with Gson into the app's response classes. Search answers are
 * reduced to user names, so each assertion states both which wishes match and their order. Posting
 * is checked both through the answers and through the wish WishHandlers.wishOf holds for the user.
 * Both tests start the server first and seed users and wishes with WishScreensTest's helpers.
 */
package com.calrafen.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrafen.TestSupport;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.wish.entity.WishDetail;
import com.calrafen.wish.entity.WishResponse;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import server.WishHandlers;

/** The wish search and posting rules of the backend replacement, asked as the app asks. */
@RunWith(RobolectricTestRunner.class)
public class WishRulesTest {

    /**
     * Sends a GET when form is null and a url-encoded POST otherwise, because setDoOutput makes
     * HttpURLConnection post once the output stream is written. The cookie, when given, carries
     * the session. The body is read whole as UTF-8 and parsed into type; an HTTP error status
     * makes getInputStream throw, so the test fails there and gets no code back.
     */
    private static <T> T call(String path, String cookie, String form, Class<T> type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.wishsport.example/" + path).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }

    /**
     * The query is appended unchanged after the endpoint's "?", and the names come back in the
     * order of the result list.
     */
    private static List<String> names(String query) throws Exception {
        List<String> names = new ArrayList<>();
        for (WishDetail w : call("searchDreamV2API?" + query, null, null, WishResponse.class).getResult().getList()) {
            names.add(w.getUname());
        }
        return names;
    }

    @Test
    public void searchKeepsDistanceSexSportAndDayAndPagesByTen() throws Exception {
        TestSupport.startServer();
        WishScreensTest.wish(WishScreensTest.user("周末男", 1), 80.0, 20.0, "6,7", "1", "");
        WishScreensTest.wish(WishScreensTest.user("每天女", 2), 80.1, 20.0, "-1", "4", "");
        WishScreensTest.wish(WishScreensTest.user("周一女", 2), 80.2, 20.0, "1", "1", "");
        WishScreensTest.wish(WishScreensTest.user("太远", 1), 81.0, 20.0, "-1", "1", "");
        // The centre is the first wish's own spot; lnt is the longitude. One degree of longitude
        // at latitude 20 is about 104.6 km, so 太远 is left out at d=50 and taken in at d=150, which
        // makes d a distance in kilometres here.
        String at = "&lat=20.0&lnt=80.0&d=50&sort=distance&pageno=1";
        assertEquals(Arrays.asList("周末男", "每天女", "周一女"), names(at));
        assertEquals(Arrays.asList("周末男", "每天女", "周一女", "太远"), names(at.replace("d=50", "d=150")));
        assertEquals(Arrays.asList("每天女", "周一女"), names(at + "&sex=2"));
        assertEquals(Arrays.asList("周末男", "周一女"), names("sporttype=1" + at));
        // Asking for day 7 keeps "6,7" and "-1" but drops "1": a wish is expected to match when it
        // shares a day, and "-1" matches any day, as the next line confirms.
        assertEquals(Arrays.asList("周末男", "每天女"), names(at + "&weekstr=7"));
        assertEquals(Arrays.asList("周末男", "每天女", "周一女"), names(at + "&weekstr=1,2,3,4,5,6,7"));
        // sort=new gives newest first, the reverse of the insertion order.
        assertEquals(Arrays.asList("周一女", "每天女", "周末男"), names(at.replace("distance", "new")));

        // Nine more matching wishes at 80.3, about 31 km out, make twelve in all: page 1 holds the
        // three first wishes and 第0 to 第6, and page 2 holds the last two.
        for (int i = 0; i < 9; i++) {
            WishScreensTest.wish(WishScreensTest.user("第" + i, 1), 80.3, 20.0, "-1", "1", "");
        }
        assertEquals(10, names(at).size());
        assertEquals(Arrays.asList("第7", "第8"), names(at.replace("pageno=1", "pageno=2")));
    }

    @Test
    public void postingNeedsASessionAndAWholeWishAndReplacesTheOldOne() throws Exception {
        TestSupport.startServer();
        String form = "place=%E7%90%83%E5%9C%BA&position=80.0+25.0&weekstr=6&sporttype=1&tag=";
        // With no cookie, both posting and reading one's own wish answer -15.
        assertEquals(-15, call("addDreamAPI", null, form, BaseResponse.class).getCode());
        assertEquals(-15, call("myDreamAPI", null, null, BaseResponse.class).getCode());

        long id = WishScreensTest.user("发心声", 1);
        String cookie = "SID=" + StubServer.openSession(id);
        // A signed-in user with no wish yet gets a non-success answer here.
        assertFalse(call("myDreamAPI", cookie, null, BaseResponse.class).isSuccess());
        assertFalse(call("addDreamAPI", cookie, form.replace("position=80.0+25.0", "position="), BaseResponse.class).isSuccess());
        assertEquals(null, WishHandlers.wishOf(id));

        assertEquals(1, call("addDreamAPI", cookie, form, BaseResponse.class).getCode());
        // weekstr is "2,3" url-encoded; the second post takes the place of the first, so the
        // search just below finds one wish for this user.
        assertEquals(1, call("addDreamAPI", cookie, form.replace("weekstr=6", "weekstr=2%2C3"), BaseResponse.class).getCode());
        assertEquals(Arrays.asList("发心声"), names("lat=25.0&lnt=80.0&d=10&pageno=1"));
        assertEquals("2,3", WishHandlers.wishOf(id).get("weekstr"));
        // The info text is generated from the days and the place, not sent by the client.
        assertEquals("周二、周三想去球场运动", WishHandlers.wishOf(id).get("info"));
    }
}
