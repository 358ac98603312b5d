/*
 * Binds a list of AlarmItem records to alarm_item rows, filling sensor, site, timing, confirmation
 * and level fields and underlining the two clickable name fields. setData must run before the list
 * asks for rows, because getView and getCount read the list and context it stores. Rows are
 * recycled through a ViewHolder kept in the view's tag, so each bind rewrites the fields it
 * depends on. Clicks on the two underlined names are passed, with the row's item, to the two
 * listener fields.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.AlarmItem;

@SuppressLint("ResourceAsColor")
public class AlarmDetailAdapter extends BaseAdapter {
	/**
	 * Rows are read from this list by position; the reference is kept as given, so the caller's
	 * later changes show after notifyDataSetChanged.
	 */
	private List<AlarmItem> list;
	private Context context;
	/**
	 * Both listener fields start null, and a click while a field is null does nothing.
	 */
	private OnSuidClickListener suidListener;
	private OnSoidClickListener soidListener;

	public void setData(Context context, List<AlarmItem> list) {
		this.list = list;
		this.context = context;
	}

	public interface OnSuidClickListener {
		void onSuidClick(AlarmItem item);
	}

	public interface OnSoidClickListener {
		void onSoidClick(AlarmItem item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// Only a fresh row is inflated and searched with findViewById; a recycled row gets its
		// holder back from the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.alarm_item,
					null);
			holder = new ViewHolder();
			holder.soid = (TextView) view.findViewById(R.id.soid);
			holder.suid = (TextView) view.findViewById(R.id.suid);
			holder.placeEquipment = (TextView) view
					.findViewById(R.id.placeequipment);
			holder.startTime = (TextView) view.findViewById(R.id.stime);
			holder.endTime = (TextView) view.findViewById(R.id.etime);
			holder.alarmMessage = (TextView) view
					.findViewById(R.id.alarmmessage);
			holder.imageData = (ImageView) view
					.findViewById(R.id.imageviewdata);
			holder.levelImage = (ImageView) view
					.findViewById(R.id.levelimageid);
			holder.dscId = (TextView) view.findViewById(R.id.dscid);
			holder.alarmNo = (TextView) view.findViewById(R.id.tv_alarmno);
			holder.confirmTime = (TextView) view
					.findViewById(R.id.tv_confirmtime);
			holder.confirmMember = (TextView) view
					.findViewById(R.id.tv_confirmmember);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Kept final so the click listeners built below report this row's item even after the view
		// is reused for another position.
		final AlarmItem item = list.get(position);

		holder.suid.setText(list.get(position).getSuName());// 加下划线
		// The underline flag is added to the paint's existing flags.
		holder.suid.getPaint().setFlags(holder.suid.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		holder.soid.setText(list.get(position).getSoName());// 加下划线
		holder.soid.getPaint().setFlags(holder.soid.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		holder.placeEquipment.setText(list.get(position).getSensorName());
		holder.dscId.setText(list.get(position).getDsc());
		holder.startTime.setText(list.get(position).getStartTime());// 时间

		// getAlarmNo(), getConfirmMember(), getConfirmTime() and getEndTime() must not be null, since equals is called on each.
		if (item.getAlarmNo().equals("")) {// 告警编号
			holder.alarmNo.setText("");
		} else {
			holder.alarmNo.setText(list.get(position).getAlarmNo());
		}

		if (item.getConfirmMember().equals("")) { // 确认人
			holder.confirmMember.setText("");
		} else {
			holder.confirmMember.setText(list.get(position).getConfirmMember());
		}

		// An empty confirm time is shown as "告警未确认" rather than left blank.
		if (item.getConfirmTime().equals("")) {// 确认时间
			holder.confirmTime.setText("告警未确认");
			holder.endTime.setTextColor(context.getResources().getColor(
					R.color.color_alarmpressend));
		} else {
			holder.confirmTime.setText(list.get(position).getConfirmTime());
		}

		// An empty end time marks a still-active alarm: the text becomes "告警未结束" and imageData is
		// shown; once ended, the time is shown in R.color.endtime and imageData is GONE.
		if (item.getEndTime().equals("")) {// 结束时间
			holder.endTime.setText("告警未结束");
			holder.endTime.setTextColor(context.getResources().getColor(
					R.color.color_alarmpressend));
			holder.imageData.setVisibility(View.VISIBLE);
		} else {
			holder.endTime.setText(list.get(position).getEndTime());
			holder.endTime.setTextColor(context.getResources().getColor(
					R.color.endtime));
			holder.imageData.setVisibility(View.GONE);
		}

		// The five level checks are separate ifs, so only the matching one applies; for example
		// "3" sets "三级告警", the yellow lamp as background and clears the foreground image. A code
		// outside 1, 2, 3, 4 and 255 changes neither label nor lamp, so a recycled row keeps what
		// it showed before.
		if (item.getAlarmLevel() .equals("1")) {//1,2,3,4,255
			holder.alarmMessage.setText("一级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmpressing));
			holder.levelImage.setBackground(context.getResources().getDrawable(
					R.drawable.red_lamp));
			holder.levelImage.setImageDrawable(null);
		}
		if (item.getAlarmLevel() .equals("2")) {//1,2,3,4,255
			holder.alarmMessage.setText("二级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmimport));
			holder.levelImage.setBackground(context.getResources().getDrawable(
					R.drawable.orangelamp));
			holder.levelImage.setImageDrawable(null);
			}
		if (item.getAlarmLevel() .equals("3")) {//1,2,3,4,255
			holder.alarmMessage.setText("三级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmkind));
			holder.levelImage.setBackground(context.getResources().getDrawable(
					R.drawable.yellowlamp));
			holder.levelImage.setImageDrawable(null);
			}
		if (item.getAlarmLevel() .equals("4")) {//1,2,3,4,255
			holder.alarmMessage.setText("四级告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmhint));
			holder.levelImage.setBackground(context.getResources().getDrawable(
					R.drawable.bluelamp));
			holder.levelImage.setImageDrawable(null);
			}
		// Unlike the graded levels, this case sets the foreground image and leaves the background
		// as it was.
		if (item.getAlarmLevel().equals("255")) {//1,2,3,4,255
			holder.alarmMessage.setText("断线告警");
			holder.alarmMessage.setTextColor(context.getResources().getColor(
					R.color.color_alarmbreak));
			holder.levelImage.setImageDrawable((holder.levelImage
							.getResources().getDrawable(
									R.color.color_alarmbreak)));
		}
		// 当侦听到 suid 点击时，通知侦听器
		holder.suid.setOnClickListener(new View.OnClickListener() {
			// A new listener is set on every bind so a reused row never reports the item it showed
			// earlier.
			@Override
			public void onClick(View v) {
				if (suidListener != null) {
					suidListener.onSuidClick(item);
				}
			}
		});
		// 当侦听到 soid 点击时，通知侦听器
		holder.soid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soidListener != null) {
					soidListener.onSoidClick(item);
				}
			}
		});

		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AlarmItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView soid, suid, placeEquipment, startTime, endTime, alarmMessage, dscId, alarmNo,
				confirmTime, confirmMember;
		ImageView imageData, levelImage;
	}
}
