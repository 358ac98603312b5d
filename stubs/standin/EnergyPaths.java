// Part of the stand-in monitoring server (MonitorServer): the paths of the energy screens (the web server).
// The web login (S3Web/omm/user) checks the user and opens a session kept in a JSESSIONID cookie;
// the energy paths (S3Web/omm/elect) answer only a request that carries a session's cookie, as a
// web server with sessions does. Scenes, meters and daily results come from data.json
// ("energyScenes", "energyMeters", "energyResults"); a meter is read once a day from its firstDay
// to its lastDay, each reading perDay above the last.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class EnergyPaths {

    private static final String ELECT = "/S3Web/omm/elect/";
    /** What a request without a live session gets instead of its data. */
    private static final String NOT_LOGGED_IN = "session invalid: log in first";
    /** The consumption parts of a result, in the order of the item codes 2..6 (equTypes). */
    private static final String[] PARTS = {"main", "airConditioner", "power", "lighting", "other"};
    /** The names EnergyFragment2 reads the day/month/year sums under: the total, then PARTS. */
    private static final String[] SUM_NAMES = {"总电表", "主设备", "空调", "电源能耗", "照明", "其他"};

    private EnergyPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
        Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
        server.handlers.put("/S3Web/omm/user/LoginCheck_getLogin.action", request -> login(server, sessions, request));
        server.handlers.put(ELECT + "SceneAction_getScenePageForScene.action",
                request -> loggedIn(sessions, request) ? scenePage(server, request) : NOT_LOGGED_IN);
        server.handlers.put(ELECT + "EquipmentAction_getEquipmentsListPage.action",
                request -> loggedIn(sessions, request) ? equipmentPage(server, request) : NOT_LOGGED_IN);
        // The meter records: ApiConfig's default path, and the one the logins set
        for (String records : new String[] {"RecordAction_getRecordPage.action", "ResultAction_getRecordPage.action"}) {
            server.handlers.put(ELECT + records,
                    request -> loggedIn(sessions, request) ? recordPage(server, request) : NOT_LOGGED_IN);
        }
        server.handlers.put(ELECT + "ResultAction_getResultPage.action",
                request -> loggedIn(sessions, request) ? resultPage(server, request) : NOT_LOGGED_IN);
        server.handlers.put(ELECT + "ResultAction_getResultsList.action",
                request -> loggedIn(sessions, request) ? resultsList(server, request) : NOT_LOGGED_IN);
        server.handlers.put(ELECT + "ResultAction_getSumResults.action",
                request -> loggedIn(sessions, request) ? sumResults(server, request) : NOT_LOGGED_IN);
        server.handlers.put(ELECT + "ResultAction_getYearOnYear.action",
                request -> loggedIn(sessions, request) ? yearOnYear(server, request) : NOT_LOGGED_IN);
    }

    // ---- session

    /** Web login (userName, userPwd): on a known user and its password, a new session in a cookie. */
    private static JsonObject login(MonitorServer server, Set<String> sessions, MonitorServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonObject user = server.find("users", "logName", request.param("userName"));
        if (user == null || request.param("userPwd").isEmpty()
                || !MonitorServer.str(user, "passWord").equals(request.param("userPwd"))) {
            answer.addProperty("success", false);
            answer.addProperty("msg", "用户名或密码错误");
            return answer;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.add(session);
        request.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        answer.addProperty("success", true);
        answer.addProperty("userId", MonitorServer.str(user, "id"));
        return answer;
    }

    /** Whether the request's Cookie header names a session opened by the login. */
    private static boolean loggedIn(Set<String> sessions, MonitorServer.Request request) {
        List<String> headers = request.exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return false;
        }
        for (String header : headers) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.contains(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- lists

    /** Scenes whose type is one of sceneType's comma-separated codes (all when empty), paged. */
    private static JsonObject scenePage(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        List<String> types = codes(MonitorServer.str(filter, "sceneType"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("energyScenes")) {
            JsonObject scene = item.getAsJsonObject();
            if (types.isEmpty() || types.contains(MonitorServer.str(scene, "type"))) {
                JsonObject row = new JsonObject();
                row.addProperty("sceneId", MonitorServer.str(scene, "sceneId"));
                row.addProperty("name", MonitorServer.str(scene, "name"));
                row.addProperty("type", MonitorServer.str(scene, "type"));
                rows.add(row);
            }
        }
        return page(rows, request);
    }

    /** The meters (scene type 4) under the area path parentPath, paged. */
    private static JsonObject equipmentPage(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        List<String> types = codes(MonitorServer.str(filter, "sceneType"));
        String parentPath = MonitorServer.str(filter, "parentPath");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("energyMeters")) {
            JsonObject meter = item.getAsJsonObject();
            if ((types.isEmpty() || types.contains(MonitorServer.str(meter, "sceneType")))
                    && MonitorServer.str(meter, "parentPath").startsWith(parentPath)) {
                JsonObject row = new JsonObject();
                row.addProperty("sceneId", MonitorServer.str(meter, "sceneId"));
                row.addProperty("sceneName", MonitorServer.str(meter, "sceneName"));
                row.addProperty("equType", MonitorServer.str(meter, "equType"));
                rows.add(row);
            }
        }
        return page(rows, request);
    }

    /**
     * The daily readings of the meters named in sceneIds (of equipment type equType, under
     * parentPath) taken between recordTimeFrom and recordTimeEnd, paged.
     */
    private static JsonObject recordPage(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        List<String> sceneIds = codes(MonitorServer.str(filter, "sceneIds"));
        String equType = MonitorServer.str(filter, "equType");
        String parentPath = MonitorServer.str(filter, "parentPath");
        String from = MonitorServer.str(filter, "recordTimeFrom");
        String end = MonitorServer.str(filter, "recordTimeEnd");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("energyMeters")) {
            JsonObject meter = item.getAsJsonObject();
            if (!sceneIds.isEmpty() && !sceneIds.contains(MonitorServer.str(meter, "sceneId"))
                    || !equType.isEmpty() && !equType.equals(MonitorServer.str(meter, "equType"))
                    || !MonitorServer.str(meter, "parentPath").startsWith(parentPath)) {
                continue;
            }
            BigDecimal value = meter.get("firstValue").getAsBigDecimal();
            BigDecimal perDay = meter.get("perDay").getAsBigDecimal();
            LocalDate last = LocalDate.parse(MonitorServer.str(meter, "lastDay"));
            for (LocalDate day = LocalDate.parse(MonitorServer.str(meter, "firstDay")); !day.isAfter(last);
                    day = day.plusDays(1), value = value.add(perDay)) {
                String time = day + " 08:00:00";
                if (time.compareTo(from) < 0 || time.compareTo(end) > 0) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String field : new String[] {"sceneId", "sceneName", "equipmentId", "equipmentName",
                        "sensorCode", "sensorName", "fsuId", "fsuName", "soCode", "soName"}) {
                    row.addProperty(field, MonitorServer.str(meter, field));
                }
                row.addProperty("equipmentType", MonitorServer.str(meter, "equType"));
                row.addProperty("recordId", MonitorServer.str(meter, "sceneId") + "-" + day.toString().replace("-", ""));
                row.addProperty("recordTime", day + "T08:00:00");
                row.addProperty("value", plain(value));
                row.addProperty("diffValue", plain(perDay));
                row.addProperty("timeType", "1");
                row.addProperty("analysisFlag", "0");
                row.addProperty("isFromS3", "1");
                row.addProperty("picPath", "");
                rows.add(row);
            }
        }
        return page(rows, request);
    }

    /** The daily results of the scenes in sceneIds between the two dates, with totals and PUE, paged. */
    private static JsonObject resultPage(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject result : results(server, filter, MonitorServer.str(filter, "resultRecordTimeFrom"),
                MonitorServer.str(filter, "resultRecordTimeEnd"))) {
            JsonObject row = resultRow(result);
            JsonObject scene = server.find("energyScenes", "sceneId", MonitorServer.str(result, "sceneId"));
            row.addProperty("sceneName", MonitorServer.str(scene, "name"));
            row.addProperty("sceneType", MonitorServer.str(scene, "type"));
            row.addProperty("pue", total(result).divide(result.get("main").getAsBigDecimal(), 2, RoundingMode.HALF_UP)
                    .toPlainString());
            row.addProperty("temperatureInsideAvg", MonitorServer.str(result, "tempInside"));
            row.addProperty("temperatureOutAvg", MonitorServer.str(result, "tempOut"));
            rows.add(row);
        }
        return page(rows, request);
    }

    /** The daily results of the scenes in sceneIds (of the types in sceneType) between the two dates. */
    private static JsonArray resultsList(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        JsonArray answer = new JsonArray();
        for (JsonObject result : results(server, filter, MonitorServer.str(filter, "resultRecordTimeFrom"),
                MonitorServer.str(filter, "resultRecordTimeEnd"))) {
            answer.add(resultRow(result));
        }
        return answer;
    }

    /**
     * For the day resultRecordTimeFrom: the total and each part of the chosen scenes on that day,
     * from the month's first day to it and from the year's first day to it.
     */
    private static JsonObject sumResults(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        String day = MonitorServer.str(filter, "resultRecordTimeFrom");
        JsonArray formData = new JsonArray();
        if (day.length() >= 10) {
            BigDecimal[] dayVal = sums(results(server, filter, day, day));
            BigDecimal[] monthVal = sums(results(server, filter, day.substring(0, 8) + "01", day));
            BigDecimal[] yearVal = sums(results(server, filter, day.substring(0, 5) + "01-01", day));
            for (int i = 0; i < SUM_NAMES.length; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("equName", SUM_NAMES[i]);
                row.addProperty("today", plain(dayVal[i]));
                row.addProperty("unit", "kW·h");
                row.addProperty("dayVal", plain(dayVal[i]));
                row.addProperty("monthVal", plain(monthVal[i]));
                row.addProperty("yearVal", plain(yearVal[i]));
                formData.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("formData", formData);
        return answer;
    }

    /**
     * For each month of the year of resultRecordTimeFrom up to its month: the item equTypes
     * (2 main .. 6 other) of the chosen scenes in that month, in the same month a year before, and
     * the change in percent (empty when the year before has none).
     */
    private static JsonArray yearOnYear(MonitorServer server, MonitorServer.Request request) {
        JsonObject filter = filter(request);
        String date = MonitorServer.str(filter, "resultRecordTimeFrom");
        JsonArray answer = new JsonArray();
        int part;
        try {
            part = Integer.parseInt(MonitorServer.str(filter, "equTypes")) - 2;
        } catch (NumberFormatException e) {
            return answer;
        }
        if (date.length() < 7 || part < 0 || part >= PARTS.length) {
            return answer;
        }
        int year = Integer.parseInt(date.substring(0, 4));
        int lastMonth = Integer.parseInt(date.substring(5, 7));
        String names = "";
        for (String id : codes(MonitorServer.str(filter, "sceneIds"))) {
            JsonObject scene = server.find("energyScenes", "sceneId", id);
            names += (names.isEmpty() ? "" : ",") + (scene == null ? id : MonitorServer.str(scene, "name"));
        }
        for (int month = 1; month <= lastMonth; month++) {
            String thisMonth = String.format("%04d-%02d", year, month);
            String lastYearMonth = String.format("%04d-%02d", year - 1, month);
            List<JsonObject> now = results(server, filter, thisMonth + "-01", thisMonth + "-31");
            List<JsonObject> before = results(server, filter, lastYearMonth + "-01", lastYearMonth + "-31");
            if (now.isEmpty() && before.isEmpty()) {
                continue;
            }
            BigDecimal thisYear = sums(now)[part + 1];
            BigDecimal lastYear = sums(before)[part + 1];
            JsonObject row = new JsonObject();
            row.addProperty("name", names);
            row.addProperty("dataTime", thisMonth);
            row.addProperty("thisYear", plain(thisYear));
            row.addProperty("lastYear", plain(lastYear));
            row.addProperty("yearOnYear", lastYear.signum() == 0 ? ""
                    : thisYear.subtract(lastYear).multiply(BigDecimal.valueOf(100))
                            .divide(lastYear, 2, RoundingMode.HALF_UP).toPlainString() + "%");
            answer.add(row);
        }
        return answer;
    }

    // ---- helpers

    /** The filter the screens post as JSON in paramFromJsonString ({} when none). */
    private static JsonObject filter(MonitorServer.Request request) {
        String json = request.param("paramFromJsonString");
        return json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    /** The codes of a comma-separated list, none for an empty one. */
    private static List<String> codes(String list) {
        List<String> codes = new ArrayList<String>();
        for (String code : list.split(",")) {
            if (!code.trim().isEmpty()) {
                codes.add(code.trim());
            }
        }
        return codes;
    }

    /**
     * The results (data "energyResults") dated from..end (yyyy-MM-dd, both included) of the scenes
     * in the filter's sceneIds and of the types in its sceneType (each: all when empty), oldest first.
     */
    private static List<JsonObject> results(MonitorServer server, JsonObject filter, String from, String end) {
        List<String> sceneIds = codes(MonitorServer.str(filter, "sceneIds"));
        List<String> types = codes(MonitorServer.str(filter, "sceneType"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("energyResults")) {
            JsonObject result = item.getAsJsonObject();
            String day = MonitorServer.str(result, "recordTime");
            JsonObject scene = server.find("energyScenes", "sceneId", MonitorServer.str(result, "sceneId"));
            if (day.compareTo(from) >= 0 && day.compareTo(end) <= 0
                    && (sceneIds.isEmpty() || sceneIds.contains(MonitorServer.str(result, "sceneId")))
                    && (types.isEmpty() || scene != null && types.contains(MonitorServer.str(scene, "type")))) {
                list.add(result);
            }
        }
        list.sort(Comparator.comparing(result -> MonitorServer.str(result, "recordTime")));
        return list;
    }

    /** A result as the lists send it: its time, total and parts. */
    private static JsonObject resultRow(JsonObject result) {
        JsonObject row = new JsonObject();
        row.addProperty("sceneId", MonitorServer.str(result, "sceneId"));
        row.addProperty("recordTime", MonitorServer.str(result, "recordTime") + " 00:00:00");
        row.addProperty("totalConsumption", plain(total(result)));
        for (String part : PARTS) {
            row.addProperty(part + "Consumption", plain(result.get(part).getAsBigDecimal()));
        }
        return row;
    }

    private static BigDecimal total(JsonObject result) {
        BigDecimal total = BigDecimal.ZERO;
        for (String part : PARTS) {
            total = total.add(result.get(part).getAsBigDecimal());
        }
        return total;
    }

    /** The sums of the results: the total first, then each of PARTS. */
    private static BigDecimal[] sums(List<JsonObject> results) {
        BigDecimal[] sums = new BigDecimal[PARTS.length + 1];
        Arrays.fill(sums, BigDecimal.ZERO);
        for (JsonObject result : results) {
            sums[0] = sums[0].add(total(result));
            for (int i = 0; i < PARTS.length; i++) {
                sums[i + 1] = sums[i + 1].add(result.get(PARTS[i]).getAsBigDecimal());
            }
        }
        return sums;
    }

    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /**
     * One page of rows as the jqGrid lists answer: sorted by sidx (sord asc or desc), the rows of
     * page (rows a page), with the page, the page count (total) and the row count (records).
     */
    private static JsonObject page(List<JsonObject> rows, MonitorServer.Request request) {
        String sidx = request.param("sidx");
        if (!sidx.isEmpty()) {
            Comparator<JsonObject> order = Comparator.comparing(row -> MonitorServer.str(row, sidx));
            rows.sort("desc".equals(request.param("sord")) ? order.reversed() : order);
        }
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        int size = request.param("rows").isEmpty() ? rows.size() : Integer.parseInt(request.param("rows"));
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            shown.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("total", size == 0 ? 0 : (rows.size() + size - 1) / size);
        answer.addProperty("records", rows.size());
        answer.add("rows", shown);
        return answer;
    }
}
