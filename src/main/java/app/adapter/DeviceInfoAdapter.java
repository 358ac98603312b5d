/*
 * Binds LockInfo entries to rows of the layout given at construction, filling eight text fields
 * from each entry and shortening long sensor names.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;
import app.model.LockInfo;

import java.util.List;

public class DeviceInfoAdapter extends ArrayAdapter<LockInfo> {

	private int layoutResId;

	public DeviceInfoAdapter(Context context, int textViewResourceId,
			List<LockInfo> objects) {
		super(context, textViewResourceId, objects);
		// The same id is handed to ArrayAdapter and kept here for inflating, so the layout must
		// contain every view id the holder looks up.
		this.layoutResId = textViewResourceId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LockInfo item = getItem(position);
		DeviceViewHolder holder;

		// Views are looked up only when a row is inflated; reused rows take them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					layoutResId, null);
			holder = new DeviceViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.jkd_name);
			holder.id = (TextView) convertView.findViewById(R.id.jkd_id);
			holder.number = (TextView) convertView.findViewById(R.id.jkd_bh);
			holder.signalType = (TextView) convertView.findViewById(R.id.xhlx);
			holder.measuredValue = (TextView) convertView.findViewById(R.id.scz);
			holder.settingValue = (TextView) convertView.findViewById(R.id.szz);
			holder.alarmLevel = (TextView) convertView.findViewById(R.id.gjddj);
			holder.recordTime = (TextView) convertView.findViewById(R.id.jlsj);
			convertView.setTag(holder);

		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		String devicename=item.getSensorName();
		// Names over 15 characters keep their first 14 plus "...". A 20-character name shows as 17
		// characters, while a 15-character name shows whole.
		if(devicename.length()>15){
			holder.name.setText(devicename.substring(0,14)+"...");
		}else{
		    holder.name.setText(devicename);}
		holder.id.setText(item.getSensorId());
		holder.number.setText(item.getNumber());
		holder.signalType.setText(item.getSignalType());
		holder.measuredValue.setText(item.getMeasuredValue());
		holder.settingValue.setText(item.getSetupValue());
		holder.alarmLevel.setText(item.getStatus());
		holder.recordTime.setText(item.getTime());
		return convertView;
	}

	class DeviceViewHolder {
		TextView name, id, number, signalType, measuredValue, settingValue, alarmLevel, recordTime;
	}
}
