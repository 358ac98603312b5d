/*
 * Shows a two-button dialog that cannot be cancelled. Its message and button texts depend on the
 * mode passed at construction. It reports the user's choice by sending a Message with a numeric
 * what code to the given handler, then dismisses itself. Mode 1 is shown when a local
 * configuration already exists and mode 2 after a successful upload; any other mode keeps the
 * layout's texts and sends nothing.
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
import android.widget.TextView;

import com.zalritor.monitor.R;

public class ConfigFolderDialog extends Dialog implements android.view.View.OnClickListener{

	private int mode;
	private TextView messageView;
	private TextView localConfigView;
	private TextView newlyBuiltView;
	private Handler handler;
	Context context;
	/*
	 * mode=1:本地已生成FSU配置  mode=2:上传成功通知
	 */
	public ConfigFolderDialog(Context context,Handler handler,int Mode) {
		super(context);
		this.context=context;
		this.handler=handler;
		this.mode=Mode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
        {
           case R.id.local_configuration: 	
        	   if(mode==1)
        	   {					
					Message msg=new Message();
					msg.what=789;					
					handler.sendMessage(msg);
        	   }
        	   if(mode==2)
        	   {
        		   Message msg=new Message();
   				   msg.what=789;					
   				   handler.sendMessage(msg);
        	   }
				dismiss();
        		break;    
           case R.id.newly_built:
        	   if(mode==1)
        	   {
        		   Message msg=new Message();
        		   msg.what=4356;
				   handler.sendMessage(msg);
        	   }
        	   if(mode==2)
        	   {
        		   Message msg=new Message(); 
   				   msg.what=123456;//save
   				   handler.sendMessage(msg);
        	   }
				dismiss();
				break;
         }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, as Android requires for window
        // features.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.configfolderdialog);
        // Because the dialog is not cancelable, neither back nor an outside touch closes it; only
        // the two buttons do.
        setCancelable(false);
        messageView = (TextView) this.findViewById(R.id.login_message);
        localConfigView = (TextView) this.findViewById(R.id.local_configuration);
        localConfigView.setOnClickListener(this);
        newlyBuiltView = (TextView) this.findViewById(R.id.newly_built);
        newlyBuiltView.setOnClickListener(this);
        // Texts are set only for modes 1 and 2.
        if(mode==1)
        {
        	messageView.setText("FSU配置本地已生成，是否上传本地配置");
        	localConfigView.setText("FTP上传配置");
        	newlyBuiltView.setText("重新新建");
        }
        if(mode==2)
        {
        	messageView.setText("上传成功");
        	localConfigView.setText("FTP上传配置");
        	newlyBuiltView.setText("保存本地");
        }
        
    }

      }
