/*
 * Shows a paged list of configuration templates from the server and lets a row be applied to the
 * current fsuId, returned to the calling activity, or deleted. loadConfigs asks for ten rows per
 * page, appends them to configList and advances the static pageIndex. A scroll listener requests
 * the next page when the list comes to rest at its bottom. Row actions arrive on itemHandler with
 * a "selIndex" position, and server results go through resultHandler. After a delete it reloads
 * from page one; after a successful apply it shows a dialog and downloads config.db into a
 * per-fsuId folder on a background thread.
 */
package app.energy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.TinyPowerInitActivity;
import com.zalritor.ui.utils.ConfigFolderDialog;
import com.zalritor.ui.utils.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CommonTaskAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.lock.StorageDirectories;
import app.model.TaskItem;
import com.loopj.android.http.RequestParams;

public class ConfigFragment extends BaseFragment  implements View.OnClickListener{

    private View rootView;
    private TextView emptyView;
    private ListView listView;
    /**
     * Both are read from the host activity's intent in onCreateView; fsuId is used for the apply
     * request, the download URL and the ConfigDir folder.
     */
    private String fsuId;
    private int fsuType;
    private CommonTaskAdapter configAdapter;
    /**
     * Holds every row loaded since the last reset to page one; the "selIndex" values sent to
     * itemHandler are positions in this list.
     */
    private List<TaskItem> configList;
    /**
     * Holds only the rows parsed from the latest page until they are appended to configList.
     */
    private List<TaskItem> newConfigList;
    /**
     * Static so that the static downloadFile can resolve its target file; downloadConfig assigns
     * it just before calling downloadFile, and every instance of the fragment shares it.
     */
    private static ConfigDir configDir;
    /**
     * Only canLoadMore starts true. atBottom stays false until onScroll reports that the last row
     * is visible.
     */
    private boolean atBottom,canLoadMore = true;
    private ConfigFolderDialog progressDialog;
    private PromptDialog loadingToast;
    /**
     * Set from the latest response as total divided by 10, rounded up; the scroll listener stops
     * requesting pages once pageIndex passes it.
     */
    private int totalPages;
    /**
     * The next page to request, shared by all instances because it is static; it is reset to 1 in
     * onResume and after a delete, and incremented after each page that parses.
     */
    private static int pageIndex = 1;
    /**
     * Passed unchanged to configAdapter.init on every load.
     */
    private int listMode = 2;

    /**
     * Reads the outer fsuId when it is constructed, so the folder is fixed for the life of the
     * instance; downloadConfig builds a new one for each download.
     */
    public class ConfigDir {
        String dirPath;
        public ConfigDir() {
            // Files are written to storageRoot/FsuConfig/<fsuId>, and the folder is created if it is
            // missing.
            dirPath = StorageDirectories.storageRoot + "/FsuConfig/" + fsuId;
            File dirFile = new File(dirPath);    //创建文件夹

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        /**
         * Only builds the path; the file is created, or truncated if it already exists, when
         * downloadFile opens a FileOutputStream on it.
         */
        public File getFile(String fileName) {    //新建文件
            return new File(dirPath, fileName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.privateconfiguerfragment, null);
        initViews();
        Intent intent = getActivity().getIntent();
        fsuId = intent.getStringExtra("fsuid");
        // getExtras() is dereferenced directly, so the host intent must carry extras; if "fsuType"
        // is absent, getInt returns 0.
        fsuType = intent.getExtras().getInt("fsuType");
        return rootView;
    }

    private void initViews() {

        loadingToast = new PromptDialog(getActivity());
        loadingToast.getConfig()
                .setCancelable(true)
                .setCornerRadius(3.0F)
                .setDuration(2000L);

        emptyView = (TextView)rootView.findViewById(R.id.txt_nochat);
        // The adapter starts without data and receives configList through init once the first page
        // arrives.
        configAdapter = new CommonTaskAdapter();
    }

    @Override
    public void onResume() {
        // Every resume restarts from page one with empty lists, so returning to the fragment shows
        // the first page again instead of appending it to the rows already shown.
        pageIndex = 1;
        configList = new ArrayList<TaskItem>();
        newConfigList = new ArrayList<TaskItem>();
        loadConfigs(pageIndex);
        super.onResume();
    }

    /**
     * Passed to configAdapter.init, so row actions come back here: 111111 applies the template,
     * 222222 returns it to the caller, and 333333 deletes it. Each message's bundle carries
     * "selIndex", and that row's task detail holds the template type.
     */
    private Handler  itemHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg){
            final Bundle bundle = msg.getData();
            switch (msg.what){
                case  111111:
                {
                    int selIndex = bundle.getInt("selIndex");
                    // The local String fsuType shadows the int field of the same name; the value
                    // comes from the row's task detail.
                    final String fsuType = configList.get(selIndex).getTaskDetail();
                    uploadConfig(fsuType);
                    break;
                }
                case  222222:
                {
                    int selIndex = bundle.getInt("selIndex");
                    final String fsuType = configList.get(selIndex).getTaskDetail();
                    Intent intent = new Intent();
                    intent.putExtra("myfsuType", fsuType);
                    intent.putExtra("fsuId", fsuId);
                    // Hands the chosen template type and fsuId back to the caller with result code
                    // 1233, then closes the host activity.
                    getActivity().setResult(1233, intent);
                    getActivity().finish();
                    break;
                }
                case  333333:
                {
                    int selIndex = bundle.getInt("selIndex");
                    final String fsuType = configList.get(selIndex).getTaskDetail();
                    RequestParams params = new RequestParams();
                    params.put("fsuType", fsuType);
                    // Only code 1 counts as a deletion and posts 88876, so resultHandler reloads
                    // from page one. An empty body or a JSON parse error shows no message.
                    ApiClient.sendRequest(ApiConfig.deleteTempletFsuUrl, params, new HttpCallback() {
                        @Override
                        public void onSuccess(String res) {
                            if (res != null && res.length() != 0) {
                                try {
                                    JSONObject json = new JSONObject(res);
                                    int code = json.getInt("code");
                                    if (code == 1) {
                                        loadingToast.showSuccess("删除成功" );
                                        resultHandler.sendEmptyMessage(88876);
                                    } else {
                                        loadingToast.showError("删除失败" );
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onStart() {
                            loadingToast.showLoadingMessage("删除模板......");
                            super.onStart();
                        }
                        @Override
                        public void onFailure(Throwable t) {
                            loadingToast.showError("删除失败" );
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Handles results from the server calls above. It is also passed to ConfigFolderDialog.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case 96969:
                    loadingToast.dismiss();
                    // Swaps the loading prompt for a ConfigFolderDialog. The download then starts
                    // on a new thread, and downloadFile starts another thread of its own.
                    progressDialog = new ConfigFolderDialog(getActivity(),resultHandler,2);
                    progressDialog.show();
                    new Thread() {

                        @Override
                        public void run() {
                            downloadConfig();

                        }
                    }.start();
                    break;
                case 88876:
                    // Resetting the page and both lists makes the reload replace the rows instead
                    // of appending page one again after the deleted entry.
                    pageIndex =1;
                    if (pageIndex == 1) {
                        configList = new ArrayList<TaskItem>();
                        newConfigList = new ArrayList();
                    }
                    loadConfigs(pageIndex);
                    break;
                case 789:
                    // Opens TinyPowerInitActivity for this fsuId, passing the int fsuType field
                    // and hasConfig set to 1.
                    Intent intent = new Intent(getActivity(), TinyPowerInitActivity.class);
                    intent.putExtra("fsuid", fsuId);
                    intent.putExtra("fsuType", fsuType);
                    intent.putExtra("hasConfig", 1);
                    startActivity(intent);

                    break;
            }
        }

    };

    /**
     * The parameter shadows the static pageIndex. It is used only to build the request, while the
     * callback reads and advances ConfigFragment.pageIndex by its qualified name.
     */
    private void loadConfigs(int pageIndex){
        newConfigList = new ArrayList<TaskItem>();
        RequestParams params = new RequestParams();
        params.put("page", "" + pageIndex);
        // The page size is fixed at 10, the same divisor used to compute totalPages below.
        params.put("rows", "10");
        // The user id is the "memberid" value stored in preferences.
        params.put("userId",  PrefsUtils.getString(getActivity(), "memberid"));
        ApiClient.sendRequest(ApiConfig.pageFsuTempletUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                if (res!=null&&res.length()!=0) {
                    Log.d("qs","数据请求成功"+res);
                    listView = (ListView) rootView.findViewById(R.id.listview);
                    try {
                        JSONObject json = new JSONObject(res);
                        int code=json.getInt("code");
                        // total arrives as a string and is converted with Integer.parseInt.
                        int total = Integer.parseInt(json.getString("total"));
                        String info = json.getString("info");
                        // info is read as text and then parsed into the row array.
                        JSONArray opjarray=new JSONArray(info);
                        for (int i = 0; i < opjarray.length(); i++) {
                            TaskItem info1= new TaskItem();
                            JSONObject oj = (JSONObject) opjarray.get(i);
                            String fsuName=oj.getString("fsuName");
                            // The response key is "FSuType", with this exact case. It is stored as
                            // the task detail, which itemHandler later reads back as the template
                            // type.
                            String fsuType=oj.getString("FSuType");
                            String beginRunTime=oj.getString("beginRunTime");
                            info1.setTaskName(fsuName);
                            info1.setTaskDetail(fsuType);
                            info1.setRequiredEndTime(beginRunTime);
                            newConfigList.add(info1);

                        }
                        // Only the latest page decides this. A later page with no rows shows the
                        // empty view even while earlier rows remain in configList.
                        if (newConfigList.size() >0){
                            emptyView.setVisibility(View.GONE);
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // Rounds up, for example total 30 gives 3 pages and total 31 gives 4.
                        if (total % 10 == 0) {
                            totalPages = total / 10;
                            Log.d("===ALLAGE===", totalPages + " ");
                        } else {
                            totalPages = total / 10 + 1;
                            Log.d("===ALLAGE===", totalPages + " ");
                        }

                        listView = (ListView) rootView.findViewById(R.id.listview);
                        configList.addAll(newConfigList);
                        // init is given the same, growing configList on every page.
                        configAdapter.init(getActivity(),configList,itemHandler,listMode);
                        // The adapter is attached only for the first page; later pages are shown
                        // through notifyDataSetChanged on the list that is already attached.
                        if (ConfigFragment.pageIndex == 1) {
                            listView.setAdapter(configAdapter);
                        }
                        configAdapter.notifyDataSetChanged();
                        // Advanced only after a successful parse, so a page that failed to parse
                        // is requested again on the next bottom scroll.
                        ConfigFragment.pageIndex = ConfigFragment.pageIndex + 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Re-enabled after every answered request, whether or not it parsed, so the
                    // next bottom scroll can load again; onFailure does the same.
                    canLoadMore = true;

                    // Each answered page installs a new listener that replaces the previous one.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            //当目前状态下可以滑动，并且此时屏幕滚动到了底部
                            if (atBottom && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && ConfigFragment.pageIndex <= ConfigFragment.this.totalPages && canLoadMore) {
                                // Cleared before the request so that further idle events at the
                                // bottom send no duplicate request until the answer arrives.
                                canLoadMore = false;
                                loadConfigs(ConfigFragment.pageIndex);

                                // pageIndex still holds the page just requested. For example, with
                                // totalPages 3 and pageIndex 2 the message says 2 pages are loaded
                                // and 1 remains.
                                int j = ConfigFragment.this.totalPages - ConfigFragment.pageIndex;
                                String s = "已加载" + ConfigFragment.pageIndex + "页，" + "还有" + j + "页可以加载！";
                                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();

                            } else if (ConfigFragment.pageIndex > ConfigFragment.this.totalPages) {
                                Toast.makeText(getActivity(), "没有更多可加载了！", Toast.LENGTH_SHORT).show();
                            }


                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            //判断是否滚动到底部
                            atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
                        }
                    });
                }
            }
            @Override
            public void onFailure(Throwable t) {
                canLoadMore = true;
                loadingToast.showError("加载失败！");
            }
            @Override
            public void onStart() {
                Log.d("qs", ApiConfig.pageFsuTempletUrl);
                super.onStart();
            }

        });
    }

    /**
     * Asks the server to bind template fsuType to this fsuId with an empty fsuIp. Code 1 posts
     * 96969, so resultHandler starts the database download.
     */
    private void uploadConfig(final String fsuType){
        try {
            RequestParams params = new RequestParams();
            params.put("fsuId", fsuId);
            params.put("fsuType", fsuType);
            params.put("fsuIp","");
            ApiClient.sendRequest(ApiConfig.addFsuByTypeUrl, params, new HttpCallback() {
                @Override
                public void onSuccess(String res) {
                    if (res != null && res.length() != 0) {
                        System.out.println("数据请求成功" + res);
                        try {
                            JSONObject json=new JSONObject(res);
                            int code=json.getInt("code");
                            if(code==1){
                                resultHandler.sendEmptyMessage(96969);
                            }else {
                                loadingToast.showError("上传失败！");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingToast.showError("上传失败！");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    loadingToast.showError("上传失败！");
                }
                @Override
                public void onStart() {
                    loadingToast.showLoadingMessage("正在上传配置...");
                    super.onStart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns at once and writes the response body on its own thread into configDir's folder, so
     * configDir must already be set. Errors are only printed, and the caller is not told when the
     * download ends.
     */
    public static void downloadFile(final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL uRl = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) uRl.openConnection();
                    // Read and connect timeouts are both 5 seconds.
                    httpURLConnection.setReadTimeout(5 * 1000);
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setRequestMethod("GET");

                    int responseCode = httpURLConnection.getResponseCode();

                    // Only a 200 response writes the file; any other status leaves the folder as
                    // it was.
                    if (responseCode == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        FileOutputStream fo = null;
                        try {
                            if (inputStream != null) {
                                fo = new FileOutputStream(configDir.getFile(fileName));

                                // Copies the body in 1 KB chunks until read returns -1 at end of
                                // stream.
                                byte[] buf = new byte[1024];
                                int read = 0;

                                while ((read = inputStream.read(buf)) != -1) {
                                    fo.write(buf, 0, read);
                                }
                            }

                            if (fo != null) {
                                fo.flush();
                            }
                        } finally {
                            // The nested finally blocks close the file, then the stream, then
                            // disconnect, and each step runs even if the one before it throws.
                            try {
                                if (fo != null) {
                                    fo.close();
                                }
                            } finally {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } finally {
                                    httpURLConnection.disconnect();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v){
        // No view ids are handled, so every click goes on to BaseFragment.
        switch (v.getId()){
            default:
                break;

        }
        super.onClick(v);
    }

    private void downloadConfig() {

        try {
            // Built here on the download thread, so the folder matches the current fsuId and
            // exists before the file is opened.
            configDir = new ConfigDir();
            // The fsuId is appended directly to the download URL.
            String downloadUrl = ApiConfig.downloadFsuDbUrl+fsuId;
            downloadFile(downloadUrl, "config.db");

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
