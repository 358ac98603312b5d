/*
 * Binds RealtimeItem rows and sends control commands through Volley. Values a user enters are kept
 * in two maps keyed by list position: the raw text in inputValues and the parsed number in
 * rowValues. This lets them survive view reuse while scrolling. Text watchers and spinner
 * listeners write these maps, and the button reads rowValues when clicked. Each click shows a
 * loading dialog and queues a JSON request through RequestManager; the shared listeners below
 * report the result in a dialog.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PrefsUtils;
import app.model.RealtimeItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds RealtimeItem rows. Type 0 shows a reading and type 1 shows a control. Every row's button
 * sends its row's current value to switchControlAppUrl. Call setup before the list asks for rows,
 * because getCount reads sensors.
 */
@SuppressLint("ResourceAsColor")
public class SensorListAdapter extends BaseAdapter {

	private List<RealtimeItem> sensors;
	private Context context;
	/**
	 * Set by setup and copied into every request URL.
	 */
	private int stationCode, suCode, soCode;
	/**
	 * Each row's last number typed or spinner code picked. A button sends its own row's entry;
	 * until something parses for that row it is null, and String.valueOf then writes "null" into
	 * the URL.
	 */
	private HashMap<Integer, Float> rowValues = new HashMap<Integer, Float>();
	/**
	 * Replaced each time a spinner row is bound; each spinner keeps its own adapter.
	 */
	private OperatorTypeAdapter spinnerAdapter;

	public void setup(Context context, List<RealtimeItem> list,
			int stationCode, int suCode, int soCode) {
		this.sensors = list;
		this.context = context;
		this.stationCode = stationCode;
		this.suCode = suCode;
		this.soCode = soCode;

	}

	/**
	 * Raw text typed for each position, written on every edit and put back into a reused EditText
	 * on bind, so an entry survives scrolling. It keeps the text even when it does not parse. Keys
	 * are positions, so entries stay with a position if the list contents change.
	 */
	HashMap<Integer, String> inputValues = new HashMap<Integer, String>();

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		SensorViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sensor_item,
					null);
			holder = new SensorViewHolder();
			holder.sensorName = (TextView) view.findViewById(R.id.sensor_name);
			holder.controlName = (TextView) view.findViewById(R.id.controlname);
			holder.dataLayout = (LinearLayout) view.findViewById(R.id.data_layout);
			holder.controlLayout = (LinearLayout) view.findViewById(R.id.control_layout);
			holder.dataValue = (TextView) view.findViewById(R.id.data_value);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.stateLabel = (TextView) view.findViewById(R.id.startalarmtime);
			// Read once at inflation, before any bind sets "状态", so reading rows without options
			// can put the layout's own caption back.
			holder.stateCaption = holder.stateLabel.getText();
			holder.controlButton = (Button) view.findViewById(R.id.text_control);
			holder.valueInput = (EditText) view.findViewById(R.id.temperature);
			holder.optionSpinner = (Spinner) view.findViewById(R.id.carrieroperator_type);
			view.setTag(holder);

		} else {
			holder = (SensorViewHolder) view.getTag();
		}

		RealtimeItem item = sensors.get(position);
		final int type = item.getType();
		final int sensorCode = item.getSensorCode();
		final String data = item.getValue();
		final String optionvalues = item.getOptionValues();
		// Type 0 is a reading row and type 1 a control row. Any other type changes no visibility
		// and keeps what the reused view showed.
		if (type == 0) {
			holder.dataLayout.setVisibility(View.VISIBLE);
			holder.sensorName.setText(sensors.get(position).getName());
			holder.time.setText(sensors.get(position).getTime());
			holder.controlLayout.setVisibility(View.GONE);
			if (optionvalues.equals("")) {
				holder.dataValue.setText(sensors.get(position).getValue());
				holder.stateLabel.setText(holder.stateCaption);
				holder.stateLabel.setGravity(Gravity.CENTER);
			} else {
				holder.stateLabel.setText("状态");
				holder.stateLabel.setGravity(Gravity.CENTER);
				// Each option is a one-character code, one separator character and a label.
				String optionvalue = optionvalues.replace("\\", ",");
				String[] listvalue = optionvalue.split(",");
				// The reading is matched against each option's first character. With value "0" and
				// options "0:off\1:on" the row shows "off"; with no match, the value text keeps
				// its previous content.
				for (int i = 0; i < listvalue.length; i++) {
					if (data
							.equals(listvalue[i].substring(0, 1))) {
						holder.dataValue.setText(listvalue[i].substring(2,
								listvalue[i].toString().length()));

					}
				}
			}

		} else if (type == 1) {
			holder.controlLayout.setVisibility(View.VISIBLE);
			holder.dataLayout.setVisibility(View.GONE);
			holder.controlName.setText(sensors.get(position).getName());
			try {
				if (optionvalues.equals("")) {
					Log.d("qsssss", "设定温度");
					holder.valueInput.setInputType(InputType.TYPE_CLASS_PHONE);
					// The reused EditText still carries the watcher for the position it showed
					// before. Without removing it, the setText below would write this row's text
					// into that other position's entries.
					if (holder.inputWatcher != null) {
						holder.valueInput.removeTextChangedListener(holder.inputWatcher);
					}
					holder.inputWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable editable) {
							// The text is stored before parsing, so a partial entry such as "-" is
							// kept and restored even though it gives no number.
							inputValues.put(position, editable.toString());
							try {
								// A failed parse leaves the row's value at whatever it held before.
								rowValues.put(position, Float.parseFloat(editable.toString()));

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					};
					holder.valueInput.addTextChangedListener(holder.inputWatcher);
					// The watcher is added before the text is restored, so restoring also parses
					// this row's text into its value.
					if (inputValues.get(position) != null) {
						holder.valueInput.setText(inputValues
								.get(position));

					} else {
						// Clearing the field runs the watcher too, storing "" for this position.
						// Since "" gives no number, rowValues keeps any earlier value.
						holder.valueInput.setText("");
					}
					holder.valueInput.setVisibility(View.VISIBLE);
					holder.optionSpinner.setVisibility(View.GONE);

				} else {
					// Spinner rows hide the text field but leave its watcher attached.
					holder.valueInput.setVisibility(View.GONE);
					holder.optionSpinner.setVisibility(View.VISIBLE);
					String optionvalue1 = optionvalues.replace("\\", ",");
					String[] listvalue1 = optionvalue1.split(",");

					spinnerAdapter = new OperatorTypeAdapter(context,
							listvalue1);

					holder.optionSpinner.setAdapter(spinnerAdapter);

					// Picking an entry sets the row's value from its first character, so "1:on"
					// gives 1.0. A Spinner also reports its initial selection, so binding a spinner
					// row sets it too.
					holder.optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parentView,
										View selectedView, int selectedPosition, long id) {
									Spinner spiner = (Spinner) parentView;
									String s = (String) spiner.getItemAtPosition(selectedPosition);
									try {
										String k = s.substring(0, 1).toString();

										rowValues.put(position, Float.parseFloat(k));

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parentView) {
								}

							});

				}
			} catch (Exception e) {

			}
		}

		// The listener is rebound on every bind, so the button captures this bind's sensorCode and
		// position.
		holder.controlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				Log.d("qs_sensorcode", sensorCode + "");
				// The loading dialog is dismissed by responseListener.
				DialogUtils2.showLoading(context,
						"正在设置...");

				// The URL is built at click time, so it carries this row's value as it is at that moment.
				// stationCode is appended directly after switchControlAppUrl.
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						ApiConfig.switchControlAppUrl + stationCode
								+ "&suCode=" + suCode + "&soCode=" + soCode
								+ "&sensorCode=" + sensorCode + "&memberId="
								+ PrefsUtils.getString(context, "memberid")
								+ "&eventCode=12&value="
								+ String.valueOf(rowValues.get(position)), responseListener,
						errorListener, null);

				RequestManager.getInstance().addToQueue(jsonObjectRequest, this);

				// Logs the same URL, rebuilt from the same values.
				Log.d("qs-url", ApiConfig.switchControlAppUrl + stationCode
						+ "&suCode=" + suCode + "&soCode=" + soCode
						+ "&sensorCode=" + sensorCode + "&memberId="
						+ PrefsUtils.getString(context, "memberid")
						+ "&eventCode=12&value="
						+ String.valueOf(rowValues.get(position)));

			}
		});

		return view;
	}

	class SensorViewHolder {
		LinearLayout dataLayout, controlLayout;
		TextView sensorName, controlName, stateLabel, time, dataValue;
		CharSequence stateCaption;
		TextWatcher inputWatcher;
		EditText valueInput;
		Button controlButton;
		Spinner optionSpinner;
	}

	
	/**
	 * Shared by every row's request; it shows an error dialog.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			DialogUtils2.showMessage(context, "服务数据请求异常",
					DialogUtils2.DialogStyle.GradientCancel);
		}
	};

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {

			Log.d("qs", "response -------------> " + response.toString());
			DialogUtils2.dismiss(context);
			try {
				// Only the string "1" counts as success. A response without "code" throws a
				// JSONException, which is printed, and no dialog follows the dismissed loading
				// one.
				if (response.getString("code").equals("1")) {
					DialogUtils2.showSuccess(context,
							"设置成功！");

				} else {
					DialogUtils2.showMessage(context,
							"抱歉，设置失败！",
							DialogUtils2.DialogStyle.GradientCancel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int getCount() {
		return sensors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
