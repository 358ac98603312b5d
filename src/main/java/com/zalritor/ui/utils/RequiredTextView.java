/*
 * TextView that shows a coloured mark, by default a red asterisk, in front of its text. The
 * constructor reads the mark, colour and initial text from XML attributes. setText(String)
 * rebuilds a spannable that colours only the mark characters.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalritor.monitor.R;

/**
 * 自定义TextView支持必填项*号显示
 * 
 */
public class RequiredTextView extends TextView
{

	/**
	 * 必填项*
	 */
	private String requiredMark = "*";

	/**
	 * 标记颜色
	 */
	private int markColor = Color.RED;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public RequiredTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyAttributes(context, attrs);
	}

	/**
	 * 应用自定义属性
	 * 
	 * @param context
	 * @param attrs
	 */
	private void applyAttributes(Context context, AttributeSet attrs)
	{
		String text = "";

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RequiredTextView);

		// A missing attribute gives null here, which the isEmpty checks below replace with the
		// defaults.
		requiredMark = ta.getString(R.styleable.RequiredTextView_requiredMark);
		// The colour is read as an integer, defaulting to red.
		markColor = ta.getInteger(R.styleable.RequiredTextView_requiredMarkColor, Color.RED);
		text = ta.getString(R.styleable.RequiredTextView_requiredText);

		if (TextUtils.isEmpty(requiredMark))
		{
			requiredMark = "*";
		}

		if (TextUtils.isEmpty(text))
		{
			text = "";
		}

		// The TypedArray must be recycled before returning.
		ta.recycle();

		// 设置文本并高亮显示标记
		setText(text);
	}

	/**
	 * 在文本前加上着色的必填标记
	 * 
	 * @param text
	 */
	public void setText(String text)
	{
		// e.g. mark "*" and text "Name" give "*Name" with the colour on [0, 1). Only String calls
		// land here; CharSequence calls go to TextView and add no mark.
		Spannable span = new SpannableString(requiredMark + text);
		span.setSpan(new ForegroundColorSpan(markColor), 0, requiredMark.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The Spannable argument selects TextView's CharSequence overload, not this method again.
		setText(span);
	}

}
