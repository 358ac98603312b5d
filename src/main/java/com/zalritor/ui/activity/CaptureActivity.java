/*
 * Runs a barcode scanner screen. The camera preview starts once its surface exists, decoded text
 * arrives in handleDecode, and the intent's "key" extra decides what happens next. For "addfsuId"
 * and "query" the text goes back to the caller as a result. For "cross", queryFsuState asks the
 * server whether that device may proceed, then either opens CrossListActivity or reopens the
 * camera through resumeScan. The camera and decoder open in onResume or surfaceCreated and are
 * released in onPause, with hasSurface and decodeHandler recording which of these has happened.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.zxing.view.ViewfinderView;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.activity.BaseActivity;

import java.io.IOException;
import java.util.Vector;

import com.zalritor.zxing.decoding.DecodeHandler;
import com.zalritor.zxing.decoding.InactivityTimer;

import com.zalritor.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.PromptDialog;
import app.dialog.DialogStyle;

public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	/**
	 * The prompt dialog. The camera itself is reached through CameraManager.getInstance().
	 */
	private PromptDialog promptDialog;

	private ViewfinderView viewfinderView;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	/**
	 * Last decoded text; it is returned by the back key as well as by the add flow.
	 */
	private String fsuId = "";
	private DecodeHandler decodeHandler;
	//判断其他页面调到二维码
	private String action;

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 查询FSU状态
	 */
	private void queryFsuState(String fsuId) {
		try {
			String requestUrl = ApiConfig.scanFsuInfoUrl + fsuId;
			ApiClient.sendRequest(requestUrl, null, new HttpCallback() {
				@Override
				public void onStart() {
					promptDialog.showLoadingMessage("\u6b63\u5728\u83b7\u53d6\u4fe1\u606f...");
					super.onStart();
				}

				@Override
				public void onFailure(Throwable e) {
					promptDialog.showError("\u83b7\u53d6\u5931\u8d25");
					// Each failure path ends in resumeScan so that the user can scan again.
					resumeScan();
				}

				@Override
				public void onSuccess(String t) {
					if (t != null && t.length() != 0) {
						System.out.println("\u6570\u636e\u8bf7\u6c42\u6210\u529f" + t);
						try {
							JSONObject obj = new JSONObject(t);
							int code = obj.getInt("code");
							if (code == 1) {
								String info = obj.getString("info");
								JSONObject object = new JSONObject(info);
								String serviceState = object.getString("serviceState");
								// serviceState is compared as the string "2"; only that value
								// leads on to the cross list. Any other value shows an error and
								// scanning resumes.
								if ("2".equals(serviceState)) {
									// Waits 2000 ms, the same as the dialog duration set in
									// onCreate, before opening the list and finishing; fsuId is
									// read from the field at that moment.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											promptDialog.showSuccess("\u83b7\u53d6\u6210\u529f");
											Intent intent = new Intent(
													CaptureActivity.this,
													CrossListActivity.class);
											intent.putExtra("FsuId",fsuId);
											startActivity(intent);
											finish();
										}
									}, 2000);
								} else {
									promptDialog.showError("\u6b64\u8bbe\u5907\u65e0\u6cd5\u4ea4\u7ef4");
									resumeScan();
								}
							} else {
								promptDialog.showError("\u83b7\u53d6\u5931\u8d25");
								resumeScan();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							promptDialog.showError("\u83b7\u53d6\u5931\u8d25");
							resumeScan();
						}

					} else {
						promptDialog.showError("\u83b7\u53d6\u5931\u8d25");
						resumeScan();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新开启相机并继续扫描
	 */
	private void resumeScan() {
		// The preview surface is looked up again on each call. initCamera may fail to open the
		// camera, so restartScan runs only when a decoder exists.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		final SurfaceHolder surfaceHolder = surfaceView.getHolder();
		initCamera(surfaceHolder);
		if (decodeHandler != null) {
			decodeHandler.restartScan();
		}
	}

	private void initBeepSound() {
		// The player is built once and reused by later onResume calls; it is skipped while the
		// ringer is not in normal mode.
		if (playBeep && mediaPlayer == null) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// With the player dropped after a load failure, playBeepSoundAndVibrate skips the
				// sound, and the next onResume tries to build it again.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 开启相机
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera fails to open, a toast says so, no decode handler is created and no
		// decoding runs.
		try {
			CameraManager.getInstance().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The decoder is kept across resumeScan calls and is only rebuilt after onPause has
		// cleared it.
		if (decodeHandler == null) {
			decodeHandler = new DecodeHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * 播放
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * 处理扫描结果
	 *
	 * @param result
	 *            结果
	 * @param barcode
	 *            参数
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// For a missing or unknown action the scan still beeps and vibrates, but the screen stays
		// open and nothing else happens.
		inactivityTimer.reset();
		playBeepSoundAndVibrate();
		fsuId = result.getText();
		if ("addfsuId".equals(action)) {
			//设备的添加
			Intent intent = new Intent();
			intent.putExtra("FsuId", fsuId);
			// Result code 0 equals Activity.RESULT_CANCELED, so a caller that checks for RESULT_OK
			// will not see this value.
			setResult(0, intent);
			finish();
		} else if ("cross".equals(action)) {
			//交维点巡中
			queryFsuState(fsuId);
		} else if ("query".equals(action)) {
			//资产管理查询
			Intent intent = new Intent();
			intent.putExtra("scan_key", fsuId);
			setResult(0, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codes_activity);

		// CameraManager has to be set up here, before initCamera or onPause call getInstance.
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		promptDialog = new PromptDialog(this);
		DialogStyle config = promptDialog.getConfig();
		config.setCancelable(true).setCornerRadius(3f)
				.setDuration(2000L);
		// The "key" extra picks the branch taken in handleDecode.
		action = getIntent().getStringExtra("key");
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns the last scanned text under "FsuId" with the same result code as the add
		// flow.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("FsuId", fsuId);
			setResult(0, intent);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onPause()结束
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The decoder is discarded so that the next initCamera builds a fresh one.
		if (decodeHandler != null) {
			decodeHandler.stopDecoding();
			decodeHandler = null;
		}
		CameraManager.getInstance().closeCamera();
	}

	/**
	 * 监听
	 */
	@Override
	public void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface still exists, the camera opens now; otherwise surfaceCreated opens it
		// once the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn off the beep; vibration stays on in every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// hasSurface stops the camera being opened a second time for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return decodeHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
