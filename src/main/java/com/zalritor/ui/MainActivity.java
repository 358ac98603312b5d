/*
 * Main screen with a drag-out side menu and a two-tab FragmentTabHost whose fragments, icons and
 * titles come from three parallel arrays. onCreate sets the layout, then initViews wires every
 * view; each tab is tagged with its title string, which onTabChanged matches to update the header
 * text. The side menu's logout entry clears stored credentials, relaunches the login screen in a
 * fresh task and broadcasts a disconnect action.
 */
package com.zalritor.ui;

import app.activity.BaseActivity;
import app.energy.EntryGuardFragment;
import app.energy.MineFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.LoginActivity;
import com.zalritor.ui.utils.DragLayout;
import com.zalritor.ui.utils.PrefsUtils;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener{

	private LayoutInflater inflater;
	private FragmentTabHost tabHost;
	ImageView tabImage;
	/**
	 * Index i of tabClasses, tabIcons and tabTitles describes tab i; the loop in initViews runs
	 * over tabClasses.length, so the other two arrays must be at least as long.
	 */
	private Class[] tabClasses = { 
			EntryGuardFragment.class, 
			MineFragment.class, };
	private int[] tabIcons = { 
			R.drawable.tab_profile,
			R.drawable.tab_mine, };
	private final int[] tabTitles = { 
			R.string.tab_entryguard,
			R.string.tab_mine, };
	
	/**
	 * Builds the indicator view for a tab from the icon and title at that index; inflater must
	 * already be set, which initViews does just before its tab loop, and the shared tabImage field
	 * ends up pointing at the last tab built.
	 */
	private View createTabView(int position) {
		View tabView = inflater.inflate(R.layout.tab_item_view, null);
		tabImage = (ImageView) tabView.findViewById(R.id.imageview);

		tabImage.setImageResource(tabIcons[position]);
		TextView textView = (TextView) tabView.findViewById(R.id.textview);
		textView.setText(tabTitles[position]);
		return tabView;
	}
	
	/**
	 *侧滑菜单
	 */
	private ImageView userHeadView;
   private TextView titleText, nameText ,loginOutText;
    private DragLayout dragLayout;
    private RelativeLayout lineStatusLayout;
	
	 private void initViews() {
	    	titleText = (TextView)findViewById(R.id.main_title_txt);
	    	titleText.setText(R.string.tab_entryguard);
	    	nameText=(TextView)findViewById(R.id.text_name);
	        dragLayout = (DragLayout) findViewById(R.id.dl);
	        lineStatusLayout = (RelativeLayout) findViewById(R.id.rl_linestatus);
	        loginOutText = (TextView)findViewById(R.id.login_out);
	        loginOutText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

	                // The current user is copied to last_user_name before user_name and password
	                // are blanked, so the previous name survives the clearing.
	                String userName=PrefsUtils.getString(getApplicationContext(), "user_name");
                    PrefsUtils.putString(getApplicationContext(), "last_user_name",userName);
					PrefsUtils.putString(getApplicationContext(), "user_name","");
					PrefsUtils.putString(getApplicationContext(), "password","");
					PrefsUtils.putInt(getApplicationContext(), "has_download", 0);
					Intent intent = new Intent(getApplicationContext(),    LoginActivity.class);
					// CLEAR_TASK together with NEW_TASK drops every activity in the current task,
					// so Back from the login screen cannot return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					Intent intent1 = new Intent();
					intent1.setAction("padisconnect_websocket");
					sendBroadcast(intent1);

				}
			});
	        nameText.setText(PrefsUtils.getString(this, "user_name"));
	        inflater = LayoutInflater.from(this);
			tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
			tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

			for (int i = 0, length = tabClasses.length; i < length; i++) {
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i]))  
						.setIndicator(createTabView(i));
				
				tabHost.addTab(tabSpec, tabClasses[i], null);
			}
			// Tags are the title strings, so the first tab is selected by its title; onTabChanged
			// compares tabId against these same strings.
			tabHost.setCurrentTabByTag(getString(tabTitles[0]));  
			tabHost.setOnTabChangedListener(this);
	        userHeadView = (ImageView)findViewById(R.id.myiv_userhead);
	        userHeadView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dragLayout.open();
					
				}
			});
	        
	}
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        
    }

	@Override
	public void onTabChanged(String tabId) {
		if(tabId.equals(getString(R.string.tab_mine))){
			titleText.setText(R.string.tab_mine);
		}
		else if(tabId.equals(getString(R.string.tab_entryguard))){
			titleText.setText(R.string.tab_entryguard);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
