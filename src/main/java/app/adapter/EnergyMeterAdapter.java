/*
 * Shows EnergyMeter records as rows of five text fields, reusing recycled rows through a holder in
 * the view tag. There is no constructor taking data, so setup must be called with a context and a
 * list before the list is displayed, because getCount and getView read both fields. Scene name,
 * total consumption and PUE are blanked when they are null, empty or the text "null". getItem and
 * getItemId return the position.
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

import app.model.EnergyMeter;

public class EnergyMeterAdapter extends BaseAdapter {
	private Context context;
	private List<EnergyMeter> energyMeters;
	
	/**
	 * Stores the list reference itself, not a copy, and calling setup again replaces both fields.
	 */
	public void setup(Context context, List<EnergyMeter> energyMeters) {
		this.energyMeters = energyMeters;
		this.context = context;
	}
	
	class EnergyMeterHolder {

		TextView numberText;
		TextView dataTimeText;
		TextView sceneNameText;
		TextView totalConsumptionText;
		TextView pueText;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnergyMeterHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.energymeter_item, null);
            holder = new EnergyMeterHolder();
            holder.numberText = (TextView)convertView.findViewById(R.id.tv_no);
            holder.dataTimeText = (TextView)convertView.findViewById(R.id.tv_dataTime);
            holder.sceneNameText = (TextView)convertView.findViewById(R.id.tv_sceneName);
            holder.totalConsumptionText = (TextView)convertView.findViewById(R.id.tv_totalConsumption);
            holder.pueText = (TextView)convertView.findViewById(R.id.tv_pue);
            convertView.setTag(holder);
        } else {
            holder = (EnergyMeterHolder)convertView.getTag();
        }
        
        EnergyMeter meter = energyMeters.get(position);
        holder.numberText.setText(meter.getNumber());
        holder.dataTimeText.setText(meter.getDataTime());
        String totalConsumptionText = meter.getTotalConsumption();
        // The blank else branch matters because rows are recycled: without it, a row whose value
        // is missing would keep the text of the row it was reused from.
        if(totalConsumptionText!=null && totalConsumptionText.length()>0 && !totalConsumptionText.equals("null"))
        {
        	holder.totalConsumptionText.setText(totalConsumptionText);
        }else{
            holder.totalConsumptionText.setText("");
        }
        
        String sceneNameText = meter.getSceneName();
        if(sceneNameText!=null && sceneNameText.length()>0 &&!sceneNameText.equals("null"))
        {
        	holder.sceneNameText.setText(sceneNameText);
        }else{
            holder.sceneNameText.setText("");
        }
        
        String  pueText = meter.getPue();
        if(pueText!=null && pueText.length()>0 &&!pueText.equals("null"))
        {
        	holder.pueText.setText(pueText);
        }else{
            holder.pueText.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return energyMeters.size();
    }

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

}
