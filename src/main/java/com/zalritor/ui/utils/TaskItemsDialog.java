/*
 * Confirmation dialog showing a task's site address, site name, employee, end time and event
 * description, which reports back which entry was chosen. The confirm view sends what 111111 to
 * the handler with the selIndex given at construction, then dismisses. The cancel view only
 * dismisses. All values are fixed at construction and set on the views once, in onCreate.
 */
package com.zalritor.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class TaskItemsDialog extends Dialog implements View.OnClickListener {

    Context context;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView siteAddressView;
    private TextView siteNameView;
    private TextView employeeNameView;
    private TextView endTimeView;
    private TextView eventDescView;

    private String province;
    private String city;
    private String district;
    private String street;
    private String siteName;
    private String employeeName;
    private String eventDescription;
    private String endTime;

    /**
     * Passed back unchanged as selIndex; the dialog never reads or alters it otherwise.
     */
    private int selectedIndex;

    private Handler handler;

    public TaskItemsDialog(Context context, String province, String city, String district, String street, String siteName, String employeeName, String eventDescription,
                           String endTime, int selectedIndex, Handler handler) {
        super(context);
        this.context = context;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.siteName = siteName;
        this.employeeName = employeeName;
        this.eventDescription = eventDescription;
        this.endTime = endTime;

        this.selectedIndex = selectedIndex;
        this.handler = handler;

    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog; the handler hears nothing.
        if (v.getId() == R.id.tv_dialog_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_dialog_confire) {

            Message msg = new Message();
            Bundle data = new Bundle();
            // The Bundle carries only the index, so the caller has to map it back to its own list.
            data.putInt("selIndex", selectedIndex);
            msg.setData(data);
            msg.what = 111111;
            handler.sendMessage(msg);

            // Dismissed after sending, so the message is queued even as the dialog closes.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, because features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.taskitems_dialog);

        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        siteAddressView = (TextView) findViewById(R.id.siteaddressids);
        siteNameView = (TextView) findViewById(R.id.sitenameids);
        employeeNameView = (TextView) findViewById(R.id.employeenameids);
        endTimeView = (TextView) findViewById(R.id.task_endtimes);
        eventDescView = (TextView) findViewById(R.id.event_describles);

        // The four parts are joined with no separator, and a null part appears as the text "null".
        siteAddressView.setText(province + city + district + street);

        siteNameView.setText(siteName);
        employeeNameView.setText(employeeName);
        endTimeView.setText(endTime);
        eventDescView.setText(eventDescription);

        // Both views share this dialog's onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

}
