/*
 * Shows TaskItem work orders as rows with an icon, a type badge, a name, an optional end time and
 * detail text. Taps on six parts of a row are forwarded to a Handler as messages that carry the
 * row index as selIndex. init must be called before display, because getCount and getView read the
 * list, context and handler it sets, and the list is kept by reference. The messages differ only
 * in their what code, so the receiver tells actions apart by that code.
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

public class WorkOrderAdapter2 extends BaseAdapter {
    private List<TaskItem> workOrders;
    private Context context;
    private Handler handler;

    /**
     * Calling init again swaps the list, but this method does not call notifyDataSetChanged, so
     * the caller has to trigger the redraw.
     */
    public void init(Context context, List<TaskItem> workOrders, Handler handler) {
        this.workOrders = workOrders;
        this.context = context;
        this.handler = handler;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorkOrderHolder holder = null;
        if (convertView == null) {
            holder = new WorkOrderHolder();
            // Passing the parent with attachToRoot false applies the list's layout parameters to
            // the row without adding it, which the list view does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.newtaskfragment_item, parent, false);
            // The twelve child views are looked up once when a row is inflated and cached in the
            // holder kept as the tag, so recycled rows skip these lookups.
            holder.pic = (ImageView) convertView.findViewById(R.id.my_pic);
            holder.label = (ImageView) convertView.findViewById(R.id.my_label);
            holder.num = (TextView) convertView.findViewById(R.id.my_num);
            holder.timeShow = (TextView) convertView.findViewById(R.id.task_time_show);
            holder.content = (TextView) convertView.findViewById(R.id.task_content);
            holder.completeBtn = (LinearLayout) convertView.findViewById(R.id.complete_btn);
            holder.discussBtn = (LinearLayout) convertView.findViewById(R.id.discuss_btn);
            holder.shareBtn = (LinearLayout) convertView.findViewById(R.id.share_btn);
            holder.refuseBtn = (LinearLayout) convertView.findViewById(R.id.refuse_btn);
            holder.youtaLayout = (LinearLayout) convertView.findViewById(R.id.youta);
            holder.eYoutLayout = (LinearLayout) convertView.findViewById(R.id.e_yout);
            holder.reayoutLayout = (RelativeLayout) convertView.findViewById(R.id.reayout);
            convertView.setTag(holder);
        } else {
            holder = (WorkOrderHolder) convertView.getTag();
        }
        // workOrder and workOrders.get(position) are the same item; the lines after the badge read
        // it through the list again.
        TaskItem workOrder = workOrders.get(position);
        // The same icon is set on every bind, so each row shows it regardless of task data.
        holder.pic.setBackground(context.getResources().getDrawable(R.drawable.e_workorder));
        // getTaskType must not be null, since equals is called on it. Type code "1.2.8" gets the
        // task_label badge and any other code gets wtask_label.
        if (workOrder.getTaskType().equals("1.2.8")) {
            holder.label.setBackground(context.getResources().getDrawable(R.drawable.task_label));
        } else {
            holder.label.setBackground(context.getResources().getDrawable(R.drawable.wtask_label));
        }
        // The e_yout block is hidden with GONE on every bind, so it never appears in this list and
        // takes no space.
        holder.eYoutLayout.setVisibility(View.GONE);
        holder.num.setText(workOrders.get(position).getTaskName());
        // The time line appears only when getRequiredEndTime is neither null nor empty. Otherwise
        // it is cleared, so a recycled row does not keep the previous task's time.
        if (workOrders.get(position).getRequiredEndTime() != null && !"".equals(workOrders.get(position).getRequiredEndTime())) {
            holder.timeShow.setText("有效时间：" + workOrders.get(position).getRequiredEndTime());
        } else {
            holder.timeShow.setText("");
        }
        holder.content.setText(workOrders.get(position).getTaskDetail());
        // Listeners are set again on each bind so the final position they capture matches the row
        // now shown. The row body, the youta block and the complete button all send what 111111,
        // so the receiver cannot tell these three taps apart. discuss sends 222222, share 333333
        // and refuse 444444.
        holder.reayoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 111111;
                handler.sendMessage(message);
            }
        });
        holder.youtaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 111111;
                handler.sendMessage(message);
            }
        });

        holder.completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 111111;
                handler.sendMessage(message);
            }
        });
        holder.discussBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 222222;
                handler.sendMessage(message);
            }
        });
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 333333;
                handler.sendMessage(message);
            }
        });
        holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 444444;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return workOrders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the TaskItem, the same index the messages carry
        // as selIndex.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class WorkOrderHolder {
        ImageView pic;
        ImageView label;
        TextView num;
        TextView timeShow;
        TextView content;
        LinearLayout completeBtn;
        LinearLayout discussBtn;
        LinearLayout shareBtn;
        LinearLayout refuseBtn;
        LinearLayout youtaLayout;
        LinearLayout eYoutLayout;
        RelativeLayout reayoutLayout;
    }

}
