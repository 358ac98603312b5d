/*
 * Lets the user pick one VPN entry by name from a spinner and returns that entry's IPsec address,
 * user, password and SC address to the caller through a handler. The constructor receives five
 * parallel comma-separated strings. onCreate inflates the layout, wires the two buttons and calls
 * initViews, which fills the spinner from the names. Each selection fills the edit fields and
 * stores the chosen values, and confirm packs the stored values into a Bundle sent as message
 * 888888.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class ConfigVpnDialog extends Dialog implements android.view.View.OnClickListener{

	private TextView cancelButton;
	private TextView confirmButton;
	private EditText vpnIpEdit;
	private EditText usernameEdit;
	private EditText passwordEdit;
	/**
	 * Values of the current selection. They stay empty strings until the spinner reports a
	 * selection, and confirm sends them as they are.
	 */
	String ipName="";
	String ipsecIp="";
	String ipsecUser="";
	String ipsecPassword="";
	String scIp="";
	private EditText scIpEdit;
	Context context;
	private Handler	handler;
	/**
	 * Parallel lists, one comma-separated string each, all indexed by the same spinner position.
	 */
	String ipNames;
	String ipsecIps;
	String ipsecUsers;
	String ipsecPasswords;
	String scIps;

	public ConfigVpnDialog(Context context,String ipNames,String ipsecIps,String ipsecUsers,String ipsecPasswords,String scIps,Handler hadler) {
		super(context);
		this.context=context;
		this.ipNames=ipNames;
		this.ipsecIps=ipsecIps;
		this.ipsecUsers=ipsecUsers;
		this.ipsecPasswords=ipsecPasswords;
		this.scIps=scIps;
		handler=hadler;
	}

	/**
	 * 初始化布局控件
	 */
	private void initViews() {
		vpnIpEdit = (EditText) this.findViewById(R.id.etvpnip);
		usernameEdit = (EditText) this.findViewById(R.id.etusername);
		passwordEdit = (EditText) this.findViewById(R.id.etpasswd);
		scIpEdit = (EditText) this.findViewById(R.id.etscip);	
		// Selection indexes the ip, user, password and SC-ip lists by the spinner position, so
		// each list needs at least as many entries as ipNames. The lists are split with a negative
		// limit, so an empty last value still counts as an entry.
		Spinner stepSpinner = (Spinner) this.findViewById(R.id.step_spinner);
		stepSpinner.setPrompt("请选择");
		//ipNames为逗号分隔的名称列表
		String[] tmp=ipNames.split(",");
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
				android.R.layout.simple_spinner_item, tmp);	
		// 将adapter 添加到spinner中
		stepSpinner.setAdapter(adapter);
		// 添加Spinner事件监听
		stepSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// Names use the default split, which drops trailing empty strings, while the other
			// lists keep them: "a,b," gives two spinner names but three values.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//各参数均为逗号分隔的字符串，按选中位置取值
				String[] tmp=ipsecIps.split(",", -1);
				vpnIpEdit.setText(tmp[position]);
				tmp=ipsecUsers.split(",", -1);
				usernameEdit.setText(tmp[position]);
				tmp=ipsecPasswords.split(",", -1);
				passwordEdit.setText(tmp[position]);
				tmp=scIps.split(",", -1);
				scIpEdit.setText(tmp[position]);
				//记录选中的数据
				ipName=ipNames.split(",")[position];
				ipsecIp=ipsecIps.split(",", -1)[position];
				ipsecUser=ipsecUsers.split(",", -1)[position];
				ipsecPassword=ipsecPasswords.split(",", -1)[position];
				scIp=scIps.split(",", -1)[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * 为按钮添加点击事件触发函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_cancel:
			dismiss(); //取消窗口显示
			break;
		// The bundle holds the values stored at the last selection, not the current text of the
		// edit fields, so anything typed into them is not sent.
		case R.id.tv_dialog_confire:
				// 通过Handler发送选中的vpn信息
				Message msg=new Message();
				Bundle bundle = new Bundle();
                bundle.putString("ipname", ipName);
                bundle.putString("ipsecip", ipsecIp);
                bundle.putString("ipsecuser", ipsecUser);
                bundle.putString("ipsecpwd", ipsecPassword);
                bundle.putString("SCIP", scIp);
                msg.setData(bundle);
				// The receiver must match what code 888888 and read the keys ipname, ipsecip,
				// ipsecuser, ipsecpwd and SCIP.
				msg.what=888888;					
				handler.sendMessage(msg);
				ConfigVpnDialog.this.dismiss();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configvpndialog);
		cancelButton=(TextView)findViewById(R.id.tv_dialog_cancel);
		confirmButton=(TextView)findViewById(R.id.tv_dialog_confire);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// initViews runs last because it looks up views in the layout that setContentView has just
		// inflated.
		this.initViews();
	}

	
}
