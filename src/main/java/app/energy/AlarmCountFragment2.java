/*
 * Shows a pie chart of device status counts read from the hosting FsuDetailViewActivity.
 * onCreateView inflates the layout and calls initViews, which stores the activity and the chart
 * container before showAlarmChart uses both, so that order must hold.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.FsuDetailViewActivity;
import com.zalritor.ui.utils.DeviceStatusPieChartView;

@SuppressLint("ResourceAsColor")
public class AlarmCountFragment2 extends BaseFragment
{
	private View rootView;
	private LinearLayout chartContainer=null;
	private FsuDetailViewActivity detailActivity;
	private void initViews()
	{
		// The cast requires this fragment to be hosted by FsuDetailViewActivity; any other host
		// throws ClassCastException here.
		detailActivity=(FsuDetailViewActivity) getActivity();
		
		chartContainer=(LinearLayout) rootView.findViewById(R.id.lay_chart);
		showAlarmChart(1);
	}

	private void showAlarmChart(int chartType)
	{
		DisplayMetrics dm=getResources().getDisplayMetrics();
	
		// The chart spans the full screen width and 80% of its height, so a 1080 by 1920 pixel
		// screen gives a 1080 by 1536 pixel chart.
		int chartWidth=1*dm.widthPixels;
		int chartHeight=(int)(0.8*dm.heightPixels);
		RelativeLayout.LayoutParams chartLayParams=new RelativeLayout.LayoutParams(chartWidth, chartHeight);
		chartLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	
		
		// Clearing the container first keeps repeated calls from stacking charts on top of each
		// other.
		chartContainer.removeAllViews();
		DeviceStatusPieChartView aChart=new DeviceStatusPieChartView(getActivity());
		aChart.setM_nAlarm1(detailActivity.getOnlineState0Count());
		aChart.setM_nAlarm2(detailActivity.getOnlineState1Count());
		aChart.setM_nAlarm3(detailActivity.getOnlineState2Count());
		aChart.setM_nAlarm4(detailActivity.getNegativeOnlineStateCount());
		// load is called only after all four counts have been set on the chart.
		aChart.load();
		chartContainer.addView(aChart, chartLayParams);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		
		rootView=inflater.inflate(R.layout.fragment_alarmcount,null);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
}
