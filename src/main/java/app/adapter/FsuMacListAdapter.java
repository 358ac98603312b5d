/*
 * Renders DeviceInfo entries as fsutomac_item rows that show the FSU name and the room name. It
 * shares its row layout with the clickable MAC adapter but attaches no listeners and hides both
 * MAC buttons on every bind, so the rows show names only.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.DeviceInfo;

/**
 * Lists FSUs with their room names; both MAC buttons stay hidden.
 */
public class FsuMacListAdapter extends BaseAdapter {
	private List<DeviceInfo> items;
	private Context context;
	private boolean expanded = true;
	private Handler handler;
	
	/**
	 * Must be called before the adapter is attached, because getCount and getView read items and
	 * context directly.
	 */
	public void init(Context context, List<DeviceInfo> items, Handler handler) {
		this.items = items;
		this.context = context;
		this.handler = handler;
	}
	
	public void setItems(List<DeviceInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		View view = null;
		final int pos = position;
		FsuMacViewHolder holder = null;
		// The item is fetched before the recycle check, so a position outside the list fails here,
		// before any view is inflated.
		DeviceInfo fsuItem = items.get(pos);
		if (convertView == null) {
			holder = new FsuMacViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.fsutomac_item, parent, false);
			holder.fsuName = (TextView) view.findViewById(R.id.fsuname);
			holder.roomName = (TextView) view.findViewById(R.id.fsu_roomname);
			holder.addMacLayout = (LinearLayout) view.findViewById(R.id.add_fsumac);
			holder.addMacsLayout = (LinearLayout) view.findViewById(R.id.add_fsumacs);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FsuMacViewHolder) view.getTag();
		}
		holder.fsuName.setText(fsuItem.getFsuName());
		holder.roomName.setText(fsuItem.getRoomName());
		fsuItem.getMac();
		// Both buttons are set GONE on each bind whatever the MAC value, so no MAC button appears
		// in this list, whatever visibility the layout declares.
		holder.addMacLayout.setVisibility(View.GONE);
		holder.addMacsLayout.setVisibility(View.GONE);
		return view;
	}
	class FsuMacViewHolder{
		TextView fsuName;
		TextView roomName;
		LinearLayout addMacLayout;
		LinearLayout addMacsLayout;
	}
}
