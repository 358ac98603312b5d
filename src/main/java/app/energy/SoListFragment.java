/*
 * Shows the names (soName) listed for one fsuId. They load once when the view is created and again
 * on each broadcast with action "com.example.testbroadcasetwo.bcone". The receiver is registered
 * in onResume only while none is held, and is unregistered and dropped in onDestroyView. Each load
 * builds a new list and a new ConfigAdapter for it.
 */
package app.energy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.ConfigAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.model.AlarmItem;
import com.loopj.android.http.RequestParams;

public class SoListFragment extends BaseFragment  implements View.OnClickListener{
    private View rootView;
    private ListView listView;
    private TextView emptyView;
    private ConfigAdapter soAdapter;
    /**
     * Registered with onClick, which handles no ids, so taps go on to BaseFragment.
     */
    private Button commitButton;
    private String fsuId;
    private int fsuType;
    private List<AlarmItem> soList;
    private SoReceiver soReceiver;
    private PromptDialog loadingToast;

    @Override
    public  void onClick(View v){
        switch (v.getId()){
            default:
                break;

        }
        super.onClick(v);
    }

    private void initViews() {

        loadingToast = new PromptDialog(getActivity());
        loadingToast.getConfig()
                .setCancelable(true)
                .setCornerRadius(3.0F)
                .setDuration(2000L);

        emptyView = (TextView)rootView.findViewById(R.id.txt_nochat);
        commitButton = (Button)rootView.findViewById(R.id.commit_btn);
        listView = (ListView)rootView.findViewById(R.id.listview);
        commitButton.setOnClickListener(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.oldconfiguerfragment, null);
        initViews();
        Intent intent = getActivity().getIntent();
        fsuId = intent.getStringExtra("fsuid");
        // getExtras() is dereferenced directly, so the intent must carry extras; if "fsuType" is
        // absent it reads as 0.
        fsuType = intent.getExtras().getInt("fsuType");
        // The first load starts as soon as the views exist; later ones come from SoReceiver.
        loadSoList();
        return rootView;
    }

    private void loadSoList() {
        try {

            RequestParams params = new RequestParams();
            params.put("fsuId", fsuId);

            ApiClient.sendRequest(ApiConfig.getTFsuUrl, params, new HttpCallback() {
                @Override
                public void onSuccess(String res) {
                    if (res != null && res.length() != 0) {
                        System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd" + res);
                        try {
                            // "info" is a string holding an object whose "soList" is itself a
                            // string holding the array, so each level is parsed again. Any parse
                            // error is reported as a failure, and the adapter and empty view stay
                            // as they were.
                            JSONObject json=new JSONObject(res);
                            String info=json.getString("info");
                            JSONObject job = new JSONObject(info);
                            String	soList1=job.getString("soList");
                            JSONArray opjarray = new JSONArray(soList1);
                            // Each answer starts a new list, so a reload replaces the rows, even
                            // when it overlaps an earlier load, instead of appending to them.
                            soList = new ArrayList<AlarmItem>();
                            for (int i = 0; i < opjarray.length(); i++) {
                                JSONObject oj = (JSONObject) opjarray.get(i);
                                AlarmItem soitme= new AlarmItem();
                                String soName=oj.getString("soName");
                                soitme.setName(soName);
                                // Every row gets the same fixed remark text.
                                soitme.setRemark("\ufffd\u8c78\ufffd\ufffd\ufffd\u01a3\ufffd");
                                soList.add(soitme);
                            }
                            if(soList.size() >0){
                                emptyView.setVisibility(View.GONE);
                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // Replacing the adapter each time shows exactly the rows of the latest
                            // answer.
                            soAdapter = new ConfigAdapter(soList, getActivity());
                            listView.setAdapter(soAdapter);

                        } catch (Exception e) {
                            onFailure(e);
                        }
                    }
                }
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onFailure(Throwable t) {
                    loadingToast.showError("\ufffd\ufffd\u0221\u02a7\ufffd\u0723\ufffd" );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Requires that onResume has already registered soReceiver. Clearing the field afterwards
        // lets the next onResume register a new one.
        getActivity().unregisterReceiver(soReceiver);
        soReceiver = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        ///注册全局广播
        if (soReceiver == null) {
            soReceiver = new SoReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.example.testbroadcasetwo.bcone");
            getActivity().registerReceiver(soReceiver, intentFilter);
        }
        super.onResume();
    }


    /**
     * A non-static inner class, so onReceive can call the fragment's loadSoList directly.
     */
    class SoReceiver extends BroadcastReceiver {// 创建一个广播接受者

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lists only this action, and the check repeats it before reloading.
            if (intent.getAction().equals("com.example.testbroadcasetwo.bcone")) {
                loadSoList();// 刷新界面
            }

        }

    }

}
