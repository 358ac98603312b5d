/*
 * Lets the user pick one of two fixed carrier options (codes "4" and "3") from a dropdown popup
 * and store the chosen code under the preference key "FSU_CARRIER_TYPE". onCreate builds the
 * option list before initViews, because initViews looks up the stored code in that list to show
 * the matching label. The chosen code lives in carrierType. It starts as "3", is replaced by any
 * non-empty stored value, changes when a popup item is tapped, and is written to preferences only
 * when the save button is pressed.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.adapter.InfoListAdapter;

import app.model.OptionItem;

public class EditFsuCarrierActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout backLayout;
	private Button saveButton;
	private List<OptionItem> carrierList;
	private View provinceView;
	private PopupWindow popupWindow;
	private TextView provinceNameView;
	
	/**
	 * The default matches the second option's code, so with nothing stored the label shows that
	 * option and saving without a pick stores "3".
	 */
	private String carrierType = "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_fsu_carrier);
		// Must run before initViews, whose label lookup iterates carrierList; with the order
		// swapped, that loop would dereference a null list.
		initCarriers();
		
		initViews();
		

	}
	
	/**
	 * The list order (code "4", then "3") is also the row order in the popup, and onItemClick
	 * indexes this list by row position.
	 */
	private void initCarriers() {
		carrierList = new ArrayList<OptionItem>();
		OptionItem oi = new OptionItem();
		oi.setLabel("移动");
		oi.setCode("4");
		carrierList.add(oi);
		
		OptionItem oi1 = new OptionItem();
		oi1.setLabel("铁塔");
		oi1.setCode("3");
		carrierList.add(oi1);
	}
	
	private void initViews(){
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);

		saveButton =  (Button) findViewById(R.id.save_fsu);
		saveButton.setOnClickListener(this);
		
		//运营商
		
		String storedType = PrefsUtils.getString(this, "FSU_CARRIER_TYPE");
		// A missing or empty stored value keeps the default "3".
		if(storedType != null && storedType.length() > 0) carrierType = storedType;
		
		provinceNameView = (TextView) findViewById(R.id.spinner_province_name_rootView);
		
		// Every item whose code equals carrierType, ignoring case, sets the label. If no code
		// matches, the TextView keeps whatever text the layout gave it.
		if(carrierType != null && carrierType.length() > 0) {
			for(int i=0;i<carrierList.size();i++) {
				OptionItem temp = carrierList.get(i);
				if(carrierType.equalsIgnoreCase(temp.getCode())) {
					provinceNameView.setText(temp.getLabel());
				}
			}
			
		}
		
		provinceView = findViewById(R.id.spinner_province_rootView);
		provinceView.setClickable(true);
		provinceView.setOnClickListener(this);
	}
	
	
	
	/**
	 * Only popupType 1 builds the window and adapter, and the item listener checks the same value
	 * before acting.
	 */
	private void showCarrierPopup(final int popupType){
		LayoutInflater inflater = getLayoutInflater();
		View popview = inflater.inflate(R.layout.hometop_popuwindowlist,null, false);
		ListView listView = (ListView)popview.findViewById(R.id.listView);
		if (popupType==1)
		{
			// The popup is as wide as the anchor row, and the last argument makes it focusable.
			popupWindow = new PopupWindow(popview, provinceView.getWidth(), LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so that touches outside the window dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(findViewById(R.id.spinner_province_rootView), 0, 0);
			InfoListAdapter fstAl = new InfoListAdapter(this,carrierList);
			listView.setAdapter(fstAl);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (popupType==1)
				{
					if (carrierList==null)
						return;
					// The row position maps straight to carrierList because the adapter was built
					// from this same list.
					OptionItem oi = carrierList.get(position);
					provinceNameView.setText(oi.getLabel());
					// The pick only updates the field; it is persisted when save is pressed.
					carrierType = oi.getCode();
					popupWindow.dismiss();
				}

			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.task_ac_back:
			finish();
			break;
		case R.id.save_fsu:
			// Stores the current code, for example "4" after the first row was picked.
			PrefsUtils.putString(this, "FSU_CARRIER_TYPE", carrierType);


			Log.d("jdoe", "m_strCarrierType = " + carrierType);

			new AlertDialog.Builder(this)
			.setMessage("保存成功！ ")
			.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							
							// The dialog button only closes the dialog.
							return;
						}
					}).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("温馨提示").show();
			break;
		case R.id.spinner_province_rootView:
			showCarrierPopup(1);
			break;
		}
		
	}
}
