// Part of the stand-in monitoring server (MonitorServer): the paths of the FSU maintenance screens and the bind server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.zip.CRC32;

final class FsuPaths {

    /** The bundled empty FSU database (config.db) that the server fills for an FSU that has a configuration. */
    static final String FSU_DB = "src/main/res/raw/config";

    private FsuPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
        // The bind server (FsuToMac, FsuListViewActivity, DeviceListViewActivity, MacBindDialog, UnbindDialog)
        server.handlers.put("/bind/pageFsuLike", request -> pageFsus(server, request));
        server.handlers.put("/bind/binding", request -> binding(server, request));
        server.handlers.put("/bind/getSo", request -> {
            String fsuId = request.param("fsuId");
            return page(server.data.getAsJsonArray("fsuBindSos"),
                    so -> MonitorServer.str(so, "fsuId").equals(fsuId), request, "rows");
        });

        // The FSU configuration: the server's configuration of an FSU, templates, dictionaries
        String config = "/S3Program/data/fsuConfig_";
        server.handlers.put(config + "getSoSensorByFSU.do", request -> soListAnswer(configOf(server, request.param("fsuId"))));
        server.handlers.put(config + "getTFsu.do", request -> soListAnswer(configOf(server, request.param("fsuId"))));
        server.handlers.put(config + "getTFsuFromTemplet.do",
                request -> soListAnswer(server.find("fsuTemplets", "FSuType", request.param("fsuType"))));
        server.handlers.put(config + "addFsuByTemplet.do", request -> saveConfig(server, request));
        server.handlers.put(config + "addTempletFsuByData.do", request -> saveTemplet(server, request));
        server.handlers.put(config + "pageFsuTemplet.do", request -> {
            // Without userId the public templates, with it that user's own
            String userId = request.param("userId");
            JsonObject answer = page(server.data.getAsJsonArray("fsuTemplets"),
                    templet -> MonitorServer.str(templet, "userId").equals(userId), request, "info");
            answer.addProperty("code", 1);
            return answer;
        });
        server.handlers.put(config + "addFsuByfsuType.do", request -> {
            JsonObject templet = server.find("fsuTemplets", "FSuType", request.param("fsuType"));
            if (templet == null || request.param("fsuId").isEmpty()) {
                return code(0);
            }
            putConfig(server, request.param("fsuId"), templet.getAsJsonArray("soList").deepCopy());
            return code(1);
        });
        server.handlers.put(config + "deleteTempletFsuByFsuType.do", request -> {
            JsonObject templet = server.find("fsuTemplets", "FSuType", request.param("fsuType"));
            return code(templet != null && server.data.getAsJsonArray("fsuTemplets").remove(templet) ? 1 : 0);
        });
        server.handlers.put(config + "downloadFSUDB.do", request -> fsuDatabase(server, request.param("fsuId")));
        server.handlers.put(config + "listSm.do", request -> info(select(server, "fsuSoSubTypes",
                item -> MonitorServer.str(item, "soType").equals(request.param("soType")))));
        server.handlers.put(config + "listSp.do", request -> info(select(server, "fsuSoPoints",
                item -> MonitorServer.str(item, "smTypeCode").equals(request.param("smTypeCode")))));
        server.handlers.put(config + "listAio.do", request -> info(select(server, "fsuNodes",
                item -> MonitorServer.str(item, "attrib").equals(request.param("attrib")))));
        server.handlers.put("/S3Program/data/s3config_getNodeListByFsuId.do", request -> info(select(server, "fsuNodes",
                item -> MonitorServer.str(item, "fsuId").equals(request.param("fsuId")))));

        // Adding or changing an FSU of a site (AddFsuDialog): its manufacturers, types and number
        String s3config = "/S3Program/data/s3config_";
        server.handlers.put(s3config + "getFindFactoryInfoList.do", request -> info(server.data.getAsJsonArray("fsuFactories")));
        server.handlers.put(s3config + "getBindDicDataInfo.do", request -> info(select(server, "dicData",
                item -> MonitorServer.str(item, "dicId").equals(request.param("DicId")))));
        server.handlers.put(s3config + "getFSUID.do", request -> newFsuId(server, request.param("factoryid")));
        server.handlers.put(s3config + "getNodeFSUInfo.do", request -> siteFsuInfo(server, request.param("fsuId")));
        server.handlers.put(s3config + "addConfigData.do", request -> saveSiteFsu(server, request));

        // The FSU initialisation (TinyPowerInitActivity)
        server.handlers.put("/S3Program/data/file_downloadRar.do", request -> {
            JsonObject firmware = server.find("fsuFirmware", "fileName", request.param("fileName"));
            if (firmware == null) {
                throw new IllegalArgumentException("no package " + request.param("fileName"));
            }
            return rar(firmware.getAsJsonObject("files"));
        });
        server.handlers.put("/S3Program/data/so_getSoInfoByFsuId.do", request -> {
            JsonObject fsu = bindFsu(server, request.param("fsuId"));
            if (fsu == null) {
                return code(0);
            }
            JsonObject info = new JsonObject();
            info.addProperty("resourceId", MonitorServer.str(fsu, "FSUID"));
            info.addProperty("fsuName", MonitorServer.str(fsu, "FSUName"));
            JsonObject answer = code(1);
            answer.addProperty("fsuInfo", info.toString());
            return answer;
        });
        server.handlers.put("/S3Program/data/file_readConfigIP.do", request -> {
            JsonObject answer = code(1);
            answer.add("info", server.data.getAsJsonArray("fsuVpnServers"));
            return answer;
        });
        server.handlers.put("/S3Program/data/fsu_updFSUWorkStateByfsuId.do", request -> {
            JsonObject fsu = bindFsu(server, request.param("fsuId"));
            if (fsu == null) {
                return code(0);
            }
            fsu.addProperty("workState", "1");
            return code(1);
        });

        // The inspection of one FSU (CrossListActivity and its pages)
        server.handlers.put("/S3/test/fsu_getFSUConfig.do", request -> {
            JsonArray solist = new JsonArray();
            JsonObject config1 = configOf(server, request.param("fsuId"));
            if (config1 != null) {
                for (JsonElement item : config1.getAsJsonArray("soList")) {
                    JsonObject so = new JsonObject();
                    so.addProperty("soName", MonitorServer.str(item.getAsJsonObject(), "soName"));
                    so.addProperty("soType", MonitorServer.str(item.getAsJsonObject(), "sotype"));
                    so.addProperty("soSubType", MonitorServer.str(item.getAsJsonObject(), "sosubType"));
                    solist.add(so);
                }
            }
            JsonObject answer = code(1);
            answer.add("solist", solist);
            return answer;
        });
        server.handlers.put("/S3/test/fsu_checkData.do", request -> check(server, request, "reportInfo", "realtime"));
        server.handlers.put("/S3/data/sensorTable_listAlarmSensorByCheckFsuId.do", request -> check(server, request, "info", "alarms"));
        server.handlers.put("/S3/data/sensorTable_listSensorByCheckFsuId.do", request -> check(server, request, "info", "history"));
        server.handlers.put("/S3/app/appFsu_updFsustatustable.do", request -> audit(server, request, "pass"));
        server.handlers.put("/S3/data/fsuAudit_saveFsuAudit.do", request -> audit(server, request, "fail"));
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static JsonObject info(JsonArray items) {
        JsonObject answer = code(1);
        answer.add("info", items);
        return answer;
    }

    private static JsonArray select(MonitorServer server, String listName, Predicate<JsonObject> keep) {
        JsonArray items = new JsonArray();
        for (JsonElement item : server.data.getAsJsonArray(listName)) {
            if (keep.test(item.getAsJsonObject())) {
                items.add(item);
            }
        }
        return items;
    }

    /** The kept items of list, page "page" of "rows" each (10 when not given), under key, with their total. */
    private static JsonObject page(JsonArray list, Predicate<JsonObject> keep, MonitorServer.Request request, String key) {
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        int rows = request.param("rows").isEmpty() ? 10 : Integer.parseInt(request.param("rows"));
        JsonArray items = new JsonArray();
        int total = 0;
        for (JsonElement item : list) {
            if (keep.test(item.getAsJsonObject())) {
                if (total >= (page - 1) * rows && total < page * rows) {
                    items.add(item);
                }
                total++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", total);
        answer.add(key, items);
        return answer;
    }

    private static JsonObject bindFsu(MonitorServer server, String fsuId) {
        return server.find("fsuBind", "FSUID", fsuId);
    }

    /** The bind server's FSUs whose name holds fsuName, ten (rows) a page. */
    private static JsonObject pageFsus(MonitorServer server, MonitorServer.Request request) {
        String name = request.param("fsuName");
        return page(server.data.getAsJsonArray("fsuBind"),
                fsu -> MonitorServer.str(fsu, "FSUName").contains(name), request, "rows");
    }

    /**
     * Binds (mode on) a MAC to an FSU, refusing a MAC bound to another FSU, or unbinds (mode off)
     * the MAC the FSU holds, refusing any other.
     */
    private static JsonObject binding(MonitorServer server, MonitorServer.Request request) {
        JsonObject fsu = bindFsu(server, request.param("fsuId"));
        String mac = request.param("fsuMac");
        if (fsu == null) {
            return refuse("FSU不存在");
        }
        if (mac.isEmpty()) {
            return refuse("MAC不能为空");
        }
        if ("off".equals(request.param("mode"))) {
            if (!MonitorServer.str(fsu, "FSUMAC").equals(mac)) {
                return refuse("MAC与FSU不匹配");
            }
            fsu.addProperty("FSUMAC", "");
            return code(1);
        }
        JsonObject holder = server.find("fsuBind", "FSUMAC", mac);
        if (holder != null && holder != fsu) {
            return refuse("MAC已绑定" + MonitorServer.str(holder, "FSUName"));
        }
        fsu.addProperty("FSUMAC", mac);
        fsu.addProperty("Latitude", request.param("latitude"));
        fsu.addProperty("Longitude", request.param("longitude"));
        return code(1);
    }

    private static JsonObject refuse(String msg) {
        JsonObject answer = code(0);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject configOf(MonitorServer server, String fsuId) {
        return server.find("fsuConfigs", "fsuId", fsuId);
    }

    private static void putConfig(MonitorServer server, String fsuId, JsonArray soList) {
        JsonObject config = configOf(server, fsuId);
        if (config == null) {
            config = new JsonObject();
            config.addProperty("fsuId", fsuId);
            server.data.getAsJsonArray("fsuConfigs").add(config);
        }
        config.add("soList", soList);
    }

    /** code 1 with info {soList} of the configuration or template, code 0 when there is none. */
    private static JsonObject soListAnswer(JsonObject holder) {
        if (holder == null) {
            return code(0);
        }
        JsonObject info = new JsonObject();
        info.add("soList", holder.getAsJsonArray("soList"));
        JsonObject answer = code(1);
        answer.addProperty("info", info.toString());
        return answer;
    }

    /** The configuration uploaded for an FSU (fsuId, fsuJson with its soList) becomes the server's. */
    private static JsonObject saveConfig(MonitorServer server, MonitorServer.Request request) {
        String fsuId = request.param("fsuId");
        JsonObject fsuJson = JsonParser.parseString(request.param("fsuJson")).getAsJsonObject();
        JsonArray soList = fsuJson.getAsJsonArray("soList");
        if (fsuId.isEmpty() || !fsuId.equals(MonitorServer.str(fsuJson, "fsuId")) || soList.size() == 0) {
            return code(0);
        }
        putConfig(server, fsuId, soList);
        return code(1);
    }

    /** A private template (fsuJson with templetName and soList) of the user userId, under a new type. */
    private static JsonObject saveTemplet(MonitorServer server, MonitorServer.Request request) {
        JsonObject fsuJson = JsonParser.parseString(request.param("fsuJson")).getAsJsonObject();
        String name = MonitorServer.str(fsuJson, "templetName");
        if (request.param("userId").isEmpty() || name.isEmpty()) {
            return code(0);
        }
        int type = 0;
        for (JsonElement item : server.data.getAsJsonArray("fsuTemplets")) {
            type = Math.max(type, Integer.parseInt(MonitorServer.str(item.getAsJsonObject(), "FSuType")));
        }
        JsonObject templet = new JsonObject();
        templet.addProperty("FSuType", String.valueOf(type + 1));
        templet.addProperty("fsuName", name);
        templet.addProperty("beginRunTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        templet.addProperty("userId", request.param("userId"));
        templet.add("soList", fsuJson.getAsJsonArray("soList"));
        server.data.getAsJsonArray("fsuTemplets").add(templet);
        return code(1);
    }

    /** One list of the inspection data of the FSU fsuId (empty for an FSU without any). */
    private static JsonObject check(MonitorServer server, MonitorServer.Request request, String key, String list) {
        JsonObject checks = server.find("fsuChecks", "fsuId", request.param("fsuId"));
        JsonObject answer = code(1);
        answer.addProperty(key, (checks == null ? new JsonArray() : checks.getAsJsonArray(list)).toString());
        return answer;
    }

    private static JsonObject siteFsu(MonitorServer server, String fsuId) {
        return server.find("siteFsus", "fsuid", fsuId);
    }

    /** The manufacturer's next free FSU number (its prefix and a four-digit count); code 0 for an unknown one. */
    private static JsonObject newFsuId(MonitorServer server, String factoryId) {
        JsonObject factory = server.find("fsuFactories", "factoryID", factoryId);
        if (factory == null) {
            return code(0);
        }
        int number = 1;
        while (siteFsu(server, MonitorServer.str(factory, "fsuIdPrefix") + String.format("%04d", number)) != null) {
            number++;
        }
        JsonObject answer = code(1);
        answer.addProperty("FSUID", MonitorServer.str(factory, "fsuIdPrefix") + String.format("%04d", number));
        return answer;
    }

    /** An FSU of the site tree with its site's area name, for changing it; code 0 for an unknown one. */
    private static JsonObject siteFsuInfo(MonitorServer server, String fsuId) {
        JsonObject fsu = siteFsu(server, fsuId);
        if (fsu == null) {
            return code(0);
        }
        JsonObject area = MonitorServer.findArea(server.data.getAsJsonArray("areas"), MonitorServer.str(fsu, "siteId"));
        JsonObject info = new JsonObject();
        info.addProperty("areaName", area == null ? "" : MonitorServer.str(area, "name"));
        info.add("fsuname", fsu.get("name"));
        info.add("fsusupply", fsu.get("supply"));
        info.add("fsutype", fsu.get("fsuType"));
        info.add("localIp", fsu.get("localIp"));
        info.add("scip", fsu.get("scIp"));
        info.add("siteName", fsu.get("siteName"));
        info.add("reportInterval", fsu.get("reportInterval"));
        info.add("roomName", fsu.get("roomName"));
        JsonObject answer = code(1);
        answer.addProperty("info", info.toString());
        return answer;
    }

    /**
     * Adds an FSU (oper add) to the site areaID, refusing a number that is taken or an unknown
     * site, or changes one (oper edit), refusing an unknown number. A new FSU is in engineering
     * state (1) with its online state unknown.
     */
    private static JsonObject saveSiteFsu(MonitorServer server, MonitorServer.Request request) {
        String fsuId = request.param("FSUID");
        JsonObject fsu = siteFsu(server, fsuId);
        if ("edit".equals(request.param("oper")) ? fsu == null
                : fsuId.isEmpty() || fsu != null
                        || MonitorServer.findArea(server.data.getAsJsonArray("areas"), request.param("areaID")) == null) {
            return code(0);
        }
        if (fsu == null) {
            fsu = new JsonObject();
            fsu.addProperty("siteId", request.param("areaID"));
            fsu.addProperty("fsuid", fsuId);
            fsu.addProperty("OnlineState", "");
            fsu.addProperty("state", "1");
            fsu.addProperty("serviceState", "2");
            server.data.getAsJsonArray("siteFsus").add(fsu);
        }
        fsu.addProperty("name", request.param("FSUName"));
        fsu.addProperty("fsuType", Integer.parseInt(request.param("FSUType")));
        fsu.addProperty("supply", request.param("FSUSupply"));
        fsu.addProperty("siteName", request.param("siteName"));
        fsu.addProperty("roomName", request.param("roomName"));
        fsu.addProperty("scIp", request.param("SCIP"));
        fsu.addProperty("localIp", request.param("localIP"));
        fsu.addProperty("reportInterval", request.param("reportInterval"));
        return code(1);
    }

    /** Stores a pass or fail report of an FSU's inspection; refused for an FSU the server does not hold. */
    private static JsonObject audit(MonitorServer server, MonitorServer.Request request, String result) {
        String fsuId = request.param("fsuId");
        if (bindFsu(server, fsuId) == null) {
            return code(0);
        }
        JsonObject audit = new JsonObject();
        audit.addProperty("fsuId", fsuId);
        audit.addProperty("result", result);
        for (String name : new String[] {"failReason", "isSameConfig", "btegPassState", "submitId", "submitName"}) {
            audit.addProperty(name, request.param(name));
        }
        server.data.getAsJsonArray("fsuAudits").add(audit);
        return code(1);
    }

    /**
     * The FSU's database: the bundled empty config.db holding the devices of the configuration
     * stored for the FSU (sotable) and their points (sensortable), as the app keeps them in its own
     * copy (FsuToConfigure): RoomID and StandardID hold the FSU's id, DataModify the device's name
     * and DataDesc the point as JSON.
     */
    private static byte[] fsuDatabase(MonitorServer server, String fsuId) throws IOException {
        JsonObject config = configOf(server, fsuId);
        if (config == null) {
            throw new IllegalArgumentException("no configuration for FSU " + fsuId);
        }
        Path file = Files.createTempFile("config", ".db");
        try {
            Files.copy(Paths.get(FSU_DB), file, StandardCopyOption.REPLACE_EXISTING);
            try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
                 PreparedStatement so = db.prepareStatement("insert into sotable (SoName, SoType, SoSubType,"
                         + " DeviceCode, Res1, NodeDesc, RoomID) values (?, ?, ?, ?, ?, ?, ?)");
                 PreparedStatement sp = db.prepareStatement("insert into sensortable (SensorName, DataDesc,"
                         + " DataModify, StandardID) values (?, ?, ?, ?)")) {
                for (JsonElement item : config.getAsJsonArray("soList")) {
                    JsonObject device = item.getAsJsonObject();
                    String soName = MonitorServer.str(device, "soName");
                    String[] columns = {soName, MonitorServer.str(device, "sotype"), MonitorServer.str(device, "sosubType"),
                            MonitorServer.str(device, "smtypeCode"), MonitorServer.str(device, "portID"),
                            MonitorServer.str(device, "address"), fsuId};
                    for (int i = 0; i < columns.length; i++) {
                        so.setString(i + 1, columns[i]);
                    }
                    so.executeUpdate();
                    for (JsonElement point : device.getAsJsonArray("spList")) {
                        sp.setString(1, MonitorServer.str(point.getAsJsonObject(), "sensorName"));
                        sp.setString(2, point.toString());
                        sp.setString(3, soName);
                        sp.setString(4, fsuId);
                        sp.executeUpdate();
                    }
                }
            }
            return Files.readAllBytes(file);
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            Files.delete(file);
        }
    }

    /** A RAR (version 4) archive holding the given files (path -> text) stored uncompressed. */
    static byte[] rar(JsonObject files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        writeBlock(out, 0x73, 0, new byte[6]);
        int dosTime = (43 << 25) | (1 << 21) | (1 << 16);
        for (Map.Entry<String, JsonElement> file : files.entrySet()) {
            byte[] name = file.getKey().replace('/', '\\').getBytes(StandardCharsets.UTF_8);
            byte[] content = file.getValue().getAsString().getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(content);
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            writeInt(head, content.length, 4);
            writeInt(head, content.length, 4);
            head.write(0);
            writeInt(head, (int) crc.getValue(), 4);
            writeInt(head, dosTime, 4);
            head.write(20);
            head.write(0x30);
            writeInt(head, name.length, 2);
            writeInt(head, 0x20, 4);
            head.write(name);
            writeBlock(out, 0x74, 0x8000, head.toByteArray());
            out.write(content);
        }
        writeBlock(out, 0x7B, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    /** One RAR block: its CRC, type, flags and size, then its body. */
    private static void writeBlock(ByteArrayOutputStream out, int type, int flags, byte[] body) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(type);
        writeInt(head, flags, 2);
        writeInt(head, 7 + body.length, 2);
        head.write(body);
        CRC32 crc = new CRC32();
        crc.update(head.toByteArray());
        writeInt(out, (int) crc.getValue(), 2);
        out.write(head.toByteArray());
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >>> (8 * i)) & 0xFF);
        }
    }
}
