/*
 * Shows LockInfo2 sensor rows with a title, an optional description and item link, and a checkbox
 * that is visible only in select mode. setup supplies the list, an inflater, a Handler and a type
 * string, and setListener supplies the check callback; both must be set before rows are used.
 * Tapping the item text posts the row position to the Handler. Toggling the checkbox writes the
 * checked flag onto the LockInfo2 and reports it to the listener.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SensorItemAdapter extends BaseAdapter {
    private List<LockInfo2> items;
    private LayoutInflater inflater;
    private OnItemCheckListener listener;

    private Handler handler;
    private String itemType;


    /**
     * The type string decides whether rows show the description and item link, and it must be
     * non-null because getView calls equals on it.
     */
    public void setup(Context context, List<LockInfo2> items , Handler handler ,String type) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.itemType = type;
    }

    class SensorItemHolder {
        TextView titleText;
        TextView descText;
        TextView itemText;
        CheckBox selectBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SensorItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sensoritems, null);
            holder = new SensorItemHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.message_title);
            holder.descText = (TextView) convertView.findViewById(R.id.message_desc);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.listview_select_cb);

            holder.itemText = (TextView) convertView.findViewById(R.id.message_item);
            convertView.setTag(holder);
        } else {
            holder = (SensorItemHolder) convertView.getTag();
        }

        final LockInfo2 item = items.get(position);
        holder.titleText.setText(item.getSensorName());

        if (item.isSelectMode()) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }

        // Only type "17" shows the item text and the description, which is the node name prefixed
        // with "AIO:". Any other type hides both.
        if (itemType.equals("17")) {

            holder.itemText.setVisibility(View.VISIBLE);
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText("AIO:" + item.getNodeName());
        } else {
            holder.itemText.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);
        }

        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message carries what 6789 and a Bundle whose key position holds the row
                // index, so the Handler can locate the row; for example, tapping the third row
                // sends 2.
                Message msg = new Message();
                Bundle b = new Bundle();        //实例化Bundle对象
                b.putInt("position", position);
                msg.setData(b);
                msg.what = 6789;
                handler.sendMessage(msg);

            }
        });

        // The new listener is attached before setChecked below, so the state change caused by
        // binding reaches this row's item rather than the item the recycled box last showed. When
        // the box state differs, that call sets the item's flag to its own value and still
        // notifies the listener.
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Log.d("hwl", "position position22 = " + position);
                if (isChecked) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                listener.onCheckChanged(item);
            }
        });

        holder.selectBox.setChecked(item.isChecked());
        return convertView;
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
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

    public interface OnItemCheckListener {
        void onCheckChanged(LockInfo2 item);
    }
}
