/*
 * Stand-in for the app's backend (user center, version info, device registration, log upload
 * and the groups' web login pages), for runs and tests on this machine only. It listens on
 * 127.0.0.1 and answers from its data file (stubs/server/data.json, or the path in the system
 * property idma.stubData) and from the request; nothing in here is a canned answer.
 *
 * Start: java -cp <gson.jar> stubs/server/stubserver/StubServer.java [data file]
 * (the port comes from the system property idma.apiBaseUrl, default http://127.0.0.1:18089/).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves JSON over HTTP on the loopback address and routes every request through handle. Paths
 * with the login-page prefix get an HTML page titled by the group whose domainUrl path matches,
 * the upload path needs an MD5 time signature and keeps multipart files, and API paths dispatch on
 * their last segment. Answers come from the data file parsed once in the constructor, and a key it
 * lacks surfaces as a RuntimeException that handle answers with badParam. Sessions, uploads and
 * device tokens sit in concurrent collections shared by the pool's handler threads and are exposed
 * through unmodifiable views. port needs start first.
 */
public class StubServer {

    public static final String DATA_PROPERTY = "idma.stubData";
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    public static final int DEFAULT_PORT = 18089;

    static final String API = "/user-center/api/login/";
    static final String REGISTER_PATH = "/user-center/api/login/reportDeviceToken";
    static final String UPLOAD_PATH = "/log-center/api/log/upload";
    static final String LOGIN_PAGE = "/app-login/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer() throws IOException {
        this(Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public StubServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (data.has("sessions")) {
            for (JsonElement s : data.getAsJsonArray("sessions")) {
                sessions.add(s.getAsString());
            }
        }
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Uploaded files: file name -> bytes. */
    public Map<String, byte[]> uploads() {
        return Collections.unmodifiableMap(uploads);
    }

    /** Registered devices: "topGroupId/phone" -> device token. */
    public Map<String, String> deviceTokens() {
        return Collections.unmodifiableMap(deviceTokens);
    }

    /** The sessions it holds (the data file's, less those logged out). */
    public Set<String> sessions() {
        return Collections.unmodifiableSet(sessions);
    }

    public static void main(String[] args) throws IOException {
        URI base = URI.create(System.getProperty("idma.apiBaseUrl", "http://127.0.0.1:" + DEFAULT_PORT + "/"));
        int port = base.getPort() > 0 ? base.getPort() : DEFAULT_PORT;
        StubServer s = args.length > 0 ? new StubServer(Paths.get(args[0])) : new StubServer();
        s.start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    // ---- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains(LOGIN_PAGE)) {
                loginPage(ex, path);
                return;
            }
            if (path.endsWith(UPLOAD_PATH)) {
                upload(ex);
                return;
            }
            if (!path.contains(API)) {
                send(ex, 404, wrapper(error("notFound"), null));
                return;
            }
            String token = sessionToken(ex);
            String action = path.substring(path.lastIndexOf('/') + 1);
            if ((token != null && !sessions.contains(token)) || (token == null && action.equals("loginOut"))) {
                send(ex, 200, wrapper(error("sessionExpired"), null));
                return;
            }
            switch (action) {
                case "getGroupInfoByGroupAlias":
                    groupByAlias(ex);
                    break;
                case "getGroupInfoListByPhone":
                    groupsByPhone(ex);
                    break;
                case "getBusinessAssistantAPPInfo":
                    version(ex);
                    break;
                case "reportDeviceToken":
                    registerDevice(ex);
                    break;
                case "loginOut":
                    sessions.remove(token);
                    send(ex, 200, ok(null));
                    break;
                default:
                    send(ex, 404, wrapper(error("notFound"), null));
            }
        } catch (RuntimeException e) {
            send(ex, 200, wrapper(error("badParam"), null));
        } finally {
            ex.close();
        }
    }

    // ---- user center

    private void groupByAlias(HttpExchange ex) throws IOException {
        String alias = query(ex).get("groupAlias");
        if (alias == null || alias.trim().isEmpty()) {
            send(ex, 200, wrapper(error("badParam"), null));
            return;
        }
        for (JsonElement g : data.getAsJsonArray("groups")) {
            if (alias.trim().equals(str(g.getAsJsonObject(), "groupAlias"))) {
                send(ex, 200, ok(g));
                return;
            }
        }
        send(ex, 200, wrapper(error("groupNotFound"), null));
    }

    private void groupsByPhone(HttpExchange ex) throws IOException {
        String phone = str(body(ex), "phone");
        if (phone == null || !phone.matches(data.get("phonePattern").getAsString())) {
            send(ex, 200, wrapper(error("badPhone"), null));
            return;
        }
        JsonArray list = new JsonArray();
        JsonArray ids = data.getAsJsonObject("phones").getAsJsonArray(phone);
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject g = groupById(id.getAsString());
                if (g != null) {
                    list.add(g);
                }
            }
        }
        send(ex, 200, ok(list));
    }

    private void version(HttpExchange ex) throws IOException {
        String asked = str(body(ex), "version");
        JsonObject latest = data.getAsJsonObject("latestVersion");
        if (asked == null || asked.isEmpty()) {
            send(ex, 200, wrapper(error("badParam"), null));
        } else if (compareVersions(str(latest, "version"), asked) > 0) {
            send(ex, 200, ok(latest));
        } else {
            send(ex, 200, wrapper(error("latestVersion"), null));
        }
    }

    private void registerDevice(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        String deviceToken = str(req, "deviceToken");
        String topGroupId = str(req, "topGroupId");
        String phone = str(req, "phone");
        if (deviceToken == null || deviceToken.isEmpty() || phone == null || phone.isEmpty()) {
            send(ex, 200, wrapper(error("badParam"), null));
            return;
        }
        JsonObject group = groupById(topGroupId);
        if (group == null) {
            send(ex, 200, wrapper(error("groupNotFound"), null));
            return;
        }
        deviceTokens.put(topGroupId + "/" + phone, deviceToken);
        send(ex, 200, ok(null));
    }

    // ---- log upload: header auth = md5(accessToken + ":" + yyyyMMddHHmmss), a few seconds' grace

    private void upload(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("auth");
        if (!signatureValid(auth)) {
            send(ex, 200, uploadAnswer("badSignature", 1));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, byte[]> files = m != null && m.find() ? multipartFiles(readAll(ex.getRequestBody()), m.group(1))
                : Collections.emptyMap();
        if (files.isEmpty()) {
            send(ex, 200, uploadAnswer("noFile", 1));
            return;
        }
        uploads.putAll(files);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.addProperty("msg", "success");
        JsonObject status = new JsonObject();
        status.addProperty("status", 0);
        answer.add("data", status);
        send(ex, 200, answer);
    }

    private boolean signatureValid(String auth) {
        if (auth == null) {
            return false;
        }
        String token = data.get("logAccessToken").getAsString();
        int grace = data.has("signatureSeconds") ? data.get("signatureSeconds").getAsInt() : 5;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        for (int s = -1; s <= grace; s++) {
            if (auth.equalsIgnoreCase(md5(token + ":" + format.format(new Date(now - s * 1000L))))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject uploadAnswer(String errorName, int status) {
        JsonObject err = error(errorName);
        JsonObject answer = new JsonObject();
        answer.add("code", err.get("code"));
        answer.add("msg", err.get("msg"));
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        answer.add("data", d);
        return answer;
    }

    /** The parts of a multipart body that carry a file: file name -> bytes. */
    static Map<String, byte[]> multipartFiles(byte[] body, String boundary) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fn.find()) {
                    files.put(fn.group(1), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
                }
            }
            pos = next;
        }
        return files;
    }

    // ---- a group's web login page

    private void loginPage(HttpExchange ex, String path) throws IOException {
        String name = "登录";
        for (JsonElement g : data.getAsJsonArray("groups")) {
            String domainPath = URI.create(str(g.getAsJsonObject(), "domainUrl")).getPath();
            if (!domainPath.isEmpty() && path.startsWith(domainPath + LOGIN_PAGE)) {
                name = str(g.getAsJsonObject(), "groupName");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(name)
                + "</title></head><body><h3>" + escape(name) + "</h3><p>请登录</p></body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- helpers

    /** The session a request carries: header "token" or cookie "token". */
    private static String sessionToken(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null && !token.isEmpty()) {
            return token;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("token") && !kv[1].isEmpty()) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private JsonObject groupById(String id) {
        for (JsonElement g : data.getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("groupId").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject error(String name) {
        return data.getAsJsonObject("errors").getAsJsonObject(name);
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject w = new JsonObject();
        w.addProperty("resultCode", 200);
        w.add("data", payload == null ? JsonNull.INSTANCE : payload);
        w.addProperty("resultMsg", "success");
        return w;
    }

    private static JsonObject wrapper(JsonObject err, JsonElement payload) {
        JsonObject w = new JsonObject();
        w.add("resultCode", err.get("code"));
        w.add("data", payload == null ? JsonNull.INSTANCE : payload);
        w.add("resultMsg", err.get("msg"));
        return w;
    }

    /** Compares dotted versions part by part as numbers: "2.0.10" > "2.0.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
