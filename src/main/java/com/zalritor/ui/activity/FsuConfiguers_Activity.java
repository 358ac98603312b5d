/*
 * Shows a new-device page (NewConfigFragment) and a configured-device page (SoListFragment) in a
 * ViewPager, with two tab labels and a cursor image that slides under the active tab. Tapping a
 * tab recolors the labels and moves the pager. The pager's PageChangeListener then animates the
 * cursor, recolors the labels and sends a broadcast whenever page 1 is selected. initCursor must
 * run before initViewPager because the listener reads the cursor geometry when it is constructed.
 */
package com.zalritor.ui.activity;

import app.energy.NewConfigFragment;
import app.energy.SoListFragment;

import app.activity.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

public class FsuConfiguers_Activity extends BaseActivity implements View.OnClickListener{

    private ImageView cursorView;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab1UnreadText;
    private TextView tab2UnreadText;
    private ViewPager viewPager;

    /**
     * Tab label colors read from resources in initViews; the active tab is drawn in selectedColor
     * and the other in normalColor.
     */
    private int selectedColor;
    private int normalColor;
    /**
     * Left inset that centers the cursor bitmap within the left half of the screen; computed in
     * initCursor.
     */
    private int cursorOffset = 0;
    private int cursorWidth;
    /**
     * Index of the page the cursor currently sits under; it is the start point of the next slide.
     */
    private int currentPage = 0;

    private List<Fragment> pageFragments;

    private RelativeLayout backLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fsuconfiguers_activity);
        initViews();
    }

    private void initViews() {

        backLayout = (RelativeLayout)findViewById(R.id.tasklist_back);
        backLayout.setOnClickListener(this);

        selectedColor = this.getResources().getColor(R.color.tab_title_pressed_color);
        normalColor = this.getResources().getColor(R.color.tab_title_normal_color);

        initCursor();
        initTabs();
        initViewPager();
    }

    /**
     * Example: with a 720-pixel screen and a 160-pixel bitmap, (360 - 160) / 2 = 100, so the image
     * matrix shifts the cursor 100 pixels to center it under tab 1.
     */
    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.cursor);
        Bitmap cursorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tab_selected_bg);
        cursorWidth = cursorBitmap.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        cursorOffset = (screenWidth/2 - cursorWidth)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private void initTabs() {
        tab1Text = (TextView) findViewById(R.id.tab_1);
        tab2Text = (TextView) findViewById(R.id.tab_2);
        tab1UnreadText = (TextView) findViewById(R.id.tab_1_unread);
        tab2UnreadText = (TextView) findViewById(R.id.tab_2_unread);

        tab1Text.setTextColor(selectedColor);
        tab2Text.setTextColor(normalColor);

        tab1Text.setText("新增设备");
        tab2Text.setText("已配设备");

        tab1Text.setOnClickListener(new TabClickListener(0));
        tab2Text.setOnClickListener(new TabClickListener(1));
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        pageFragments = new ArrayList<Fragment>();
        Fragment OfflineFragment = new NewConfigFragment();
        Fragment AlreadyFragment = new SoListFragment();
        pageFragments.add(OfflineFragment);
        pageFragments.add(AlreadyFragment);
        FragmentPageAdapter adapter = new FragmentPageAdapter(
                getSupportFragmentManager(), pageFragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Sets the label colors right away, then switches the pager. When the page changes,
     * onPageSelected repeats the recoloring and slides the cursor.
     */
    private class TabClickListener implements View.OnClickListener{

        private int tabIndex;
        public TabClickListener(int index){
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            switch (tabIndex) {
                case 0:
                    tab1Text.setTextColor(selectedColor);
                    tab2Text.setTextColor(normalColor);
                    break;

                case 1:
                    tab2Text.setTextColor(selectedColor);
                    tab1Text.setTextColor(normalColor);
                    break;
            }
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Fields are evaluated at construction. With the numbers above, tabOffset = 100 * 2 + 160 =
     * 360, which is half the screen width and the distance between the two tab centers.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener{

        private int tabOffset = cursorOffset * 2 + cursorWidth;
        private int startOffset = tabOffset * 2;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * Animates from tabOffset times the previous page to tabOffset times the new page, for
         * example 360 to 0 when returning to page 0. fillAfter holds the final position, since the
         * animation does not move the view itself. currentPage is updated only after the start
         * point has been taken.
         */
        @Override
        public void onPageSelected(int arg0) {

            TranslateAnimation animation = new TranslateAnimation(
                    tabOffset * currentPage, tabOffset * arg0, 0, 0);
            currentPage = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            switch (arg0) {
                case 0:
                    tab1Text.setTextColor(selectedColor);
                    tab2Text.setTextColor(normalColor);
                    break;
                case 1:
                    tab2Text.setTextColor(selectedColor);
                    tab1Text.setTextColor(normalColor);
                    // Each time page 1 is selected, a broadcast with this action is sent.
                    Intent intent =new Intent();
                    intent.setAction("com.example.testbroadcasetwo.bcone");
                    sendBroadcast(intent);

                    break;
            }
        }
    }

    /**
     * Returns fragments from the supplied list by position. A null list gives a count of 0, and a
     * null or empty list makes getItem return null.
     */
    class FragmentPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return (fragments == null || fragments.size() == 0) ? null : fragments
                    .get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

    }

    /**
     * Only the back area is handled here: it finishes the activity, then calls BaseActivity's
     * finishWithAnimation.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tasklist_back:
                this.finish();
                this.finishWithAnimation();
                break;
        }
    }
}
