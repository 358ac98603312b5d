/*
 * Runs a six-page check screen for the unit whose id comes in the "FsuId" intent extra. Swiping
 * the ViewPager or tapping one of six tab panels swaps the visible content panels, switches the
 * tab icons and slides a cursor under the chosen tab. Public update methods and a radio group
 * record each check as "yes" or "no". The commit button posts a status update only when every
 * check passes. The no-cross button opens ReasonDialog, which posts a failure report. Either post,
 * on server code 1, sets result 1 and finishes after two seconds.
 */
package com.zalritor.ui.activity;

import app.energy.AlarmFragment;
import app.energy.AlarmFragment3;
import app.energy.BluetoothUnlockFragment;
import app.energy.FsuConfigFragment2;
import app.energy.RealtimeFragment;
import app.energy.UploadPhotoFragment;

import app.activity.BaseActivity;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.FileUtils;
import com.zalritor.ui.utils.PhotoUploadTask;
import com.zalritor.ui.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.RequestParams;

/**
 * Handles clicks for the back layout, the no-cross text, the upload text and the commit button,
 * all registered in setupViews. The six tab panels use TabClickListener instead.
 */
public class CrossListActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout panelA;
    private LinearLayout panelB;
    private LinearLayout panelC;
    private LinearLayout panelD;
    private LinearLayout panelE;
    private LinearLayout panelF;
    private RelativeLayout backLayout;
    private ViewPager pager;
    /**
     * initPager fixes the page order, and every page index in the listeners relies on it: 0
     * FsuConfigFragment2, 1 RealtimeFragment, 2 AlarmFragment3, 3 AlarmFragment, 4
     * UploadPhotoFragment, 5 BluetoothUnlockFragment.
     */
    private List<Fragment> fragments;
    private ImageView cursor;
    private LinearLayout tabPanel1;
    private LinearLayout tabPanel2;
    private LinearLayout tabPanel3;
    private LinearLayout tabPanel4;
    private LinearLayout tabPanel5;
    private LinearLayout tabPanel6;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;
    private ImageView tabIcon5;
    private ImageView tabIcon6;
    /**
     * Left margin in pixels that centres the cursor inside one tab slot. initCursor sets it and
     * the PageChangeListener constructor reads it.
     */
    private int cursorOffset = 0;
    private TextView noCrossView;
    private Button commitButton;
    /**
     * Width in pixels of the tab_selected_bg bitmap, used as the cursor's width in the slot
     * arithmetic.
     */
    private int cursorWidth;
    private TextView uploadView;
    /**
     * Page the cursor was last animated to. onPageSelected reads it as the start of the next slide
     * and then overwrites it. It starts at 0 to match the page initPager shows first.
     */
    private int currentPage = 0;
    /**
     * One prompt dialog shared by every click handler and network callback for loading, success,
     * warning and error messages.
     */
    private PromptDialog loader;
    private RadioGroup configGroup;
    private TextView realTextA;
    private TextView realTextB;
    private TextView alarmTextA;
    private TextView alarmTextB;
    private TextView recoveredAlarmTextA;
    private TextView recoveredAlarmTextB;
    /**
     * Read once in setupViews and sent with both submissions and the photo upload. It is null when
     * the extra is absent.
     */
    private String fsuId;
    /**
     * Empty until a radio button is checked, then "yes" or "no". The commit and no-cross handlers
     * both stop with a warning while it is null or empty.
     */
    private String configResult = "";
    /**
     * Set together with configResult, "1" for a match and "0" for a mismatch, and sent as
     * isSameConfig in the failure report.
     */
    private String sameConfigFlag = "";
    /**
     * These three states use "no" to mean a problem was found. They start as "yes", so a check
     * whose update method is never called does not block the commit.
     */
    private String realDataState = "yes";
    private String historyAlarmState = "yes";
    private String realAlarmState = "yes";
    private PhotoUploadTask uploadTask;
    private ReasonDialog reasonDialog;
    /**
     * Starts as "no", so commit stays blocked until updateBluetoothLock is called with 1.
     */
    private String bluetoothState = "no";
    private TextView bluetoothKeyText;
    /**
     * Numeric twin of bluetoothState: "1" after a successful unlock, "0" otherwise. It is sent as
     * btegPassState in the failure report.
     */
    private String bluetoothLockCode = "0";

    /**
     * Must run before initPager, because the PageChangeListener constructor reads cursorWidth and
     * cursorOffset when it is built. setupViews keeps that order.
     */
    private void initCursor()
    {
        this.cursor = ((ImageView) findViewById(R.id.cursor));
        // The bitmap is decoded here only so its width can be read.
        Bitmap localBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_selected_bg);
        // decodeResource scales the drawable for the screen density, so this width is in the same
        // device pixels as widthPixels below.
        this.cursorWidth = localBitmap.getWidth();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        // The calculation that follows treats the full screen width as six equal tab slots.
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // Centres the cursor image inside one sixth of the screen width, using integer division.
        // Example: a 1080 px wide screen and a 120 px bitmap give 1080 / 6 = 180, then (180 - 120)
        // / 2 = 30 px of margin on each side. If the bitmap is wider than a sixth of the screen,
        // the offset comes out negative.
        this.cursorOffset = ((localDisplayMetrics.widthPixels / 6 - this.cursorWidth) / 2);
        // The offset goes into the image matrix rather than the layout margins, so later
        // TranslateAnimations move the cursor relative to this starting spot.
        Matrix localMatrix = new Matrix();
        localMatrix.postTranslate(this.cursorOffset, 0.0F);
        this.cursor.setImageMatrix(localMatrix);
    }

    /**
     * Looks up the tab panels, tab icons, content panels and status labels. It then gives each
     * icon its page-0 look and attaches a TabClickListener to each tab. It must run after
     * setContentView, because every lookup depends on the inflated layout.
     */
    private void initViews()
    {
        this.tabPanel1 = ((LinearLayout) findViewById(R.id.imagea));
        this.tabPanel2 = ((LinearLayout) findViewById(R.id.imageb));
        this.tabPanel3 = ((LinearLayout) findViewById(R.id.imagef));
        this.tabPanel4 = ((LinearLayout) findViewById(R.id.imagec));
        this.tabPanel5 = ((LinearLayout) findViewById(R.id.imaged));
        this.tabPanel6 = ((LinearLayout) findViewById(R.id.imagee));
        this.tabIcon1 = ((ImageView) findViewById(R.id.imageas));
        this.tabIcon2 = ((ImageView) findViewById(R.id.imagebs));
        this.tabIcon3 = ((ImageView) findViewById(R.id.imagefs));
        this.tabIcon4 = ((ImageView) findViewById(R.id.imagecs));
        this.tabIcon5 = ((ImageView) findViewById(R.id.imageds));
        this.tabIcon6 = ((ImageView) findViewById(R.id.imagees));
        this.panelA = ((LinearLayout) findViewById(R.id.lina));
        this.panelB = ((LinearLayout) findViewById(R.id.linb));
        this.panelC = ((LinearLayout) findViewById(R.id.linc));
        this.panelD = ((LinearLayout) findViewById(R.id.lind));
        this.panelE = ((LinearLayout) findViewById(R.id.line));
        this.panelF = ((LinearLayout) findViewById(R.id.link));
        this.realTextA = ((TextView) findViewById(R.id.reala));
        this.realTextB = ((TextView) findViewById(R.id.realb));
        this.alarmTextA = ((TextView) findViewById(R.id.alarma));
        this.alarmTextB = ((TextView) findViewById(R.id.alarmb));
        this.recoveredAlarmTextA = ((TextView) findViewById(R.id.ralarma));
        this.recoveredAlarmTextB = ((TextView) findViewById(R.id.ralarmb));
        this.bluetoothKeyText = ((TextView) findViewById(R.id.bluek));
        //设置六个标签图标的初始背景
        this.tabIcon1.setBackground(getResources().getDrawable(R.drawable.pointb));
        this.tabIcon2.setBackground(getResources().getDrawable(R.drawable.pb));
        this.tabIcon3.setBackground(getResources().getDrawable(R.drawable.pas_on));
        this.tabIcon4.setBackground(getResources().getDrawable(R.drawable.pointc_in));
        this.tabIcon5.setBackground(getResources().getDrawable(R.drawable.upload_photos_on));
        this.tabIcon6.setBackground(getResources().getDrawable(R.drawable.pointe_in));
        // Each listener's index is the page it selects. The ids are not in letter order: tabPanel3
        // (imagef) opens page 2 and tabPanel4 (imagec) opens page 3. The mapping follows the
        // fragment order, not the id letters.
        this.tabPanel1.setOnClickListener(new TabClickListener(0));
        this.tabPanel2.setOnClickListener(new TabClickListener(1));
        this.tabPanel3.setOnClickListener(new TabClickListener(2));
        this.tabPanel4.setOnClickListener(new TabClickListener(3));
        this.tabPanel5.setOnClickListener(new TabClickListener(4));
        this.tabPanel6.setOnClickListener(new TabClickListener(5));
    }

    /**
     * Reacts to the final page choice, which covers both swipes and the setCurrentItem call in
     * TabClickListener. It moves the cursor and applies the panel and icon state for the chosen
     * page.
     */
    public class PageChangeListener
            implements ViewPager.OnPageChangeListener
    {
        int startOffset;
        int pageWidth;

        PageChangeListener()
        {
            // One tab slot is the bitmap plus both margins. With the numbers above, 120 + 2 * 30 =
            // 180 px, so page 3 sits 540 px from the starting matrix position.
            this.pageWidth = (cursorWidth + cursorOffset * 2);
            this.startOffset = (2 * this.pageWidth);
        }

        /**
         * Scroll progress is ignored, so the cursor does not follow a drag. It moves only once
         * onPageSelected fires.
         */
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Both ends of the slide are absolute distances from the position set in initCursor,
            // not steps from the current position. This works because setFillAfter leaves the
            // cursor where the last animation ended. Going from page 1 to page 3 with 180 px slots
            // runs from 180 to 540.
            Animation animation = new TranslateAnimation(pageWidth
                    * currentPage, pageWidth * position, 0.0F, 0.0F);
            // Must come after the animation is built, because the animation reads the previous
            // page from currentPage. Overwriting it first would make every slide start and end at
            // the same spot.
            currentPage = position;
            animation.setFillAfter(true);
            animation.setDuration(300L);
            cursor.startAnimation(animation);
            // Each page shows one content panel: 0 panelA with the radio group, 1 panelB, 2
            // panelE, 3 panelC, 4 panelD with the upload text, 5 panelF with the Bluetooth text.
            // The selected tab's icon gets its own drawable (pointb, pa, pas, pointc,
            // upload_photos, pointe), and the other icons take their alternate drawables.
            switch (position)
            {
                // Page 0 is the only page that makes configGroup visible again after another page
                // has hidden it.
                case 0:
                    panelA.setVisibility(View.VISIBLE);
                    configGroup.setVisibility(View.VISIBLE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    bluetoothKeyText.setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    tabIcon1.setBackground(getResources().getDrawable(
                            R.drawable.pointb));
                    tabIcon2.setBackground(getResources().getDrawable(
                            R.drawable.pb));
                    tabIcon3.setBackground(getResources().getDrawable(
                            R.drawable.pas_on));
                    tabIcon4.setBackground(getResources().getDrawable(
                            R.drawable.pointc_in));
                    tabIcon5.setBackground(getResources().getDrawable(
                            R.drawable.upload_photos_on));
                    tabIcon6.setBackground(getResources().getDrawable(
                            R.drawable.pointe_in));
                    break;
                // Page 1 shows panelB and hides the radio group, the upload text and the Bluetooth
                // text.
                case 1:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.VISIBLE);
                    panelC.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                    CrossListActivity.this.configGroup.setVisibility(View.GONE);
                    CrossListActivity.this.bluetoothKeyText
                            .setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pa));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                case 3:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.VISIBLE);
                    panelE.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    CrossListActivity.this.configGroup.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                    CrossListActivity.this.bluetoothKeyText
                            .setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                // Page 4 is the only page that shows uploadView, the control that starts the photo
                // upload.
                case 4:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelD.setVisibility(View.VISIBLE);
                    panelF.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    CrossListActivity.this.uploadView
                            .setVisibility(View.VISIBLE);
                    CrossListActivity.this.configGroup.setVisibility(View.GONE);
                    CrossListActivity.this.bluetoothKeyText
                            .setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                // Page 2 maps to panelE and gives tabIcon3 its selected pas drawable. tabIcon3
                // sits in tabPanel3, the imagef panel.
                case 2:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    panelE.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);
                    CrossListActivity.this.configGroup.setVisibility(View.GONE);
                    CrossListActivity.this.bluetoothKeyText
                            .setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                // Page 5 shows bluetoothKeyText, whose text updateBluetoothLock sets.
                case 5:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.VISIBLE);
                    panelE.setVisibility(View.GONE);
                    CrossListActivity.this.uploadView.setVisibility(View.GONE);
                    CrossListActivity.this.configGroup.setVisibility(View.GONE);
                    CrossListActivity.this.bluetoothKeyText
                            .setVisibility(View.VISIBLE);
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe));
                    break;
            }
        }
    }

    /**
     * Handles taps on the six tab panels. It applies the panel and icon state for its page, then
     * asks the pager to switch, which lets onPageSelected move the cursor.
     */
    private class TabClickListener implements View.OnClickListener
    {
        /**
         * Fixed at construction in initViews, 0 to 5, matching the fragment order.
         */
        private int pageIndex;

        public TabClickListener(int pageIndex)
        {
            this.pageIndex = pageIndex;
        }

        public void onClick(View arg0)
        {
            // Each case shows the same content panel and selected icon drawable as the matching
            // case in onPageSelected.
            switch (this.pageIndex)
            {
                case 0:
                    panelA.setVisibility(View.VISIBLE);
                    configGroup.setVisibility(View.VISIBLE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                    bluetoothKeyText.setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                case 1:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.VISIBLE);
                    panelC.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                    configGroup.setVisibility(View.GONE);
                    bluetoothKeyText.setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pa));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                case 3:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.VISIBLE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    configGroup.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                    bluetoothKeyText.setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                case 4:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelD.setVisibility(View.VISIBLE);
                    panelF.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    configGroup.setVisibility(View.GONE);
                    uploadView.setVisibility(View.VISIBLE);
                    bluetoothKeyText.setVisibility(View.GONE);
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                case 2:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelE.setVisibility(View.VISIBLE);
                    configGroup.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.GONE);
                    uploadView.setVisibility(View.GONE);
                    bluetoothKeyText.setVisibility(View.GONE);
                    CrossListActivity.this.startFadeAnimation();
                    CrossListActivity.this.startScaleAnimation();
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe_in));
                    break;
                case 5:
                    panelA.setVisibility(View.GONE);
                    panelB.setVisibility(View.GONE);
                    panelC.setVisibility(View.GONE);
                    panelE.setVisibility(View.GONE);
                    panelD.setVisibility(View.GONE);
                    panelF.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);
                    configGroup.setVisibility(View.GONE);
                    bluetoothKeyText.setVisibility((View.VISIBLE));
                    CrossListActivity.this.tabIcon1
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointb_in));
                    CrossListActivity.this.tabIcon2
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pb));
                    CrossListActivity.this.tabIcon3
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pas_on));
                    CrossListActivity.this.tabIcon4
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointc_in));
                    CrossListActivity.this.tabIcon5
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.upload_photos_on));
                    CrossListActivity.this.tabIcon6
                            .setBackground(CrossListActivity.this.getResources()
                                    .getDrawable(R.drawable.pointe));
                    break;
            }
            // ViewPager calls onPageSelected only when the page actually changes. Tapping the tab
            // of the page already shown leaves the cursor where it is, so the state set above is
            // the only update on that path.
            pager.setCurrentItem(this.pageIndex);
        }
    }

    /**
     * Builds the six fragments in the order every page index assumes and attaches them through
     * FragmentAdapter.
     */
    private void initPager()
    {
        this.pager = ((ViewPager) findViewById(R.id.vPager));
        this.fragments = new ArrayList();
        // Each fragment is created once here and reused by the adapter for its page.
        Fragment configFragment = new FsuConfigFragment2();
        Fragment realTimeFragment = new RealtimeFragment();
        Fragment realTimeAlarmFragment = new AlarmFragment3();
        Fragment historyAlarmFragment = new AlarmFragment();
        Fragment photoUploadFragment = new UploadPhotoFragment();
        Fragment bluetoothUnlockFragment = new BluetoothUnlockFragment();
        this.fragments.add(configFragment);
        this.fragments.add(realTimeFragment);
        this.fragments.add(realTimeAlarmFragment);
        this.fragments.add(historyAlarmFragment);
        this.fragments.add(photoUploadFragment);
        this.fragments.add(bluetoothUnlockFragment);
        // The adapter receives the same list object the activity holds, not a copy.
        FragmentAdapter adapter = new FragmentAdapter(
                getSupportFragmentManager(), this.fragments);
        this.pager.setAdapter(adapter);
        // Page 0 is selected before the listener is attached, so no onPageSelected fires for it.
        // setupViews makes panelA visible and starts the entry animations itself.
        this.pager.setCurrentItem(0);
        // Only this one listener is set, so it receives every later page change, from swipes and
        // from tab taps.
        this.pager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Posts the status update for fsuId with the submitter's id and name from preferences. It is
     * called only from the commit handler after every check has passed. A server answer of code 1
     * closes the activity with result 1.
     */
    private void submitConfig()
    {
        try
        {
            RequestParams params = new RequestParams();
            // Both values come from PrefsUtils under "memberid" and "user_name", the same keys
            // submitFailReport sends.
            params.add("submitId", PrefsUtils.getString(this, "memberid"));
            params.add("submitName", PrefsUtils.getString(this, "user_name"));
            // The unit id is appended directly to the base URL. If fsuId is null, string
            // concatenation appends the text "null".
            String url = ApiConfig.updateFsuStatusUrl + fsuId;
            // Response handling lives in these HttpCallback overrides: onStart shows progress,
            // onSuccess parses the body and onFailure reports an error.
            ApiClient.sendRequest(url, params, new HttpCallback(){
                @Override
                public void onStart()
                {
                    // Shows the "submitting" message first, then lets the base class run its own
                    // start handling.
                    CrossListActivity.this.loader.showLoadingMessage("正在提交...");
                    super.onStart();
                }

                @Override
                public void onSuccess(String response)
                {
                    // An empty or null body returns here without any success or error message.
                    if ((response == null) || (response.length() == 0)) {
                        return;
                    }
                    // The raw response is printed to standard output before it is parsed.
                    System.out.println("数据请求成功" + response);
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Only code 1 counts as accepted; any other value shows the error. A body
                        // that is not JSON, or has no integer "code", throws JSONException, which
                        // is printed and shows the error.
                        if (code == 1)
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    // Runs two seconds later on a new Handler. It shows the
                                    // success message, returns result code 1 with the extra "code"
                                    // set to "1", and then finishes the activity.
                                    CrossListActivity.this.loader
                                            .showSuccess("提交成功");
                                    Intent localIntent = new Intent();
                                    localIntent.putExtra("code", "1");
                                    CrossListActivity.this.setResult(1,
                                            localIntent);
                                    CrossListActivity.this.finish();
                                }
                            }, 2000L);
                        else
                            CrossListActivity.this.loader.showError("提交失败");

                    }
                    catch (JSONException localJSONException)
                    {
                        // A body that cannot be parsed is printed and reported as "submit failed",
                        // the same message as a rejected submission.
                        localJSONException.printStackTrace();
                        CrossListActivity.this.loader.showError("提交失败");
                    }
                }

                @Override
                public void onFailure(Throwable error)
                {
                    // A network failure shows the same "submit failed" message as a rejected or
                    // unreadable response.
                    CrossListActivity.this.loader.showError("提交失败");
                }

            });
        }
        catch (Exception e)
        {
            // An exception while building or sending the request is only printed; the user gets no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Wires the screen in a fixed order: read the id, build the loader, register the click
     * listeners and the radio group, then run initCursor, initViews and initPager. initCursor must
     * come before initPager. configGroup, uploadView and bluetoothKeyText are all assigned before
     * any page or tab callback can use them.
     */
    private void setupViews()
    {
        Intent intent = getIntent();
        // Taken from the intent once and not refreshed if the activity receives a new intent
        // later.
        this.fsuId = intent.getStringExtra("FsuId");
        this.loader = new PromptDialog(this);
                this.loader.getConfig().setCancelable(true).setCornerRadius(3.0F)
                        .setDuration(2000L);
        this.backLayout = ((RelativeLayout) findViewById(R.id.tasklist_back));
        this.commitButton = ((Button) findViewById(R.id.commit_task));
        this.noCrossView = ((TextView) findViewById(R.id.no_cross));
        this.uploadView = ((TextView) findViewById(R.id.upload));
        this.backLayout.setOnClickListener(this);
        this.noCrossView.setOnClickListener(this);
        this.uploadView.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);
        this.configGroup = ((RadioGroup) findViewById(R.id.radioGroup));
        // Maps the checked button's label to the two config fields. "配置一致" (configuration matches)
        // gives "yes" and "1"; "配置不一致" (does not match) gives "no" and "0". Any other label leaves
        // both fields as they were.
        this.configGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup arg0, int id)
            {
                // The checked id is read back from the group instead of being taken from the id
                // argument.
                int index = arg0.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) CrossListActivity.this
                        .findViewById(index);
                // The decision rests on the visible button text. If a label in the layout changes
                // without a matching change to these strings, the fields are no longer set.
                String equipValue = rb.getText().toString();
                if (equipValue.equals("配置一致"))
                {
                    CrossListActivity.this.configResult = "yes";
                    CrossListActivity.this.sameConfigFlag = "1";
                }
                if (equipValue.equals("配置不一致"))
                {
                    CrossListActivity.this.configResult = "no";
                    CrossListActivity.this.sameConfigFlag = "0";
                }
            }
        });
        // initCursor has to come before initPager, because the PageChangeListener constructor
        // reads the cursor metrics.
        initCursor();
        initViews();
        initPager();
        // initPager's setCurrentItem(0) fires no page callback, so the first page's panel and
        // animations are started here.
        this.panelA.setVisibility(View.VISIBLE);
        startFadeAnimation();
        startScaleAnimation();
    }

    /**
     * Turns each cached photo path into the matching file in FileUtils.imageDir and hands the
     * list, with fsuId, to a new PhotoUploadTask. It is called only when pathCache is not empty.
     */
    private void uploadPhotos()
    {
        List photoResources = new ArrayList();
        for (int i = 0; i < BitmapLoader.pathCache.size(); i++)
        {
            String photoName = BitmapLoader.pathCache.get(i);
            // Only the file name is kept: the part after the last "/" and before the last ".". The
            // photo is then looked up in the app photo directory with a ".JPEG" extension. For
            // example, "/a/b/img01.jpg" becomes FileUtils.imageDir + "img01.JPEG". A path with no "."
            // makes substring throw StringIndexOutOfBoundsException.
            String fileName = photoName.substring(photoName.lastIndexOf("/") + 1, photoName.lastIndexOf("."));
            // The extension is always the upper-case ".JPEG", whatever extension the cached path
            // had.
            String photoPath = FileUtils.imageDir + fileName + ".JPEG";
            photoResources.add(photoPath);
            // Logs the whole list built so far on every pass, so the last log line holds all the
            // paths.
            Log.d("qs", "" + photoResources);
        }
        // The new task replaces the reference in the field. A second tap creates and starts
        // another task.
        this.uploadTask = new PhotoUploadTask(this, photoResources, this.fsuId, null);
        this.uploadTask.execute(new String[0]);
    }

    /**
     * Posts a failure report to saveFsuAuditUrl with the typed reason, the config flag and the
     * Bluetooth code. Response handling matches submitConfig: code 1 finishes with result 1 after
     * two seconds, and anything else shows the error.
     */
    private void submitFailReport(String reason)
    {
        try
        {
            // Unlike submitConfig, the unit id travels as a request parameter instead of being
            // appended to the URL.
            String url = ApiConfig.saveFsuAuditUrl;
            RequestParams params = new RequestParams();
            params.add("fsuId", this.fsuId);
            params.add("failReason", reason);
            // Reached only through ReasonDialog, which the no-cross handler opens only after
            // configResult is set. configResult and this flag are set together, so the flag is "1"
            // or "0" here.
            params.add("isSameConfig", this.sameConfigFlag);
            // "0" unless updateBluetoothLock was last called with 1.
            params.add("btegPassState", this.bluetoothLockCode);
            params.add("submitId", PrefsUtils.getString(this, "memberid"));
            params.add("submitName", PrefsUtils.getString(this, "user_name"));
            ApiClient.sendRequest(url, params, new HttpCallback(){
                @Override
                public void onStart()
                {
                    CrossListActivity.this.loader.showLoadingMessage("正在提交...");
                    super.onStart();
                }

                @Override
                public void onSuccess(String response)
                {
                    if ((response == null) || (response.length() == 0)) {
                        return;
                    }
                    System.out.println("数据请求成功" + response);
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Same acceptance rule as submitConfig. Only code 1 counts, and a body
                        // that is not JSON or lacks an integer code lands in the catch below.
                        if (code == 1)
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    CrossListActivity.this.loader
                                            .showSuccess("提交成功");
                                    Intent localIntent = new Intent();
                                    localIntent.putExtra("code", "1");
                                    CrossListActivity.this.setResult(1,
                                            localIntent);
                                    CrossListActivity.this.finish();
                                }
                            }, 2000L);
                        else
                            CrossListActivity.this.loader.showError("提交失败");

                    }
                    catch (JSONException localJSONException)
                    {
                        localJSONException.printStackTrace();
                        CrossListActivity.this.loader.showError("提交失败");
                    }
                }

                @Override
                public void onFailure(Throwable error)
                {
                    CrossListActivity.this.loader.showError("提交失败");
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fades panels A and B from 10% to full opacity over 800 ms, with one Animation object shared
     * by both views. It runs on entry and on most page and tab changes, always just before
     * startScaleAnimation.
     */
    private void startFadeAnimation()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
        alphaAnimation.setDuration(800L);
        this.panelA.startAnimation(alphaAnimation);
        this.panelB.startAnimation(alphaAnimation);
    }

    /**
     * Stretches panels A and B horizontally from 10% to full width over 200 ms while their height
     * stays at full scale. The pivot is the right edge (x at 1.0 of the view's own width) at
     * mid-height, so each panel grows leftward from its right side.
     */
    private void startScaleAnimation()
    {
        Animation animation = new ScaleAnimation(0.1F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF,
                1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(200L);
        this.panelA.startAnimation(animation);
        this.panelB.startAnimation(animation);
    }

    /**
     * Records the realtime-data check. Result 1 means a problem: it hides realTextA, shows
     * realTextB and sets realDataState to "no", which blocks commit and allows the no-cross
     * dialog. Any other value, such as 0 or -1, shows realTextA and sets "yes". It is public so
     * code outside the activity can report the result.
     */
    public void updateRealData(int result)
    {
        if (result == 1)
        {
            this.realTextA.setVisibility(View.GONE);
            this.realTextB.setVisibility(View.VISIBLE);
            this.realDataState = "no";
        }
        else
        {
            this.realTextA.setVisibility(View.VISIBLE);
            this.realTextB.setVisibility(View.GONE);
            this.realDataState = "yes";
        }
    }

    /**
     * Dispatches on the clicked view's id. Any id other than the four registered in setupViews
     * falls to default and does nothing.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;
            case R.id.tasklist_back:
                finish();
                finishWithAnimation();
                break;
            case R.id.upload:
                // Upload needs at least one cached photo. With an empty cache, the "photos cannot
                // be empty" warning shows instead.
                if (BitmapLoader.pathCache.size() == 0)
                {
                    this.loader.showWarning("照片不能为空");
                }
                else
                {
                    uploadPhotos();
                }
                break;
            case R.id.no_cross:
                // Opens ReasonDialog when the config choice has been made and at least one of four
                // states is "no": realDataState, historyAlarmState, configResult or
                // bluetoothState. When all four pass, the click does nothing.
                if ((this.configResult == null)
                        || ("".equals(this.configResult)))
                {
                    this.loader.showWarning("请确认配置是否一致");
                }
                else
                {
                    if ((this.realDataState.equals("no"))
                            || (this.historyAlarmState.equals("no"))
                            || (this.configResult.equals("no"))
                            || (this.bluetoothState.equals("no")))
                    {
                        // A new dialog is built on every qualifying tap and stored in the field,
                        // replacing the previous reference.
                        this.reasonDialog = new ReasonDialog(this);
                        this.reasonDialog.show();
                    }
                }
                break;
            case R.id.commit_task:
                // The checks run in a fixed order and stop at the first failure: config chosen,
                // config matches, realtime data, realtime alarm, history alarm, Bluetooth unlock.
                // Example: the config matches and every data check is "yes", but
                // updateBluetoothLock was never called. bluetoothState is still "no", so the
                // Bluetooth warning shows and nothing is sent.
                if ((this.configResult == null)
                        || ("".equals(this.configResult)))
                {
                    this.loader.showWarning("请确认配置是否一致");
                }
                else
                {
                    if (this.configResult.equals("no"))
                    {
                        this.loader.showWarning("当前配置不一致，无法进行交维");
                    }
                    else
                    {
                        if (this.realDataState.equals("no"))
                        {
                            this.loader.showWarning("当前实时数据存在问题，无法进行交维");
                        }
                        else
                        {
                            if (this.realAlarmState.equals("no"))
                            {
                                this.loader.showWarning("当前实时告警数据存在问题，无法进行交维");
                            }
                            else
                            {
                                if (this.historyAlarmState
                                        .equals("no"))
                                {
                                    this.loader
                                            .showWarning("当前历史告警数据存在问题，无法进行交维");
                                }
                                else
                                {
                                    if (this.bluetoothState
                                            .equals("no"))
                                    {
                                        this.loader
                                                .showWarning("蓝牙未开锁成功，无法进行交维");
                                    }
                                    else
                                    {
                                        submitConfig();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Prepares the window, inflates casslist_activity and then calls setupViews, whose view
     * lookups need that layout.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature must come before setContentView; Android rejects it once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.casslist_activity);
        setupViews();
    }

    /**
     * Asks for a failure reason and passes it to submitFailReport. Its click handler uses
     * CrossListActivity.this for the Toast and the submission, so the dialog works only inside
     * this activity.
     */
    public class ReasonDialog extends Dialog {
        Context context;
        private EditText notesInput;
        private TextView resubmitButton;

        public ReasonDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Same window setup as the activity: hidden keyboard, no title requested before
         * setContentView, then the nocrossdialog layout and its two views.
         */
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.nocrossdialog);
            this.notesInput = ((EditText) findViewById(R.id.notes));
            this.resubmitButton = ((TextView) findViewById(R.id.resubmit));
            this.resubmitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The reason is trimmed first, so input of only spaces counts as empty and
                    // shows the "reason cannot be empty" toast.
                    if ((CrossListActivity.ReasonDialog.this.notesInput.getText().toString().trim().equals(""))
                            || (CrossListActivity.ReasonDialog.this.notesInput.getText().toString().trim() == null))
                        Toast.makeText(CrossListActivity.this, "原因不能为空", Toast.LENGTH_SHORT).show();
                    else {
                        // The dialog closes before the request goes out, so results appear through
                        // the activity's loader rather than in this dialog.
                        CrossListActivity.ReasonDialog.this.dismiss();
                        String failReason = CrossListActivity.ReasonDialog.this.notesInput.getText().toString().trim();
                        CrossListActivity.this.submitFailReport(failReason);
                    }
                }
            });
        }
    }

    /**
     * Serves pages from the fragment list. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager and calls getItem only for pages it has not built yet.
     */
    class FragmentAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> fragments;

        /**
         * Holds the list object passed in, so later changes to the activity's list are seen here
         * too.
         */
        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        // Returns the fragment for the given page, or null when there are none
        @Override
        public Fragment getItem(int position)
        {
            if ((this.fragments == null) || (this.fragments.size() == 0)) {
                return null;
            }
            // With a non-empty list, a position outside 0 to size minus 1 throws
            // IndexOutOfBoundsException. The pager asks only for positions below getCount.
            return this.fragments.get(position);
        }

        // Number of pages
        @Override
        public int getCount()
        {
            if (this.fragments == null) {
                return 0;
            }
            return this.fragments.size();
        }
    }

    /**
     * Records the history-alarm check with the same meaning of 1 as updateRealData. Result 1 shows
     * alarmTextB and sets historyAlarmState to "no", which blocks commit and allows the no-cross
     * dialog. Any other value shows alarmTextA and sets "yes".
     */
    public void updateHistoryAlarm(int result)
    {
        if (result == 1)
        {
            this.alarmTextA.setVisibility(View.GONE);
            this.alarmTextB.setVisibility(View.VISIBLE);
            this.historyAlarmState = "no";
        }
        else
        {
            this.alarmTextA.setVisibility(View.VISIBLE);
            this.alarmTextB.setVisibility(View.GONE);
            this.historyAlarmState = "yes";
        }
    }

    /**
     * Here 1 means the opposite of the other update methods: the unlock succeeded. It sets
     * bluetoothState to "yes" and the code to "1" and shows the unlocked text. Any other value
     * sets "no" and "0", which keeps commit blocked.
     */
    public void updateBluetoothLock(int result)
    {
        if (result == 1)
        {
            this.bluetoothState = "yes";
            this.bluetoothLockCode = "1";
            this.bluetoothKeyText.setText("蓝牙开锁成功");
        }
        else
        {
            this.bluetoothState = "no";
            this.bluetoothLockCode = "0";
            this.bluetoothKeyText.setText("蓝牙未开锁");
        }
    }

    /**
     * Records the realtime-alarm check. Result 1 shows recoveredAlarmTextB and sets realAlarmState
     * to "no", which blocks commit. Any other value shows recoveredAlarmTextA and sets "yes". The
     * no-cross handler does not test this state.
     */
    public void updateRealAlarm(int result)
    {
        if (result == 1)
        {
            this.recoveredAlarmTextA.setVisibility(View.GONE);
            this.recoveredAlarmTextB.setVisibility(View.VISIBLE);
            this.realAlarmState = "no";
        }
        else
        {
            this.recoveredAlarmTextA.setVisibility(View.VISIBLE);
            this.recoveredAlarmTextB.setVisibility(View.GONE);
            this.realAlarmState = "yes";
        }
    }

    /**
     * The super call is required; Android throws SuperNotCalledException if an Activity's onResume
     * override skips it. Nothing else runs here.
     */
    protected void onResume()
    {
        super.onResume();
    }
}
