package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import h4.d_2;
import h4.i_2;
import h4.j_2;
import h4.k_2;
import i4.b_2;
import i4.e_2;
import l4.p_2;
import l4.z_2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Six consumption series, each with a marker at its latest value. Data is set through the setters
 * as ";"-separated strings and takes effect only on refresh().
 */
public class SplineChart04View extends BaseChartView {

	private String tag = "SplineChart04View";
	private j_2 chart = new j_2();

	private String labels;
	private String totalConsumption;
	private String mainConsumption;
	private String airConditionerConsumption;
	private String powerConsumption;
	private String lightingConsumption;
	private String otherConsumption;

	private double max;

	private double totalValue;
	private double mainValue;
	private double airConditionerValue;
	private double powerValue;
	private double lightingValue;
	private double otherValue;

	// labels ||
	private LinkedList<String> labelList = new LinkedList<String>();

	// series ||
	private LinkedList<k_2> seriesList = new LinkedList<k_2>();

	Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<d_2> markers = new LinkedList<d_2>();

	// constructor ||
	public SplineChart04View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each string is split on ';', and the position becomes the x value. For example, "1.5;2;3.25"
	 * gives points (0,1.5), (1,2), (2,3.25) and a last value of 3.25. Values are parsed as float,
	 * then widened to double. A non-numeric entry throws NumberFormatException out of refresh().
	 */
	private void buildSeries() {

		List<i_2> seriesData = null;
		k_2 series = null;
		String[] vals = null;


		seriesData = new ArrayList<i_2>();
		// A null or empty string still adds an empty series, and the matching last value keeps
		// what the previous refresh left, or 0 before any.
		if (totalConsumption != null && totalConsumption.length() > 0) {
			vals = totalConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new i_2(i, val));
				if(i == vals.length - 1)
					totalValue = val;
			}
		}
		// The total series alone gets a 6-px solid stroke so it stands out from the parts.
		series = new k_2("总电表", seriesData, Color.rgb(220, 20, 60));
		series.e().setStrokeWidth(6);
		series.l(z_2.SOLID);
		series.i(false);
		series.h(p_2.HIDE);
		seriesList.add(series);

		seriesData = new ArrayList<i_2>();
		if (mainConsumption != null && mainConsumption.length() > 0) {
			vals = mainConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new i_2(i, val));
				if(i == vals.length - 1)
					mainValue = val;
			}
		}
		series = new k_2("主设备", seriesData, Color.rgb(255, 165, 0));
		series.i(false);
		series.h(p_2.HIDE);
		seriesList.add(series);

		seriesData = new ArrayList<i_2>();
		if (airConditionerConsumption != null && airConditionerConsumption.length() > 0) {
			vals = airConditionerConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new i_2(i, val));
				if(i == vals.length - 1)
					airConditionerValue = val;
			}
		}
		series = new k_2("空调", seriesData, Color.rgb(124, 252, 0));
		series.i(false);
		series.h(p_2.HIDE);
		seriesList.add(series);

		seriesData = new ArrayList<i_2>();
		if (powerConsumption != null && powerConsumption.length() > 0) {
			vals = powerConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new i_2(i, val));
				if(i == vals.length - 1)
					powerValue = val;
			}
		}
		series = new k_2("电源损耗", seriesData, Color.rgb(255, 69, 0));
		series.i(false);
		series.h(p_2.HIDE);
		seriesList.add(series);
		
		seriesData = new ArrayList<i_2>();
		if (lightingConsumption != null && lightingConsumption.length() > 0) {
			vals = lightingConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new i_2(i, val));
				if(i == vals.length - 1)
					lightingValue = val;
			}
		}
		series = new k_2("照明", seriesData, Color.rgb(0, 255, 255));
		series.i(false);
		series.h(p_2.HIDE);
		seriesList.add(series);
		
		seriesData = new ArrayList<i_2>();
		if (otherConsumption != null && otherConsumption.length() > 0) {
			vals = otherConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new i_2(i, val));
				if(i == vals.length - 1)
					otherValue = val;
			}
		}
		series = new k_2("其他", seriesData, Color.rgb(0, 0, 255));
		series.i(false);
		series.h(p_2.HIDE);
		seriesList.add(series);
	}
	
	/**
	 * This reads the last values set by buildSeries, so it must run after it. The names and
	 * colours match the series one for one.
	 */
	private void buildMarkers(){
		d_2 vm1 = new d_2("总电表" , totalValue ,Color.rgb(220, 20, 60) , 3);
		vm1.m();
		vm1.i().setColor(Color.rgb(220, 20, 60));
		vm1.i().setTextSize(27);
		vm1.s(z_2.DASH);
		vm1.q(5);
		markers.add(vm1);
		
		d_2 vm2 = new d_2("主设备" , mainValue  ,Color.rgb(255, 165, 0) , 3);
		vm2.m();
		vm2.i().setColor(Color.rgb(255, 165, 0));
		vm2.i().setTextSize(25);
		vm2.q(5);
		markers.add(vm2);
		
		d_2 vm3 = new d_2("空调" , airConditionerValue  ,Color.rgb(124, 252, 0) , 3);
		vm3.i().setColor(Color.rgb(124, 252, 0));
		vm3.i().setTextSize(25);
		vm3.m();
		vm3.q(10);
		markers.add(vm3);
		
		d_2 vm4 = new d_2("电源损耗" , powerValue  ,Color.rgb(255, 69, 0) , 3);
		vm4.i().setColor(Color.rgb(255, 69, 0));
		vm4.i().setTextSize(25);
		vm4.m();
		vm4.q(10);
		markers.add(vm4);
		
		d_2 vm5 = new d_2("照明" , lightingValue  ,Color.rgb(0, 255, 255) , 3);
		vm5.i().setColor(Color.rgb(0, 255, 255));
		vm5.i().setTextSize(25);
		vm5.m();
		vm5.q(10);
		markers.add(vm5);
		
		d_2 vm6 = new d_2("其他" , otherValue  ,Color.rgb(0, 0, 255) , 3);
		vm6.i().setColor(Color.rgb(0, 0, 255));
		vm6.i().setTextSize(25);
		vm6.m();
		vm6.q(10);
		markers.add(vm6);
	}

	/**
	 * Each label is split after its first two characters onto two lines, so "0830" becomes
	 * "08\r\n30". A label shorter than two characters throws StringIndexOutOfBoundsException.
	 */
	private void buildLabels() {

		if (labels != null && labels.length() > 0) {
			String[] vals = labels.split(";");
			for (int i = 0; i < vals.length; i++) {
				String time = vals[i];
				labelList.add(time.substring(0, 2) + "\r\n" + time.substring(2));
			}
		}		
	}

	private void setupChart() {
		// Any exception here is only logged, so refresh() still binds the chart.
		try {
			int[] spx = getBarLnDefaultSpadding();
			chart.M(spx[0] + b_2.a(getContext(), 0), spx[1],
					spx[2] + b_2.a(getContext(), 20), spx[3]);
			chart.I0().j("kW·h");
			chart.I0().b().setColor(Color.BLACK);

			chart.Q();
			chart.w1(labelList);
			chart.z1(seriesList);
			chart.n1(markers);			
			chart.Q0().O(max);
			// This passes a fifth of max, so max 500 gives 100.
			chart.Q0().Q(max / 5);			
			chart.x1(31);
			chart.y1(0);
			q4.k_2 axis = chart.r();
			axis.g();
			axis.h();
			chart.Q0().a().setColor(Color.rgb(127, 204, 204));
			chart.L0().a().setColor(Color.rgb(127, 204, 204));
			chart.Q0().d().setColor(Color.rgb(127, 204, 204));
			chart.L0().d().setColor(Color.rgb(127, 204, 204));
			chart.Q0().F(new e_2() {
				@Override
				public String a(String origin) {
					Double val = Double.parseDouble(origin);
					// "#0" drops the decimals with half-even rounding: "12.6" gives "13" and
					// "12.5" gives "12". A non-numeric origin throws NumberFormatException.
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(val).toString();
				}
			});

			chart.d();
			chart.e();
			chart.B();

			chart.s().e();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tag, ex.toString());
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.F(canvas);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
		
	}

	// refresh ||
	public void refresh() {

		// Clearing first keeps repeated refreshes from stacking old labels, series and markers.
		labelList.clear();
		seriesList.clear();
		markers.clear();
		
		buildLabels();
		buildSeries();
		buildMarkers();
		
		setupChart();
		bindChart(this, chart);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change passes the new width and height on to the chart.
		chart.K(w, h);
	}
	
	public String getM_airConditionerConsumption() {
		return airConditionerConsumption;
	}

	public String getM_lables() {
		return labels;
	}

	public String getM_lightingConsumption() {
		return lightingConsumption;
	}

	public String getM_mainConsumption() {
		return mainConsumption;
	}

	public double getM_max() {
		return max;
	}

	public String getM_otherConsumption() {
		return otherConsumption;
	}

	public String getM_powerConsumption() {
		return powerConsumption;
	}

	public String getM_totalConsumption() {
		return totalConsumption;
	}

	public void setM_airConditionerConsumption(String airConditionerConsumption) {
		this.airConditionerConsumption = airConditionerConsumption;
	}

	public void setM_lables(String lables) {
		this.labels = lables;
	}

	public void setM_lightingConsumption(String lightingConsumption) {
		this.lightingConsumption = lightingConsumption;
	}

	public void setM_mainConsumption(String mainConsumption) {
		this.mainConsumption = mainConsumption;
	}

	public void setM_max(double max) {
		this.max = max;
	}

	public void setM_otherConsumption(String otherConsumption) {
		this.otherConsumption = otherConsumption;
	}

	public void setM_powerConsumption(String powerConsumption) {
		this.powerConsumption = powerConsumption;
	}

	public void setM_totalConsumption(String totalConsumption) {
		this.totalConsumption = totalConsumption;
	}

}
