/*
 * Binds KeyInfo records to key_item rows, recycling each row through a ViewHolder kept in its tag;
 * setData stores the list and creates the inflater, so it must run before getView or getCount.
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

import app.model.KeyInfo;

/**
 * Rows with a title from getKeyName() and a description built from getManufacturer() and getRemark().
 */
public class MessageAdapter extends BaseAdapter{

	private List<KeyInfo> list;
	private LayoutInflater mInflater;
	
	public void setData(Context context, List<KeyInfo> mList) {
		list = mList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the two findViewById lookups happen only for a new row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.key_item, null);
			holder = new ViewHolder();
			
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.description = (TextView) convertView.findViewById(R.id.message_desc);

			/**
			 * 设置Tag标记，复用时直接取出ViewHolder
			 */
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites both texts, so a recycled row shows nothing from its previous item.
		KeyInfo keyInfo = list.get(position);
		holder.title.setText(keyInfo.getKeyName());
		// getManufacturer() and getRemark() are joined with no separator; a null part prints as "null".
		holder.description.setText(keyInfo.getManufacturer() + keyInfo.getRemark());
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
	public Object getItem(int position) {
		// Returns the position, not the KeyInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView title, description;
	}
}
