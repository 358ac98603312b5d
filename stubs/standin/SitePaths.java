// Part of the stand-in monitoring server (MonitorServer): the paths of the site, FSU, device and video screens.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The node tree of the site screens is the area tree (areas: an area without sub-areas is a site)
 * under a root (type 0, id 1), with the FSUs of each site (siteFsus) and the devices (siteDevices)
 * and cameras (siteCameras) of each FSU. siteStations holds a site's place and kind, siteLscs the
 * LSC, area and room lists of the door-guard system. Each device lists its signals; a signal with
 * a count stands for that many numbered signals (e.g. the cells of a battery string).
 */
final class SitePaths {

    /** The page size of the paged real-time readings (the app reckons its pages with 50 too). */
    private static final int READINGS_PER_PAGE = 50;
    /** How far an FSU may be from the phone to count as near, in km. */
    private static final double NEAR_KM = 10;

    private SitePaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
        // The node tree: one node's children with the alarm and online counts below it
        server.handlers.put("/S3Program/data/fsu_getFSUTreeById.do", request -> treeNode(server, request));
        // The FSUs of a project with their service state (test or in operation)
        server.handlers.put("/S3/app/appFsu_getFSUTreeById.action", request -> fsuStates(server, request));
        // The FSUs near a place
        server.handlers.put("/S3/app/appFsu_getValidFSU.action", request -> nearFsus(server, request));
        // Sites, FSUs and devices by id or name
        server.handlers.put("/S3Program/data/fsu_findPositionFsuOrArea.do", request -> findPosition(server, request));
        // The cameras a role may watch
        server.handlers.put("/S3Program/data/fsu_findVideo.do", request -> cameras(server, request));
        // The rooms of an LSC's area and their devices (LockPaths answers the LSCs and their areas
        // from siteLscs too)
        server.handlers.put("/BlueToothEntranceGuard/app/appArea_getAllSiteByAreaId.action",
                request -> rooms(server, request));
        server.handlers.put("/BlueToothEntranceGuard/app/appSo_getSoTableByParam.action",
                request -> roomDevices(server, request));
        // A device's readings: paged, by FSU, from the bind server, and its own data
        server.handlers.put("/BlueToothEntranceGuard/app/appSo_getRealDataByParamPage.action",
                request -> readingsPage(server, request));
        server.handlers.put("/S3Program/test/fsu_getRealData.do", request -> fsuReadings(server, request));
        server.handlers.put("/minifsucfg/data/getDataReal", request -> bindServerReadings(server, request));
        server.handlers.put("/S3Program/data/so_getSoObjectDataByParam.do", request -> deviceData(server, request));
        // A remote control of one signal
        server.handlers.put("/S3EG/test/egSo_sendOpenDoorOrder.do", request -> control(server, request));
        // A remote control from a device's signal list, the signal named by its codes
        server.handlers.put("/BlueToothEntranceGuard/app/switch_switchControlByApp.action", request -> switchControl(server, request));
    }

    // ---- the node tree

    private static JsonObject root() {
        JsonObject root = new JsonObject();
        root.addProperty("id", "1");
        root.addProperty("ParentID", "0");
        root.addProperty("type", 0);
        root.addProperty("name", "区域列表");
        return root;
    }

    /**
     * An area of the area tree as a node: type 1 (a site) when it has no sub-areas, else type 0.
     * The tree screens go down to a child by its fsuid, which each node holds as its own code.
     */
    private static JsonObject areaNode(MonitorServer server, JsonObject area) {
        JsonObject node = new JsonObject();
        node.addProperty("id", MonitorServer.str(area, "id"));
        node.addProperty("fsuid", MonitorServer.str(area, "id"));
        node.addProperty("name", MonitorServer.str(area, "name"));
        JsonArray children = area.getAsJsonArray("children");
        if (children != null && children.size() > 0) {
            node.addProperty("type", 0);
            return node;
        }
        node.addProperty("type", 1);
        JsonObject station = server.find("siteStations", "areaId", MonitorServer.str(area, "id"));
        if (station != null) {
            node.add("nodeType", station.get("nodeType"));
            node.add("longitude", station.get("longitude"));
            node.add("latitude", station.get("latitude"));
        }
        return node;
    }

    /** An FSU as a node: its code is its id. */
    private static JsonObject fsuNode(JsonObject fsu) {
        JsonObject node = new JsonObject();
        for (String field : new String[] {"name", "fsuid", "fsuType", "OnlineState", "state"}) {
            node.add(field, fsu.get(field));
        }
        node.add("id", fsu.get("fsuid"));
        node.addProperty("type", 2);
        return node;
    }

    /**
     * The FSU's devices (nodeType 1: the device's code as fsuid, the FSU's as id) and cameras
     * (nodeType 2), all type 3.
     */
    private static JsonArray fsuLeaves(MonitorServer server, String fsuid) {
        JsonArray leaves = new JsonArray();
        for (JsonObject device : list(server, "siteDevices")) {
            if (MonitorServer.str(device, "fsuId").equals(fsuid)) {
                JsonObject node = new JsonObject();
                node.add("id", device.get("fsuId"));
                node.add("name", device.get("soName"));
                node.addProperty("type", 3);
                node.addProperty("nodeType", 1);
                node.add("fsuid", device.get("soCode"));
                leaves.add(node);
            }
        }
        for (JsonObject camera : list(server, "siteCameras")) {
            if (MonitorServer.str(camera, "fsuId").equals(fsuid)) {
                JsonObject node = new JsonObject();
                node.add("id", camera.get("id"));
                node.add("name", camera.get("name"));
                node.addProperty("type", 3);
                node.addProperty("nodeType", 2);
                node.add("channelNo", camera.get("channelNo"));
                node.add("videoIp", camera.get("videoIp"));
                node.add("videoPort", camera.get("port"));
                node.add("username", camera.get("username"));
                node.add("password", camera.get("password"));
                leaves.add(node);
            }
        }
        return leaves;
    }

    /** A device as a row of a search: its code as id and its FSU's code as fsuid. */
    private static JsonObject deviceNode(JsonObject device) {
        JsonObject node = new JsonObject();
        node.add("id", device.get("soCode"));
        node.add("name", device.get("soName"));
        node.addProperty("type", 6);
        node.addProperty("nodeType", 1);
        node.add("fsuid", device.get("fsuId"));
        return node;
    }

    /** The node (type, id) with its parent's id and its children, or null for an unknown node. */
    private static JsonObject findNode(MonitorServer server, String type, String id, List<JsonObject> fsus) {
        JsonArray areas = server.data.getAsJsonArray("areas");
        JsonObject node;
        JsonArray children = new JsonArray();
        if (type.equals("0") && id.equals("1")) {
            node = root();
            for (JsonElement area : areas) {
                children.add(areaNode(server, area.getAsJsonObject()));
            }
            fsus.addAll(list(server, "siteFsus"));
        } else if (type.equals("0") || type.equals("1")) {
            JsonObject area = MonitorServer.findArea(areas, id);
            if (area == null) {
                return null;
            }
            node = areaNode(server, area);
            if (!MonitorServer.str(node, "type").equals(type)) {
                return null;
            }
            JsonObject parent = parentArea(areas, id);
            node.addProperty("ParentID", parent == null ? "1" : MonitorServer.str(parent, "id"));
            List<String> sites = new ArrayList<String>();
            collectAreaIds(area, sites);
            for (JsonObject fsu : list(server, "siteFsus")) {
                if (sites.contains(MonitorServer.str(fsu, "siteId"))) {
                    fsus.add(fsu);
                }
            }
            JsonArray subAreas = area.getAsJsonArray("children");
            if (subAreas != null && subAreas.size() > 0) {
                for (JsonElement sub : subAreas) {
                    children.add(areaNode(server, sub.getAsJsonObject()));
                }
            } else {
                for (JsonObject fsu : fsus) {
                    children.add(fsuNode(fsu));
                }
            }
        } else if (type.equals("2")) {
            JsonObject fsu = server.find("siteFsus", "fsuid", id);
            if (fsu == null) {
                return null;
            }
            node = fsuNode(fsu);
            node.addProperty("ParentID", MonitorServer.str(fsu, "siteId"));
            fsus.add(fsu);
            children = fsuLeaves(server, MonitorServer.str(fsu, "fsuid"));
        } else {
            return null;
        }
        node.add("info", children);
        return node;
    }

    private static JsonObject parentArea(JsonArray areas, String id) {
        for (JsonElement item : areas) {
            JsonObject area = item.getAsJsonObject();
            JsonArray children = area.getAsJsonArray("children");
            if (children == null) {
                continue;
            }
            for (JsonElement child : children) {
                if (MonitorServer.str(child.getAsJsonObject(), "id").equals(id)) {
                    return area;
                }
            }
            JsonObject found = parentArea(children, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectAreaIds(JsonObject area, List<String> ids) {
        ids.add(MonitorServer.str(area, "id"));
        JsonArray children = area.getAsJsonArray("children");
        if (children != null) {
            for (JsonElement child : children) {
                collectAreaIds(child.getAsJsonObject(), ids);
            }
        }
    }

    /**
     * The node named by type and id for a known member (memberId): its children (info), the
     * active alarms of the FSUs below it by level (alarminfo) and those FSUs by online state
     * (onlineinfo, an empty state counting as -1). An unknown member or node gets empty lists.
     */
    private static JsonObject treeNode(MonitorServer server, MonitorServer.Request request) {
        List<JsonObject> fsus = new ArrayList<JsonObject>();
        JsonObject node = server.find("users", "id", request.param("memberId")) == null ? null
                : findNode(server, request.param("type"), request.param("id"), fsus);
        if (node == null) {
            node = root();
            node.add("info", new JsonArray());
            fsus.clear();
        }
        List<String> fsuIds = new ArrayList<String>();
        Map<String, Integer> online = new LinkedHashMap<String, Integer>();
        for (JsonObject fsu : fsus) {
            fsuIds.add(MonitorServer.str(fsu, "fsuid"));
            String state = MonitorServer.str(fsu, "OnlineState");
            count(online, state.isEmpty() ? "-1" : state);
        }
        Map<String, Integer> levels = new LinkedHashMap<String, Integer>();
        for (JsonObject alarm : list(server, "alarms")) {
            if (fsuIds.contains(MonitorServer.str(alarm, "fsuid"))) {
                count(levels, MonitorServer.str(alarm, "alarmLevel"));
            }
        }
        node.add("alarminfo", counts(levels, "AlarmLevel"));
        node.add("onlineinfo", counts(online, "OnlineState"));
        return node;
    }

    private static void count(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    private static JsonArray counts(Map<String, Integer> counts, String keyName) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty(keyName, Integer.parseInt(entry.getKey()));
            item.addProperty("count", entry.getValue());
            array.add(item);
        }
        return array;
    }

    /**
     * The FSUs of the project (id), of one site when siteId is given, each as type 4 with its
     * service state (2 test, 3 in operation); none for another project.
     */
    private static JsonObject fsuStates(MonitorServer server, MonitorServer.Request request) {
        JsonArray info = new JsonArray();
        if (server.find("users", "projectId", request.param("id")) != null) {
            String siteId = request.param("siteId");
            for (JsonObject fsu : list(server, "siteFsus")) {
                if (siteId.isEmpty() || MonitorServer.str(fsu, "siteId").equals(siteId)) {
                    JsonObject item = new JsonObject();
                    item.add("name", fsu.get("name"));
                    item.add("id", fsu.get("fsuid"));
                    item.addProperty("type", 4);
                    item.add("state", fsu.get("serviceState"));
                    info.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    /** The FSUs whose site lies within NEAR_KM of (longitude, latitude). */
    private static JsonObject nearFsus(MonitorServer server, MonitorServer.Request request) {
        double longitude = Double.parseDouble(request.param("longitude"));
        double latitude = Double.parseDouble(request.param("latitude"));
        JsonArray info = new JsonArray();
        for (JsonObject fsu : list(server, "siteFsus")) {
            JsonObject station = server.find("siteStations", "areaId", MonitorServer.str(fsu, "siteId"));
            if (station != null && km(latitude, longitude, Double.parseDouble(MonitorServer.str(station, "latitude")),
                    Double.parseDouble(MonitorServer.str(station, "longitude"))) <= NEAR_KM) {
                JsonObject item = new JsonObject();
                item.add("fsuName", fsu.get("name"));
                item.add("fsuId", fsu.get("fsuid"));
                item.add("serviceState", fsu.get("serviceState"));
                info.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    /** The great-circle distance between two places, in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Type 1 looks among the sites, type 2 among the FSUs and their devices (type 6 rows); an id
     * must match exactly, a name matches where it holds the given text.
     */
    private static JsonObject findPosition(MonitorServer server, MonitorServer.Request request) {
        boolean byId = request.params.containsKey("id");
        String key = byId ? request.param("id") : request.param("name");
        JsonArray info = new JsonArray();
        if (request.param("type").equals("1")) {
            List<JsonObject> sites = new ArrayList<JsonObject>();
            collectSites(server.data.getAsJsonArray("areas"), sites);
            for (JsonObject site : sites) {
                if (matches(byId, key, MonitorServer.str(site, "id"), MonitorServer.str(site, "name"))) {
                    info.add(areaNode(server, site));
                }
            }
        } else if (request.param("type").equals("2")) {
            for (JsonObject fsu : list(server, "siteFsus")) {
                if (matches(byId, key, MonitorServer.str(fsu, "fsuid"), MonitorServer.str(fsu, "name"))) {
                    info.add(fsuNode(fsu));
                }
            }
            for (JsonObject device : list(server, "siteDevices")) {
                if (matches(byId, key, MonitorServer.str(device, "soCode"), MonitorServer.str(device, "soName"))) {
                    info.add(deviceNode(device));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    private static boolean matches(boolean byId, String key, String id, String name) {
        return byId ? id.equals(key) : name.contains(key);
    }

    private static void collectSites(JsonArray areas, List<JsonObject> sites) {
        for (JsonElement item : areas) {
            JsonObject area = item.getAsJsonObject();
            JsonArray children = area.getAsJsonArray("children");
            if (children == null || children.size() == 0) {
                sites.add(area);
            } else {
                collectSites(children, sites);
            }
        }
    }

    /** The cameras for a role that some user holds (code 1); code 0 for an unknown role. */
    private static JsonObject cameras(MonitorServer server, MonitorServer.Request request) {
        JsonObject answer = new JsonObject();
        if (server.find("users", "roleId", request.param("roleId")) == null) {
            answer.addProperty("code", 0);
            return answer;
        }
        JsonArray info = new JsonArray();
        for (JsonObject camera : list(server, "siteCameras")) {
            JsonObject item = new JsonObject();
            item.add("id", camera.get("id"));
            item.add("name", camera.get("name"));
            item.addProperty("type", 3);
            item.addProperty("nodeType", 3);
            item.add("fsuid", camera.get("fsuId"));
            item.add("OnlineState", camera.get("OnlineState"));
            item.add("channelNo", camera.get("channelNo"));
            item.add("videoIp", camera.get("videoIp"));
            item.add("ClientPort", camera.get("port"));
            item.add("username", camera.get("username"));
            item.add("password", camera.get("password"));
            item.add("areaName", camera.get("areaName"));
            info.add(item);
        }
        answer.addProperty("code", 1);
        answer.add("info", info);
        return answer;
    }

    // ---- rooms and devices

    private static JsonObject rooms(MonitorServer server, MonitorServer.Request request) {
        JsonArray info = new JsonArray();
        JsonObject lsc = server.find("siteLscs", "lsccode", request.param("lsccode"));
        if (lsc != null) {
            for (JsonElement element : lsc.getAsJsonArray("areas")) {
                JsonObject area = element.getAsJsonObject();
                if (MonitorServer.str(area, "areaId").equals(request.param("areaId"))) {
                    info = area.getAsJsonArray("rooms");
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    /** The devices of one room (lsccode, suCode) for a known member (memberId). */
    private static JsonObject roomDevices(MonitorServer server, MonitorServer.Request request) {
        JsonArray info = new JsonArray();
        if (server.find("users", "id", request.param("memberId")) != null) {
            for (JsonObject device : list(server, "siteDevices")) {
                if (MonitorServer.str(device, "lsccode").equals(request.param("lsccode"))
                        && MonitorServer.str(device, "suCode").equals(request.param("suCode"))) {
                    JsonObject item = new JsonObject();
                    item.add("soName", device.get("soName"));
                    item.add("soCode", device.get("soCode"));
                    item.add("lsccode", device.get("lsccode"));
                    item.add("suCode", device.get("suCode"));
                    info.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    // ---- readings

    /** The device's signals, a counted one spread into numbered signals (name and modeNo). */
    private static List<JsonObject> signals(JsonObject device) {
        List<JsonObject> signals = new ArrayList<JsonObject>();
        for (JsonElement element : device.getAsJsonArray("signals")) {
            JsonObject signal = element.getAsJsonObject();
            if (!signal.has("count")) {
                signals.add(signal);
                continue;
            }
            int first = Integer.parseInt(MonitorServer.str(signal, "modeNo"));
            for (int i = 0; i < signal.get("count").getAsInt(); i++) {
                JsonObject one = signal.deepCopy();
                one.remove("count");
                one.addProperty("name", MonitorServer.str(signal, "name") + (i + 1));
                one.addProperty("modeNo", String.format("%03d", first + i));
                signals.add(one);
            }
        }
        return signals;
    }

    /** The signal's id: its standard id followed by its number. */
    private static String signalId(JsonObject signal) {
        return MonitorServer.str(signal, "standardID") + MonitorServer.str(signal, "modeNo");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * One page (page, from 1) of the device's (lscCode holds its code) readings as a bare array,
     * each row with the size of the whole list; an unknown device or a page past the end is empty.
     */
    private static JsonArray readingsPage(MonitorServer server, MonitorServer.Request request) {
        JsonArray page = new JsonArray();
        JsonObject device = server.find("siteDevices", "soCode", request.param("lscCode"));
        if (device == null) {
            return page;
        }
        List<JsonObject> signals = signals(device);
        int first = (Integer.parseInt(request.param("page")) - 1) * READINGS_PER_PAGE;
        for (int i = Math.max(first, 0); i < signals.size() && i < first + READINGS_PER_PAGE; i++) {
            JsonObject signal = signals.get(i);
            int attrib = signal.get("attrib").getAsInt();
            String desc = MonitorServer.str(signal, "dataDesc");
            JsonObject row = new JsonObject();
            row.addProperty("size", String.valueOf(signals.size()));
            row.addProperty("iscontrol", attrib == 1 || attrib == 2 ? 1 : 0);
            row.add("name", signal.get("name"));
            row.addProperty("valuetime", now());
            row.addProperty("fvalue", MonitorServer.str(signal, "value")
                    + (desc.isEmpty() ? MonitorServer.str(signal, "unit") : ""));
            row.addProperty("datadesc", desc);
            row.add("sensorcode", signal.get("standardID"));
            page.add(row);
        }
        return page;
    }

    /**
     * The readings of one device (SoCode) of one FSU (fsuId): code 1 with them, 0 for an unknown
     * FSU, 2 when the FSU is offline, 3 when the device is not on that FSU.
     */
    private static JsonObject fsuReadings(MonitorServer server, MonitorServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonObject fsu = server.find("siteFsus", "fsuid", request.param("fsuId"));
        JsonObject device = server.find("siteDevices", "soCode", request.param("SoCode"));
        if (fsu == null) {
            answer.addProperty("code", 0);
            return answer;
        }
        if (MonitorServer.str(fsu, "OnlineState").equals("0")) {
            answer.addProperty("code", 2);
            return answer;
        }
        if (device == null || !MonitorServer.str(device, "fsuId").equals(request.param("fsuId"))) {
            answer.addProperty("code", 3);
            return answer;
        }
        JsonArray dataList = new JsonArray();
        String time = now();
        for (JsonObject signal : signals(device)) {
            JsonObject row = new JsonObject();
            row.add("sensorName", signal.get("name"));
            row.addProperty("valueTime", time);
            row.add("measuredVal", signal.get("value"));
            row.add("unit", signal.get("unit"));
            row.add("dataDesc", signal.get("dataDesc"));
            row.add("attrib", signal.get("attrib"));
            row.add("soCode", device.get("soCode"));
            row.add("fsuId", device.get("fsuId"));
            row.add("standardID", signal.get("standardID"));
            row.add("modeNo", signal.get("modeNo"));
            dataList.add(row);
        }
        JsonObject so = new JsonObject();
        so.add("dataList", dataList);
        JsonArray info = new JsonArray();
        info.add(so);
        answer.addProperty("code", 1);
        answer.add("Info", info);
        return answer;
    }

    /**
     * The bind server's readings of one device (deviceId) of one FSU (fsuId), with the signal type
     * in its numbering (2 telesignal, 3 telemetry, 4 remote control, 5 remote adjust); code 0 for
     * an unknown pair.
     */
    private static JsonObject bindServerReadings(MonitorServer server, MonitorServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonObject device = server.find("siteDevices", "deviceId", request.param("deviceId"));
        if (device == null || !MonitorServer.str(device, "fsuId").equals(request.param("fsuId"))) {
            answer.addProperty("code", 0);
            return answer;
        }
        int[] types = {0, 4, 5, 3, 2};
        JsonArray data = new JsonArray();
        for (JsonObject signal : signals(device)) {
            JsonObject row = new JsonObject();
            row.add("sensorname", signal.get("name"));
            row.addProperty("sensorcode", signalId(signal));
            row.add("measuredval", signal.get("value"));
            row.addProperty("setupval", MonitorServer.str(signal, "setupVal"));
            row.addProperty("type", String.valueOf(types[signal.get("attrib").getAsInt()]));
            row.addProperty("status", MonitorServer.str(signal, "status"));
            data.add(row);
        }
        answer.addProperty("code", 1);
        answer.add("data", data);
        return answer;
    }

    /** The data of one device (soCode) of one FSU (fsuId); an empty list for an unknown pair. */
    private static JsonObject deviceData(MonitorServer server, MonitorServer.Request request) {
        JsonArray info = new JsonArray();
        JsonObject device = server.find("siteDevices", "soCode", request.param("soCode"));
        if (device != null && MonitorServer.str(device, "fsuId").equals(request.param("fsuId"))) {
            JsonObject item = new JsonObject();
            for (String field : new String[] {"soName", "deviceId", "productor", "beginRunTime", "latitude",
                    "longitude", "roomName", "siteName"}) {
                item.add(field, device.get(field));
            }
            info.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    /**
     * Sets a controllable signal (attrib 1 or 2) of a device (soCode) of an online FSU (fsuId),
     * named by its id (spId), to switchVal for a known member (memberPassId): code 1, and later
     * readings show the value; code 0 otherwise.
     */
    private static JsonObject control(MonitorServer server, MonitorServer.Request request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        JsonObject fsu = server.find("siteFsus", "fsuid", request.param("fsuId"));
        JsonObject device = server.find("siteDevices", "soCode", request.param("soCode"));
        if (server.find("users", "id", request.param("memberPassId")) == null || fsu == null
                || MonitorServer.str(fsu, "OnlineState").equals("0") || device == null
                || !MonitorServer.str(device, "fsuId").equals(request.param("fsuId"))) {
            return answer;
        }
        long spId = Long.parseLong(request.param("spId"));
        for (JsonElement element : device.getAsJsonArray("signals")) {
            JsonObject signal = element.getAsJsonObject();
            int attrib = signal.get("attrib").getAsInt();
            if (!signal.has("count") && (attrib == 1 || attrib == 2) && Long.parseLong(signalId(signal)) == spId) {
                signal.addProperty("value", request.param("switchVal"));
                answer.addProperty("code", "1");
            }
        }
        return answer;
    }

    /**
     * Sets a controllable signal (sensorCode: its standard id) of the device named by lscCode,
     * suCode and soCode to value, for a known member (memberId): code 1, or 0 when the codes name
     * no such signal or the value is not a number.
     */
    private static JsonObject switchControl(MonitorServer server, MonitorServer.Request request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        if (server.find("users", "id", request.param("memberId")) == null) {
            return answer;
        }
        for (JsonObject device : list(server, "siteDevices")) {
            if (!MonitorServer.str(device, "lsccode").equals(request.param("lscCode"))
                    || !MonitorServer.str(device, "suCode").equals(request.param("suCode"))
                    || !MonitorServer.str(device, "soCode").equals(request.param("soCode"))) {
                continue;
            }
            for (JsonElement element : device.getAsJsonArray("signals")) {
                JsonObject signal = element.getAsJsonObject();
                int attrib = signal.get("attrib").getAsInt();
                if ((attrib == 1 || attrib == 2) && MonitorServer.str(signal, "standardID").equals(request.param("sensorCode"))) {
                    try {
                        signal.addProperty("value", new java.math.BigDecimal(request.param("value"))
                                .stripTrailingZeros().toPlainString());
                    } catch (NumberFormatException e) {
                        return answer;
                    }
                    answer.addProperty("code", 1);
                }
            }
        }
        return answer;
    }

    private static List<JsonObject> list(MonitorServer server, String name) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        JsonArray array = server.data.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement element : array) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }
}
