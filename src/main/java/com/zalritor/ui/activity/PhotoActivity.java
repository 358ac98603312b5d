/*
 * Shows a full-screen pager of images taken from BitmapLoader's static caches and lets the user
 * delete pages before confirming. onCreate copies the cached bitmaps and paths into local lists
 * and builds one ImageView page per bitmap. The delete button removes the current page from every
 * list and remembers its base name. The confirm button writes the local lists back to BitmapLoader
 * and deletes the remembered files. Deleting the only remaining page instead clears the caches,
 * calls FileUtils.deleteDir and closes the screen.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends Activity {
	// 浏览的图片数量
	public int photoCount;
	private ViewPager viewPager;
	/**
	 * Local copies of the loader caches, so deletions stay local until the confirm button
	 * reassigns them to BitmapLoader.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	/**
	 * Base names, without extension, of deleted pages; their files are removed only when the user
	 * confirms.
	 */
	public List<String> deletedNames = new ArrayList<String>();
	/**
	 * Index of the shown page, kept current by the page listener and re-read after each deletion.
	 */
	private int currentPosition;
	/**
	 * Created lazily by addPageView and kept in the same order as bitmaps, so one index addresses
	 * both.
	 */
	private ArrayList<View> pageViews = null;
	private ImagePagerAdapter adapter;
	private String[] pathParts;
	private ArrayList<String> fileNames = new ArrayList<String>();
	private TextView descriptionView;
	RelativeLayout relativeLayout;

	/**
	 * Wraps a bitmap in a black, parent-filling ImageView and appends it as the next pager page.
	 */
	private void addPageView(Bitmap bitmap) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		pageViews.add(imageView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		descriptionView = (TextView) findViewById(R.id.tv_image_description);
		relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		// ARGB value with alpha 0x70 and black colour, giving a semi-transparent dark backdrop.
		relativeLayout.setBackgroundColor(0x70000000);
		for (int i = 0; i < BitmapLoader.bitmapCache.size(); i++) {
			bitmaps.add(BitmapLoader.bitmapCache.get(i));
		}
		for (int i = 0; i < BitmapLoader.pathCache.size(); i++) {
			paths.add(BitmapLoader.pathCache.get(i));
			// Backslashes become slashes before splitting, so "a\\b/c.jpg" gives ["a","b","c.jpg"]
			// and the label is "c.jpg"; a path with no separator adds no label.
			pathParts = paths.get(i).replaceAll("\\\\", "/").split("/");
			if (pathParts.length > 1) {
				String fileName = pathParts[pathParts.length - 1];
				Log.d("qs", fileName);
				fileNames.add(fileName);
			}
		}
		photoCount = BitmapLoader.loadCount;
		descriptionView.setText(fileNames.get(0));
		Button exit = (Button) findViewById(R.id.photo_bt_exit);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button del = (Button) findViewById(R.id.photo_bt_del);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With one page left, deleting empties the shared caches and the directory instead
				// of leaving an empty pager.
				if (pageViews.size() == 1) {
					BitmapLoader.bitmapCache.clear();
					BitmapLoader.pathCache.clear();
					BitmapLoader.loadCount = 0;
					FileUtils.deleteDir();
					finish();
				} else {
					// 删除当前页面的bitmap、路径、name。
					String deletePath = paths.get(currentPosition);
					// Takes the text between the last slash and the last dot, e.g.
					// "/x/y/img01.JPEG" gives start 5, end 10 and the name "img01".
					int startIndex = paths.get(currentPosition).lastIndexOf("/") + 1;
					int endIndex = paths.get(currentPosition).lastIndexOf(".");
					String deleteName = deletePath.substring(startIndex, endIndex);
					bitmaps.remove(currentPosition);
					paths.remove(currentPosition);
					fileNames.remove(currentPosition);
					deletedNames.add(deleteName);
					photoCount--;
					// Detaching every page, together with the adapter's POSITION_NONE, makes the
					// pager rebuild all pages from the shortened list.
					viewPager.removeAllViews();

					pageViews.remove(currentPosition);
					// setViews must run before notifyDataSetChanged so the adapter's cached count
					// matches the new list size.
					adapter.setViews(pageViews);
					adapter.notifyDataSetChanged();
					// Read after the data change so the label follows the page the pager actually
					// settled on.
					currentPosition = viewPager.getCurrentItem();
					descriptionView.setText(fileNames.get(currentPosition));
				}
			}
		});
		Button enter = (Button) findViewById(R.id.photo_bt_enter);
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The loader now holds these list objects themselves, so later edits to either
				// side affect the same lists.
				BitmapLoader.bitmapCache = bitmaps;
				BitmapLoader.pathCache = paths;
				BitmapLoader.loadCount = photoCount;
				for (int i = 0; i < deletedNames.size(); i++) {
					// Rebuilds each file name by appending ".JPEG" to the base name stored at
					// deletion.
					FileUtils.delFile(deletedNames.get(i) + ".JPEG");
				}
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);

		for (int i = 0; i < bitmaps.size(); i++) {
			addPageView(bitmaps.get(i));
		}
		adapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		// The "ID" extra picks the first page shown, defaulting to the first page.
		int id = getIntent().getIntExtra("ID", 0);
		viewPager.setCurrentItem(id);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageSelected(int i) {
			// Keeps currentPosition in step with swipes so delete removes the page on screen.
			currentPosition = i;
			descriptionView.setText(fileNames.get(i));
		}
	};

	/**
	 * Pages over a list of prebuilt views; count is cached and only refreshed by the constructor
	 * and setViews.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private int count;

		public ImagePagerAdapter(ArrayList<View> views) {
			this.views = views;
			this.count = this.views == null ? 0 : this.views.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public int getItemPosition(Object obj) {
			// Reporting every item as gone forces the pager to destroy and re-create all pages on
			// each data change.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View view, int arg1) {
			// Inserts the page at child index 0 and ignores any exception, such as the
			// IllegalStateException Android raises for a view that already has a parent.
			try {
				((ViewPager) view).addView(views.get(arg1 % count), 0);
			} catch (Exception e) {
			}
			// Position modulo count maps the pager index into the list; for positions below count
			// it is the position itself.
			return views.get(arg1 % count);
		}

		/**
		 * Replaces the page list and recomputes count; a null list gives count 0.
		 */
		public void setViews(ArrayList<View> views) {
			this.views = views;
			this.count = this.views == null ? 0 : this.views.size();
		}

		/**
		 * Removes the view at the same modulo index used when it was added.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1 % count));

		}

	}

}
