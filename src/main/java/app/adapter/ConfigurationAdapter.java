/*
 * Pairs SourceItem names on the left with TargetItem names on the right, row by row. A row is
 * marked "(ok)" when its right name also appears among the left names. Every bind reports to the
 * Handler whether the two lists match as a whole. The row count follows the left list, and getView
 * fills the two columns differently for each of the three size relations.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

import app.model.SourceItem;
import app.model.TargetItem;

public class ConfigurationAdapter extends BaseAdapter {
    private List<SourceItem> leftItems;
    private List<TargetItem> rightItems;
    private Handler handler;
    private Context context;
    /**
     * Rebuilt inside getView on each bind, so its contents only mean something within one call.
     */
    private List<Integer> matched;

    public ConfigurationAdapter(Context context, List<SourceItem> leftItems, List<TargetItem> rightItems, Handler handler) {
        this.leftItems = leftItems;
        this.rightItems = rightItems;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.configuration_item, parent, false);

            holder = new ConfigHolder();
            holder.soName = (TextView) convertView.findViewById(R.id.soname);
            holder.deviceName = (TextView) convertView.findViewById(R.id.devicename);
            holder.status = (TextView) convertView.findViewById(R.id.soitem);
            convertView.setTag(holder);
        } else {
            holder = (ConfigHolder) convertView.getTag();
        }
        // When the left list is longer, rows past the end of the right list show a blank device
        // name. For example, with 3 left and 2 right items, row 2 shows its left name and an empty
        // device column.
        if (leftItems.size() > rightItems.size()) {
            holder.soName.setText(leftItems.get(position).getName());
            holder.deviceName.setText("");
            for (int i = 0; i < rightItems.size(); i++) {
                if (position == i) {
                    holder.deviceName.setText(rightItems.get(position).getName());
                }
            }
        }
        if (leftItems.size() == rightItems.size()) {
            holder.soName.setText(leftItems.get(position).getName());
            holder.deviceName.setText(rightItems.get(position).getName());
        }
        // Because getCount returns the left size, position is always a valid left index, so this
        // loop always reaches i == position and sets the left name.
        if (leftItems.size() < rightItems.size()) {
            holder.deviceName.setText(rightItems.get(position).getName());
            for (int i = 0; i < leftItems.size(); i++) {
                if (position == i) {
                    holder.soName.setText(leftItems.get(position).getName());
                }
            }
        }
        // matched is rebuilt on every bind and holds each right index whose name equals some left
        // name once, so duplicate names do not add entries. leftMatched counts left items that have
        // a matching right name. Left names must not be null, since equals is called on them.
        matched = new ArrayList<Integer>();
        int leftMatched = 0;
        // Cleared before the scan so that a recycled row shows "(ok)" only when this row's right
        // name equals some left name.
        holder.status.setText("");
        // For example, left names A, B and right names B, A leave matched holding 1 and 0 with
        // leftMatched at 2, giving 888888. Left A, A against right A, B leaves matched holding
        // only 0, giving 777777.
        for (int i = 0; i < leftItems.size(); i++) {
            boolean found = false;
            for (int j = 0; j < rightItems.size(); j++) {
                if (leftItems.get(i).getName().equals(rightItems.get(j).getName())) {
                    if (j == position) {
                        holder.status.setText("(ok)");
                        holder.status.setTextColor(context.getResources().getColor(R.color.text_blue));
                    }
                    if (!matched.contains(j)) {
                        matched.add(j);
                    }
                    found = true;
                }
            }
            if (found) {
                leftMatched++;
            }
        }
        // Sends 888888 when every left and right item matched and the list sizes are equal,
        // otherwise 777777. This runs on every bind, so the handler receives one message per row drawn.
        if (matched.size() == leftItems.size() && matched.size() == rightItems.size()
                && leftMatched == leftItems.size()) {
            Message message = new Message();
            message.what = 888888;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 777777;
            handler.sendMessage(message);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Rows follow the left list, so right items past the left size never get a row of their
        // own.
        return leftItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ConfigHolder {
        TextView soName;
        TextView deviceName;
        TextView status;
    }

}
