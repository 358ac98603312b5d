/*
 * Binds Room objects to rows that show each room's name, reusing the tagged holder for recycled
 * rows. setRooms replaces the list reference and asks the view to redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.Room;

public class RoomAdapter extends BaseAdapter {

    private Context context;
    private List<Room> rooms;

    public RoomAdapter(Context context, List<Room> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        // Only getItem guards against a null list. getCount and getView need a list to be set.
        if(rooms!=null){
            return rooms.get(position);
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
        RoomHolder holder = null;
        if (convertView == null) {
            holder = new RoomHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.room_item,
                    null);
            convertView.setTag(holder);
        } else {
            holder = (RoomHolder) convertView.getTag();
        }
        // The holder is created empty, so the name view is looked up again on every bind, whether
        // the row is new or recycled.
        holder.name = (TextView) convertView.findViewById(R.id.room_name);

        holder.name.setText(rooms.get(position).getName());

        return convertView;
    }

    static class RoomHolder {
        public TextView name;
    }

}
