/*
 * Calls the group endpoints over HttpURLConnection as the app does, and checks both the JSON
 * replies and the Team records GroupHandlers keeps. Before each test the server is started and two
 * fresh users are made: a leader, who creates every group, and a member. call() opens a session
 * for the given user id when one is given, posts the form if there is one, and parses the reply
 * body as a JSON object.
 */
package com.calrafen.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrafen.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GroupHandlers;
import server.GroupHandlers.Team;
import server.StubServer;
import server.Users;

/** The group rules of the backend replacement that the screens rest on, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    /**
     * User ids made before each test; only the leader creates groups.
     */
    private long leader, member;

    @Before
    public void users() {
        TestSupport.startServer();
        leader = (Long) Users.create(new HashMap<>()).get("id");
        member = (Long) Users.create(new HashMap<>()).get("id");
    }

    @Test
    public void membershipRules() throws Exception {
        Team team = GroupHandlers.create(leader, "规则测试群", "1", "0 0", "", "", "");
        // The first join answers code 1; joining again as the same member is refused.
        assertEquals(1, call("jionTeamAPI", "id=" + team.id, member).get("code").getAsInt());
        assertEquals(false, call("jionTeamAPI", "id=" + team.id, member).get("success").getAsBoolean());
        // The count includes the leader, so one joined member gives 2.
        assertEquals(2, call("teamCountAPI?tid=" + team.id, null, null).get("result").getAsInt());
        // The leader cannot quit their own group, and a member cannot quit twice.
        assertEquals(false, call("quitTeamAPI", "id=" + team.id, leader).get("success").getAsBoolean());
        assertEquals(true, call("quitTeamAPI", "id=" + team.id, member).get("success").getAsBoolean());
        assertEquals(false, call("quitTeamAPI", "id=" + team.id, member).get("success").getAsBoolean());
        assertEquals(Arrays.asList(leader), team.members);
        // Joining an id with no group is refused.
        assertEquals(false, call("jionTeamAPI", "id=999999", member).get("success").getAsBoolean());
    }

    @Test
    public void onlyTheLeaderEditsAndSignedOutCallsAreSentToSignIn() throws Exception {
        Team team = GroupHandlers.create(leader, "编辑测试群", "1", "0 0", "旧", "旧", "a.jpg");
        team.members.add(member);
        // A member who is not the leader cannot edit; place and photos keep their old values.
        assertEquals(false, call("editTeamAPI", "id=" + team.id + "&place=new&info=new&photourls=b.jpg", member)
                .get("success").getAsBoolean());
        assertEquals("旧", team.place);
        assertEquals(Arrays.asList("a.jpg"), team.photos);
        // With no session, every listed path answers code -15; the path is passed as the assertion
        // message to show which one failed.
        for (String path : new String[]{"addTeamAPI/", "jionTeamAPI", "quitTeamAPI", "editTeamAPI", "inviteTeamAPI", "myTeamAPI"}) {
            assertEquals(path, -15, call(path, "id=" + team.id, null).get("code").getAsInt());
        }
        // A two-character name is rejected.
        assertEquals(false, call("addTeamAPI/", "name=ab&photos=x.jpg&position=1+1", leader).get("success").getAsBoolean());
        // A freshly created third user who is not in the group cannot invite.
        assertEquals(false, call("inviteTeamAPI", "teamid=" + team.id + "&uids=" + member + ":x", (Long) Users.create(new HashMap<>())
                .get("id")).get("success").getAsBoolean());
    }

    @Test
    public void searchKeepsToRangeSportAndNameSortsByDistanceAndPagesByTen() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve sport-68 groups spaced 0.01 apart along the first coordinate from the query
            // point; group i lies 0.01*i away.
            GroupHandlers.create(leader, "拉萨徒步" + i, "68", (91.10 + i * 0.01) + " 29.65", "", "", "");
        }
        GroupHandlers.create(leader, "拉萨游泳", "64", "91.10 29.65", "", "", "");
        GroupHandlers.create(leader, "远处徒步", "68", "121.47 31.23", "", "", "");
        // Leaves out the sport-64 group and the distant group, so total is 12; sorted by distance,
        // page 1 holds groups 0 to 9 and page 2 the remaining two.
        String query = "SearchTeamAPI?d=1000&sort=distance&lnt=91.10&lat=29.65&sporttype=68&pageno=";
        JsonObject first = call(query + 1, null, member);
        JsonArray page = first.getAsJsonArray("result");
        assertEquals(12, first.get("total").getAsInt());
        assertEquals(10, page.size());
        assertEquals("拉萨徒步0", page.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("拉萨徒步9", page.get(9).getAsJsonObject().get("name").getAsString());
        assertEquals(2, call(query + 2, null, member).getAsJsonArray("result").size());
        // Without d or sporttype the name alone filters, matching only the swimming group at the
        // query point, so its distance starts with "0.0".
        JsonArray named = call("SearchTeamAPI?sort=distance&lnt=91.10&lat=29.65&pageno=1&name="
                + URLEncoder.encode("游泳", "UTF-8"), null, null).getAsJsonArray("result");
        assertEquals(1, named.size());
        assertTrue(named.get(0).getAsJsonObject().get("dist").getAsString().startsWith("0.0"));
    }

    /** A request as the app sends it (form POST when a form is given), with the user's session. */
    private static JsonObject call(String path, String form, Long user) throws Exception {
        // A null user sends no cookie, as a signed-out app would; a null form sends a GET.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sportsapp.example/" + path).openConnection();
        if (user != null) {
            c.setRequestProperty("Cookie", "SID=" + StubServer.openSession(user));
        }
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so such replies surface as exceptions rather
        // than JSON.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
