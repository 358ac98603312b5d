/*
 * Shows LockInfo records as rows of twelve text fields, each filled from one of the record's
 * getters. The list from the constructor is kept by reference and read on every call. getView
 * reuses recycled rows through a holder in the view tag and fills all twelve fields each time, so
 * no text left over from another row survives recycling. getItem returns the record at the
 * position, or null when there is no list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.LockInfo;

public class DeviceValueAdapter extends BaseAdapter{
	
	private Context context;
	private List<LockInfo> devices;	
	
	public DeviceValueAdapter(Context context,List<LockInfo> devices) {
		super();
		this.context = context;
		this.devices = devices;
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		if (null != devices) {
			return devices.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the twelve TextViews that are looked up once per inflated row, so recycled rows skip
	 * findViewById.
	 */
	static class DeviceValueHolder{
		TextView lscNameText;
		TextView soNameText;
		TextView cityNameText;
		TextView siteNameText;
		TextView roomNameText;
		TextView deviceNameText;
		TextView resourceIdText;
		TextView factoryNameText;
		TextView runTimeText;
		TextView longitudeText;
		TextView latitudeText;
		TextView userNameText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceValueHolder holder;
		if (null == convertView) {
			holder = new DeviceValueHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.devicevalue_item, null);
			holder.lscNameText = (TextView)convertView.findViewById(R.id.lsc_name);
			holder.soNameText = (TextView)convertView.findViewById(R.id.so_name);
			holder.cityNameText = (TextView)convertView.findViewById(R.id.city_name);
			holder.siteNameText = (TextView)convertView.findViewById(R.id.site_name);
			holder.roomNameText = (TextView)convertView.findViewById(R.id.room_name);
			holder.deviceNameText = (TextView)convertView.findViewById(R.id.devicename);
			holder.resourceIdText = (TextView)convertView.findViewById(R.id.resourceid);
			holder.factoryNameText = (TextView)convertView.findViewById(R.id.factoryname);
			holder.runTimeText = (TextView)convertView.findViewById(R.id.runtime);
			holder.longitudeText = (TextView)convertView.findViewById(R.id.longitude);
			holder.latitudeText = (TextView)convertView.findViewById(R.id.latitude);
			holder.userNameText = (TextView)convertView.findViewById(R.id.username);
			convertView.setTag(holder);
		} else {
			holder = (DeviceValueHolder)convertView.getTag();
		}
		
		// Each field calls devices.get(position) again, and every call returns the same element.
		holder.lscNameText.setText(devices.get(position).getLscName());
		holder.soNameText.setText(devices.get(position).getSoName());
		holder.cityNameText.setText(devices.get(position).getCityName());
		holder.siteNameText.setText(devices.get(position).getSiteName());
		holder.roomNameText.setText(devices.get(position).getRoomName());
		holder.deviceNameText.setText(devices.get(position).getDeviceName());
		// The device id getter fills the view whose id is resourceid.
		holder.resourceIdText.setText(devices.get(position).getDeviceId());
		holder.factoryNameText.setText(devices.get(position).getProductor());
		holder.runTimeText.setText(devices.get(position).getBeginRunTime());
		// Concatenating with the empty string yields a String whatever the getter's type, so the
		// CharSequence overload of setText is used; for example, 113.5 becomes "113.5". An int
		// passed directly to setText would be taken as a resource id.
		holder.longitudeText.setText(""+devices.get(position).getLongitude());
		holder.latitudeText.setText(""+devices.get(position).getLatitude());
		holder.userNameText.setText(devices.get(position).getUserName());
		return convertView;
	}

}
