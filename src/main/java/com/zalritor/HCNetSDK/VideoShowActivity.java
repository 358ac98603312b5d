/*
 * Shows a live video stream from a networked recorder or camera on a SurfaceView and sends pan,
 * tilt, zoom, focus, iris, light and preset commands to it through HCNetSDK. onCreate initialises
 * the SDK, wires the views and copies the login details from the launching Intent into the active
 * camera. onResume logs in when no session exists and, a second later on a Timer thread, starts
 * the preview. The int handles loginId and playId carry state across lifecycle calls, with -1
 * meaning none: onPause stops the preview, onDestroy logs out. Button presses and pinch gestures
 * send a start command and later a stop command, using the login's user ID and deviceChannel().
 */
package com.zalritor.HCNetSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.RealPlayCallBack;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ActivityStack;
import com.zalritor.ui.utils.PopupMenu;
import com.zalritor.ui.utils.TextIconItem;

import java.util.Timer;
import java.util.TimerTask;

import app.model.PopupMenuItem;

/**
 * Holds one login session and at most one preview at a time. Every SDK call here goes through the
 * HCNetSDK singleton.
 */
public class VideoShowActivity extends Activity {
	/**
	 * 显示界面
	 */
	/*** 视频显示 ***/
	SurfaceView playWindow;

	private TextView titleText;
	private ImageView backButton;

	private CheckBox camerasCheckBox; // 摄像头选择按钮
	private PopupMenu cameraPopup;
	/**
	 * Camera whose address, credentials, channel and login user ID every login, preview and
	 * control call reads; onCreate points it at loginInfo.
	 */
	private PopupMenuItem activeCamera = null;
	/**
	 * Filled from the launching Intent's extras in onCreate; it is the camera that is logged in
	 * and viewed.
	 */
	private PopupMenuItem loginInfo = null;
	private PopupMenuItem cameraSlot3 = null;
	private PopupMenuItem cameraSlot4 = null;
	private PopupMenuItem cameraSlot5 = null;
	private PopupMenuItem cameraSlot6 = null;
	/**
	 * The control handlers compare activeCamera with this field by reference; when they match, a
	 * handler only writes a log line and sends no command.
	 */
	private PopupMenuItem dahuaCamera = null;

	private RelativeLayout survellianceLayout;

	private ImageView cameraCaptureButton; // 录像按钮
	private RelativeLayout firstPresetLayout;
	private RelativeLayout secondPresetLayout;
	private RelativeLayout thirdPresetLayout;
	private RelativeLayout fourthPresetLayout;
	private TextView zoomAddText; // 放大
	private TextView focusAddText; // 聚焦
	private TextView irisAddText; // 光圈
	private TextView zoomMinusText; // 缩小
	private TextView focusMinusText; // 焦距
	private TextView irisMinusText; // 光圈
	private ImageView leftButton; // 左
	private ImageView upButton; // 上
	private ImageView rightButton; // 右
	private ImageView downButton; // 下
	private TextView speedText;
	private ImageView lightButton; // 灯光按钮
	private ImageView playbackButton; // 回放按钮

	/**
	 * Local record of the last light command sent. It starts false, so the first tap sends the
	 * form logged as LIGHT_PWRON start.
	 */
	private Boolean lightOn = false;

	/**
	 * Replaced on each login; the SDK fills it, and loginDevice reads the channel ranges from it.
	 */
	private NET_DVR_DEVICEINFO_V30 deviceInfo = null; // 设备信息
	/**
	 * -1 until a login succeeds. ensureLoggedIn logs in only while this is negative, and onDestroy
	 * logs out only while it is not.
	 */
	private int loginId = -1; // 用户ID
	/**
	 * Sign decides what togglePreview does: a negative value starts a preview, any other value
	 * stops the running one.
	 */
	private int playId = -1; // 预览句柄
	/**
	 * While this is 0 or more, togglePreview and startPreview refuse to start a preview.
	 */
	private int playbackId = -1; // 回放句柄
	private int reservedId = -1;
	/**
	 * First channel number reported by the device. The default 1 makes deviceChannel() equal the
	 * camera's own channel until a login sets it.
	 */
	private int startChannel = 1; // 起始通道号
	private int channelNum = 0; // 通道数

	private final String logTag = "DemoActivity";

	private boolean unusedFlagL = false;
	private boolean unusedFlagM = false;
	private boolean unusedFlagN = false;

	/**
	 * When false, togglePreview neither starts nor stops anything.
	 */
	private boolean previewEnabled = true; // flag to enable start preview
	private boolean unusedFlagP = false;
	private boolean unusedFlagQ = false;

	/**
	 * Passed to the SDK as the render target of the preview.
	 */
	private SurfaceHolder surfaceHolder;

	private ScaleGestureDetector scaleDetector = null;
	private int defaultSpeedValue = 20;
	private int unusedIndex = -1;

	byte speedLevel = 5;

	PlaceholderState stateHolder = new PlaceholderState();
	private PtzControlListener controlListener; // 云台控制监听器

	/**
	 * Non-null from onResume until onPause. This keeps a second onResume without a pause in
	 * between from scheduling another preview start.
	 */
	public Timer resumeTimer = null;

	private long lastTapTime = 0;
	private long lastSendTime = 0;

	/**
	 * Created while the activity is constructed, so it runs on that thread. Only message code 1 is
	 * handled: its "msginfo" string is written to speedText, and other codes are ignored.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
				case 1:
					String msgString = b.getString("msginfo");
					speedText.setText(msgString);
					break;
			}
		}
	};

	/**
	 * Passed as the callback when the preview starts; it ignores the stream data.
	 */
	private RealPlayCallBack realPlayCallback = new RealPlayCallBack() {
    // 预览回调
		public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {}
	};

	/**
	 * Set when a pinch begins and cleared once a zoom start has been sent, so each pinch sends at
	 * most one start.
	 */
	private Boolean zoomActive = false;
	/**
	 * 0 after a zoom-in start and 1 after a zoom-out start. onScaleEnd uses it to pick which stop
	 * command to send.
	 */
	private int zoomDirection = 0;
	/**
	 * Scale of the first onScale callback in the current pinch; 0 means that value has not been
	 * recorded yet.
	 */
	private float lastScale = 0.0F;

	/**
	 * The SDK is initialised before the views are set up, and the activity finishes early if that
	 * fails. The login details are read last, so the title and activeCamera are ready before
	 * onResume logs in.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack stack = ActivityStack.getInstance();
		// Registered here and unregistered in onDestroy.
		stack.register(this);
		setContentView(R.layout.activity_main_player);
		titleText = (TextView) findViewById(R.id.tv_video_survelliance);
		if (!initSdk()) {
			finish();
			return;
		}
		if (setupViews()) {
			// The surface's touch listener from initViews reads this field at touch time rather
			// than when the listener is created.
			scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener());
		} else {
			finish();
			return;
		}

		loginInfo = new PopupMenuItem();
		// 获取UI发送的登录信息
		Intent intent = getIntent();

		loginInfo.ip = intent.getStringExtra("videoIp");
		// Integer.parseInt throws NumberFormatException if the port extra is missing or not
		// numeric.
		loginInfo.port = Integer.parseInt(intent.getStringExtra("port"));
		loginInfo.userName = intent.getStringExtra("userName");
		loginInfo.password = intent.getStringExtra("password");
		// Read as an int extra, so the sender must put it as an int; Bundle.getInt returns 0 for a
		// missing key, which gives deviceChannel() = startChannel - 1.
		loginInfo.channel = intent.getExtras().getInt("chanellId");
		String areaName = intent.getStringExtra("areaName");
		String siteName = intent.getStringExtra("siteName");
		titleText.setText(areaName + "/" + siteName);
		activeCamera = loginInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs before the preview is scheduled so togglePreview finds loginId set. If the login
		// fails, the scheduled toggle only logs and returns.
		ensureLoggedIn();

		// Guards against scheduling twice when the activity resumes again without a pause.
		if (resumeTimer == null) {
			Log.d("VideoShow", "onResume start");
			resumeTimer = new Timer();

			// Runs once, about 1000 ms later, on the Timer's own background thread rather than the
			// main thread. onPause cancels it and resets resumeTimer to null, so the next onResume
			// schedules it again.
			resumeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendTask();
				}
			}, 1000);
		}
		Log.d("VideoShow", "onResume end");
	}

	/**
	 * Cancels a pending start and stops a running preview, so the next resume starts a new one
	 * through togglePreview. The login is kept until onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (resumeTimer != null) {
			resumeTimer.cancel();
			resumeTimer = null;
		}
		if (playId >= 0) {
			stopPreview();
		}
	}

	/**
	 * Ends the SDK session opened by ensureLoggedIn and resets loginId.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginId >= 0) {
			HCNetSDK.getInstance().NET_DVR_Logout_V30(loginId);
			loginId = -1;
		}
		ActivityStack.getInstance().unregister(this);
	}

	/**
	 * Called from the Timer thread, so the SDK preview calls run off the main thread. When playId
	 * is -1, as on the first resume, the toggle starts the preview; a preview still running would
	 * be stopped instead.
	 */
	public void sendTask() {
		Log.d("VideoShow", "sendTask start");
		togglePreview();
	}

	/**
	 * Logs in only when no session exists. loginId is stored before the exception callback is
	 * registered, so if that registration fails the session is still kept and later resumes do not
	 * try to log in again.
	 */
	private void ensureLoggedIn() {
		if (loginId < 0) {
			loginId = login();
			if (loginId < 0) {
				Log.e(logTag, "This device logins failed!");
				return;
			}

			System.out.println("m_iLogID=" + loginId);
			ExceptionCallBack exceptionCallBack = createExceptionCallback();
			if (exceptionCallBack == null) {
				Log.e(logTag, "ExceptionCallBack object is failed!");
				return;
			}

			if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(exceptionCallBack)) {
				Log.e(logTag, "NET_DVR_SetExceptionCallBack is failed!");
				return;
			}

			Log.i(logTag, "Login sucess ****************************1***************************");
		}
	}

	/**
	 * Needs a login and no playback. It then starts the preview when playId is negative and stops
	 * it otherwise. Exceptions are caught and logged here instead of reaching the Timer thread
	 * that calls this method.
	 */
	private void togglePreview() {
		try {
			if (loginId < 0) {
				Log.e(logTag, "please login on device first");
				return;
			}

			if (playbackId >= 0) {
				Log.i(logTag, "Please stop palyback first");
				return;
			}

			if (previewEnabled) {
				if (playId < 0) {
					startPreview();
				} else {
					stopPreview();
				}
			}
		} catch (Exception err) {
			Log.e(logTag, "error: " + err.toString());
		}

	}

	private boolean setupViews() {
		initViews();
		return true;
	}

	/**
	 * controlListener must exist before bindClickListeners, because that method registers this one
	 * instance on every control. speedText is looked up last; messageHandler writes to it.
	 */
	private void initViews() {
		playWindow = (SurfaceView) findViewById(R.id.view_PlayWindow);
		playWindow.setVisibility(View.VISIBLE);
		surfaceHolder = playWindow.getHolder();

		playWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Every touch on the video goes to the pinch detector, and its result is returned
				// as whether the event was consumed.
				return scaleDetector.onTouchEvent(ev);
			}
		});
		firstPresetLayout = (RelativeLayout) findViewById(R.id.rl_first);
		secondPresetLayout = (RelativeLayout) findViewById(R.id.rl_second);
		thirdPresetLayout = (RelativeLayout) findViewById(R.id.rl_third);
		fourthPresetLayout = (RelativeLayout) findViewById(R.id.rl_fourth);
		zoomAddText = (TextView) findViewById(R.id.tv_zoom_add);
		focusAddText = (TextView) findViewById(R.id.tv_focus_add);
		irisAddText = (TextView) findViewById(R.id.tv_iris_add);
		zoomMinusText = (TextView) findViewById(R.id.tv_zoom_minus);
		focusMinusText = (TextView) findViewById(R.id.tv_focus_minus);
		irisMinusText = (TextView) findViewById(R.id.tv_iris_minus);
		leftButton = (ImageView) findViewById(R.id.iv_bt_left);
		upButton = (ImageView) findViewById(R.id.iv_above);
		rightButton = (ImageView) findViewById(R.id.iv_bt_right);
		downButton = (ImageView) findViewById(R.id.iv_below);
		lightButton = (ImageView) findViewById(R.id.iv_light);
		cameraCaptureButton = (ImageView) findViewById(R.id.iv_video_camera);
		playbackButton = (ImageView) findViewById(R.id.iv_playback);

		initCameraPopup();

		backButton = (ImageView) findViewById(R.id.video_survelliance_back);
		camerasCheckBox = (CheckBox) findViewById(R.id.video_survelliance_cameras);
		survellianceLayout = (RelativeLayout) findViewById(R.id.rl_video_survelliance);
		controlListener = new PtzControlListener();
		bindClickListeners();
		speedText = (TextView) findViewById(R.id.tv_speed);
	}

	private void initCameraPopup() {
		// Builds the five-entry camera menu that the cameras check box opens; all entries share
		// one icon.
		cameraPopup = new PopupMenu(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cameraPopup.addItem(new TextIconItem(this, R.string.camera1, R.drawable.camera1));
		cameraPopup.addItem(new TextIconItem(this, R.string.camera2, R.drawable.camera1));
		cameraPopup.addItem(new TextIconItem(this, R.string.camera3, R.drawable.camera1));
		cameraPopup.addItem(new TextIconItem(this, R.string.camera4, R.drawable.camera1));
		cameraPopup.addItem(new TextIconItem(this, R.string.camera5, R.drawable.camera1));
	}

	/**
	 * Must succeed before any other HCNetSDK call. On success it also turns on the SDK's logging
	 * to a file.
	 */
	private boolean initSdk() {
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(logTag, "HCNetSDK init is failed!");
			return false;
		}
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
		return true;
	}

	private int login() {
		return loginDevice();
	}

	/**
	 * Logs in with activeCamera's address and credentials, then reads the channel layout from the
	 * device info that the call fills. Analog channels are used when byChanNum > 0, otherwise the
	 * IP channel range. With neither, startChannel and channelNum keep their earlier values (1 and
	 * 0 at first). Any negative login result is returned as -1.
	 */
	private int loginDevice() {
		deviceInfo = new NET_DVR_DEVICEINFO_V30();
		int loginCode = HCNetSDK.getInstance().NET_DVR_Login_V30(activeCamera.ip, activeCamera.port, activeCamera.userName, activeCamera.password, deviceInfo);
		if (loginCode < 0) {
			Log.e(logTag, "NET_DVR_Login is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;
		}
		if (deviceInfo.byChanNum > 0) {
			startChannel = deviceInfo.byStartChan;
			channelNum = deviceInfo.byChanNum;
		} else if (deviceInfo.byIPChanNum > 0) {
			startChannel = deviceInfo.byStartDChan;
			channelNum = deviceInfo.byIPChanNum;
			// Example: byIPChanNum = 4 and byHighDChanNum = 1 give channelNum 4 + 256 = 260.
			channelNum += deviceInfo.byHighDChanNum * 256;
		}
		Log.e("VideoChannel", "m_iStartChan = " + startChannel);
		Log.e("VideoChannel", "m_iChanNum = " + channelNum);
		Log.i(logTag, "NET_DVR_Login is Successful!");
		// The pan/tilt/zoom, light and preset commands are sent as this login's user.
		activeCamera.userId = loginCode;
		return loginCode;
	}

	/**
	 * Controls that act once get click listeners. Controls that must run only while held get touch
	 * listeners, so a start is sent on press and a stop on release.
	 */
	private void bindClickListeners() {
		firstPresetLayout.setOnClickListener(controlListener);
		secondPresetLayout.setOnClickListener(controlListener);
		thirdPresetLayout.setOnClickListener(controlListener);
		fourthPresetLayout.setOnClickListener(controlListener);
		cameraCaptureButton.setOnClickListener(controlListener);
		backButton.setOnClickListener(controlListener);
		camerasCheckBox.setOnClickListener(controlListener);
		survellianceLayout.setOnClickListener(controlListener);
		lightButton.setOnClickListener(controlListener);
		playbackButton.setOnClickListener(controlListener);

		zoomAddText.setOnTouchListener(controlListener);
		focusAddText.setOnTouchListener(controlListener);
		irisAddText.setOnTouchListener(controlListener);

		zoomMinusText.setOnTouchListener(controlListener);
		focusMinusText.setOnTouchListener(controlListener);
		irisMinusText.setOnTouchListener(controlListener);

		leftButton.setOnTouchListener(controlListener);
		upButton.setOnTouchListener(controlListener);
		rightButton.setOnTouchListener(controlListener);
		downButton.setOnTouchListener(controlListener);
	}

	// Maps the active camera's channel onto the device's channel numbering, for the preview and
	// the pan/tilt/zoom calls alike. Channel 2 with startChannel 1 gives 2; channel 1 with
	// startChannel 33 gives 33.
	private int deviceChannel() {
		return activeCamera.channel + startChannel - 1;
	}

	/**
	 * Opens the stream of the active camera's device channel into the surface holder. playId
	 * receives the SDK handle; it stays negative on failure, so the next toggle tries to start
	 * again.
	 */
	private void startPreview() {
		if (playbackId >= 0) {
			Log.i(logTag, "Please stop palyback first");
			return;
		}

		com.hikvision.netsdk.NET_DVR_PREVIEWINFO pi = new com.hikvision.netsdk.NET_DVR_PREVIEWINFO();
		getIntent();
		pi.lChannel = deviceChannel();
		Log.i("VideoChannel", "previewInfo.lChannel = " + pi.lChannel);
		pi.bBlocked = 0;
		pi.dwStreamType = 1;
		pi.hHwnd = surfaceHolder;
		playId =  HCNetSDK.getInstance().NET_DVR_RealPlay_V40(loginId, pi, realPlayCallback);
		if (playId < 0) {
			Log.e(logTag, "NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
			return;
		}
		Log.i(logTag, "NetSdk Play sucess ***********************3***************************");

	}

	/**
	 * playId is reset only when the SDK reports that the stop succeeded. After a failed stop it
	 * keeps the handle, so the next togglePreview tries to stop again.
	 */
	private void stopPreview() {
		if (playId < 0) {
			Log.e(logTag, "m_iPlayID < 0");
			return;
		}
		if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(playId)) {
			Log.e(logTag, "StopRealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
			return;
		}
		playId = -1;
	}

	/**
	 * ensureLoggedIn registers this callback with the SDK after login; the callback only prints
	 * the exception type.
	 */
	private ExceptionCallBack createExceptionCallback() {
		return new ExceptionCallBack() {
			@Override
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
				System.out.println("recv exception, type:" + iType);
			}
		};
	}

	public class PlaceholderState {
	}

	/**
	 * One instance serves every control and dispatches on the view ID. Commands use
	 * activeCamera.userId and deviceChannel(), so they reach the same device and channel as the
	 * preview.
	 */
	public class PtzControlListener implements View.OnTouchListener, View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
				// A click on the outer layout or on the back button closes the activity; onPause
				// then stops the preview and onDestroy logs out.
				case R.id.rl_video_survelliance:
				case R.id.video_survelliance_back:
					finish();
					break;
				case R.id.video_survelliance_cameras:
					cameraPopup.showAt(v.findViewById(R.id.video_survelliance_cameras));
					break;
				case R.id.iv_light:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_light");
					} else {
						// A last argument of 0 sends the start form and 1 the stop form, the same
						// pairing that onTouch uses for press and release. lightOn decides which
						// form this tap sends and then flips.
						if (!lightOn) {
							Log.d("VideoShow", "LIGHT_PWRON start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 2, 0);
							lightOn = true;
						} else {
							Log.d("VideoShow", "LIGHT_PWRON PAN_STOP");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 2, 1);
							lightOn = false;
						}
					}
					break;
				// Each of the four preset layouts sends the same preset command code, with its own
				// index from 1 to 4 as the last argument.
				case R.id.rl_first:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_light");
					} else {
						Log.d("VideoShow", "iv_first");
						HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(activeCamera.userId, deviceChannel(), 39, 1);
					}
					break;
				case R.id.rl_second:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_light");
					} else {
						Log.d("VideoShow", "iv_second");
						HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(activeCamera.userId, deviceChannel(), 39, 2);
					}
					break;
				case R.id.rl_third:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_light");
					} else {
						Log.d("VideoShow", "iv_third");
						HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(activeCamera.userId, deviceChannel(), 39, 3);
					}
					break;
				case R.id.rl_fourth:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_light");
					} else {
						Log.d("VideoShow", "iv_fourth");
						HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(activeCamera.userId, deviceChannel(), 39, 4);
					}
					break;
				// Only logs; no capture command is sent.
				case R.id.iv_video_camera:
					Log.d("VideoShow", "iv_capture start");
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_video_camera");
					}
					break;
			}
		}

		/**
		 * Each held control sends its command with last argument 0 on ACTION_DOWN (logged as
		 * start) and with 1 on ACTION_UP (logged as stop). Moves and other actions send nothing.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.tv_zoom_add:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start tv_zoom_add");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "ZOOM_IN start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 11, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "ZOOM_IN stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 11, 1);
						}
					}
					break;
				case R.id.tv_zoom_minus:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start tv_zoom_minus");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "ZOOM_OUT start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 12, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "ZOOM_OUT stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 12, 1);
						}
					}
					break;
				case R.id.tv_focus_add:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start tv_focus_add");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "FOCUS_NEAR start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 13, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "FOCUS_NEAR stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 13, 1);
						}
					}
					break;
				case R.id.tv_focus_minus:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start tv_focus_minus");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "FOCUS_FAR start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 14, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "FOCUS_FAR stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 14, 1);
						}
					}
					break;
				case R.id.tv_iris_add:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start tv_iris_add");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "IRIS_OPEN start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 15, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "IRIS_OPEN stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 15, 1);
						}
					}
					break;
				case R.id.tv_iris_minus:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start tv_iris_minus");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "IRIS_CLOSE start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 16, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "IRIS_CLOSE stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 16, 1);
						}
					}
					break;
				case R.id.iv_bt_left:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_bt_left");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "PAN_LEFT start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 23, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "PAN_LEFT stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 23, 1);
						}
					}
					break;
				case R.id.iv_above:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_above");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "TILT_UP start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 21, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "TILT_UP stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 21, 1);
						}
					}
					break;
				case R.id.iv_bt_right:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_bt_right");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "PAN_RIGHT start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 24, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "PAN_RIGHT stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 24, 1);
						}
					}
					break;
				case R.id.iv_below:
					if (activeCamera == dahuaCamera) {
						Log.d("VideoShow", "m_cameraInfoDahua start iv_below");
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.d("VideoShow", "TILT_DOWN start");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 22, 0);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("VideoShow", "TILT_DOWN stop");
							HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 22, 1);
						}
					}
					break;
				case R.id.rl_video_survelliance:
				case R.id.video_survelliance_back:
					finish();
					break;
				case R.id.video_survelliance_cameras:
					cameraPopup.showAt(v.findViewById(R.id.video_survelliance_cameras));
					break;
				default:
					break;
			}
			// Returns true for every view so the view consumes the gesture from ACTION_DOWN onward
			// and keeps receiving events up to ACTION_UP, which sends the stop.
			return true;
		}
	}

	/**
	 * Turns one pinch into one zoom start and one zoom stop. The direction comes from comparing
	 * the pinch's first scale value with a later one.
	 */
	public class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		public boolean onScale(ScaleGestureDetector detector) {
			// Dividing by 3 shrinks both compared values alike, so it never changes which way the
			// comparison goes.
			float scale = detector.getScaleFactor() / 3;
			Log.d("VideoShow", "onScale scale = " + scale);
			// The first callback only records the reference value. Example: a first factor of 1.05
			// gives lastScale 0.35; a later factor of 1.20 gives 0.40, which is greater than 0.35,
			// so zoom in starts.
			if (lastScale == 0.0F)
				lastScale = scale;
			else if (lastScale < scale) {
				if (zoomActive) {
					zoomDirection = 0;
					Log.d("VideoShow", "ZOOM_IN start");
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 11, 0);
					// Clearing this stops further starts in the same pinch, whichever way the
					// fingers move afterwards.
					zoomActive = false;
				}
			} else if (lastScale > scale) {
				if (zoomActive) {
					zoomDirection = 1;
					Log.d("VideoShow", "ZOOM_OUT start");
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 12, 0);
					zoomActive = false;
				}
			}
			// Returning false tells the detector the event was not handled, so it keeps
			// accumulating and each factor stays relative to the start of the pinch rather than to
			// the previous event.
			return false;
		}

		/**
		 * Arms a new pinch and clears the reference scale. Returning true lets the detector go on
		 * to deliver onScale.
		 */
		public boolean onScaleBegin(ScaleGestureDetector paramScaleGestureDetector) {
			Log.d("VideoShow", "onScaleBegin");
			zoomActive = true;
			lastScale = 0.0F;
			return true;
		}

		/**
		 * Runs when the pinch ends. It disarms the pinch and always sends exactly one stop
		 * command.
		 */
		public void onScaleEnd(ScaleGestureDetector paramScaleGestureDetector) {
			Log.d("VideoShow", "onScaleEnd");
			zoomActive = false;

			// The stop goes to the direction whose start was sent, since zoomDirection is recorded
			// only together with that start. With no change at all,
			// zoomDirection keeps its previous value, 0 at first, so a zoom-in stop is sent.
			if (zoomDirection == 0) {
				Log.d("VideoShow", "ZOOM_IN stop");
				HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 11, 1);
			} else {
				Log.d("VideoShow", "ZOOM_OUT stop");
				HCNetSDK.getInstance().NET_DVR_PTZControl_Other(activeCamera.userId, deviceChannel(), 12, 1);
			}
		}
	}

}
