/*
 * Shows each OptionItem's name in a hometop_listinfo row, with the list fixed at construction and
 * rows recycled through a ViewHolder stored in the tag.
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

import app.model.OptionItem;

public class InfoListAdapter extends BaseAdapter {

	private List<OptionItem> list;
	private Context context;
	private LayoutInflater inflater;

	public InfoListAdapter(Context context, List<OptionItem> items) {

		this.context = context;
		// The inflater is created once here and reused for every new row.
		inflater = LayoutInflater.from(context);
		list = items;
	}

	class ViewHolder {

		TextView title;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the OptionItem itself, where several adapters here return the position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hometop_listinfo, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.mylisttextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Set on every bind so a recycled row always shows the current item's name.
		holder.title.setText(list.get(position).getName());
		return convertView;
	}

}
