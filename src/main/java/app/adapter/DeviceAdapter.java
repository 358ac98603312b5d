/*
 * Lists DeviceInfo2 items by name in single-text rows. A row is inflated from device_item when no
 * recycled row is given; otherwise the tagged holder is reused. setItems swaps the list by
 * reference and triggers a redraw.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.DeviceInfo2;

@SuppressLint("ResourceAsColor")
public class DeviceAdapter extends BaseAdapter {

    private List<DeviceInfo2> items;
    private Context context;

    public DeviceAdapter(Context context,List<DeviceInfo2> items) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<DeviceInfo2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Only getItem checks for null. getCount and getView call methods on the list directly, so
        // a list must be set before the adapter is shown.
        if(items!=null){
            return items.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_item,null);
            holder = new DeviceHolder();
            // The text view is cached once per inflated row, so recycled rows reuse it without
            // another lookup.
            holder.name = (TextView) convertView.findViewById(R.id.so_name);
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }
        holder.name.setText(items.get(position).getName());

        return convertView;
    }

    class DeviceHolder {
        TextView name;
    }

}
