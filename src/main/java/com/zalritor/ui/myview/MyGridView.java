/*
 * Grid view that measures tall enough for all its rows, for use inside a scrolling parent.
 */
package com.zalritor.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView
{
	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Shifting by 2 keeps the size clear of the two mode bits packed into a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
