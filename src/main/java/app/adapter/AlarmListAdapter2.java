/*
 * Binds a list of AlarmItem objects to ralarm_items rows that show each alarm's title, styled by
 * the alarm's state. getView recycles rows through a holder kept in the view tag, and it reads
 * items on every call, so changes to the passed list appear when the list redraws.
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
public class AlarmListAdapter2 extends BaseAdapter {
	private List<AlarmItem> items;
	private Context context;

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Keeps the given list by reference. Both the list and the context must be non-null, because
	 * getCount and getView use them directly.
	 */
	public AlarmListAdapter2(List<AlarmItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.ralarm_items, null);
			holder = new AlarmViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.placeequipment);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.hisalarmitem);
			convertView.setTag(holder);
		} else {
			holder = (AlarmViewHolder) convertView.getTag();
		}
		AlarmItem alarm = items.get(position);
		String title = alarm.getTitle();
		int state = alarm.getState();
		holder.title.setText(title);
		// State 0 gets the adopt icon and a gray title, and any other value, such as 1 or -1, gets
		// not_through and red. Each branch sets both the icon and the color, so a recycled row
		// never keeps the previous alarm's look.
		if(state==0){
			holder.icon.setBackground(context.getResources().getDrawable(R.drawable.adopt));
			holder.title.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			holder.icon.setBackground(context.getResources().getDrawable(R.drawable.not_through));
			holder.title.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}

	class AlarmViewHolder {
		TextView title;
		ImageView icon;
	}

}
