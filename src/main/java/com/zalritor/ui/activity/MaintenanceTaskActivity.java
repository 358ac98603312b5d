/*
 * Runs one maintenance task on screen: it loads the task's site from the server and marks it on a
 * map, and follows the device location every 10 seconds, turning each fix into an address by
 * reverse geocoding. It lets the worker check in on the spot, take watermarked photos shown as
 * grid thumbnails, and submit the task. Photos flow through the static BitmapLoader state: the
 * camera result adds a path to pathCache, and a background loader turns each path at index
 * loadCount into a bitmap that the UI thread appends to bitmapCache. The watermark relies on
 * photoNote, which the note dialog sets before the camera starts, and on the latest fix and
 * address.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.FileUtils;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.PromptDialog;

public class MaintenanceTaskActivity extends Activity implements View.OnClickListener {

	private TextView signTimeView, signPlaceView;
	private GridView noScrollgridview;
	private RelativeLayout taskBackLayout;
	private Button commitButton;
	private EditText siteNameEdit, noteEditText;
	/**
	 * taskId comes from the "TaskId" intent extra; arriveTime stays null until the delayed
	 * check-in step finds a location fix, and it is sent as-is on submit.
	 */
	private String taskId, arriveTime;
	/**
	 * Path of the file the camera writes to, kept separately so onActivityResult can find it;
	 * restored from saved state when the activity is recreated.
	 */
	private String photoPath = "";
	private PromptDialog progressHelper;
	private CheckBox contactCheckBox, spotCheckBox;
	/**
	 * "1" when the contact box is ticked and "0" otherwise; sent as contactCums on submit.
	 */
	private String contactFlag = "0";
	private LinearLayout signLayout;
	/**
	 * Same file as photoPath; the watermarked image is written back over the camera's original
	 * here.
	 */
	public File photoFile; // 照片文件对象
	public Timer timer = null;

	private String actualSiteId, actualSiteName;

	private LocationClient client = null;
	private BDLocationListener myListener = new LocationReceiver();

	/**
	 * Copied from every fix and still 0 before the first one, which is how the check-in step
	 * detects that no location has arrived yet.
	 */
	public double arrivalLng, arrivalLat;
	private double longitude, latitude;
	private MapView mMapView = null;
	private Marker mMarker;
	private BaiduMap mBaiduMap;
	private LocationManager locationManager;
	/**
	 * Site coordinates from the task detail, or 0,0 when the server sends an empty longitude.
	 */
	private float markLon, markLat;
	private MyLocationData locData;
	private BitmapDescriptor myIcon;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	/**
	 * Latest reverse-geocoded address; before the first result it is null, so string concatenation
	 * draws and shows the text "null".
	 */
	private String address;
	/**
	 * Set by PhotoNoteDialog just before the camera starts, and drawn as the top line of the
	 * watermark.
	 */
	private String photoNote;

	/**
	 * Receives each fix from the location client, at the 10000 ms interval set in
	 * configureLocation.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			}

			// The check-in state only chooses between two log calls; the coordinates below are
			// stored either way.
			boolean isChecked = spotCheckBox.isChecked();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (!isChecked) {
				Log.d("", "");
			} else {
				Log.d("", "");
			}

			arrivalLat = latitude;
			arrivalLng = longitude;
			locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(0)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Feeds the fix to the map's own-location layer; FOLLOWING mode keeps the map centred
			// on the device as new fixes arrive.
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setMyLocationData(locData);
			myIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.mypation);
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.FOLLOWING, true, myIcon);
			mBaiduMap.setMyLocationConfigeration(config);

			Log.d("", "" + latitude + longitude);
			// 地理编码
			LatLng ptCenter = new LatLng(latitude, longitude);
			// Each fix starts a new reverse-geocode request; the answer comes back asynchronously
			// in the listener, which updates address and the sign-place text.
			GeoCoder mSearch = GeoCoder.newInstance();
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
			reverseGeoCodeOption.location(ptCenter);
			mSearch.reverseGeoCode(reverseGeoCodeOption);
			mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

						@Override
						public void onGetGeoCodeResult(GeoCodeResult result) {
						}

						@Override
						public void onGetReverseGeoCodeResult(
								ReverseGeoCodeResult result) {
							Log.d("", "");
							address = result.getAddress();
							signPlaceView
									.setText("" + address);
						}
					});
		}
	}

	// 定位
	private void configureLocation() {
		// Must run after client is created in initViews, since it writes the options straight into
		// client.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("");// 设置返回的定位结果坐标系
		// 10000 ms means a new fix, and so a new reverse-geocode request, about every 10 seconds
		// while the client runs.
		int span = 10000;
		option.setScanSpan(span);// 设置发起定位请求的间隔（毫秒）
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);// stop时杀死定位进程
		option.SetIgnoreCacheException(false);// 收集CRASH信息
		option.setEnableSimulateGps(false);// 过滤gps仿真结果
		client.setLocOption(option);
	}

	// 任务详情
	private void loadTaskDetail(String taskId) {
		// Posts taskId to the task-info endpoint; on code 1 it fills the site name and id used
		// later by submitTask and drops a marker at the site.
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		ApiClient.sendRequest(ApiConfig.taskInfoUrl, params, new HttpCallback() {
					@Override
					public void onStart() {
						progressHelper.showLoadingMessage("");
						super.onStart();
					}

					@Override
					public void onSuccess(String obj) {
						// A null or empty body is ignored, and a JSON parse failure is only
						// printed.
						if (obj != null && obj.length() != 0) {
							System.out.println("" + obj);
							progressHelper.showSuccess("");
							try {
								JSONObject jsonObject = new JSONObject(obj);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									String info = jsonObject.getString("info");
									// "info" holds a JSON object encoded as a string, so it is
									// parsed a second time.
									JSONObject obj2 = new JSONObject(info);
									actualSiteName = obj2.getString("suName");
									actualSiteId = obj2.getString("suCode");
									String lon = obj2.getString("longitude");
									String lat = obj2.getString("latitude");
									// Only longitude is tested: an empty one puts the marker at
									// 0,0; otherwise both strings are parsed, for example "116.4"
									// becomes 116.4f.
									if ("".equals(lon)) {
										markLon = 0;
										markLat = 0;
									} else {
										markLon = Float.parseFloat(lon);
										markLat = Float.parseFloat(lat);
									}
									siteNameEdit.setText(actualSiteName);

									// LatLng takes latitude first, then longitude.
									LatLng llA = new LatLng(markLat, markLon);
									MarkerOptions ooA = new MarkerOptions()
											.position(llA).icon(markerIcon);
									mMarker = (Marker) mBaiduMap
											.addOverlay(ooA);
								} else {
									progressHelper.showError("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						progressHelper.showError("");
					}
				});
	}

	private void initViews() {
		// Order matters here: the location client must exist before configureLocation and start,
		// and every view with a listener must be found before the listener is attached.
		Intent intent = getIntent();
		taskId = intent.getStringExtra("TaskId");
		loadTaskDetail(taskId);
		siteNameEdit = (EditText) findViewById(R.id.edopmodel);
		siteNameEdit.setFocusable(false);
		siteNameEdit.setFocusableInTouchMode(false);

		progressHelper = new PromptDialog(this);
		progressHelper.getConfig().setCancelable(true).setCornerRadius(3f).setDuration(2000);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		// If GPS is off, the user is offered the location settings screen. It uses request code 0,
		// the same code onActivityResult treats as a camera result, but that handler acts only on
		// RESULT_OK.
		if (!locationManager.isProviderEnabled("gps")) {
			AlertDialog.Builder m_builder = new AlertDialog.Builder(
					MaintenanceTaskActivity.this);
			m_builder.setTitle("");
			m_builder.setMessage("");
			m_builder.setCancelable(false);
			m_builder.setPositiveButton("",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent settings = new Intent(
									"android.settings.LOCATION_SOURCE_SETTINGS");
							MaintenanceTaskActivity.this.startActivityForResult(
									settings, 0);
						}
					});

			m_builder.setNegativeButton("",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			m_builder.show();
		}
		// 定位点
		client = new LocationClient(getApplicationContext());
		client.registerLocationListener(myListener);

		// 定位地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Opens the map at zoom level 15.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		configureLocation();
		client.start();

		noteEditText = (EditText) findViewById(R.id.info_editText);
		taskBackLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		taskBackLayout.setOnClickListener(this);
		commitButton = (Button) findViewById(R.id.commit_task);
		commitButton.setOnClickListener(this);

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Starts the background thumbnail loader before the grid is attached, so thumbnails
		// already listed in pathCache appear once loaded.
		photoAdapter = new GridAdapter(this);
		photoAdapter.refresh();
		noScrollgridview.setAdapter(photoAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell (index equal to bitmapCache.size()) is the add button and opens
				// the camera popup; any other cell opens PhotoActivity with that index.
				if (position == BitmapLoader.bitmapCache.size()) {
					new PhotoPopupWindow(MaintenanceTaskActivity.this,
							noScrollgridview);
				} else {
					Intent intent = new Intent(MaintenanceTaskActivity.this,
							PhotoActivity.class);
					intent.putExtra("", position);
					MaintenanceTaskActivity.this.startActivity(intent);
				}
			}
		});

		contactCheckBox = (CheckBox) findViewById(R.id.whether_contact);
		spotCheckBox = (CheckBox) findViewById(R.id.spot_check_in);

		contactCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Keeps contactFlag in step with the box; calling setChecked with the
						// value the box already has does not fire this listener again.
						if (isChecked) {
							contactCheckBox.setChecked(true);
							contactFlag = "1";
						} else {
							contactCheckBox.setChecked(false);
							contactFlag = "0";
						}
					}
				});

		// The check-in box goes through the activity's onClick, not a change listener, so the
		// dialogs see the state after the click has toggled it.
		spotCheckBox.setOnClickListener(this);
		signLayout = (LinearLayout) findViewById(R.id.sign_lineyout);
		signTimeView = (TextView) findViewById(R.id.sign_time);
		signPlaceView = (TextView) findViewById(R.id.sign_place);
	}

	// -----------------------------------------------
	// ----------GridView的适配器------------------------
	// -----------------------------------------------
	private GridAdapter photoAdapter;
	// refresh() can start a second loader while one runs; they take turns over loadCount.
	private static final Object thumbnailLoadLock = new Object();

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		/**
		 * Created on the UI thread, so loader messages are handled there. What 2 appends the
		 * bitmap in msg.obj to bitmapCache and redraws; what 1 only redraws.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					photoAdapter.notifyDataSetChanged();
					break;
				case 2:
					BitmapLoader.bitmapCache.add((Bitmap) msg.obj);
					photoAdapter.notifyDataSetChanged();
					break;

				}
				super.handleMessage(msg);
			}
		};

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// One extra cell for the add button, so an empty cache still shows one cell.
			return BitmapLoader.bitmapCache.size() + 1; // 返回真实数据加一
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Walks pathCache from index loadCount on a background thread, one path per pass. Each
		 * bitmap is posted to the UI thread, a copy is saved, and loadCount moves on; an
		 * IOException skips that path. When loadCount reaches pathCache.size() a final redraw is
		 * posted and the thread ends.
		 */
		public void loadThumbnails() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (thumbnailLoadLock) {
					while (true) {
						if (BitmapLoader.loadCount != BitmapLoader.pathCache
								.size()) {
							try {
								String thumbPath = BitmapLoader.pathCache
										.get(BitmapLoader.loadCount);
								System.out.println(thumbPath);
								Bitmap bitmap = BitmapLoader
										.loadScaledBitmap(thumbPath);
								handler.sendMessage(handler.obtainMessage(2, bitmap));
								// The saved copy is named after the file name without folder or
								// extension; for example ".../TaskPicture/7/abc.jpg" gives "abc".
								String name = thumbPath.substring(
										thumbPath.lastIndexOf("/") + 1,
										thumbPath.lastIndexOf("."));
								FileUtils.saveBitmap(bitmap, "" + name);
								// Advanced only after the bitmap is sent, so bitmapCache fills
								// asynchronously and can lag behind pathCache.
								BitmapLoader.loadCount++;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								BitmapLoader.loadCount++;
							}
						} else {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						}
					}
					}
				}
			}).start();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell is hidden once 20 bitmaps exist, matching the 20-path limit in
			// onActivityResult.
			if (position == BitmapLoader.bitmapCache.size()) {
				holder.image
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.icon_addpic_unfocused));
				if (position == 20) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(BitmapLoader.bitmapCache
						.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		public void refresh() {
			loadThumbnails();
		}
	}

	// -----------------------------------------------
	// -----拍照和相册的Popupwindow--------------------
	// -----------------------------------------------
	public class PhotoPopupWindow extends PopupWindow {

		/**
		 * The constructor shows the popup at once at the bottom of parent, filling the screen; the
		 * background drawable lets outside touches and the back key dismiss it.
		 */
		@SuppressWarnings("deprecation")
		public PhotoPopupWindow(final Context context, View parent) {
			View view = View.inflate(context, R.layout.item_popupwindows,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// The camera button first asks for a photo note; the dialog, not this listener, starts
			// the camera.
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					new PhotoNoteDialog(MaintenanceTaskActivity.this).show();
					dismiss();
				}
			});

			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			// Cancel only closes the popup.
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	// 调用系统相机拍照
	public void takePhoto() {
		// Saves the photo under TaskPicture/<taskId>/ on external storage when it is mounted,
		// otherwise under the system root directory. The file name is the formatted current time
		// plus ".jpg", and photoPath records it for onActivityResult.
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sb = new StringBuffer();
		if (isExternalStorageMounted()) {
			sb.append(Environment.getExternalStorageDirectory()
					+ "/TaskPicture/" + taskId + "/");
		} else {
			sb.append(Environment.getRootDirectory().getPath()
					+ "/TaskPicture/" + taskId + "/");
		}
		File file = new File(sb.toString());
		if (!file.exists()) {
			file.mkdirs();
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("");
		photoFile = new File(file, format.format(date) + ".jpg");
		photoPath = photoFile.getPath();
		Uri uri = Uri.fromFile(photoFile);
		it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 0 is the one onActivityResult treats as a camera result.
		startActivityForResult(it, 0);
	}

	// 调用系统相机回调，添加水印
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request code 0, and only while fewer than 20 paths are stored; a photo
		// taken past that limit is left on disk but never added.
		int CAMERA_RESULT = 0;
		if (requestCode == CAMERA_RESULT
				&& BitmapLoader.pathCache.size() < 20) {
			if (resultCode == Activity.RESULT_OK) {
				// Decodes the full-size photo, draws the watermark, and writes it as quality-100
				// JPEG over the same file before adding its path.
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
				Bitmap xBitmap = addWatermark(bitmap);
				FileOutputStream out;
				try {
					out = new FileOutputStream(photoFile);
					xBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapLoader.pathCache.add(photoPath);
				// Restarts the loader so the new path, at index loadCount, gets a thumbnail.
				photoAdapter.refresh();
			}
		}
	}

	// 添加水印
	private Bitmap addWatermark(Bitmap src) {
		// Copies src into a new ARGB_8888 bitmap of the same size and draws four red 100 px text
		// lines, 130 px apart, measured up from the bottom edge at x = 25.
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);

		canvas.drawBitmap(src, 0, 0, null);
		Paint paint = new Paint();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = System.currentTimeMillis();
		String dateStr = format.format(new Date(time));
		paint.setColor(Color.RED);
		paint.setTextSize(100);
		// For a 3000 px high image the baselines are: note at 2585, date at 2715, coordinates at
		// 2845 and address at 2975.
		canvas.drawText("" + longitude + "" + latitude, 25, h - 155,
				paint);
		canvas.drawText(dateStr, 25, h - 285, paint);
		canvas.drawText("" + address, 25, h - 25, paint);
		canvas.drawText(photoNote, 25, h - 415, paint);
		canvas.save();
		canvas.restore();
		return newb;
	}

	// 拍照照片的备注
	public class PhotoNoteDialog extends Dialog {
		Context context;

		public PhotoNoteDialog(Context ctx) {
			super(ctx);
			context = ctx;
		}

		private TextView resubmitButton;
		private EditText noteEdit;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.photodialog);

			noteEdit = (EditText) findViewById(R.id.photo_notes);
			resubmitButton = (TextView) findViewById(R.id.resubmit);
			resubmitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoNote = noteEdit.getText().toString().trim();
					if (photoNote.equals("") || photoNote == null) {
						Toast.makeText(MaintenanceTaskActivity.this,
								"", Toast.LENGTH_SHORT).show();
					} else {
						PhotoNoteDialog.this.dismiss();
						takePhoto();
					}
				}
			});
		}
	}

	// 判断SD卡是否可用
	public static boolean isExternalStorageMounted() {
		// True only for the MEDIA_MOUNTED state; read-only or missing storage counts as
		// unavailable.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_ac_back:
			this.finish();
			break;
		// Ticking the box asks for confirmation, then waits 2000 ms before testing arrivalLat.
		// Still 0 means no fix has arrived, so an error is shown; otherwise the sign block appears
		// with the current time as arriveTime.
		case R.id.spot_check_in:
			boolean selected = spotCheckBox.isChecked();
			if (selected) {
				AlertDialog.Builder m_builder = new AlertDialog.Builder(
						MaintenanceTaskActivity.this);
				m_builder.setTitle("");
				m_builder.setMessage("");
				m_builder.setCancelable(false);
				m_builder.setPositiveButton("",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressHelper.showLoadingMessage("");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (arrivalLat == 0) {
											progressHelper.showError("");
											signLayout.setVisibility(View.GONE);
										} else {
											signLayout.setVisibility(View.VISIBLE);
											progressHelper.showSuccess("");
											SimpleDateFormat format = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											long time = System
													.currentTimeMillis();
											arriveTime = format
													.format(new Date(time));
											signTimeView.setText("" + arriveTime);
										}

									}
								}, 2000);
							}
						});
				m_builder.setNegativeButton("",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining rolls the box back to unticked and hides the sign
								// block.
								spotCheckBox.setChecked(false);
								signLayout.setVisibility(View.GONE);

							}
						});
				m_builder.show();
			} else {
				// Unticking also asks for confirmation: yes hides the sign block, and no ticks the
				// box again.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("")
						.setMessage("")
						.setPositiveButton("",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										signLayout.setVisibility(View.GONE);
									}
								})
						.setNegativeButton("",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										spotCheckBox.setChecked(true);
									}
								}).show();
			}
			break;
		case R.id.commit_task:
			submitTask();
			break;
		default:
			break;
		}
	}

	// 提交任务
	public void submitTask() {
		// Checks run in order: the spot check-in box is ticked, the note is not empty, and at
		// least one photo path exists. Only then is the task form posted; the photo files
		// themselves are not among these params.
		try {
			boolean selected = spotCheckBox.isChecked();
			if (!selected) {
				progressHelper.showWarning("");
			} else {
				if (!noteEditText.getText().toString().trim().equals("")
						&& !(noteEditText.getText().toString().trim() == null)) {
					if (BitmapLoader.pathCache.size() == 0) {
						progressHelper.showWarning("");
					} else {
						RequestParams params = new RequestParams();
						String memberId = PrefsUtils.getString(this, "memberid");
						// Coordinates are sent as strings and are "0.0" if no fix ever arrived;
						// arriveTime may be null if the check-in step failed.
						params.put("isSave", "0");
						params.put("arrivalLng", "" + arrivalLng);
						params.put("arrivalLat", "" + arrivalLat);
						params.put("arriveTime", arriveTime);
						params.put("taskId", "" + taskId);
						params.put("note", noteEditText.getText().toString().trim());
						params.put("actualSiteName", actualSiteName);
						params.put("actualSiteId", actualSiteId);
						params.put("contactCums", "" + contactFlag);
						params.put("memberId", memberId);
						ApiClient.sendRequest(ApiConfig.modifyTaskUrl, params,
								new HttpCallback() {

									@Override
									public void onStart() {
										Log.d("", ApiConfig.modifyTaskUrl);
										progressHelper.showLoadingMessage("");
										super.onStart();
									}

									@Override
									public void onSuccess(String obj) {
										if (obj != null
												&& obj.length() != 0) {
											System.out.println("" + obj);
											try {
												JSONObject json = new JSONObject(
														obj);
												int code = json.getInt("code");
												// On code 1, success is shown after a 2000 ms delay
												// and the activity closes.
												if (code == 1) {
													new Handler()
															.postDelayed(
																	new Runnable() {
																		@Override
																		public void run() {
																			progressHelper
																					.showSuccess("");
																			MaintenanceTaskActivity.this.finish();
																		}
																	}, 2000);
												} else {
													progressHelper.showError("");
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onFailure(Throwable error) {
										progressHelper.showError("");
									}
								});
					}
				} else {
					progressHelper.showWarning("");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target and note so that a camera result after recreation can still
		// find the file and draw the watermark.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath", "");
			photoFile = new File(photoPath);
			photoNote = savedInstanceState.getString("photoNote");
		}
		setContentView(R.layout.maintenance_task_activity);
		initViews();
		// Applies the location options to the client again, after initViews has already set and
		// started it.
		configureLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the two values that the camera round trip needs across recreation.
		outState.putString("photoPath", photoPath);
		outState.putString("photoNote", photoNote);
	}

	@Override
	protected void onDestroy() {
		// 释放定位资源
		if (client.isStarted()) {
			client.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Re-runs the loader when returning to the activity, so paths beyond loadCount get
		// thumbnails; with none pending it only posts a redraw.
		photoAdapter.refresh();
		super.onRestart();
	}

}
