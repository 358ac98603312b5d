/*
 * Holds a text and a drawable for one list item, loading the icon, and in one constructor also the
 * text, from resource ids when the item is built.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TextIconItem {
	
	public CharSequence text;
	public Drawable icon;
	
	public TextIconItem(Context context, int resourceId, int iconId) {
		text = context.getResources().getText(resourceId);
		icon = context.getResources().getDrawable(iconId);
	}
	
	public TextIconItem(Context context, CharSequence text, int iconId) {
		this.text = text;
		icon = context.getResources().getDrawable(iconId);
	}
}
