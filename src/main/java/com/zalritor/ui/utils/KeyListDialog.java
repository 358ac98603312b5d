/*
 * A non-cancelable, untitled dialog that lists entries from a caller-supplied list of maps, each
 * row showing its "name" and "mac" values. Tapping a row posts that row's "mac" value to the
 * caller's Handler. The cancel and retry buttons share one caller-supplied click listener, so the
 * caller tells them apart by the clicked view. An empty list reveals a message view.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyListDialog extends Dialog{
	
	Context context;

	private TextView messageText;
	private TextView cancelButton;
	private TextView retryButton;
	private SimpleAdapter adapter;	
	private View.OnClickListener clickListener;
	/**
	 * Held by reference and given straight to the adapter, so a click position indexes the same
	 * list the rows were drawn from.
	 */
	private List<Map<String, Object>> keyList;
	private ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	private ListView listView;
	private Handler handler;
	
	public KeyListDialog(Context context, View.OnClickListener clickListenerx, List<Map<String, Object>> keyList, Handler handler) {
		super(context);
		this.context = context;
		this.clickListener = clickListenerx;
		this.keyList = keyList;
		this.handler = handler;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keydialog);
		// The back key cannot close the dialog, so the caller's button listener is the way out.
		setCancelable(false);
		messageText = (TextView) findViewById(R.id.message);
		cancelButton = (TextView) findViewById(R.id.dialog_cancel);
		retryButton = (TextView) findViewById(R.id.dialog_retry);
		cancelButton.setOnClickListener(clickListener);	
		retryButton.setOnClickListener(clickListener);
		
		// Only the empty case is handled here; otherwise the message view keeps whatever
		// visibility the layout gives it.
		if(keyList.size() == 0) {
			messageText.setVisibility(View.VISIBLE);
		}
		
		listView = (ListView) findViewById(R.id.keylistview);

		// Maps the "name" key to the row title view and the "mac" key to the key_text view.
		adapter = new SimpleAdapter(context, keyList, R.layout.key_item, new String[] {"name", "mac"}, new int[] {R.id.message_title, R.id.key_text });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Concatenating with "" turns a null value into the string "null" rather than
				// throwing.
				String keyMac = keyList.get(position).get("mac")+"";
				android.os.Message itemmessage = new android.os.Message();
				Bundle keyvar = new Bundle();
				keyvar.putString("key_Mac",keyMac);
				itemmessage.setData(keyvar);
				// The receiver must match this what code to recognise the selection and read the
				// value from the Bundle under "key_Mac".
				itemmessage.what = 88889999;
				handler.sendMessage(itemmessage);
			}
		});
	}
	
}
