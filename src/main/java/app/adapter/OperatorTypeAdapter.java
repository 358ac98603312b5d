/*
 * Presents a fixed array of operator names as a list, with one text view per entry in the
 * mycarrieroperator_typeitem layout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class OperatorTypeAdapter extends BaseAdapter {

	private Context context;

	private String operatorNames[];

	public OperatorTypeAdapter(Context context, String operatorNames[]) {
		this.context = context;
		this.operatorNames = operatorNames;
	}

	@Override
	public int getCount() {
		// The array must be non-null. Its length is the row count, with no filtering.
		return operatorNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, this returns the name itself, so getItem(2) gives
		// operatorNames[2].
		return operatorNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View menuView = null;
		TextView nameView;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Reuses convertView when one is given. With no holder, the name view is looked up on
		// every call.
		if (convertView == null)
			menuView = inflater.inflate(R.layout.mycarrieroperator_typeitem,
					null);
		else
			menuView = convertView;

		nameView = (TextView) menuView.findViewById(R.id.mymycarrieroperator_name);
		nameView.setText(operatorNames[position]);
		return menuView;
	}

}
