/*
 * Backend replacement (see StubServer): the topics area: topics, comments, likes, votes, image upload.
 * Topics are maps of the fields of the app's Topic entity ("teamname" holds the author's nick,
 * "rteamname" the group's name); comments those of ActionItemComments / CommentReply, kept for any
 * "fromtype" (7 = topic). Also stands in for Qiniu image storage: GetToken issues upload tokens, the
 * served Qiniu SDK asks uc.qbox.me ("/v2/query") for its upload host, posts the form upload to "/"
 * of that host, and the file is then served under http://images.example/<key>.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

public class TopicHandlers {

    static final Map<Long, Map<String, Object>> TOPICS = new LinkedHashMap<>();
    /** Comments by id; "key" is fromtype:id of the commented object. */
    static final Map<Long, Map<String, Object>> COMMENTS = new LinkedHashMap<>();
    /** Who liked / voted what: "zan:topic:user", "vote:topic:user" -> answer. */
    static final Map<String, Integer> MARKS = new LinkedHashMap<>();
    /** Uploaded images by key. */
    public static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final AtomicLong NEXT_ID = new AtomicLong(3000);
    private static final String BUCKET = "sportsapp";

    static void register() {
        StubServer.register("addTopicAPI", c -> addTopic(c, 2));
        StubServer.register("addTopicVoteAPI", c -> addTopic(c, 3));
        StubServer.register("searchTopicV2API", c -> {
            Map<String, Object> result = map("topics", page(search(c, c.get("name"), 0), c.getInt("pageno"), 1));
            result.put("tags", c.getInt("pageno") <= 1 ? hotTags(c.get("sporttype")) : null);
            return ok(result);
        });
        StubServer.register("searchTopicAPI", c -> {
            long userid = c.params.containsKey("userid") ? c.getLong("userid") : 0;
            List<Map<String, Object>> found = search(c, c.get("name"), userid);
            Map<String, Object> answer = ok(page(found, c.getInt("pageno"), 1));
            answer.put("total", found.size());
            return answer;
        });
        StubServer.register("allTopicTagAPI", c -> {
            Map<String, List<Map<String, Object>>> bySport = new LinkedHashMap<>();
            for (Map<String, Object> tag : hotTags("")) {
                bySport.computeIfAbsent(String.valueOf(tag.get("sporttype")), k -> new ArrayList<>()).add(tag);
            }
            return ok(bySport);
        });
        StubServer.register("topic", TopicHandlers::topic);
        StubServer.register("addTopicZanAPI", TopicHandlers::zan);
        StubServer.register("jionTopicVoteAPI", TopicHandlers::vote);
        StubServer.register("addcommentAPIV2", TopicHandlers::addComment);
        StubServer.register("commentListV2API", TopicHandlers::comments);
        StubServer.register("GetToken", c -> {
            String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            // The token has the access-key, sign, policy shape of a Qiniu upload token, but its
            // middle part is a random UUID rather than the URL-safe Base64 HMAC-SHA1 of the
            // encoded policy under a secret key, so it is accepted only because it is remembered
            // in TOKENS.
            String token = "stubak:" + UUID.randomUUID().toString().replace("-", "") + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            TOKENS.add(token);
            return ok(token);
        });
        // uc.qbox.me/v2/query?ak=..&bucket=..: the upload hosts of the bucket.
        StubServer.register("query", c -> {
            if (!BUCKET.equals(c.get("bucket"))) {
                return map("error", "no such bucket");
            }
            Map<String, Object> up = map("acc", map("main", List.of("upload.qiniup.com"), "backup", List.of("up.qiniup.com")),
                    "src", map("main", List.of("up.qiniup.com")), "old_acc", map("main", List.of()), "old_src", map("main", List.of()));
            return map("ttl", 86400, "up", up);
        });
        // The form upload (POST to the upload host's root): token, key, file, crc32.
        StubServer.register("", TopicHandlers::upload);
    }

    private static synchronized Object addTopic(StubServer.Call c, int type) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        String name = c.get("name").trim();
        if (name.isEmpty()) {
            return fail(-1, type == 3 ? "投票标题不能为空" : "话题内容不能为空");
        }
        Map<String, Object> author = Users.view(c.user());
        Map<String, Object> t = new LinkedHashMap<>();
        long id = NEXT_ID.incrementAndGet();
        t.put("id", id);
        t.put("type", type);
        t.put("name", c.get("name"));
        t.put("info", "");
        t.put("photos", c.get("photos"));
        t.put("logo", str(author.get("logo")));
        t.put("userid", c.user());
        t.put("userinfo", StubServer.GSON.toJson(map("id", c.user(), "userid", c.user(), "nick", author.get("nick"),
                "logo", author.get("logo"), "sex", (int) num(author.get("sex")), "age", (int) num(author.get("age")),
                "job", author.get("job"), "sns", author.get("sns"))));
        t.put("teamid", -1L);
        t.put("teamname", str(author.get("nick")));
        t.put("rteamname", "");
        t.put("actionid", 0);
        t.put("createtime", System.currentTimeMillis());
        t.put("position", c.get("addtext"));
        t.put("hot", 0);
        t.put("status", 0);
        t.put("see", "0");
        t.put("zan", 0);
        t.put("zaninfo", "");
        t.put("comment", 0);
        t.put("comments", 0);
        t.put("jionnum", 0);
        t.put("tag", c.get("tag").trim());
        t.put("sporttype", c.get("sporttype"));
        if (type == 3) {
            List<Map<String, Object>> votes = new ArrayList<>();
            for (String option : c.get("voteinfo").split("\\|")) {
                String[] kv = option.split(":", 2);
                if (kv.length == 2 && !kv[1].trim().isEmpty()) {
                    votes.add(map("info", kv[1], "number", votes.size() + 1, "users", "", "jnumber", 0, "percent", 0));
                }
            }
            if (votes.size() < 2 || votes.size() > 4) {
                return fail(-1, "投票选项须为2到4个");
            }
            int answer = c.getInt("answer");
            if (answer > votes.size()) {
                return fail(-1, "正确答案不在选项中");
            }
            t.put("voteinfo", StubServer.GSON.toJson(map("rnumber", Math.max(answer, 0), "votes", votes)));
        } else {
            t.put("voteinfo", "");
        }
        long teamid = c.getLong("teamid");
        if (teamid > 0) {
            GroupHandlers.Team team = GroupHandlers.get(teamid);
            if (team == null || !team.members.contains(c.user())) {
                return fail(-1, "你不在这个群组中");
            }
            t.put("teamid", teamid);
            t.put("rteamname", team.name);
            GroupHandlers.topicPosted(new LinkedHashMap<>(t));
        }
        TOPICS.put(id, t);
        return ok(String.valueOf(id));
    }

    /** Topics matching the name (its tag, or words in it), sport and author; sorted as "sort" asks. */
    private static synchronized List<Map<String, Object>> search(StubServer.Call c, String name, long userid) {
        String sport = c.get("sporttype");
        boolean allSports = sport.isEmpty() || "null".equals(sport) || "0".equals(sport) || "-1".equals(sport);
        double lnt = num(c.get("lnt")), lat = num(c.get("lat"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : TOPICS.values()) {
            if (userid != 0 && userid != (Long) t.get("userid")) continue;
            if (!allSports && !sport.equals(t.get("sporttype"))) continue;
            if (!name.isEmpty() && !name.equals(t.get("tag")) && !str(t.get("name")).contains(name)) continue;
            Map<String, Object> v = new LinkedHashMap<>(t);
            String[] pos = str(t.get("position")).split(" ");
            v.put("dist", pos.length == 2 && (lnt != 0 || lat != 0) ? String.format("%.2f", km(lnt, lat, num(pos[0]), num(pos[1]))) : "0");
            found.add(v);
        }
        Comparator<Map<String, Object>> newest = Comparator.comparing(t -> -(Long) t.get("createtime"));
        String sort = c.get("sort");
        if ("hot".equals(sort)) {
            found.sort(Comparator.<Map<String, Object>>comparingInt(t -> -((Integer) t.get("zan") + (Integer) t.get("comment")
                    + (Integer) t.get("jionnum"))).thenComparing(newest));
        } else if ("distance".equals(sort)) {
            found.sort(Comparator.comparingDouble(t -> num(str(t.get("dist")))));
        } else {
            found.sort(newest);
        }
        return found;
    }

    /** How many topics (votes included) the user posted. */
    static synchronized int topicsOf(long userid) {
        int n = 0;
        for (Map<String, Object> t : TOPICS.values()) {
            n += userid == (Long) t.get("userid") ? 1 : 0;
        }
        return n;
    }

    /** Tags of the posted topics, most used first, of one sport (all when empty). */
    private static synchronized List<Map<String, Object>> hotTags(String sport) {
        Map<String, Map<String, Object>> tags = new LinkedHashMap<>();
        for (Map<String, Object> t : TOPICS.values()) {
            String tag = str(t.get("tag"));
            if (tag.isEmpty()) continue;
            Map<String, Object> h = tags.computeIfAbsent(tag, k -> map("id", tags.size() + 1, "name", k, "limit", 0,
                    "uptime", "", "seq", 0, "sporttype", (int) num(str(t.get("sporttype"))), "see", 0));
            h.put("see", (Integer) h.get("see") + 1);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> h : tags.values()) {
            if (sport.isEmpty() || "null".equals(sport) || "0".equals(sport) || sport.equals(String.valueOf(h.get("sporttype")))) {
                list.add(h);
            }
        }
        list.sort(Comparator.comparingInt(h -> -(Integer) h.get("see")));
        return list;
    }

    /** topic/{id}: the topic, its group and its first comments; topic/myTopicAPI: my topics. */
    private static Object topic(StubServer.Call c) {
        if ("myTopicAPI".equals(c.tail)) {
            if (c.user() == 0) {
                return notSignedIn();
            }
            List<Map<String, Object>> mine = search(c, "", c.user());
            return ok(page(mine, c.getInt("pageno"), 1));
        }
        Map<String, Object> t;
        synchronized (TopicHandlers.class) {
            t = TOPICS.get((long) num(c.tail));
            if (t == null) {
                return fail(-1, "话题不存在");
            }
            t.put("see", String.valueOf((long) num(str(t.get("see"))) + 1));
            t = new LinkedHashMap<>(t);
        }
        Integer answer = MARKS.get("vote:" + t.get("id") + ":" + c.user());
        GroupHandlers.Team team = GroupHandlers.get((Long) t.get("teamid"));
        return ok(map("topic", t, "team", team == null ? null : map("id", team.id, "name", team.name),
                "listc", comments("7", String.valueOf(t.get("id")), 0), "showanswer", answer == null ? 0 : 1,
                "myanswer", answer == null ? 0 : answer));
    }

    private static synchronized Object zan(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> t = TOPICS.get(c.getLong("id"));
        if (t == null) {
            return fail(-1, "话题不存在");
        }
        if (MARKS.putIfAbsent("zan:" + t.get("id") + ":" + c.user(), 1) != null) {
            return fail(-1, "你已经赞过了");
        }
        String zaninfo = str(t.get("zaninfo"));
        t.put("zaninfo", (zaninfo.isEmpty() ? "" : zaninfo + "|") + c.user() + ":" + str(Users.view(c.user()).get("nick")));
        t.put("zan", (Integer) t.get("zan") + 1);
        return ok(String.valueOf(t.get("zan")));
    }

    private static synchronized Object vote(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        Map<String, Object> t = TOPICS.get(c.getLong("pid"));
        if (t == null || (Integer) t.get("type") != 3) {
            return fail(-1, "投票不存在");
        }
        Map<?, ?> info = StubServer.GSON.fromJson(str(t.get("voteinfo")), Map.class);
        List<Map<String, Object>> votes = new ArrayList<>();
        for (Object o : (List<?>) info.get("votes")) {
            votes.add(new LinkedHashMap<>(StubServer.GSON.fromJson(StubServer.GSON.toJson(o), Map.class)));
        }
        int answer = c.getInt("answer");
        if (answer < 1 || answer > votes.size()) {
            return fail(-1, "没有这个选项");
        }
        String mark = "vote:" + t.get("id") + ":" + c.user();
        if (MARKS.containsKey(mark)) {
            return fail(-1, "你已经投过票了");
        }
        MARKS.put(mark, answer);
        Map<String, Object> option = votes.get(answer - 1);
        String logo = str(Users.view(c.user()).get("logo"));
        String users = str(option.get("users"));
        option.put("users", (users.isEmpty() ? "" : users + "|") + c.user() + ":" + (logo.contains(":") ? "" : logo));
        option.put("jnumber", (int) num(str(option.get("jnumber"))) + 1);
        int total = 0;
        for (Map<String, Object> v : votes) {
            total += (int) num(str(v.get("jnumber")));
        }
        for (Map<String, Object> v : votes) {
            v.put("number", (int) num(str(v.get("number"))));
            // One decimal, cut as VoteInfoActivity cuts it.
            v.put("percent", Math.floor(num(str(v.get("jnumber"))) * 1000 / total) / 10);
        }
        t.put("voteinfo", StubServer.GSON.toJson(map("rnumber", (int) num(str(info.get("rnumber"))), "votes", votes)));
        t.put("jionnum", (Integer) t.get("jionnum") + 1);
        return ok(new LinkedHashMap<>(t));
    }

    private static synchronized Object addComment(StubServer.Call c) {
        if (c.user() == 0) {
            return notSignedIn();
        }
        String content = c.get("replycontent");
        if (content.trim().isEmpty()) {
            return fail(-1, "评论内容不能为空");
        }
        Map<String, Object> me = Users.view(c.user());
        Map<String, Object> parent = COMMENTS.get(c.getLong("pid"));
        String key = parent != null ? str(parent.get("key")) : (int) num(c.get("fromtype")) + ":" + c.getLong("id");
        long id = NEXT_ID.incrementAndGet();
        Map<String, Object> comment = map("id", id, "pid", parent == null ? 0L : parent.get("id"), "key", key,
                "buildid", Long.parseLong(key.substring(key.indexOf(':') + 1)), "fromtype", (int) num(key.substring(0, key.indexOf(':'))),
                "userid", c.user(), "usernick", str(me.get("nick")), "cphoto", str(me.get("logo")),
                "ctstr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "content2", content,
                "touserid", c.getLong("renickId"), "tousernick", c.get("renick"));
        COMMENTS.put(id, comment);
        Map<String, Object> t = key.startsWith("7:") ? TOPICS.get((Long) comment.get("buildid")) : null;
        if (t != null) {
            t.put("comment", (Integer) t.get("comment") + 1);
            t.put("comments", (Integer) t.get("comments") + 1);
        }
        return ok(String.valueOf(id));
    }

    private static Object comments(StubServer.Call c) {
        return ok(comments(c.get("fromtype"), String.valueOf(c.getLong("id")), c.getInt("pageno")));
    }

    /** One page (0-based, 10 a page) of the object's comments, newest first, each with its replies. */
    private static synchronized List<Map<String, Object>> comments(String fromtype, String id, int pageno) {
        String key = (int) num(fromtype) + ":" + id;
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> m : COMMENTS.values()) {
            if (key.equals(m.get("key")) && (Long) m.get("pid") == 0) {
                Map<String, Object> v = new LinkedHashMap<>(m);
                List<Map<String, Object>> replies = new ArrayList<>();
                for (Map<String, Object> r : COMMENTS.values()) {
                    if (m.get("id").equals(r.get("pid"))) replies.add(r);
                }
                v.put("list", replies);
                top.add(0, v);
            }
        }
        return page(top, pageno, 0);
    }

    private static Object upload(StubServer.Call c) {
        if (!"POST".equals(c.method) || !c.files.containsKey("file")) {
            return null;
        }
        // Only membership in TOKENS is checked here; the policy's scope and deadline are never
        // read, so a token stays usable after its hour, whereas Qiniu rejects an upload whose
        // token is past its deadline.
        if (!TOKENS.contains(c.get("token"))) {
            return map("error", "bad token");
        }
        byte[] data = c.files.get("file");
        CRC32 crc = new CRC32();
        crc.update(data);
        if (c.params.containsKey("crc32") && !c.get("crc32").equals(String.valueOf(crc.getValue()))) {
            return map("error", "crc32 not match");
        }
        // With no key given, Qiniu names the file after its etag hash; this stub names it after
        // the CRC32 in hex instead.
        String key = c.get("key").isEmpty() ? Long.toHexString(crc.getValue()) : c.get("key");
        IMAGES.put(key, data);
        // The file is served back under the image host: http://images.example/<key>.
        StubServer.register(key, g -> new StubServer.Raw(key.endsWith(".gif") ? "image/gif" : "image/jpeg", IMAGES.get(key)));
        // Qiniu's "hash" is its etag, derived from SHA-1 digests of the file's blocks; this stub
        // returns the CRC32 in hex, so the values differ from the real service's for the same
        // file.
        return map("hash", Long.toHexString(crc.getValue()), "key", key);
    }

    /** Page of 10; first is the number of the first page (1 for topics, 0 for comments). */
    private static <T> List<T> page(List<T> all, int pageno, int first) {
        int from = Math.max(pageno - first, 0) * 10;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size())));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(Object o) {
        try {
            return Double.parseDouble(str(o).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double km(double lnt1, double lat1, double lnt2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLnt = Math.toRadians(lnt2 - lnt1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLnt / 2) * Math.sin(dLnt / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
