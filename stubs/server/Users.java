/*
 * Backend replacement (see StubServer): the users every area reads, kept in memory. A user is a
 * map of the fields the app's user entities read (Account, User, NUser: "id", "userid", "nick",
 * "logo", "mobile", "sex", "age", "position", ...), so an area answers with the fields it keeps.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Users {

    private static final Map<Long, Map<String, Object>> USERS = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(10000);

    /** Creates a user from the given fields; it gets its "id" and "userid". */
    public static synchronized Map<String, Object> create(Map<String, Object> fields) {
        long id = NEXT_ID.incrementAndGet();
        Map<String, Object> user = new LinkedHashMap<>(fields);
        user.put("id", id);
        user.put("userid", id);
        // Every user has a logo path, empty until one is uploaded, and a vitality balance, 0 until awarded.
        user.putIfAbsent("logo", "");
        user.putIfAbsent("rscore", 0);
        USERS.put(id, user);
        return user;
    }

    public static synchronized Map<String, Object> byId(long id) {
        return USERS.get(id);
    }

    /** The first user whose field holds the given value, or null. */
    public static synchronized Map<String, Object> find(String field, Object value) {
        for (Map<String, Object> user : USERS.values()) {
            if (value != null && String.valueOf(value).equals(String.valueOf(user.get(field)))) {
                return user;
            }
        }
        return null;
    }

    public static synchronized List<Map<String, Object>> all() {
        return new ArrayList<>(USERS.values());
    }

    /** A copy of the user's public fields (no password), for answers. */
    public static synchronized Map<String, Object> view(long id) {
        Map<String, Object> user = USERS.get(id);
        if (user == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }
}
