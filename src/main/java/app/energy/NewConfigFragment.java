/*
 * Lists the devices stored locally for one FSU and uploads them, with their sensor data, as one
 * JSON configuration. loadSoList reads sotable rows whose RoomId equals the FSU id and binds them
 * to the list. The add button opens AddSoDialog with a Handler that reloads the list. The commit
 * button calls submitConfig, which reads the same rows plus matching sensortable rows, builds the
 * JSON tree and hands it to uploadConfig. A code 1 reply reloads the list; any other code, a parse
 * error or a network failure shows an error prompt.
 */
package app.energy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.AddSoDialog;

import app.adapter.ConfigAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import com.loopj.android.http.RequestParams;
import app.lock.SensorDatabase;
import app.model.AlarmItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewConfigFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private TextView emptyText;
	private Button conserveButton, commitButton;
	private PromptDialog loadingDialog;
	private AddSoDialog dialog;
	private String fsuId;
	private int fsuType;
	private ListView listView;
	private ConfigAdapter adapter;
	/**
	 * Local database opened once in initViews; both loadSoList and submitConfig query it.
	 */
	private SensorDatabase dbHelper;
	private List<AlarmItem> soList;
	/**
	 * Rebuilt by each submitConfig; soArray becomes the soList array inside rootObject.
	 */
	private JSONArray soArray;
	private JSONObject rootObject;

	private void initViews() {
		dbHelper = new SensorDatabase(getActivity());
		loadingDialog = new PromptDialog(getActivity());
		// Prompts can be cancelled, use a corner radius of 3 and stay for 2000 ms.
		loadingDialog.getConfig().setCancelable(true).setCornerRadius(3f).setDuration(2000L);
		emptyText = (TextView) rootView.findViewById(R.id.txt_nochat);
		conserveButton = (Button) rootView.findViewById(R.id.conserve_btn);
		commitButton = (Button) rootView.findViewById(R.id.commit_btn);
		listView = (ListView) rootView.findViewById(R.id.listview);
		conserveButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.newconfiguerfragment, null);
		initViews();
		Intent intent = getActivity().getIntent();
		// Read with the lowercase "fsuid" key; it filters sotable by RoomId and is sent as fsuId
		// in the upload.
		fsuId = intent.getStringExtra("fsuid");
		// Bundle.getInt gives 0 when the extra is missing.
		fsuType = intent.getExtras().getInt("fsuType");
		loadSoList();
		return rootView;
	}
	
	private void loadSoList() {
		// A new list and adapter are made on each call, so a reload replaces the shown data and
		// the list that the click listener reads.
		soList = new ArrayList<AlarmItem>();
		Cursor cursor = null;
		cursor = dbHelper.query("select * from sotable  where RoomId = ?", new String[] { fsuId });
		AlarmItem alarminfo;
		String soName, productor, roomName, time, roomId;
		int soType;
		while (cursor.moveToNext()) {
			// 设备名称
			soName = cursor.getString(cursor.getColumnIndex("SoName"));
			// 厂家
			productor = cursor.getString(cursor.getColumnIndex("Productor"));
			roomName = cursor.getString(cursor.getColumnIndex("RoomName"));
			time = cursor.getString(cursor.getColumnIndex("BeginRunTime"));
			roomId = cursor.getString(cursor.getColumnIndex("RoomID"));
			soType = cursor.getInt(cursor.getColumnIndex("SoType"));
			alarminfo = new AlarmItem();
			// 设备名称
			alarminfo.setSoName(soName);
			// 厂家
			alarminfo.setProductor(productor);
			alarminfo.setRoomName(roomName);
			alarminfo.setBeginRunTime(time);
			alarminfo.setSoType(soType);
			alarminfo.setRoomId(roomId);
			soList.add(alarminfo);
		}
		// The empty hint shows only when the query matched no rows.
		if (soList != null && soList.size() > 0) {
			emptyText.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.VISIBLE);
		}
		cursor.close();
		// Built after the cursor is closed; the AlarmItems already hold the values read from it.
		adapter = new ConfigAdapter(soList, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					AlarmItem info = soList.get(position);
					info.getSoName();
					info.getProductor();
					info.getRoomName();
					info.getBeginRunTime();
					info.getSoType();
					info.getRoomId();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void uploadConfig(JSONObject fsuObject) {
		try {
			RequestParams params = new RequestParams();
			// The server gets the FSU id and the whole configuration as one JSON string in the
			// fsuJson field.
			params.put("fsuId", fsuId);
			params.put("fsuJson", fsuObject.toString());
			ApiClient.sendRequest(ApiConfig.addFsuByTempletUrl, params, new HttpCallback() {
				@Override
				public void onStart() {
					super.onStart();
					loadingDialog.showLoadingMessage("正在上传配置...");
				}
				@Override
				public void onSuccess(String response) {
					// An empty body changes nothing, so the loading message is not replaced by a
					// result.
					if (null != response && response.length() != 0) {
						System.out.println("数据请求成功" + response);
						try {
							JSONObject jsonobj = new JSONObject(response);
							int status = jsonobj.getInt("code");
							if (status == 1) {
								loadingDialog.showSuccess("上传成功！");
								// Reloads from the database so the list reflects the stored rows
								// after a good upload.
								loadSoList();
							} else {
								loadingDialog.showError("上传失败！");
							}
						} catch (Exception exx) {
							exx.printStackTrace();
							loadingDialog.showError("上传失败！");
						}
					}
				}
				@Override
				public void onFailure(Throwable error) {
					loadingDialog.showError("上传失败！");
				}
			});
		} catch (Exception exx) {
			exx.printStackTrace();
		}
	}
	
	private void submitConfig() {
		soArray = new JSONArray();
		rootObject = new JSONObject();
		Cursor cursor = null;
		// Same query as loadSoList, so the upload covers the rows the list shows after its last
		// load.
		cursor = dbHelper.query("select * from sotable  where RoomId = ?", new String[] { fsuId });
		String soName;
		int soType, soSubType, deviceCode, prot;
		while (cursor.moveToNext()) {
			soName = cursor.getString(cursor.getColumnIndex("SoName"));
			soType = cursor.getInt(cursor.getColumnIndex("SoType"));
			soSubType = cursor.getInt(cursor.getColumnIndex("SoSubType"));
			deviceCode = cursor.getInt(cursor.getColumnIndex("DeviceCode"));
			prot = cursor.getInt(cursor.getColumnIndex("Res1"));
			try {
				JSONObject so = new JSONObject();
				so.put("roomId", "");
				so.put("roomName", "");
				so.put("address", "");
				so.put("soName", soName);
				// SoType 17 is sent as an empty string; every other type is sent as its number.
				if (soType == 17) {
					so.put("sotype", "");
				} else {
					so.put("sotype", soType);
				}
				so.put("sosubType", soSubType);
				so.put("smtypeCode", deviceCode);
				so.put("portID", prot);
				JSONArray sensorList = new JSONArray();
				// Sensors are matched by StandardID equal to the FSU id and DataModify equal to
				// the device name, so two devices with the same name get the same sensor rows.
				Cursor ss = dbHelper.query("select * from sensortable  where StandardID = ? and DataModify = ?", new String[] { fsuId, soName });
				String desc;
				while (ss.moveToNext()) {
					desc = ss.getString(ss.getColumnIndex("DataDesc"));
					try {
						// Each DataDesc value holds one JSON object as text; a row that does not
						// parse is logged and left out of spList.
						JSONObject detailInfo = new JSONObject(desc);
						sensorList.put(detailInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ss.close();
				so.put("spList", sensorList);
				soArray.put(so);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			rootObject.put("fsuId", fsuId);
			rootObject.put("siteId", "");
			rootObject.put("siteName", "");
			rootObject.put("ip", "");
			rootObject.put("fsuType", fsuType);
			rootObject.put("soList", soArray);
			// The upload starts even when soArray is empty, sending an FSU with no devices. The
			// reply arrives later through the callback, after the cursor below is closed.
			uploadConfig(rootObject);
		} catch (Exception ex) {
		}
		cursor.close();

	};

	/**
	 * AddSoDialog gets this handler; message codes 123456 and 654321 both reload the list from the
	 * database, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123456: {
				loadSoList();
				break;
			}
			case 654321: {
				loadSoList();
				break;
			}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conserve_btn:
			dialog = new AddSoDialog(getActivity(), handler, fsuId);
			dialog.show();
			break;
		case R.id.commit_btn:
			submitConfig();
			break;
		default:
			break;
		}
		// Every click is also passed on to BaseFragment.onClick.
		super.onClick(v);
	}
}
