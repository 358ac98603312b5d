// Part of the stand-in monitoring server (MonitorServer): the paths of the work order, task and photo upload screens.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TaskPaths {

    /** Task states: new (assigned, not opened), being handled, completed. */
    private static final String NEW = "1";
    private static final String HANDLING = "2";
    private static final String DONE = "3";

    private TaskPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
        server.handlers.put("/S3/test/activitiDeploy_findDepPDListPage.do", request -> processList(server, request));
        server.handlers.put("/S3/test/activiti_AppstartProcessInstance.do", request -> startProcess(server, request));
        server.handlers.put("/S3/app/appSu_getListById.action", request -> siteChildren(server, request));
        server.handlers.put("/S3/app/appEventList_saveEventList.action", request -> saveEvent(server, request, false));
        server.handlers.put("/S3/data/eventList_saveEventAndTask.action", request -> saveEvent(server, request, true));
        server.handlers.put("/S3/app/appTask_pageTask.action", request -> pageTasks(server, request));
        server.handlers.put("/S3/app/appTask_updTaskHandleState.action", request -> openTask(server, request));
        server.handlers.put("/S3/app/appTask_getTaskInfoById.action", request -> taskInfo(server, request));
        server.handlers.put("/S3/data/task_modifyTask.action", request -> finishTask(server, request, "taskReports"));
        server.handlers.put("/S3/app/fsuNetInApply_saveFsuNetInApply.action",
                request -> finishTask(server, request, "netInApplies"));
        server.handlers.put("/S3/test/fsu_UploadPic.do", request -> uploadPhotos(server, request));
        server.handlers.put("/S3/app/appFsu_getScanFsuInfo.do", request -> scanFsuInfo(server, request));
        server.handlers.put("/ams/sotype/getDictMainKey", request -> accessPositions(server, request));
        server.handlers.put("/ams/station/findExitAreaTree", request -> oilStationTree(server));
        server.handlers.put("/ams/artificial/addArtificial", request -> addOilRun(server, request));
    }

    private static JsonArray list(MonitorServer server, String name) {
        JsonArray list = server.data.getAsJsonArray(name);
        if (list == null) {
            list = new JsonArray();
            server.data.add(name, list);
        }
        return list;
    }

    private static int intParam(MonitorServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page (page from 1, rows a page) of the items, as the string the app parses again. */
    private static JsonArray page(List<JsonObject> items, int page, int rows) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < items.size() && i < page * rows; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    /** The deployed process definitions (name, key), paged by page and rows. */
    private static JsonObject processList(MonitorServer server, MonitorServer.Request request) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement item : list(server, "taskProcesses")) {
            all.add(item.getAsJsonObject());
        }
        JsonObject answer = code(1);
        answer.addProperty("total", String.valueOf(all.size()));
        answer.addProperty("info", page(all, intParam(request, "page", 1), intParam(request, "rows", 10)).toString());
        return answer;
    }

    /**
     * Starts an instance of the process with the given key for the assignee: its new
     * processInstanceId, or code 0 for an unknown key or no assignee.
     */
    private static JsonObject startProcess(MonitorServer server, MonitorServer.Request request) {
        String key = request.param("processKey");
        String assignee = request.param("assignee");
        if (server.find("taskProcesses", "key", key) == null || assignee.isEmpty()) {
            return code(0);
        }
        JsonArray instances = list(server, "taskProcessInstances");
        JsonObject instance = new JsonObject();
        instance.addProperty("processInstanceId", "PI" + (1001 + instances.size()));
        instance.addProperty("processKey", key);
        instance.addProperty("assignee", assignee);
        instances.add(instance);
        JsonObject answer = code(1);
        answer.addProperty("processInstanceId", MonitorServer.str(instance, "processInstanceId"));
        return answer;
    }

    /**
     * The children (name, id, type) of one node of the site tree: the cities of a project (type
     * 0, id the project), then the children of the node with that id and type.
     */
    private static JsonObject siteChildren(MonitorServer server, MonitorServer.Request request) {
        String type = request.param("type");
        String id = request.param("id");
        JsonObject parent = server.find("taskSites", "id", id);
        JsonArray children = new JsonArray();
        boolean known = "0".equals(type) || (parent != null && MonitorServer.str(parent, "type").equals(type));
        if (known) {
            for (JsonElement item : list(server, "taskSites")) {
                JsonObject site = item.getAsJsonObject();
                if (MonitorServer.str(site, "parent").equals(id)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", MonitorServer.str(site, "name"));
                    row.addProperty("id", MonitorServer.str(site, "id"));
                    row.add("type", site.get("type"));
                    children.add(row);
                }
            }
        }
        JsonObject answer = code(known ? 1 : 0);
        answer.addProperty("info", children.toString());
        return answer;
    }

    /**
     * Stores a reported work order (taskEvents); with withTask also makes its task for the
     * registering user (state new) and answers the task's id and process key. Refused (code 0)
     * without customer, contact, type or a started process instance, or with an unknown site.
     */
    private static JsonObject saveEvent(MonitorServer server, MonitorServer.Request request, boolean withTask) {
        JsonObject instance = server.find("taskProcessInstances", "processInstanceId", request.param("processId"));
        String siteId = request.param("eventSiteId");
        JsonObject site = siteId.isEmpty() ? null : server.find("taskSites", "id", siteId);
        if (instance == null || request.param("customerName").isEmpty() || request.param("contactName").isEmpty()
                || request.param("eventType").isEmpty() || (!siteId.isEmpty() && site == null)
                || (withTask && request.param("taskType").isEmpty())) {
            return code(0);
        }
        JsonObject event = new JsonObject();
        for (String name : new String[] {"customerName", "contactName", "eventPosition", "eventDetails",
                "eventSiteId", "eventType", "taskType", "processId", "fsuId", "projectId", "registerUser",
                "registerUserId"}) {
            if (request.params.containsKey(name)) {
                event.addProperty(name, request.param(name));
            }
        }
        list(server, "taskEvents").add(event);
        if (!withTask) {
            return code(1);
        }
        JsonArray tasks = list(server, "tasks");
        String processKey = MonitorServer.str(instance, "processKey");
        JsonObject process = server.find("taskProcesses", "key", processKey);
        JsonObject task = new JsonObject();
        task.addProperty("taskId", "T" + (tasks.size() + 1));
        task.addProperty("taskName", MonitorServer.str(process, "name") + "-" + request.param("customerName"));
        task.addProperty("taskDetail", request.param("eventDetails"));
        task.addProperty("requiredEndTime", "");
        task.addProperty("taskTypeKey", processKey);
        task.addProperty("memberId", request.param("registerUserId"));
        task.addProperty("state", NEW);
        task.addProperty("suName", site == null ? "" : MonitorServer.str(site, "name"));
        task.addProperty("suCode", siteId);
        task.addProperty("longitude", site == null ? "0" : MonitorServer.str(site, "longitude"));
        task.addProperty("latitude", site == null ? "0" : MonitorServer.str(site, "latitude"));
        task.addProperty("fsuId", request.param("fsuId"));
        tasks.add(task);
        event.addProperty("taskId", MonitorServer.str(task, "taskId"));
        JsonObject info = new JsonObject();
        info.addProperty("taskTypeKey", processKey);
        info.addProperty("taskId", MonitorServer.str(task, "taskId"));
        JsonObject answer = code(1);
        answer.addProperty("info", info.toString());
        return answer;
    }

    /** The member's tasks in the given state, paged by page and rows, with their total. */
    private static JsonObject pageTasks(MonitorServer server, MonitorServer.Request request) {
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonElement item : list(server, "tasks")) {
            JsonObject task = item.getAsJsonObject();
            if (MonitorServer.str(task, "memberId").equals(request.param("memberId"))
                    && MonitorServer.str(task, "state").equals(request.param("state"))) {
                JsonObject row = new JsonObject();
                for (String name : new String[] {"taskId", "taskName", "taskDetail", "requiredEndTime"}) {
                    row.addProperty(name, MonitorServer.str(task, name));
                }
                // The new-task list reads the type as typeKey, the other two as taskTypeKey.
                row.addProperty("typeKey", MonitorServer.str(task, "taskTypeKey"));
                row.addProperty("taskTypeKey", MonitorServer.str(task, "taskTypeKey"));
                matching.add(row);
            }
        }
        JsonObject answer = code(1);
        answer.addProperty("total", String.valueOf(matching.size()));
        answer.addProperty("info", page(matching, intParam(request, "page", 1), intParam(request, "rows", 10)).toString());
        return answer;
    }

    /** Opening a new task starts its handling (state 1 to 2); code 0 for an unknown or handled task. */
    private static JsonObject openTask(MonitorServer server, MonitorServer.Request request) {
        JsonObject task = server.find("tasks", "taskId", request.param("taskId"));
        if (task == null || !NEW.equals(MonitorServer.str(task, "state"))) {
            return code(0);
        }
        task.addProperty("state", HANDLING);
        return code(1);
    }

    /** The task's site (suName, suCode), its coordinates and its FSU; code 0 for an unknown task. */
    private static JsonObject taskInfo(MonitorServer server, MonitorServer.Request request) {
        JsonObject task = server.find("tasks", "taskId", request.param("taskId"));
        if (task == null) {
            return code(0);
        }
        JsonObject info = new JsonObject();
        for (String name : new String[] {"suName", "suCode", "longitude", "latitude", "fsuId"}) {
            info.addProperty(name, MonitorServer.str(task, name));
        }
        JsonObject answer = code(1);
        answer.addProperty("info", info.toString());
        return answer;
    }

    /**
     * Stores the handling report of a task (every field sent) in the named list and completes
     * the task; code 0 for an unknown or completed task or a report without a member.
     */
    private static JsonObject finishTask(MonitorServer server, MonitorServer.Request request, String listName) {
        JsonObject task = server.find("tasks", "taskId", request.param("taskId"));
        if (task == null || DONE.equals(MonitorServer.str(task, "state")) || request.param("memberId").isEmpty()) {
            return code(0);
        }
        JsonObject report = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            report.addProperty(param.getKey(), param.getValue());
        }
        list(server, listName).add(report);
        task.addProperty("state", DONE);
        return code(1);
    }

    /**
     * Stores the photos of a multipart upload ("file" parts, each followed by its "data" path)
     * under the taskId of the query (a task's or an FSU's id): UPLOAD_SUCCESS, or UPLOAD_FAIL
     * when no photo came or no id was given.
     */
    private static String uploadPhotos(MonitorServer server, MonitorServer.Request request) {
        List<MultipartForm.Part> parts = MultipartForm.read(request);
        String owner = request.param("taskId");
        JsonArray photos = list(server, "taskPhotos");
        int added = 0;
        for (int i = 0; i < parts.size(); i++) {
            MultipartForm.Part part = parts.get(i);
            if (part.fileName == null || part.data.length == 0) {
                continue;
            }
            JsonObject photo = new JsonObject();
            photo.addProperty("taskId", owner);
            photo.addProperty("fileName", part.fileName);
            photo.addProperty("size", part.data.length);
            if (i + 1 < parts.size() && "data".equals(parts.get(i + 1).name)) {
                photo.addProperty("path", parts.get(i + 1).text());
            }
            if (!owner.isEmpty()) {
                photos.add(photo);
                added++;
            }
        }
        return added > 0 ? "UPLOAD_SUCCESS" : "UPLOAD_FAIL";
    }

    /** The service state of a scanned FSU (2: in service, may be handed over); code 0 for an unknown one. */
    private static JsonObject scanFsuInfo(MonitorServer server, MonitorServer.Request request) {
        JsonObject fsu = server.find("scanFsus", "fsuId", request.param("fsuId"));
        if (fsu == null) {
            return code(0);
        }
        JsonObject info = new JsonObject();
        info.addProperty("fsuId", MonitorServer.str(fsu, "fsuId"));
        info.addProperty("serviceState", MonitorServer.str(fsu, "serviceState"));
        JsonObject answer = code(1);
        answer.addProperty("info", info.toString());
        return answer;
    }

    /** The dictionary entries (dictName, Id, mainKey) of the given dictId: the oil machine's access positions. */
    private static JsonObject accessPositions(MonitorServer server, MonitorServer.Request request) {
        JsonArray entries = new JsonArray();
        for (JsonElement item : list(server, "oilAccessPositions")) {
            JsonObject entry = item.getAsJsonObject();
            if (MonitorServer.str(entry, "dictId").equals(request.param("dictId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("dictName", MonitorServer.str(entry, "dictName"));
                row.addProperty("Id", MonitorServer.str(entry, "Id"));
                row.add("mainKey", entry.get("mainKey"));
                entries.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", entries.size() > 0 ? 1 : 0);
        answer.addProperty("msg", entries.toString());
        return answer;
    }

    /** The station tree (text, id, stationFlag 1 for a station, children) of the oil machine form. */
    private static JsonObject oilStationTree(MonitorServer server) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", list(server, "oilStations").toString());
        return answer;
    }

    /** The station (stationFlag 1) with the given id anywhere in the oil station tree, or null. */
    private static JsonObject findStation(JsonArray nodes, String id) {
        if (nodes == null) {
            return null;
        }
        for (JsonElement item : nodes) {
            JsonObject node = item.getAsJsonObject();
            if (MonitorServer.str(node, "id").equals(id) && "1".equals(MonitorServer.str(node, "stationFlag"))) {
                return node;
            }
            JsonElement children = node.get("children");
            JsonObject found = findStation(children != null && children.isJsonArray()
                    ? children.getAsJsonArray() : null, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stores an oil machine power run posted as one multipart form (its fields and photos):
     * result 1, or 0 for an unknown station, no machine code or no operator.
     */
    private static JsonObject addOilRun(MonitorServer server, MonitorServer.Request request) {
        List<MultipartForm.Part> parts = MultipartForm.read(request);
        JsonObject answer = new JsonObject();
        if (findStation(list(server, "oilStations"), request.param("areaID")) == null
                || request.param("oilCode").isEmpty() || request.param("userName").isEmpty()) {
            answer.addProperty("result", 0);
            return answer;
        }
        JsonObject run = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (!"data".equals(param.getKey())) {
                run.addProperty(param.getKey(), param.getValue());
            }
        }
        int photos = 0;
        for (MultipartForm.Part part : parts) {
            if (part.fileName != null && part.data.length > 0) {
                photos++;
            }
        }
        run.addProperty("photos", photos);
        list(server, "oilRuns").add(run);
        answer.addProperty("result", 1);
        return answer;
    }
}
