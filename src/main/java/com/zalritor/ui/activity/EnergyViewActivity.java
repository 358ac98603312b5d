/*
 * Hosts five tabs whose fragments go into R.id.home_main_layout, tagged with their index as a
 * string, created lazily by reflection from fragmentClasses, and switched by hide and show rather
 * than replace. A tab click sets selectedTab, and onTabChanged switches only when that differs
 * from currentTab: it hides the other fragments, shows the chosen one and restyles the tab bar.
 * onCreate also posts the stored user name and password as a login form through CookieClient and
 * only logs the reply.
 */
package com.zalritor.ui.activity;

import app.energy.EnergyDataFragment;
import app.energy.EnergyFragment;
import app.energy.EnergyFragment2;
import app.energy.EnergyItemsFragment;
import app.energy.EnergyRatioFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.TextIconItem;
import com.zalritor.ui.utils.PopupMenu;

import app.activity.BaseActivity;
import app.api.ApiConfig;
import app.api.CookieClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;

public class EnergyViewActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout backLayout;
	private PopupMenu popupMenu;

	public TextView titleView;

	private TextView addPicView;
	public RelativeLayout selectLayout;

	private View tabLayout;
	/**
	 * Five slots, and resetTabs loops a hard-coded 5 times, so the icon and name arrays and
	 * fragmentClasses must all keep five entries in the same order.
	 */
	private View[] tabViews = new View[5];
	private int[] selectedIcons;
	private int[] defaultIcons;
	private int[] tabNameIds;
	/**
	 * The array index is the tab index, the fragment tag and the slot in fragments.
	 */
	private Class<?>[] fragmentClasses = { EnergyFragment2.class, EnergyItemsFragment.class,
			EnergyRatioFragment.class, EnergyDataFragment.class,
			EnergyFragment.class };

	/**
	 * Starts at 0 because initTabs shows tab 0; selectedTab is -1 until a tab is clicked.
	 */
	private int currentTab = 0;
	private int selectedTab = -1;
	/**
	 * Caches fragment instances by tab index; an empty slot is filled from the FragmentManager by
	 * tag when one is found there.
	 */
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energyview_activity);

		// initViews must run first, since initTabs reads tabViews and the icon arrays that
		// initViews sets up.
		initViews();

		initTabs();
		
		login();

	}

	/**
	 * Updates currentTab before using it, so hiding, showing and restyling all refer to the new
	 * tab.
	 */
	private void handleTabSwitch() {
		currentTab = selectedTab;
		hideOtherFragments(currentTab);
		showFragment(currentTab);
		selectCurrentTab();
	}

	private void hideOtherFragments(int index) {
		if (fragments == null)
			return;

		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index)
				continue;
			// Lookup by tag also finds a fragment the manager holds while the array slot is still
			// empty, such as one restored with the activity, and caches it before hiding it.
			Fragment frag = fm.findFragmentByTag(String.valueOf(i));
			if (frag != null) {
				if (fragments[i] == null)
					fragments[i] = frag;
				if (fragments[i] != null) {
					// Each fragment is hidden in its own transaction, committed separately.
					FragmentTransaction ft = fm.beginTransaction();
					ft.hide(fragments[i]);
					ft.commit();
				}
			}
		}
	}

	/**
	 * Allocates the cache, resets every tab's style, switches tab 0's icon to the selected
	 * drawable and shows fragment 0.
	 */
	private void initTabs() {
		fragments = new Fragment[fragmentClasses.length];
		resetTabs();
		ImageView iv = (ImageView) tabViews[0].findViewById(R.id.img_btn);
		iv.setImageResource(selectedIcons[0]);
		hideOtherFragments(0);
		showFragment(0);
	}

	/**
	 * All five tabs share the same selected and default drawables; only their label strings
	 * differ.
	 */
	private void initTabResources() {
		selectedIcons = new int[] { R.drawable.myrealtimedata_in,
				R.drawable.myrealtimedata_in, R.drawable.myrealtimedata_in, R.drawable.myrealtimedata_in, R.drawable.myrealtimedata_in };
		defaultIcons = new int[] { R.drawable.myrealtimedata_on, R.drawable.myrealtimedata_on,
				R.drawable.myrealtimedata_on, R.drawable.myrealtimedata_on, R.drawable.myrealtimedata_on};

		tabNameIds = new int[] { R.string.energy_info, R.string.energy_divide,
				R.string.energy_analyse, R.string.energy_data,
				R.string.energy_meter };
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.devicedeta_back);
		backLayout.setOnClickListener(this);

		selectLayout = (RelativeLayout) findViewById(R.id.rv_select);
		selectLayout.setVisibility(View.GONE);

		addPicView = (TextView) findViewById(R.id.add_pic);
		addPicView.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.devicedateid);
		// The title starts as the first tab's label.
		titleView.setText(R.string.energy_info);

		initTabResources();

		tabLayout = findViewById(R.id.tab);
		tabViews[0] = findViewById(R.id.tab1);
		tabViews[1] = findViewById(R.id.tab2);
		tabViews[2] = findViewById(R.id.tab3);
		tabViews[3] = findViewById(R.id.tab4);
		tabViews[4] = findViewById(R.id.tab5);

		tabViews[0].setOnClickListener(this);
		tabViews[1].setOnClickListener(this);
		tabViews[2].setOnClickListener(this);
		tabViews[3].setOnClickListener(this);
		tabViews[4].setOnClickListener(this);
	}

	private void resetTabs() {
		// Sets every tab to the default icon, its label and the normal text colour; selectTab then
		// restyles a single tab on top of this.
		for (int i = 0; i < 5; i++) {
			ImageView iv = (ImageView) tabViews[i].findViewById(R.id.img_btn);
			iv.setImageResource(defaultIcons[i]);

			TextView sv = (TextView) tabViews[i].findViewById(R.id.tab_name);
			sv.setText(tabNameIds[i]);
			sv.setTextColor(getResources().getColor(
					R.color.tab_home_name_textColor_normal));
		}
	}

	private void selectTab(int index) {
		resetTabs();
		ImageView imageView = (ImageView) tabViews[index]
				.findViewById(R.id.img_btn);
		imageView.setImageResource(selectedIcons[index]);

		TextView textView = (TextView) tabViews[index]
				.findViewById(R.id.tab_name);
		textView.setTextColor(getResources().getColor(
				R.color.tab_home_name_textColor_select));
	}

	private void selectCurrentTab() {
		selectTab(currentTab);

	}

	private void onTabChanged() {

		// Example: tapping the first tab right after start sets selectedTab to 0, which equals
		// currentTab 0, so nothing happens.
		if (selectedTab == -1 || currentTab == selectedTab)
			return;

		handleTabSwitch();
	}

	/**
	 * Three paths: a tagged fragment that is also cached is shown; a tagged but uncached one is
	 * cached first and then shown; with no tag it is created and added under that tag.
	 */
	private void showFragment(int index) {

		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(String.valueOf(index));
		if (frag != null && fragments != null && fragments[index] == null)
			fragments[index] = frag;
		if (frag == null || fragments == null || fragments[index] == null) {
			try {
				if (fragments == null)
					fragments = new Fragment[fragmentClasses.length];
				// newInstance needs an accessible no-argument constructor; any failure returns
				// without adding anything, so the tab then shows no fragment.
				fragments[index] = (Fragment) (Class.forName(fragmentClasses[index]
						.getName())).newInstance();
			} catch (Exception e) {

				return;
			}

			FragmentTransaction ft = fm.beginTransaction();
			// The String.valueOf(index) tag is the key every later findFragmentByTag uses.
			ft.add(R.id.home_main_layout, fragments[index],
					String.valueOf(index));
			ft.commit();
		} else {

			FragmentTransaction ft = fm.beginTransaction();
			ft.show(fragments[index]);
			ft.commit();
		}
	}

	public void login(){
		
		// Clears the stored cookies before posting, so the login does not reuse an earlier
		// session's cookies.
		CookieClient.clear();
		
		
		String user = PrefsUtils.getString(this,"user_name");
		String pass = PrefsUtils.getString(this,"password");
		
		FormBody.Builder loginBuilder = new FormBody.Builder();
		
		loginBuilder.add("userName", user).add("userPwd", pass);
		final FormBody loginRequest = loginBuilder.build();
		
		CookieClient.post(ApiConfig.webLoginUrl, loginRequest,
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						
						Log.e("jdoe", String.valueOf(e.getMessage()));
					}

					@Override
					public void onResponse(Call call, Response response)
							throws  IOException {
							
						// The body is read once as a string and only logged; nothing else uses the
						// result.
						String result = response.body().string();
						if (result != null && result.length()!=0)
						{
							Log.d("jdoe", "response -------------> " + result);
						}
						

					}

				});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.devicedetaadd_message:
			popupMenu.showAt(v.findViewById(R.id.devicedetaadd_message));
			break;

		case R.id.devicedeta_back:
			finish();
			break;

		case R.id.tab1:
			selectedTab = 0;
			onTabChanged();
			break;

		case R.id.tab2:
			selectedTab = 1;
			onTabChanged();
			break;

		case R.id.tab3:
			selectedTab = 2;
			onTabChanged();
			break;
			
		case R.id.tab4:
			selectedTab = 3;
			onTabChanged();
			break;

		case R.id.tab5:
			selectedTab = 4;
			onTabChanged();
			break;
		}
	}

	private PopupMenu.OnItemSelectedListener popupListener = new PopupMenu.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TextIconItem item, int position) {

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly instead of passing the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
