/*
 * Lists RealtimeItem readings as "device -- name" with a value, for example "UPS -- Voltage".
 * Status 1 shows the value in blue under a gray name. Any other status paints the name red and
 * replaces the value with a fixed red message.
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
import app.model.RealtimeItem;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SensorStatusAdapter extends BaseAdapter {
	private List<RealtimeItem> sensors;
	private Context context;

	public SensorStatusAdapter(Context mcontext, List<RealtimeItem> list) {
		this.sensors = list;
		this.context = mcontext;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SensorStatusHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sensor_items,
					null);
			holder = new SensorStatusHolder();

			holder.sensorName = (TextView) view.findViewById(R.id.sensor_name);
			holder.dataValue = (TextView) view.findViewById(R.id.data_value);
			view.setTag(holder);

		} else {
			holder = (SensorStatusHolder) view.getTag();
		}
		
		RealtimeItem it=sensors.get(position);
		// Both branches set the text and both colors, so a reused row never keeps the previous
		// row's colors or message.
		if(it.getStatus()==1){
			holder.sensorName.setText(it.getDeviceName()+" -- "+it.getName());
            holder.sensorName.setTextColor(context.getResources().getColor(R.color.gray));
			holder.dataValue.setText(it.getValue());
			holder.dataValue.setTextColor(context.getResources().getColor(R.color.text_blue));
		}else{
			holder.sensorName.setText(it.getDeviceName()+" -- "+it.getName());
            holder.sensorName.setTextColor(context.getResources().getColor(R.color.red));
			holder.dataValue.setText("上报数据异常，请检查其原因");
			holder.dataValue.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		

		return view;
	}

	@Override
	public int getCount() {
		return sensors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RealtimeItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class SensorStatusHolder {
		TextView sensorName, dataValue;

	}
}
