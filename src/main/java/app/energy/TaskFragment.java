/*
 * Shows the member's task work orders in a pull-to-refresh list, fetched ten per page with state
 * "2" and the member id stored under "memberid" in preferences. onResume and a pull-down both
 * reset the static currentPage to 1 and load page 1 into a fresh tasks list, and a pull-up appends
 * the next page until totalPages is passed. A reply is appended only if its page number still
 * equals currentPage when it arrives. Row actions come in as messages on messageHandler, which is
 * handed to the adapter and to TaskItemsDialog, and tapping a row opens one of two detail
 * activities chosen by the task's type key.
 */
package app.energy;

import app.dialog.PromptDialog;
import android.app.Dialog;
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

import app.adapter.WorkOrderIconAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.TaskItem;

public class TaskFragment extends BaseFragment {
    private View rootView;
    /**
     * Holds the next page to request. It is reset to 1 in onResume, onDestroyView and onRefresh,
     * and advanced only after a page parses.
     */
    private static int currentPage = 1;//用于判断已加载了几页
    private List<TaskItem> tasks;
    private WorkOrderIconAdapter taskAdapter;
    private PullRefreshListener refreshListener;
    private PullToRefreshLayout pullLayout;
    /**
     * Page count from the last parsed "total"; it is 0 until a page parses, so a pull-up before
     * that shows the no-more-data warning.
     */
    private int totalPages;
    /**
     * Collects one page's rows; it is replaced on each loadPage call and merged into tasks only
     * after the whole page has parsed.
     */
    private List<TaskItem> pageTasks;
    private PromptDialog loadingDialog;
    private ListView taskListView;
    private TaskItemsDialog taskDialog;

    /**
     * Each case reads the row index from the "selIndex" int in the message's data Bundle; the
     * handler is passed to the adapter on every parsed page and to each TaskItemsDialog opened
     * here.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg3) {
            Bundle bundle3 = msg3.getData();
            switch (msg3.what) {
                case 222222:
                    int where = bundle3.getInt("selIndex");
                    // Opens a TaskItemsDialog for the selected row and hands it this same handler,
                    // so the dialog can post to these cases.
                    taskDialog = new TaskItemsDialog(TaskFragment.this.getActivity(), null,
                            null, null, null, null, null, null, null, where, messageHandler);
                    taskDialog.show();
                    break;
                case 333333:
                    int where2 = bundle3.getInt("selIndex");
                    break;
                case 111111:
                    int where3 = bundle3.getInt("selIndex");
                    // While a reload has replaced tasks and its page has not come yet, the index
                    // is past the end of tasks and the tap is ignored.
                    if (where3 >= tasks.size()) {
                        break;
                    }
                    String taskId = tasks.get(where3).getTaskId();
                    // A type key equal to ApiConfig.appVersion opens NetworkApplicatioActivity;
                    // any other key opens MaintenanceTaskActivity, both with the task id as the
                    // "TaskId" extra.
                    if (tasks.get(where3).getTaskTypeKey().equals(ApiConfig.appVersion)) {
                        Intent intent = new Intent(TaskFragment.this.getActivity(), NetworkApplicatioActivity.class);
                        intent.putExtra("TaskId", taskId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TaskFragment.this.getActivity(), MaintenanceTaskActivity.class);
                        intent.putExtra("TaskId", taskId);
                        startActivity(intent);
                    }

                    break;
                case 444444:
                    // Builds a two-button dialog with DialogUtils and shows it; the negative
                    // button only dismisses it.
                    DialogUtils.DialogBuilder builder2 = new DialogUtils.DialogBuilder(TaskFragment.this.getActivity());
                    builder2.setMessage("确定删除任务工单吗?");
                    builder2.setTitle("任务删除");
                    builder2.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    int where = bundle3.getInt("selIndex");
                                }
                            });

                    builder2.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog loadingDialog2 = builder2.create();
                    loadingDialog2.show();
                    break;
            }
        }
    };


    /**
     * Requests one page of ten rows; page is final so the callback can compare it with currentPage
     * when the reply arrives. The "rows" value and the divisor 10 used for totalPages must change
     * together.
     */
    private void loadPage(final int page) {
        Log.d("qs", page + "");
        pageTasks = new ArrayList<TaskItem>();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("page", page + "");
        params.put("rows", "10");
        params.put("memberId", PrefsUtils.getString(getActivity(), "memberid"));
        params.put("state", "2");
        ApiClient.sendRequest(ApiConfig.pageTaskUrl, params, new HttpCallback() {

            @Override
            public void onStart() {
                Log.d("qs", ApiConfig.pageTaskUrl);
                super.onStart();
            }

            @Override
            public void onSuccess(String response1) {
                // Drops replies for a page no longer expected: if a pull-down resets currentPage
                // to 1 while page 3 is in flight, the page 3 reply is ignored, and if page 1 is
                // requested twice, the second reply finds currentPage at 2 and is ignored.
                if (page != currentPage) {
                    return;
                }
                if (response1 != null && response1.length() != 0) {
                    System.out.println("数据请求成功" + response1);
                    try {
                        JSONObject obj = new JSONObject(response1);
                        // "code", "info" and "total" must all be present, or JSONException sends
                        // the reply to the error branch below.
                        int cord = obj.getInt("code");
                        String resultInfo = obj.getString("info");
                        String totalNum = obj.getString("total");
                        // "total" arrives as a string; a non-numeric value throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        int max = Integer.parseInt(totalNum);
                        JSONArray array = new JSONArray(resultInfo);
                        for (int i = 0; i < array.length(); i++) {
                            TaskItem item = new TaskItem();
                            JSONObject object = (JSONObject) array.get(i);
                            String taskName = object.getString("taskName");
                            String taskId = object.getString("taskId");

                            String requiredEndTime = object.getString("requiredEndTime");
                            String taskDetail = object.getString("taskDetail");
                            String taskTypeKey = object.getString("taskTypeKey");
                            item.setTaskId(taskId);
                            item.setTaskName(taskName);
                            item.setRequiredEndTime(requiredEndTime);
                            item.setTaskDetail(taskDetail);
                            item.setTaskTypeKey(taskTypeKey);

                            pageTasks.add(item);
                        }
                        // totalPages is total divided by 10 rounded up: 30 gives 3, 25 gives 2 + 1
                        // = 3, and 0 gives 0.
                        if (max % 10 == 0) {
                            totalPages = max / 10;
                            Log.d("===ALLAGE===", totalPages + " ");
                        } else {
                            totalPages = max / 10 + 1;
                            Log.d("===ALLAGE===", totalPages + " ");
                        }
                        taskListView = (ListView) rootView.findViewById(R.id.tasklistview);
                        // tasks grows only here, after every entry has parsed, so a JSONException
                        // mid-page adds no rows and leaves currentPage unchanged, and the next
                        // pull-up requests the same page again.
                        tasks.addAll(pageTasks);
                        taskAdapter.initialize(getActivity(), tasks, messageHandler);
                        // The adapter is attached to the list only for page 1; later pages rely on
                        // notifyDataSetChanged.
                        if (currentPage == 1) {
                            taskListView.setAdapter(taskAdapter);
                        }
                        taskAdapter.notifyDataSetChanged();
                        currentPage++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.showError("加载失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                loadingDialog.showError("加载失败");
            }
        });
    }


    /**
     * onLoadMore appends the next page. onRefresh restarts from page 1. Both wait 2000 ms, and
     * both finish the pull before the response arrives.
     */
    public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // currentPage is the next page to request, so it exceeds totalPages once the
                    // last page has been appended: with 3 pages, after page 3 parses currentPage
                    // is 4 and the warning shows.
                    if (currentPage > totalPages) {
                        loadingDialog.showWarning("没有更多数据了");
                    } else {
                        loadPage(currentPage);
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
                    currentPage = 1;
                    tasks = new ArrayList<TaskItem>();
                    pageTasks = new ArrayList<TaskItem>();
                    loadPage(currentPage);
                    pullToRefreshLayout.refreshFinished(0);

                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fargment_undeerway, null);

        initViews();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // currentPage is static and shared by every TaskFragment instance, so resetting it here
        // keeps the next view from starting at a later page.
        currentPage = 1;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs on each resume, including the first show after onCreateView, so returning from a
        // detail activity reloads the list from page 1 into a fresh tasks list.
        currentPage = 1;
        tasks = new ArrayList<TaskItem>();
        pageTasks = new ArrayList<TaskItem>();
        loadPage(currentPage);
        super.onResume();
    }

    /**
     * Called from onCreateView, before onResume's first load needs loadingDialog, tasks and
     * taskAdapter; the adapter starts empty and is attached to the list when page 1 parses.
     */
    private void initViews() {
        loadingDialog = new PromptDialog(getActivity());
        loadingDialog.getConfig().setCancelable(true)
                .setCornerRadius(3f)
                .setDuration(2000);
        tasks = new ArrayList<TaskItem>();
        pageTasks = new ArrayList<TaskItem>();
        taskAdapter = new WorkOrderIconAdapter();
        refreshListener = new PullRefreshListener();
        pullLayout = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
        pullLayout.setOnRefreshListener(refreshListener);
        taskListView = (ListView) rootView.findViewById(R.id.tasklistview);
    }
}
