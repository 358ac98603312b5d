/*
 * Shows one meter reading in a non-cancelable dialog inflated from energymeter_item_detail.
 * Strings stored through the setters are copied into TextViews by bindViews when onCreate runs on
 * the first show. value and diffValue get a kW·h suffix; all other fields are shown as given. The
 * confirm view dismisses the dialog.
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

public class EnergyMeterDetailDialog extends Dialog implements View.OnClickListener {


    private TextView recordIdView;
    private TextView equipmentNameView;
    private TextView sensorNameView;
    private TextView valueView;
    private TextView diffValueView;
    private TextView recordTimeView;
    private TextView picPathView;
    private TextView isFromS3View;
    private TextView fsuIdView;
    private TextView fsuNameView;
    private TextView soCodeView;
    private TextView soNameView;

    private TextView confirmButton;

    private String recordId;
    private String equipmentName;
    private String sensorName;
    private String value;
    private String diffValue;
    private String recordTime;
    private String picPath;
    private String isFromS3;
    private String fsuId;
    private String fsuName;
    private String soCode;
    private String soName;
    private Context context;


    public EnergyMeterDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs after setContentView so that every id resolves in the inflated layout; a missing id
     * would throw at its setText.
     */
    private void bindViews() {
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        confirmButton.setOnClickListener(this);


        recordIdView = (TextView) findViewById(R.id.tv_recordId);
        equipmentNameView = (TextView) findViewById(R.id.tv_equipmentName);
        sensorNameView = (TextView) findViewById(R.id.tv_sensorName);
        valueView = (TextView) findViewById(R.id.tv_value);
        diffValueView = (TextView) findViewById(R.id.tv_diffValue);
        recordTimeView = (TextView) findViewById(R.id.tv_recordTime);
        picPathView = (TextView) findViewById(R.id.tv_picPath);
        isFromS3View = (TextView) findViewById(R.id.tv_isFromS3);
        fsuIdView = (TextView) findViewById(R.id.tv_fsuId);
        fsuNameView = (TextView) findViewById(R.id.tv_fsuName);
        soCodeView = (TextView) findViewById(R.id.tv_soCode);
        soNameView = (TextView) findViewById(R.id.tv_soName);


        // Fields other than the two readings are written raw; a null string leaves its view empty.
        recordIdView.setText(recordId);
        equipmentNameView.setText(equipmentName);
        sensorNameView.setText(sensorName);
        // Null is mapped to an empty string before the unit is appended, so a missing reading
        // shows nothing instead of "nullkW·h". Example: "12.5" becomes "12.5kW·h".
        valueView.setText(value == null ? "" : value + "kW·h");
        // The same rule applies to the difference: "0.8" shows as "0.8kW·h". The value is not
        // parsed, so any text gets the suffix.
        diffValueView.setText(diffValue == null ? "" : diffValue + "kW·h");
        recordTimeView.setText(recordTime);
        picPathView.setText(picPath);
        // The flag is shown as its raw string; no yes/no wording is produced.
        isFromS3View.setText(isFromS3);
        fsuIdView.setText(fsuId);
        fsuNameView.setText(fsuName);
        soCodeView.setText(soCode);
        soNameView.setText(soName);


    }


    @Override
    public void onClick(View v) {
        // Only the confirm view is wired to this listener.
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
        // Has to come before setContentView, since Android refuses window features once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.energymeter_item_detail);

        // The dialog ignores back presses and outside touches, so the confirm view is the way out
        // offered inside the dialog.
        setCancelable(false);

        bindViews();


    }

    public void setDiffValue(String diffValue) {
        this.diffValue = diffValue;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setFsuId(String fsuId) {
        this.fsuId = fsuId;
    }

    public void setFsuName(String fsuName) {
        this.fsuName = fsuName;
    }

    public void setIsFromS3(String isFromS3) {
        this.isFromS3 = isFromS3;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setSoCode(String soCode) {
        this.soCode = soCode;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    /**
     * Like every setter here, this only stores the string; the string reaches the screen only if
     * it is set before the first show.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
