/*
 * Shows three task pages in a ViewPager under three tab labels, with a cursor image that slides
 * beneath the selected tab. initViews reads the two label colors, then sets up the cursor, the
 * labels and the pager in that order; the page listener computes its step from the cursor size
 * when it is built, so initCursor has to run before initPager. Tab taps and page swipes both
 * recolor the labels, and the page listener also animates the cursor from currentIndex to the new
 * page. onResume empties the three string lists that initViews created.
 */
package com.zalritor.ui.activity;

import app.activity.BaseActivity;
import app.energy.CompletedTaskFragment;
import app.energy.TaskFragment;
import app.energy.TaskListFragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 任务列表
 */
public class TaskListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView cursorImage;
	private TextView tab1Text;
	private TextView tab2Text;
	private TextView tab3Text;
	private TextView tab1UnreadText;
	private TextView tab2UnreadText;

	/**
	 * Page the cursor currently sits under; onPageSelected reads it as the animation start and
	 * then overwrites it with the new page.
	 */
	private int currentIndex = 0;
	private int textColorSelected;
	private int textColorNormal;
	private int cursorWidth;
	/**
	 * Left margin that centers the cursor bitmap within the first third of the screen width; set
	 * by initCursor.
	 */
	private int cursorOffset = 0;

	private ViewPager viewPager;
	private List<Fragment> fragments;

	private ArrayList<String> firstList, secondList, thirdList;

	private RelativeLayout backLayout;

	/**
	 * @ClassName: TaskPagerAdapter
	 * @Description: 任务页面适配器
	 */
	class TaskPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public TaskPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			// With the three fragments from initPager this returns 3, so pages 0 to 2 line up with
			// the three tab labels.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragments == null || fragments.size() == 0 ? null
					: fragments.get(i);
		}
	}

	/**
	 * @ClassName: TaskPageChangeListener
	 * @Description: 任务页面切换事件监听器，响应图标动画。
	 */
	public class TaskPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between matching points of two neighbouring tabs: two margins plus the cursor
		 * width, which is one third of the screen width up to integer rounding. On a
		 * 1080-pixel-wide screen with a 120-pixel cursor, cursorOffset is (360 - 120) / 2 = 120
		 * and step is 120 * 2 + 120 = 360. It is computed once, when the listener is built in
		 * initPager.
		 */
		int step = ((TaskListActivity.this.cursorOffset * 2) + TaskListActivity.this.cursorWidth);
		int doubleStep = (this.step) * 2;

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageSelected(int position) {
			// The cursor slides horizontally from the old page's x to the new page's; going from
			// page 0 to page 2 with a step of 360 animates from 0 to 720 pixels. setFillAfter
			// keeps the cursor drawn at the end position after the 300 ms run.
			Animation animation = new TranslateAnimation(
					(this.step)
							* TaskListActivity.this.currentIndex, (this.step)
							* position, 0.0F, 0.0F);
			TaskListActivity.this.currentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300L);
			TaskListActivity.this.cursorImage.startAnimation(animation);
			// Only positions 0, 1 and 2 change colors; any other position leaves the labels as
			// they were.
			switch (position) {
			case 0:
				TaskListActivity.this.tab1Text.setTextColor(TaskListActivity.this.textColorSelected);
				TaskListActivity.this.tab2Text.setTextColor(TaskListActivity.this.textColorNormal);
				TaskListActivity.this.tab3Text.setTextColor(TaskListActivity.this.textColorNormal);
				break;
			case 1:
				TaskListActivity.this.tab2Text.setTextColor(TaskListActivity.this.textColorSelected);
				TaskListActivity.this.tab1Text.setTextColor(TaskListActivity.this.textColorNormal);
				TaskListActivity.this.tab3Text.setTextColor(TaskListActivity.this.textColorNormal);
				break;
			case 2:
				TaskListActivity.this.tab3Text.setTextColor(TaskListActivity.this.textColorSelected);
				TaskListActivity.this.tab1Text.setTextColor(TaskListActivity.this.textColorNormal);
				TaskListActivity.this.tab2Text.setTextColor(TaskListActivity.this.textColorNormal);
				break;
			}
		}
	}

	/**
	 * 
	 * @ClassName: TabClickListener
	 * @Description: TAB标签文字的点击事件监听器
	 */
	private class TabClickListener implements View.OnClickListener {
		private int index = 0;

		public TabClickListener(int i) {
			index = i;
		}

		/**
		 * The labels are recolored here directly, and setCurrentItem then moves the pager, whose
		 * page listener recolors them again and animates the cursor.
		 */
		public void onClick(View view) {
			switch (this.index) {
				case 0:
					tab1Text.setTextColor(textColorSelected);
					tab2Text.setTextColor(textColorNormal);
					tab3Text.setTextColor(textColorNormal);
					break;
				case 1:
					tab2Text.setTextColor(textColorSelected);
					tab1Text.setTextColor(textColorNormal);
					tab3Text.setTextColor(textColorNormal);
					break;
				case 2:
					tab3Text.setTextColor(textColorSelected);
					tab1Text.setTextColor(textColorNormal);
					tab2Text.setTextColor(textColorNormal);
					break;
			}
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * @Title: initCursor
	 * @Description: 初始化标签图标
	 */
	private void initCursor() {

		cursorImage = (ImageView) findViewById(R.id.cursor);

		// The cursor width is the pixel width of the tab_selected_bg bitmap decoded from
		// resources.
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg).getWidth();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The margin is applied through the image matrix, shifting the drawing inside the
		// ImageView; the page animation then moves the view itself by whole steps from there.
		this.cursorOffset = ((displayMetrics.widthPixels / 3 - this.cursorWidth) / 2);
		Matrix matrix = new Matrix();
		matrix.postTranslate(this.cursorOffset, 0.0F);
		cursorImage.setImageMatrix(matrix);
	}

	/**
	 * @Title: initTabs(void)
	 * @Description: 初始化标签文字的响应事件
	 */
	private void initTabs() {
		// textColorSelected and textColorNormal are already set by initViews before this runs; the
		// first label starts selected to match the pager's initial page 0.
		tab1Text = (TextView) findViewById(R.id.tab_1);
		tab2Text = (TextView) findViewById(R.id.tab_2);
		tab3Text = (TextView) findViewById(R.id.tab_3);
		tab1UnreadText = (TextView) findViewById(R.id.tab_1_unread);
		tab2UnreadText = (TextView) findViewById(R.id.tab_2_unread);

		// 初始化设置
		tab1Text.setTextColor(this.textColorSelected);
		tab2Text.setTextColor(this.textColorNormal);
		tab3Text.setTextColor(this.textColorNormal);

		tab1Text.setText("新任务");
		tab2Text.setText("正在处理");
		tab3Text.setText("已完结");

		tab1Text.setOnClickListener(new TabClickListener(0));
		tab2Text.setOnClickListener(new TabClickListener(1));
		tab3Text.setOnClickListener(new TabClickListener(2));
	}

	/**
	 * @Title: initPager
	 * @Description:初始化页面切换效果，并把Fragment放入列表中
	 */
	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);

		fragments = new ArrayList<Fragment>();
		// List order fixes page order: index 0 goes with the first tab label, 1 with the second
		// and 2 with the third.
		fragments.add(new TaskListFragment());
		fragments.add(new TaskFragment());
		fragments.add(new CompletedTaskFragment());

		TaskPagerAdapter taskPagerAdapter = new TaskPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(taskPagerAdapter);
		viewPager.setCurrentItem(0);
		// Attached after setCurrentItem(0), so the listener gets no selection event for the
		// initial page.
		viewPager.setOnPageChangeListener(new TaskPageChangeListener());
	}

	/**
	 * 初始化相关视图
	 */
	private void initViews() {
		// 标题栏-返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.tasklist_back);
		backLayout.setOnClickListener(this);

		// 获取彩色
		this.textColorSelected = getResources().getColor(
				R.color.tab_title_pressed_color);
		this.textColorNormal = getResources().getColor(
				R.color.tab_title_normal_color);

		// 初始化标签文字动画，图片
		initCursor();
		// 标签
		initTabs();
		// 初始化页面切换效果
		initPager();

		// Created during onCreate, which runs before onResume, so onResume can clear them without
		// a null check.
		firstList = new ArrayList<String>();
		secondList = new ArrayList<String>();
		thirdList = new ArrayList<String>();
	}

	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏-返回按钮
		case R.id.tasklist_back:
			TaskListActivity.this.finish();
			TaskListActivity.this.finishWithAnimation();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tasklist_activity);
		initViews();
	}

	private void clearLists() {

	}

	private void refreshData() {

	}

	@Override
	protected void onResume() {

		firstList.clear();
		secondList.clear();
		thirdList.clear();

		this.clearLists();
		this.refreshData();

		super.onResume();
	}
}
