/*
 * A read-only variant of the site tree list. It picks row layouts with the same ordered tests on
 * nodeType, level and status, but it hides the navigation and maintenance controls and attaches no
 * click listeners. Every call inflates a fresh row without using convertView, so one branch's
 * visibility changes cannot leak into another row.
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

import app.model.SiteItem;

public class SiteSimpleAdapter extends BaseAdapter {

	private List<SiteItem> items = null;
	private Context context;
	
	public SiteSimpleAdapter(Context context, List<SiteItem> items) {
		this.context = context;
		this.items = items;
	}
	
	public void setItems(List<SiteItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items != null) return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceSimpleViewHolder holder1 = null;
		SiteNavSimpleViewHolder holder2 = null;
		FsuSimpleViewHolder holder3 = null;
		View view = null;

		final SiteItem item = items.get(position);
		int nodeType = item.getNodeType();
		int level = item.getLevel();
		// A failing getStatus is printed and leaves status at 0, so such an item cannot take the
		// level-1 nav branch.
		int status = 0;
		try {
			status = item.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// nodeType -2 is tested first and gives the back row at any level. A level-1 item whose
		// status is not 3 falls through to the final plain row.
		if (nodeType == -2) {
			holder1 = new DeviceSimpleViewHolder();
			view = LayoutInflater.from(context).inflate(
							R.layout.su_item, null);
			holder1.siteIcon = (ImageView) view.findViewById(R.id.site_icon);
			holder1.siteName = (TextView) view.findViewById(R.id.site_name);
			holder1.offline = (ImageView) view.findViewById(R.id.offline);
			holder1.online = (ImageView) view.findViewById(R.id.online);
			view.setTag(holder1);
			holder1.siteName.setText("返回上一层");
			holder1.siteIcon.setImageResource(R.drawable.back_new);
		} else if (level == 1 && status == 3) {
			holder2 = new SiteNavSimpleViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.lv_site_item, null);
			holder2.siteName = (TextView) view.findViewById(R.id.site_name);
			holder2.navIcon = (ImageView) view.findViewById(R.id.iv_nav);
			holder2.navText = (TextView) view.findViewById(R.id.tv_nav);
			// Removing the nav icon and text from the layout leaves only the site name.
			holder2.navIcon.setVisibility(View.GONE);
			holder2.navText.setVisibility(View.GONE);
			view.setTag(holder2);
			holder2.siteName.setText(item.getName());
		} else if (level == 2) {
			int fsuState = item.getWorkState();
			holder3 = new FsuSimpleViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.lv_test_fsu_item, null);
			holder3.fsuName = (TextView) view.findViewById(R.id.fsu_name);
			holder3.workState = (TextView) view.findViewById(R.id.fsu_workstate);
			holder3.onlineState = (TextView) view.findViewById(R.id.fsu_onlinestate);
			holder3.maintenance  = (TextView) view.findViewById(R.id.fsu_maintance);
			holder3.opaIcon = (ImageView)view.findViewById(R.id.opa);
			// Maintenance is INVISIBLE and keeps its space, while the opa icon is GONE and takes
			// none. The config view is not looked up, so it stays as the layout declares it.
			holder3.maintenance.setVisibility(View.INVISIBLE);
			holder3.opaIcon.setVisibility(View.GONE);
			view.setTag(holder3);
			
			holder3.fsuName.setText(item.getName());
			int onlineState = item.getOnlineState();
			// Online states 0, 1 and 2 map to their own labels, and anything else maps to the
			// fallback label.
			if (onlineState == 0) {
				holder3.onlineState.setText("离线");
			} else if (onlineState == 1) {
				holder3.onlineState.setText("在线");
			} else if (onlineState == 2) {
				holder3.onlineState.setText("长离线");
			} else {
				holder3.onlineState.setText("未知");
			}

			// The same exact-match table as the full list, without touching the maintenance
			// control: 0, 1, 2, 4, 8 and 16 get a label, and a value such as 3 or 12 gets the
			// fallback.
			if (fsuState == 0) {
				holder3.workState.setText("未授权");
			} else if (fsuState == 1) {
				holder3.workState.setText("工程态");
			} else if (fsuState == 2) {
				holder3.workState.setText("测试态");
			} else if (fsuState == 4){
				holder3.workState.setText("交维态");
			}else if (fsuState == 8){
				holder3.workState.setText("退网下线");
			}else if (fsuState == 16){
				holder3.workState.setText("检修态");
			}else {
				holder3.workState.setText("未知");
			}
		} else if (level == 3) {
			holder1 = new DeviceSimpleViewHolder();
			view = LayoutInflater.from(context).inflate(
							R.layout.su_item, null);
			holder1.siteIcon = (ImageView) view.findViewById(R.id.site_icon);
			holder1.siteName = (TextView) view.findViewById(R.id.site_name);
			holder1.offline = (ImageView) view.findViewById(R.id.offline);
			holder1.online = (ImageView) view.findViewById(R.id.online);
			view.setTag(holder1);
			holder1.siteName.setText(item.getName());
			// Level 3 always uses device_new here; status and alias are not consulted.
			holder1.siteIcon.setImageResource(R.drawable.device_new);
		} else {
			holder1 = new DeviceSimpleViewHolder();
			view = LayoutInflater.from(context).inflate(
							R.layout.su_item, null);
			holder1.siteIcon = (ImageView) view.findViewById(R.id.site_icon);
			holder1.siteName = (TextView) view.findViewById(R.id.site_name);
			holder1.offline = (ImageView) view.findViewById(R.id.offline);
			holder1.online = (ImageView) view.findViewById(R.id.online);
			view.setTag(holder1);
			holder1.siteName.setText(item.getName());
		}
		return view;
	}
	
	static class DeviceSimpleViewHolder {
		TextView siteName;
		ImageView siteIcon;
		ImageView online;
		ImageView offline;
	}
	
	static class FsuSimpleViewHolder {
		TextView fsuName;
		TextView workState;
		TextView onlineState;
		TextView maintenance;
		ImageView opaIcon;
	}
	
	static class SiteNavSimpleViewHolder {
		TextView siteName;
		ImageView navIcon;
		TextView navText;
	}
}
