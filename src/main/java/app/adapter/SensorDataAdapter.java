/*
 * Binds RealtimeItem rows in one of two forms chosen by status. A control row has a name, an
 * option spinner and a button; a reading row shows its value either as-is or as the label of a
 * matching option. The button hands the row's item and the spinner's chosen code to the listener
 * set through setItemListener, which performs the action.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalritor.monitor.R;
import app.model.RealtimeItem;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SensorDataAdapter extends BaseAdapter {
	private List<RealtimeItem> sensors;
	private Context context;
	/**
	 * Replaced each time a control row with options is bound; each spinner keeps the adapter it
	 * was given.
	 */
	private OperatorTypeAdapter spinnerAdapter;
	/**
	 * The code chosen in a row's spinner: its entry's leading digit, so "2:auto" gives 2. An entry
	 * without one, or no entry, gives 0.
	 */
	private int selectedCode(Spinner spinner) {
		try {
			return Integer.parseInt(((String) spinner.getSelectedItem()).substring(0, 1));
		} catch (Exception e) {
			return 0;
		}
	}

	public SensorDataAdapter(Context mcontext, List<RealtimeItem> list) {
		this.sensors = list;
		this.context = mcontext;
	}

	/**
	 * Receives a row's item and the code chosen in its spinner when that row's button is clicked.
	 */
	public interface OnSensorControlListener {
		void onItemAction(RealtimeItem item, int value);
	}

	public void setItemListener(OnSensorControlListener itemListener) {
		this.itemListener = itemListener;
	}

	private OnSensorControlListener itemListener;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SensorItemHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.r_sensor_item,
					null);
			holder = new SensorItemHolder();

			holder.sensorName = (TextView) view.findViewById(R.id.sensor_name);
			holder.dataValue = (TextView) view.findViewById(R.id.data_value);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.stateLabel = (TextView) view.findViewById(R.id.startalarmtime);
			holder.controlName = (TextView) view.findViewById(R.id.controlname);
			holder.controlButton = (Button) view.findViewById(R.id.text_control);
			holder.dataLayout = (LinearLayout) view.findViewById(R.id.data_layout);
			holder.controlLayout = (LinearLayout) view.findViewById(R.id.control_layout);
			holder.optionSpinner = (Spinner) view.findViewById(R.id.carrieroperator_type);
			view.setTag(holder);

		} else {
			holder = (SensorItemHolder) view.getTag();
		}

		final RealtimeItem item = sensors.get(position);
		String data = item.getValue();

		final String optionValues = item.getOptionValues();
		int status = item.getStatus();
		Log.d("qs", optionValues);

		// Status 1 means a control row; any other status is a reading row.
		if (status == 1) {
			holder.dataLayout.setVisibility(View.GONE);
			holder.controlLayout.setVisibility(View.VISIBLE);
			holder.controlName.setText(item.getName());
			try {
				// With no options, the spinner's visibility stays as the reused view had it. Any
				// exception while building the option list is ignored.
				if (!optionValues.equals("")) {
					holder.optionSpinner.setVisibility(View.VISIBLE);
					// Options are separated by backslashes or commas, so "0:off\1:on" yields two
					// entries.
					String optionvalue1 = optionValues.replace("\\", ",");
					Log.d("qs1", optionvalue1);
					String[] listvalue1 = optionvalue1.split(",");
					spinnerAdapter = new OperatorTypeAdapter(context,
							listvalue1);
					holder.optionSpinner.setAdapter(spinnerAdapter);
				}
			} catch (Exception e1) {

			}
		} else {
			holder.sensorName.setText(item.getName());
			holder.sensorName.setTextColor(context.getResources().getColor(R.color.gray));
			holder.time.setText(sensors.get(position).getTime());
			holder.dataLayout.setVisibility(View.VISIBLE);
			holder.controlLayout.setVisibility(View.GONE);
		
			if (optionValues.equals("")) {
				holder.stateLabel.setText("数值");
				holder.stateLabel.setGravity(Gravity.CENTER);
				holder.dataValue.setText(sensors.get(position).getValue());

			} else {
				holder.stateLabel.setText("状态");
				holder.stateLabel.setGravity(Gravity.CENTER);
				// Each option is a one-character code, one separator character and a label.
				String optionvalue = optionValues.replace("\\", ",");
				Log.d("qs", optionvalue);
				String[] listvalue = optionvalue.split(",");
				// The reading is matched against each option's first character, and the label is
				// everything from index 2 on. For value "1" and options "0:off\1:on" the row shows
				// "on". If several options match, the last one wins; if none match, the value text
				// keeps what the reused view showed.
				for (int i = 0; i < listvalue.length; i++) {
					if (data
							.equals(listvalue[i].substring(0, 1))) {
						Log.d("qs",
								listvalue[i]
										.substring(2,
												listvalue[i]
														.toString()
														.length()));
						holder.dataValue.setText(listvalue[i].substring(2,
								listvalue[i].toString().length()));
					}

				}
			}
		}


		// Applied after both branches, so every row ends with the same value color.
		holder.dataValue.setTextColor(context.getResources().getColor(R.color.text_blue));
		// The anonymous listener needs a final reference. It reads the spinner's selection at
		// click time, not at bind time.
		final Spinner rowSpinner = holder.optionSpinner;
		holder.controlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {

				// itemListener must be set before any button is clicked.
				itemListener.onItemAction(item, selectedCode(rowSpinner));

			}
		});

		return view;
	}

	@Override
	public int getCount() {
		return sensors.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class SensorItemHolder {
		TextView sensorName, dataValue, controlName, time, stateLabel;
		Button controlButton;
		Spinner optionSpinner;
		LinearLayout dataLayout, controlLayout;

	}
}
