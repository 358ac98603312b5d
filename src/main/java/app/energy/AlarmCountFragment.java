/*
 * Shows the host FSU's alarm counts, split by level, as a pie chart. onCreateView inflates the
 * layout and calls initViews, which keeps the host as FsuDetailViewActivity and draws the chart
 * once. drawChart copies four level counts, plus the id, type and LSC name, from that activity
 * into a new AlarmPieChartView, loads it and puts it in the chart container. The host activity
 * must be FsuDetailViewActivity, or the cast in initViews throws ClassCastException.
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
import com.zalritor.ui.utils.AlarmPieChartView;

/**
 * 告警信息统计Fragment.
 */
@SuppressLint("ResourceAsColor")
public class AlarmCountFragment extends BaseFragment {
	private View rootView;
	private FsuDetailViewActivity activity;
	private LinearLayout chartContainer = null;
	private void initViews() {
		activity = (FsuDetailViewActivity) getActivity();
		chartContainer = (LinearLayout) rootView.findViewById(R.id.lay_chart);
		drawChart(1);
	}

	private void drawChart(int chartType) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The chart takes the full screen width and 80% of the height; on a 1080x2000 screen that
		// is 1080x1600 pixels.
		int width = dm.widthPixels * 1;
		int height = (int) (dm.heightPixels * 0.8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Clears the container first, so a redraw replaces the old chart instead of stacking a
		// second one.
		chartContainer.removeAllViews();
		AlarmPieChartView pieView = new AlarmPieChartView(getActivity());
		pieView.setM_nAlarm1(activity.getLevel1AlarmCount());
		pieView.setM_nAlarm2(activity.getLevel2AlarmCount());
		pieView.setM_nAlarm3(activity.getLevel3AlarmCount());
		pieView.setM_nAlarm4(activity.getLevel4AlarmCount());
		pieView.setM_id(activity.getFsuId());
		pieView.setM_type(activity.getType());
		pieView.setM_littem(activity.getLscName());
		// load runs after every setter, so the view builds from the complete data before it is
		// added.
		pieView.load();
		chartContainer.addView(pieView, params);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_alarmcount, null);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
