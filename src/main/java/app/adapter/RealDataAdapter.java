/*
 * Shows LockInfo readings as rows. Each row has a shortened name, a shortened value, a status, a
 * record time and a background color picked from the status level. The texts and the background
 * are rewritten on every bind, so a recycled row carries none of them over.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.LockInfo;

public class RealDataAdapter extends BaseAdapter {

    private List<LockInfo> items;
    private Context context;
    private Handler handler;
    private boolean showControl;

    public RealDataAdapter(Context context, List<LockInfo> items,
                           boolean showControl, Handler handler) {
        this.items = items;
        this.context = context;
        this.handler = handler;
        this.showControl = showControl;
    }

    class RealDataHolder {
        TextView title;
        TextView value;
        TextView result;
        TextView time;
        RelativeLayout rowLayout;
        Button control;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LockInfo lockInfo = items.get(position);
        RealDataHolder holder = null;
        if (convertView == null) {
            holder = new RealDataHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.realdataadapter_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.message_title);
            holder.value = (TextView) convertView.findViewById(R.id.tv_value);
            holder.result = (TextView) convertView.findViewById(R.id.result_show);
            holder.time = (TextView) convertView.findViewById(R.id.time_show);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_realdata);
            holder.control = (Button) convertView.findViewById(R.id.tv_control);
            convertView.setTag(holder);
        } else {
            holder = (RealDataHolder) convertView.getTag();
        }
        String title = lockInfo.getName();
        String subTitle = "";
        // Names longer than 15 characters are cut to their first 12 plus "...", 15 characters in
        // all. A 16-character name becomes 12 characters and the dots, while a 15-character name
        // shows whole. getName must not return null.
        if (title.length() > 15) {
            subTitle = title.substring(0, 12) + "...";
        } else {
            subTitle = title;
        }
        holder.title.setText(subTitle);
        String value = lockInfo.getRealValue();
        String subValue = "";
        // Values follow the same rule with limits 9 and 6. "123456789" stays whole, and
        // "1234567890" becomes "123456...". getRealValue must not return null.
        if (value.length() > 9) {
            subValue = value.substring(0, 6) + "...";
        } else {
            subValue = value;
        }
        holder.value.setText(subValue);
        holder.result.setText(lockInfo.getStatus());
        holder.time.setText(lockInfo.getRecordTime());
        lockInfo.getType();
        // Level 1 paints red, 2 the app's orange color resource, 3 yellow, 4 blue, and any other
        // level white. The final branch matters because a recycled row would otherwise keep the
        // previous row's color.
        int level = lockInfo.getStatusLevel();
        if (level == 1) {
            holder.rowLayout.setBackgroundColor(Color.RED);
        } else if (level == 2) {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
        } else if (level == 3) {
            holder.rowLayout.setBackgroundColor(Color.YELLOW);
        } else if (level == 4) {
            holder.rowLayout.setBackgroundColor(Color.BLUE);
        } else {
            holder.rowLayout.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

}
