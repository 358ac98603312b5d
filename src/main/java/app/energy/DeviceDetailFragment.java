/*
 * Loads the object data records for one FSU and lists them. onCreateView calls initViews, then
 * loadDevices. loadDevices reads "socode" and "fsuid" from the host activity's intent, shows a
 * loading dialog and queues a Volley JsonObjectRequest through RequestManager. successListener
 * dismisses the dialog, parses "info" into LockInfo items and installs a new DeviceValueAdapter.
 * errorListener only dismisses the dialog, so the list stays as it was.
 */
package app.energy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DeviceValueAdapter;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.model.LockInfo;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceDetailFragment extends BaseFragment implements View.OnClickListener
{
	private View rootView;
	private ListView listView;
	private String soCode;
	private String fsuId;
	private List<LockInfo > devices;
	private DeviceValueAdapter deviceAdapter;
	private void initViews()
	{
		listView = (ListView) rootView.findViewById(R.id.devicedetalist);
		devices = new ArrayList<LockInfo>();
	}


	private void loadDevices() {

		DialogUtils2.showLoading(getActivity(), "正在加载...");
		// Both ids come from the host activity's intent, not from fragment arguments, so that
		// activity must be started with these extras.
		soCode = getActivity().getIntent().getStringExtra("socode");
		fsuId = getActivity().getIntent().getStringExtra("fsuid");
		Map<String, String> params = new HashMap<String, String>();
		params.put("fsuId", fsuId);
		params.put("soCode", soCode);
		String soObjectDataUrl = ApiConfig.baseUrl + "S3Program/data/so_getSoObjectDataByParam.do";
		JsonObjectRequest objectRequest = new JsonObjectRequest(soObjectDataUrl, successListener, errorListener, params);
		// The fragment itself is passed along with the request as the second argument to
		// addToQueue.
		RequestManager.getInstance().addToQueue(objectRequest, this);
	}


	Response.ErrorListener errorListener = new Response.ErrorListener() {
	 @Override
	     public void onErrorResponse(VolleyError error) {
		    DialogUtils2.dismiss(getActivity());
	    }
	};

  Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

	 @Override
	 public void onResponse(JSONObject response) {
			Log.d("qs",response.toString()+"");
            // Clears before parsing, so a repeated response replaces the list instead of
            // duplicating it.
            devices.clear();
		 DialogUtils2.dismiss(getActivity());

		 try {
			 // "info" is a JSON string that holds the array, so it is parsed a second time.
			 String info = response.getString("info");
			 JSONArray jArray = new JSONArray(info);
			 JSONObject object = new JSONObject();
			 for (int i = 0; i < jArray.length(); i++) {
				 LockInfo lockInfo = new LockInfo();
				 object = (JSONObject) jArray.get(i);
				 String soName = object.getString("soName");
				 String deviceId = object.getString("deviceId");
				 String productor = object.getString("productor");
				 String beginRunTime = object.getString("beginRunTime");
				 // getDouble throws if latitude or longitude is missing or not numeric; the catch
				 // below then skips the adapter update, leaving the rows parsed so far in devices
				 // but not shown.
				 double latitude = object.getDouble("latitude");
				 double longitude = object.getDouble("longitude");
				 String roomName= object.getString("roomName");
				 String siteName= object.getString("siteName");
				 lockInfo.setSiteName(siteName);
				 lockInfo.setRoomName(roomName);
				 lockInfo.setSoName(soName);
				 lockInfo.setDeviceId(deviceId);
				 lockInfo.setProductor(productor);
				 lockInfo.setBeginRunTime(beginRunTime);
				 lockInfo.setLongitude(longitude);
				 lockInfo.setLatitude(latitude);
				 devices.add(lockInfo);
			 }
			 // A new adapter is built on each response instead of notifying an existing one.
			 deviceAdapter = new DeviceValueAdapter(getActivity(), devices);
			 listView.setAdapter(deviceAdapter);
		 } catch (Exception e) {
			 Log.e("qs", "Failed to parse device data", e);
		 }
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.devicedetafragment, null);
		initViews();
		loadDevices();
		return rootView;
	}

}
