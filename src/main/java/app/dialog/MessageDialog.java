/*
 * Shows one message in a dialog with no title that the user cannot close with back or an outside
 * touch, because it is not cancelable. The only way out is the single button. That button runs the
 * caller's cancelListener and does not dismiss the dialog itself, so the listener has to do that.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class MessageDialog extends Dialog{
    private TextView cancelButton;
    Context context;
    private String message;
    private TextView messageView;
    private View.OnClickListener cancelListener;
    public MessageDialog(Context context,String message, View.OnClickListener cancelListener) {
        super(context);
        this.context = context;
        this.message=message;
        this.cancelListener=cancelListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.promptdialog);
        cancelButton = (TextView) this.findViewById(R.id.mytv_dialog_cancel);
        messageView = (TextView) this.findViewById(R.id.message);
        messageView.setText(message);
        cancelButton.setOnClickListener(cancelListener);
    }
}
