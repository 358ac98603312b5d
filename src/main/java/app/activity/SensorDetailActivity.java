/*
 * Shows one sensor's details: onCreate sets the layout, then bindViews copies eight string extras
 * from the launching intent into TextViews and makes the back area close the screen.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;

public class SensorDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView,idView,numberView,typeView,realValueView,setValueView,statusView,timeView;

    private RelativeLayout backLayout;

    /**
     * Must run after setContentView, or findViewById returns null. It reads getExtras() without a
     * null check, so the intent must carry extras. A missing key gives null: setText(null) shows
     * empty text, while the String.valueOf calls for set value and status show the literal "null".
     */
    private void bindViews(){

        Intent intent = getIntent();
        String mSensorid = intent.getExtras().getString("Sensorid");
        String mDevicename = intent.getExtras().getString("DeviceName");
        String mnumber = intent.getExtras().getString("Number");
        String mstype = intent.getExtras().getString("Stype");
        String mRealValue = intent.getExtras().getString("RealValue");
        String mSetValue = intent.getExtras().getString("SetValue");
        String mStatue = intent.getExtras().getString("Statue");
        String mTime = intent.getExtras().getString("RecordTime");

        nameView = (TextView)findViewById(R.id.jkd_name);
        nameView.setText(mDevicename);
        idView = (TextView)findViewById(R.id.jkd_id);
        idView.setText(mSensorid);
        numberView = (TextView)findViewById(R.id.jkd_bh);
        numberView.setText(mnumber);
        typeView = (TextView)findViewById(R.id.xhlx);
        typeView.setText(mstype);
        realValueView = (TextView)findViewById(R.id.scz);
        realValueView.setText(mRealValue);
        setValueView = (TextView)findViewById(R.id.szz);
        setValueView.setText(String.valueOf(mSetValue));
        statusView = (TextView)findViewById(R.id.gjddj);
        statusView.setText(String.valueOf(mStatue));
        timeView = (TextView)findViewById(R.id.jlsj);
        timeView.setText(mTime);

        backLayout = (RelativeLayout)findViewById(R.id.event_de_back);
        backLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the back area is registered with this listener, so other ids are ignored.
        switch(view.getId()){
            case R.id.event_de_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensordetail_activity);
        bindViews();
    }


}
