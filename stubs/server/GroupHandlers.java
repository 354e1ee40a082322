/*
 * Backend replacement (see StubServer): the groups area: groups, members, group topics.
 * Answers are shaped as GroupTeam, GroupDetail, MyGroupList and User read them. Topics and
 * actions posted into a group by the other areas reach it through topicPosted().
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class GroupHandlers {

    /** A group kept by the server. */
    public static class Team {
        public long id;
        public long leaderid;
        public String name, sporttype, info, place, position, hxchatid;
        public long uptime;
        public final List<String> photos = new ArrayList<>();
        public final List<Long> members = new ArrayList<>();
        public final List<Map<String, Object>> topics = new ArrayList<>();
        public final Map<Long, String> invited = new LinkedHashMap<>();
    }

    static final Map<Long, Team> TEAMS = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(500);

    static void register() {
        StubServer.register("addTeamAPI", c -> {
            if (c.user() == 0) return StubServer.notSignedIn();
            String name = c.get("name").trim();
            if (name.length() < 3 || name.length() > 13) return StubServer.fail(-1, "名称必须为3-13个字");
            Team t = create(c.user(), name, c.get("sporttype"), c.get("position"), c.get("place"), c.get("info"), c.get("photos"));
            return StubServer.ok(String.valueOf(t.id));
        });
        StubServer.register("SearchTeamAPI", c -> {
            List<Map<String, Object>> found = search(c, 0);
            return page(found, c.getInt("pageno"), 10);
        });
        StubServer.register("RecommendTeamAPI", c -> {
            List<Map<String, Object>> found = search(c, c.user());
            return StubServer.ok(found.size() > 10 ? found.subList(0, 10) : found);
        });
        StubServer.register("team", c -> {
            Team t = team(c.tail);
            if (t == null) return StubServer.fail(-1, "群组不存在");
            synchronized (GroupHandlers.class) {
                List<Map<String, Object>> photos = new ArrayList<>();
                for (int i = 1; i < t.photos.size(); i++) photos.add(StubServer.map("surl", t.photos.get(i)));
                List<Map<String, Object>> topics = newest(t.topics);
                return StubServer.ok(StubServer.map("count", t.topics.size(), "isteam", t.members.contains(c.user()) ? 1 : 0,
                        "team", view(t, c.user()), "list", topics.size() > 20 ? topics.subList(0, 20) : topics, "teamphotos", photos));
            }
        });
        StubServer.register("teamTopic", c -> {
            Team t = team(c.tail);
            if (t == null) return StubServer.fail(-1, "群组不存在");
            synchronized (GroupHandlers.class) {
                return page(newest(t.topics), c.getInt("pageno"), 20);
            }
        });
        StubServer.register("jionTeamAPI", c -> {
            if (c.user() == 0) return StubServer.notSignedIn();
            synchronized (GroupHandlers.class) {
                Team t = team(c.get("id"));
                if (t == null) return StubServer.fail(-1, "群组不存在");
                if (t.members.contains(c.user())) return StubServer.fail(-1, "你已经是群成员了");
                t.members.add(c.user());
                t.uptime = System.currentTimeMillis();
                return StubServer.ok("");
            }
        });
        StubServer.register("quitTeamAPI", c -> {
            if (c.user() == 0) return StubServer.notSignedIn();
            synchronized (GroupHandlers.class) {
                Team t = team(c.get("id"));
                if (t == null || !t.members.contains(c.user())) return StubServer.fail(-1, "你不是该群成员");
                if (t.leaderid == c.user()) return StubServer.fail(-1, "群主不能退出群组");
                t.members.remove(c.user());
                return StubServer.ok("");
            }
        });
        StubServer.register("editTeamAPI", c -> {
            if (c.user() == 0) return StubServer.notSignedIn();
            synchronized (GroupHandlers.class) {
                Team t = team(c.get("id"));
                if (t == null) return StubServer.fail(-1, "群组不存在");
                if (t.leaderid != c.user()) return StubServer.fail(-1, "只有群主可以修改群资料");
                if (c.params.containsKey("place")) t.place = c.get("place");
                if (c.params.containsKey("info")) t.info = c.get("info");
                if (c.params.containsKey("photourls")) setPhotos(t, c.get("photourls"));
                t.uptime = System.currentTimeMillis();
                return StubServer.ok("");
            }
        });
        StubServer.register("teamplayer", c -> {
            Team t = team(c.tail);
            if (t == null) return StubServer.fail(-1, "群组不存在");
            List<Map<String, Object>> users = new ArrayList<>();
            synchronized (GroupHandlers.class) {
                for (long id : t.members) users.add(user(id));
            }
            return StubServer.ok(users);
        });
        StubServer.register("teamCountAPI", c -> {
            Team t = team(c.get("tid"));
            return t == null ? StubServer.fail(-1, "群组不存在") : StubServer.ok(t.members.size());
        });
        StubServer.register("inviteTeamAPI", c -> {
            if (c.user() == 0) return StubServer.notSignedIn();
            synchronized (GroupHandlers.class) {
                Team t = team(c.get("teamid"));
                if (t == null) return StubServer.fail(-1, "群组不存在");
                if (!t.members.contains(c.user())) return StubServer.fail(-1, "你不是该群成员");
                for (String uid : c.get("uids").split(",")) {
                    String[] idNick = uid.split(":", 2);
                    long id = parse(idNick[0]);
                    if (Users.byId(id) == null) return StubServer.fail(-1, "用户不存在");
                    t.invited.put(id, idNick.length > 1 ? idNick[1] : "");
                }
                return StubServer.ok("");
            }
        });
        StubServer.register("myTeamAPI", c -> c.user() == 0 ? StubServer.notSignedIn() : StubServer.ok(groupsOf(c.user(), c.user())));
        StubServer.register("oneTeamAPI", c -> StubServer.ok(groupsOf(c.getLong("userid"), c.user())));
    }

    /** Makes a group led (and joined) by the user; photos are "url|url", the first is its logo. */
    public static synchronized Team create(long leader, String name, String sporttype, String position, String place,
                                           String info, String photos) {
        Team t = new Team();
        t.id = NEXT_ID.incrementAndGet();
        t.leaderid = leader;
        t.name = name;
        t.sporttype = sporttype;
        t.position = position;
        t.place = place;
        t.info = info;
        t.hxchatid = "team" + t.id;
        t.uptime = System.currentTimeMillis();
        setPhotos(t, photos);
        t.members.add(leader);
        TEAMS.put(t.id, t);
        return t;
    }

    public static synchronized Team get(long id) {
        return TEAMS.get(id);
    }

    /** A topic (or an action's topic, type 1) posted into a group: the map's "teamid" names it. */
    public static synchronized void topicPosted(Map<String, Object> topic) {
        Team t = team(String.valueOf(topic.get("teamid")));
        if (t != null) {
            topic.put("teamname", t.name);
            t.topics.add(topic);
            t.uptime = System.currentTimeMillis();
        }
    }

    private static void setPhotos(Team t, String photos) {
        t.photos.clear();
        for (String p : photos.split("\\|")) {
            if (!p.isEmpty()) t.photos.add(p);
        }
    }

    private static synchronized Team team(String id) {
        return TEAMS.get(parse(id));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> topics) {
        List<Map<String, Object>> list = new ArrayList<>(topics);
        Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int pageno, int size) {
        int from = Math.max(pageno, 1) * size - size;
        Map<String, Object> answer = StubServer.ok(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        answer.put("total", all.size());
        return answer;
    }

    /** Groups matching the call's name / sport (all when empty), not holding excludedMember; sorted by sort. */
    private static synchronized List<Map<String, Object>> search(StubServer.Call c, long excludedMember) {
        String sporttype = "null".equals(c.get("sporttype")) ? "" : c.get("sporttype");
        boolean byDistance = !"uptime".equals(c.get("sort"));
        double lnt = num(c.get("lnt")), lat = num(c.get("lat"));
        double range = c.params.containsKey("d") ? num(c.get("d")) : Double.MAX_VALUE;
        List<Team> found = new ArrayList<>();
        final Map<Team, Double> dist = new LinkedHashMap<>();
        for (Team t : TEAMS.values()) {
            String[] p = t.position == null ? new String[0] : t.position.trim().split("\\s+");
            double d = p.length == 2 ? km(lnt, lat, num(p[0]), num(p[1])) : Double.MAX_VALUE;
            if ((sporttype.isEmpty() || sporttype.equals(t.sporttype)) && t.name.contains(c.get("name"))
                    && !t.members.contains(excludedMember) && (!byDistance || d <= range)) {
                found.add(t);
                dist.put(t, d);
            }
        }
        found.sort(byDistance ? Comparator.comparing(dist::get) : Comparator.comparingLong((Team t) -> -t.uptime));
        List<Map<String, Object>> views = new ArrayList<>();
        for (Team t : found) {
            Map<String, Object> v = view(t, c.user());
            if (byDistance) v.put("dist", String.format("%.2f", dist.get(t)));
            views.add(v);
        }
        return views;
    }

    private static synchronized MyGroupList groupsOf(long userId, long viewer) {
        MyGroupList list = new MyGroupList();
        for (Team t : TEAMS.values()) {
            if (t.leaderid == userId) list.mycreate.add(view(t, viewer));
            else if (t.members.contains(userId)) list.myjion.add(view(t, viewer));
        }
        return list;
    }

    /** How many groups the user is in, led ones included. */
    static synchronized int groupsIn(long userId) {
        int n = 0;
        for (Team t : TEAMS.values()) {
            n += t.members.contains(userId) ? 1 : 0;
        }
        return n;
    }

    static class MyGroupList {
        final List<Map<String, Object>> mycreate = new ArrayList<>();
        final List<Map<String, Object>> myjion = new ArrayList<>();
    }

    /** The fields of GroupTeam for one group, as the given user sees it. */
    private static Map<String, Object> view(Team t, long viewer) {
        Map<String, Object> leader = user(t.leaderid);
        StringBuilder addtext = new StringBuilder();
        for (long id : t.members) {
            addtext.append(addtext.length() == 0 ? "" : "|").append(id).append(':').append(user(id).get("logo"));
        }
        String topicinfo = "";
        if (!t.topics.isEmpty()) {
            Map<String, Object> last = t.topics.get(t.topics.size() - 1);
            String logo = str(user(parse(str(last.get("userid")))).get("logo"));
            topicinfo = last.get("userid") + ":" + str(last.get("name")).replace(':', '：') + ":" + (logo.contains(":") ? "" : logo);
        }
        return StubServer.map("id", t.id, "name", t.name, "sporttype", t.sporttype, "info", t.info, "place", t.place,
                "position", t.position, "leaderid", t.leaderid, "leadername", leader.get("nick"), "leaderlogo", leader.get("logo"),
                "logo", t.photos.isEmpty() ? "" : t.photos.get(0), "totalnum", String.valueOf(t.members.size()),
                "addtext", addtext.toString(), "topicinfo", topicinfo, "dist", "", "hxchatid", t.hxchatid,
                "my", t.leaderid == viewer ? "1" : "0", "in", t.members.contains(viewer) ? "1" : "0");
    }

    /** The fields of User that member lists read. */
    private static Map<String, Object> user(long id) {
        Map<String, Object> u = Users.view(id);
        if (u == null) return StubServer.map("id", id, "userid", id, "nick", "", "logo", "");
        return StubServer.map("id", id, "userid", id, "nick", str(u.get("nick")), "logo", str(u.get("logo")),
                "sex", u.get("sex") == null ? 0 : u.get("sex"), "age", u.get("age") == null ? 0 : u.get("age"));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Great-circle distance in km between two "lnt lat" points. */
    private static double km(double lnt1, double lat1, double lnt2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLnt = Math.toRadians(lnt2 - lnt1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLnt / 2) * Math.sin(dLnt / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
