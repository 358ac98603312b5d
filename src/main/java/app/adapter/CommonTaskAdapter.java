/*
 * Shows TaskItem rows with a task name and end time, and turns taps on three row buttons into
 * Handler messages that carry the row index. init must be called before the list is displayed,
 * because getCount and getView read the list, context and handler it sets. The mode chosen there
 * decides whether the refuse button is visible.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.TaskItem;

public class CommonTaskAdapter extends BaseAdapter {
    private List<TaskItem> orders;
    private Context context;
    private Handler handler;
    private int mode;

    /**
     * Fields are set here rather than in a constructor, and the list is kept by reference, not
     * copied.
     */
    public void init(Context context, List<TaskItem> orders, Handler handler, int mode) {
        this.orders = orders;
        this.context = context;
        this.handler = handler;
        this.mode = mode;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonHolder holder = null;
        // Child views are looked up once per inflated row and cached in the holder stored as the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new CommonHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.common_item, parent, false);
            holder.num = (TextView) convertView.findViewById(R.id.my_num);
            holder.timeShow = (TextView) convertView.findViewById(R.id.task_time_show);
            holder.completeBtn = (LinearLayout) convertView.findViewById(R.id.complete_btn);
            holder.discussBtn = (LinearLayout) convertView.findViewById(R.id.discuss_btn);
            holder.shareBtn = (LinearLayout) convertView.findViewById(R.id.share_btn);
            holder.refuseBtn = (LinearLayout) convertView.findViewById(R.id.refuse_btns);
            convertView.setTag(holder);
        } else {
            holder = (CommonHolder) convertView.getTag();
        }
        holder.num.setText(orders.get(position).getTaskName());
        holder.timeShow.setText("创建时间：" + orders.get(position).getRequiredEndTime());
        // Mode 1 hides the refuse button with GONE so it takes no space, and any other mode shows
        // it. Visibility is set on every bind because a recycled row would otherwise keep what the
        // previous row set.
        if (mode == 1) {
            holder.refuseBtn.setVisibility(View.GONE);
        } else {
            holder.refuseBtn.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on each bind so the captured final position matches the row now
        // shown. Each click sends a message whose data holds selIndex set to that position:
        // complete sends what 111111, share 222222 and refuse 333333. discussBtn is looked up but
        // gets no listener here.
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
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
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
        holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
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
        return convertView;
    }

    @Override
    public int getCount() {
        return orders.size();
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

    class CommonHolder {
        TextView num;
        TextView timeShow;
        LinearLayout completeBtn;
        LinearLayout discussBtn;
        LinearLayout shareBtn;
        LinearLayout refuseBtn;
    }

}
