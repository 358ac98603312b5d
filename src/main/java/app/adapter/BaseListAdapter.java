package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带item的list adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter{


    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount and isEmpty work before setItems is called.
     */
    protected List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A different previous list is emptied first, which also empties it for anyone else still holding it.
     * The new list is then kept by reference, not copied. It must not be null, because getCount
     * and isEmpty call methods on it.
     */
    public void setItems(List<T> items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the element itself.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
