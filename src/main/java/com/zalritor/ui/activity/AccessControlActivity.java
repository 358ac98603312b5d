/*
 * Grid menu screen: MenuGridAdapter fills a MyGridView from a name array and an icon array, and a
 * tap on grid positions 0 to 4 starts a fixed activity for that slot.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.activity.BaseActivity;
import app.adapter.MenuGridAdapter;

import com.talvania.android.hntt.ApplyTaskActivity;
import com.zalritor.monitor.R;
import com.zalritor.ui.myview.MyGridView;

public class AccessControlActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private MyGridView gridView;
    private MenuGridAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accesscontrol_activity);
		initViews();
	}

	private void initViews() {
		gridView = (MyGridView) findViewById(R.id.item_grid);
		// Both arguments are array resource ids; their item order must match the position cases in
		// onItemClick.
		adapter = new MenuGridAdapter(this, R.array.myfunction_name_items, R.array.myfunction_icon_items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 1 and 3 both open BluetoothViewTask; any position past 4 hits default and does
		// nothing, so extra array entries are shown but start nothing.
		switch (position) {
		case 0:	//定位
			startActivity(new Intent(this,LocationActivity.class));
			break;
		case 1:
			
			startActivity(new Intent(this,BluetoothViewTask.class));
			break;
		case 2:
			
			startActivity(new Intent(this,ApplyTaskActivity.class));
			break;

		case 3:

			startActivity(new Intent(this,BluetoothViewTask.class));
			break;
		case 4:

			startActivity(new Intent(this,SiteNavigationActivity.class));
			break;
			


		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}



	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	






	
}
