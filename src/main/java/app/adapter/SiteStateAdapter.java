/*
 * Lists SiteItem names in su_item rows and, for level-4 items only, shows a state tag taken from
 * the item's state code. Rows are recycled through a holder in the view tag. Every branch sets
 * both the name and the tag's visibility, so a reused row never keeps the previous item's tag.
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

public class SiteStateAdapter extends BaseAdapter{

	private List<SiteItem> items;
	private Context context;
	
	public SiteStateAdapter(Context context, List<SiteItem> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Swaps in the new list and redraws. A null list would make getCount fail.
	 */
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
		View view = null;
		SiteStateViewHolder holder = null;
		if (convertView == null) {
			// The icon and online/offline views are stored in the holder but never set in getView,
			// so they keep what the layout gives them.
			holder = new SiteStateViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.su_item, null);
			holder.siteName = (TextView) view.findViewById(R.id.site_name);
			holder.siteState = (TextView) view.findViewById(R.id.site_state);
			holder.siteIcon = (ImageView) view.findViewById(R.id.site_icon);
			holder.offsiteIcon = (ImageView) view.findViewById(R.id.offsite_icon);
			holder.offline = (ImageView) view.findViewById(R.id.offline);
			holder.online = (ImageView) view.findViewById(R.id.online);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SiteStateViewHolder) view.getTag();
		}
		
		SiteItem item = items.get(position);
		int level = item.getLevel();
		String stateCode = item.getStateCode();
		// At level 4 only state codes "2" and "3" show the state tag. Any other
		// code, including null, shows the name with the state tag hidden.
		if (level == 4) {
			holder.siteName.setText(item.getName());
			holder.siteState.setVisibility(View.GONE);
			// For example, a level-4 item with code "3" shows its name plus the second label. A
			// level-3 item with code "2" shows only its name, because the code is checked only at
			// level 4.
			if ("2".equals(stateCode)) {
				holder.siteName.setText(item.getName());
				holder.siteState.setVisibility(View.VISIBLE);
				holder.siteState.setText("测试");
			}
			if ("3".equals(stateCode)) {
				holder.siteName.setText(item.getName());
				holder.siteState.setVisibility(View.VISIBLE);
				holder.siteState.setText("运营");
			}
		} else {
			holder.siteName.setText(item.getName());
			holder.siteState.setVisibility(View.GONE);
		}
		return view;
	}
	
	 static class SiteStateViewHolder {
		TextView siteName;
		TextView siteState;
		ImageView siteIcon;
		ImageView offsiteIcon;
		ImageView online;
		ImageView offline;
	}
}
