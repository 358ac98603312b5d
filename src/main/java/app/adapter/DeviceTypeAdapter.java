/*
 * Shows a list of SoInfo entries, each row holding the entry's name and an icon chosen from its
 * type and subtype strings. The list given to the constructor is held by reference and read on
 * every getCount and getView call. Recycled rows are reused through a SoHolder kept in the view
 * tag. getItem returns the SoInfo at the position, or null when no list was supplied.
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

import app.model.SoInfo;

public class DeviceTypeAdapter extends BaseAdapter {
	private Context context;
	private List<SoInfo> items;

	
	public DeviceTypeAdapter(Context context, List<SoInfo> items) {
		super();
		this.context = context;
		this.items = items;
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

	/**
	 * Caches the two child views that are found once per inflated row.
	 */
	static class SoHolder {
		public TextView nameText;
		ImageView iconView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoHolder holder;
		if (null == convertView) {
			holder = new SoHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.so_item, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.so_name);
			holder.iconView = (ImageView)convertView.findViewById(R.id.so_icon);
			convertView.setTag(holder);
		} else {
			holder = (SoHolder)convertView.getTag();
		}
		SoInfo info = items.get(position);
		String soType = info.getType();
		String soSubType = info.getSubType();
		// Each test calls equals on the string literal, so a null type or subtype just fails the
		// match instead of throwing. Only the listed type and subtype pairs get a dedicated icon;
		// every other pair, including nulls, falls through to to_configures. Every path sets a
		// background, so a recycled row never keeps the prior row's icon.
		if ("6".equals(soType) && "16".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.ps));
		} else if ("7".equals(soType) && "1".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.battery));
		} else if ("15".equals(soType) && "41".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.ac));
		} else if ("92".equals(soType) && "2".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.wh));
		} else if ("17".equals(soType) && "5".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.water_i));
		} else if ("17".equals(soType) && "2".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.smoke));
		} else if ("17".equals(soType) && "1".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.infra));
		} else if ("17".equals(soType) && "3".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.tp));
		} else if ("17".equals(soType) && "4".equals(soSubType)) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.hd));
		} else {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.to_configures));
		}
		// The name is read from the list again instead of from info, but both refer to the same
		// element.
		holder.nameText.setText(items.get(position).getName());

		return convertView;
	}

}
