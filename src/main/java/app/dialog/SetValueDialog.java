/*
 * Shows a single-field dialog and, on confirm, sends the trimmed text with the caller's mode to a
 * Handler. onCreate inflates the layout, and after that initViews wires both buttons to onClick.
 * The field starts with whatever text the layout holds. The mode given at construction picks the
 * Message code in onClick and is also copied into the Bundle as "selIndex", so the receiver can
 * branch on either one.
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

public class SetValueDialog extends Dialog implements View.OnClickListener {


    private TextView confirmButton;
    private TextView cancelButton;

    private EditText valueInput;

    private double valueA = 0;
    private double valueB = 0;

    private Context context;
    private Handler handler;
    private int mode;

    /**
     * The mode is stored as given, with no range check; it is only read when confirm is clicked.
     */
    public SetValueDialog(Context context, Handler handler, int mode) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.mode = mode;
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        valueInput = (EditText) findViewById(R.id.et_setvalue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_confire:
                dismiss();
                // A field that is empty after trimming shows a toast and sends nothing. The dialog
                // has already been dismissed at this point.
                if ("".equals(valueInput.getText().toString().trim()) || valueInput.getText().toString().trim() == null) {
                    ToastUtil.show(context, "设置值不能为空");
                } else {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    // The text is passed as a string without parsing, so the handler receives
                    // whatever was typed, other than the trimmed whitespace.
                    data.putString("SetValue", valueInput.getText().toString().trim());
                    data.putInt("selIndex", mode);
                    message.setData(data);
                    // The message code tells the handler which setting was edited
                    if (mode == 1 || mode == 2) {
                        message.what = 5551;
                    } else if (mode == 3) {
                        message.what = 7773;
                    } else if (mode == 4) {
                        message.what = 7774;
                    } else if (mode == 5) {
                        message.what = 7775;
                    } else if (mode == 6) {
                        message.what = 7776;
                    } else if (mode == 7) {
                        message.what = 7777;
                    } else if (mode == 10) {
                        message.what = 77710;
                    } else if (mode == 11) {
                        message.what = 77711;
                    } else if (mode == 12) {
                        message.what = 77712;
                    } else if (mode == 13) {
                        message.what = 77713;
                    }
                    // For example, mode 12 sends what = 77712. Modes 1 and 2 share one code, so
                    // the receiver needs "selIndex" to tell them apart. A mode not listed above,
                    // such as 8 or 9, leaves what at 0.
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
        setContentView(R.layout.setvaluedialog);
        // Back presses and outside taps cannot close it, so closing goes through the cancel and
        // confirm buttons.
        this.setCancelable(false);
        initViews();
    }
}
