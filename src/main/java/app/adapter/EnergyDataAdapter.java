/*
 * Shows EnergyData records as rows of five text fields. getView reuses recycled rows through a
 * holder in the view tag. The number and time are set as given, while scene name, total
 * consumption and PUE go through a guard that shows an empty string for null, empty, or the
 * literal text "null". getCount reads the constructor's list on each call, and getItem and
 * getItemId both return the position.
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

import app.model.EnergyData;

public class EnergyDataAdapter extends BaseAdapter{
        private Context context;
        private List<EnergyData> energyData;

        public EnergyDataAdapter(Context context,List<EnergyData> energyData) {
                this.context = context;
                this.energyData = energyData;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                EnergyDataHolder holder;
                // Inflates the layout and caches the child lookups only when no recycled row is
                // supplied.
                if(null == convertView) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.energydata_item, null);
                        holder = new EnergyDataHolder();
                        holder.numberText = (TextView)convertView.findViewById(R.id.tv_no);
                        holder.dataTimeText = (TextView)convertView.findViewById(R.id.tv_dataTime);
                        holder.sceneNameText = (TextView)convertView.findViewById(R.id.tv_sceneName);
                        holder.totalConsumptionText = (TextView)convertView.findViewById(R.id.tv_totalConsumption);
                        holder.pueText = (TextView)convertView.findViewById(R.id.tv_pue);
                        convertView.setTag(holder);
                } else {
                        holder = (EnergyDataHolder)convertView.getTag();
                }
                
                EnergyData data = energyData.get(position);
                // Unlike the three fields below, the number and time are written without the null
                // or "null" guard.
                holder.numberText.setText(data.getNumber());
                holder.dataTimeText.setText(data.getDataTime());
                String totalConsumption = data.getTotalConsumption();
                // The literal check means a value arriving as the text "null" shows blank instead
                // of the word. The else branch sets an empty string because a recycled row would
                // otherwise keep the previous row's consumption.
                if(totalConsumption!=null && totalConsumption.length()>0 && !totalConsumption.equals("null"))
                {
                        holder.totalConsumptionText.setText(totalConsumption);
                }else{
                        holder.totalConsumptionText.setText("");
                }
                
                String sceneNameText = data.getSceneName();
                if(sceneNameText!=null && sceneNameText.length()>0 &&!sceneNameText.equals("null"))
                {
                        holder.sceneNameText.setText(sceneNameText);
                }else{
                        holder.sceneNameText.setText("");
                }
                
                String  pueText = data.getPue();
                if(pueText!=null && pueText.length()>0 &&!pueText.equals("null"))
                {
                        holder.pueText.setText(pueText);
                }else{
                        holder.pueText.setText("");
                }

                return convertView;
        }
        


        /**
         * An inner holder that caches the five TextViews of one inflated row.
         */
        class EnergyDataHolder{
                TextView numberText;
                TextView dataTimeText;
                TextView sceneNameText;
                TextView totalConsumptionText;
                TextView pueText;
        }

        @Override
        public int getCount() {
                return energyData.size();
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
