/*
 * Loads the names and icons once in the constructor. getView then indexes both arrays by the same
 * position, so entry 3 shows the fourth name with the fourth icon.
 */
package app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

/**
 * Grid of function entries built from a string array of names and a typed array of icons.
 */
public class MenuGridAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private TypedArray icons;

	/**
	 * The names array sets the count, so the icons array needs at least as many entries. For a
	 * missing entry, getResourceId returns its -1 default.
	 */
	public MenuGridAdapter(Context context, int namesId, int iconsId) {
		this.context = context;
		names = context.getResources().getStringArray(namesId);
		icons = context.getResources().obtainTypedArray(iconsId);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept: a recycled view is reused, but both child views are looked up again
		// on every call.
		View view = convertView;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (view == null) {
			view = inflater.inflate(R.layout.myfunction_item, null);
		}
		((TextView) view.findViewById(R.id.myfunc_name))
				.setText(names[position]);
		((ImageView) view.findViewById(R.id.myfunc_icon))
				.setBackgroundResource(icons.getResourceId(position, -1));
		return view;
	}

}
