// Part of the stand-in monitoring server (MonitorServer): the paths of the alarm screens.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AlarmPaths {

    private AlarmPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
        // Active alarms (alarms) and ended ones (alarmHistory), filtered, sorted and paged
        server.handlers.put("/S3Program/test/alarmdata_getAlarmData.do",
                request -> alarmPage(server, request, "alarms"));
        server.handlers.put("/S3Program/test/alarmdata_getHisAlarmData.do",
                request -> alarmPage(server, request, "alarmHistory"));
        // The choices of the alarm filter screen: device types and the users who confirm alarms
        server.handlers.put("/S3Program/data/config_getSoTypeName.do", request -> soTypes(server));
        server.handlers.put("/S3Program/data/config_getConfirmUser.do", request -> confirmUsers(server));
    }

    /**
     * One page (page, rows) of the alarms of listName that pass the request's filters: levels,
     * device types, signal kinds and confirming users (comma-joined lists), start and confirm time
     * ranges, confirm state, standard id (the AC alarms), an area with the areas under it (type 1),
     * an FSU by its code or its node id (fsuid, which is the FSU's suCode) and a device (socode).
     * A request that names the member (memberId) sees the alarms of that member's area only and
     * gets {code, records, info}; code 0 for an unknown member. A request without one (the older
     * screens) gets [{total, info}].
     */
    private static JsonElement alarmPage(MonitorServer server, MonitorServer.Request request, String listName) {
        boolean memberForm = request.params.containsKey("memberId");
        Set<String> memberAreas = null;
        if (memberForm) {
            JsonObject user = server.find("users", "id", request.param("memberId"));
            JsonObject area = user == null ? null
                    : MonitorServer.findArea(server.data.getAsJsonArray("areas"), MonitorServer.str(user, "areaId"));
            if (area == null) {
                JsonObject refused = new JsonObject();
                refused.addProperty("code", 0);
                refused.addProperty("records", "0");
                refused.add("info", new JsonArray());
                return refused;
            }
            memberAreas = areaIds(area);
        }

        Set<String> levels = values(request.param("alarmlevel"));
        levels.addAll(values(request.param("alarmLevel")));
        Set<String> soTypes = values(request.param("soType"));
        Set<String> attribs = values(request.param("attrib"));
        Set<String> confirmMembers = values(request.param("confirmMember"));
        Set<String> areas = null;
        String fsuid = given(request.param("fsuid"));
        String socode = given(request.param("socode"));
        String type = request.param("type");
        if (type.equals("1")) {
            JsonObject area = MonitorServer.findArea(server.data.getAsJsonArray("areas"), request.param("areaId"));
            areas = area == null ? new HashSet<String>() : areaIds(area);
        }

        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : server.data.getAsJsonArray(listName)) {
            JsonObject alarm = element.getAsJsonObject();
            String areaId = MonitorServer.str(alarm, "areaId");
            String startTime = MonitorServer.str(alarm, "startTime");
            String confirmTime = MonitorServer.str(alarm, "confirmTime");
            if ((memberAreas != null && !memberAreas.contains(areaId))
                    || (areas != null && !areas.contains(areaId))
                    || !fsuid.isEmpty() && !fsuid.equals(MonitorServer.str(alarm, "fsuid"))
                    && !fsuid.equals(MonitorServer.str(alarm, "suCode"))
                    || !socode.isEmpty() && !socode.equals(MonitorServer.str(alarm, "soCode"))
                    || !matches(levels, alarm, "alarmLevel")
                    || !matches(soTypes, alarm, "soType")
                    || !matches(attribs, alarm, "attrib")
                    || !matches(confirmMembers, alarm, "confirmMemberId")
                    || !within(startTime, request.param("startTimeB"), request.param("startTimeE"))
                    || !within(confirmTime, request.param("confirmTimeB"), request.param("confirmTimeE"))
                    || !request.param("confirmState").isEmpty()
                    && !request.param("confirmState").equals(MonitorServer.str(alarm, "confirmState"))
                    || !request.param("standardId").isEmpty()
                    && !request.param("standardId").equals(MonitorServer.str(alarm, "standardId"))) {
                continue;
            }
            found.add(alarm);
        }
        found.sort(order(request.param("orderType")));

        int rows = number(request.param("rows"), 10);
        int page = number(request.param("page"), 1);
        JsonArray info = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < page * rows && i < found.size(); i++) {
            info.add(found.get(i));
        }
        if (memberForm) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.addProperty("records", String.valueOf(found.size()));
            answer.add("info", info);
            return answer;
        }
        JsonObject block = new JsonObject();
        block.addProperty("total", String.valueOf(found.size()));
        block.add("info", info);
        JsonArray answer = new JsonArray();
        answer.add(block);
        return answer;
    }

    /**
     * orderType 1: newest start first (also when none is given), 2: oldest first, 3: highest level
     * number first, 4: lowest first; equal levels newest first.
     */
    private static Comparator<JsonObject> order(String orderType) {
        Comparator<JsonObject> newest = Comparator.comparing(
                (JsonObject alarm) -> MonitorServer.str(alarm, "startTime")).reversed();
        Comparator<JsonObject> level = Comparator.comparingInt(
                (JsonObject alarm) -> alarm.get("alarmLevel").getAsInt());
        switch (orderType) {
            case "2":
                return newest.reversed();
            case "3":
                return level.reversed().thenComparing(newest);
            case "4":
                return level.thenComparing(newest);
            default:
                return newest;
        }
    }

    /** The device types (soType, soTypeName) of the filter screen. */
    private static JsonObject soTypes(MonitorServer server) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("info", server.data.getAsJsonArray("alarmSoTypes"));
        return answer;
    }

    /** The users (id, realName) who confirm alarms; a user's name is its login name. */
    private static JsonObject confirmUsers(MonitorServer server) {
        JsonArray info = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject member = new JsonObject();
            member.add("id", user.get("id"));
            member.addProperty("realName", MonitorServer.str(user, "logName"));
            info.add(member);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("info", info);
        return answer;
    }

    // ---- helpers

    /** The ids of the area and of every area under it. */
    private static Set<String> areaIds(JsonObject area) {
        Set<String> ids = new HashSet<String>();
        ids.add(MonitorServer.str(area, "id"));
        JsonArray children = area.getAsJsonArray("children");
        if (children != null) {
            for (JsonElement child : children) {
                ids.addAll(areaIds(child.getAsJsonObject()));
            }
        }
        return ids;
    }

    /** The values of a comma-joined list parameter ("1,3"); empty when none was given. */
    private static Set<String> values(String list) {
        Set<String> set = new HashSet<String>();
        for (String value : list.split(",")) {
            if (!value.trim().isEmpty()) {
                set.add(value.trim());
            }
        }
        return set;
    }

    /** A value the app sent, or "" for none (the app sends a missing extra as "null"). */
    private static String given(String value) {
        return value.equals("null") ? "" : value;
    }

    private static boolean matches(Set<String> wanted, JsonObject alarm, String field) {
        return wanted.isEmpty() || wanted.contains(MonitorServer.str(alarm, field));
    }

    /**
     * Whether a "yyyy-MM-dd HH:mm:ss" time lies in [from, to]; an empty bound is open, and an
     * empty time is outside any given range. A range whose end precedes its start holds nothing.
     */
    private static boolean within(String time, String from, String to) {
        if (from.isEmpty() && to.isEmpty()) {
            return true;
        }
        return !time.isEmpty() && (from.isEmpty() || time.compareTo(from) >= 0)
                && (to.isEmpty() || time.compareTo(to) <= 0);
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
