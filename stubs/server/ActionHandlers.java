/*
 * Backend replacement (see StubServer): the actions area: actions, sign-ups (and the organiser's
 * approval of them), invitations, paid orders. An action is a map of ActionItemAction's fields
 * plus "content", "uptime" and its sign-ups; answers use the entity field names.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ActionHandlers {

    /** Actions by id. */
    static final Map<Long, Map<String, Object>> ACTIONS = new LinkedHashMap<>();
    /** Sign-ups per action, in order: user id -> {userid, buynum, checked}. */
    static final Map<Long, Map<Long, Map<String, Object>>> JOINS = new LinkedHashMap<>();
    /** Invitations per action: invited user ids. */
    static final Map<Long, List<Long>> INVITES = new LinkedHashMap<>();
    /** Orders by order id (MyOrderDetail's fields plus "userid"). */
    static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(500);
    private static final int PAGE = 10;

    static void register() {
        StubServer.register("addActionAPIV2", ActionHandlers::add);
        StubServer.register("addActionTeamAPI", ActionHandlers::add);
        StubServer.register("SearchAAPIV3", ActionHandlers::search);
        StubServer.register("SearchAAPI", ActionHandlers::search);
        StubServer.register("uactionViewV2API", c -> detail(c, true));
        StubServer.register("uactionV3API", c -> c.user() == 0 ? notSignedIn() : detail(c, false));
        StubServer.register("actioninfo", ActionHandlers::page);
        StubServer.register("joinOneActionAPI", ActionHandlers::join);
        StubServer.register("joinCheckAPI", ActionHandlers::check);
        StubServer.register("inviteActionAPI", ActionHandlers::invite);
        StubServer.register("addOrderAlipayAPI", ActionHandlers::addOrder);
        StubServer.register("orderAlipaySuccessAPI", ActionHandlers::orderPaid);
        StubServer.register("myordersAPI", ActionHandlers::myOrders);
    }

    /** The action's picture (the upload of method "action" names the action by "uid"). */
    public static synchronized void setImage(long actionId, String path) {
        Map<String, Object> a = ACTIONS.get(actionId);
        if (a != null) {
            a.put("addtext", path);
        }
    }

    /** A copy of an action as the app reads it, or null. */
    public static synchronized Map<String, Object> action(long id) {
        Map<String, Object> a = ACTIONS.get(id);
        return a == null ? null : view(a);
    }

    /** Who signed up for an action: user id -> {userid, buynum, checked}. */
    public static synchronized Map<Long, Map<String, Object>> joins(long id) {
        Map<Long, Map<String, Object>> j = JOINS.get(id);
        return j == null ? null : new LinkedHashMap<>(j);
    }

    public static synchronized List<Long> invited(long id) {
        List<Long> invites = INVITES.get(id);
        return invites == null ? new ArrayList<Long>() : new ArrayList<>(invites);
    }

    /** A user's orders (copies), oldest first. */
    public static synchronized List<Map<String, Object>> orders(long user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : ORDERS.values()) {
            if (user == (Long) o.get("userid")) {
                mine.add(new LinkedHashMap<>(o));
            }
        }
        return mine;
    }

    private static synchronized Object add(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        String name = c.get("name").trim();
        if (name.length() < 2 || name.length() > 70) {
            return fail(-1, "活动标题应该在2-70个字之间");
        }
        long stime = time(c.get("stime"));
        long etime = c.get("etime").isEmpty() ? stime : time(c.get("etime"));
        if (stime < 0 || etime < 0) {
            return fail(-1, "请输入活动时间");
        }
        boolean weekly = "-1".equals(c.get("timeType"));
        if (!weekly && stime < System.currentTimeMillis()) {
            return fail(-1, "时间不能早于当前时间");
        }
        if (etime < stime) {
            return fail(-1, "结束时间不能早于开始时间");
        }
        if (c.get("place").isEmpty() || c.get("position").trim().split("\\s+").length != 2) {
            return fail(-1, "请选择活动地点");
        }
        if (c.get("type").isEmpty()) {
            return fail(-1, "请选择运动类型");
        }
        Map<String, Object> creator = Users.byId(c.user());
        long id = NEXT_ID.incrementAndGet();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stime);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("userid", c.user());
        a.put("name", name);
        a.put("type", c.get("type"));
        a.put("addtext", "");
        a.put("place", c.get("place"));
        a.put("position", c.get("position").trim());
        a.put("stime", stime);
        a.put("etime", etime);
        // Monday is 1 ... Sunday 7.
        a.put("sweek", String.valueOf((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
        a.put("addint", weekly ? -1 : 0);
        a.put("timeStr", c.get("timeStr"));
        a.put("num", c.getInt("num") > 0 ? c.get("num") : "不限");
        a.put("rmb", c.get("rmb").isEmpty() ? "0" : c.get("rmb"));
        a.put("cmobile", str(creator.get("mobile")));
        a.put("keeps", 0);
        if (!c.get("teamname").isEmpty()) {
            a.put("topicid", c.getLong("teamid"));
            a.put("topicname", c.get("teamname"));
        }
        // Its chat group, named apart from the groups' ("team" + id), whose ids overlap these.
        a.put("hxchatid", "action" + id);
        a.put("content", c.get("content"));
        a.put("uptime", System.currentTimeMillis());
        ACTIONS.put(id, a);
        Map<Long, Map<String, Object>> joins = new LinkedHashMap<>();
        // The organiser is the first sign-up, already approved.
        joins.put(c.user(), map("userid", c.user(), "buynum", 1, "checked", true));
        JOINS.put(id, joins);
        INVITES.put(id, new ArrayList<Long>());
        for (String invitee : c.get("askusers").split("\\|")) {
            String uid = invitee.split(":")[0].trim();
            if (uid.matches("\\d+") && Users.byId(Long.parseLong(uid)) != null) {
                INVITES.get(id).add(Long.parseLong(uid));
            }
        }
        if (c.getLong("teamid") > 0) {
            // A group action also shows among the group's topics (type 1).
            GroupHandlers.topicPosted(map("id", id, "actionid", id, "type", 1, "name", name, "teamid", c.getLong("teamid"),
                    "logo", str(creator.get("logo")), "see", "0", "createtime", System.currentTimeMillis()));
        }
        count(creator, "createNum");
        return ok(String.valueOf(id));
    }

    /** SearchAAPIV3 (nearby, filtered) and SearchAAPI (by creator, by a sign-up's mobile, by name). */
    private static synchronized Object search(StubServer.Call c) {
        double lat = parse(c.get("lat"));
        double lnt = parse(c.get("lnt"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : ACTIONS.values()) {
            if (!c.get("type").isEmpty() && !c.get("type").equals(a.get("type"))) {
                continue;
            }
            if (c.getLong("cuserid") > 0 && c.getLong("cuserid") != (Long) a.get("userid")) {
                continue;
            }
            if (!c.get("addnick").isEmpty() && !joinedByMobile(a, c.get("addnick"))) {
                continue;
            }
            if (!c.get("name").isEmpty() && !str(a.get("name")).contains(c.get("name"))) {
                continue;
            }
            if (!c.get("days").isEmpty() && !onDay(a, c.getInt("days") - 1)) {
                continue;
            }
            Map<String, Object> v = view(a);
            if (lat != 0 || lnt != 0) {
                String[] p = str(a.get("position")).split(" ");
                v.put("dist", String.format(Locale.US, "%.2f", km(lat, lnt, parse(p[1]), parse(p[0]))));
            }
            found.add(v);
        }
        String sort = c.get("sort");
        if ("distance".equals(sort) && (lat != 0 || lnt != 0)) {
            found.sort(Comparator.comparingDouble(v -> parse(str(v.get("dist")))));
        } else if ("keeps".equals(sort)) {
            found.sort(Comparator.comparingInt(v -> -((Integer) v.get("keeps"))));
        } else {
            found.sort(Comparator.comparingLong(v -> -((Long) ACTIONS.get((Long) v.get("id")).get("uptime"))));
        }
        int page = Math.max(1, c.getInt("pageno"));
        List<Map<String, Object>> result = found.subList(Math.min(found.size(), (page - 1) * PAGE),
                Math.min(found.size(), page * PAGE));
        Map<String, Object> answer = ok(map("actions", new ArrayList<>(result), "topics", new ArrayList<>()));
        answer.put("total", found.size());
        return answer;
    }

    /** The detail an action's screens read (ActionItemDetail); the visitor's view counts. */
    private static synchronized Object detail(StubServer.Call c, boolean visit) {
        Map<String, Object> a = ACTIONS.get(c.getLong("aid"));
        if (a == null) {
            return fail(-1, "活动不存在");
        }
        if (visit && c.user() != (Long) a.get("userid")) {
            a.put("keeps", (Integer) a.get("keeps") + 1);
        }
        Map<Long, Map<String, Object>> joins = JOINS.get((Long) a.get("id"));
        List<Map<String, Object>> checked = new ArrayList<>();
        for (Map<String, Object> j : joins.values()) {
            Map<String, Object> u = Users.byId((Long) j.get("userid"));
            if (Boolean.TRUE.equals(j.get("checked")) && u != null && !u.get("id").equals(a.get("userid"))) {
                checked.add(map("userid", u.get("id"), "name", str(u.get("nick")), "mobile", str(u.get("mobile")),
                        "logo", str(u.get("logo")), "buynum", j.get("buynum")));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("action", view(a));
        result.put("actionDetail", map("content", str(a.get("content"))));
        result.put("creator", Users.view((Long) a.get("userid")));
        result.put("checkUserids", checked);
        result.put("comments", new ArrayList<>());
        result.put("commentCount", commentCount(a));
        result.put("isjion", joins.containsKey(c.user()) ? 1 : 0);
        return ok(result);
    }

    /** actioninfo/{id}: the action's description as a page. */
    private static synchronized Object page(StubServer.Call c) {
        Map<String, Object> a = c.tail.matches("\\d+") ? ACTIONS.get(Long.parseLong(c.tail)) : null;
        if (a == null) {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(str(a.get("name"))) + "</title></head><body><h3>"
                + esc(str(a.get("name"))) + "</h3><p>" + esc(str(a.get("place"))) + "</p><div>"
                + esc(str(a.get("content"))) + "</div></body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized Object join(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> a = ACTIONS.get(c.getLong("id"));
        if (a == null) {
            return fail(-1, "活动不存在");
        }
        Map<Long, Map<String, Object>> joins = JOINS.get((Long) a.get("id"));
        if (joins.containsKey(c.user())) {
            return fail(-1, "您已报名");
        }
        if ((Integer) a.get("addint") != -1 && (Long) a.get("etime") < System.currentTimeMillis()) {
            return fail(-1, "活动已结束");
        }
        int buynum = Math.max(1, c.getInt("buynum"));
        if (str(a.get("num")).matches("\\d+") && taken(joins) + buynum > Integer.parseInt(str(a.get("num")))) {
            return fail(-1, "已报满");
        }
        if (parse(str(a.get("rmb"))) > 0 && paidCount(c.user(), (Long) a.get("id")) < buynum) {
            return fail(-1, "请先付款");
        }
        joins.put(c.user(), map("userid", c.user(), "buynum", buynum, "checked", false));
        count(Users.byId(c.user()), "jionNum");
        return ok("");
    }

    /** The organiser approves one sign-up. */
    private static synchronized Object check(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> a = ACTIONS.get(c.getLong("actionid"));
        if (a == null) {
            return fail(-1, "活动不存在");
        }
        if (c.user() != (Long) a.get("userid")) {
            return fail(-1, "只有活动发起人可以审核");
        }
        Map<String, Object> j = JOINS.get((Long) a.get("id")).get(c.getLong("userid"));
        if (j == null) {
            return fail(-1, "该用户没有报名");
        }
        if (Boolean.TRUE.equals(j.get("checked"))) {
            return fail(-1, "已审核");
        }
        j.put("checked", true);
        return ok(null);
    }

    private static synchronized Object invite(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> a = ACTIONS.get(c.getLong("aid"));
        if (a == null) {
            return fail(-1, "活动不存在");
        }
        long uid = c.getLong("userid");
        if (Users.byId(uid) == null) {
            return fail(-1, "用户不存在");
        }
        if (JOINS.get((Long) a.get("id")).containsKey(uid)) {
            return fail(-1, "TA已报名");
        }
        List<Long> invites = INVITES.get((Long) a.get("id"));
        if (invites.contains(uid)) {
            return fail(-1, "已邀请过TA");
        }
        invites.add(uid);
        return ok(null);
    }

    /** Creates an unpaid order; the result is the pay info the Alipay glue reads (out_trade_no). */
    private static synchronized Object addOrder(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> a = ACTIONS.get(c.getLong("uid"));
        if (a == null) {
            return fail(-1, "活动不存在");
        }
        double price = parse(str(a.get("rmb")));
        if (price <= 0) {
            return fail(-1, "该活动无需付款");
        }
        int num = Math.max(1, c.getInt("count_num"));
        String orderId = String.valueOf(System.currentTimeMillis()) + NEXT_ID.incrementAndGet();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderid", orderId);
        o.put("name", a.get("name"));
        o.put("creattime", String.valueOf(System.currentTimeMillis()));
        o.put("num", num);
        o.put("fromtype", 3);
        o.put("keyref", a.get("id"));
        o.put("rmb", (float) (price * num));
        o.put("paystatus", 0);
        o.put("userid", c.user());
        o.put("h_phone", c.get("h_phone"));
        ORDERS.put(orderId, o);
        return ok("partner=\"2088000000000000\"&seller_id=\"pay@sportsapp.example\"&out_trade_no=\"" + orderId
                + "\"&subject=\"" + a.get("name") + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", price * num) + "\"");
    }

    private static synchronized Object orderPaid(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> o = ORDERS.get(c.get("orderid"));
        if (o == null || c.user() != (Long) o.get("userid")) {
            return fail(-1, "订单不存在");
        }
        o.put("paystatus", 1);
        return ok(null);
    }

    private static synchronized Object myOrders(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        List<Map<String, Object>> mine = orders(c.user());
        Collections.reverse(mine);
        return ok(mine);
    }

    /** The action as ActionItemAction reads it: "users" is "|nick:mobile:userid:logo|...". */
    private static Map<String, Object> view(Map<String, Object> a) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        v.remove("content");
        v.remove("uptime");
        v.remove("timeStr");
        StringBuilder users = new StringBuilder();
        for (Long uid : JOINS.get((Long) a.get("id")).keySet()) {
            Map<String, Object> u = Users.byId(uid);
            if (u != null) {
                users.append('|').append(str(u.get("nick"))).append(':').append(str(u.get("mobile"))).append(':')
                        .append(uid).append(':').append(str(u.get("logo")));
            }
        }
        v.put("users", users.toString());
        return v;
    }

    /** Comments on the action (fromtype 3, kept by the topics area), replies included. */
    private static int commentCount(Map<String, Object> a) {
        int n = 0;
        synchronized (TopicHandlers.class) {
            for (Map<String, Object> m : TopicHandlers.COMMENTS.values()) {
                n += ("3:" + a.get("id")).equals(m.get("key")) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean joinedByMobile(Map<String, Object> a, String mobile) {
        for (Long uid : JOINS.get((Long) a.get("id")).keySet()) {
            Map<String, Object> u = Users.byId(uid);
            if (u != null && mobile.equals(u.get("mobile")) && !uid.equals(a.get("userid"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the action takes place on the day that is the given number of days from today. */
    private static boolean onDay(Map<String, Object> a, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis((Long) a.get("stime"));
        if ((Integer) a.get("addint") == -1) {
            return day.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK);
        }
        return day.get(Calendar.YEAR) == start.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR);
    }

    private static int taken(Map<Long, Map<String, Object>> joins) {
        int n = 0;
        for (Map<String, Object> j : joins.values()) {
            n += (Integer) j.get("buynum");
        }
        return n;
    }

    private static int paidCount(long user, long actionId) {
        int n = 0;
        for (Map<String, Object> o : ORDERS.values()) {
            if (user == (Long) o.get("userid") && actionId == (Long) o.get("keyref") && (Integer) o.get("paystatus") == 1) {
                n += (Integer) o.get("num");
            }
        }
        return n;
    }

    private static void count(Map<String, Object> user, String field) {
        Object n = user.get(field);
        user.put(field, (n instanceof Number ? ((Number) n).intValue() : 0) + 1);
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static double km(double lat1, double lnt1, double lat2, double lnt2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLnt = Math.toRadians(lnt2 - lnt1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLnt / 2) * Math.sin(dLnt / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
