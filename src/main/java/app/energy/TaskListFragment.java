/*
 * Lists work-order tasks for the stored member id with state 1, ten per page, with pull-to-refresh
 * and pull-up loading. loadTasks appends each parsed page to taskList and advances the static
 * pageIndex. onResume and a refresh both restart from page one. Row events from WorkOrderAdapter
 * reach messageHandler with a "selIndex" position. Opening a task first calls the task-state URL,
 * and on success starts one of two activities chosen by the task's type key.
 */
package app.energy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.MaintenanceTaskActivity;
import com.zalritor.ui.activity.NetworkApplicatioActivity;
import com.zalritor.ui.utils.DialogUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.PullToRefreshLayout;
import com.zalritor.ui.utils.TaskItemsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.WorkOrderAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.model.TaskItem;
import com.loopj.android.http.RequestParams;

public class TaskListFragment extends BaseFragment {
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private RefreshListener refreshListener;
    private WorkOrderAdapter adapter;
    /**
     * taskList holds every row since the last reset, and its positions are the "selIndex" values;
     * newTaskList holds only the rows of the latest page.
     */
    private List<TaskItem> taskList;
    private List<TaskItem> newTaskList;
    private TaskItemsDialog dialog;
    private View rootView;
    /**
     * The next page to fetch, shared by all instances because it is static; it is reset to 1 in
     * onResume, onRefresh and onDestroyView.
     */
    private static int pageIndex = 1;
    /**
     * Total divided by 10, rounded up, from the latest response.
     */
    private int totalPages;
    private PromptDialog loadingToast;

    /**
     * Both callbacks post a delayed message, so they act after 2 seconds on the thread that
     * created the Handler. They end the pull right after sending the request, before the answer
     * arrives.
     */
    public class RefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // pageIndex is the next page, so every page is in once it exceeds totalPages.
                    // For example, total 25 gives 3 pages, and pageIndex 4 shows the warning.
                    if (pageIndex > totalPages ) {
                        loadingToast.showWarning("没有更多数据了");
                    } else {
                        loadTasks(pageIndex);
                    }
                    pullToRefreshLayout.refreshFinished(0);

                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                     // Resetting the page and both lists makes the reload replace the rows instead
                     // of appending page one to them again.
                     pageIndex = 1;
                     taskList = new ArrayList<TaskItem>();
                     newTaskList = new ArrayList<TaskItem>();
                         loadTasks(pageIndex);
                 pullToRefreshLayout.refreshFinished(0);
                }
           }.sendEmptyMessageDelayed(0, 2000);
        }
    }


    private void initViews() {

        loadingToast = new PromptDialog(getActivity());
        loadingToast.getConfig()
                .setCancelable(true)
                .setCornerRadius(3.0F)
                .setDuration(2000L);

        taskList = new ArrayList<>();
        newTaskList = new ArrayList<>();
        adapter = new WorkOrderAdapter();
        refreshListener = new RefreshListener();
        // The refresh layout drives RefreshListener, which is the only path to pages after the
        // first.
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (ListView) rootView.findViewById(R.id.tasklistview);
    }

    /**
     * Passed to the adapter through initialize. 111111 opens a task, 222222 shows a
     * TaskItemsDialog for the row, and 333333 and 444444 read the same "selIndex" key.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 111111:
                {
                    int selIndex = bundle.getInt("selIndex");
                    // Ignores a position that no longer exists, for example after a refresh has
                    // emptied taskList.
                    if (selIndex >= taskList.size()) {
                        break;
                    }
                    String taskId = taskList.get(selIndex).getTaskId();
                    // The type key later chooses which activity openTask starts.
                    String taskType = taskList.get(selIndex).getTypeKey();
                    openTask(taskId, taskType);
                    break;
                }
                case 222222:
                {
                    int selIndex = bundle.getInt("selIndex");
                    // The dialog receives the row index and this same handler.
                    dialog = new TaskItemsDialog(getActivity(), null, null, null, null, null, null, null, null, selIndex, messageHandler);
                    dialog.show();
                    break;
                }
                case 333333:
                {
                    int selIndex = bundle.getInt("selIndex");
                    break;
                }
                case 444444: //删除
                {
                    DialogUtils.DialogBuilder builer = new DialogUtils.DialogBuilder(getActivity());
                    builer.setMessage("确定删除任务工单吗?");
                    builer.setTitle("任务删除");
                    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            int selIndex = bundle.getInt("selIndex");
                        }
                    });
                    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builer.create().show();
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading is left to onResume, which runs after these views exist.
        rootView = inflater.inflate(R.layout.fargment_nocomplement, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reset here because the static counter would otherwise carry over to the next instance of
        // the fragment.
        pageIndex = 1;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Each resume reloads from page one with empty lists, so earlier rows are not shown twice.
        pageIndex = 1;
                taskList = new ArrayList<TaskItem>();
            newTaskList = new ArrayList();
            loadTasks(pageIndex);

        super.onResume();
    }

    /**
     * The parameter shadows the static pageIndex and only builds the request; the callback reads
     * and advances TaskListFragment.pageIndex by its qualified name.
     */
    private void loadTasks(int pageIndex) {
        Log.d("qs", "" + pageIndex);
        newTaskList = new ArrayList<TaskItem>();
        RequestParams params = new RequestParams();
        params.put("page", "" + pageIndex);
        params.put("rows", "10");
        // Requests only state "1" tasks for the member id stored under "memberid".
        params.put("memberId", PrefsUtils.getString(getActivity(), "memberid"));
        params.put("state", "1");
        ApiClient.sendRequest(ApiConfig.pageTaskUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                if (res != null && res.length() != 0) {
                    System.out.println("数据请求成功" + res);
                    try {
                        JSONObject json = new JSONObject(res);
                        int code = json.getInt("code");
                        String info = json.getString("info");
                        int total = Integer.parseInt(json.getString("total"));
                        JSONArray opjarray = new JSONArray(info);
                        for (int i = 0; i < opjarray.length(); i++) {
                            TaskItem info1 = new TaskItem();
                            JSONObject oj = (JSONObject) opjarray.get(i);

                            String taskName = oj.getString("taskName");
                            String taskId = oj.getString("taskId");
                            String requiredEndTime = oj.getString("requiredEndTime");
                            String taskDetail = oj.getString("taskDetail");
                            String typeKey = oj.getString("typeKey");
                            info1.setTaskId(taskId);
                            info1.setTaskName(taskName);
                            info1.setRequiredEndTime(requiredEndTime);
                            info1.setTaskDetail(taskDetail);
                            info1.setTypeKey(typeKey);
                            newTaskList.add(info1);


                        }
                        // Rounds up, for example total 20 gives 2 pages and total 21 gives 3.
                        if (total % 10 == 0) {
                            totalPages = total / 10;
                            Log.d("===ALLAGE===", totalPages + " ");
                        } else {
                            totalPages = total / 10 + 1;
                            Log.d("===ALLAGE===", totalPages + " ");
                        }



                        listView = (ListView) rootView.findViewById(R.id.tasklistview);
                        taskList.addAll(newTaskList);
                        adapter.initialize(getActivity(), taskList, messageHandler);
                        // The adapter is attached for the first page only; later pages are shown
                        // through notifyDataSetChanged.
                        if (TaskListFragment.pageIndex == 1) {
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                        // Not reached on a parse error, so the next pull-up requests the same page
                        // again.
                        TaskListFragment.pageIndex = TaskListFragment.pageIndex + 1;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            @Override
            public void onStart() {
                Log.d("qs", ApiConfig.pageTaskUrl );
                super.onStart();
            }
            @Override
            public void onFailure(Throwable t) {
                loadingToast.showError("加载失败" );
            }
        });

    }

    /**
     * The request goes to updateTaskStateUrl with the taskId appended and no params. Only code 1
     * opens a screen; any other code shows a warning.
     */
    private void openTask(final String taskId, final String taskType) {
        ApiClient.sendRequest(ApiConfig.updateTaskStateUrl + taskId, null, new HttpCallback() {
            @Override
            public void onStart() {
                Log.d("qs", ApiConfig.updateTaskStateUrl);
                super.onStart();
            }
            @Override
            public void onSuccess(String res) {
                if (res != null && res.length() != 0) {
                    System.out.println("数据请求成功" + res);
                    try {
                        JSONObject json = new JSONObject(res);
                        int code = json.getInt("code");
                        if (code == 1) {
                            // A type key equal to ApiConfig.appVersion opens
                            // NetworkApplicatioActivity; any other opens MaintenanceTaskActivity.
                            // Both receive "TaskId".
                            if (taskType.equals(ApiConfig.appVersion)) {
                                Intent intent = new Intent(getActivity(), NetworkApplicatioActivity.class);
                                intent.putExtra("TaskId", taskId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), MaintenanceTaskActivity.class);
                                intent.putExtra("TaskId", taskId);
                                startActivity(intent);
                            }
                        } else {
                            loadingToast.showWarning("加载失败，无法进入任务" );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {

                loadingToast.showError("加载失败" );
            }
        });

    }
}
