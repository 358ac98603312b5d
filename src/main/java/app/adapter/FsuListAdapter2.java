/*
 * Lists DeviceInfo entries by FSU name and room name. No constructor sets the list or the context,
 * so setup must run before the list view asks for rows. setData later swaps in a new list and
 * redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;
import app.model.DeviceInfo;

import java.util.List;

public class FsuListAdapter2 extends BaseAdapter {

	private List<DeviceInfo> fsus;
	private Context context;

	public void setup(Context context, List<DeviceInfo> list) {
		this.fsus = list;
		this.context = context;

	}

	public void setData(List<DeviceInfo> list) {
		this.fsus = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FsuViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.devicelistview_item, parent, false);
			holder = new FsuViewHolder();
			holder.fsuName = (TextView) convertView.findViewById(R.id.fsuname);
			holder.roomName = (TextView) convertView
					.findViewById(R.id.fsu_roomname);
			convertView.setTag(holder);

		} else {
			holder = (FsuViewHolder) convertView.getTag();
		}

		holder.fsuName.setText(fsus.get(position).getFsuName());
		holder.roomName.setText(fsus.get(position).getRoomName());

		return convertView;
	}

	@Override
	public int getCount() {
		return fsus.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DeviceInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class FsuViewHolder {
		TextView fsuName, roomName;

	}
}
