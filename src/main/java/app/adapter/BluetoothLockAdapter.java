/*
 * Binds a list of LockInfo rows to the bluetoothlock_item layout and turns taps on each row's four
 * buttons into Handler messages. getView reuses a row view through a LockViewHolder kept in the
 * view's tag. It then fills in the lock name, site name, remaining-use count and distance from the
 * LockInfo at that position, and colors the distance by range. Each button sends a Message whose
 * Bundle holds the row position: under "selIndex" for the two open buttons and under "myselIndex"
 * for location and leave. The Handler's owner must therefore look the position up in the same list
 * it passed in here.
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

import app.model.LockInfo;

public class BluetoothLockAdapter extends BaseAdapter {

	/**
	 * Stored by reference from the caller, and indexed by position in getView, so it must not
	 * shrink between getCount and the rows being drawn.
	 */
	private final List<LockInfo> items;
	private final Context context;

	/**
	 * Receives every click message, so it must be non-null by the time any row button is tapped.
	 */
	private Handler handler;

	public BluetoothLockAdapter(Context mcontext, List<LockInfo> list,
			Handler handler) {
		this.items = list;
		this.context = mcontext;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself, not the LockInfo, so callers must index items directly.
	 */
	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LockViewHolder holder;
		// A null view means there is no row to reuse. Inflating with the parent supplies layout
		// params, and attachToRoot is false because the ListView adds the row itself.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.bluetoothlock_item, parent, false);
			holder = new LockViewHolder();

			holder.nameView = (TextView) view
					.findViewById(R.id.bluttooth_lockname);
			holder.siteView = (TextView) view
					.findViewById(R.id.bluttooth_sitename);
			holder.countView = (TextView) view
					.findViewById(R.id.effectivenumber);
			holder.distanceView = (TextView) view.findViewById(R.id.distance);

			holder.locationButton = (LinearLayout) view
					.findViewById(R.id.mbluttooth_location);
			holder.openButton = (LinearLayout) view
					.findViewById(R.id.mbluttooth_open);
			holder.sumOpenButton = (LinearLayout) view
					.findViewById(R.id.fsumbluttooth_open);
			holder.leaveButton = (LinearLayout) view
					.findViewById(R.id.mbluttooth_leave);
			view.setTag(holder);
		} else {
			// A reused view already carries the holder set when it was inflated, so the
			// findViewById lookups are skipped.
			holder = (LockViewHolder) view.getTag();
		}
		// -1 means the lock is valid for a time span instead of a number of uses
		if (items.get(position).getResidueDegree() == -1) {
			holder.countView.setText("时间内有效");
		} else {
			holder.countView.setText("有效次数:" + items.get(position).getResidueDegree());
		}
		holder.nameView.setText(items.get(position).getLockName());
		holder.siteView.setText(items.get(position).getSoName());
		// Shows, for example, "12.5 m". For a negative distance this text is replaced further
		// down.
		holder.distanceView.setText(items.get(position).getDistance() + " m");
		final double distance = items.get(position).getDistance();
		// Listeners are set again on every call, even for a reused view, so that the position each
		// one captures is the row now shown and not the row the view showed before.
		holder.openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				// A tap on row 4 sends what 99998888 with selIndex 3.
				mess.what = 99998888;
				handler.sendMessage(mess);
			}
		});
		holder.sumOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				// Same payload as the open button, but with what 99990000, so the handler tells
				// the two buttons apart only by what.
				mess.what = 99990000;
				handler.sendMessage(mess);
			}
		});

		// The range checks run in order, and a later match overwrites the color. 150 m matches >
		// 10 (yellow) and then > 100 (red), so red wins. 5 m gets blue. -1 gets gray and the fixed
		// text instead of a number.
		if (distance < 0) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText("位置信息错误");
			holder.distanceView.setTextColor(context.getResources().getColor(
					R.color.text_gray));
		}
		if (distance > 10) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setTextColor(context.getResources().getColor(
					R.color.yello));
		}
		if (distance >= 0 && distance <= 10) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setTextColor(context.getResources().getColor(
					R.color.text_blue));
		}
		if (distance > 100) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setTextColor(context.getResources().getColor(
					R.color.red));
		}

		holder.locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				// Uses the key myselIndex, not selIndex, so the handler must read this key for
				// what 33335555.
				bun.putInt("myselIndex", position);
				mess.setData(bun);
				mess.what = 33335555;
				handler.sendMessage(mess);
			}
		});

		holder.leaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("myselIndex", position);
				mess.setData(bun);
				// Same key as the location button, with what 66665555.
				mess.what = 66665555;
				handler.sendMessage(mess);
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views so that a reused row skips the lookups. One instance lives in
	 * each row view's tag.
	 */
	class LockViewHolder {
		TextView nameView;
		TextView siteView;
		TextView countView;
		TextView distanceView;
		LinearLayout openButton;
		LinearLayout sumOpenButton;
		LinearLayout locationButton;
		LinearLayout leaveButton;

	}

}
