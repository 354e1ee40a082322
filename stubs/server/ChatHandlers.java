/*
 * Backend replacement (see StubServer): the chat area: group chat history (gethchat), the
 * first-join intro (getDream), sign-up state (ActionStatusAPI), and the notification list of the
 * message tab (chatList, chatListNoReadV2). The notifications are read from what the other areas
 * keep: sign-ups to one's actions and their approval, action and group invitations, group joins,
 * comments on one's topics and replies to one's comments, tags given to one.
 * The chat server's record of a group's messages is filled through post(), as members chat.
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatHandlers {

    /** Chat group id -> its messages (MessageResult's shape), oldest first. */
    private static final Map<String, List<Map<String, Object>>> HISTORY = new LinkedHashMap<>();
    /** User id -> the notifications (by key()) that were there when chatList's first page was read. */
    private static final Map<Long, Set<String>> SEEN = new LinkedHashMap<>();
    private static final int PAGE = 10;

    static void register() {
        StubServer.register("gethchat", c -> {
            synchronized (HISTORY) {
                List<Map<String, Object>> h = HISTORY.get(c.get("groupid"));
                return ok(h == null ? new ArrayList<>() : new ArrayList<>(h));
            }
        });
        StubServer.register("getDream", c -> {
            Map<String, Object> user = Users.byId(c.getLong("userid"));
            Map<String, Object> wish = WishHandlers.wishOf(c.getLong("userid"));
            if (user == null || wish == null) {
                return fail(0, "还没有发过心声");
            }
            return ok("大家好，我是" + user.get("nick") + "，" + wish.get("info"));
        });
        StubServer.register("ActionStatusAPI", ChatHandlers::actionStatus);
        StubServer.register("chatList", ChatHandlers::chatList);
        StubServer.register("chatListNoReadV2", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            int n = 0;
            synchronized (SEEN) {
                Set<String> seen = SEEN.getOrDefault(c.user(), new HashSet<String>());
                for (Map<String, Object> m : notices(c.user())) {
                    if (!seen.contains(key(m))) {
                        n++;
                    }
                }
            }
            return ok(map("num", n));
        });
    }

    /** A member's text message in a chat group, as the chat server records it. */
    public static void post(String groupId, long fromUser, String text, Map<String, String> ext) {
        Map<String, Object> user = Users.byId(fromUser);
        Map<String, Object> e = new LinkedHashMap<>(ext);
        e.put("uid", String.valueOf(fromUser));
        e.put("nick", user == null ? "" : String.valueOf(user.get("nick")));
        e.put("profile", user == null || user.get("logo") == null ? "" : String.valueOf(user.get("logo")));
        Map<String, Object> content = map("bodies", Collections.singletonList(map("type", "txt", "msg", text)), "ext", e);
        synchronized (HISTORY) {
            HISTORY.computeIfAbsent(groupId, k -> new ArrayList<>())
                    .add(map("timestamp", String.valueOf(System.currentTimeMillis()), "content", content));
        }
    }

    /** The user's state for an action: 1 signed up, -1 full, -2 over, 0 may sign up. */
    private static Object actionStatus(StubServer.Call c) {
        Map<String, Object> a = ActionHandlers.action(c.getLong("aid"));
        Map<Long, Map<String, Object>> joins = ActionHandlers.joins(c.getLong("aid"));
        if (a == null || joins == null) {
            return fail(-1, "活动不存在");
        }
        if (joins.containsKey(c.getLong("userid"))) {
            return ok("1");
        }
        Object end = a.get("etime");
        if (!"-1".equals(String.valueOf(a.get("addint"))) && end instanceof Number
                && ((Number) end).longValue() < System.currentTimeMillis()) {
            return ok("-2");
        }
        int taken = 0;
        for (Map<String, Object> j : joins.values()) {
            taken += ((Number) j.get("buynum")).intValue();
        }
        String num = String.valueOf(a.get("num"));
        return ok(num.matches("\\d+") && taken >= Integer.parseInt(num) ? "-1" : "0");
    }

    private static Object chatList(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        List<Map<String, Object>> all = notices(c.user());
        int pageno = Math.max(1, c.getInt("pageno"));
        if (pageno == 1) {
            Set<String> seen = new HashSet<>();
            for (Map<String, Object> m : all) {
                seen.add(key(m));
            }
            synchronized (SEEN) {
                SEEN.put(c.user(), seen);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (int i = (pageno - 1) * PAGE; i < Math.min(all.size(), pageno * PAGE); i++) {
            Map<String, Object> m = new LinkedHashMap<>(all.get(i));
            m.put("uptime", f.format(new Date((Long) m.remove("time"))));
            list.add(m);
        }
        return ok(map("list", list));
    }

    /** The user's notifications (SMessage's fields plus "time"), newest first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> notices(long me) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (ActionHandlers.class) {
            for (long id : ActionHandlers.ACTIONS.keySet()) {
                Map<String, Object> a = ActionHandlers.action(id);
                Map<Long, Map<String, Object>> joins = ActionHandlers.joins(id);
                long owner = ((Number) a.get("userid")).longValue();
                long time = ((Number) ActionHandlers.ACTIONS.get(id).get("uptime")).longValue();
                String reply = "【" + a.get("name") + "】";
                if (owner == me) {
                    for (Map<String, Object> j : joins.values()) {
                        long u = (Long) j.get("userid");
                        if (u != me) {
                            Map<String, Object> n = notice(u, "12", id, "报名" + reply, time, Boolean.TRUE.equals(j.get("checked")));
                            Object mobile = Users.byId(u).get("mobile");
                            ((Map<String, Object>) n.get("info")).put("mobile", mobile == null ? "" : String.valueOf(mobile));
                            out.add(n);
                        }
                    }
                } else if (joins.containsKey(me) && Boolean.TRUE.equals(joins.get(me).get("checked"))) {
                    out.add(notice(owner, "13", id, "同意你报名" + reply, time, false));
                }
                if (ActionHandlers.invited(id).contains(me)) {
                    out.add(notice(owner, "11", id, "邀请你参加" + reply, time, false));
                }
            }
        }
        synchronized (GroupHandlers.class) {
            for (GroupHandlers.Team t : GroupHandlers.TEAMS.values()) {
                if (t.leaderid == me) {
                    for (long u : t.members) {
                        if (u != me) {
                            out.add(notice(u, "21", t.id, "加入【" + t.name + "】", t.uptime, false));
                        }
                    }
                }
                if (t.invited.containsKey(me)) {
                    out.add(notice(t.leaderid, "14", t.id, "邀请你加入【" + t.name + "】", t.uptime, false));
                }
            }
        }
        synchronized (DiscoverHandlers.class) {
            // Tags that others gave me (fromtype 8), one notice per tagger with the newest tag.
            Set<Object> taggers = new HashSet<>();
            for (Map<String, Object> h : DiscoverHandlers.HISTORY.getOrDefault(me, Collections.emptyList())) {
                if (taggers.add(h.get("uid"))) {
                    out.add(notice(Long.parseLong((String) h.get("uid")), "8", me, "【" + h.get("tagname") + "】",
                            (Long) h.get("uptime"), false));
                }
            }
        }
        synchronized (TopicHandlers.class) {
            for (Map<String, Object> cm : TopicHandlers.COMMENTS.values()) {
                Map<String, Object> topic = "7".equals(String.valueOf(cm.get("fromtype")))
                        ? TopicHandlers.TOPICS.get((Long) cm.get("buildid")) : null;
                boolean onMine = (Long) cm.get("pid") == 0 && topic != null && me == (Long) topic.get("userid");
                long from = (Long) cm.get("userid");
                if (from != me && (me == (Long) cm.get("touserid") || onMine)) {
                    long time;
                    try {
                        time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(String.valueOf(cm.get("ctstr"))).getTime();
                    } catch (java.text.ParseException e) {
                        time = 0;
                    }
                    Map<String, Object> n = notice(from, String.valueOf(cm.get("fromtype")), (Long) cm.get("buildid"),
                            String.valueOf(cm.get("content2")), time, false);
                    ((Map<String, Object>) n.get("info")).put("cid", String.valueOf(cm.get("id")));
                    out.add(n);
                }
            }
        }
        for (Map<String, Object> n : out) {
            n.put("jsoninfo", StubServer.GSON.toJson(n.remove("info")));
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Long.compare((Long) y.get("time"), (Long) x.get("time"));
            }
        });
        return out;
    }

    /** What tells one notification from another: its kind, object, sender and comment. */
    private static String key(Map<String, Object> m) {
        return m.get("sid") + ":" + m.get("jsoninfo");
    }

    private static Map<String, Object> notice(long from, String fromtype, long aid, String reply, long time, boolean checked) {
        Map<String, Object> u = Users.byId(from);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("aid", String.valueOf(aid));
        info.put("fromtype", fromtype);
        info.put("replycontent", reply);
        info.put("logo", u == null || u.get("logo") == null ? "" : String.valueOf(u.get("logo")));
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("sid", from);
        n.put("sname", u == null ? "" : String.valueOf(u.get("nick")));
        n.put("type", 1);
        n.put("content", reply);
        n.put("ischecked", checked);
        n.put("time", time);
        n.put("info", info);
        return n;
    }
}
