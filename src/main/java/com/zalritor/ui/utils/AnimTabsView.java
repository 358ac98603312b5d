package com.zalritor.ui.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs with an underline that slides to the tab tapped. The first tab starts
 * selected; a tap on another tab tells the listener the old and the new position.
 */
public class AnimTabsView extends LinearLayout {

    public interface OnAnimTabsItemViewChangeListener {
        void onItemChanged(AnimTabsView view, int lastId, int currentCheckedId);
    }

    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int NORMAL_COLOR = Color.DKGRAY;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;
    private int currentPosition;
    private float indicatorLeft;
    private OnAnimTabsItemViewChangeListener listener;

    public AnimTabsView(Context context) {
        this(context, null);
    }

    public AnimTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    public void addItem(String title) {
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        tab.setTextColor(position == currentPosition ? SELECTED_COLOR : NORMAL_COLOR);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnAnimTabsItemViewChangeListener(OnAnimTabsItemViewChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    private void select(int position) {
        if (position == currentPosition) {
            return;
        }
        int last = currentPosition;
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(indicatorLeft, getChildAt(position).getLeft());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorLeft = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (listener != null) {
            listener.onItemChanged(this, last, position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > currentPosition) {
            indicatorLeft = getChildAt(currentPosition).getLeft();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float width = getChildAt(currentPosition).getWidth();
        canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorLeft + width,
                getHeight(), indicatorPaint);
    }
}
