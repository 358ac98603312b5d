/*
 * Binds AlarmItem records to compact alarm_item_new rows showing the sensor name, the start time
 * and a level label with a lamp icon. setData supplies the list and context that getView and
 * getCount read, so it must be called first. Row views are recycled through a ViewHolder stored as
 * the tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.AlarmItem;

/**
 * Alarm list rows showing name, time, and a level label and lamp chosen from getAlarmLevel().
 */
public class AlarmListAdapter extends BaseAdapter {
	private List<AlarmItem> list;
	private Context context;

	public void setData(Context context, List<AlarmItem> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder from its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.alarm_item_new,
					null);
			holder = new ViewHolder();
			holder.sensorName = (TextView) view
					.findViewById(R.id.sensorname);
			holder.sensorTime = (TextView) view.findViewById(R.id.sensorstime);
			holder.alarmMessage = (TextView) view
					.findViewById(R.id.alarmmessage);
			holder.levelImage = (ImageView) view
					.findViewById(R.id.levelimageid);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.sensorName.setText(list.get(position).getSensorName());
		holder.sensorTime.setText(list.get(position).getStartTime());
		final AlarmItem item = list.get(position);
		String leviStr = item.getAlarmLevel();
		// Codes "1" to "4" are alarm grades and "255" a disconnection alarm; any other code shows
		// green "正常". getAlarmLevel() must not be null.
		if (leviStr.equals("1")) {//1,2,3,4
			holder.alarmMessage.setText("一级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmpressing));
			// Every branch sets both label and lamp with setImageResource, so a recycled row never
			// keeps an old icon; for example "2" gives "二级告警" in color_alarmimport with
			// orangelamp.
			holder.levelImage.setImageResource(R.drawable.red_lamp);
		} else if (leviStr.equals("2")) {//1,2,3,4
			holder.alarmMessage.setText("二级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmimport));
			holder.levelImage.setImageResource(R.drawable.orangelamp);
		} else if (leviStr.equals("3")) {//1,2,3,4
			holder.alarmMessage.setText("三级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmkind));
			holder.levelImage.setImageResource(R.drawable.yellowlamp);
		} else if (leviStr.equals("4")) {//1,2,3,4
			holder.alarmMessage.setText("四级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmhint));
			holder.levelImage.setImageResource(R.drawable.bluelamp);
		} else if (leviStr.equals("255")) {
			holder.alarmMessage.setText("断线告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmbreak));
			// A disconnection alarm uses the same greenlamp icon as the normal state; only the
			// label and its colour differ.
			holder.levelImage.setImageResource(R.drawable.greenlamp);
		} else {
			if (item.getAlarmLevel().equals("255")) {//255
				holder.alarmMessage.setText("正常");
				holder.alarmMessage.setTextColor(context.getResources().getColor(
						R.color.green));
				holder.levelImage.setImageResource(R.drawable.greenlamp);
			} else {//其它
				holder.alarmMessage.setText("正常");
				holder.alarmMessage.setTextColor(context.getResources().getColor(
						R.color.green));
				holder.levelImage.setImageResource(R.drawable.greenlamp);
			}
		}
		return view;
	}

	class ViewHolder {
		TextView sensorName;
		TextView sensorTime;
		TextView alarmMessage;
		ImageView levelImage;
	}

	@Override
	public int getCount() {
		// Reads the list directly, so setData must have supplied a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the AlarmItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
