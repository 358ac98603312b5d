/*
 * Shows LevelItem entries as named rows and highlights one selected row. getView reuses recycled
 * rows through a holder in the view tag and colours each name by comparing its position with
 * selectedIndex. Because selectedIndex starts at 0, the first row is highlighted until
 * setSelectedIndex is called.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.LevelItem;

public class SortAdapter extends BaseAdapter {
    private List<LevelItem> items;
    private Context context;
    /**
     * The index of the highlighted row. A value outside 0 to getCount()-1 highlights no row.
     */
    private int selectedIndex = 0;

    private Handler handler;



    public SortAdapter(Context context, List<LevelItem> items , Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null != items) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class SortHolder {
        public TextView nameText;
        public ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortHolder holder;
        if (null == convertView) {
            holder = new SortHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, null);

            convertView.setTag(holder);
        } else {
            holder = (SortHolder) convertView.getTag();
        }
        LevelItem info = items.get(position);
        // Both views are looked up on every call rather than cached at inflation, so the holder
        // only carries the latest lookup.
        holder.iconView = (ImageView) convertView.findViewById(R.id.mydevice_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.mydevice_name);
        holder.nameText.setText(items.get(position).getName());
        // the selected row is shown in red
        if (selectedIndex == position) {
            holder.nameText.setTextColor(Color.parseColor("#ff0000"));
        } else {
            // The else branch resets the colour, so a recycled row that was highlighted returns to
            // the normal colour.
            holder.nameText.setTextColor(Color.parseColor("#393939"));
        }


        return convertView;
    }

    /**
     * Only stores the index and does not redraw. A refresh such as notifyDataSetChanged is needed
     * before the new highlight appears.
     */
    public void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

}
