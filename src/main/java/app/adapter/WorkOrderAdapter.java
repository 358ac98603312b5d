/*
 * Shows TaskItem work orders in newtaskfragment_item rows and forwards taps to a Handler as
 * Messages carrying the row position under selIndex. initialize must be called before the adapter
 * is attached to a list, because getCount and getView read items, context and handler, and no
 * constructor sets them. A tap on the row body, the youta area or the complete button sends what
 * 111111, while discuss, share and refuse send 222222, 333333 and 444444. The handler then looks
 * up the TaskItem at that position in the same list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.TaskItem;

public class WorkOrderAdapter extends BaseAdapter {

	private List<TaskItem> items;
	private Context context;

	private Handler handler;

	/**
	 * Stores all three references as given. Calling it again switches the list, context or
	 * handler, and the list view shows the new data only after a refresh.
	 */
	public void initialize(Context context, List<TaskItem> items,
			Handler handler) {
		this.items = items;
		this.context = context;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the TaskItem, so callers index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Holds the cached child views, created on first inflate and read back from the tag on
		// reuse.
		WorkOrderViewHolder holder;
		if (convertView == null) {
			holder = new WorkOrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.newtaskfragment_item, null);
			holder.picView = (ImageView)convertView.findViewById(R.id.my_pic);
			holder.labelView = (ImageView)convertView.findViewById(R.id.my_label);
			holder.numView = (TextView) convertView.findViewById(R.id.my_num);
			holder.timeView = (TextView) convertView.findViewById(R.id.task_time_show);
			holder.contentView = (TextView) convertView.findViewById(R.id.task_content);
			holder.completeButton = (LinearLayout) convertView.findViewById(R.id.complete_btn);
			holder.discussButton = (LinearLayout) convertView.findViewById(R.id.discuss_btn);
			holder.shareButton = (LinearLayout) convertView.findViewById(R.id.share_btn);
			holder.refuseButton = (LinearLayout) convertView.findViewById(R.id.refuse_btn);

			holder.youtaLayout = (LinearLayout) convertView.findViewById(R.id.youta);
			holder.eYoutLayout = (LinearLayout) convertView.findViewById(R.id.e_yout);
			holder.reayoutLayout = (RelativeLayout) convertView.findViewById(R.id.reayout);
			convertView.setTag(holder);
		}else {
			holder = (WorkOrderViewHolder) convertView.getTag();
		}
		
		TaskItem item = items.get(position);
		// Every row gets the same n_workorder picture. It is set on each call, whatever the item.
		holder.picView.setBackground(context.getResources().getDrawable(R.drawable.n_workorder));
		
		// getTypeKey must not return null here. Type "1.2.8" gets task_label, and every other
		// type gets wtask_label.
		if(item.getTypeKey().equals("1.2.8")){
			holder.labelView.setBackground(context.getResources().getDrawable(R.drawable.task_label));
		}else{
			holder.labelView.setBackground(context.getResources().getDrawable(R.drawable.wtask_label));
		}
		
		holder.numView.setText(items.get(position).getTaskName());
		// A null or empty end time clears the field, so a reused row does not keep the previous
		// task's time. Otherwise the row shows the prefix followed by the time as returned.
		if(items.get(position).getRequiredEndTime()!=null&&!"".equals(items.get(position).getRequiredEndTime())){
			holder.timeView.setText("有效时间："+items.get(position).getRequiredEndTime());
		}else{
			holder.timeView.setText("");
		}
		// The detail text is set unconditionally on each call.
		holder.contentView.setText(items.get(position).getTaskDetail());

		// The body, the youta area and the complete button all send what 111111, so the handler
		// treats a tap on any of the three the same way.
		holder.reayoutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 111111;
				handler.sendMessage(mess);
			}
		});

		// Same message as the row body, sent with the position captured for this call.
		holder.youtaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 111111;
				handler.sendMessage(mess);
			}
		});

		// Same what 111111 as the two layouts above. The handler cannot tell this button from
		// them.
		holder.completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 111111;
				handler.sendMessage(mess);
			}
		});
		
		// Discuss sends what 222222 with selIndex set to the position, for example 5 for the sixth
		// row.
		holder.discussButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 222222;
				handler.sendMessage(mess);
			}
		});
		
		// Share sends what 333333 with the same payload.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 333333;
				handler.sendMessage(mess);
			}
		});
		
		// Refuse sends what 444444 with the same payload.
		holder.refuseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message mess = new Message();
				Bundle bun = new Bundle();
				bun.putInt("selIndex", position);
				mess.setData(bun);
				mess.what = 444444;
				handler.sendMessage(mess);
			}
		});
		return convertView;
	}

	/**
	 * One instance per row view, stored as its tag. Each field maps to one id in
	 * newtaskfragment_item.
	 */
	class WorkOrderViewHolder {
		ImageView picView;
		ImageView labelView;
		TextView numView;
		TextView timeView;
		TextView contentView;
		LinearLayout completeButton;
		LinearLayout discussButton;
		LinearLayout shareButton;
		LinearLayout refuseButton;

		LinearLayout youtaLayout;
		LinearLayout eYoutLayout;
		RelativeLayout reayoutLayout;
	}
}
