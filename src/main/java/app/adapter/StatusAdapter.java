/*
 * Shows AreaInfo entries as rows with one name field, reusing recycled rows through a holder in
 * the view tag. setup supplies the context and list and must be called before the list is shown,
 * because getCount and getView read both. getItem returns the entry at the position, or null when
 * no list is set.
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

import app.model.AreaInfo;

public class StatusAdapter extends BaseAdapter{

	private Context context;
	private List<AreaInfo> items; 
	
	public void setup(Context context, List<AreaInfo> items) {
		this.items = items;
		this.context = context;
	}
	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (null != items) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	static class StatusHolder{
		public TextView areaNameText;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusHolder holder;
		if (null == convertView) {
			holder = new StatusHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.status_item, null);
			holder.areaNameText = (TextView)convertView.findViewById(R.id.area_name);
			convertView.setTag(holder);
		} else {
			holder = (StatusHolder)convertView.getTag();
		}
		// The name is read from the list at this position on every bind, so a recycled row always
		// shows its current entry.
		holder.areaNameText.setText(items.get(position).getName());
		
		return convertView;
	}

}
