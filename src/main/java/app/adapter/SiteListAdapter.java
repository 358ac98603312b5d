/*
 * Shows a tree of SiteItem nodes, and each row's layout depends on its item: a back row, a level-1
 * navigation row, a level-2 FSU row with online and work state, or a plain su_item row for level 3
 * and anything else. getView picks the layout through an ordered chain of tests and inflates a new
 * row on every call without using convertView, so recycling never mixes rows of different layouts.
 * Taps on the nav, config and maintenance controls go to three listeners that the host sets
 * through the setters.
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

public class SiteListAdapter extends BaseAdapter{

	private List<SiteItem> items = null;
	private Context context;
	
	/**
	 * Set each listener before its control can be tapped, because the click handlers call them
	 * without a null check.
	 */
	private NavClickListener navListener;
	private ConfigClickListener configListener;
	private MaintenanceClickListener maintenanceListener;
	
	public SiteListAdapter(Context context, List<SiteItem> items) {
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
		DeviceViewHolder holder1 = null;
		SiteNavViewHolder holder2 = null;
		FsuViewHolder holder3 = null;
		View view = null;

		final SiteItem item = items.get(position);
		int nodeType = item.getNodeType();
		int level = item.getLevel();
		// Any exception from getStatus is printed and leaves status at 0, which fails both the
		// level-1 test for 3 and the level-3 test for 2.
		int status = 0;
		try {
			status = item.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The order matters. nodeType -2 wins over any level, so even a level-2 item can become a
		// back row. A level-1 item whose status is not 3 skips the nav branch and ends in the
		// final else as a plain row.
		if (nodeType == -2) {
			holder1 = new DeviceViewHolder();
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
			holder2 = new SiteNavViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.lv_site_item, null);
			holder2.siteName = (TextView) view.findViewById(R.id.site_name);
			holder2.navIcon = (ImageView) view.findViewById(R.id.iv_nav);
			holder2.navText = (TextView) view.findViewById(R.id.tv_nav);
			view.setTag(holder2);
			holder2.siteName.setText(item.getName());
			
			// The icon and the text both pass the same item to the nav listener.
			holder2.navIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					navListener.onNavClick(item);
				}
			});
			
			holder2.navText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					navListener.onNavClick(item);
				}
			});
		} else if (level == 2) {
			int fsuState = item.getWorkState();
			holder3 = new FsuViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.lv_test_fsu_item, null);
			holder3.fsuName = (TextView) view.findViewById(R.id.fsu_name);
			holder3.workState = (TextView) view.findViewById(R.id.fsu_workstate);
			holder3.onlineState = (TextView) view.findViewById(R.id.fsu_onlinestate);
			holder3.maintenance  = (TextView) view.findViewById(R.id.fsu_maintance);
			holder3.config = (TextView)view.findViewById(R.id.fsu_config);
			holder3.opaIcon = (ImageView)view.findViewById(R.id.opa);
			view.setTag(holder3);
			
			holder3.fsuName.setText(item.getName());
			int onlineState = item.getOnlineState();
			// Online states 0, 1 and 2 have their own labels, and any other value, such as 3, gets
			// the fallback label.
			if (onlineState == 0) {
				holder3.onlineState.setText("离线");
			} else if (onlineState == 1) {
				holder3.onlineState.setText("在线");
			} else if (onlineState == 2) {
				holder3.onlineState.setText("长离线");
			} else {
				holder3.onlineState.setText("未知");
			}

			// Work states are compared with ==, so only 0, 1, 2, 4, 8 and 16 get a label, and a
			// combined value such as 6 gets the fallback. State 0 also relabels the maintenance
			// control and state 2 makes it visible. Other states leave it as the freshly inflated
			// layout declares.
			if (fsuState == 0) {
				holder3.workState.setText("未授权");
				holder3.maintenance.setText("配置");
			} else if (fsuState == 1) {
				holder3.workState.setText("工程态");
			} else if (fsuState == 2) {
				holder3.workState.setText("测试态");
				holder3.maintenance.setVisibility(View.VISIBLE);
			} else if (fsuState == 4){
				holder3.workState.setText("交维态");
			}else if (fsuState == 8){
				holder3.workState.setText("退网下线");
			}else if (fsuState == 16){
				holder3.workState.setText("检修态");
			}else {
				holder3.workState.setText("未知");
			}
			// The config control is wired on every level-2 row, whatever its work state.
			holder3.config.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					configListener.onConfigClick(item);
				}
			});
			
			holder3.maintenance.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					maintenanceListener.onMaintenanceClick(item);
				}
			});
		} else if (level == 3) {
			holder1 = new DeviceViewHolder();
			view = LayoutInflater.from(context).inflate(
							R.layout.su_item, null);
			holder1.siteIcon = (ImageView) view.findViewById(R.id.site_icon);
			holder1.siteName = (TextView) view.findViewById(R.id.site_name);
			holder1.offline = (ImageView) view.findViewById(R.id.offline);
			holder1.online = (ImageView) view.findViewById(R.id.online);
			view.setTag(holder1);
			holder1.siteName.setText(item.getName());
			// Status 2 switches to the timg icon and shows alias/name when the alias is non-empty:
			// alias "A1" with name "Rack" gives "A1/Rack". Other statuses keep the plain name with
			// device_new.
			if(status==2){
				holder1.siteIcon.setImageResource(R.drawable.timg);
				if (null!=item.getAlias()&&item.getAlias().length()>0) {
					holder1.siteName.setText(item.getAlias()+"/"+item.getName());
				}else {
					holder1.siteName.setText(item.getName());
				}
			}else {
				holder1.siteIcon.setImageResource(R.drawable.device_new);
			}
		} else {
			holder1 = new DeviceViewHolder();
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
	
	/**
	 * The holders are stored as tags but never read back here, since no row is reused.
	 */
	static class DeviceViewHolder {
		TextView siteName;
		ImageView siteIcon;
		ImageView online;
		ImageView offline;
	}
	
	static class FsuViewHolder {
		TextView fsuName;
		TextView workState;
		TextView onlineState;
		TextView maintenance;
		TextView config;
		ImageView opaIcon;
	}
	
	static class SiteNavViewHolder {
		TextView siteName;
		ImageView navIcon;
		TextView navText;
	}
	
	public void setNavListener(NavClickListener navListener) {
		this.navListener = navListener;
	}
	
	public void setConfigListener(ConfigClickListener configListener) {
		this.configListener = configListener;
	}
	
	public void setMaintenanceListener(MaintenanceClickListener maintenanceListener) {
		this.maintenanceListener = maintenanceListener;
	}
	
	public interface NavClickListener {
		public void onNavClick(SiteItem item);
	}
	
	public interface ConfigClickListener {
		public void onConfigClick(SiteItem item);
	}
	
	public interface MaintenanceClickListener {
		public void onMaintenanceClick(SiteItem item);
	}
}
