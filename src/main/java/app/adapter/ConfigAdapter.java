/*
 * Binds a list of AlarmItem to the newconfiguer_item layout, showing each item's type name,
 * subtype name and begin-run time in three text views. Views are reused through a ConfigViewHolder
 * kept in the row view's tag, and the rows have no click handling.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.AlarmItem;

@SuppressLint("ResourceAsColor")
public class ConfigAdapter extends BaseAdapter {

	/**
	 * Held by reference. Changes to it show only after the adapter is told to refresh its data.
	 */
	private List<AlarmItem> items;
	private Context context;

	public ConfigAdapter(List<AlarmItem> items,Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position, not the AlarmItem.
	 */
	@Override
	public Object getItem(int position) {
		// Lets an item click listener use the returned position directly as an index into the same
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConfigViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newconfiguer_item, null);
			holder = new ConfigViewHolder();
			holder.typeView = (TextView) convertView.findViewById(R.id.sotype);
			holder.subtypeView = (TextView) convertView.findViewById(R.id.sosubtype);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ConfigViewHolder) convertView.getTag();
		}

		// All three text fields are set on every call, so a reused row never keeps the text of its
		// previous item.
		AlarmItem item = items.get(position);

		String subtype = item.getSoSubTypeName();

		holder.typeView.setText(item.getSoTypeName());
		holder.subtypeView.setText(subtype);
		holder.timeView.setText(item.getBeginRunTime());

		return convertView;

	}

	/**
	 * Caches the three text views of one row. It is stored in the row's tag when the row is first
	 * inflated.
	 */
	class ConfigViewHolder {
		TextView typeView;
		TextView subtypeView;
		TextView timeView;
	}
}
