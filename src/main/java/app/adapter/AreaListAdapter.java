/*
 * Shows AreaItem names in area_item rows and reuses recycled rows through a holder kept in the
 * view tag.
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

import app.model.AreaItem;

public class AreaListAdapter extends BaseAdapter {

	private Context context;
	private List<AreaItem> areas;
	
	/**
	 * Must run before the adapter is attached to a list, because getCount reads areas with no null
	 * check and getView reads context.
	 */
	public void init(Context context, List<AreaItem> areas) {
		this.areas = areas;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		if (areas != null) return areas.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new AreaViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.area_item, null);
			holder.name = (TextView) view.findViewById(R.id.area_name);
			holder.icon = (ImageView) view.findViewById(R.id.so_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AreaViewHolder) view.getTag();
		}
		holder.name.setText(areas.get(position).getName());
		// The icon is hidden on every bind, recycled rows included, so no row of this adapter
		// shows it.
		holder.icon.setVisibility(View.GONE);
		return view;
	}
	
	static class AreaViewHolder {
		private TextView name;
		private ImageView icon;
		
	}
}
