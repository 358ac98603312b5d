/*
 * Shows EntryGuard records as rows with a title, a colour-coded status line and a control button.
 * setup supplies the context and list and must be called before display. setListener supplies the
 * callback that receives a row's EntryGuard when that row's button is clicked. getView reattaches
 * the click handler on every call, so a recycled row targets its current record.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.List;

import app.model.EntryGuard;

public class EntryGuardAdapter extends BaseAdapter{
	private Context context;
	private List<EntryGuard> items;
	private OnControlClickListener listener;
	
	public void setup(Context context, List<EntryGuard> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (null != items) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class EntryGuardHolder {
		private TextView titleText;
		private TextView descText;
		private Button controlButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntryGuardHolder holder;
		if (null == convertView) {
			holder = new EntryGuardHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.entryguard_item, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.message_title);
			holder.descText = (TextView)convertView.findViewById(R.id.message_desc);
			holder.controlButton = (Button)convertView.findViewById(R.id.text_control);
			convertView.setTag(holder);
		} else {
			holder = (EntryGuardHolder)convertView.getTag();
		}

		final EntryGuard entryGuard = items.get(position);
		// The title joins location and name with a hyphen; for example, location A and name Door1
		// give "A-Door1".
		holder.titleText.setText(entryGuard.getLocation()+"-"+entryGuard.getName());
		// The status must parse as a decimal integer, or Integer.parseInt throws
		// NumberFormatException out of getView. Values 0, 1 and 2 show offline in orange, online
		// in green and long offline in red; any other number shows unknown in gray.
		int status = Integer.parseInt(entryGuard.getStatus());
		if (status == 0) {
			holder.descText.setText("状态：离线");
			holder.descText.setTextColor(context.getResources().getColor(R.color.orange));
		} else if (status == 1) {
			holder.descText.setText("状态：在线");
			holder.descText.setTextColor(context.getResources().getColor(R.color.green));
		} else if (status == 2) {
			holder.descText.setText("状态：长离线");
			holder.descText.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.descText.setText("状态：未知");
			holder.descText.setTextColor(context.getResources().getColor(R.color.gray));
		}
		// The new listener replaces the one left on the recycled button, and entryGuard is final
		// so the anonymous class can capture it. The click calls listener directly, so setListener
		// must be called before any button is pressed.
		holder.controlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onControlClick(entryGuard);
				
			}
		});
		return convertView;
	}

	public void setListener(OnControlClickListener listener) {
		this.listener = listener;
	}
	
    public interface OnControlClickListener {
    	void onControlClick(EntryGuard entryGuard);
    }

}
