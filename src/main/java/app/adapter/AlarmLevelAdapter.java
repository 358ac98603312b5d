/*
 * Shows alarm-level rows, each with a lamp icon picked from the row's name and a checkbox. Ticking
 * or clearing a box updates that row's LevelItem and one of five level codes kept by the adapter.
 * It then posts all five codes together in one Message to the handler given at construction, so
 * the receiver sees the whole current selection and not just the change.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;
import app.model.LevelItem;

import java.util.List;

public class AlarmLevelAdapter extends BaseAdapter {

	private List<LevelItem> levels;

	private Context context;
	/**
	 * These codes are kept across all binds: each holds its row's code while that box is ticked
	 * and 0 once it is cleared. They start at 0 and are never read back from the LevelItems'
	 * checked state.
	 */
	private int alarmLevel1 = 0;
	private int alarmLevel2 = 0;
	private int alarmLevel3 = 0;
	private int alarmLevel4 = 0;
	private int alarmLevel5 = 0;

	private Handler handler;

	public AlarmLevelAdapter(Context context, List<LevelItem> list, Handler handler) {

		this.context = context;
		this.levels = list;

		this.handler = handler;

	}

	@Override
	public Object getItem(int position) {

		return levels != null ? levels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AlarmViewHolder allholder = null;
		final LevelItem levelItem;

		if (view == null) {

			allholder = new AlarmViewHolder();

			view = LayoutInflater.from(context).inflate(
					R.layout.mydevicename_items, null);

			view.setTag(allholder);

		} else {

			allholder = (AlarmViewHolder) view.getTag();
		}

		levelItem = levels.get(position);
		allholder.icon = (ImageView) view.findViewById(R.id.mydevice_icon);
		allholder.name = (TextView) view.findViewById(R.id.mydevice_name);
		allholder.checkBox = (CheckBox) view.findViewById(R.id.ckcherimage);

        allholder.name.setText(levels.get(position).getName());

        // Names are matched exactly. A name matching none of the five leaves whatever background
        // the reused row view already had.
        if (levelItem.getName().equals("一级告警")) {
            allholder.icon.setBackground(context.getResources().getDrawable(R.drawable.red_lamp));
        }
        if (levelItem.getName().equals("二级告警")) {
            allholder.icon.setBackground(context.getResources().getDrawable(R.drawable.orangelamp));
        }
        if (levelItem.getName().equals("三级告警")) {
            allholder.icon.setBackground(context.getResources().getDrawable(R.drawable.yellowlamp));
        }
        if (levelItem.getName().equals("四级告警")) {
            allholder.icon.setBackground(context.getResources().getDrawable(R.drawable.bluelamp));
        }
        if (levelItem.getName().equals("断线告警")) {
            allholder.icon.setBackground(context.getResources().getDrawable(R.drawable.greenlamp));
        }

		// A new listener replaces the old one on every bind, so a reused checkbox reports to the
		// position and LevelItem it now shows.
		allholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					levelItem.setChecked(true);
					// Position, not name, picks the code: rows 0 to 3 give 1 to 4, and row 4 gives
					// 255. Ticking rows 0 and 4 sends 1, 0, 0, 0, 255.
					if (position == 0) {
						alarmLevel1 = 1;
					}
					if (position == 1) {
						alarmLevel2 = 2;
					}
					if (position == 2) {
						alarmLevel3 = 3;
					}
					if (position == 3) {
						alarmLevel4 = 4;
					}
					if (position == 4) {
						alarmLevel5 = 255;
					}
				} else {

					levelItem.setChecked(false);

					if (position == 0) {
						alarmLevel1 = 0;
					}
					if (position == 1) {
						alarmLevel2 = 0;
					}
					if (position == 2) {
						alarmLevel3 = 0;
					}
					if (position == 3) {
						alarmLevel4 = 0;
					}
					if (position == 4) {
						alarmLevel5 = 0;
					}
				}

				// Notify the handler of the currently selected alarm levels.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("alarmlever1", alarmLevel1);
				bundle.putInt("alarmlever2", alarmLevel2);
				bundle.putInt("alarmlever3", alarmLevel3);
				bundle.putInt("alarmlever4", alarmLevel4);
				bundle.putInt("alarmlever5", alarmLevel5);
				message.setData(bundle);
				message.what = 7788;
				handler.sendMessage(message);
			}

		});

		// The listener is attached before this call. If the reused checkbox's state differs from
		// this item's stored state, this call runs the listener and sends a message for this row.
		allholder.checkBox.setChecked(levelItem.isChecked());

		return view;
	}

	static class AlarmViewHolder {
		public ImageView icon;
		public TextView name;
		public CheckBox checkBox;
	}

	@Override
	public int getCount() {
		// levels must be non-null here, although getItem allows null.
		return levels.size();
	}

}
