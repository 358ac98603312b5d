/*
 * Binds a list of AlarmItem records to rows of an Android list, using one inflated alarm_items
 * layout per row. getView reuses recycled rows through a holder stored in the view tag. It writes
 * the sensor name and picks an icon and text colour from the historical alarm count. getCount
 * reads the list given to the constructor on every call, so the adapter always reflects that
 * list's current size.
 */
package app.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("ResourceAsColor")
public class AlarmAdapter extends BaseAdapter {

	private List<AlarmItem> alarms;
	private Context context;

	public AlarmAdapter(List<AlarmItem> alarms,Context context) {
		this.alarms = alarms;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlarmHolder alarmHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// both child lookups are done once and cached in the holder for later reuse.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alarm_items, null);

			alarmHolder = new AlarmHolder();
			alarmHolder.placeText = (TextView) convertView
					.findViewById(R.id.placeequipment);
			alarmHolder.alarmIcon = (ImageView) convertView
					.findViewById(R.id.hisalarmitem);

			convertView.setTag(alarmHolder);
		} else {
			alarmHolder = (AlarmHolder) convertView.getTag();
		}
		AlarmItem item = alarms.get(position);
		String placeText = item.getSensorName();
		int state = item.getHisAlarmCount();
		alarmHolder.placeText.setText(placeText);
		// A count of exactly zero shows the not_through icon with red text, and any other value,
		// including a negative one, shows the adopt icon in gray. Both branches set icon and
		// colour, so a recycled row never keeps the previous row's styling.
		if (state == 0) {
			alarmHolder.alarmIcon.setBackground(context.getResources()
					.getDrawable(R.drawable.not_through));
			alarmHolder.placeText.setTextColor(context.getResources().getColor(
					R.color.red));
		} else {
			alarmHolder.alarmIcon.setBackground(context.getResources()
					.getDrawable(R.drawable.adopt));
			alarmHolder.placeText.setTextColor(context.getResources().getColor(
					R.color.gray));

		}

		return convertView;

	}

	class AlarmHolder {
		TextView placeText;
		ImageView alarmIcon;
	}

	@Override
	public int getCount() {

		return alarms.size();
	}

	@Override
	public Object getItem(int position) {

		// Callers get the position boxed as an Integer rather than the AlarmItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}
