/*
 * Backend replacement (see StubServer): the wishes area: wishes searched by distance, sex, sport and day.
 * One wish per user (a new one replaces the old); tags are the standard wish tags plus the ones
 * users write themselves, ranked by how many wishes carry them.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WishHandlers {

    private static final int PAGE = 10;
    private static final String[] DAYS = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
    /** The standard tags a wish can carry (ids from 1); written tags get the next ids. */
    private static final List<String> TAGS = new ArrayList<>(Arrays.asList("新手求带", "高手过招", "找固定球友", "周末有空", "AA制"));
    /** Wishes by user id. */
    private static final Map<Long, Map<String, Object>> WISHES = new LinkedHashMap<>();

    static void register() {
        StubServer.register("addDreamAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            if (c.get("place").isEmpty() || point(c.get("position")) == null || c.get("weekstr").isEmpty()
                    || c.getInt("sporttype") <= 0) {
                return fail(0, "心声不完整");
            }
            addWish(c.user(), c.params);
            return ok(null);
        });
        StubServer.register("myDreamAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            Map<String, Object> wish;
            synchronized (WISHES) {
                wish = WISHES.get(c.user());
            }
            return wish == null ? fail(0, "还没有发过心声") : ok(detail(wish));
        });
        StubServer.register("searchDreamV2API", WishHandlers::search);
        StubServer.register("searchDreamAPI", WishHandlers::search);
        StubServer.register("tagDreamAPI", c -> "3".equals(c.get("tagtype")) ? ok(hotTags()) : ok(tags()));
        StubServer.register("fastDreamAPI", WishHandlers::fastMatch);
        StubServer.register("tousercenterAPI", c -> c.user() == 0 ? notSignedIn() : ok(Users.view(c.user())));
    }

    /** Keeps the user's wish (place, position "lnt lat", weekstr, sporttype, tag), replacing an older one. */
    public static Map<String, Object> addWish(long userId, Map<String, String> p) {
        String week = p.get("weekstr");
        StringBuilder days = new StringBuilder();
        for (int d : days(week)) {
            days.append(days.length() > 0 ? "、" : "").append(DAYS[d]);
        }
        Map<String, Object> wish = new LinkedHashMap<>();
        wish.put("userid", userId);
        wish.put("place", p.get("place"));
        wish.put("position", p.get("position"));
        wish.put("weekstr", week);
        wish.put("sporttype", p.get("sporttype"));
        wish.put("tag", p.get("tag") == null ? "" : p.get("tag"));
        wish.put("info", (days(week).size() == 7 ? "每天" : days.toString()) + "想去" + p.get("place") + "运动");
        wish.put("time", System.currentTimeMillis());
        synchronized (WISHES) {
            WISHES.remove(userId);
            WISHES.put(userId, wish);
            for (String t : ((String) wish.get("tag")).split("\\|")) {
                if (!t.isEmpty() && !TAGS.contains(t)) {
                    TAGS.add(t);
                }
            }
        }
        return wish;
    }

    /** The user's wish as kept, or null. */
    public static Map<String, Object> wishOf(long userId) {
        synchronized (WISHES) {
            return WISHES.get(userId);
        }
    }

    /** A page of wishes within d km of lat/lnt, filtered by sex, sport and days, nearest or newest first. */
    private static Object search(StubServer.Call c) {
        double[] at = { parse(c.get("lnt")), parse(c.get("lat")) };
        double d = parse(c.get("d"));
        String sex = c.get("sex");
        String sport = c.get("sporttype");
        Set<Integer> days = c.get("weekstr").isEmpty() ? days("-1") : days(c.get("weekstr"));
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (WISHES) {
            for (Map<String, Object> wish : WISHES.values()) {
                Map<String, Object> user = Users.byId((Long) wish.get("userid"));
                double km = km(at, point((String) wish.get("position")));
                boolean sexOk = sex.isEmpty() || "0".equals(sex) || "-1".equals(sex)
                        || (user != null && sex.equals(String.valueOf(user.get("sex"))));
                boolean sportOk = sport.isEmpty() || sport.equals(wish.get("sporttype"));
                boolean dayOk = !Collections.disjoint(days, days((String) wish.get("weekstr")));
                if ((d <= 0 || km <= d) && sexOk && sportOk && dayOk) {
                    Map<String, Object> w = new LinkedHashMap<>(wish);
                    w.put("km", km);
                    found.add(w);
                }
            }
        }
        // Wishes are kept in the order they were posted (a replaced one moves to the end).
        if ("new".equals(c.get("sort"))) {
            Collections.reverse(found);
        } else {
            found.sort(Comparator.comparing((Map<String, Object> w) -> (Double) w.get("km")));
        }
        int from = Math.max(0, c.getInt("pageno") - 1) * PAGE;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + PAGE); i++) {
            list.add(detail(found.get(i)));
        }
        return ok(map("list", list));
    }

    /**
     * Quick match: the nearest other user whose wish has my wish's sport and shares a day with it;
     * the answer is a MakePairItem (userid, sex, ulogo, uptime, info).
     */
    private static Object fastMatch(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        synchronized (WISHES) {
            Map<String, Object> mine = WISHES.get(c.user());
            if (mine == null) {
                return fail(0, "先发一条运动心声，才能帮你约到人哦");
            }
            double[] at = point((String) mine.get("position"));
            if (parse(c.get("lat")) != 0 || parse(c.get("lnt")) != 0) {
                at = new double[] { parse(c.get("lnt")), parse(c.get("lat")) };
            }
            for (Map<String, Object> wish : WISHES.values()) {
                double km = km(at, point((String) wish.get("position")));
                if (!wish.get("userid").equals(c.user()) && mine.get("sporttype").equals(wish.get("sporttype"))
                        && !Collections.disjoint(days((String) mine.get("weekstr")), days((String) wish.get("weekstr")))
                        && km < bestKm) {
                    best = wish;
                    bestKm = km;
                }
            }
        }
        if (best == null) {
            return fail(0, "附近暂时没有和你想法一样的人，过会儿再试试吧");
        }
        Map<String, Object> d = detail(best);
        return ok(map("userid", d.get("userid"), "sex", d.get("sex"), "ulogo", d.get("ulogo"),
                "uptime", d.get("uptime"), "info", d.get("info")));
    }

    /** The WishDetail fields of a wish, with its user's nick, logo, sex and age. */
    private static Map<String, Object> detail(Map<String, Object> wish) {
        Map<String, Object> user = Users.byId((Long) wish.get("userid"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userid", wish.get("userid"));
        d.put("uname", user == null ? "" : user.get("nick"));
        d.put("ulogo", user == null ? "" : user.get("logo"));
        d.put("sex", user == null ? 0 : number(user.get("sex")));
        d.put("age", user == null ? 0 : number(user.get("age")));
        d.put("sporttype", wish.get("sporttype"));
        d.put("weekstr", wish.get("weekstr"));
        d.put("info", wish.get("info"));
        d.put("tag", wish.get("tag"));
        d.put("uptime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date((Long) wish.get("time"))));
        d.put("position", wish.get("position"));
        return d;
    }

    /** Tag counts over all wishes, most used first. */
    private static List<Map.Entry<String, Integer>> ranked() {
        Map<String, Integer> count = new LinkedHashMap<>();
        synchronized (WISHES) {
            for (String t : TAGS) {
                count.put(t, 0);
            }
            for (Map<String, Object> wish : WISHES.values()) {
                for (String t : ((String) wish.get("tag")).split("\\|")) {
                    if (!t.isEmpty()) {
                        count.merge(t, 1, Integer::sum);
                    }
                }
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(count.entrySet());
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        return list;
    }

    /** TagList: all wish tags (id, name, addint = wishes carrying it), most used first. */
    private static Object tags() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : ranked()) {
            list.add(map("id", TAGS.indexOf(e.getKey()) + 1, "name", e.getKey(), "addint", e.getValue()));
        }
        return map("list", list, "tagids", new ArrayList<String>());
    }

    /** Hot tags as "tag:text|tag:text": the tags some wishes carry, most used first. */
    private static String hotTags() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Integer> e : ranked()) {
            if (e.getValue() > 0) {
                s.append(s.length() > 0 ? "|" : "").append(e.getKey()).append(":#").append(e.getKey())
                        .append("# ").append(e.getValue()).append("人在约");
            }
        }
        return s.toString();
    }

    /** Days 1..7 of a weekstr ("-1" or anything unreadable is every day). */
    private static Set<Integer> days(String weekstr) {
        Set<Integer> days = new HashSet<>();
        for (String s : weekstr == null ? new String[0] : weekstr.split(",")) {
            int d = (int) parse(s);
            if (d >= 1 && d <= 7) {
                days.add(d);
            }
        }
        if (days.isEmpty()) {
            for (int d = 1; d <= 7; d++) {
                days.add(d);
            }
        }
        return days;
    }

    /** "lnt lat" as {lnt, lat}, or null. */
    private static double[] point(String position) {
        String[] p = position == null ? new String[0] : position.trim().split("\\s+");
        return p.length == 2 ? new double[] { parse(p[0]), parse(p[1]) } : null;
    }

    /** Great-circle distance in km between two {lnt, lat} points (far away when one is missing). */
    private static double km(double[] a, double[] b) {
        if (a == null || b == null) {
            return Double.MAX_VALUE;
        }
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int number(Object o) {
        return o == null ? 0 : (int) parse(String.valueOf(o));
    }
}
