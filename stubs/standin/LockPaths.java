// Part of the stand-in monitoring server (MonitorServer): the paths of the Bluetooth lock, key and entrance guard screens.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.MonitorServer.Request;

final class LockPaths {

    private LockPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
        // Entrance guards (EntryGuardFragment)
        server.handlers.put("/S3EG/test/egSo_getEntranceGuardSoStatusList.do", request -> guardList(server, request));
        server.handlers.put("/S3EG/test/egSo_sendOpenDoorOrderByPhone.do", request -> openDoor(server, request));
        // Applying for a task (ApplyTaskActivity, SelectLocksActivity, SelectKeyActivity)
        server.handlers.put("/S3EG/test/lock_pageLockByApp.do", request -> pageLocks(server, request));
        server.handlers.put("/S3EG/test/ekey_pageEKeyTableByApp.do", request -> pageKeys(server, request));
        server.handlers.put("/S3EG/test/appTask_saveTaskByPhone.do", request -> saveTask(server, request));
        // The user's tasks and their locks (BluetoothViewTask, BluetoothViewItemTask, OffAuthorizationTask)
        server.handlers.put("/S3EG/test/appTask_listTaskByUserId.do", request -> listTasks(server, request, 1));
        server.handlers.put("/S3EG/test/appTask_listEkeyTaskByUserId.do", request -> listTasks(server, request, 2));
        server.handlers.put("/S3EG/test/appTask_listLockByTaskIdAndUserId.do", request -> taskLocks(server, request, false));
        server.handlers.put("/S3EG/test/appTask_listEkeyLockByTaskId.do", request -> taskLocks(server, request, true));
        server.handlers.put("/S3EG/test/appTask_listValidLockByUserId.do", request -> validLocks(server, request));
        server.handlers.put("/BlueToothEntranceGuard/why/whylockSet_FindLockSetByPhone.action", request -> lockOfUser(server, request));
        // Opening through the lock's FSU
        server.handlers.put("/BlueToothEntranceGuard/app/appSwitch_scanControlByApp.action", request -> fsuOpen(server, request));
        server.handlers.put("/BlueToothEntranceGuard/app/appSwitch_switchControlByApp.action", request -> fsuOpen(server, request));
        // The locks of an FSU (BluetoothUnlockFragment): what the phone needs to find and open each
        server.handlers.put("/S3/apps/lock_listLockByFsuId.do", request -> {
            JsonArray info = new JsonArray();
            for (JsonElement item : server.data.getAsJsonArray("lockSets")) {
                JsonObject lock = item.getAsJsonObject();
                if (!request.param("fsuId").isEmpty() && MonitorServer.str(lock, "fsuId").equals(request.param("fsuId"))) {
                    JsonObject row = new JsonObject();
                    row.add("id", lock.get("id"));
                    row.add("lockSetName", lock.get("lockSetName"));
                    row.add("blueToothIp", lock.get("blueToothIP"));
                    row.add("blueToothPwd", lock.get("blueToothPwd"));
                    row.add("blueToothSign", lock.get("blueToothSign"));
                    info.add(row);
                }
            }
            JsonObject answer = code(1);
            answer.add("info", info);
            return answer;
        });
        // Unlock records kept on the phone and synchronised
        server.handlers.put("/S3EG/test/unLockData_SaveUnLockDataByPhone.do", request -> saveRecords(server, request));
        server.handlers.put("/BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action", request -> saveRecords(server, request));
        // Site navigation: the LSCs (cities) and their sites, as SitePaths lists them, with the
        // coordinates that SiteNavigationActivity reads (this part registers last, so these win)
        server.handlers.put("/BlueToothEntranceGuard/app/appArea_findAllCity.action", request -> cities(server));
        server.handlers.put("/BlueToothEntranceGuard/app/appArea_findAllAreaByLsccode.action", request -> citySites(server, request));
    }

    // ---- helpers

    private static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The ids of the area and of every area below it; empty for an unknown area. */
    private static List<String> areaIds(MonitorServer server, String areaId) {
        List<String> ids = new ArrayList<String>();
        JsonObject area = MonitorServer.findArea(server.data.getAsJsonArray("areas"), areaId);
        if (area != null) {
            collect(area, ids);
        }
        return ids;
    }

    private static void collect(JsonObject area, List<String> ids) {
        ids.add(MonitorServer.str(area, "id"));
        JsonArray children = area.getAsJsonArray("children");
        if (children != null) {
            for (JsonElement child : children) {
                collect(child.getAsJsonObject(), ids);
            }
        }
    }

    /** Items [from, from + rows) of the list for a 1-based page; the whole list when rows is not given. */
    private static JsonArray page(List<JsonObject> items, Request request) {
        int rows = toInt(request.param("rows"), items.size());
        int pageNo = Math.max(1, toInt(request.param("page"), 1));
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * rows; i < items.size() && i < pageNo * rows; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static JsonObject user(MonitorServer server, Request request) {
        String id = request.param("userId");
        if (id.isEmpty()) {
            id = request.param("userid");
        }
        if (id.isEmpty()) {
            id = request.param("memberid");
        }
        return id.isEmpty() ? null : server.find("users", "id", id);
    }

    private static JsonObject lock(MonitorServer server, String id) {
        return server.find("lockSets", "id", id);
    }

    /** A task is in force when it was approved (state 2 or 3) and its period has not ended. */
    private static boolean inForce(JsonObject task) {
        int state = task.get("state").getAsInt();
        String end = MonitorServer.str(task, "agingEndTime");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return (state == 2 || state == 3) && (end.isEmpty() || end.compareTo(now) > 0);
    }

    /** The user's tasks of the given type (1: unlock task, 2: electronic key). */
    private static List<JsonObject> tasksOf(MonitorServer server, JsonObject user, int type) {
        List<JsonObject> tasks = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("lockTasks")) {
            JsonObject task = item.getAsJsonObject();
            if (MonitorServer.str(task, "userId").equals(MonitorServer.str(user, "id"))
                    && task.get("type").getAsInt() == type) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    // ---- entrance guards

    /**
     * One page of the guards in the area (and the areas below it), by line status when seljson
     * names one (info.condition.soLineStatus).
     */
    private static JsonObject guardList(MonitorServer server, Request request) {
        List<String> ids = areaIds(server, request.param("areaId"));
        if (ids.isEmpty()) {
            return code(0);
        }
        String status = "";
        if (!request.param("seljson").isEmpty()) {
            JsonObject condition = JsonParser.parseString(request.param("seljson")).getAsJsonObject()
                    .getAsJsonObject("info").getAsJsonObject("condition");
            status = MonitorServer.str(condition, "soLineStatus");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("entryGuards")) {
            JsonObject guard = item.getAsJsonObject();
            if (ids.contains(MonitorServer.str(guard, "areaId"))
                    && (status.isEmpty() || status.equals(MonitorServer.str(guard, "status")))) {
                found.add(guard);
            }
        }
        JsonObject answer = code(1);
        answer.addProperty("records", String.valueOf(found.size()));
        answer.add("rows", page(found, request));
        return answer;
    }

    /**
     * Sends the open (switchVal 0) or close (1) order to a guard: refused for an unknown user or
     * guard, a guard outside the user's area, or one that is not online; kept in doorOrders.
     */
    private static JsonObject openDoor(MonitorServer server, Request request) {
        JsonObject user = server.find("egUsers", "id", request.param("userId"));
        JsonObject guard = null;
        for (JsonElement item : server.data.getAsJsonArray("entryGuards")) {
            JsonObject g = item.getAsJsonObject();
            if (MonitorServer.str(g, "fsuId").equals(request.param("fsuId"))
                    && MonitorServer.str(g, "soCode").equals(request.param("soCode"))) {
                guard = g;
            }
        }
        JsonObject answer = code(0);
        if (user == null) {
            answer.addProperty("msg", "用户不存在");
        } else if (guard == null) {
            answer.addProperty("msg", "门禁不存在");
        } else if (!areaIds(server, MonitorServer.str(user, "areaId")).contains(MonitorServer.str(guard, "areaId"))) {
            answer.addProperty("msg", "没有控制该门禁的权限");
        } else if (!"1".equals(MonitorServer.str(guard, "status"))) {
            answer.addProperty("msg", "门禁不在线，指令发送失败");
        } else {
            JsonObject order = new JsonObject();
            order.addProperty("fsuId", MonitorServer.str(guard, "fsuId"));
            order.addProperty("soCode", MonitorServer.str(guard, "soCode"));
            order.addProperty("switchVal", request.param("switchVal"));
            order.addProperty("userId", request.param("userId"));
            if (!server.data.has("doorOrders")) {
                server.data.add("doorOrders", new JsonArray());
            }
            server.data.getAsJsonArray("doorOrders").add(order);
            answer = code(1);
            answer.addProperty("msg", "0".equals(request.param("switchVal")) ? "开门指令发送成功" : "关门指令发送成功");
        }
        return answer;
    }

    // ---- applying for a task

    /** One page of the lock sets in an area, of an FSU or device, whose name holds lockName. */
    private static JsonObject pageLocks(MonitorServer server, Request request) {
        String areaId = request.param("areaId");
        List<String> ids = areaIds(server, areaId);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("lockSets")) {
            JsonObject lock = item.getAsJsonObject();
            if ((areaId.isEmpty() || ids.contains(MonitorServer.str(lock, "areaId")))
                    && (request.param("fsuId").isEmpty() || request.param("fsuId").equals(MonitorServer.str(lock, "fsuId")))
                    && (request.param("soCode").isEmpty() || request.param("soCode").equals(MonitorServer.str(lock, "soCode")))
                    && MonitorServer.str(lock, "lockSetName").contains(request.param("lockName"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", lock.get("id").getAsInt());
                row.addProperty("lockSetName", MonitorServer.str(lock, "lockSetName"));
                JsonObject area = MonitorServer.findArea(server.data.getAsJsonArray("areas"), MonitorServer.str(lock, "areaId"));
                row.addProperty("areaName", area == null ? "" : MonitorServer.str(area, "name"));
                row.addProperty("soName", MonitorServer.str(lock, "soName"));
                found.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("info", page(found, request));
        return answer;
    }

    /** One page of the keys whose name holds the keyword. */
    private static JsonObject pageKeys(MonitorServer server, Request request) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : server.data.getAsJsonArray("eKeys")) {
            if (MonitorServer.str(item.getAsJsonObject(), "keyName").contains(request.param("keyword"))) {
                found.add(item.getAsJsonObject());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("info", page(found, request));
        return answer;
    }

    /**
     * Stores the task posted as JSON (Info) for the user, waiting for review (state 1); refused
     * (code 0) for an unknown user, a task without a name, an unknown lock or, for a key
     * authorisation, an unknown key.
     */
    private static JsonObject saveTask(MonitorServer server, Request request) {
        JsonObject user = user(server, request);
        JsonObject info = JsonParser.parseString(request.param("Info")).getAsJsonObject();
        if (user == null || MonitorServer.str(info, "TaskName").isEmpty()) {
            return code(0);
        }
        int taskType = info.get("m_nTaskType").getAsInt();
        int count = info.has("strNum") ? info.get("strNum").getAsInt() : -1;
        JsonArray locks = new JsonArray();
        for (String id : MonitorServer.str(info, "strLockset").split(",")) {
            if (lock(server, id.trim()) == null) {
                return code(0);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("lockId", Integer.parseInt(id.trim()));
            entry.addProperty("residueDegree", count);
            locks.add(entry);
        }
        JsonArray tasks = server.data.getAsJsonArray("lockTasks");
        int id = 0;
        for (JsonElement item : tasks) {
            id = Math.max(id, item.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject task = new JsonObject();
        task.addProperty("id", id + 1);
        task.addProperty("taskName", MonitorServer.str(info, "TaskName"));
        task.addProperty("userId", MonitorServer.str(user, "id"));
        task.addProperty("type", taskType);
        task.addProperty("state", 1);
        task.addProperty("agingType", info.get("m_nTimeType").getAsInt() == 1 ? 1 : 2);
        task.addProperty("agingStartTime", MonitorServer.str(info, "strStartTime"));
        task.addProperty("agingEndTime", MonitorServer.str(info, "strEndTime"));
        task.addProperty("notes", MonitorServer.str(info, "strNotes"));
        if (taskType == 2) {
            if (server.find("eKeys", "id", MonitorServer.str(info, "strKeyset")) == null) {
                return code(0);
            }
            task.addProperty("keyId", info.get("strKeyset").getAsInt());
        }
        task.add("locks", locks);
        tasks.add(task);
        JsonObject answer = code(1);
        answer.addProperty("taskId", id + 1);
        return answer;
    }

    // ---- the user's tasks and locks

    /** The user's tasks of one type whose name holds the keyword; code 0 for an unknown user. */
    private static JsonObject listTasks(MonitorServer server, Request request, int type) {
        JsonObject user = user(server, request);
        if (user == null) {
            return code(0);
        }
        JsonArray info = new JsonArray();
        for (JsonObject task : tasksOf(server, user, type)) {
            if (!MonitorServer.str(task, "taskName").contains(request.param("keyword"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", task.get("id").getAsInt());
            row.addProperty("taskName", MonitorServer.str(task, "taskName"));
            row.addProperty("state", task.get("state").getAsInt());
            row.addProperty("agingType", task.get("agingType").getAsInt());
            row.addProperty("agingStartTime", MonitorServer.str(task, "agingStartTime"));
            row.addProperty("agingEndTime", MonitorServer.str(task, "agingEndTime"));
            if (type == 2) {
                JsonArray locks = task.getAsJsonArray("locks");
                JsonObject first = locks.size() == 0 ? null
                        : lock(server, MonitorServer.str(locks.get(0).getAsJsonObject(), "lockId"));
                row.addProperty("blueToothAdr", first == null ? "" : MonitorServer.str(first, "blueToothAdr"));
            }
            info.add(row);
        }
        JsonObject answer = code(1);
        answer.add("info", info);
        return answer;
    }

    /** The locks of one of the user's tasks (infoyes, or info for a key task); code 0 when it is not the user's. */
    private static JsonObject taskLocks(MonitorServer server, Request request, boolean keyTask) {
        JsonObject user = user(server, request);
        JsonObject task = server.find("lockTasks", "id", request.param("taskId"));
        if (user == null || task == null || !MonitorServer.str(task, "userId").equals(MonitorServer.str(user, "id"))) {
            return code(0);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement item : task.getAsJsonArray("locks")) {
            JsonObject entry = item.getAsJsonObject();
            JsonObject lock = lock(server, MonitorServer.str(entry, "lockId"));
            JsonObject row = new JsonObject();
            row.addProperty("lockId", lock.get("id").getAsInt());
            row.addProperty("taskId", task.get("id").getAsInt());
            row.addProperty("lockName", MonitorServer.str(lock, "lockSetName"));
            row.addProperty("soName", MonitorServer.str(lock, "soName"));
            row.addProperty("blueToothIP", MonitorServer.str(lock, "blueToothIP"));
            row.addProperty("blueToothAdr", MonitorServer.str(lock, "blueToothAdr"));
            row.addProperty(keyTask ? "lockPwd" : "blueToothPwd", MonitorServer.str(lock, "blueToothPwd"));
            row.addProperty("residueDegree", entry.get("residueDegree").getAsInt());
            row.add("latitude", lock.get("latitude"));
            row.add("longitude", lock.get("longitude"));
            rows.add(row);
        }
        JsonObject answer = code(1);
        answer.add(keyTask ? "info" : "infoyes", rows);
        return answer;
    }

    /** The lock of the user's task in force with the given lock id, or null. */
    private static JsonObject[] taskAndEntry(MonitorServer server, JsonObject user, String lockId) {
        for (JsonObject task : tasksOf(server, user, 1)) {
            if (!inForce(task)) {
                continue;
            }
            for (JsonElement item : task.getAsJsonArray("locks")) {
                if (MonitorServer.str(item.getAsJsonObject(), "lockId").equals(lockId)) {
                    return new JsonObject[] {task, item.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** Every lock of the user's unlock tasks in force, for the map. */
    private static JsonObject validLocks(MonitorServer server, Request request) {
        JsonObject user = user(server, request);
        if (user == null) {
            return code(0);
        }
        JsonArray info = new JsonArray();
        for (JsonObject task : tasksOf(server, user, 1)) {
            if (!inForce(task)) {
                continue;
            }
            for (JsonElement item : task.getAsJsonArray("locks")) {
                JsonObject entry = item.getAsJsonObject();
                JsonObject lock = lock(server, MonitorServer.str(entry, "lockId"));
                JsonObject row = new JsonObject();
                row.addProperty("lockname", MonitorServer.str(lock, "lockSetName"));
                row.addProperty("bluetoothadr", MonitorServer.str(lock, "blueToothAdr"));
                row.addProperty("suname", MonitorServer.str(lock, "soName"));
                row.addProperty("bluetoothip", MonitorServer.str(lock, "blueToothIP"));
                row.addProperty("bluetoothpwd", MonitorServer.str(lock, "blueToothPwd"));
                row.addProperty("residuedegree", entry.get("residueDegree").getAsInt());
                row.add("latitude", lock.get("latitude"));
                row.add("longitude", lock.get("longitude"));
                row.addProperty("taskId", task.get("id").getAsInt());
                row.addProperty("lockid", lock.get("id").getAsInt());
                info.add(row);
            }
        }
        JsonObject answer = code(1);
        answer.add("info", info);
        return answer;
    }

    /** The Bluetooth data of a lock (id) that the user (memberid) may open; code 0 otherwise. */
    private static JsonObject lockOfUser(MonitorServer server, Request request) {
        JsonObject user = user(server, request);
        JsonObject[] found = user == null ? null : taskAndEntry(server, user, request.param("id"));
        if (found == null) {
            return code(0);
        }
        JsonObject lock = lock(server, request.param("id"));
        JsonObject info = new JsonObject();
        info.addProperty("bluetoothpwd", MonitorServer.str(lock, "blueToothPwd"));
        info.addProperty("bluetoothip", MonitorServer.str(lock, "blueToothIP"));
        info.addProperty("bluetoothadr", MonitorServer.str(lock, "blueToothAdr"));
        info.addProperty("bluetoothsign", MonitorServer.str(lock, "blueToothSign"));
        info.addProperty("taskid", found[0].get("id").getAsInt());
        info.addProperty("residuedegree", found[1].get("residueDegree").getAsInt());
        JsonObject answer = code(1);
        answer.addProperty("info", info.toString());
        return answer;
    }

    /**
     * Opens a lock (lockId) through its FSU for the user (userid): 0 for an unknown user or lock,
     * 2 when no task in force gives the user the lock, 3 for a lock without an FSU, 1 when the
     * order is sent (kept in fsuOrders).
     */
    private static JsonObject fsuOpen(MonitorServer server, Request request) {
        JsonObject user = user(server, request);
        JsonObject lock = lock(server, request.param("lockId"));
        if (user == null || lock == null) {
            return code(0);
        }
        if (taskAndEntry(server, user, request.param("lockId")) == null) {
            return code(2);
        }
        if (MonitorServer.str(lock, "fsuId").isEmpty()) {
            return code(3);
        }
        JsonObject order = new JsonObject();
        order.addProperty("fsuId", MonitorServer.str(lock, "fsuId"));
        order.addProperty("lockId", request.param("lockId"));
        order.addProperty("userId", MonitorServer.str(user, "id"));
        if (!server.data.has("fsuOrders")) {
            server.data.add("fsuOrders", new JsonArray());
        }
        server.data.getAsJsonArray("fsuOrders").add(order);
        return code(1);
    }

    /** Keeps the unlock records posted as a JSON array (Info) by a known user (userid). */
    private static JsonObject saveRecords(MonitorServer server, Request request) {
        JsonObject user = user(server, request);
        if (user == null) {
            return code(0);
        }
        JsonArray records = server.data.getAsJsonArray("unlockRecords");
        for (JsonElement item : JsonParser.parseString(request.param("Info")).getAsJsonArray()) {
            records.add(item);
        }
        return code(1);
    }

    // ---- site navigation

    /** A site's coordinates from siteStations; 0, 0 for a site without a known place. */
    private static void place(MonitorServer server, JsonObject item, String areaId) {
        JsonObject station = server.find("siteStations", "areaId", areaId);
        item.addProperty("latitude", station == null ? 0 : Double.parseDouble(MonitorServer.str(station, "latitude")));
        item.addProperty("longitude", station == null ? 0 : Double.parseDouble(MonitorServer.str(station, "longitude")));
    }

    /** The LSCs (siteLscs), each placed at its first site. */
    private static JsonObject cities(MonitorServer server) {
        JsonArray info = new JsonArray();
        for (JsonElement item : server.data.getAsJsonArray("siteLscs")) {
            JsonObject lsc = item.getAsJsonObject();
            JsonObject city = new JsonObject();
            city.add("lscname", lsc.get("lscname"));
            city.add("lsccode", lsc.get("lsccode"));
            JsonArray areas = lsc.getAsJsonArray("areas");
            place(server, city, areas.size() == 0 ? "" : MonitorServer.str(areas.get(0).getAsJsonObject(), "areaId"));
            info.add(city);
        }
        JsonObject answer = code(1);
        answer.add("info", info);
        return answer;
    }

    /** The sites of the LSC with the given lsccode; none for an unknown one. */
    private static JsonObject citySites(MonitorServer server, Request request) {
        JsonArray info = new JsonArray();
        JsonObject lsc = server.find("siteLscs", "lsccode", request.param("lsccode"));
        if (lsc != null) {
            for (JsonElement item : lsc.getAsJsonArray("areas")) {
                JsonObject area = item.getAsJsonObject();
                JsonObject site = new JsonObject();
                site.add("areaName", area.get("areaName"));
                site.add("areaId", area.get("areaId"));
                place(server, site, MonitorServer.str(area, "areaId"));
                info.add(site);
            }
        }
        JsonObject answer = code(1);
        answer.add("info", info);
        return answer;
    }
}
