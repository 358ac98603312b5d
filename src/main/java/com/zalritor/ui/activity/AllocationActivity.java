/*
 * Lets the user enter a server host and port, and from them rebuilds the base address and every
 * endpoint address held in the shared static ApiConfig. initViews pre-fills both fields from
 * ApiConfig's current primary host and port. onResume then overwrites them with the pair saved by
 * the last successful save, if one exists. Tapping the save button checks that neither field is
 * blank, rewrites all the ApiConfig fields, stores the pair in preferences, opens LoginActivity
 * and closes this screen. Because the endpoint strings are built once here by concatenation, any
 * code that reads them later sees only the host and port from the last save.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.api.ApiConfig;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.StringUtils;

/**
 * Screen for choosing the server; it is also its own click listener, and the only click it handles
 * is the save button.
 */
public class AllocationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Input fields for the host and the port; both are filled in by initViews and may be
	 * overwritten in onResume.
	 */
	private EditText ipEdit;
	private EditText portEdit;

	/**
	 * Trimmed copies of the field text, taken each time save is tapped; they are then written to
	 * ApiConfig and to preferences.
	 */
	private String ip;
	private String port;

	private Button conservationButton;

	/**
	 * Must run after setContentView, because findViewById returns views only from the layout
	 * already set. The ApiConfig values shown here are only defaults, since onResume runs after
	 * onCreate and can replace them.
	 */
	private void initViews() {
		ipEdit = (EditText) findViewById(R.id.allocation_edittext);
		portEdit = (EditText) findViewById(R.id.allocation_edit);

		// The phone keyboard shows digits and dots, which suits both an IPv4 host and a numeric
		// port.
		ipEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		portEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		ipEdit.setText(ApiConfig.primaryHost);
		portEdit.setText(ApiConfig.primaryPort);

		conservationButton = (Button) findViewById(R.id.conservation_btn);

		// A click on the button is routed to onClick below, which uses the view id to pick the
		// branch.
		conservationButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conservation_btn:
			// Trimming means an entry made only of spaces counts as empty in the check below.
			ip = ipEdit.getText().toString().trim();
			port = portEdit.getText().toString().trim();

			// Both values must be non-empty. Otherwise only the toast is shown and ApiConfig,
			// preferences and the current screen all stay as they were.
			if (!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(port)) {
				// Whatever useServer does, the lines below then assign the host, the port and
				// every derived URL directly, so their values are the ones that remain.
				ApiConfig.useServer(ip, port);
				ApiConfig.primaryHost = ip;
				ApiConfig.primaryPort = port;
				// The server id is the host with every dot removed; for example, a host "a.b.c"
				// gives "abc".
				ApiConfig.primaryServerId = ApiConfig.primaryHost.replace(".",
						"");
				ApiConfig.baseUrl = "http://" + ApiConfig.primaryHost + ":"
						+ ApiConfig.primaryPort + "/";
				// Each endpoint is a fixed copy of the base URL plus a path, made once. A later
				// change to baseUrl alone does not reach these strings unless this whole block
				// runs again.
				ApiConfig.loginUrl = ApiConfig.baseUrl
						+ "S3Program/data/login_checkLoginByPhone.action";
				ApiConfig.cityListUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appArea_findAllCity.action";
				// Addresses that end in "parameter=" leave the value open, so whoever uses them
				// must append it to the string.
				ApiConfig.areaByCodeUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appArea_findAllAreaByLsccode.action?lsccode=";
				ApiConfig.siteByAreaUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appArea_getAllSiteByAreaId.action?lsccode=";
				ApiConfig.soTableUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appArea_getAllSoTable.action?lsccode=";
				ApiConfig.taskByPhoneUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/TaskByPhoneAction_getTaskByPhone.action";
				ApiConfig.lockSetByTaskUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/TaskByPhoneAction_getLockSetByTaskId.action";
				ApiConfig.validLockSetUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/TaskByPhoneAction_getValidLockSetByUserId.action";
				ApiConfig.validEKeyTaskUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/ElectronicKeyAction_getValidEKeyTaskByUserId.action";
				ApiConfig.ekeyLocksetUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/ElectronicKeyAction_getEkeyLocksetByTask.action";
				ApiConfig.saveUnlockDataUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockData.action";
				ApiConfig.lockSetByIdUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/why/whylockSet_FindLockSetByPhone.action?id=";
				ApiConfig.syncRecordUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/why/whyDataRecord_synchronizeWithPhone.action";
				ApiConfig.saveTaskUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/TaskByPhoneAction_saveTaskByPhone.action";
				ApiConfig.lockSetPageUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/LocketSetAction_getLockSetByPageAndInfo.action";
				ApiConfig.ekeyPageUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/data/ElectronicKeyAction_getEKeyByPageAndInfo.action";
				ApiConfig.saveUnlockByPhoneUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action";
				ApiConfig.switchControlUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appSwitch_switchControlByApp.action?lscCode=";
				ApiConfig.alarmDataUrl = ApiConfig.baseUrl
						+ "S3Program/test/alarmdata_getAlarmData.do?page=";
				ApiConfig.hisAlarmDataUrl = ApiConfig.baseUrl
						+ "S3Program/test/alarmdata_getHisAlarmData.do?page=";
				ApiConfig.soTableByParamUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appSo_getSoTableByParam.action?memberId=";
				ApiConfig.soObjectDataUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appSo_getSoObjectDataByParam.action?memberId=";
				ApiConfig.realDataPageUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appSo_getRealDataByParamPage.action?lscCode=";
				ApiConfig.switchControlAppUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/switch_switchControlByApp.action?lscCode=";
				ApiConfig.scanControlUrl = ApiConfig.baseUrl
						+ "BlueToothEntranceGuard/app/appSwitch_scanControlByApp.action?imei=";
				ApiConfig.fsuTreeUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsu_getFSUTreeById.do?type=";
				ApiConfig.suListUrl = ApiConfig.baseUrl
						+ "S3/app/appSu_getListById.action?type=";
				ApiConfig.saveEventListUrl = ApiConfig.baseUrl
						+ "S3/app/appEventList_saveEventList.action";
				ApiConfig.saveEventTaskUrl = ApiConfig.baseUrl
						+ "S3/data/eventList_saveEventAndTask.action";
				ApiConfig.modifyTaskUrl = ApiConfig.baseUrl
						+ "S3/data/task_modifyTask.action";
				ApiConfig.saveNetInApplyUrl = ApiConfig.baseUrl
						+ "S3/app/fsuNetInApply_saveFsuNetInApply.action";
				ApiConfig.updateTaskStateUrl = ApiConfig.baseUrl
						+ "S3/app/appTask_updTaskHandleState.action?taskId=";
				ApiConfig.pageTaskUrl = ApiConfig.baseUrl
						+ "S3/app/appTask_pageTask.action";
				// Unlike most entries, this one carries a complete query, with fixed page and rows
				// values.
				ApiConfig.deployPdListUrl = ApiConfig.baseUrl
						+ "S3/test/activitiDeploy_findDepPDListPage.do?page=1&rows=10";
				ApiConfig.startProcessUrl = ApiConfig.baseUrl
						+ "S3/test/activiti_AppstartProcessInstance.do?processKey=";
				ApiConfig.taskInfoUrl = ApiConfig.baseUrl
						+ "S3/app/appTask_getTaskInfoById.action";
				ApiConfig.fsuConfigUrl = ApiConfig.baseUrl
						+ "S3/test/fsu_getFSUConfig.do?fsuId=";
				ApiConfig.listLockByFsuUrl = ApiConfig.baseUrl
						+ "S3/apps/lock_listLockByFsuId.do?fsuId=";
				ApiConfig.alarmSensorByFsuUrl = ApiConfig.baseUrl
						+ "S3/data/sensorTable_listAlarmSensorByCheckFsuId.do?fsuId=";
				ApiConfig.sensorByFsuUrl = ApiConfig.baseUrl
						+ "S3/data/sensorTable_listSensorByCheckFsuId.do?fsuId=";
				ApiConfig.checkFsuDataUrl = ApiConfig.baseUrl
						+ "S3/test/fsu_checkData.do?fsuId=";
				ApiConfig.fsuTreeAppUrl = ApiConfig.baseUrl
						+ "S3/app/appFsu_getFSUTreeById.action?type=";
				ApiConfig.updateFsuStatusUrl = ApiConfig.baseUrl
						+ "S3/app/appFsu_updFsustatustable.do?fsuId=";
				ApiConfig.saveFsuAuditUrl = ApiConfig.baseUrl
						+ "S3/data/fsuAudit_saveFsuAudit.do";
				ApiConfig.scanFsuInfoUrl = ApiConfig.baseUrl
						+ "S3/app/appFsu_getScanFsuInfo.do?fsuId=";
				ApiConfig.saveLockUrl = ApiConfig.baseUrl
						+ "S3/apps/lock_saveLock.action";
				ApiConfig.validFsuUrl = ApiConfig.baseUrl
						+ "S3/app/appFsu_getValidFSU.action?longitude=";
				// This assignment and the others that do not use baseUrl (the Wi-Fi type, the
				// default code and the fallback pair) set the same constants on every save,
				// whatever was entered.
				ApiConfig.appVersion = "1.2.8";
				ApiConfig.sendOpenDoorUrl = ApiConfig.baseUrl
						+ "S3EG/test/egSo_sendOpenDoorOrder.do?fsuId=";
				ApiConfig.realDataUrl = ApiConfig.baseUrl
						+ "S3Program/test/fsu_getRealData.do?fsuId=";
				ApiConfig.realDataAltUrl = ApiConfig.baseUrl
						+ "S3Program/test/fsu_getRealData.do?fsuId=";
				ApiConfig.soTypeNameUrl = ApiConfig.baseUrl
						+ "S3Program/data/config_getSoTypeName.do";
				ApiConfig.confirmUserUrl = ApiConfig.baseUrl
						+ "S3Program/data/config_getConfirmUser.do";
				ApiConfig.positionFsuUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsu_findPositionFsuOrArea.do";
				// The query value on this entry and the next is fixed in the string, not taken
				// from the input.
				ApiConfig.downloadXmlUrl = ApiConfig.baseUrl
						+ "S3Program/data/file_downloadXMLFile.do?fsuId=20000000990000";
				ApiConfig.uploadFileUrl = ApiConfig.baseUrl
						+ "S3Program/data/file_uploadfileByphone.do?fsuId=20000000990000";
				ApiConfig.createXmlUrl = ApiConfig.baseUrl
						+ "S3Program/data/file_createXml.do";
				ApiConfig.downloadRarUrl = ApiConfig.baseUrl
						+ "S3Program/data/file_downloadRar.do?fileName=";
				ApiConfig.checkFileUrl = ApiConfig.baseUrl
						+ "S3Program/data/file_checkfile.do";
				ApiConfig.soInfoByFsuUrl = ApiConfig.baseUrl
						+ "S3Program/data/so_getSoInfoByFsuId.do";
				ApiConfig.wifiType = "PT_WIFI";
				ApiConfig.defaultCode = "123456789";
				// The fallback host and port are constants, not the values the user typed.
				ApiConfig.fallbackHost = "192.168.1.50";
				ApiConfig.fallbackPort = "8080";
				ApiConfig.fallbackBaseUrl = (new StringBuilder("http://"))
						.append(ApiConfig.fallbackHost).append(":")
						.append(ApiConfig.fallbackPort).append("/").toString();
				ApiConfig.updateWorkStateUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsu_updFSUWorkStateByfsuId.do";
				ApiConfig.readConfigIpUrl = ApiConfig.baseUrl
						+ "S3Program/data/file_readConfigIP.do";
				ApiConfig.listSmUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_listSm.do?soType=";
				ApiConfig.listSpUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_listSp.do?soType=";
				ApiConfig.listAioUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_listAio.do?attrib=";
				ApiConfig.addFsuByTempletUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_addFsuByTemplet.do";
				ApiConfig.addTempletFsuUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_addTempletFsuByData.do";
				ApiConfig.getTFsuUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_getTFsu.do";
				ApiConfig.pageFsuTempletUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_pageFsuTemplet.do";
				ApiConfig.addFsuByTypeUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_addFsuByfsuType.do";
				ApiConfig.getTFsuFromTempletUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_getTFsuFromTemplet.do";
				ApiConfig.deleteTempletFsuUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_deleteTempletFsuByFsuType.do";
				ApiConfig.downloadFsuDbUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_downloadFSUDB.do?fsuId=";
				ApiConfig.findExitAreaTreeUrl = ApiConfig.baseUrl
						+ "ams/station/findExitAreaTree";
				ApiConfig.dictMainKeyUrl = ApiConfig.baseUrl
						+ "ams/sotype/getDictMainKey?dictId=12";
				// The "DH10" segment is joined separately, so the result is the base URL followed
				// by "DH10/test/...".
				ApiConfig.uploadPicUrl = ApiConfig.baseUrl + "DH10"
						+ "/test/whypic_disposeMultipartEntityUp.do";
				// This address ends right after "?", so the whole query string has to be appended.
				ApiConfig.findVideoUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsu_findVideo.do?";
				ApiConfig.bindDicDataUrl = ApiConfig.baseUrl
						+ "S3Program/data/s3config_getBindDicDataInfo.do?DicId=2";
				ApiConfig.factoryInfoListUrl = ApiConfig.baseUrl
						+ "S3Program/data/s3config_getFindFactoryInfoList.do";
				ApiConfig.fsuIdByFactoryUrl = ApiConfig.baseUrl
						+ "S3Program/data/s3config_getFSUID.do?factoryid=";
				ApiConfig.addConfigDataUrl = ApiConfig.baseUrl
						+ "S3Program/data/s3config_addConfigData.do";
				ApiConfig.soSensorByFsuUrl = ApiConfig.baseUrl
						+ "S3Program/data/fsuConfig_getSoSensorByFSU.do?fsuId=";
				ApiConfig.nodeFsuInfoUrl = ApiConfig.baseUrl
						+ "S3Program/data/s3config_getNodeFSUInfo.do?fsuId=";
				ApiConfig.nodeListUrl = ApiConfig.baseUrl
						+ "S3Program/data/s3config_getNodeListByFsuId.do?fsuId=";
				ApiConfig.webLoginUrl = ApiConfig.baseUrl
						+ "S3Web/omm/user/LoginCheck_getLogin.action";
				ApiConfig.scenePageUrl = ApiConfig.baseUrl
						+ "S3Web/omm/elect/SceneAction_getScenePageForScene.action";
				ApiConfig.sumResultsUrl = ApiConfig.baseUrl
						+ "S3Web/omm/elect/ResultAction_getSumResults.action";
				ApiConfig.resultsListUrl = ApiConfig.baseUrl
						+ "S3Web/omm/elect/ResultAction_getResultsList.action";
				ApiConfig.yearOnYearUrl = ApiConfig.baseUrl
						+ "S3Web/omm/elect/ResultAction_getYearOnYear.action";
				ApiConfig.resultPageUrl = ApiConfig.baseUrl
						+ "S3Web/omm/elect/ResultAction_getResultPage.action";
				ApiConfig.recordPageUrl = ApiConfig.baseUrl
						+ "S3Web/omm/elect/ResultAction_getRecordPage.action";

				// The mirror base URL is rebuilt from the new primary host and port, so it equals
				// baseUrl after every save.
				ApiConfig.mirrorBaseUrl = "http://" + ApiConfig.primaryHost
						+ ":" + ApiConfig.primaryPort + "/";
				// LoginActivity is started first. The preferences are written next, and finish()
				// removes this screen, so pressing back from login does not return here.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// These two keys are the ones onResume reads, so the next visit pre-fills the pair
				// that was saved last.
				PrefsUtils.putString(this, "allocation_ip", ip);
				PrefsUtils.putString(this, "allocation_ports", port);
				finish();
			} else {
				// The toast tells the user that the IP address and the port must not be empty.
				Toast.makeText(this, "IP地址和端口内容不能为空！！！",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * The layout must be set before initViews, because initViews looks up its views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allocation_activity);
		initViews();
	}

	@Override
	protected void onResume() {
		// The saved pair replaces the fields only when both values are non-empty. If only one was
		// saved, the ApiConfig defaults set in initViews stay.
		String allocationIp = PrefsUtils.getString(this,
				"allocation_ip");
		String allocationport = PrefsUtils.getString(this,
				"allocation_ports");
		if (!StringUtils.isEmpty(allocationIp)
				&& !StringUtils.isEmpty(allocationport)) {
			ipEdit.setText(allocationIp);
			portEdit.setText(allocationport);
		}
		// The fields are filled before super.onResume, but only view text changes, so the order
		// has no effect on the values shown.
		super.onResume();
	}

}
