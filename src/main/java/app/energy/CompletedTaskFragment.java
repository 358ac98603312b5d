/*
 * Lists completed tasks for the member id stored in preferences, ten rows per page, with pull-down
 * to reload and pull-up to append. onResume and both pull actions call loadPage with the static
 * currentPage. The success callback parses the JSON, recomputes totalPages, clears the list when
 * on page 1, appends the new rows and advances currentPage. Adapter rows report back through
 * handler messages that carry "selIndex", which opens a task, shows TaskItemsDialog or asks to
 * confirm a delete.
 */
package app.energy;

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

import app.adapter.WorkOrderAdapter2;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import com.loopj.android.http.RequestParams;
import app.model.TaskItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedTaskFragment extends BaseFragment   {
	/**
	 * Static, so every instance shares it; onResume, onRefresh and onDestroyView set it back to 1.
	 */
	private static int currentPage = 1;
	private TaskItemsDialog taskDialog;
	private ListView listView;
	private PullToRefreshLayout refreshLayout;
	private WorkOrderAdapter2 adapter;
	private List<TaskItem> tasks;
	private View rootView;
	private int totalPages;
	/**
	 * Receives row actions from WorkOrderAdapter2 and TaskItemsDialog; "selIndex" is a position in
	 * tasks, so tasks must still hold that row when the message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 111111: {// 任务详情
					int index = bundle.getInt("selIndex");
					String taskId = tasks.get(index).getTaskId();
					// A task whose type equals ApiConfig.appVersion opens
					// NetworkApplicatioActivity; any other type opens MaintenanceTaskActivity;
					// both pass the id as "TaskId".
					if(tasks.get(index).getTaskType().equals(ApiConfig.appVersion)) {
						Intent intent = new Intent(getActivity(), NetworkApplicatioActivity.class);
						intent.putExtra("TaskId", taskId);
						startActivity(intent);
					}else {
						Intent intent = new Intent(getActivity(), MaintenanceTaskActivity.class);
						intent.putExtra("TaskId", taskId);
						startActivity(intent);
					}
				}
					break;

				case 222222: {
					int index = bundle.getInt("selIndex");
					// This handler is passed on so the dialog can post its own actions back here.
					taskDialog = new TaskItemsDialog(getActivity(),null,null,null,null,null,null, null,null, index, handler);
					taskDialog.show();

				}
					break;

				case 333333: {
					int index = bundle.getInt("selIndex");
				}
					break;

				case 444444: {// 删除任务
					// Asks for confirmation before a delete; the cancel button only dismisses the
					// dialog.
					DialogUtils.DialogBuilder builer = new DialogUtils.DialogBuilder(getActivity());
					builer.setMessage("确定删除任务工单吗?");
					builer.setTitle("任务删除");
					builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							int sel = bundle.getInt("selIndex");

						}
					});
					builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

					Dialog deleteDialog = builer.create();
					deleteDialog.show();

				}
					break;

			}

		}
	};
	private PromptDialog messageHelper;
	private List<TaskItem> newTasks;
	private PullRefreshListener refreshListener;

	/**
	 * page is final so the callback can compare it with currentPage when the response arrives.
	 */
	private void loadPage(final int page) {
		Log.d("qs",""+page);
		newTasks = new ArrayList<TaskItem>();
		RequestParams params = new RequestParams();
		params.put("page",""+page);
		// The page size of 10 must match the divisor used for totalPages below.
		params.put("rows","10");
		params.put("memberId",PrefsUtils.getString(getActivity(),"memberid"));
		params.put("state","3");
		ApiClient.sendRequest(ApiConfig.pageTaskUrl, params, new HttpCallback() {
			@Override
			public void onStart() {
				Log.d("qs",ApiConfig.pageTaskUrl);
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t) {
				messageHelper.showError("加载失败");
			}

			@Override
			public void onSuccess(String t) {
				// Drops a response whose page is no longer current; if a refresh sets currentPage
				// back to 1 while page 2 is in flight, the page 2 reply is ignored.
				if (page != currentPage) {
					return;
				}
				//成功
				if (t != null && t.length() != 0) {
					System.out.println("数据请求成功" + t);
					try {
						JSONObject jsonObject = new JSONObject(t);
						int code = jsonObject.getInt("code");
						String str= jsonObject.getString("info");
						int total = Integer.parseInt(jsonObject.getString("total"));
						// "info" holds the rows as a JSON string, so it is parsed a second time
						// into an array.
						JSONArray jsonArray = new JSONArray(str);
						for (int i = 0; i < jsonArray.length(); i++) {
							TaskItem item =new TaskItem();
							JSONObject jObject = (JSONObject) jsonArray.get(i);
							String taskName = jObject.getString("taskName");
							String taskId = jObject.getString("taskId");
							String requiredTime = jObject.getString("requiredEndTime");
							String taskDetail = jObject.getString("taskDetail");
							String taskType=jObject.getString("taskTypeKey");
							item.setTaskId(taskId);
							item.setTaskName(taskName);
							item.setRequiredEndTime(requiredTime);
							item.setTaskDetail(taskDetail);
							item.setTaskType(taskType);
							newTasks.add(item);
						}
						//判断总页数
						if (total % 10 == 0) {
							totalPages = total / 10;
							Log.d("===ALLAGE===", totalPages + " ");
						} else {
							totalPages = (total / 10) + 1;
							Log.d("===ALLAGE===", totalPages + " ");
						}
						listView = (ListView) rootView.findViewById(R.id.tasklistview);
						// Page 1 replaces the list contents; later pages append to them.
						if (currentPage == 1) {
							tasks.clear();
						}
						tasks.addAll(newTasks);
						// The adapter is re-initialized with the same list each time, but
						// setAdapter runs only for page 1; later pages only notify.
						adapter.init(getActivity(), tasks, handler);
						if (currentPage == 1){
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						// Advances only after a parsed page, so the next load-more asks for the
						// following page.
						currentPage++;
					} catch (JSONException e) {
						e.printStackTrace();
						messageHelper.showError("加载失败");
					}
				}
			}
		});
}

	private void initViews() {
		messageHelper = new PromptDialog(getActivity());
		messageHelper.getConfig().setCancelable(true).setCornerRadius(3).setDuration(2000);
		// No request is sent here; the first load comes from onResume.
		tasks = new ArrayList<TaskItem>();
		newTasks = new ArrayList<TaskItem>();
		adapter = new WorkOrderAdapter2();
		refreshListener = new PullRefreshListener();
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(refreshListener);
		listView = (ListView) rootView.findViewById(R.id.tasklistview);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fargment_complement, null);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		currentPage=1;
		super.onDestroyView();
	}

	/**
	 * Pulling up appends the next page; pulling down clears the list and restarts from page 1.
	 * Both act after a 2000 ms delay and end the refresh animation once the request is sent, not
	 * when it returns.
	 */
	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Past the last page it warns instead of loading. With a total of 25 there are
					// 3 pages; after three loads currentPage is 4, which is greater than 3.
					if (currentPage>totalPages){
						messageHelper.showWarning("没有更多数据了");

					}else {
						loadPage(currentPage);
					}

					pullToRefreshLayout.refreshFinished(0);
				}
			};
			handler.sendEmptyMessageDelayed(0,2000);
		}

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Restarting at page 1 makes the success callback clear tasks before adding
					// the fresh rows.
					currentPage=1;
					newTasks = new ArrayList<TaskItem>();
					loadPage(currentPage);
					pullToRefreshLayout.refreshFinished(0);
				}
			};
			handler.sendEmptyMessageDelayed(0,2000);
		}
	}

	@Override
	public void onResume() {
		// Every resume, including the first, reloads from page 1.
		currentPage=1;
		newTasks = new ArrayList<TaskItem>();
		loadPage(currentPage);
		super.onResume();
	}
}
