/*
 * Shows a dialog where the user marks a station's configuration as matching or not matching, gives
 * a reason when it does not, and sees a list of SO names fetched for that station. onCreate
 * inflates the layout and wires both buttons, then calls initViews before loadSoList, because the
 * request callback appends to soInfos and sets an adapter on soListView, both of which initViews
 * prepares. The radio group listener writes configResult, and onClick checks it before confirming.
 * A confirmed choice goes back to the caller as a Message on resultHandler.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.DeviceTypeAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.SoInfo;

public class ConfigCheckDialog  extends Dialog implements android.view.View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    Context context;
    private String extra;
    private EditText reasonEdit;
    /**
     * Empty until a radio button is picked, then "yes" or "no"; confirming is refused while it is
     * still empty.
     */
    private String configResult="";
    private ListView soListView;
    private DeviceTypeAdapter soAdapter;
    /**
     * Created in initViews; each successful response appends one entry per element of its SO
     * array.
     */
    private List<SoInfo> soInfos ;
    private Handler resultHandler;
    private String stationId;
    public ConfigCheckDialog(Context context, String extra, String stationId, Handler resultHandler) {
        super(context);
        this.context = context;
        this.extra = extra;
        this.stationId = stationId;
        this.resultHandler = resultHandler;
    }

    // 加载SO列表
    private void loadSoList() {
        try {
            // The URL is fsuConfigUrl with the station id appended as is, with no separator added.
            // onFailure does nothing, so a failed request leaves the list empty and shows no
            // message.
            ApiClient.sendRequest(ApiConfig.fsuConfigUrl+stationId, null, new HttpCallback() {
                @Override
                public void onFailure(Throwable t) {

                }

                @Override
                public void onSuccess(String t) {
                    // A null or empty body is skipped. Otherwise the body must be a JSON object
                    // whose "solist" text parses as a JSON array of objects, each with a "soName"
                    // string.
                    if(t!=null && t.length()!=0){
                        System.out.println("数据请求成功" + t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            String soList= jsonObject.getString("solist");
                            JSONArray jsonArray= null;

                                jsonArray = new JSONArray(soList);

                            for(int i=0;i<jsonArray.length();i++){
                                SoInfo s = new SoInfo();
                                JSONObject sJs = (JSONObject) jsonArray.get(i);
                                String  soName= sJs.getString("soName");
                                s.setName(soName);
                                soInfos.add(s);
                            }
                            // A new adapter is built over the whole list on each response, rather
                            // than notifying an existing one.
                            soAdapter = new DeviceTypeAdapter(context,soInfos);
                            soListView.setAdapter(soAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "SO列表解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initViews(){
        soInfos = new ArrayList<SoInfo>();
        reasonEdit=(EditText)findViewById(R.id.editText1);
        soListView=(ListView)findViewById(R.id.eva_itemlistview);
        RadioGroup radioGrop=(RadioGroup)findViewById(R.id.radioGroup1) ;
        // The choice is read from the checked button's visible label compared with the two fixed
        // texts, so changing either label in the layout stops configResult from being set. The
        // mismatch option shows the reason field and the match option hides it again.
        RadioGroup.OnCheckedChangeListener listen=new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton rb =(RadioButton)ConfigCheckDialog.this.findViewById(radioButtonId);
                if(rb.getText().toString().equals("配置一致")){
                    configResult="yes";
                    reasonEdit.setVisibility(View.GONE);
                }
                if( rb.getText().toString().equals("配置不一致")){
                    configResult="no";
                    reasonEdit.setVisibility(View.VISIBLE);
                }
            }
        };
        radioGrop.setOnCheckedChangeListener(listen);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_dialog_cancel) {
            this.dismiss();
        } else if (v.getId() == R.id.tv_dialog_confire) {
            // Confirming needs a choice, and for "no" also a reason that is not blank after
            // trimming; each missing piece shows a toast and keeps the dialog open.
            if(configResult.equals("")|| configResult==null){
                Toast.makeText(context, "请勾选配置是否一致", Toast.LENGTH_SHORT).show();
                return;
            }else if(configResult.equals("no")&&reasonEdit.getText().toString().trim().equals("")){
                Toast.makeText(context, "配置不一致请填写原因说明", Toast.LENGTH_SHORT).show();
                return;
            }
            // The reason is sent for "yes" too, trimmed and possibly empty. The caller's Handler
            // recognises this message by what 888888 and reads the keys "staus" and "reason".
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("staus",configResult );
            data.putString("reason",reasonEdit.getText().toString().trim() );
            msg.setData(data);
            msg.what=888888;
            resultHandler.sendMessage(msg);
            this.dismiss();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog opens, even though reasonEdit can take
        // focus.
        this.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fsu_configuredialog);
        cancelButton = (TextView) this.findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) this.findViewById(R.id.tv_dialog_confire);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        initViews();
        loadSoList();
    }
}
