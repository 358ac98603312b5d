/*
 * Shows each LockInfo as a task row in bluetooth_taskitem, with the task name, its valid time span
 * or a fixed note, and two icons chosen from the item's state. getView reuses views through a
 * BluetoothTaskViewHolder kept in the view's tag. Unlike the lock adapters, it takes no Handler
 * and sets no click listeners, so its rows are display only.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.LockInfo;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class BluetoothTaskAdapter extends BaseAdapter {

	// Held by reference. getView reads it by position, so it must hold at least getCount() items
	// while rows are drawn.
	private final List<LockInfo> items;
	private final Context context;

	public BluetoothTaskAdapter(Context mcontext, List<LockInfo> list) {
		this.items = list;
		this.context = mcontext;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the LockInfo, so callers index the list themselves.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		BluetoothTaskViewHolder holder;
		// With no view to reuse, a new row is inflated and its three lookups are cached in a fresh
		// holder.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.bluetooth_taskitem, null);
			holder = new BluetoothTaskViewHolder();

			holder.nameView = (TextView) view.findViewById(R.id.bluetoothname);
			holder.timeView = (TextView) view.findViewById(R.id.bluetooth_time);
			holder.stateIcon = (ImageView) view
					.findViewById(R.id.bluetoothstate);
			holder.itemIcon = (ImageView) view
					.findViewById(R.id.item_imageview);
			view.setTag(holder);
		} else {
			holder = (BluetoothTaskViewHolder) view.getTag();
		}
		LockInfo item = items.get(position);

		// States 2 and 3 map to the same pair of icons. States 1 and 4 both use the invalid item
		// icon but differ in the state icon.
		int taskSta = item.getState();

		if (taskSta == 1) {// 未审核
			holder.stateIcon.setBackground(context.getResources().getDrawable(
					R.drawable.notaudited));
			holder.itemIcon.setBackground(context.getResources().getDrawable(
					R.drawable.invalid));

		}

		if (taskSta == 2) {// 审核通过
			holder.stateIcon.setBackground(context.getResources().getDrawable(
					R.drawable.audited));
			holder.itemIcon.setBackground(context.getResources().getDrawable(
					R.drawable.end_task));
		}

		if (taskSta == 3) {// 审核通过
			holder.stateIcon.setBackground(context.getResources().getDrawable(
					R.drawable.audited));
			holder.itemIcon.setBackground(context.getResources().getDrawable(
					R.drawable.end_task));
		}

		if (taskSta == 4) {// 审核不通过
			holder.stateIcon.setBackground(context.getResources().getDrawable(
					R.drawable.auditfailed));
			holder.itemIcon.setBackground(context.getResources().getDrawable(
					R.drawable.invalid));
		}

		// A null or empty start time shows a fixed note that the task is counted by number of
		// unlocks. Otherwise the row shows "start  --  end".
		String validTime = item.getStartTime();
		if (validTime != null && !validTime.equals("")) {
			// With start A and end B the row reads "A  --  B". Only the start time is checked, so
			// the end time is printed as returned.
			holder.timeView.setText(items.get(position).getStartTime() + "  --  "
					+ items.get(position).getEndTime());
		} else {
			holder.timeView.setText("此任务以开锁次数为准");
		}

		// The name is set on every call, whatever the state.
		holder.nameView.setText(items.get(position).getTaskName());

		return view;

	}

	// Holds the four child views of one row. It is stored as the view's tag and read back on
	// reuse.
	class BluetoothTaskViewHolder {
		TextView nameView;
		TextView timeView;
		ImageView stateIcon;
		ImageView itemIcon;
	}

}
