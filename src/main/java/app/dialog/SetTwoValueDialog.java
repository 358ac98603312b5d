/*
 * Shows a dialog with two text fields, prefilled from the constructor's values, and reports the
 * confirmed pair to the caller's Handler. onCreate must run before any click, because it inflates
 * the layout and then initViews looks up the views and wires both buttons to onClick. On confirm,
 * the two trimmed strings and the selected index go into the Message's Bundle under "SetValue",
 * "SetValue2" and "selIndex". The strings are passed without parsing, so the receiver does any
 * number conversion.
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

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ToastUtil;

public class SetTwoValueDialog extends Dialog implements View.OnClickListener {


    private TextView confirmButton;
    private TextView cancelButton;

    private EditText firstInput;
    private EditText secondInput;
    private double secondInitValue;

    private double firstInitValue;
    private double firstValue = 0;
    private double secondValue = 0;

    private Context context;
    private Handler handler;
    private int selectedIndex;

    /**
     * The second field's initial value comes before the first's in the argument order, so callers
     * must pass them in that order.
     */
    public SetTwoValueDialog(Context context, Handler handler, int selectedIndex,
                             double secondInitValue, double firstInitValue) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.selectedIndex = selectedIndex;
        this.secondInitValue = secondInitValue;
        this.firstInitValue = firstInitValue;
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        firstInput = (EditText) findViewById(R.id.et_setvalue);
        secondInput = (EditText) findViewById(R.id.et_setvalue2);
        // String.valueOf on a double always gives a decimal form, so 5 shows as "5.0" and 10000000
        // shows as "1.0E7".
        firstInput.setText(String.valueOf(firstInitValue));
        secondInput.setText(String.valueOf(secondInitValue));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_confire:
                dismiss();
                // If either field is empty after trimming, nothing is sent and a toast is shown
                // instead. The dialog is already dismissed by then, so the user has to reopen it
                // to try again.
                if ("".equals(firstInput.getText().toString().trim()) || firstInput.getText().toString().trim() == null ||
                        "".equals(secondInput.getText().toString().trim()) || secondInput.getText().toString().trim() == null) {
                    ToastUtil.show(context, "设置值不能为空");
                } else {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("SetValue", firstInput.getText().toString().trim());
                    data.putString("SetValue2", secondInput.getText().toString().trim());
                    data.putInt("selIndex", selectedIndex);
                    message.setData(data);
                    // Only index 8 sets a message code. For any other index, what stays at the
                    // Message default of 0, so the handler must tell those cases apart by
                    // "selIndex".
                    if (selectedIndex == 8) {
                        message.what = 7778;
                    }
                    handler.sendMessage(message);
                    dismiss();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settwovaluedialog);
        // Back presses and outside taps cannot close it, so it is closed through its two buttons.
        this.setCancelable(false);
        initViews();
    }
}
