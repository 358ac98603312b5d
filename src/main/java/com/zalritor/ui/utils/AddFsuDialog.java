/*
 * Shows a form dialog for adding or editing an FSU record and posts the result to a server. In
 * edit mode, onCreate loads the existing record, fills the form and then resolves the type label.
 * Tapping the manufacturer or type field fetches an option list and opens a ListPickerDialog,
 * whose choice comes back through selectHandler. A manufacturer choice also triggers a request for
 * the FSU id. save validates the form, sends every field and reports back to the caller's
 * resultHandler before dismissing.
 */
package com.zalritor.ui.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import com.zalritor.monitor.R;
import com.loopj.android.http.RequestParams;
import app.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFsuDialog extends Dialog implements View.OnClickListener {
	private TextView titleView, cancelView, confirmView;
	private EditText siteNameEdit, upPointNameEdit, fsuNumberEdit, scIpEdit,
			fsuNameEdit, reportIntervalEdit, localIpEdit, roomNameEdit,manufacturerEdit;

	/**
	 * Dispatches by view id: the two picker fields fetch their lists over the network each time
	 * they are tapped, cancel just dismisses, and confirm runs save.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinner_fsumanufacturertype:
			loadManufacturers();
			break;
		case  R.id.spinner_fsutype:
			loadFsuTypes(true);
			break;
		case R.id.tv_dialog_cancel:
			dismiss();
			break;
		case R.id.tv_dialog_confire:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds whichever option list was fetched last, whether manufacturers or FSU types, because
	 * loadFsuTypes also writes its list here; it is the list handed to the picker.
	 */
	private List<OptionItem> manufacturers;
	Context context;
	private String upPointName;
	private String areaId;
	/**
	 * Stays empty until a manufacturer is picked; selectHandler then stores the picked item's id
	 * here and loadFsuId appends it to its request URL.
	 */
	private String selectedAreaId = "";
	private LinearLayout fsuTypeLayout, manufacturerLayout;
	private TextView fsuTypeText, manufacturerText;
	private View fsuTypeSpinner, manufacturerSpinner;
	private Handler resultHandler;
	private ListPickerDialog listDialog;
	private String selectedCity;
	private int count = 0;

	/**
	 * Compared case-insensitively with "edit"; any other value is treated as an add.
	 */
	private String operation;
	private String fsuId;
	private String siteName;
	private String areaName;
	private String fsuName;
	/**
	 * Stays 0 until a record is loaded or a type is picked; save sends it as FSUType, and
	 * loadFsuTypes matches it against each item's mainKey.
	 */
	private int fsuType;
	private String scIp;
	private String localIp;
	private int reportInterval;
	private String roomName;
	private String fsuSupply;

	/**
	 * Only stores arguments; views do not exist until onCreate calls bindViews, so nothing here
	 * may touch them.
	 */
	public AddFsuDialog(Context context, Handler resultHandler,
			String upPointName, String areaId,String fsuId,String operation) {
		super(context);
		this.context = context;
		this.resultHandler = resultHandler;
		this.upPointName = upPointName;
		this.areaId = areaId;
		this.fsuId = fsuId;
		this.operation = operation;
	}

	/**
	 * Appends fsuId to the detail URL, and when code is 1 copies the record into the fields and
	 * the form. Any missing key throws inside the try, leaving the fields that were already set in
	 * place and the rest blank; request errors are ignored.
	 */
	private void loadFsuDetail() {

		try {
			ApiClient.sendRequest(ApiConfig.nodeFsuInfoUrl + fsuId,
					null,
					new HttpCallback() {
						@Override
						public void onSuccess(String t) {
							if (t == null || t.length() == 0)
								return;

							System.out.println("数据请求成功" + t);
							try {
								Log.d("hwl", "result = " + t);
								JSONObject json = new JSONObject(t);
								int code = json.getInt("code");
								if (code == 1) {
									// The "info" value is itself a JSON string, so it is parsed a
									// second time.
									String info = json.getString("info");
									JSONObject infoJson = new JSONObject(info);

									areaName= infoJson.getString("areaName");
                                    fsuName =infoJson.getString("fsuname");
									fsuSupply =infoJson.getString("fsusupply");
									fsuType =infoJson.getInt("fsutype");
									localIp  =infoJson.getString("localIp");
									scIp =infoJson.getString("scip");
									siteName =infoJson.getString("siteName");
									reportInterval =infoJson.getInt("reportInterval");
									roomName = infoJson.getString("roomName");
									siteNameEdit.setText(siteName);
									upPointNameEdit.setText(areaName);
									fsuNumberEdit.setText(fsuId);
									scIpEdit.setText(scIp);
									fsuNameEdit.setText(fsuName);
									reportIntervalEdit.setText(String.valueOf(reportInterval));
									manufacturerEdit.setText(fsuSupply);
									localIpEdit.setText(localIp);
									roomNameEdit.setText(roomName);
									// Must come after fsuType is set, because loadFsuTypes
									// compares each option's mainKey with it to pick the label;
									// false keeps the picker closed.
									loadFsuTypes(false);
								}

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onError(Throwable t) {
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	/**
	 * Turns the "info" array into OptionItems, using factoryID as both id and code, and opens the
	 * picker in mode 2 with selectHandler; parse failures are dropped silently and no picker
	 * appears.
	 */
	private void loadManufacturers() {

			try {
				ApiClient.sendRequest(ApiConfig.factoryInfoListUrl,
						null,
						new HttpCallback() {
							@Override
							public void onSuccess(String t) {
								if (t == null || t.length() == 0)
									return;

								System.out.println("数据请求成功" + t);
								try {
									Log.d("hwl", "result = " + t);
									// A fresh list per response, so reopening the picker does not
									// duplicate entries.
									manufacturers = new ArrayList<OptionItem>();
									JSONObject json = new JSONObject(t);
									String str = json.getString("info");
									JSONArray arr = new JSONArray(str);

									for (int i = 0; i < arr.length(); i++) {
										JSONObject j = (JSONObject) arr.get(i);
										String name = j.getString("factoryName");
										String id = j.getString("factoryID");
										String code = j.getString("factoryID");

										OptionItem item = new OptionItem();
										item.setName(name);
										item.setId(id);
										item.setCode(code);

										manufacturers.add(item);
									}
									listDialog = new ListPickerDialog(context,
											manufacturers, "FSU厂家列表", 2, selectHandler);
									listDialog.show();
								} catch (Exception e1) {
								}
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onError(Throwable t) {
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	/**
	 * Runs after a manufacturer pick: asks for an FSU id for selectedAreaId and, on code 1, stores
	 * it in the field save sends and shows it in the read-only number box.
	 */
	private void loadFsuId() {

		try {
			ApiClient.sendRequest(ApiConfig.fsuIdByFactoryUrl + selectedAreaId,
					null,
					new HttpCallback() {
						@Override
						public void onSuccess(String t) {
							if (t == null || t.length() == 0)
								return;

							Log.d("lwh", "数据请求成功" + t);
							try {
								Log.d("hwl", "result = " + t);
								JSONObject json = new JSONObject(t);
								int code = json.getInt("code");
								if (code == 1) {
									String fsuId = json.getString("FSUID");

									// The local variable shadows the field, so the outer instance
									// is named explicitly.
									AddFsuDialog.this.fsuId = fsuId;
									fsuNumberEdit.setText(fsuId);
								}
							} catch (Exception e1) {
							}
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onError(Throwable t) {
							Log.d("lwh", "数据请求失败：" + t.getMessage());
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	/**
	 * Same request shape as loadManufacturers, but reads dataName, id and mainKey; showList is
	 * false when only the current type's label is needed.
	 */
	private void loadFsuTypes(boolean showList) {

			try {
				ApiClient.sendRequest(ApiConfig.bindDicDataUrl,
						null,
						new HttpCallback() {
							@Override
							public void onSuccess(String t) {
								if (t == null || t.length() == 0)
									return;

								System.out.println("数据请求成功" + t);
								try {
									Log.d("hwl", "result = " + t);
									manufacturers = new ArrayList<OptionItem>();
									JSONObject json = new JSONObject(t);
									String str = json.getString("info");
									JSONArray arr = new JSONArray(str);

									for (int i = 0; i < arr.length(); i++) {
										JSONObject j = (JSONObject) arr.get(i);
										String name = j.getString("dataName");
										String id = j.getString("id");
										String code = j.getString("mainKey");

										OptionItem item = new OptionItem();
										item.setName(name);
										item.setId(id);
										// A non-numeric mainKey throws NumberFormatException,
										// which ends the loop in the empty catch, so no picker
										// opens.
										item.setMainKey(Integer.parseInt(code));
										int key = Integer.parseInt(code);
										// Example: with fsuType 3 loaded from the record, the item
										// whose mainKey is "3" has its name written into the type
										// label in blue.
										if(AddFsuDialog.this.fsuType==key)
										{
											fsuTypeText.setText(name);
											fsuTypeText.setTextColor(context.getResources()
													.getColor(R.color.text_blue));
										}
										manufacturers.add(item);
									}
									if(showList) {
										listDialog = new ListPickerDialog(context,
												manufacturers, "FSU类型列表", 1, selectHandler);
										listDialog.show();
									}
								} catch (Exception e1) {
								}
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onError(Throwable t) {
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	/**
	 * Receives picker results. listDialog must already be set, since both cases dismiss it. A
	 * manufacturer result supplies "area" and "id" and chains into loadFsuId; a type result
	 * supplies "city" for the label and "cityCode" for fsuType.
	 */
	@SuppressLint("ResourceAsColor")
	private Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 222222:// FSU厂家
				listDialog.dismiss();
				Bundle bundleUpPoint = msg.getData();
				selectedArea = bundleUpPoint.getString("area");
				fsuSupply = selectedArea;
				manufacturerText.setText(selectedArea);
				manufacturerText.setTextColor(context.getResources().getColor(
						R.color.text_blue));
				selectedAreaId = bundleUpPoint.getString("id");
				loadFsuId();
				break;
			case 111111:// FSU类型
				listDialog.dismiss();
				Bundle bundleType = msg.getData();
				selectedCity = bundleType.getString("city");
				fsuTypeText.setText(selectedCity);
				fsuTypeText.setTextColor(context.getResources().getColor(
						R.color.text_blue));
				fsuType = bundleType.getInt("cityCode");
				break;
			}
		}
	};

	private String selectedArea;

	private String blank = "";

	/**
	 * Must run after setContentView, otherwise findViewById finds nothing. The upper-node and FSU
	 * number boxes are disabled, so only the constructor value, loadFsuDetail or loadFsuId fill
	 * them.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_dialog_tilte);
		cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
		confirmView = (TextView) findViewById(R.id.tv_dialog_confire);

		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);

		fsuTypeLayout = (LinearLayout) findViewById(R.id.fsutypelayout);
		manufacturerLayout = (LinearLayout) findViewById(R.id.fsumanufacturertypelayout);

		fsuTypeText = (TextView) findViewById(R.id.tv_spinner_fsuType);
		fsuTypeSpinner = findViewById(R.id.spinner_fsutype);
		fsuTypeSpinner.setClickable(true);
		fsuTypeSpinner.setOnClickListener(this);
		manufacturerText = (TextView) findViewById(R.id.tv_spinner_fsumanufacturertype);
		manufacturerSpinner = findViewById(R.id.spinner_fsumanufacturertype);
		manufacturerSpinner.setClickable(true);
		manufacturerSpinner.setOnClickListener(this);

		siteNameEdit = (EditText) findViewById(R.id.stationname);
		upPointNameEdit = (EditText) findViewById(R.id.uppointname);
		fsuNumberEdit = (EditText) findViewById(R.id.fsunumber);
		scIpEdit = (EditText) findViewById(R.id.scip);
		fsuNameEdit = (EditText) findViewById(R.id.fsuname);
		reportIntervalEdit = (EditText) findViewById(R.id.fsudataup);
		localIpEdit = (EditText) findViewById(R.id.localip);
		roomNameEdit = (EditText) findViewById(R.id.roomname);
		manufacturerEdit = (EditText) findViewById(R.id.et_fsumanufacturertype);

		upPointNameEdit.setText(upPointName);
		upPointNameEdit.setEnabled(false);
		fsuNumberEdit.setEnabled(false);

		// When the site name loses focus and the FSU name is still blank, the FSU name is filled
		// as site name plus "FSU", e.g. "A站" becomes "A站FSU".
		siteNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("lwh", "hasFocus returned: " + "2222");
                } else {
                    Log.d("lwh", "lostFocus() returned: " + "2222");
                    if(fsuNameEdit.getText().toString().trim()
                            ==null||"".equals(fsuNameEdit.getText().toString().trim()))
                    {
                        fsuNameEdit.setText(siteNameEdit.getText().toString().trim()
                        +"FSU");
                    }
                }
            }
        });
	}


	/**
	 * 新增
	 */
	public void save() {
		// Stops at the first of four required fields that is blank after trimming, with a long
		// toast. The optional fields are sent as typed, possibly empty.
		try {
			if (siteNameEdit.getText().toString().trim() == null|| "".equals(siteNameEdit.getText().toString().trim())) {
				Toast.makeText(context, "站址名称不能为空", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (upPointNameEdit.getText().toString().trim() == null|| "".equals(upPointNameEdit.getText().toString().trim())) {
				Toast.makeText(context, "上级节点不能为空", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (fsuNumberEdit.getText().toString().trim() == null|| "".equals(fsuNumberEdit.getText().toString().trim())) {
				Toast.makeText(context, "FSU编号不能为空", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (fsuNameEdit.getText().toString().trim() == null|| "".equals(fsuNameEdit.getText().toString().trim())) {
				Toast.makeText(context, "FSU名称不能为空", Toast.LENGTH_LONG)
						.show();
				return;
			}
			RequestParams params = new RequestParams();
			params.put("oper", operation);
			params.put("areaID", areaId);
			// In edit mode the manufacturer spinner is hidden, so the typed text is sent;
			// otherwise the name from the last pick is sent, or nothing if none was picked.
			params.put("FSUSupply", "edit".compareToIgnoreCase(operation) == 0
					? manufacturerEdit.getText().toString().trim() : fsuSupply);
			params.put("siteName", siteNameEdit.getText().toString().trim());
			params.put("FSUType", String.valueOf(fsuType));
			params.put("reportInterval", reportIntervalEdit.getText()
					.toString().trim());
			params.put("FSUID", fsuId);
			params.put("SCIP", scIpEdit.getText().toString().trim());
			params.put("localIP", localIpEdit.getText().toString().trim());
			params.put("FSUName", fsuNameEdit.getText().toString().trim());
			params.put("roomName", roomNameEdit.getText().toString().trim());
			ApiClient.sendRequest(ApiConfig.addConfigDataUrl,params,
					new HttpCallback() {
						@Override
						public void onStart() {
							Log.d("qs",ApiConfig.saveEventListUrl);
							super.onStart();
						}

						// Sends the same message code as a success, so the caller refreshes either
						// way; only the toast differs.
						@Override
						public void onError(Throwable t) {
							Message msg = new Message();
							msg.setData(new Bundle());
							msg.what = 123456;
							resultHandler.sendMessage(msg);
							AddFsuDialog.this.dismiss();
							ToastUtil.show(context, "新增失败");
						}

						@Override
						public void onSuccess(String t) {
							// An empty body returns without notifying the caller or dismissing, so
							// the dialog stays open.
							if (t == null || t.length() == 0)
								return;
							System.out.println("数据请求成功" + t);

							try {
								JSONObject object = new JSONObject(t);
								int code = object.getInt("code");
								// Both branches notify resultHandler with 123456 and dismiss; only
								// the toast text tells success from failure.
								if (code == 1) {
									Message msg = new Message();
									msg.setData(new Bundle());
									msg.what = 123456;
									resultHandler.sendMessage(msg);
									AddFsuDialog.this.dismiss();
									ToastUtil.show(context, "新增成功");
								} else {
									Message msg = new Message();
									msg.setData(new Bundle());
									msg.what = 123456;
									resultHandler.sendMessage(msg);
									AddFsuDialog.this.dismiss();
									ToastUtil.show(context, "新增失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addfsudialog);
		this.setCancelable(false);
		bindViews();
		if("edit".compareToIgnoreCase(operation)==0){
			titleView.setText("修改FSU");
			manufacturerSpinner.setVisibility(View.GONE);
			manufacturerEdit.setVisibility(View.VISIBLE);
			loadFsuDetail();
		}

	}

}
