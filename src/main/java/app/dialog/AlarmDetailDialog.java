/*
 * Shows one alarm record in a non-cancelable dialog inflated from alarm_item_detail. Callers store
 * plain strings through the setters. onCreate, which a Dialog runs on its first show, inflates the
 * layout and calls bindViews, which copies the strings into the views and turns the level code
 * into a label, a text color and a lamp image. The setters therefore have to be called before the
 * first show, because later values never reach the views. Tapping the confirm view dismisses the
 * dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class AlarmDetailDialog extends Dialog implements View.OnClickListener {

    private TextView subNameView;
    private TextView soNameView;
    private TextView sensorNameView;
    private TextView alarmLevelView;
    private TextView alarmNoView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView confirmTimeView;  //确认时间
    private TextView confirmMemberView; //确认人

    private ImageView levelImageView;
    private TextView confirmButton;

    private String subName;
    private String soName;
    private String sensorName;

    private String alarmLevel;
    private String alarmNo;
    private String startTime;
    private String endTime;
    private String confirmTime;
    private String confirmMember;

    /**
     * Kept only to resolve the level colors in bindViews.
     */
    private Context context;


    public AlarmDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. An id
     * absent from it would leave a null view, and the next call on that view would throw.
     */
    private void bindViews() {
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        confirmButton.setOnClickListener(this);

        subNameView = (TextView) findViewById(R.id.tv_suname);
        soNameView = (TextView) findViewById(R.id.tv_soname);
        sensorNameView = (TextView) findViewById(R.id.tv_sensorname);
        alarmLevelView = (TextView) findViewById(R.id.tv_alarmlevel);
        alarmNoView = (TextView) findViewById(R.id.tv_alarmno);
        startTimeView = (TextView) findViewById(R.id.stime);
        endTimeView = (TextView) findViewById(R.id.etime);
        confirmTimeView = (TextView) findViewById(R.id.tv_confirmtime);
        confirmMemberView = (TextView) findViewById(R.id.tv_confirmmember);

        levelImageView = (ImageView) findViewById(R.id.levelimageid);

        subNameView.setText(subName);
        soNameView.setText(soName);
        sensorNameView.setText(sensorName);
        // alarmLevel must be set: equals is called on it, so a null level throws here. Example:
        // "2" shows the second label in color_alarmimport with orangelamp.
        if (alarmLevel.equals("1")) {
            alarmLevelView.setText("一级告警");
            alarmLevelView.setTextColor(context.getResources().getColor(R.color.color_alarmpressing));
            levelImageView.setImageResource(R.drawable.red_lamp);
        } else if (alarmLevel.equals("2")) {
            alarmLevelView.setText("二级告警");
            alarmLevelView.setTextColor(context.getResources().getColor(R.color.color_alarmimport));
            levelImageView.setImageResource(R.drawable.orangelamp);

        } else if (alarmLevel.equals("3")) {
            alarmLevelView.setText("三级告警");
            alarmLevelView.setTextColor(context.getResources().getColor(R.color.color_alarmkind));
            levelImageView.setImageResource(R.drawable.yellowlamp);

        } else if (alarmLevel.equals("4")) {
            alarmLevelView.setText("四级告警");
            alarmLevelView.setTextColor(context.getResources().getColor(R.color.color_alarmhint));
            levelImageView.setImageResource(R.drawable.bluelamp);
        } else if (alarmLevel.equals("255")) {
            alarmLevelView.setText("断线告警");
            alarmLevelView.setTextColor(context.getResources().getColor(R.color.color_alarmbreak));
            levelImageView.setImageResource(R.drawable.greenlamp);
        } else {
            alarmLevelView.setText("正常");
            alarmLevelView.setTextColor(context.getResources().getColor(R.color.green));
            levelImageView.setImageResource(R.drawable.greenlamp);
        }
        // The remaining fields are shown as given, with no formatting; a null string leaves its
        // TextView empty.
        alarmNoView.setText(alarmNo);
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        confirmTimeView.setText(confirmTime);
        confirmMemberView.setText(confirmMember);
    }


    /**
     * Only the confirm view registers this listener, so the switch handles that single id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_confire:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.alarm_item_detail);

        // Back presses and outside touches no longer close the dialog, which leaves the confirm
        // view as the in-dialog way to dismiss it.
        setCancelable(false);

        bindViews();


    }

    /**
     * Each setter just stores the string; it is displayed only if set before bindViews runs in
     * onCreate.
     */
    public void setAlarmNo(String alarmNo) {
        this.alarmNo = alarmNo;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public void setConfirmMember(String confirmMember) {
        this.confirmMember = confirmMember;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
