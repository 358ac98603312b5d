/*
 * Renders DeviceInfo entries as fsutomac_item rows with the FSU and room names, and shows one of
 * two MAC buttons depending on whether the device already has a MAC. Taps are not handled here:
 * each button sends the Handler a Message that carries the row position. The two buttons use
 * different what codes so the receiver can tell them apart.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * Lists FSUs; a click on a MAC button posts the row position to the handler.
 */
public class FsuMacClickAdapter extends BaseAdapter {
	private List<DeviceInfo> items;
	private Context context;
	private boolean expanded = true;
	private Handler handler;
	
	/**
	 * Call this before the list is shown, because getCount, getView and the click listeners all
	 * use these fields without null checks.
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
		FsuMacClickViewHolder holder = null;
		DeviceInfo fsuItem = items.get(pos);
		if (convertView == null) {
			holder = new FsuMacClickViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.fsutomac_item, parent, false);
			holder.fsuName = (TextView) view.findViewById(R.id.fsuname);
			holder.roomName = (TextView) view.findViewById(R.id.fsu_roomname);
			holder.addMacLayout = (LinearLayout) view.findViewById(R.id.add_fsumac);
			holder.addMacsLayout = (LinearLayout) view.findViewById(R.id.add_fsumacs);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FsuMacClickViewHolder) view.getTag();
		}
		holder.fsuName.setText(fsuItem.getFsuName());
		holder.roomName.setText(fsuItem.getRoomName());
		// getMac must not return null here. An empty MAC shows add_fsumac and hides add_fsumacs,
		// and any non-empty value, such as "AA", does the reverse, so exactly one button is
		// visible.
		if(!fsuItem.getMac().equals("")){
			holder.addMacLayout.setVisibility(View.GONE);
			holder.addMacsLayout.setVisibility(View.VISIBLE);
		}else{
			holder.addMacLayout.setVisibility(View.VISIBLE);
			holder.addMacsLayout.setVisibility(View.GONE);
		}
		// The listeners are set again on every bind, so a recycled row posts its current position
		// instead of the one it was first built for. pos is final so the anonymous classes can
		// capture it.
		holder.addMacLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("position", pos);
				msg.setData(data);
				msg.what = 565656;
				handler.sendMessage(msg);
			}
		});
		holder.addMacsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("position", pos);
				msg.setData(data);
				msg.what = 565655;
				handler.sendMessage(msg);
			}
		});
		
		return view;
	}
	class FsuMacClickViewHolder{
		TextView fsuName;
		TextView roomName;
		LinearLayout addMacLayout;
		LinearLayout addMacsLayout;
	}
}
