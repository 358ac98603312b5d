/*
 * A second lock list, bound to bluetoothlock_items, that shows a lock's name and site and colors
 * its distance field. Two buttons post the row position to a Handler. It follows the same holder
 * pattern as BluetoothLockAdapter and uses the same message codes and bundle keys: 99998888 with
 * selIndex, and 33335555 with myselIndex. A handler written for one therefore reads these messages
 * the same way. It never writes the distance as a number: the field keeps the layout's own text
 * unless the distance is negative.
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

public class LockItemAdapter extends BaseAdapter {

	private final List<LockInfo> items;
	private final Context context;

	/**
	 * Receives both click messages, so it must be non-null before any row button is tapped.
	 */
	private Handler handler;

	public LockItemAdapter(Context mcontext, List<LockInfo> list,
			Handler handler) {
		this.items = list;
		this.context = mcontext;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		return items.size();
	}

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
		LockItemViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.bluetoothlock_items, parent, false);
			holder = new LockItemViewHolder();

			holder.nameView = (TextView) view
					.findViewById(R.id.bluttooth_lockname);
			holder.siteView = (TextView) view
					.findViewById(R.id.bluttooth_sitename);
			holder.countView = (TextView) view
					.findViewById(R.id.effectivenumber);
			holder.distanceView = (TextView) view.findViewById(R.id.distance);
			// Saves the layout's initial distance text once per inflated view. A reused row that
			// showed the negative-distance note can then get this text back when it receives a
			// valid distance.
			holder.distanceText = holder.distanceView.getText();

			holder.locationButton = (LinearLayout) view
					.findViewById(R.id.mbluttooth_location);
			holder.openButton = (LinearLayout) view
					.findViewById(R.id.mbluttooth_open);

			view.setTag(holder);
		} else {
			holder = (LockItemViewHolder) view.getTag();
		}

		items.get(position).getResidueDegree();
		holder.nameView.setText(items.get(position).getLockName());
		holder.siteView.setText(items.get(position).getSoName());
		// Captured as final for the color checks below, which read it only once.
		final double distance = items.get(position).getDistance();
		
		// Set again on every call, so that the captured position always matches the row the
		// recycled view now shows.
		holder.openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 99998888;
				handler.sendMessage(mess);
			}
		});


		// -2 gives gray text plus the note. 7 gives blue with the saved text. 40 gives yellow. 250
		// gives yellow, then red, because the later check overwrites the color.
		if (distance < 0) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText("位置信息错误");
			holder.distanceView.setTextColor(context.getResources().getColor(
					R.color.text_gray));
		} else {
			// Every non-negative distance restores the saved layout text, so a note left by an
			// earlier negative row is cleared.
			holder.distanceView.setText(holder.distanceText);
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

		// Posts what 33335555 with the row position under myselIndex. Tapping row 1 sends 0.
		holder.locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("myselIndex", position);
				mess.setData(bun);
				mess.what = 33335555;
				handler.sendMessage(mess);
			}
		});


		return view;
	}

	/**
	 * distanceText lives in the holder, so each reused view restores its own layout default.
	 */
	class LockItemViewHolder {
		TextView nameView;
		TextView siteView;
		TextView countView;
		TextView distanceView;
		CharSequence distanceText;
		LinearLayout openButton;
		LinearLayout locationButton;

	}

}
