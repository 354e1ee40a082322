/*
 * Backend replacement (see StubServer): the discover area: discover page, people nearby, search, tags, follows.
 * Follows live on the users' records ("follows": the ids a user follows; "friends": the fan count),
 * tags in "tag" ("id:name:count|..."), positions in "position" ("lnt lat", set by positionAPI). Banners are
 * the operator's: banner() is the replacement's own call (no endpoint of the app creates them).
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DiscoverHandlers {

    /** Banners by slot (0 left, 1 right). */
    private static final Map<Integer, Map<String, Object>> BANNERS = new TreeMap<>();
    /** The tag catalogue by id (UserTag: id, name, addint; addint 1 for one a user added). */
    private static final Map<Integer, Map<String, Object>> TAGS = new LinkedHashMap<>();
    /** Per tagged user: the tags each tagger gave (tagger id -> tag ids). */
    private static final Map<Long, Map<Long, List<Integer>>> GIVEN = new LinkedHashMap<>();
    /** Per tagged user: who tagged, newest first (TagHistory fields). */
    static final Map<Long, List<Map<String, Object>>> HISTORY = new LinkedHashMap<>();
    /** Per user: times others viewed, followed or tagged them (today's popularity). */
    private static final Map<Long, List<Long>> POPULARITY = new LinkedHashMap<>();

    static {
        for (String name : new String[] { "靠谱", "守时", "技术好", "热情", "幽默", "体力好" }) {
            addTag(name, 0);
        }
    }

    /** Puts a banner (BannerItem fields) in slot num: 0 left, 1 right; its campaign page is the content. */
    public static synchronized Map<String, Object> banner(int num, String imgurl, String content, int addint, int rid) {
        Map<String, Object> b = map("id", num + 1, "imgurl", imgurl, "content", content,
                "addint", String.valueOf(addint), "rid", rid, "uptime", String.valueOf(System.currentTimeMillis()));
        BANNERS.put(num, b);
        return b;
    }

    static void register() {
        StubServer.register("SearchIndexV2API", c -> {
            double lnt = number(c.get("lnt")), lat = number(c.get("lat")), d = number(c.get("d"));
            String sport = c.get("sporttype");
            List<Map<String, Object>> near = new ArrayList<>();
            synchronized (ActionHandlers.class) {
                for (long id : ActionHandlers.ACTIONS.keySet()) {
                    Map<String, Object> a = ActionHandlers.action(id);
                    String[] p = String.valueOf(a.get("position")).split(" ");
                    double dist = km(lnt, lat, number(p[0]), number(p[1]));
                    if (d <= 0 || dist <= d) {
                        a.put("dist", String.format(Locale.US, "%.2f", dist));
                        near.add(a);
                    }
                }
            }
            near.sort(Comparator.comparingDouble(a -> number(a.get("dist"))));
            // The page shows up to three of the liked sport; actnum counts every action nearby.
            List<Map<String, Object>> actions = new ArrayList<>();
            for (Map<String, Object> a : near) {
                if (actions.size() < 3 && (sport.matches("0|null|") || sport.equals(String.valueOf(a.get("type"))))) {
                    actions.add(a);
                }
            }
            synchronized (DiscoverHandlers.class) {
                return ok(map("actnum", String.valueOf(near.size()), "hotitem", map("content", hot(8)),
                        "banneritems", map("list", new ArrayList<>(BANNERS.values())), "actions", actions));
            }
        });
        StubServer.register("AdvV2API", c -> {
            synchronized (DiscoverHandlers.class) {
                Map<String, Object> b = BANNERS.get(c.getInt("num"));
                if (b == null) {
                    return null;
                }
                String html = "<html><body>" + b.get("content") + "</body></html>";
                return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        StubServer.register("HotChatAPI", c -> ok(hot(10)));
        StubServer.register("SearchUAPI", c -> users(c, c.get("sort")));
        StubServer.register("SearchUGuruAPI", c -> users(c, "percent"));
        StubServer.register("SearchRenQiAPI", DiscoverHandlers::popular);
        StubServer.register("userNewViewAPI", DiscoverHandlers::view);
        StubServer.register("addFriendAPI", c -> follow(c, true));
        StubServer.register("cancelFriendAPI", c -> follow(c, false));
        StubServer.register("friendsAPI", DiscoverHandlers::friends);
        StubServer.register("tagAPI", DiscoverHandlers::tags);
        StubServer.register("addOneTag", c -> {
            String name = c.get("name").trim();
            if (c.user() == 0) {
                return notSignedIn();
            }
            if (name.length() < 2 || name.length() > 10) {
                return fail(-1, "请输入2-10个字哦！");
            }
            synchronized (DiscoverHandlers.class) {
                for (Map<String, Object> t : TAGS.values()) {
                    if (name.equals(t.get("name"))) {
                        return ok(t);
                    }
                }
                return ok(addTag(name, 1));
            }
        });
        StubServer.register("addTagAPI", DiscoverHandlers::saveTags);
        StubServer.register("tagUserAPI", c -> {
            synchronized (DiscoverHandlers.class) {
                List<Map<String, Object>> h = HISTORY.get(c.getLong("userid"));
                return ok(h == null ? new ArrayList<>() : new ArrayList<>(h));
            }
        });
    }

    private static Map<String, Object> addTag(String name, int addint) {
        int id = TAGS.size() + 1;
        Map<String, Object> tag = map("id", id, "name", name, "addint", addint);
        TAGS.put(id, tag);
        return tag;
    }

    /** The tags most topics carry, joined by "|". */
    private static String hot(int max) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (TopicHandlers.class) {
            for (Map<String, Object> t : TopicHandlers.TOPICS.values()) {
                if (t.get("tag") != null && !t.get("tag").toString().isEmpty()) {
                    counts.merge(t.get("tag").toString(), 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size() && i < max; i++) {
            sb.append(i == 0 ? "" : "|").append(list.get(i).getKey());
        }
        return sb.toString();
    }

    /** People nearby (sort distance, within d km of lnt/lat), experts (percent) or by nick (id); usertype 1: coaches. */
    private static Object users(StubServer.Call c, String sort) {
        double lnt = number(c.get("lnt")), lat = number(c.get("lat")), d = number(c.get("d"));
        String name = c.get("name").trim();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> u : Users.all()) {
            Map<String, Object> n = nuser(u, c, lnt, lat);
            if (!matches(u, c) || !name.isEmpty() && !String.valueOf(u.get("nick")).contains(name)
                    || !c.get("usertype").isEmpty() && !c.get("usertype").equals(String.valueOf(u.get("usertype")))) {
                continue;
            }
            if ("distance".equals(sort)) {
                if (n.get("dist") == null || d > 0 && Double.parseDouble((String) n.get("dist")) > d) {
                    continue;
                }
            }
            found.add(n);
        }
        if ("distance".equals(sort)) {
            found.sort(Comparator.comparingDouble(n -> Double.parseDouble((String) n.get("dist"))));
        } else if ("percent".equals(sort)) {
            found.sort(Comparator.comparingDouble(n -> -number(n.get("percent"))));
        }
        Map<String, Object> answer = ok(map("list", "percent".equals(sort) ? ranked(found, c) : page(found, c.getInt("pageno"), 10)));
        answer.put("total", found.size());
        return answer;
    }

    /** Today's popular: views, follows and tags received today, most first. */
    private static Object popular(StubServer.Call c) {
        long today = System.currentTimeMillis() / 86400000L;
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (DiscoverHandlers.class) {
            for (Map<String, Object> u : Users.all()) {
                int score = 0;
                for (long t : POPULARITY.getOrDefault((Long) u.get("id"), new ArrayList<>())) {
                    score += t / 86400000L == today ? 1 : 0;
                }
                if (score > 0 && matches(u, c)) {
                    Map<String, Object> n = nuser(u, c, number(c.get("lnt")), number(c.get("lat")));
                    n.put("incscore", score);
                    found.add(n);
                }
            }
        }
        found.sort(Comparator.comparingDouble(n -> -number(n.get("incscore"))));
        return ok(ranked(found, c));
    }

    /** A page of the ranking (rank 1 first); page 1 leads with the caller's own entry, rank 0 when unranked. */
    private static List<Map<String, Object>> ranked(List<Map<String, Object>> found, StubServer.Call c) {
        Map<String, Object> me = Users.byId(c.user());
        Map<String, Object> mine = me == null ? null : nuser(me, c, number(c.get("lnt")), number(c.get("lat")));
        for (int i = 0; i < found.size(); i++) {
            found.get(i).put("rank", i + 1);
            if (mine != null && mine.get("id").equals(found.get(i).get("id"))) {
                mine = new LinkedHashMap<>(found.get(i));
            }
        }
        List<Map<String, Object>> list = page(found, c.getInt("pageno"), 10);
        if (mine != null && c.getInt("pageno") <= 1) {
            list.add(0, mine);
        }
        return list;
    }

    private static boolean matches(Map<String, Object> u, StubServer.Call c) {
        return (c.get("sex").isEmpty() || c.get("sex").equals(String.valueOf(u.get("sex"))))
                && (c.get("sporttype").isEmpty() || c.get("sporttype").equals(String.valueOf(u.get("mylike"))));
    }

    /** A user as NUser (and Coach) reads it, with the distance in km from (lnt, lat) when both have a position. */
    private static Map<String, Object> nuser(Map<String, Object> u, StubServer.Call c, double lnt, double lat) {
        Map<String, Object> n = new LinkedHashMap<>();
        for (String f : new String[] { "id", "nick", "logo", "sex", "age", "job", "mylike", "signstr", "percent",
                "ulevel", "clevel", "uptime", "logoex", "tag", "coachphoto", "createtime" }) {
            if (u.get(f) != null) {
                n.put(f, u.get(f));
            }
        }
        Object sns = u.get("sns");
        if (sns != null && !sns.toString().isEmpty()) {
            n.put("sns", StubServer.GSON.fromJson(sns.toString(), Map.class));
        }
        String[] p = String.valueOf(u.get("position")).trim().split("\\s+");
        if (p.length == 2 && !"0 0".equals(p[0] + " " + p[1]) && (lnt != 0 || lat != 0)) {
            n.put("dist", String.format(Locale.US, "%.2f", km(lnt, lat, number(p[0]), number(p[1]))));
        }
        return n;
    }

    /** Great-circle distance in km. */
    static double km(double lnt1, double lat1, double lnt2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lnt2 - lnt1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Another user's profile (NearUser): fcount 1 when the caller follows them. */
    private static Object view(StubServer.Call c) {
        long id = c.getLong("userid");
        Map<String, Object> user = Users.view(id);
        if (user == null) {
            return fail(-1, "用户不存在");
        }
        user.remove("follows");
        Map<String, Object> result = map("user", user, "friends", number(user.get("friends")),
                "fcount", follows(c.user(), id) ? 1 : 0);
        for (String count : new String[] { "jionNum", "createNum", "teamleader", "favorite", "teamStr", "dreaminfo" }) {
            if (user.containsKey(count)) {
                result.put(count, user.get(count));
            }
        }
        result.put("blognum", TopicHandlers.topicsOf(id));
        result.put("myteamcount", GroupHandlers.groupsIn(id));
        if (c.user() != 0 && c.user() != id) {
            bump(id);
        }
        return ok(result);
    }

    private static synchronized void bump(long id) {
        POPULARITY.computeIfAbsent(id, k -> new ArrayList<>()).add(System.currentTimeMillis());
    }

    static boolean follows(long fan, long id) {
        Map<String, Object> u = Users.byId(fan);
        Object f = u == null ? null : u.get("follows");
        return f instanceof Collection && ((Collection<?>) f).contains(id);
    }

    @SuppressWarnings("unchecked")
    private static Object follow(StubServer.Call c, boolean on) {
        long id = c.getLong("userid");
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> target = Users.byId(id);
        if (target == null || id == c.user()) {
            return fail(-1, target == null ? "用户不存在" : "不能关注自己");
        }
        synchronized (DiscoverHandlers.class) {
            Map<String, Object> me = Users.byId(c.user());
            Collection<Long> follows = (Collection<Long>) me.computeIfAbsent("follows", k -> new LinkedHashSet<Long>());
            boolean changed = on ? follows.add(id) : follows.remove(id);
            if (changed) {
                target.put("friends", (int) number(target.get("friends")) + (on ? 1 : -1));
                if (on) {
                    bump(id);
                }
            }
        }
        return ok(on ? "关注成功" : "已取消关注");
    }

    /** The users the caller follows (AttentionDetail), ten a page. */
    private static Object friends(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        Object f = Users.byId(c.user()).get("follows");
        if (f instanceof Collection) {
            for (Object id : new ArrayList<>((Collection<?>) f)) {
                Map<String, Object> u = Users.byId((Long) id);
                list.add(map("userid", String.valueOf(id), "username", u.get("nick"), "logo", u.get("logo"),
                        "sex", String.valueOf(u.get("sex"))));
            }
        }
        return ok(page(list, c.getInt("pageno"), 10));
    }

    /** All tags and the ids the caller gave this user before. */
    private static Object tags(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        synchronized (DiscoverHandlers.class) {
            List<String> ids = new ArrayList<>();
            for (int id : GIVEN.getOrDefault(c.getLong("userid"), new LinkedHashMap<>()).getOrDefault(c.user(),
                    new ArrayList<>())) {
                ids.add(String.valueOf(id));
            }
            return ok(map("list", new ArrayList<>(TAGS.values()), "tagids", ids));
        }
    }

    /** Replaces the caller's tags for a user ("id:name:addint|...", at most five) and recounts them. */
    private static Object saveTags(StubServer.Call c) {
        long id = c.getLong("userid");
        Map<String, Object> target = Users.byId(id);
        Map<String, Object> me = Users.byId(c.user());
        if (c.user() == 0 || me == null) {
            return notSignedIn();
        }
        if (target == null) {
            return fail(-1, "用户不存在");
        }
        List<Integer> ids = new ArrayList<>();
        for (String part : c.get("tags").split("\\|")) {
            String[] f = part.split(":");
            int tagId = f[0].matches("\\d+") ? Integer.parseInt(f[0]) : 0;
            if (!TAGS.containsKey(tagId)) {
                return fail(-1, "标签不存在");
            }
            if (!ids.contains(tagId)) {
                ids.add(tagId);
            }
        }
        if (ids.size() > 5) {
            return fail(-1, "亲，最多只能选五个哦!");
        }
        synchronized (DiscoverHandlers.class) {
            Map<Long, List<Integer>> given = GIVEN.computeIfAbsent(id, k -> new LinkedHashMap<>());
            given.put(c.user(), ids);
            List<Map<String, Object>> history = HISTORY.computeIfAbsent(id, k -> new ArrayList<>());
            for (int tagId : ids) {
                history.add(0, map("uid", String.valueOf(c.user()), "uname", me.get("nick"), "ulogo", me.get("logo"),
                        "tagname", TAGS.get(tagId).get("name"), "uptime", System.currentTimeMillis()));
            }
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (List<Integer> l : given.values()) {
                for (int tagId : l) {
                    counts.merge(tagId, 1, Integer::sum);
                }
            }
            StringBuilder tag = new StringBuilder();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                tag.append(tag.length() == 0 ? "" : "|").append(e.getKey()).append(':')
                        .append(TAGS.get(e.getKey()).get("name")).append(':').append(e.getValue());
            }
            target.put("tag", tag.toString());
            bump(id);
        }
        return ok(null);
    }

    private static <T> List<T> page(List<T> all, int pageno, int num) {
        int from = Math.max(pageno - 1, 0) * num;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + num, all.size())));
    }

    private static double number(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
