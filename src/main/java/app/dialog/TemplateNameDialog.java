/*
 * Asks the user for a template name in a dialog that back presses and outside touches cannot
 * close. Confirm sends the trimmed name to resultHandler and dismisses. Cancel dismisses and sends
 * an empty message with what 366, so the caller hears from both ways out. onCreate must run before
 * submit, since it binds templateNameEdit.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;

import app.lock.SensorDatabase;

public class TemplateNameDialog  extends Dialog implements android.view.View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText templateNameEdit;
    Context context;
    private String extra;
    private int templateType;
    private Handler resultHandler;
    private SensorDatabase sensorDatabase;
    public TemplateNameDialog(Context context,String extra,int templateType,Handler resultHandler){
        super(context);
        this.context=context;
        this.extra = extra;
        this.templateType=templateType;
        this.resultHandler = resultHandler;
    }
    /**
     * A name that is empty after trimming, such as "   ", shows a toast and leaves the dialog
     * open.
     */
    public void submit() {
        if (templateNameEdit.getText().toString().trim() == null
                || "".equals(templateNameEdit.getText().toString().trim())) {
            Toast.makeText(context, "模板名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller recognises this message by what 6666 and reads the name under the key
        // "templetName".
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("templetName", templateNameEdit.getText().toString().trim());
        msg.setData(data);
        msg.what = 6666;
        resultHandler.sendMessage(msg);
        this.dismiss();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_dialog_cancel) {
            this.dismiss();
            resultHandler.sendEmptyMessage(366);
        } else if (v.getId() == R.id.tv_dialog_confire) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, even though the name field is the dialog's only input.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Window features must be requested before setContentView, so this call has to stay in
        // front of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evadialog);
        // Not cancelable, so the buttons are the only way to close it, and cancel always reports
        // 366.
        setCancelable(false);
        cancelButton = (TextView) this.findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) this.findViewById(R.id.tv_dialog_confire);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        templateNameEdit=(EditText) this.findViewById(R.id.m_etTotal) ;
        sensorDatabase=new SensorDatabase(context) ;
    }
}
