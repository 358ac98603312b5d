/*
 * Shows DeviceInfo2 entries as rows with one name field. updateSites swaps in a new list and calls
 * notifyDataSetChanged so the attached list redraws from it. getItem returns the entry at the
 * position, or null when there is no list.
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

import app.model.DeviceInfo2;

public class SiteAdapter extends BaseAdapter{
	private Context context;
	private List<DeviceInfo2> sites;

	public SiteAdapter(Context context,List<DeviceInfo2> sites) {
		super();
		this.context = context;
		this.sites = sites;
	}
	
	public void updateSites(List<DeviceInfo2> sites) {
		this.sites = sites;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		if (null != sites) {
			return sites.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class SiteHolder{
		public TextView soNameText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteHolder holder;
		if (null == convertView) {
			holder = new SiteHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.site_item, null);
			convertView.setTag(holder);
		} else {
			holder = (SiteHolder)convertView.getTag();
		}
		
		// The name view is looked up on every call instead of at inflation, so rows work whether
		// they are new or recycled; the holder only keeps the latest lookup.
		holder.soNameText = (TextView)convertView.findViewById(R.id.so_name);
		holder.soNameText.setText(sites.get(position).getName());

		return convertView;
	}

}
