/*
 * Backend replacement (see StubServer): the me area: profile edits, fans, vitality and level,
 * prizes, coaches. Coaches are users with a coach page (makeCoach); their records get "usertype" 1
 * (what SearchUAPI's usertype=1 asks for) and "coachphoto", "createtime" (the Coach entity's fields).
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MeHandlers {

    /** Levels: the vitality range [min, max) of each. */
    private static final int[][] LEVELS = { { 0, 50 }, { 50, 150 }, { 150, 300 }, { 300, 600 }, { 600, 1000 },
            { 1000, 2000 } };
    /** Vitality tasks: type, name, points, times counted, description (points as userUpdateGuruAPI awards). */
    private static final Object[][] TASKS = { { "wszl", "完善资料", 10, 1, "完善个人资料" },
            { "ca", "发起活动", 10, 5, "" }, { "ja", "参加活动", 5, 5, "" }, { "ct", "创建群组", 10, 1, "" },
            { "ctopic", "发话题", 5, 5, "" }, { "fxs", "发心声", 5, 5, "" }, { "cm", "评论", 2, 10, "" },
            { "zan", "点赞", 1, 10, "" }, { "dbq", "打标签", 2, 10, "给附近的人打标签" },
            { "share", "分享", 3, 5, "分享到微博或朋友圈" }, { "gchat", "群聊", 1, 10, "" } };
    /** Prizes by id: the PrizeDetail fields. */
    private static final Map<Long, Map<String, Object>> PRIZES = new LinkedHashMap<>();
    /** Orders of prizes: pid, user, name, place, mobile. */
    static final List<Map<String, Object>> ORDERS = new ArrayList<>();
    /** Coach pages by the coach's user id: the CoachHtmlInfo fields. */
    private static final Map<Long, Map<String, Object>> COACHES = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100);

    static {
        addPrize("/upload/prize/ball.jpg", "篮球|http://www.sportsapp.example/prize/ball", 200, 10);
        addPrize("/upload/prize/bottle.jpg", "运动水壶|http://www.sportsapp.example/prize/bottle", 80, 20);
    }

    static synchronized Map<String, Object> addPrize(String image, String addtext, float rmb, int total) {
        long id = NEXT_ID.incrementAndGet();
        Map<String, Object> prize = map("id", id, "info", image, "addtext", addtext, "rmb", rmb, "total", total,
                "num", 0);
        PRIZES.put(id, prize);
        return prize;
    }

    /** The level (1..6) that a vitality value reaches. */
    static int level(int percent) {
        int level = 1;
        for (int i = 0; i < LEVELS.length; i++) {
            level = percent >= LEVELS[i][0] ? i + 1 : level;
        }
        return level;
    }

    /** Makes the user a coach with the given page; the replacement's own call (no endpoint creates coaches). */
    public static synchronized Map<String, Object> makeCoach(long userId, String htmlinfo, String photo) {
        Map<String, Object> user = Users.byId(userId);
        user.put("usertype", 1);
        user.put("coachphoto", photo);
        user.put("createtime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        Map<String, Object> page = map("id", NEXT_ID.incrementAndGet(), "userid", userId, "zan", 0,
                "nick", user.get("nick"), "htmlinfo", htmlinfo, "zaninfo", "");
        COACHES.put(userId, page);
        return page;
    }

    static void register() {
        StubServer.register("updateMeAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            Map<String, Object> user = Users.byId(c.user());
            for (String field : new String[] { "logo", "job", "password" }) {
                if (c.params.containsKey(field)) {
                    user.put(field, c.get(field));
                }
            }
            if (c.params.containsKey("sign")) {
                user.put("signstr", c.get("sign"));
            }
            for (String field : new String[] { "sex", "age", "mylike" }) {
                if (c.params.containsKey(field)) {
                    user.put(field, c.getInt(field));
                }
            }
            return ok(null);
        });
        StubServer.register("logoexAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            Users.byId(c.user()).put("logoex", c.get("logoex"));
            return ok(null);
        });
        StubServer.register("snsAPIV2", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            String key = "4".equals(c.get("fromtype")) ? "weibo" : "qq";
            String uid = c.get("nick");
            if (uid.isEmpty()) {
                return fail(-1, "绑定失败");
            }
            for (Map<String, Object> other : Users.all()) {
                if (!other.get("id").equals(c.user()) && uid.equals(snsMap(other).get(key))) {
                    return fail(-1, "该账号已绑定其他用户");
                }
            }
            Map<String, Object> user = Users.byId(c.user());
            Map<String, Object> sns = snsMap(user);
            sns.put(key, uid);
            user.put("sns", StubServer.GSON.toJson(sns));
            return ok(null);
        });
        StubServer.register("myFriendsAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            long id = c.getLong("userid") > 0 ? c.getLong("userid") : c.user();
            List<Map<String, Object>> fans = new ArrayList<>();
            for (Map<String, Object> u : Users.all()) {
                if (DiscoverHandlers.follows((Long) u.get("id"), id)) {
                    fans.add(map("myuserid", u.get("id"), "nick", u.get("nick"), "logo", u.get("logo"),
                            "sex", u.get("sex"), "signstr", u.get("signstr")));
                }
            }
            return ok(page(fans, c.getInt("pageno"), 10));
        });
        StubServer.register("myLevelAPIV", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            Map<String, Object> user = Users.byId(c.user());
            int percent = number(user.get("percent"));
            Map<String, Object> levels = new LinkedHashMap<>();
            for (int i = 0; i < LEVELS.length; i++) {
                levels.put(String.valueOf(i + 1), map("id", i + 1, "name", "LV" + (i + 1), "min", LEVELS[i][0],
                        "max", LEVELS[i][1], "level", i + 1));
            }
            user.put("ulevel", level(percent));
            Object counted = user.get("guru");
            Map<String, Object> tasks = new LinkedHashMap<>();
            for (Object[] t : TASKS) {
                int done = counted instanceof Map ? number(((Map<?, ?>) counted).get(t[0])) : 0;
                tasks.put((String) t[0], map("name", t[1], "score", t[2], "maxtime", t[3],
                        "nowtime", Math.min(done, (Integer) t[3]), "desc", t[4]));
            }
            return ok(map("map", levels, "ulv", map("userinfo", tasks), "frontuser", Users.view(c.user())));
        });
        StubServer.register("productV2API", c -> {
            List<Map<String, Object>> list;
            synchronized (MeHandlers.class) {
                list = new ArrayList<>(PRIZES.values());
            }
            return ok(map("fcount", list.size(), "list", list));
        });
        StubServer.register("buyProductAPIV", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            synchronized (MeHandlers.class) {
                Map<String, Object> prize = PRIZES.get(c.getLong("pid"));
                if (prize == null) {
                    return fail(-1, "奖品不存在");
                }
                if (c.get("name").isEmpty() || c.get("place").isEmpty() || !c.get("mobile").matches("1\\d{10}")) {
                    return fail(-1, "请填写完整的收货信息");
                }
                if (number(prize.get("num")) >= number(prize.get("total"))) {
                    return fail(-1, "对不起，该奖品已经被抢光啦");
                }
                Map<String, Object> user = Users.byId(c.user());
                int rscore = number(user.get("rscore"));
                int price = (int) Math.ceil(((Number) prize.get("rmb")).doubleValue());
                if (rscore < price) {
                    return fail(-1, "对不起，你的积分不够兑换该奖品.");
                }
                user.put("rscore", rscore - price);
                prize.put("num", number(prize.get("num")) + 1);
                ORDERS.add(map("pid", prize.get("id"), "userid", c.user(), "name", c.get("name"),
                        "place", c.get("place"), "mobile", c.get("mobile")));
            }
            return ok(null);
        });
        StubServer.register("coachViewAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            Map<String, Object> page;
            synchronized (MeHandlers.class) {
                // Without a user id: the star coach, the one with most support.
                page = COACHES.get(c.getLong("userid"));
                for (Map<String, Object> p : COACHES.values()) {
                    if (c.getLong("userid") <= 0 && (page == null || number(p.get("zan")) > number(page.get("zan")))) {
                        page = p;
                    }
                }
            }
            if (page == null) {
                return ok(new ArrayList<>());
            }
            long coach = (Long) page.get("userid");
            List<Object> result = new ArrayList<>();
            result.add(map("fd", page, "listc", comments(coach), "f", Users.view(coach)));
            return ok(result);
        });
        StubServer.register("addCoachZanAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            synchronized (MeHandlers.class) {
                Map<String, Object> page = COACHES.get(c.getLong("userid"));
                if (page == null) {
                    return fail(-1, "教练不存在");
                }
                String zaninfo = (String) page.get("zaninfo");
                for (String zan : zaninfo.split("\\|")) {
                    if (zan.startsWith(c.user() + ":")) {
                        return fail(-1, "你已经支持过了");
                    }
                }
                Object nick = Users.byId(c.user()).get("nick");
                page.put("zaninfo", zaninfo.isEmpty() ? c.user() + ":" + nick : zaninfo + "|" + c.user() + ":" + nick);
                page.put("zan", number(page.get("zan")) + 1);
                return ok(String.valueOf(page.get("zan")));
            }
        });
    }

    /** The coach's comments (kept by the topics area under fromtype 9), newest first, each with its replies. */
    private static List<Object> comments(long coach) {
        List<Object> top = new ArrayList<>();
        synchronized (TopicHandlers.class) {
            for (Map<String, Object> m : TopicHandlers.COMMENTS.values()) {
                if (("9:" + coach).equals(m.get("key")) && (Long) m.get("pid") == 0) {
                    List<Object> replies = new ArrayList<>();
                    for (Map<String, Object> r : TopicHandlers.COMMENTS.values()) {
                        if (m.get("id").equals(r.get("pid"))) {
                            replies.add(r);
                        }
                    }
                    Map<String, Object> v = new LinkedHashMap<>(m);
                    v.put("list", replies);
                    top.add(0, v);
                }
            }
        }
        return top;
    }

    private static Map<String, Object> snsMap(Map<String, Object> user) {
        Object sns = user.get("sns");
        Map<String, Object> m = sns == null || sns.toString().isEmpty() ? null
                : StubServer.GSON.fromJson(sns.toString(), LinkedHashMap.class);
        return m == null ? new LinkedHashMap<>() : m;
    }

    private static <T> List<T> page(List<T> all, int pageno, int num) {
        int from = Math.max(pageno - 1, 0) * num;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + num, all.size())));
    }

    private static int number(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null || o.toString().isEmpty() ? 0
                : (int) Double.parseDouble(o.toString());
    }
}
