/*
 * Shows four alarm-level counts as an animated pie chart and opens the alarm list for a tapped
 * slice. A caller sets the counts and the area, item and type fields, then calls load. load
 * computes the percentages and slices, sets up the title and legend, binds touch to the chart, and
 * starts a background thread whose run sweeps the pie open to 360 degrees. render draws the chart,
 * the chart range follows the view size, and a tap on a slice toggles its selection and starts
 * AlarmActivity with that slice's level. The counts are read once, during load.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.plot.PlotLegend;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.AlarmActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AlarmPieChartView extends BaseChartView implements Runnable {

    private String tag = "PieChart01View";
    private PieChart chart = new PieChart();
    private ArrayList<PieData> slices = new ArrayList<PieData>();
    /**
     * Index into slices of the slice last tapped; -1 means no slice has been tapped yet.
     */
    private int selectedIndex = -1;
    
    //第一级告警数量
	private int alarm1Count = 0;
	//第二级告警数量
 	private int alarm2Count = 0;
	//第三级告警数量
 	private int alarm3Count = 0;
	//第四级告警数量
 	private int alarm4Count = 0;

 	//各个数量占比
 	double percent1 = 0;
 	double percent2 = 0;
 	double percent3 = 0;
 	double percent4 = 0;
    /**
     * alarmType, item and areaId are copied unchanged into the Intent extras when a slice is
     * tapped.
     */
    public int alarmType;
	public String item;
	public String areaId;

	Context context;
    
    public AlarmPieChartView(Context context) {
        super(context);
        this.context = context;
	}
    
    /**
     * Runs on the thread started by load, so it redraws with postInvalidate rather than
     * invalidate. Each of 35 steps waits 40 ms and widens the sweep by 10 degrees (10, 20 ...
     * 340), so the animation lasts about 1.4 s. The last step jumps to the full 360 degrees, turns
     * on slice click listening and gives the arcs a yellow 3-pixel border.
     */
    private void animatePie() {
        try {
        	chart.setDataSource(slices);
            for (int i = 1; i < 36; i++) {
                Thread.sleep(40);
                chart.setTotalAngle(i * 10);
                
                if (35 == i) {
                	chart.setTotalAngle(360f);
                	chart.ActiveListenItemClick();
                	chart.getArcBorderPaint().setColor(Color.YELLOW);
                	chart.getArcBorderPaint().setStrokeWidth(3);
                }
                
                postInvalidate();
           }
        }
        catch (Exception e) {  
            // Any exception, including an interrupted sleep, stops the animation and sets the
            // thread's interrupt flag again.
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * 组装分区数据
     */
    private void buildSlices() {
    	
    	 // When every count is zero the percentages keep their previous values (0 on first use).
    	 // percent1 to percent3 are rounded half-up to two decimals; percent4 is 100 minus the
    	 // three unrounded ratios, so it takes whatever they leave. Example: counts 2, 1, 0, 1
    	 // give total 4, ratios 50, 25 and 0, and percent4 = 100 - 75 = 25.0.
    	 int total = alarm1Count + alarm2Count + alarm3Count + alarm4Count;
    	 if(total > 0){
    		//第一级告警百分比
    		 double ratio1 = (double)alarm1Count/(double)total*100;
    		 percent1 = new BigDecimal(ratio1).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		//第二级告警百分比
    		 double ratio2 = (double)alarm2Count/(double)total*100;
    		 percent2 = new BigDecimal(ratio2).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		//第三级告警百分比
    		 double ratio3 = (double)alarm3Count/(double)total*100;
    		 percent3 = new BigDecimal(ratio3).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		//第四级告警百分比，由未取整的占比计算
    		 percent4 = new BigDecimal(100 - ratio1 - ratio2 - ratio3).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
    	 String zero = context.getString(R.string.first_alarm);
    	 String one = context.getString(R.string.second_alarm);
    	 String two = context.getString(R.string.third_alarm);
    	 String three = context.getString(R.string.fourth_alarm);
    	 // Appends the four slices in level order, so slice index 0 to 3 matches levels 1 to 4 and
    	 // the data IDs reported on tap. The list is not cleared first, so each call adds four
    	 // more entries. The key is the localized level name; the label adds the percentage.
    	 slices.add(new PieData(zero,zero + ":" + percent1 + "%", 
                percent1, Color.rgb(255, 0, 0)));
	    slices.add(new PieData(one, one + ":" + percent2 +"%", 
	                percent2, Color.rgb(242, 167, 69)));
	    slices.add(new PieData(two, two + ":" + percent3 +"%", 
	                percent3, Color.rgb(255, 255, 0)));
	  	 slices.add(new PieData(three, three + ":" + percent4+"%", 
	               percent4, Color.rgb(0, 0, 255)));
	}
    
    /**
     * 组装分区图表
     */
    private void buildChart() {
        // Relies on buildSlices having run, because the title prints the percent fields next to
        // each raw count.
        try { 
            int[] padding = this.getPieDefaultSpadding();
            float pieRadius = DensityUtil.dip2px(
            		this.getContext(), 100);
            // The third padding value is replaced by 100 dp converted to pixels; the other three
            // come from the base class defaults.
            chart.setPadding(padding[0], padding[1], pieRadius, padding[3]);
            chart
                    .setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
            chart.getLabelPaint().setColor(Color.WHITE);
            String total = context.getString(R.string.number_statistics);
            String zero = context.getString(R.string.first_alarm);
       	    String one = context.getString(R.string.second_alarm);
       	    String two = context.getString(R.string.third_alarm);
       	    String three = context.getString(R.string.fourth_alarm);
            String title = "";
            // Multi-line title: a heading, then one line per level as name:count(percent%).
            title = total + "\r\n" + zero + ":" +alarm1Count +"(" + percent1 +"%)\r\n"
            +one  + ":" +alarm2Count +"(" +percent2 +"%)\r\n" 
            +two  + ":" +alarm3Count +"(" +percent3 +"%)\r\n" 
            +three+ ":" +alarm4Count +"(" +percent4 +"%)";
            chart.setTitle(title);
            // Click listening is switched on here as well as at the end of the animation.
            chart.ActiveListenItemClick();
            chart.showClikedFocus();
            
            PlotLegend legend = chart.getPlotLegend();
            legend.show();
            legend.setType(XEnum.LegendType.COLUMN);
            legend.setHorizontalAlign(XEnum.HorizontalAlign.RIGHT);
            legend.setVerticalAlign(XEnum.VerticalAlign.MIDDLE);
            legend.hideBackground();
            
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }
    
    private void onChartTapped(float x ,float y) {
       
    	// Taps are ignored until the chart reports that item clicks are being listened for.
    	if(!chart.getListenItemClickStatus()){
            return;
        }
    	
        // getPositionRecord returns null when the point is not on any slice, and the tap is then
        // dropped.
        ArcPosition chartHit = chart.getPositionRecord(x, y);
        if(chartHit == null){
            return;
    	}

        
        // The data ID is used directly as an index into slices, because slices is the chart's data
        // source in the same order.
        PieData slice = slices.get(chartHit.getDataID());
        
        // Tapping the selected slice again toggles its selection. Tapping another slice clears the
        // old one and selects the new one, so at most one slice is selected.
        if(chartHit.getDataID() == selectedIndex){
            boolean explode = slices.get(selectedIndex).getSelected();
            slices.get(selectedIndex).setSelected(!explode);
        }
        else{
            if(selectedIndex >= 0){
                slices.get(selectedIndex).setSelected(false);
            }
            slice.setSelected(true);
        }
        selectedIndex = chartHit.getDataID();
        
        // Every tap that hits a slice launches AlarmActivity, whether it just selected or
        // deselected that slice.
        this.refreshChart();
        
        String zero = context.getString(R.string.first_alarm);
   	    String one = context.getString(R.string.second_alarm);
   	    String two = context.getString(R.string.third_alarm);
   	    String three = context.getString(R.string.fourth_alarm);
        
        Intent i = new Intent(getContext(), AlarmActivity.class);
		i.putExtra("areaId", areaId);
		i.putExtra("type", alarmType);
		i.putExtra("littem", item);
		// The level is found by comparing the slice key with the localized level names, in order 1
		// to 4; a key that matches none leaves alarmLevel unset.
		if (slice.getKey().equals(zero)) {
			i.putExtra("alarmLevel", "1");
		} else if (slice.getKey().equals(one)) {
			i.putExtra("alarmLevel", "2");
		} else if (slice.getKey().equals(two)) {
			i.putExtra("alarmLevel", "3");
		} else if (slice.getKey().equals(three)) {
			i.putExtra("alarmLevel", "4");
		}
		getContext().startActivity(i);
        
    }
    
    @Override
    public void render(Canvas canvas) {
        try {
            chart.render(canvas);
        }
        catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }
    
    /**
     * The counts and the area, item and type fields must be set before this call. buildSlices must
     * run before buildChart so the title has percentages, and the animation thread starts last,
     * after the data and touch binding are in place.
     */
    public void load() {
        buildSlices();
        buildChart();
        
        this.bindTouch(this, chart);
        
        new Thread(this).start();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the chart's drawing area equal to the view size on every resize.
        chart.setChartRange(w, h);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	super.onTouchEvent(event);
    	// Only a finger lift inside the plot area counts as a tap. The method returns true for
    	// every event, so this view consumes the whole gesture.
    	if(event.getAction() == MotionEvent.ACTION_UP){
    	    if(chart.isPlotClickArea(event.getX(), event.getY())){
    	    	onChartTapped(event.getX(), event.getY());
    	    }
    	}                
        return true;
    }
    
    @Override
    public void run() {
        try {
        	animatePie();
        } catch (Exception e) {
            // Any exception escaping the animation also sets the interrupt flag and ends the
            // thread.
            Thread.currentThread().interrupt();
        }
    }
    


	public String getM_id() {
		return areaId;
	}

	public String getM_littem() {
		return item;
	}

	public int getM_nAlarm1() {
		return alarm1Count;
	}

	public int getM_nAlarm2() {
		return alarm2Count;
	}

	public int getM_nAlarm3() {
		return alarm3Count;
	}

	public int getM_nAlarm4() {
		return alarm4Count;
	}

	public int getM_type() {
		return alarmType;
	}

	public void setM_id(String m_id) {
		this.areaId = m_id;
	}

	public void setM_littem(String m_littem) {
		this.item = m_littem;
	}

	/**
	 * Setting a count after load does not change the chart, since the slices and title are built
	 * only in load.
	 */
	public void setM_nAlarm1(int m_nAlarm1) {
		this.alarm1Count = m_nAlarm1;
	}

	public void setM_nAlarm2(int m_nAlarm2) {
		this.alarm2Count = m_nAlarm2;
	}

	public void setM_nAlarm3(int m_nAlarm3) {
		this.alarm3Count = m_nAlarm3;
	}

	public void setM_nAlarm4(int m_nAlarm4) {
		this.alarm4Count = m_nAlarm4;
	}

	public void setM_type(int m_type) {
		this.alarmType = m_type;
	}

}
