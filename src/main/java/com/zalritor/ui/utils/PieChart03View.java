/*
 * Shows five numeric values as a pie of their percentage shares. Set the values first, then call
 * show(). show() empties the slice list and has buildSliceData turn the values into two-decimal
 * percentages and coloured slices. setupChart then sets up the labels, the legend and a title that
 * lists each raw value with its percent. A background thread started by show() runs run and then
 * animateSlices, which grows the drawn angle in 10-degree steps. A touch that ends inside the plot
 * area toggles the selection of the slice under the finger.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import org.xclcharts.renderer.plot.PlotLegend;
import com.zalritor.monitor.R;
import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XEnum;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Pie chart of the energy shares. show() builds the slices, then animates them on a background
 * thread, so every redraw from there goes through postInvalidate.
 */
public class PieChart03View extends BaseChartView implements Runnable
{
    /**
     * 主设备
     */
    private float alarm1 = 0;

    /**
     * 空调
     */
    private float alarm2 = 0;

    /**
     * 电源
     */
    private float alarm3 = 0;

    /**
     * 照明
     */
    private float alarm4 = 0;

    /**
     * 其他
     */
    private float alarm5 = 0;

    /**
     * Log tag used by setupChart and render when the chart library throws.
     */
    private String tag = "PieChart03View";

    /**
     * 饼图
     */
    private PieChart chart = new PieChart();

    /**
     * 饼图项
     */
    private ArrayList<PieData> slices = new ArrayList<PieData>();

    /**
     * 选中项的索引
     */
    private int selectedIndex = -1;

    /**
     * Percentages from the last buildSliceData call, reused in the slice labels and in the title
     * text; when the five values sum to zero they keep their earlier values, which start at 0.
     */
    double percent1 = 0;
    double percent2 = 0;
    double percent3 = 0;
    double percent4 = 0;
    double percent5 = 0;

    /**
     * Kept for reading the category names from string resources in buildSliceData and setupChart.
     */
    Context context;

    /**
     * 得到主设备
     * 
     * @return
     */
    public float getM_fAlarm1()
    {
        return alarm1;
    }

    /**
     * 得到空调
     * 
     * @return
     */
    public float getM_fAlarm2()
    {
        return alarm2;
    }

    /**
     * 得到电源
     * 
     * @return
     */
    public float getM_fAlarm3()
    {
        return alarm3;
    }

    /**
     * 得到照明
     * 
     * @return
     */
    public float getM_fAlarm4()
    {
        return alarm4;
    }

    /**
     * 得到其它
     * 
     * @return
     */
    public float getM_fAlarm5()
    {
        return alarm5;
    }

    /**
     * 设置主设备
     * 
     * @param alarm1
     */
    public void setM_fAlarm1(float alarm1)
    {
        this.alarm1 = alarm1;
    }

    /**
     * 设置空调
     * 
     * @param alarm2
     */
    public void setM_fAlarm2(float alarm2)
    {
        this.alarm2 = alarm2;
    }

    /**
     * 设置电源
     * 
     * @param alarm3
     */
    public void setM_fAlarm3(float alarm3)
    {
        this.alarm3 = alarm3;
    }

    /**
     * 设置照明
     * 
     * @param alarm4
     */
    public void setM_fAlarm4(float alarm4)
    {
        this.alarm4 = alarm4;
    }

    /**
     * 设置其他
     * 
     * @param alarm5
     */
    public void setM_fAlarm5(float alarm5)
    {
        this.alarm5 = alarm5;
    }

    /**
     * 动态显示饼图的各项
     */
    private void animateSlices()
    {
        try
        {
            // The data source is set before the first angle, so each postInvalidate already draws
            // the new slices.
            chart.setDataSource(slices);
            // 饼图进度
            for (int i = 1; i < 36; i++)
            {
                // Steps i = 1..35 at 40 ms each run about 1.4 s, drawing 10, 20, … 340 degrees
                // before the final step.
                Thread.sleep(40);
                // 刷新饼图绘制进度
                chart.setTotalAngle(i * 10);
                // On the last step 35 × 10 would give 350, so the angle is set to a full 360
                // instead.
                if (35 == i)
                {
                    // 最后一步绘制完整的360度
                    chart.setTotalAngle(360f);

                    // Item click listening is switched on again here, together with a 3-pixel
                    // yellow arc border, once the full circle is drawn.
                    chart.ActiveListenItemClick();

                    Paint paint = chart.getArcBorderPaint();
                    paint.setColor(Color.YELLOW);
                    paint.setStrokeWidth(3);
                }
                // postInvalidate rather than invalidate, because this loop runs on the thread
                // started by show().
                postInvalidate();
            }
        }
        catch (Exception e)
        {
            // Reached when sleep is interrupted or the chart throws; the interrupt flag is set
            // again and the animation stops where it is.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public PieChart03View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 构建饼图数据
     */
    private void buildSliceData()
    {
        // Raw values are summed as floats; each ratio below divides by this sum as a double and
        // scales to 0–100.
        float sum = alarm1 + alarm2 + alarm3 + alarm4 + alarm5;
        if (sum > 0)
        {
            // Example with 1, 1, 1, 3, 0: the first three round to 16.67 each, the fourth is 50.0,
            // and the fifth is 100 − 3 × 16.666… − 50 = 0.0.
            double total = sum;
            double ratio1 = alarm1 / total * 100;
            // HALF_UP to two decimals, e.g. 33.3333… becomes 33.33 and 16.666… becomes 16.67.
            percent1 = new BigDecimal(ratio1).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            double ratio2 = alarm2 / total * 100;
            percent2 = new BigDecimal(ratio2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            double ratio3 = alarm3 / total * 100;
            percent3 = new BigDecimal(ratio3).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            double ratio4 = alarm4 / total * 100;
            percent4 = new BigDecimal(ratio4).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // 剩余部分由未取整的比例算出
            percent5 = new BigDecimal(100 - ratio1 - ratio2 - ratio3 - ratio4).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        // Same resource strings as in setupChart; the slices below are added in this order, so a
        // slice's data ID is its index in slices.
        String main = context.getString(R.string.energy_main_device);
        String ac = context.getString(R.string.energy_ac);
        String power = context.getString(R.string.energy_power);
        String light = context.getString(R.string.energy_light);
        String other = context.getString(R.string.energy_others);
        // 主设备
        slices.add(new PieData(main, main + ":" + percent1 + "%", percent1, Color.rgb(255, 0, 0)));

        // 空调
        slices.add(new PieData(ac, ac + ":" + percent2 + "%", percent2, Color.rgb(242, 167, 69)));

        // 电源
        slices.add(new PieData(power, power + ":" + percent3 + "%", percent3, Color.rgb(255, 255, 0)));

        // 照明
        slices.add(new PieData(light, light + ":" + percent4 + "%", percent4, Color.rgb(0, 0, 255)));
        // 其它
        slices.add(new PieData(other, other + ":" + percent5 + "%", percent5, Color.GREEN));
    }

    /**
     * 饼图样式设置
     */
    private void setupChart()
    {
        try
        {
            // Default padding array from BaseChartView; indexes 0, 1 and 3 are kept as they come.
            int[] ds = getPieDefaultSpadding(); // 获取绘图间距
            float pR = DensityUtil.dip2px(getContext(), 100);

            // The third padding value is replaced by 100 dp in pixels, leaving room on the side
            // where the legend is right-aligned.
            chart.setPadding(ds[0], ds[1], pR, ds[3]);
            chart.setLabelStyle(XEnum.SliceLabelStyle.INSIDE);
            // 文本画笔
            Paint textPaint = chart.getLabelPaint();
            // 白色
            textPaint.setColor(Color.WHITE);

            String main = context.getString(R.string.energy_main_device);
            String ac = context.getString(R.string.energy_ac);
            String power = context.getString(R.string.energy_power);
            String light = context.getString(R.string.energy_light);
            String other = context.getString(R.string.energy_others);
            // One CRLF-separated line per category with the raw float and its percent, e.g. value
            // 1 and 16.67 give "name:1.0(16.67%)".
            String txt = main + ":" + alarm1 + "(" + percent1 + "%)\r\n" + ac + ":" + alarm2 + "(" + percent2 + "%)\r\n" + power + ":"
                    + alarm3 + "(" + percent3 + "%)\r\n" + light + ":" + alarm4 + "(" + percent4 + "%)\r\n" + other + ":" + alarm5 + "(" + percent5 + "%)";

            // 图表说明文字
            chart.setTitle(txt);

            // Needed so that getListenItemClickStatus in selectSliceAt is true and taps are
            // handled.
            chart.ActiveListenItemClick();

            // 选中项高亮效果
            chart.showClikedFocus();

            // A column legend at the right edge, centred vertically and drawn inside a box.
            PlotLegend legend = chart.getPlotLegend();
            legend.show();
            legend.setType(XEnum.LegendType.COLUMN);
            // 水平对齐方式
            legend.setHorizontalAlign(XEnum.HorizontalAlign.RIGHT);
            // 垂直对齐方式
            legend.setVerticalAlign(XEnum.VerticalAlign.MIDDLE);
            legend.showBox();
        }
        catch (Exception e)
        {
            // Style errors are only logged; the chart still renders with whatever was applied
            // before the failure.
            Log.e(tag, e.toString());
        }
    }

    /**
     * 点击指定点位置的饼图项
     * 
     * @param x
     * @param y
     */
    private void selectSliceAt(float x, float y)
    {   
        // Taps are ignored until click listening has been turned on.
        if (!chart.getListenItemClickStatus())
        {
            return;
        }

        // The chart maps the point to the arc recorded under it, and returns null when the point
        // misses every slice.
        ArcPosition hit = chart.getPositionRecord(x, y);
        if (hit == null)
        {
            return;
        }

        // The data ID is used directly as an index into slices.
        PieData selectedSlice = slices.get(hit.getDataID());

        // 处理已选饼图项
        if (hit.getDataID() == selectedIndex)
        {
            // 取反选中状态
            boolean bSelected = slices.get(selectedIndex).getSelected();
            // A second tap on the same slice flips its selected flag, so repeated taps select and
            // deselect it.
            slices.get(selectedIndex).setSelected(!bSelected);
        }
        else
        {
            // 取消上次选中的选项
            if (selectedIndex >= 0)
            {
                // Only one slice stays selected: the previously selected one is cleared before the
                // new one is set.
                slices.get(selectedIndex).setSelected(false);
            }

            // 启用新选中的选项
            selectedSlice.setSelected(true);
        }

        // Stored even after a deselecting tap, so the next tap on this slice selects it again.
        selectedIndex = hit.getDataID();
        // 刷新图表
        refreshChart();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalritor.ui.utils.BaseChartView#render(android.graphics.Canvas)
     */
    @Override
    public void render(Canvas canvas)
    {
        // 将图表绘制到画布上
        try
        {
            // Drawing errors from the chart library are logged rather than thrown out of the draw
            // pass.
            chart.render(canvas);
        }
        catch (Exception e)
        {
            Log.e(tag, e.toString());
        }
    }

    /**
     * 显示饼图
     */
    public void show()
    {
        // 清空饼图数据
        slices.clear();
        // 构建饼图数据
        buildSliceData();
        // 设置饼图样式
        setupChart();
        // 绑定图表
        bindTouch(this, chart);

        // 启动线程绘制饼图
        new Thread(this).start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The chart's drawing range follows the view size, so the layout is recalculated on every
        // resize.
        super.onSizeChanged(w, h, oldw, oldh);
        // 图表绘图区设置
        chart.setChartRange(w, h);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);

        // Only the finger lift selects, so a drag that starts on one slice is judged where it
        // ends.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // 仅绘图区域响应事件
            if (chart.isPlotClickArea(event.getX(), event.getY()))
            {
                selectSliceAt(event.getX(), event.getY());
            }
        }

        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        try
        {
            // Any exception escaping the animation ends the thread with its interrupt flag set.
            animateSlices();
        }
        catch (Exception e)
        {
            Thread.currentThread().interrupt();
        }
    }

}
