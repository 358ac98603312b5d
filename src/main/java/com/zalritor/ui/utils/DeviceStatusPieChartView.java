/*
 * Draws four device-status counts (offline, online, long offline, unknown) as an animated pie
 * chart with a legend on the right and slices that can be selected by tapping. The caller sets the
 * four counts and then calls load. load turns the counts into percentages and slices, builds the
 * title and legend, binds touch to the chart, and starts a thread that sweeps the pie open before
 * enabling slice clicks. A tap only changes the selection and redraws.
 */
package com.zalritor.ui.utils;

import android.content.Context;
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

import java.math.BigDecimal;
import java.util.ArrayList;

public class DeviceStatusPieChartView extends BaseChartView implements Runnable {

    private String tag = "PieChart01View";
    private PieChart chart = new PieChart();
    private ArrayList<PieData> slices = new ArrayList<PieData>();
    /**
     * Position in slices of the last tapped slice, or -1 before any tap.
     */
    private int selectedIndex = -1;
    
    //离线数量
 	private int alarm1Count = 0;
 	//在线数量
 	private int alarm2Count = 0;
 	//长时间离线数量
 	private int alarm3Count = 0;
 	//未知数量
 	private int alarm4Count = 0;

 	//各个数量占比
 	double percent1 = 0;
 	double percent2 = 0;
 	double percent3 = 0;
 	double percent4 = 0;
	Context context;
    
    public DeviceStatusPieChartView(Context context) {
        super(context);
        this.context = context;
	}
    
    /**
     * Executed off the UI thread by run. Each of 35 steps waits 40 ms, raises the sweep angle by
     * 10 degrees and calls postInvalidate. The final step sets the full 360 degrees, activates
     * click listening and draws a 3-pixel yellow arc border.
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
            // Stops the sweep on any exception and marks the thread as interrupted again.
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * 组装分区数据
     */
    private void buildSlices() {
    	
    	 // With a zero total the four percentages keep their old values (0 initially). The first
    	 // three are rounded half-up to two places; the fourth is 100 minus the unrounded first
    	 // three ratios. Example: counts 1, 2, 0, 0 give 33.33, 66.67 and 0.0, and the fourth
    	 // becomes 0.0 once the tiny remainder is rounded.
    	 int total = alarm1Count + alarm2Count + alarm3Count + alarm4Count;
    	 if(total > 0){
    		//离线百分比
    		 double ratio1 = (double)alarm1Count/(double)total*100;
    		 percent1 = new BigDecimal(ratio1).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		//在线百分比
    		 double ratio2 = (double)alarm2Count/(double)total*100;
    		 percent2 = new BigDecimal(ratio2).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		//长时间离线百分比
    		 double ratio3 = (double)alarm3Count/(double)total*100;
    		 percent3 = new BigDecimal(ratio3).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		//未知百分比，由未取整的占比计算
    		 percent4 = new BigDecimal(100 - ratio1 - ratio2 - ratio3).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
    	 String zero = context.getString(R.string.offline);
    	 String one = context.getString(R.string.online);
    	 String two = context.getString(R.string.long_offline);
    	 String three = context.getString(R.string.unkown);
    	 // Slice order 0 to 3 is offline, online, long offline, unknown, matching the data IDs
    	 // used on tap. Entries are appended without clearing the list.
    	 slices.add(new PieData(zero,zero + ":" + percent1 + "%", 
                percent1, Color.rgb(0, 255, 0)));
	    slices.add(new PieData(one, one+ ":" + percent2 +"%", 
	                percent2, Color.rgb(255, 0, 255)));
	    slices.add(new PieData(two, two + ":" + percent3 +"%", 
	                percent3, Color.rgb(0, 0, 255)));
	  	 slices.add(new PieData(three, three + ":" + percent4+"%", 
	               percent4, Color.rgb(0, 255, 255)));
	}
    
    /**
     * 组装分区图表
     */
    private void buildChart() {
        // The title shows a count and a percentage per status, so buildSlices must already have
        // set the percent fields.
        try { 
            int[] padding = this.getPieDefaultSpadding();
            float pieRadius = DensityUtil.dip2px(
            		this.getContext(), 100);
            // Right-hand padding becomes 100 dp in pixels; the other sides use the base class
            // defaults.
            chart.setPadding(padding[0], padding[1], pieRadius, padding[3]);
            chart
                    .setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
            chart.getLabelPaint().setColor(Color.WHITE);
            String total = context.getString(R.string.number_statistics);
            String zero = context.getString(R.string.offline);
       	    String one = context.getString(R.string.online);
       	    String two = context.getString(R.string.long_offline);
       	    String three = context.getString(R.string.unkown);
            String title = "";
            title = total + "\r\n" + zero + ":" +alarm1Count +"(" + percent1 +"%)\r\n"
            +one  + ":" +alarm2Count +"(" +percent2 +"%)\r\n" 
            +two  + ":" +alarm3Count +"(" +percent3 +"%)\r\n" 
            +three+ ":" +alarm4Count +"(" +percent4 +"%)";
            chart.setTitle(title);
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
       
    	// Does nothing until click listening is active on the chart.
    	if(!chart.getListenItemClickStatus()){
            return;
        }
    	
        // A point outside every slice yields null and is ignored.
        ArcPosition chartHit = chart.getPositionRecord(x, y);
        if(chartHit == null){
            return;
    	}

        
        // The data ID doubles as an index into slices because the chart draws from that list in
        // order.
        PieData slice = slices.get(chartHit.getDataID());
        
        // Re-tapping the selected slice flips its state. Tapping another slice clears the previous
        // selection first, so at most one slice is selected.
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
        
        this.refreshChart();
        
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
     * Order matters: build the data, then the chart setup that reads it, then touch binding, then
     * the animation thread. Counts set after this call are not drawn.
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
        chart.setChartRange(w, h);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	super.onTouchEvent(event);
    	// Treats a finger lift inside the plot area as a tap; returning true keeps all touch
    	// events in this view.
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
            Thread.currentThread().interrupt();
        }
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

	/**
	 * Only stores the count; it affects the chart only if set before load.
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
}
