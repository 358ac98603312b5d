// Stand-in for the monitoring server that the app talks to (app.api.ApiConfig's baseUrl with its
// S3Program, S3EG, BlueToothEntranceGuard... paths) and its sibling the version server of
// MainTabActivity (DH10/test/whysuTable_FindApkName.do). A small HTTP server on 127.0.0.1 that
// keeps its data in memory, loaded from one data file (stubs/standin/data.json), and answers each
// path from the request's parameters and that data.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MonitorServer {

    static {
        // Answers go out at once instead of waiting for the client's next packet (Nagle).
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    /** The data file, relative to the working directory (the project's root). */
    public static final String DEFAULT_DATA = "stubs/standin/data.json";

    /**
     * Answers one path from the request and the data: a JsonElement is sent as JSON, a String as
     * text, a byte[] as a file.
     */
    interface Handler {
        Object handle(Request request) throws IOException;
    }

    /** What a handler reads of a request: its path, its parameters and its raw body. */
    static final class Request {
        final String method;
        final String path;
        final String contentType;
        final byte[] body;
        /** The query string's parameters, then those of a form body (the first value of a name wins). */
        final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The files of a multipart body by field name (file fields), filled by MultipartForm. */
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The exchange itself, for a path that reads or sets headers (the web login's session cookie). */
        HttpExchange exchange;

        Request(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        /** The parameter's value, "" when it was not sent. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private final HttpServer server;
    public final JsonObject data;
    final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Gson gson = new Gson();

    public MonitorServer(int port) throws IOException {
        this(port, DEFAULT_DATA);
    }

    public MonitorServer(int port, String dataPath) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        addHandlers();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    /** One entry per path the app calls; a later job adds its paths here. */
    private void addHandlers() {
        // Account: login, the door-guard login, the user's areas, the version check
        handlers.put("/S3Program/data/login_checkLoginByPhone.action", this::loginByPhone);
        handlers.put("/S3EG/test/login_checkLoginByPhone.action", this::egLogin);
        handlers.put("/S3EG/data/area_getAreaInfoById.do", this::areaInfo);
        handlers.put("/DH10/test/whysuTable_FindApkName.do", this::apkVersion);
        AlarmPaths.register(this);
        SitePaths.register(this);
        EnergyPaths.register(this);
        TaskPaths.register(this);
        FsuPaths.register(this);
        LockPaths.register(this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = handlers.get(path);
            if (handler == null) {
                System.err.println("MonitorServer: no handler for " + exchange.getRequestMethod() + " " + path);
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Request request = new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            request.exchange = exchange;
            readForm(exchange.getRequestURI().getRawQuery(), request.params);
            if (request.contentType != null
                    && request.contentType.startsWith("application/x-www-form-urlencoded")) {
                readForm(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            byte[] answer;
            String type = "application/json;charset=UTF-8";
            try {
                Object result = handler.handle(request);
                if (result instanceof byte[]) {
                    answer = (byte[]) result;
                    type = "application/octet-stream";
                } else if (result instanceof String) {
                    answer = ((String) result).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain;charset=UTF-8";
                } else {
                    answer = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            System.out.println("MonitorServer: " + request.method + " " + path);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Adds the name=value pairs of a query string or urlencoded form to params. */
    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- data look-ups

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The first object of the array data[listName] whose field equals value, or null. */
    public JsonObject find(String listName, String field, String value) {
        for (JsonElement item : data.getAsJsonArray(listName)) {
            if (str(item.getAsJsonObject(), field).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The area with the given id anywhere in the area tree (areas and their children), or null. */
    static JsonObject findArea(JsonArray areas, String id) {
        if (areas == null) {
            return null;
        }
        for (JsonElement item : areas) {
            JsonObject area = item.getAsJsonObject();
            if (str(area, "id").equals(id)) {
                return area;
            }
            JsonObject found = findArea(area.getAsJsonArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Checks logName and passWord against the given user list and puts the outcome in answer's code: 2 when
     * either is empty, 3 for an unknown user, 4 for a wrong password, 1 when they match. Returns the
     * user on 1, null otherwise.
     */
    private JsonObject checkUser(String users, Request request, JsonObject answer) {
        String logName = request.param("logName");
        String passWord = request.param("passWord");
        if (logName.isEmpty() || passWord.isEmpty()) {
            answer.addProperty("code", 2);
            return null;
        }
        JsonObject user = find(users, "logName", logName);
        if (user == null) {
            answer.addProperty("code", 3);
            return null;
        }
        if (!str(user, "passWord").equals(passWord)) {
            answer.addProperty("code", 4);
            return null;
        }
        answer.addProperty("code", 1);
        return user;
    }

    // ---- handlers

    /** Login of the monitoring app (logName, passWord, imei): the user's ids and role on success. */
    private JsonObject loginByPhone(Request request) {
        JsonObject answer = new JsonObject();
        JsonObject user = checkUser("users", request, answer);
        if (user != null) {
            answer.addProperty("userId", str(user, "id"));
            answer.addProperty("projectId", str(user, "projectId"));
            answer.addProperty("roleId", str(user, "roleId"));
            answer.addProperty("roleType", str(user, "roleType"));
        }
        return answer;
    }

    /** Login of the door-guard system (logName, passWord), its own users: the user's numeric id on success. */
    private JsonObject egLogin(Request request) {
        JsonObject answer = new JsonObject();
        JsonObject user = checkUser("egUsers", request, answer);
        if (user != null) {
            answer.addProperty("id", user.get("id").getAsInt());
        }
        return answer;
    }

    /** The area of the door-guard user with the given id, and its sub-areas (node1) with their children. */
    private JsonObject areaInfo(Request request) {
        JsonObject answer = new JsonObject();
        JsonObject user = find("egUsers", "id", request.param("id"));
        JsonObject area = user == null ? null : findArea(data.getAsJsonArray("areas"), str(user, "areaId"));
        if (area == null) {
            answer.addProperty("code", 0);
            return answer;
        }
        answer.addProperty("code", 1);
        answer.addProperty("areaId", str(area, "id"));
        answer.addProperty("areaName", str(area, "name"));
        JsonArray children = area.getAsJsonArray("children");
        answer.add("node1", children == null ? new JsonArray() : children);
        return answer;
    }

    /** The latest version held for the named apk (apkName), code 0 for an unknown one. */
    private JsonObject apkVersion(Request request) {
        JsonObject answer = new JsonObject();
        JsonObject apk = find("apks", "apkName", request.param("apkName"));
        if (apk == null) {
            answer.addProperty("code", 0);
            return answer;
        }
        answer.addProperty("code", 1);
        answer.addProperty("apkName", str(apk, "apkName"));
        answer.addProperty("versionCode", str(apk, "versionCode"));
        answer.addProperty("versionName", str(apk, "versionName"));
        return answer;
    }

    /** Starts the server on the port given (8877 when none) with the data file given (data.json when none). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8877;
        MonitorServer server = new MonitorServer(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        server.start();
        System.out.println("MonitorServer listening on 127.0.0.1:" + server.getPort());
    }
}
