/*
 * Backend replacement: stands in for the app's own HTTP API server, which cannot be had here.
 * A small working server on 127.0.0.1:80 and :443 (JDK com.sun.net.httpserver, Gson), state in
 * memory. Every host name the app uses reaches it through -Djdk.net.hosts.file=stubs/hosts.
 * Requests are routed by the last path segment ("/loginAPIV2", "/team/12" -> "team").
 * Each area registers its endpoints in a handler file of its own (see start()).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One endpoint: answers a call with an object that is sent as JSON (or raw bytes). */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** Raw answer (an image, a page): sent as it is. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path, its parameters (query, form or multipart) and its session. */
    public static class Call {
        public final String method;
        public final String path;
        public final String tail;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        String session;
        String newSession;

        Call(String method, String path, String tail) {
            this.method = method;
            this.path = path;
            this.tail = tail;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public long getLong(String name) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getInt(String name) {
            return (int) getLong(name);
        }

        /** The signed-in user of this call's session, 0 when none. */
        public long user() {
            Long id = session == null ? null : SESSIONS.get(session);
            return id == null ? 0 : id;
        }

        /** Opens a session for the user; the answer sets its cookie. */
        public void signIn(long userId) {
            newSession = UUID.randomUUID().toString();
            SESSIONS.put(newSession, userId);
            session = newSession;
        }

        public void signOut() {
            if (session != null) {
                SESSIONS.remove(session);
            }
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Map<String, Long> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static boolean started;
    /** Calls that carried a password or a platform uid over plain http, not TLS (tests reset it and expect none). */
    public static volatile int passwordsInClear;

    /** Opens a session for the user outside a call (a device that signed in before); its cookie value. */
    public static String openSession(long userId) {
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, userId);
        return session;
    }

    public static void register(String name, Endpoint endpoint) {
        ENDPOINTS.put(name, endpoint);
    }

    /** Brings the server up once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Areas register their endpoints here, one handler file each.
        AccountHandlers.register();
        ChatHandlers.register();
        TopicHandlers.register();
        ActionHandlers.register();
        GroupHandlers.register();
        DiscoverHandlers.register();
        MeHandlers.register();
        WishHandlers.register();
        // The address that stubs/hosts gives the app's host names (127.0.0.1).
        String address = hostsLine()[0];
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", StubServer::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", StubServer::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    /** Answer with code 1, success and the given result (the shape the app's BaseResponse reads). */
    public static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("success", true);
        m.put("info", "");
        m.put("result", result);
        return m;
    }

    /** Answer with the given code and message, no result. */
    public static Map<String, Object> fail(int code, String info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("success", false);
        m.put("info", info);
        return m;
    }

    /** Answer for a call that needs a signed-in user (code -15 makes the app sign in again). */
    public static Map<String, Object> notSignedIn() {
        return fail(-15, "请先登录");
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        String name = "";
        String tail = "";
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                if (ENDPOINTS.containsKey(parts[i])) {
                    name = parts[i];
                    tail = i + 1 < parts.length ? parts[i + 1] : "";
                    break;
                }
                name = parts[i];
            }
        }
        Call call = new Call(ex.getRequestMethod(), path, tail);
        try {
            readParams(ex, call);
            if ((call.params.containsKey("password") || call.params.containsKey("fromtype") && call.params.containsKey("uid"))
                    && !(ex instanceof HttpsExchange)) {
                passwordsInClear++;
            }
            Endpoint endpoint = ENDPOINTS.get(name);
            Object answer = endpoint == null ? null : endpoint.handle(call);
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8), call);
            } else if (answer instanceof Raw) {
                send(ex, 200, ((Raw) answer).type, ((Raw) answer).body, call);
            } else {
                String json = answer instanceof String ? (String) answer : GSON.toJson(answer);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), call);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, Call call) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (call.newSession != null) {
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + call.newSession + "; Path=/");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void readParams(HttpExchange ex, Call call) throws IOException {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SID")) {
                        call.session = kv[1];
                    }
                }
            }
        }
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        } else if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        } else if (body.length > 0) {
            call.files.put("body", body);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = attr(headers, "name");
            if (headers.contains("filename=")) {
                call.files.put(name, content);
                call.params.put(name + ".filename", attr(headers, "filename"));
            } else {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return "";
        }
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * TLS for the https:// host names: a self-signed key pair in the file that the JVM also trusts
     * (-Djavax.net.ssl.trustStore), made with the JDK's keytool when it is missing.
     */
    private static SSLContext tls() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubtls").toCharArray();
        File file = new File(path);
        if (!file.exists()) {
            StringBuilder san = new StringBuilder("dns:localhost");
            String[] line = hostsLine();
            for (int i = 1; i < line.length; i++) {
                san.append(",dns:").append(line[i]);
            }
            file.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", path, "-storetype", "PKCS12", "-storepass", new String(pass),
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=" + san).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The line of stubs/hosts (the file that -Djdk.net.hosts.file names): address, host names. */
    static String[] hostsLine() throws IOException {
        String path = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        return new String(readAll(new FileInputStream(path)), StandardCharsets.UTF_8).trim().split("\\s+");
    }

    /** Small helper for handler files: a map from alternating keys and values. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
