/*
 * Shows two alarm pages in a ViewPager under two text tabs, with an image cursor that slides
 * beneath the selected tab. onCreateView inflates the layout and calls initWidgets, which must run
 * initCursor before initViewPager because the page listener built there reads the cursor width and
 * offset only once. A tab click recolors the tabs and moves the pager. A page change animates the
 * cursor one tab width per page step and recolors the tabs again. currentPage records where the
 * last animation ended so the next one starts from there.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class AlarmFragment2 extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView cursor;
    private TextView tabOne, tabTwo;

    private ViewPager viewPager;
    private List<Fragment> pages;

    private int startOffset = 0;
    private int cursorWidth;
    private int cursorOffset = 0;
    private int selectedColor, normalColor;
    /**
     * Index of the page the cursor currently rests on; the next slide animation starts from this
     * page's x position.
     */
    private int currentPage = 0;

    private boolean viewCreated = false;

    private void initWidgets() {
        selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
        normalColor = getResources().getColor(R.color.tab_title_normal_color);

        // Order matters: initTabs applies the colors read above, and initCursor must set
        // cursorOffset and cursorWidth before initViewPager builds PageChangeListener.
        initCursor();
        initTabs();
        initViewPager();
    }

    /**
     * 初始化滚动条
     */
    private void initCursor() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        // Pixel width of the decoded cursor bitmap, used both to center the cursor and to size one
        // tab step.
        cursorWidth = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_selected_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Centers the cursor in the first half of the screen, since each tab is half the display
        // width. For a 1080-pixel display and a 200-pixel bitmap: (540 - 200) / 2 = 170.
        cursorOffset = (dm.widthPixels / 2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // The matrix shifts the drawn image right by cursorOffset without moving the ImageView
        // itself.
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);

    }

    /**
     * 初始化选项卡
     */
    private void initTabs() {
        tabOne = (TextView) rootView.findViewById(R.id.tab_1);
        tabTwo = (TextView) rootView.findViewById(R.id.tab_2);

        tabOne.setTextColor(selectedColor);
        tabTwo.setTextColor(normalColor);

        tabOne.setText("实时告警");
        tabTwo.setText("历史告警");

        tabOne.setOnClickListener(new TabClickListener(0));
        tabTwo.setOnClickListener(new TabClickListener(1));
    }

    /**
     * 初始化ViewPager控件
     * <p/>
     * 创建各个Page并加入到viewPager
     */
    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pages = new ArrayList<Fragment>();
        pages.add(new AlarmListFragment());
        pages.add(new RealAlarmFragment());

        // The adapter uses the activity's fragment manager and keeps the list order, so index 0 is
        // AlarmListFragment and index 1 is RealAlarmFragment.
        viewPager.setAdapter(new FragmentAdapter(getActivity().getSupportFragmentManager(), pages));
        // Page 0 is selected before the listener is attached, so no onPageSelected fires here; the
        // starting colors come from initTabs.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is created. With the numbers above, 170 * 2 + 200 =
         * 540, which is one half-screen tab.
         */
        int tabWidth = cursorOffset * 2 + cursorWidth;
        int doubleTabWidth = tabWidth * 2;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Slides from the old page's x to the new page's x. Going from page 0 to page 1 with a
            // 540-pixel tab moves the cursor from 0 to 540 pixels.
            Animation animation = new TranslateAnimation(tabWidth * currentPage, tabWidth
                    * position, 0, 0);
            // Updated only after the start position has been taken from the old value.
            currentPage = position;
            // A view animation moves only the drawing, so fillAfter keeps the cursor shown at its
            // end position after the 300 ms run.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);

            switch (position) {
                case 0:
                    tabOne.setTextColor(selectedColor);
                    tabTwo.setTextColor(normalColor);
                    break;
                case 1:
                    tabTwo.setTextColor(selectedColor);
                    tabOne.setTextColor(normalColor);
                    break;
            }
        }
    }

    class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> pageList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pageList = pages;
        }

        @Override
        public int getCount() {
            // A null list reports zero pages.
            return pageList == null ? 0 : pageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageList.get(position);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private int tabIndex;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The colors change at once. setCurrentItem then makes the pager fire onPageSelected
            // when the page really changes, which animates the cursor and sets the same colors
            // again.
            switch (tabIndex) {
                case 0:
                    tabOne.setTextColor(selectedColor);
                    tabTwo.setTextColor(normalColor);
                    break;
                case 1:
                    tabTwo.setTextColor(selectedColor);
                    tabOne.setTextColor(normalColor);
                    break;
            }

            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alarm, null);

        viewCreated = true;
        setUserVisibleHint(getUserVisibleHint());

        initWidgets();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
