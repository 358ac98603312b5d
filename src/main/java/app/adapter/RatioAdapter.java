/*
 * Binds RatioItem rows into five text columns: an index, a data time and three comparison values.
 * Each of the three values is shown as given unless it is missing. The list comes from the
 * constructor and is held by reference; the class has no method that replaces it.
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

import app.model.RatioItem;

public class RatioAdapter extends BaseAdapter {

    private Context context;
    private List<RatioItem> ratios;

    public RatioAdapter(Context context, List<RatioItem> ratios) {
        this.context = context;
        this.ratios = ratios;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RatioHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the row's root layout parameters are not resolved
            // against the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.ratio_item, null);
            holder = new RatioHolder();
            holder.dataNo = (TextView) convertView.findViewById(R.id.tv_no);
            holder.dataTime = (TextView) convertView.findViewById(R.id.tv_dataTime);
            holder.thisYear = (TextView) convertView.findViewById(R.id.tv_thisYear);
            holder.lastYear = (TextView) convertView.findViewById(R.id.tv_lastYear);
            holder.yearOnYear = (TextView) convertView.findViewById(R.id.tv_yearOnYear);
            convertView.setTag(holder);
        } else {
            holder = (RatioHolder) convertView.getTag();
        }
        RatioItem ratio = ratios.get(position);
        holder.dataNo.setText(ratio.getIndex());
        holder.dataTime.setText(ratio.getDataTime());
        // A value is blanked when it is null, empty or the literal text "null". So "null" shows as
        // an empty cell, "12.5%" shows unchanged, and a recycled row never keeps the previous
        // row's value.
        String thisYear = ratio.getThisYear();
        if(thisYear!=null&&thisYear.length()>0&&!thisYear.equals("null")){
            holder.thisYear.setText(thisYear);
        }else{
            holder.thisYear.setText("");
        }
        String lastYear = ratio.getLastYear();
        if(lastYear!=null&&lastYear.length()>0&&!lastYear.equals("null")){
            holder.lastYear.setText(lastYear);
        }else{
            holder.lastYear.setText("");
        }
        String yearOnYear = ratio.getYearOnYear();
        if(yearOnYear!=null&&yearOnYear.length()>0&&!yearOnYear.equals("null")){
            holder.yearOnYear.setText(yearOnYear);
        }else{
            holder.yearOnYear.setText("");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return ratios.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the RatioItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class RatioHolder {
        TextView dataNo;
        TextView dataTime;
        TextView thisYear;
        TextView lastYear;
        TextView yearOnYear;
    }

}
