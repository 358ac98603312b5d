/*
 * ListView that tells PullToRefreshLayout whether its contents are scrolled fully to the top or
 * bottom edge. The layout uses this to decide whether a drag becomes a pull-down or a pull-up.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 用于加载更多列表 <br>
 */
public class PullableListView extends ListView implements Pullable
{
    /*
     * (non-Javadoc)
     * 
     * @see com.zalritor.ui.utils.Pullable#isAtTop()
     */
    @Override
    public boolean isAtTop()
    {
        // An empty list counts as both top and bottom, so both pulls work on it.
        if (getCount() == 0)
        {
            return true;
        }
        // At the top only when item 0 is shown and its top edge has not scrolled above the list.
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalritor.ui.utils.Pullable#isAtBottom()
     */
    @Override
    public boolean isAtBottom()
    {
        if (getCount() == 0)
        {
            return true;
        }
        // getChildAt takes an index relative to the first visible item, hence the subtraction; the
        // last item must be fully inside the measured height.
        return getLastVisiblePosition() == (getCount() - 1)
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
    }

    public PullableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
