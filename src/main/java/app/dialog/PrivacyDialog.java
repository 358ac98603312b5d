package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zalritor.monitor.R;

/**
 * The privacy notice shown before the first login: the text (tv_privacy_tips) with links to the
 * terms, and the Disagree (btn_exit) and Agree (btn_enter) buttons, which the caller wires up.
 * Only a button closes it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacydialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
