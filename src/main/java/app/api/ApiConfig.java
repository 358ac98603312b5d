/*
 * Holds the app's server addresses and request URLs as public static strings, most built at class
 * load by joining a path onto baseUrl, which itself joins primaryHost and primaryPort. Each URL is
 * concatenated once, when the class initialises, so assigning a new host or port field later
 * changes no URL. useServer is the path that moves them: it rewrites every public static string
 * that begins with the current base. A string a caller has already built from a URL keeps the old
 * server.
 */
package app.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * API 配置类
 */
public class ApiConfig {

    public static boolean copyDb = true;

    // 服务器配置
    public static String primaryServerId = "203011310";
    /**
     * useServer replaces host, port, server id and baseUrl together; these plain strings do not
     * start with the base, so the URL rewrite never touches them.
     */
    public static String primaryHost = "203.0.113.10";
    public static String primaryPort = "8877";
    /**
     * The backup pair feeds no URL in this class, and useServer leaves it unchanged.
     */
    public static String backupHost = "203.0.113.20";
    public static String backupPort = "24003";

    // 基础URL
    public static String baseUrl = "http://" + primaryHost + ":" + primaryPort + "/";
    /**
     * Starts equal to baseUrl; useServer moves it as well, since the whole string matches the old
     * base and the remaining suffix is empty.
     */
    public static String mirrorBaseUrl = "http://" + primaryHost + ":" + primaryPort + "/";

    // 登录相关
    public static String loginUrl = baseUrl + "S3Program/data/login_checkLoginByPhone.action";

    // 城市/区域相关
    public static String cityListUrl = baseUrl + "BlueToothEntranceGuard/app/appArea_findAllCity.action";
    /**
     * URLs ending in "=" expect the caller to append the parameter value; useServer keeps
     * everything after the base, query included, so the appended value still reaches the new
     * server.
     */
    public static String areaByCodeUrl = baseUrl + "BlueToothEntranceGuard/app/appArea_findAllAreaByLsccode.action?lsccode=";
    public static String siteByAreaUrl = baseUrl + "BlueToothEntranceGuard/app/appArea_getAllSiteByAreaId.action?lsccode=";
    public static String soTableUrl = baseUrl + "BlueToothEntranceGuard/app/appArea_getAllSoTable.action?lsccode=";

    // 任务相关
    public static String taskByPhoneUrl = baseUrl + "BlueToothEntranceGuard/data/TaskByPhoneAction_getTaskByPhone.action";
    public static String lockSetByTaskUrl = baseUrl + "BlueToothEntranceGuard/data/TaskByPhoneAction_getLockSetByTaskId.action";
    public static String validLockSetUrl = baseUrl + "BlueToothEntranceGuard/data/TaskByPhoneAction_getValidLockSetByUserId.action";
    public static String validEKeyTaskUrl = baseUrl + "BlueToothEntranceGuard/data/ElectronicKeyAction_getValidEKeyTaskByUserId.action";
    public static String ekeyLocksetUrl = baseUrl + "BlueToothEntranceGuard/data/ElectronicKeyAction_getEkeyLocksetByTask.action";
    public static String saveUnlockDataUrl = baseUrl + "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockData.action";
    public static String lockSetByIdUrl = baseUrl + "BlueToothEntranceGuard/why/whylockSet_FindLockSetByPhone.action?id=";
    public static String syncRecordUrl = baseUrl + "BlueToothEntranceGuard/why/whyDataRecord_synchronizeWithPhone.action";
    public static String saveTaskUrl = baseUrl + "BlueToothEntranceGuard/data/TaskByPhoneAction_saveTaskByPhone.action";
    public static String lockSetPageUrl = baseUrl + "BlueToothEntranceGuard/data/LocketSetAction_getLockSetByPageAndInfo.action";
    public static String ekeyPageUrl = baseUrl + "BlueToothEntranceGuard/data/ElectronicKeyAction_getEKeyByPageAndInfo.action";
    public static String saveUnlockByPhoneUrl = baseUrl + "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action";

    // 控制相关
    public static String switchControlUrl = baseUrl + "BlueToothEntranceGuard/app/appSwitch_switchControlByApp.action?lscCode=";
    /**
     * The caller appends the page number after "page=".
     */
    public static String alarmDataUrl = baseUrl + "S3Program/test/alarmdata_getAlarmData.do?page=";
    public static String hisAlarmDataUrl = baseUrl + "S3Program/test/alarmdata_getHisAlarmData.do?page=";
    public static String soTableByParamUrl = baseUrl + "BlueToothEntranceGuard/app/appSo_getSoTableByParam.action?memberId=";
    public static String soObjectDataUrl = baseUrl + "BlueToothEntranceGuard/app/appSo_getSoObjectDataByParam.action?memberId=";
    public static String realDataPageUrl = baseUrl + "BlueToothEntranceGuard/app/appSo_getRealDataByParamPage.action?lscCode=";
    public static String switchControlAppUrl = baseUrl + "BlueToothEntranceGuard/app/switch_switchControlByApp.action?lscCode=";
    public static String scanControlUrl = baseUrl + "BlueToothEntranceGuard/app/appSwitch_scanControlByApp.action?imei=";

    // FSU 相关
    public static String fsuTreeUrl = baseUrl + "S3Program/data/fsu_getFSUTreeById.do?type=";
    public static String suListUrl = baseUrl + "S3/app/appSu_getListById.action?type=";
    public static String saveEventListUrl = baseUrl + "S3/app/appEventList_saveEventList.action";
    public static String saveEventTaskUrl = baseUrl + "S3/data/eventList_saveEventAndTask.action";
    public static String modifyTaskUrl = baseUrl + "S3/data/task_modifyTask.action";
    public static String saveNetInApplyUrl = baseUrl + "S3/app/fsuNetInApply_saveFsuNetInApply.action";
    public static String updateTaskStateUrl = baseUrl + "S3/app/appTask_updTaskHandleState.action?taskId=";
    public static String pageTaskUrl = baseUrl + "S3/app/appTask_pageTask.action";
    /**
     * Page and row count are fixed in the string, so this asks for page 1 with 10 rows each time.
     */
    public static String deployPdListUrl = baseUrl + "S3/test/activitiDeploy_findDepPDListPage.do?page=1&rows=10";
    public static String startProcessUrl = baseUrl + "S3/test/activiti_AppstartProcessInstance.do?processKey=";
    public static String taskInfoUrl = baseUrl + "S3/app/appTask_getTaskInfoById.action";
    public static String fsuConfigUrl = baseUrl + "S3/test/fsu_getFSUConfig.do?fsuId=";
    public static String listLockByFsuUrl = baseUrl + "S3/apps/lock_listLockByFsuId.do?fsuId=";
    public static String alarmSensorByFsuUrl = baseUrl + "S3/data/sensorTable_listAlarmSensorByCheckFsuId.do?fsuId=";
    public static String sensorByFsuUrl = baseUrl + "S3/data/sensorTable_listSensorByCheckFsuId.do?fsuId=";
    public static String checkFsuDataUrl = baseUrl + "S3/test/fsu_checkData.do?fsuId=";
    public static String fsuTreeAppUrl = baseUrl + "S3/app/appFsu_getFSUTreeById.action?type=";
    public static String updateFsuStatusUrl = baseUrl + "S3/app/appFsu_updFsustatustable.do?fsuId=";
    public static String saveFsuAuditUrl = baseUrl + "S3/data/fsuAudit_saveFsuAudit.do";
    public static String scanFsuInfoUrl = baseUrl + "S3/app/appFsu_getScanFsuInfo.do?fsuId=";
    public static String saveLockUrl = baseUrl + "S3/apps/lock_saveLock.action";
    public static String validFsuUrl = baseUrl + "S3/app/appFsu_getValidFSU.action?longitude=";

    // 版本
    public static String appVersion = "1.2.8";

    // 其他
    public static String sendOpenDoorUrl = baseUrl + "S3EG/test/egSo_sendOpenDoorOrder.do?fsuId=";
    public static String realDataUrl = baseUrl + "S3Program/test/fsu_getRealData.do?fsuId=";
    /**
     * Same string as realDataUrl; useServer moves both, so they stay equal.
     */
    public static String realDataAltUrl = baseUrl + "S3Program/test/fsu_getRealData.do?fsuId=";
    public static String soTypeNameUrl = baseUrl + "S3Program/data/config_getSoTypeName.do";
    public static String confirmUserUrl = baseUrl + "S3Program/data/config_getConfirmUser.do";
    public static String positionFsuUrl = baseUrl + "S3Program/data/fsu_findPositionFsuOrArea.do";
    /**
     * The fsuId is fixed inside the string rather than appended by the caller, here and in the
     * upload URL below.
     */
    public static String downloadXmlUrl = baseUrl + "S3Program/data/file_downloadXMLFile.do?fsuId=20000000990000";
    public static String uploadFileUrl = baseUrl + "S3Program/data/file_uploadfileByphone.do?fsuId=20000000990000";
    public static String createXmlUrl = baseUrl + "S3Program/data/file_createXml.do";
    public static String downloadRarUrl = baseUrl + "S3Program/data/file_downloadRar.do?fileName=";
    public static String checkFileUrl = baseUrl + "S3Program/data/file_checkfile.do";
    public static String soInfoByFsuUrl = baseUrl + "S3Program/data/so_getSoInfoByFsuId.do";

    /**
     * Plain codes, not URLs, so useServer leaves them alone.
     */
    public static String wifiType = "PT_WIFI";
    public static String defaultCode = "123456789";

    // FSU WebService 地址
    public static String fallbackHost = "192.168.255.241";
    public static String fallbackPort = "8080";
    public static String fallbackBaseUrl = "http://" + fallbackHost + ":" + fallbackPort + "/";
    /**
     * These service URLs are not built on baseUrl, so useServer does not change them.
     */
    public static String towerServiceUrl = "http://FSUService.chinatowercom.com";
    public static String mobileServiceUrl = "http://FSUService.chinamobile.com";
    /**
     * Same string as mobileServiceUrl.
     */
    public static String mobileServiceAltUrl = "http://FSUService.chinamobile.com";
    /**
     * Built from fallbackBaseUrl at class load; changing fallbackHost or fallbackPort afterwards
     * does not alter it, and useServer moves it only when the current base equals fallbackBaseUrl.
     */
    public static String wsdlUrl = fallbackBaseUrl + "services/FSUService?wsdl";
    public static String invokeMethod = "invoke";

    public static String updateWorkStateUrl = baseUrl + "S3Program/data/fsu_updFSUWorkStateByfsuId.do";
    public static String readConfigIpUrl = baseUrl + "S3Program/data/file_readConfigIP.do";

    // FSU 配置相关
    public static String listSmUrl = baseUrl + "S3Program/data/fsuConfig_listSm.do?soType=";
    public static String listSpUrl = baseUrl + "S3Program/data/fsuConfig_listSp.do?soType=";
    public static String listAioUrl = baseUrl + "S3Program/data/fsuConfig_listAio.do?attrib=";
    public static String addFsuByTempletUrl = baseUrl + "S3Program/data/fsuConfig_addFsuByTemplet.do";
    public static String addTempletFsuUrl = baseUrl + "S3Program/data/fsuConfig_addTempletFsuByData.do";
    public static String getTFsuUrl = baseUrl + "S3Program/data/fsuConfig_getTFsu.do";
    public static String pageFsuTempletUrl = baseUrl + "S3Program/data/fsuConfig_pageFsuTemplet.do";
    public static String addFsuByTypeUrl = baseUrl + "S3Program/data/fsuConfig_addFsuByfsuType.do";
    public static String getTFsuFromTempletUrl = baseUrl + "S3Program/data/fsuConfig_getTFsuFromTemplet.do";
    public static String deleteTempletFsuUrl = baseUrl + "S3Program/data/fsuConfig_deleteTempletFsuByFsuType.do";
    public static String downloadFsuDbUrl = baseUrl + "S3Program/data/fsuConfig_downloadFSUDB.do?fsuId=";
    public static String findExitAreaTreeUrl = baseUrl + "ams/station/findExitAreaTree";
    /**
     * The dictionary id is fixed in the string.
     */
    public static String dictMainKeyUrl = baseUrl + "ams/sotype/getDictMainKey?dictId=12";

    // 图片上传
    public static String uploadPicUrl = baseUrl + "DH10/test/whypic_disposeMultipartEntityUp.do";
    /**
     * Ends in "?", so the caller appends the whole query string.
     */
    public static String findVideoUrl = baseUrl + "S3Program/data/fsu_findVideo.do?";

    // S3 Config
    public static String bindDicDataUrl = baseUrl + "S3Program/data/s3config_getBindDicDataInfo.do?DicId=2";
    public static String factoryInfoListUrl = baseUrl + "S3Program/data/s3config_getFindFactoryInfoList.do";
    public static String fsuIdByFactoryUrl = baseUrl + "S3Program/data/s3config_getFSUID.do?factoryid=";
    public static String addConfigDataUrl = baseUrl + "S3Program/data/s3config_addConfigData.do";
    public static String soSensorByFsuUrl = baseUrl + "S3Program/data/fsuConfig_getSoSensorByFSU.do?fsuId=";
    public static String nodeFsuInfoUrl = baseUrl + "S3Program/data/s3config_getNodeFSUInfo.do?fsuId=";
    public static String nodeListUrl = baseUrl + "S3Program/data/s3config_getNodeListByFsuId.do?fsuId=";

    // Web 相关
    public static String webLoginUrl = baseUrl + "S3Web/omm/user/LoginCheck_getLogin.action";
    public static String scenePageUrl = baseUrl + "S3Web/omm/elect/SceneAction_getScenePageForScene.action";
    public static String sumResultsUrl = baseUrl + "S3Web/omm/elect/ResultAction_getSumResults.action";
    public static String resultsListUrl = baseUrl + "S3Web/omm/elect/ResultAction_getResultsList.action";
    public static String yearOnYearUrl = baseUrl + "S3Web/omm/elect/ResultAction_getYearOnYear.action";
    public static String resultPageUrl = baseUrl + "S3Web/omm/elect/ResultAction_getResultPage.action";
    public static String recordPageUrl = baseUrl + "S3Web/omm/elect/RecordAction_getRecordPage.action";
    public static String equipmentsPageUrl = baseUrl + "S3Web/omm/elect/EquipmentAction_getEquipmentsListPage.action";

    // 门禁(EG)相关
    public static String egLoginUrl = baseUrl + "S3EG/test/login_checkLoginByPhone.action";
    public static String areaInfoUrl = baseUrl + "S3EG/data/area_getAreaInfoById.do";
    public static String egSoStatusUrl = baseUrl + "S3EG/test/egSo_getEntranceGuardSoStatusList.do";
    public static String egSendOpenDoorUrl = baseUrl + "S3EG/test/egSo_sendOpenDoorOrderByPhone.do";

    /**
     * Integer settings; useServer rewrites only strings and leaves these unchanged.
     */
    public static int retryCount = 1;
    public static int pageSize = 1;
    public static int maxThreads = 1;

    /**
     * Points the app at the server kept by the server screen (AllocationActivity): every URL
     * that is built on baseUrl is moved onto the new address.
     */
    public static void useServer(String host, String port) {
        // The old base must be read before baseUrl is reassigned, because the loop matches and
        // cuts every URL by this prefix.
        String oldBase = baseUrl;
        primaryHost = host;
        primaryPort = port;
        // The server id is the host with its dots removed, so a host of four dotted groups becomes
        // those digits run together; the default id follows the same rule from the default host.
        primaryServerId = host.replace(".", "");
        // The new base has the same shape as the old one and ends in a slash, so a suffix cut
        // after the old base joins on without a doubled or lost separator.
        baseUrl = "http://" + host + ":" + port + "/";
        // getFields returns the public fields, which here are all static; each one is checked in
        // turn.
        for (Field field : ApiConfig.class.getFields()) {
            try {
                // A null target reads the static value.
                Object url = field.get(null);
                // Only strings beginning with the old base are rewritten, so hosts, ports, codes
                // and the service URLs not built on the base fail the test. baseUrl was already
                // replaced, so it matches only when the new base equals the old one, and rewriting
                // it then gives the same string.
                if (Modifier.isStatic(field.getModifiers()) && url instanceof String
                        && ((String) url).startsWith(oldBase)) {
                    // Example: loginUrl is the old base plus
                    // "S3Program/data/login_checkLoginByPhone.action"; the old base's length is
                    // cut off and that same path is joined to the new base.
                    field.set(null, baseUrl + ((String) url).substring(oldBase.length()));
                }
            } catch (IllegalAccessException e) {
                // An access failure on one field is printed and the loop goes on, so the other
                // URLs still move.
                e.printStackTrace();
            }
        }
    }
}
