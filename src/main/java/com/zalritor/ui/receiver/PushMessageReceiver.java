/*
 * Receives JPush callbacks for this app. Results of alias, tag, tag-check and mobile-number
 * operations go first to the shared PushOperationHandler, then to the base implementation. Custom
 * messages and registration are re-sent as local broadcasts. The remaining callbacks only write to
 * the log under the "wy" tag.
 */
package com.zalritor.ui.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import ble.receiver.PushOperationHandler;

public class PushMessageReceiver extends JPushMessageReceiver
{
	public PushMessageReceiver()
	{
		super();
	}
	
    /**
     * Forwards to PushOperationHandler before calling super, so the handler sees each result
     * first. The same order holds for the tag, tag-check and mobile-number callbacks.
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) 
    {
        PushOperationHandler.getInstance().handleAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) 
    {
        PushOperationHandler.getInstance().handleCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * Command results and connection changes are only logged; neither callback calls super.
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e("wy", "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onConnected(Context context, boolean isConnected)
    {
        Log.e("wy", "[onConnected] " + isConnected);
    }
    
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage)
    {
    	PushOperationHandler.getInstance().handleMobileNumberOperatorResult(context, jPushMessage);
    	super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) 
    {
        Log.e("wy", "[onMessage] " + customMessage);
        // Repackages the custom message payload as the "msg" extra of a "com.jiguang.demo.message"
        // broadcast. setPackage limits delivery to receivers in this app.
        Intent msgIntent = new Intent("com.jiguang.demo.message");
        msgIntent.setPackage(context.getPackageName());
        msgIntent.putExtra("msg", customMessage.message);
        context.sendBroadcast(msgIntent);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e("wy", "[onMultiActionClicked] 用户点击了通知栏按钮");
        // Reads which notification button was pressed from the action extra. A null value is
        // logged and ignored. Only my_extra1 to my_extra3 get their own log lines; any other value
        // is logged as undefined.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者可以根据不同 Action 让程序执行不同的操作
        if (nActionExtra == null) {
            Log.d("wy", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Log.e("wy", "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e("wy", "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e("wy", "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e("wy", "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        // Notification arrival, dismissal and opening are only logged; nothing is forwarded or
        // broadcast.
        Log.e("wy", "[onNotifyMessageArrived] " + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e("wy", "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) 
    {
        Log.e("wy", "[onNotifyMessageOpened] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) 
    {
        Log.e("wy", "[onRegister] " + registrationId);
        // Only the log line gets the registration ID. The broadcast carries no extras and, unlike
        // onMessage, has no package restriction.
        Intent registrationIntent = new Intent("com.jiguang.demo.register");
        context.sendBroadcast(registrationIntent);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) 
    {
    	PushOperationHandler.getInstance().handleTagOperatorResult(context, jPushMessage);
    	super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e("wy", "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
