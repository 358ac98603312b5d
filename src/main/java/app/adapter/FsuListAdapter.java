/*
 * Binds DeviceInfo records to devicelistview_item rows, recycling them through a ViewHolder stored
 * in the tag; setData must supply the list and context before getView or getCount runs.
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

import app.model.DeviceInfo;

/**
 * Rows showing each device's name from getFsuName() and room name from getRoomName().
 */
public class FsuListAdapter extends BaseAdapter {
	private List<DeviceInfo> list;
	private Context context;

	public void setData(Context context, List<DeviceInfo> list) {
		this.list = list;
		this.context = context;
	}

	class ViewHolder {
		TextView fsuName, roomName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			// Passing parent with attachToRoot false lets the row take layout params from the list
			// without being added to it; the list attaches the row itself.
			view = LayoutInflater.from(context).inflate(
					R.layout.devicelistview_item, parent, false);
			holder = new ViewHolder();
			holder.fsuName = (TextView) view.findViewById(R.id.fsuname);
			holder.roomName = (TextView) view.findViewById(R.id.fsu_roomname);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.fsuName.setText(list.get(position).getFsuName());
		holder.roomName.setText(list.get(position).getRoomName());
		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DeviceInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
