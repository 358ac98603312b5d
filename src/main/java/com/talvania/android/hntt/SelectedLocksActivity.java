/*
 * Shows every lock stored in the local Lock table as a list, lets the user pick some, and returns
 * the picks to the calling activity. The list loads once in onCreate into lockList. A long press
 * turns on selection mode, shows a checkbox on each row, slides a batch bar in from the bottom and
 * checks every lock. selectedLocks tracks which locks are checked. It is updated by the adapter
 * through onChecked and by the bar's select-all toggle. The commit button overwrites the stored
 * locks with selectedLocks and returns their keys joined by commas, plus a count.
 */
package com.talvania.android.hntt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.LockListAdapter;
import app.adapter.LockListAdapter.OnLockCheckListener;

import app.model.LockInfo2;

import app.lock.BleDatabase;

/** 蓝牙锁配置信息 */

public class SelectedLocksActivity extends Activity implements
		OnLockCheckListener, OnClickListener {
	private TextView commitButton;
	private ListView listView;
	private LockListAdapter adapter;
	/**
	 * lockList holds one item per row of the Lock table and backs the adapter. selectedLocks is
	 * the subset that commit writes back and returns.
	 */
	private List<LockInfo2> lockList, selectedLocks;
	/**
	 * When true, row taps toggle checks and long presses are ignored; the batch bar's back button
	 * is the only place that clears it.
	 */
	private boolean selectMode;
	private RelativeLayout messageLayout;
	private LinearLayout operateView;// 批量操作的视图
	private RelativeLayout backLayout;
	/**
	 * These fields are scratch values that each cursor row overwrites before it is copied into a
	 * new LockInfo2.
	 */
	private String lockName, proName, cityName, disName, siteName;
	private int lockId;
	private Cursor cursor;
	public BleDatabase lockDb;

	// 长按后显示批量操作视图
	public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (selectMode)// 如果已经处于显示批量操作视图的模式，则返回false
				return false;
			// 否则，显示批量操作对话框
			selectMode = true;
			for (LockInfo2 lockInfo : lockList)
				lockInfo.setShowCheckBox(true);
			adapter.notifyDataSetChanged();
			// 显示操作按钮
			showOperateView();

			// Turning long clicks off stops a second long press from stacking another batch bar;
			// the bar's back handler turns them on again.
			listView.setLongClickable(false);// 把长按关闭
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_selectedlocks);
		lockDb=new BleDatabase(this);
		listView = (ListView) findViewById(R.id.lv_locks);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选

		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);

		lockList = new ArrayList<LockInfo2>();
		// On an empty table moveToFirst returns false, so the loop is skipped and the list shows
		// no rows.
		cursor = lockDb.query("select * from Lock", null);
		if (cursor.moveToFirst()) {
			do{
				lockName=cursor.getString(cursor.getColumnIndex("Name"));
				lockId=cursor.getInt(cursor.getColumnIndex("ID"));
				proName=cursor.getString(cursor.getColumnIndex("proname"));
				cityName=cursor.getString(cursor.getColumnIndex("cityname"));
				disName=cursor.getString(cursor.getColumnIndex("disname"));
				siteName=cursor.getString(cursor.getColumnIndex("sitename"));
				LockInfo2 lockInfo = new LockInfo2();
				lockInfo.setName(lockName);
				lockInfo.setId(lockId);
				lockInfo.setProName(proName);
				lockInfo.setCityName(cityName);
				lockInfo.setDisName(disName);
				lockList.add(lockInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		selectedLocks = new ArrayList<LockInfo2>();
		adapter = new LockListAdapter();
		adapter.setData(SelectedLocksActivity.this, lockList);
		listView.setAdapter(adapter);
		// Registering this activity as the adapter's OnLockCheckListener routes each checkbox
		// change into onChecked, keeping selectedLocks in step.
		adapter.setListener(SelectedLocksActivity.this);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Outside selection mode a tap does nothing; arg2 is the row position and indexes
				// lockList directly, since the adapter was given that same list.
				if (selectMode) {
					LockInfo2 lockInfo = lockList.get(arg2);
					if (lockInfo.isChecked())
						lockInfo.setChecked(false);
					else
						lockInfo.setChecked(true);
					adapter.notifyDataSetChanged();
				}

			}
		});

		commitButton = (TextView) findViewById(R.id.select_commit);
		commitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting and then inserting replaces the stored set outright, so an empty
				// selection leaves the table empty.
				lockDb.deleteLocks();
				lockDb.insertLocks(selectedLocks);
				String lockset = "";
				for (LockInfo2 lockInfo : selectedLocks) {
					// Each key is followed by a comma, for example keys A and B give "A,B," here
					// and "A,B" after the trim below.
					lockset += lockInfo.getLockKey() + ",";
				}
				// With no selected locks the string stays empty and is returned as is, with
				// locknum 0.
				if (lockset.length() > 1) {
					lockset = lockset.substring(0, lockset.length() - 1);
				}

				Intent returnIntent = new Intent();
				returnIntent.putExtra("lockset", lockset);
				returnIntent.putExtra("locknum",selectedLocks.size());
				setResult(SelectedLocksActivity.RESULT_OK, returnIntent);
				finish();//销毁当前Activity
			}
		});
	}

	private void hideOperateView() {
		// operateView is null until showOperateView has run once, so this does nothing before the
		// first long press.
		if (operateView != null) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.operate_out);
			operateView.setAnimation(animation);
			messageLayout.removeView(operateView);
		}
	}

	// 显示批量操作视图
	private void showOperateView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageLayout = (RelativeLayout) findViewById(R.id.message_id);
		// A new bar is inflated and added on every call, so showOperateView must run only once per
		// entry into selection mode.
		operateView = (LinearLayout) inflater.inflate(R.layout.opreate_view,
				null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.operate_in);
		operateView.setAnimation(animation);
		messageLayout.addView(operateView, params);

		final TextView back = (TextView) operateView
				.findViewById(R.id.operate_back);
		final TextView selectText = (TextView) operateView
				.findViewById(R.id.operate_select);
		// The label starts as deselect-all because the loop at the end of this method checks every
		// lock.
		selectText.setText("全不选");
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMode) {
					// Leaving selection mode empties the selection and hides the checkboxes, so
					// the next long press starts again from all locks checked.
					selectedLocks.clear();
					for (LockInfo2 lockInfo : lockList) {
						lockInfo.setChecked(false);
						lockInfo.setShowCheckBox(false);
					}
					adapter.notifyDataSetChanged();
					selectMode = false;
					listView.setLongClickable(true);// 把长按可用
					hideOperateView();
				}

			}
		});
		selectText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label both shows and decides the toggle state; each branch flips it, so
				// clicks alternate between checking all and unchecking all.
				if ("全选".equals(selectText.getText().toString())) {
					for (LockInfo2 lockInfo : lockList) {
						if (!lockInfo.isChecked()) {
							lockInfo.setChecked(true);
							if (!selectedLocks.contains(lockInfo))
								selectedLocks.add(lockInfo);
						}
					}
					adapter.notifyDataSetChanged();
					selectText.setText("全不选");
				} else if ("全不选".equals(selectText.getText().toString())) {
					for (LockInfo2 lockInfo : lockList) {
						lockInfo.setChecked(false);
						if (selectedLocks.contains(lockInfo))
							selectedLocks.remove(lockInfo);
					}
					adapter.notifyDataSetChanged();
					selectText.setText("全选");
				}

			}
		});

		// 默认选中全部
		for (LockInfo2 lockInfo : lockList) {
			// The contains check keeps each lock in selectedLocks at most once, even if it was
			// already listed.
			if (!lockInfo.isChecked()) {
				lockInfo.setChecked(true);
				if (!selectedLocks.contains(lockInfo))
					selectedLocks.add(lockInfo);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onChecked(LockInfo2 lockInfo) {
		// contains and remove depend on LockInfo2 equality, and the guards make repeated callbacks
		// for the same state harmless.
		if (lockInfo.isChecked()) {
			if (!selectedLocks.contains(lockInfo))
				selectedLocks.add(lockInfo);
		} else {
			if (selectedLocks.contains(lockInfo))
				selectedLocks.remove(lockInfo);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_ac_back) {
			finish();
		}
	}
}
