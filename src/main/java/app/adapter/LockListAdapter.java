/*
 * Lists LockInfo2 records with a name, a location line and an optional check box, and keeps each
 * record's checked flag in step with its box. setData supplies the list and builds the inflater,
 * so it must run before rows are requested. When a box changes, the record is updated and then
 * handed to the OnLockCheckListener, which setListener must have registered first since the call
 * has no null check.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.LockInfo2;

public class LockListAdapter extends BaseAdapter {
	private List<LockInfo2> list;

	private LayoutInflater inflater;
	private OnLockCheckListener listener;

	public interface OnLockCheckListener {
		void onChecked(LockInfo2 lockItem);
	}

	public void setData(Context context, List<LockInfo2> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView title, description;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lock_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.description = (TextView) convertView
					.findViewById(R.id.message_desc);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.listview_select_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LockInfo2 lockInfo = list.get(position);
		holder.title.setText(lockInfo.getName());
		// Joins getProName(), getCityName() and getDisName() with "--", for example "A--B--C"; a
		// null part prints as "null".
		holder.description.setText(lockInfo.getProName() + "--" + lockInfo.getCityName() + "--" + lockInfo.getDisName());
		// isSelectable() decides whether this lock can be selected; GONE also frees the box's space.
		if (lockInfo.isSelectable()) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// The new listener is attached before setChecked below, so when the recycled box changes
		// state it reports this row's lockInfo with the value isChecked() returned.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d("LockListAdapter", "position position22 = " + position);
						// The row's own record is marked, so the flag stays with the record after
						// this box is recycled for another row.
						if (isChecked) {
							lockInfo.setChecked(true);
						} else {
							lockInfo.setChecked(false);
						}
						listener.onChecked(lockInfo);
					}
				});
		// Setting the box from the record on every bind keeps a recycled box from showing the
		// previous row's check.
		holder.checkBox.setChecked(lockInfo.isChecked());
		return convertView;
	}

	public void setListener(OnLockCheckListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
