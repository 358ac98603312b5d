/*
 * Binds a list of City objects to rows that show only each city's name. A row is inflated from
 * city_item when no recycled row is given; otherwise the holder stored in the row's tag is reused.
 * setCities swaps the list reference and asks the attached view to redraw.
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

import app.model.City;

/**
 * 城市适配器
 */
public class CityAdapter extends BaseAdapter {

    private Context context;
    private List<City> cities;

    public CityAdapter(Context context, List<City> citys) {
        this.context = context;
        this.cities = citys;
    }

    /**
     * The new list replaces the old one without a copy, so later changes the caller makes to it
     * appear on the next redraw.
     */
    public void setCities(List<City> citys) {
        this.cities = citys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        if(cities!=null){
            return cities.get(position);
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
        CityHolder holder = null;
        if (convertView == null) {
            holder = new CityHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item,
                    null);
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }
        // The holder is created empty at inflation, so the name view is looked up again on every
        // bind, recycled or not.
        holder.name = (TextView) convertView.findViewById(R.id.so_name);
        holder.name.setText(cities.get(position).getName());
        return convertView;
    }

    static class CityHolder {
        public TextView name;
    }

}
