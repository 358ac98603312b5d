/*
 * Shows one energy record in a non-cancelable dialog inflated from energy_item_detail. The setters
 * only store strings. onCreate, run on the dialog's first show, inflates the layout and calls
 * bindViews, which looks up each TextView and copies the matching string into it unchanged. Values
 * set after that first show are not displayed. The confirm view dismisses the dialog.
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

public class EnergyDetailDialog extends Dialog implements View.OnClickListener {

    private TextView recordTimeView;
    private TextView sceneNameView;
    private TextView pueView;
    private TextView totalConsumptionView; //总耗电量
    private TextView mainConsumptionView; //主耗电
    private TextView airConditionerConsumptionView; //空调
    private TextView lightingConsumptionView; //照明
    private TextView powerConsumptionView;  //动力
    private TextView otherConsumptionView; //其他
    private TextView temperatureInsideAvgView; //平均 内部温度
    private TextView temperatureOutAvgView; //户外平均温度

    private TextView confirmButton;

    /**
     * Raw display strings with no parsing and no units added; each stays null until its setter is
     * called.
     */
    private String recordTime;
    private String sceneName;
    private String pue;
    private String totalConsumption;

    private String mainConsumption;
    private String airConditionerConsumption;
    private String lightingConsumption;
    private String powerConsumption;
    private String otherConsumption;

    private String temperatureInsideAvg;
    private String temperatureOutAvg;


    private Context context;


    public EnergyDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * findViewById only works after setContentView in onCreate, so this must not be called
     * earlier. Every id must exist in energy_item_detail, or the setText below it throws on a null
     * view.
     */
    private void bindViews() {
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        confirmButton.setOnClickListener(this);


        recordTimeView = (TextView) findViewById(R.id.tv_recordTime);
        sceneNameView = (TextView) findViewById(R.id.tv_sceneName);
        pueView = (TextView) findViewById(R.id.tv_pue);
        totalConsumptionView = (TextView) findViewById(R.id.tv_totalConsumption);
        mainConsumptionView = (TextView) findViewById(R.id.tv_mainConsumption);
        airConditionerConsumptionView = (TextView) findViewById(R.id.tv_airConditionerConsumption);
        lightingConsumptionView = (TextView) findViewById(R.id.tv_lightingConsumption);
        powerConsumptionView = (TextView) findViewById(R.id.tv_powerConsumption);
        otherConsumptionView = (TextView) findViewById(R.id.tv_otherConsumption);
        temperatureInsideAvgView = (TextView) findViewById(R.id.tv_temperatureInsideAvg);
        temperatureOutAvgView = (TextView) findViewById(R.id.tv_temperatureOutAvg);


        // Strings go in exactly as given: numbers are not formatted and no units are appended, so
        // any unit has to be part of the string itself. A null string leaves its view empty.
        recordTimeView.setText(recordTime);
        sceneNameView.setText(sceneName);
        pueView.setText(pue);
        totalConsumptionView.setText(totalConsumption);
        mainConsumptionView.setText(mainConsumption);
        airConditionerConsumptionView.setText(airConditionerConsumption);
        lightingConsumptionView.setText(lightingConsumption);
        powerConsumptionView.setText(powerConsumption);
        otherConsumptionView.setText(otherConsumption);
        temperatureInsideAvgView.setText(temperatureInsideAvg);
        temperatureOutAvgView.setText(temperatureOutAvg);


    }


    @Override
    public void onClick(View v) {
        // The confirm view is the only view given this listener, so the single case covers every
        // click received.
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
        // Must precede setContentView; Android rejects window features requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.energy_item_detail);

        // Back presses and outside touches are ignored, so the confirm view is what closes the
        // dialog from inside.
        setCancelable(false);

        // Called last, once the layout exists.
        bindViews();


    }

    /**
     * Setters do nothing beyond storing their value; call them before show so that bindViews sees
     * the values.
     */
    public void setAirConditionerConsumption(String airConditionerConsumption) {
        this.airConditionerConsumption = airConditionerConsumption;
    }

    public void setLightingConsumption(String lightingConsumption) {
        this.lightingConsumption = lightingConsumption;
    }

    public void setMainConsumption(String mainConsumption) {
        this.mainConsumption = mainConsumption;
    }

    public void setOtherConsumption(String otherConsumption) {
        this.otherConsumption = otherConsumption;
    }

    public void setPowerConsumption(String powerConsumption) {
        this.powerConsumption = powerConsumption;
    }

    public void setPue(String pue) {
        this.pue = pue;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setTemperatureInsideAvg(String temperatureInsideAvg) {
        this.temperatureInsideAvg = temperatureInsideAvg;
    }

    public void setTemperatureOutAvg(String temperatureOutAvg) {
        this.temperatureOutAvg = temperatureOutAvg;
    }

    public void setTotalConsumption(String totalConsumption) {
        this.totalConsumption = totalConsumption;
    }
}
