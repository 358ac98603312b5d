/*
 * Builds a full-width popup for choosing a photo. It holds an image gallery with a row of
 * page-indicator dots, plus take-photo, pick-photo and cancel buttons. The caller supplies the
 * gallery adapter, its click and long-click listeners, the listener for the two photo buttons, and
 * the list of pages that sets how many dots appear. Selecting a gallery item highlights the dot at
 * the same position, and cancel simply dismisses.
 */
package com.zalritor.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.adapter.GalleryImageAdapter;
import com.zalritor.monitor.R;

import java.util.List;

public class PhotoPickerPopup extends PopupWindow {
	
	private Context context;
	private View contentView;

	private Button takePhotoButton, pickPhotoButton, cancelButton;
	
	private Gallery gallery;
	/**
	 * Only its size is used. Its size must stay the same after construction, since the indicators
	 * array is sized once from it while the selection loop reads its current size.
	 */
	public List<String> pages;
	private ImageView[] indicators;

	public PhotoPickerPopup(Activity context,
			View.OnClickListener itemsOnClick,
			AdapterView.OnItemLongClickListener OnItemLongClickListener,
			GalleryImageAdapter galleryImageAdapter,
			AdapterView.OnItemClickListener itemClickListener, List<String> pages) {
		super(context);
		this.context = context;
		this.pages=pages;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.photopop, null);
		ViewGroup indicator = (ViewGroup) contentView.findViewById(R.id.viewGroup);
	    
		gallery = (Gallery) contentView.findViewById(R.id.gallery);
		gallery.setAdapter(galleryImageAdapter);
		gallery.setOnItemLongClickListener(OnItemLongClickListener);
		gallery.setOnItemClickListener(itemClickListener);
		
		// Makes one 18-by-18-pixel dot per page; the first starts in the focused style and the
		// rest unfocused.
		indicators = new ImageView[pages.size()];
		
		for(int i=0;i<indicators.length;i++){
			ImageView imageView=new ImageView(this.context);
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(18, 18);
			imageView.setLayoutParams(params);
			indicators[i]=imageView;
			if(i==0){
				indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			indicator.addView(imageView);
		}
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Exactly the dot at the selected position is focused; a position beyond
				// pages.size() leaves every dot unfocused.
				for (int i = 0; i < pages.size(); i++) {
					if (arg2 == i) {
						indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		

		takePhotoButton = (Button) contentView
				.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) contentView
				.findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		pickPhotoButton.setOnClickListener(itemsOnClick);
		// Both photo buttons share the caller's listener, which must tell them apart by view and
		// close the popup itself if needed; only cancel dismisses here.
		takePhotoButton.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的宽和高
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高
		this.setFocusable(true);// 设置弹出窗口可获得焦点
		this.setAnimationStyle(R.style.popupAnimation);// 设置动画
		// 0xb0000000 is black at alpha 0xb0, a semi-transparent dark backdrop.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000)); // 设置弹出窗口的背景

		// 消费内容区域的触摸事件
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				int action = event.getAction();
				// Returns true for every event whatever its position or action.
				return true;

			}
		});

	}

}
