/*
 * Shows each AreaInfo's name in an area_item row, reusing rows through a ViewHolder kept in the
 * view's tag; setData must supply the context and list before the adapter is used.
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

public class AreaAdapter extends BaseAdapter {
	private List<AreaInfo> list;
	private Context context;

	public void setData(Context context, List<AreaInfo> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this tolerates an unset list and returns null instead of an AreaInfo.
		if (this.list != null) {
			return this.list.get(position);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle, and it becomes the view returned.
		if (convertView == null) {
			holder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.area_item, null);
			holder.areaName = (TextView) view.findViewById(R.id.area_name);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row shows the area name from getName().
		holder.areaName.setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * 取得列表长度
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView areaName;
	}
}
