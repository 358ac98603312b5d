/*
 * Lists FSU configuration templates page by page, and lets the user apply one to the current FSU
 * or hand it back to the calling activity. onResume resets paging and calls loadList; each
 * successful page is appended and a scroll listener is set that loads the next page once the list
 * rests at the bottom. itemHandler handles row actions: 111111 posts the template type to the
 * server through uploadConfig, and 222222 returns the type and fsuId as result 1233. On upload
 * success uploadHandler shows a ConfigFolderDialog and downloads the FSU's database into
 * "config.db" under a per-FSU directory.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CommonTaskAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.lock.StorageDirectories;
import app.dialog.PromptDialog;
import com.loopj.android.http.RequestParams;
import app.model.TaskItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置参数列表Fragment
 */
public class FsuConfigFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private ListView listView;
	private List<TaskItem> items;
	private List<TaskItem> newItems;
	private CommonTaskAdapter adapter;
	/**
	 * Static, so every instance shares it; onResume sets it back to 1.
	 */
	private static int currentPage = 1;
	private PromptDialog messageHelper;
	private int totalPages;
	private ConfigFolderDialog progressDialog;
	/**
	 * Keeps a second scroll-triggered request from starting while one is in flight; it is set
	 * false before the request and true when a response or failure arrives.
	 */
	private boolean canLoadMore = true;
	private int mode = 1;
	private TextView emptyView;
	private String fsuId;
	/**
	 * Written by onScroll and read by onScrollStateChanged, so the next page loads only when the
	 * last row is visible.
	 */
	private boolean atBottom;
	private int fsuType;
	/**
	 * Static so the static downloadFile can reach it; downloadConfig must assign it before any
	 * download starts.
	 */
	private static ConfigStorage configStorage;

	private Handler itemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 111111: {
					int index = bundle.getInt("selIndex");
					// taskDetail holds the template's type, filled from "FSuType" when the list is
					// parsed.
					String fsuType = items.get(index).getTaskDetail();
					uploadConfig(fsuType);
				}
					break;

				case 222222: {
					int index = bundle.getInt("selIndex");
					String fsuType = items.get(index).getTaskDetail();
					Intent intent = new Intent();
					intent.putExtra("myfsuType",fsuType);
					intent.putExtra("fsuId",fsuId);
					// Hands the chosen type and the current fsuId back to the caller with result
					// code 1233, then closes the activity.
					getActivity().setResult(1233,intent);
					getActivity().finish();
				}
					break;
			}
		}
	};

	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 789 opens TinyPowerInitActivity with this FSU's id and type and hasConfig set to
				// 1.
				case 789: {
					Intent intent = new Intent(getActivity(), TinyPowerInitActivity.class);
					intent.putExtra("fsuid",fsuId);
					intent.putExtra("fsuType",fsuType);
					intent.putExtra("hasConfig",1);
					startActivity(intent);
					break;
				}

				// 96969 is posted by uploadConfig when the server answers with code 1.
				case 96969: {
					messageHelper.dismiss();
					progressDialog = new ConfigFolderDialog(getActivity(), uploadHandler, 2);
					progressDialog.show();
					// downloadFile starts its own thread too, so this thread ends as soon as it
					// has set up storage and started the download.
					new Thread() {
						@Override
						public void run() {
							downloadConfig();
						}
					}.start();
					break;
				}
			}
		}
	};

	private void loadList(int page) {
		Log.d("qs", "" + page);
		newItems = new ArrayList<TaskItem>();
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("rows", "10");
		ApiClient.sendRequest(ApiConfig.pageFsuTempletUrl, params, new HttpCallback() {
			@Override
			public void onStart() {
				messageHelper.showLoadingMessage("加载中......");
				super.onStart();
			}

			@Override
			public void onFailure(Throwable e) {
				canLoadMore = true;
				messageHelper.showError("加载失败");
			}

			@Override
			public void onSuccess(String t) {
				if (t != null && t.length() != 0) {
					System.out.println("数据请求成功" + t);
					// The success message is shown before parsing, so it appears even if parsing
					// then fails.
					messageHelper.showSuccess("加载成功!");
					listView = (ListView) rootView.findViewById(R.id.listview);

					try {
						JSONObject jsonObject = new JSONObject(t);
						int code = jsonObject.getInt("code");
						int total = Integer.parseInt(jsonObject.getString("total"));
						String info = jsonObject.getString("info");
						JSONArray jsonArray = new JSONArray(info);
						for (int i = 0; i < jsonArray.length(); i++) {
							TaskItem item = new TaskItem();
							JSONObject jObject = (JSONObject) jsonArray.get(i);
							String fsuName = jObject.getString("fsuName");
							String fsuType = jObject.getString("FSuType");
							String beginRunTime = jObject.getString("beginRunTime");
							item.setTaskName(fsuName);
							item.setTaskDetail(fsuType);
							item.setRequiredEndTime(beginRunTime);
							newItems.add(item);
						}
						// Visibility follows the size of this page alone, not the size of the
						// accumulated items list.
						if (newItems.size() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
						// Ceiling division by the 10-row page size: a total of 21 gives 3 pages.
						if (total % 10 == 0) {
							totalPages = total / 10;
							Log.d("===ALLAGE===", totalPages + " ");
						} else {
							totalPages = (total / 10) + 1;
							Log.d("===ALLAGE===", totalPages + " ");
						}
						listView = (ListView) rootView.findViewById(R.id.listview);
						// Pages are only appended here; the list is emptied by onResume replacing
						// items with a new list.
						items.addAll(newItems);
						adapter.init(getActivity(), items, itemHandler, mode);
						if (currentPage == 1) {
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						currentPage++;
					} catch (JSONException e) {
						e.printStackTrace();
						messageHelper.showError("加载失败");
					}
					// the finished page allows the next scroll to load again
					canLoadMore = true;
						// A fresh listener is set after every response, replacing the previous
						// one.
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// Loads only when the list is at the bottom, scrolling has
								// stopped, pages remain and no load is in flight. With totalPages
								// 5 and currentPage 2 the toast reports 2 loaded and 3 remaining,
								// because currentPage advances only when the reply arrives.
								if(atBottom&&scrollState == SCROLL_STATE_IDLE && currentPage <= totalPages && canLoadMore) {
									canLoadMore = false;
									loadList(currentPage);

									int surplus = totalPages - currentPage;
									String msg = "已加载" + currentPage + "页，还有" + surplus + "页可以加载！";
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								} else if(currentPage>totalPages){
									Toast.makeText(getActivity(), "没有更多可加载了！", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								// True when the last row is visible; an empty list also counts,
								// since 0 + 0 equals 0.
								if (firstVisibleItem + visibleItemCount == totalItemCount ){
									atBottom = true ;
								}else {
									atBottom = false;
								}
							}
						});

				}
			}
		});
	}

	private void uploadConfig(final String fsuType) {
		try {
			RequestParams params = new RequestParams();
			params.put("fsuId",fsuId);
			params.put("fsuType",fsuType);
			params.put("fsuIp","");
			ApiClient.sendRequest(ApiConfig.addFsuByTypeUrl, params, new HttpCallback() {
				@Override
				public void onStart() {
					messageHelper.showLoadingMessage("正在上传配置...");
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
						if (t != null && t.length() != 0) {
							System.out.println("数据请求成功" + t);
							try {
								JSONObject json = new JSONObject(t);
								int code = json.getInt("code");
								// Only code 1 counts as success and starts the download through
								// uploadHandler; any other code, or a body that fails to parse,
								// shows an error.
								if (code == 1) {
									uploadHandler.sendEmptyMessage(96969);
								} else {
									messageHelper.showError("上传失败！");
								}
							} catch (Exception e) {
								e.printStackTrace();
								messageHelper.showError("上传失败！");
							}
						}
				}

				@Override
				public void onFailure(Throwable e) {
					messageHelper.showError("上传失败！");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches url on a background thread with 5-second connect and read timeouts, and writes the
	 * body only on HTTP 200. The file goes into the directory of the current static configStorage.
	 */
	public static void downloadFile(final String url, final String fileName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setReadTimeout(5000);
						conn.setConnectTimeout(5000);
						conn.setRequestProperty("Charset", "UTF-8");
						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							FileOutputStream fos = null;
							try {
								if (is != null) {
									fos = new FileOutputStream(configStorage.fileFor(fileName));
									byte[] buf = new byte[1024];
									int len = -1;
									// Copies in 1024-byte chunks until read returns -1 at end of
									// stream.
									while ((len = is.read(buf)) != -1) {
										fos.write(buf, 0, len);
									}
								}
								if (fos != null) {
									fos.flush();
								}
							} finally {
								if (fos != null) {
									fos.close();
								}
								if (is != null) {
									is.close();
								}
							}
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void downloadConfig() {
		try {
			// Creating the storage first makes sure the per-FSU directory exists before the file
			// is opened.
			configStorage = new ConfigStorage();
			final String url = ApiConfig.downloadFsuDbUrl + fsuId;
			downloadFile(url, "config.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		messageHelper = new PromptDialog(getActivity());
		messageHelper.getConfig().setCancelable(true).setCornerRadius(3).setDuration(2000);
		emptyView = (TextView) rootView.findViewById(R.id.txt_nochat);
		adapter = new CommonTaskAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}

		super.onClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.commonconfiguerfragment, null);
		initViews();
		Intent intent = getActivity().getIntent();
		// fsuId and fsuType must be read here, before onResume, because the list, upload and
		// download steps all use them.
		fsuId = intent.getStringExtra("fsuid");
		fsuType = intent.getExtras().getInt("fsuType");
		return rootView;
	}

	/**
	 * Inner class that reads the outer fragment's fsuId, so its path is
	 * storageRoot/FsuConfig/<fsuId>; the directory is created if missing.
	 */
	public class ConfigStorage {
		String path;

		public ConfigStorage() {
			path = StorageDirectories.storageRoot + "/FsuConfig/" + fsuId;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		public File fileFor(String filename) {
			return new File(path, filename);
		}
	}

	@Override
	public void onResume() {
		// Each resume starts from a fresh list and page 1, so returning to the screen reloads
		// instead of appending.
		currentPage = 1;
		items = new ArrayList<TaskItem>();
		newItems = new ArrayList<TaskItem>();
		loadList(currentPage);
		super.onResume();
	}

}
