/*
 * Backend replacement (see StubServer): the sign-in area: register, SMS codes, log-in, password, profile upload, position.
 * SMS codes are random, printed on the console and readable by tests through lastCode(mobile).
 */
package server;

import static server.StubServer.fail;
import static server.StubServer.map;
import static server.StubServer.notSignedIn;
import static server.StubServer.ok;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountHandlers {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Mobiles whose registration code was checked (regAPIV2 needs one). */
    private static final Set<String> VERIFIED = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Vitality awards by the type the app sends: name and points. */
    private static final Map<String, Object[]> AWARDS = new HashMap<>();

    static {
        Object[][] a = { { "wszl", "完善资料", 10 }, { "zan", "点赞", 1 }, { "ja", "参加活动", 5 },
                { "share", "分享", 3 }, { "dbq", "打标签", 2 }, { "ct", "创建群组", 10 }, { "cm", "评论", 2 },
                { "fxs", "发心声", 5 }, { "ca", "发起活动", 10 }, { "ctopic", "发话题", 5 }, { "gchat", "群聊", 1 } };
        for (Object[] row : a) {
            AWARDS.put((String) row[0], new Object[] { row[1], row[2] });
        }
    }

    /** The last SMS code sent to the mobile (tests read it as a person reads the SMS). */
    public static String lastCode(String mobile) {
        return CODES.get(mobile);
    }

    static void register() {
        StubServer.register("getCodeAPI", AccountHandlers::sendCode);
        StubServer.register("checkCodeAPI", c -> {
            if (!codeMatches(c)) {
                return fail(-1, "验证码错误");
            }
            if (Users.find("mobile", c.get("mobile")) != null) {
                return fail(-1, "该手机号已注册");
            }
            VERIFIED.add(c.get("mobile"));
            return ok(null);
        });
        StubServer.register("checkCodeAPIV2", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            if (!codeMatches(c)) {
                return fail(-1, "验证码错误");
            }
            Map<String, Object> other = Users.find("mobile", c.get("mobile"));
            if (other != null && !other.get("id").equals(c.user())) {
                return fail(-1, "该手机号已被绑定");
            }
            CODES.remove(c.get("mobile"));
            Users.byId(c.user()).put("mobile", c.get("mobile"));
            return ok(null);
        });
        StubServer.register("agreement", c -> new StubServer.Raw("text/html; charset=utf-8",
                "<html><body><h3>约运动用户协议</h3><p>注册即表示您同意遵守本协议及相关法律法规。</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
        StubServer.register("hasNoNickAPI", c -> nickTaken(c.get("nick")) ? fail(-1, "昵称已被使用") : ok(null));
        StubServer.register("upload", AccountHandlers::upload);
        StubServer.register("regAPIV2", c -> {
            String mobile = c.get("mobile");
            if (!VERIFIED.contains(mobile) || Users.find("mobile", mobile) != null) {
                return fail(-1, "请先验证手机号");
            }
            if (c.get("password").isEmpty()) {
                return fail(-1, "密码不能为空");
            }
            if (nickTaken(c.get("name"))) {
                return fail(-1, "昵称已被使用");
            }
            Map<String, Object> user = Users.create(profile(c, map("name", mobile, "mobile", mobile,
                    "password", c.get("password"), "loginType", "1")));
            VERIFIED.remove(mobile);
            CODES.remove(mobile);
            return signedIn(c, user);
        });
        StubServer.register("regSNSAPI", c -> {
            if (c.get("uid").isEmpty() || snsUser(c.get("fromtype"), c.get("uid")) != null) {
                return fail(-1, "该账号已注册");
            }
            if (nickTaken(c.get("name"))) {
                return fail(-1, "昵称已被使用");
            }
            Map<String, Object> user = Users.create(profile(c, map("name", c.get("name"),
                    "thirdId", c.get("uid"), "loginType", c.get("fromtype"))));
            return signedIn(c, user);
        });
        StubServer.register("loginAPIV2", c -> {
            String name = c.get("name");
            Map<String, Object> user = Users.find("mobile", name);
            if (user == null) {
                user = Users.find("nick", name);
            }
            if (user == null || name.isEmpty() || !c.get("password").equals(user.get("password"))) {
                return fail(-1, "用户名或密码错误");
            }
            return signedIn(c, user);
        });
        StubServer.register("loginSNSAPI", c -> {
            Map<String, Object> user = snsUser(c.get("fromtype"), c.get("uid"));
            return user == null ? fail(-2, "账号尚未注册") : signedIn(c, user);
        });
        StubServer.register("fPasswordAPI", c -> Users.find("mobile", c.get("mobile")) == null
                ? fail(-1, "该手机号未注册") : sendCode(c));
        StubServer.register("checkCodeFAPI", c -> codeMatches(c) ? ok(null) : fail(-1, "验证码错误"));
        StubServer.register("updateMeFAPI", c -> {
            Map<String, Object> user = Users.find("mobile", c.get("mobile"));
            if (user == null || !codeMatches(c)) {
                return fail(-1, "验证码错误");
            }
            if (c.get("password").isEmpty()) {
                return fail(-1, "密码不能为空");
            }
            CODES.remove(c.get("mobile"));
            user.put("password", c.get("password"));
            return ok(Users.view((Long) user.get("id")));
        });
        StubServer.register("floginoutAPI", c -> {
            c.signOut();
            return ok(null);
        });
        StubServer.register("positionAPI", c -> {
            if (c.user() == 0) {
                return notSignedIn();
            }
            String[] p = c.get("position").trim().split("\\s+");
            if (p.length != 2) {
                return fail(-1, "位置错误");
            }
            Map<String, Object> user = Users.byId(c.user());
            user.put("position", p[0] + " " + p[1]);
            user.put("lnt", Double.parseDouble(p[0]));
            user.put("lat", Double.parseDouble(p[1]));
            user.put("city", c.get("city"));
            // The result is the number of levels gained; a position gains none.
            return ok("0");
        });
        StubServer.register("userUpdateGuruAPI", c -> {
            Object[] award = AWARDS.get(c.get("fromtype"));
            if (c.user() == 0) {
                return notSignedIn();
            }
            if (award == null) {
                return fail(-1, "未知类型");
            }
            Map<String, Object> user = Users.byId(c.user());
            int points = (Integer) award[1];
            user.put("percent", number(user.get("percent")) + points);
            user.put("rscore", number(user.get("rscore")) + points);
            // Times each task was done, as myLevelAPIV reads them.
            @SuppressWarnings("unchecked")
            Map<String, Object> done = (Map<String, Object>) user.computeIfAbsent("guru", k -> new HashMap<String, Object>());
            done.put(c.get("fromtype"), number(done.get(c.get("fromtype"))) + 1);
            return ok(map("name", award[0], "score", points));
        });
        StubServer.register("toUserCenterV3API", c -> {
            long id = c.getLong("userid") > 0 ? c.getLong("userid") : c.user();
            if (c.user() == 0) {
                return notSignedIn();
            }
            Map<String, Object> user = Users.view(id);
            if (user == null) {
                return fail(-1, "用户不存在");
            }
            if (user.get("position") == null) {
                user.put("position", "0 0");
            }
            Map<String, Object> result = map("user", user, "rscore", number(user.get("rscore")));
            // Counts kept on the user record by the areas that own them (NearUser's field names).
            for (String count : new String[] { "friends", "jionNum", "createNum", "fcount", "teamleader", "favorite",
                    "teamStr", "dreaminfo" }) {
                if (user.containsKey(count)) {
                    result.put(count, user.get(count));
                }
            }
            result.put("blognum", TopicHandlers.topicsOf(id));
            result.put("myteamcount", GroupHandlers.groupsIn(id));
            Object follows = user.get("follows");
            result.put("fcount", follows instanceof Collection ? ((Collection<?>) follows).size() : 0);
            return ok(result);
        });
    }

    private static Object sendCode(StubServer.Call c) {
        String mobile = c.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail(-1, "请输入正确的手机号码");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(mobile, code);
        System.out.println("[SMS] to " + mobile + ": 验证码 " + code);
        return ok(null);
    }

    private static boolean codeMatches(StubServer.Call c) {
        String code = CODES.get(c.get("mobile"));
        return code != null && code.equals(c.get("code"));
    }

    private static boolean nickTaken(String nick) {
        return Users.find("nick", nick) != null;
    }

    private static Map<String, Object> snsUser(String fromtype, String uid) {
        for (Map<String, Object> user : Users.all()) {
            if (!uid.isEmpty() && uid.equals(user.get("thirdId")) && fromtype.equals(user.get("loginType"))) {
                return user;
            }
        }
        return null;
    }

    /** The profile fields both registrations send. */
    private static Map<String, Object> profile(StubServer.Call c, Map<String, Object> fields) {
        fields.put("nick", c.get("name"));
        fields.put("logo", c.get("logo"));
        fields.put("sex", c.getInt("sex"));
        fields.put("age", c.getInt("age"));
        fields.put("mylike", c.getInt("mylike"));
        // The device account keeps the sport as "like" (Account), other users' views read "mylike".
        fields.put("like", c.get("mylike"));
        fields.put("ulevel", 1);
        fields.put("percent", 0);
        fields.put("rscore", 0);
        return fields;
    }

    private static Object signedIn(StubServer.Call c, Map<String, Object> user) {
        long id = (Long) user.get("id");
        c.signIn(id);
        return ok(Users.view(id));
    }

    private static int number(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : Integer.parseInt(o.toString());
    }

    /** POST: keeps the file, answers its path on the image host; GET /upload/...: serves it back. */
    private static Object upload(StubServer.Call c) {
        String key = c.path.substring(c.path.lastIndexOf('/') + 1);
        if (c.files.isEmpty()) {
            byte[] image = IMAGES.get(key);
            return image == null ? null : new StubServer.Raw("image/jpeg", image);
        }
        if (c.user() == 0 && !"logoV2".equals(c.get("method"))) {
            return notSignedIn();
        }
        byte[] file = c.files.values().iterator().next();
        String name = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + ".jpg";
        IMAGES.put(name, file);
        // Small and big versions ("slogo"/"blogo") are the same picture here.
        String path = "/upload/slogo/" + name;
        if ("action".equals(c.get("method"))) {
            ActionHandlers.setImage(c.getLong("uid"), path);
        }
        return ok(path);
    }
}
