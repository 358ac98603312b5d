/*
 * Lists Bluetooth devices, each row showing the device name and address from an
 * item_ble_device_info layout. The list is fixed at construction and read by position. Each row's
 * views are held by a DeviceViewHolder, which builds the layout in createView and fills it in
 * bind.
 */
package app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.adapter.BaseViewHolder;

public class BluetoothDeviceAdapter extends BaseAdapter {

	private List<BluetoothDevice> devices;
	private Context context;

	public BluetoothDeviceAdapter(Context context,
			List<BluetoothDevice> devices) {
		super();
		this.devices = devices;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder = null;
		View view;
		if (convertView == null) {
			holder = new DeviceViewHolder();
			view = holder.getRootView();
		} else {
			// Reuse relies on the recycled view's tag being the DeviceViewHolder that built it.
			holder = (DeviceViewHolder) convertView.getTag();
			view = convertView;
		}
		// getItem returns the BluetoothDevice itself, so this cast holds for any position below
		// getCount.
		BluetoothDevice device = (BluetoothDevice) getItem(position);
		holder.bind(device);
		return view;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class DeviceViewHolder extends BaseViewHolder<BluetoothDevice> {

		TextView  addressView;
		TextView  nameView;


		@Override
		public View createView() {
			View view = View.inflate(context,
					R.layout.item_ble_device_info, null);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			return view;
		}

		public void bind(BluetoothDevice data) {
			nameView.setText(data.getName());
			addressView.setText(data.getAddress());
		}

	}

}
