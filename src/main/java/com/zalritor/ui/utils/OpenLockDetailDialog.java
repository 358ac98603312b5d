/*
 * Shows a titleless dialog with an address and a name-code line, plus five clickable views wired
 * to one caller-supplied listener that tells them apart by view ID. The constructor copies the
 * texts into fields, and they reach the views only when onCreate runs.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class OpenLockDetailDialog extends Dialog {
    Context context;
    private View.OnClickListener clickListener;
    private LinearLayout bOpenLayout, fsuOpenLayout, cancelLayout, lookItemsLayout;
    private ImageView closeImage;
    private String address = "";
    private String suName = "";
    private String fsuCode = "";
    private TextView addressView, sunameView;

    /**
     * The arguments are only stored here; the views exist only after onCreate, so they can't be
     * filled in yet.
     */
    public OpenLockDetailDialog(Context context, View.OnClickListener clickListener, String suName, String fsuCode, String address) {
        super(context);
        this.context = context;
        this.suName = suName;
        this.fsuCode = fsuCode;
        this.address = address;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.openlockdialogs);

        addressView = (TextView) findViewById(R.id.detailed_address);
        addressView.setText(address);
        sunameView = (TextView) findViewById(R.id.suname);
        // Example: suName A and fsuCode 12 display as A-12, and a null part shows as the word
        // null.
        sunameView.setText(suName + "-" + fsuCode);
        bOpenLayout = (LinearLayout) findViewById(R.id.b_open);
        fsuOpenLayout = (LinearLayout) findViewById(R.id.fsu_open);
        cancelLayout = (LinearLayout) findViewById(R.id.tv_cancel);
        lookItemsLayout = (LinearLayout) findViewById(R.id.lookitems);
        // The close image uses the same listener as the four layouts, so a click on it must also
        // be handled there.
        closeImage = (ImageView) findViewById(R.id.canle);
        bOpenLayout.setOnClickListener(clickListener);
        fsuOpenLayout.setOnClickListener(clickListener);
        cancelLayout.setOnClickListener(clickListener);
        lookItemsLayout.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
    }
}
