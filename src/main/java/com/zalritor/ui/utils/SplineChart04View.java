/*
 * Plots six consumption series as splines on an XCL-Charts SplineChart. The caller sets
 * semicolon-separated strings and an axis maximum through the setters, then calls refresh. refresh
 * clears and rebuilds the labels, series and markers, configures the chart and binds touch
 * handling. render draws the result. The last value of each series becomes the height of a
 * label-only marker, so each line's latest reading is labeled at that level. onSizeChanged keeps
 * the chart's drawing range equal to the view size.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SplineChart04View extends BaseChartView {

	private String tag = "SplineChart04View";
	private SplineChart chart = new SplineChart();

	private String labels;
	private String totalConsumption;
	private String mainConsumption;
	private String airConditionerConsumption;
	private String powerConsumption;
	private String lightingConsumption;
	private String otherConsumption;

	/**
	 * Top of the data axis. Steps are max / 5, giving five intervals; for example, 100 gives ticks
	 * every 20.
	 */
	private double max;

	/**
	 * Each field holds the last parsed value of its series. It is written only when that series
	 * string is non-empty and is never reset, so an empty string keeps the value from an earlier
	 * refresh.
	 */
	private double totalValue;
	private double mainValue;
	private double airConditionerValue;
	private double powerValue;
	private double lightingValue;
	private double otherValue;

	// labels ||
	private LinkedList<String> labelList = new LinkedList<String>();

	// series ||
	private LinkedList<SplineData> seriesList = new LinkedList<SplineData>();

	Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Label-only custom lines, one per series, rebuilt on each refresh.
	 */
	private List<CustomLineData> markers = new LinkedList<CustomLineData>();

	// constructor ||
	public SplineChart04View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Splits each of the six strings on ";" and uses the index as x and the number as y. For
	 * example, "1.5;2;3.25" gives (0,1.5), (1,2) and (2,3.25), and stores 3.25 as the last value.
	 * Values go through Float.parseFloat, so a malformed entry throws NumberFormatException out of
	 * refresh.
	 */
	private void buildSeries() {

		List<PointD> seriesData = null;
		SplineData series = null;
		String[] vals = null;


		seriesData = new ArrayList<PointD>();
		if (totalConsumption != null && totalConsumption.length() > 0) {
			vals = totalConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new PointD(i, val));
				if(i == vals.length - 1)
					totalValue = val;
			}
		}
		// A series is added even when its string is null or empty, so the list always has six
		// entries in this fixed order. Only this total line is drawn with a stroke width of 6.
		series = new SplineData("总电表", seriesData, Color.rgb(220, 20, 60));
		series.getLinePaint().setStrokeWidth(6);
		series.setLineStyle(XEnum.LineStyle.SOLID);
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);

		seriesData = new ArrayList<PointD>();
		if (mainConsumption != null && mainConsumption.length() > 0) {
			vals = mainConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new PointD(i, val));
				if(i == vals.length - 1)
					mainValue = val;
			}
		}
		series = new SplineData("主设备", seriesData, Color.rgb(255, 165, 0));
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);

		seriesData = new ArrayList<PointD>();
		if (airConditionerConsumption != null && airConditionerConsumption.length() > 0) {
			vals = airConditionerConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new PointD(i, val));
				if(i == vals.length - 1)
					airConditionerValue = val;
			}
		}
		series = new SplineData("空调", seriesData, Color.rgb(124, 252, 0));
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);

		seriesData = new ArrayList<PointD>();
		if (powerConsumption != null && powerConsumption.length() > 0) {
			vals = powerConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new PointD(i, val));
				if(i == vals.length - 1)
					powerValue = val;
			}
		}
		series = new SplineData("电源损耗", seriesData, Color.rgb(255, 69, 0));
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);
		
		seriesData = new ArrayList<PointD>();
		if (lightingConsumption != null && lightingConsumption.length() > 0) {
			vals = lightingConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new PointD(i, val));
				if(i == vals.length - 1)
					lightingValue = val;
			}
		}
		series = new SplineData("照明", seriesData, Color.rgb(0, 255, 255));
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);
		
		seriesData = new ArrayList<PointD>();
		if (otherConsumption != null && otherConsumption.length() > 0) {
			vals = otherConsumption.split(";");
			for (int i = 0; i < vals.length; i++) {
				double val = Float.parseFloat(vals[i]);
				seriesData.add(new PointD(i, val));
				if(i == vals.length - 1)
					otherValue = val;
			}
		}
		series = new SplineData("其他", seriesData, Color.rgb(0, 0, 255));
		series.setLabelVisible(false);
		series.setDotStyle(XEnum.DotStyle.HIDE);
		seriesList.add(series);
	}
	
	/**
	 * Each marker sits at its series' last value, with the line hidden so only the label shows,
	 * colored like the series. The total label uses larger text and a smaller offset than the
	 * rest.
	 */
	private void buildMarkers(){
		CustomLineData vm1 = new CustomLineData("总电表" , totalValue ,Color.rgb(220, 20, 60) , 3);
		vm1.hideLine();
		vm1.getLineLabelPaint().setColor(Color.rgb(220, 20, 60));
		vm1.getLineLabelPaint().setTextSize(27);
		vm1.setLineStyle(XEnum.LineStyle.DASH);
		vm1.setLabelOffset(5);
		markers.add(vm1);
		
		CustomLineData vm2 = new CustomLineData("主设备" , mainValue  ,Color.rgb(255, 165, 0) , 3);
		vm2.hideLine();
		vm2.getLineLabelPaint().setColor(Color.rgb(255, 165, 0));
		vm2.getLineLabelPaint().setTextSize(25);
		vm2.setLabelOffset(5);
		markers.add(vm2);
		
		CustomLineData vm3 = new CustomLineData("空调" , airConditionerValue  ,Color.rgb(124, 252, 0) , 3);
		vm3.getLineLabelPaint().setColor(Color.rgb(124, 252, 0));
		vm3.getLineLabelPaint().setTextSize(25);
		vm3.hideLine();
		vm3.setLabelOffset(10);
		markers.add(vm3);
		
		CustomLineData vm4 = new CustomLineData("电源损耗" , powerValue  ,Color.rgb(255, 69, 0) , 3);
		vm4.getLineLabelPaint().setColor(Color.rgb(255, 69, 0));
		vm4.getLineLabelPaint().setTextSize(25);
		vm4.hideLine();
		vm4.setLabelOffset(10);
		markers.add(vm4);
		
		CustomLineData vm5 = new CustomLineData("照明" , lightingValue  ,Color.rgb(0, 255, 255) , 3);
		vm5.getLineLabelPaint().setColor(Color.rgb(0, 255, 255));
		vm5.getLineLabelPaint().setTextSize(25);
		vm5.hideLine();
		vm5.setLabelOffset(10);
		markers.add(vm5);
		
		CustomLineData vm6 = new CustomLineData("其他" , otherValue  ,Color.rgb(0, 0, 255) , 3);
		vm6.getLineLabelPaint().setColor(Color.rgb(0, 0, 255));
		vm6.getLineLabelPaint().setTextSize(25);
		vm6.hideLine();
		vm6.setLabelOffset(10);
		markers.add(vm6);
	}

	/**
	 * Splits each label after its first two characters with a CRLF, so "0812" becomes "08\r\n12".
	 * An entry shorter than two characters throws StringIndexOutOfBoundsException.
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
		try {
			int[] spx = getBarLnDefaultSpadding();
			// Starts from the base class's default padding and adds 20dp to the third value; the
			// first addition is 0dp.
			chart.setPadding(spx[0] + DensityUtil.dip2px(getContext(), 0), spx[1],
					spx[2] + DensityUtil.dip2px(getContext(), 20), spx[3]);
			chart.getAxisTitle().setLeftTitle("kW·h");
			chart.getAxisTitle().getLeftTitlePaint().setColor(Color.BLACK);

			chart.showRoundBorder();
			chart.setCategories(labelList);
			chart.setDataSource(seriesList);
			chart.setCustomLines(markers);			
			// Reads max as set before refresh. A max of 0 makes both the axis maximum and the step
			// 0.
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisSteps(max / 5);			
			// The category axis is fixed to the range 0–31, whatever the number of labels.
			chart.setCategoryAxisMax(31);
			chart.setCategoryAxisMin(0);
			org.xclcharts.renderer.plot.PlotGrid grid = chart.getPlotGrid();
			grid.hideHorizontalLines();
			grid.hideVerticalLines();
			chart.getDataAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
			chart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
			chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
			// Rounds data-axis labels to whole numbers, so "12.6" is shown as "13".
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				@Override
				public String textFormatter(String origin) {
					Double val = Double.parseDouble(origin);
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(val).toString();
				}
			});

			chart.disableHighPrecision();
			chart.disablePanMode();
			chart.hideBorder();

			chart.getPlotLegend().hide();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tag, ex.toString());
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Drawing errors are logged rather than thrown out of the draw pass.
			chart.render(canvas);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
		
	}

	// refresh ||
	public void refresh() {

		// Without clearing, each refresh would append another six series, six markers and a second
		// set of labels.
		labelList.clear();
		seriesList.clear();
		markers.clear();
		
		buildLabels();
		buildSeries();
		buildMarkers();
		
		// Must follow the builders, because it hands the rebuilt lists to the chart.
		setupChart();
		bindTouch(this, chart);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing area equal to the view's new pixel size.
		chart.setChartRange(w, h);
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

	/**
	 * Expects semicolon-separated entries, each at least two characters long (see buildLabels).
	 */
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
