/*
 * A two-segment toggle that builds two text views separated by two 1px dividers in a horizontal
 * row. It keeps one segment selected and reports each change to an optional listener with index 0
 * for left and 1 for right. The left segment starts selected without a callback. Tapping the
 * segment that is already selected does nothing.
 */
package com.zalritor.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

@SuppressLint("NewApi")
public class SegmentControlView extends LinearLayout {

	public interface OnSegmentControlViewClickListener {
		void onSegmentSelected(View v, int index);
	}

	private OnSegmentControlViewClickListener clickListener;

	private TextView leftTextView = null;
	private TextView rightTextView = null;

	private View leftDivider = null;
	private View rightDivider = null;

	public SegmentControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {

		leftTextView = new TextView(getContext());
		rightTextView = new TextView(getContext());

		leftDivider = new View(getContext());
		rightDivider = new View(getContext());

		// A weight of 1.0 on both text views lets them split the width left over after the
		// dividers equally.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		leftTextView.setLayoutParams(lllp);

		// Each divider gets its own LayoutParams instance instead of sharing one object.
		LinearLayout.LayoutParams lpdividers = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		leftDivider.setLayoutParams(lpdividers);
		lpdividers = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		rightDivider.setLayoutParams(lpdividers);

		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		rightTextView.setLayoutParams(lllp);

		// The text setter addresses the right segment as index 2, while the listener reports the
		// right segment as 1. Left is 0 in both.
		setSegmentText(0, getContext().getString(R.string.noti_msg));
		setSegmentText(2, getContext().getString(R.string.all_list));
		setSegmentTextSize(14);

		Resources r = getResources();
		
		// If the color selector cannot be parsed, the exception is swallowed below and both
		// segments keep their default text colors.
		XmlResourceParser color_xml = r.getXml(R.drawable.seg_text_color_selector);		
		try {
			ColorStateList csl = ColorStateList.createFromXml(r, color_xml);		
			leftTextView.setTextColor(csl);
			rightTextView.setTextColor(csl);
		} catch ( Exception e ) {
			
		}

		leftTextView.setGravity(Gravity.CENTER);
		rightTextView.setGravity(Gravity.CENTER);

		leftTextView.setPadding(3, 6, 3, 6);
		rightTextView.setPadding(3, 6, 3, 6);

		leftTextView.setBackgroundResource(R.drawable.seg_left);
		rightTextView.setBackgroundResource(R.drawable.seg_right);

		leftDivider.setBackgroundColor(getResources().getColor(R.color.text_blue));
		rightDivider.setBackgroundColor(getResources().getColor(R.color.text_blue));
		
		// Leaves exactly four children in the order left text, left divider, right divider, right
		// text.
		removeAllViews();
		addView(leftTextView);
		addView(leftDivider);
		addView(rightDivider);
		addView(rightTextView);

		invalidate();

		// Initial selection is set directly, so no listener call is made for it.
		leftTextView.setSelected(true);

		leftTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An early return keeps repeated taps on the active segment from re-notifying the
				// listener.
				if (leftTextView.isSelected())
					return;
				leftTextView.setSelected(true);
				rightTextView.setSelected(false);
				if (clickListener != null)
					clickListener.onSegmentSelected(leftTextView, 0);
			}
		});

		rightTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rightTextView.isSelected())
					return;
				rightTextView.setSelected(true);
				leftTextView.setSelected(false);
				if (clickListener != null)
					clickListener.onSegmentSelected(rightTextView, 1);
			}
		});
	}

	/**
	 * Only indexes 0 and 2 change anything; any other value is ignored.
	 */
	public void setSegmentText(int index, CharSequence text) {
		if (index == 0)
			leftTextView.setText(text);
		if (index == 2)
			rightTextView.setText(text);
	}

	/**
	 * The size is in dip, so the text scales with screen density.
	 */
	public void setSegmentTextSize(int sizeDip) {
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
	}

	public void setOnSegmentControlViewClickListener(OnSegmentControlViewClickListener listener) {
		clickListener = listener;
	}
}
