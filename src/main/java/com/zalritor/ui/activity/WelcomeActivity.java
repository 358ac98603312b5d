/*
 * Shows the welcome screen and, while ApiConfig.copyDb is set, copies bundled raw resources into
 * StorageDirectories.storageRoot on a background thread before moving on. It copies five SQLite
 * databases, then three shell scripts. copyDbTask runs the copies as a fixed chain in which each
 * step runs only if every earlier step succeeded. It then posts message 1 or 2 to messageHandler.
 * The handler runs on the main thread and either clears the flag and opens MainTabActivity through
 * startMainTab, or reports failure and opens LoginActivity.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.MainTabActivity;

import app.activity.BaseActivity;
import app.api.ApiConfig;
import app.lock.StorageDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity
{
	/**
	 * Opens MainTabActivity and finishes this one from a Timer task with zero delay, so the switch
	 * runs on the timer's thread rather than inside the caller.
	 */
	private void startMainTab()
	{
		Log.d("hwl", "startActivity");
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
				finish();
			}

		}, 0);
	}
	
	/**
	 * Runs off the main thread. bFileExists carries success from one copy step to the next, so the
	 * first failed copy skips every later one and ends in message 2.
	 */
	Runnable copyDbTask = new Runnable()
	{
		public void run()
		{
			boolean bFileExists = false;
			
			
			String sBleDBPath = StorageDirectories.storageRoot + File.separator + "BleDb.db";
			File file = new File(sBleDBPath);
			if (file.exists() && file.isFile())
			{
				file.delete();
			}
			// The -shm and -wal files are SQLite's shared-memory and write-ahead-log companions.
			// Leftovers from the old database would not match the fresh copy, so they are removed
			// along with it.
			File file1 = new File(sBleDBPath + "-shm");
			if (file1.exists() && file1.isFile())
			{
				file1.delete();
			}
			File file2 = new File(sBleDBPath + "-wal");
			if (file2.exists() && file2.isFile())
			{
				file2.delete();
			}

			InputStream is = getResources().openRawResource(R.raw.bledb);
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(sBleDBPath);
				byte[] buffer = new byte[1024 * 8];
				int len;
				// Copies in 8 KB chunks until read returns -1. For example, a 20,000-byte resource
				// might arrive as reads of 8192, 8192 and 3616 bytes.
				while ((len = is.read(buffer)) > 0)
				{
					fos.write(buffer, 0, len);
				}
				
				fos.close();
				is.close();
				
				// Set only after both streams close without error, so a copy that throws part way
				// never counts as success.
				bFileExists = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Closing again here covers the exception path. Any error from closing a stream
				// twice, or after a failure, is swallowed by the empty catch blocks.
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			
			if(bFileExists)
			{
				// Each later block repeats the same delete-then-copy pattern for the next file and
				// runs only while bFileExists is still true.
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "config.db";
				file = new File(sBleDBPath);
				if (file.exists() && file.isFile())
				{
					file.delete();
				}
				file1 = new File(sBleDBPath + "-shm");
				if (file1.exists() && file1.isFile())
				{
					file1.delete();
				}
				file2 = new File(sBleDBPath + "-wal");
				if (file2.exists() && file2.isFile())
				{
					file2.delete();
				}
				
				is = getResources().openRawResource(R.raw.config);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Clearing the flag here stops every remaining copy and selects failure
					// message 2.
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			if(bFileExists)
			{
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "module.db";
				file = new File(sBleDBPath);
				if (file.exists() && file.isFile())
				{
					file.delete();
				}
				file1 = new File(sBleDBPath + "-shm");
				if (file1.exists() && file1.isFile())
				{
					file1.delete();
				}
				file2 = new File(sBleDBPath + "-wal");
				if (file2.exists() && file2.isFile())
				{
					file2.delete();
				}
				
				is = getResources().openRawResource(R.raw.module);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			
			if(bFileExists)
			{
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "modulemobile.db";
				file = new File(sBleDBPath);
				if (file.exists() && file.isFile())
				{
					file.delete();
				}
				file1 = new File(sBleDBPath + "-shm");
				if (file1.exists() && file1.isFile())
				{
					file1.delete();
				}
				file2 = new File(sBleDBPath + "-wal");
				if (file2.exists() && file2.isFile())
				{
					file2.delete();
				}
				
				is = getResources().openRawResource(R.raw.modulemobile);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			
			if(bFileExists)
			{
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "data.db";
				file = new File(sBleDBPath);
				if (file.exists() && file.isFile())
				{
					file.delete();
				}
				file1 = new File(sBleDBPath + "-shm");
				if (file1.exists() && file1.isFile())
				{
					file1.delete();
				}
				file2 = new File(sBleDBPath + "-wal");
				if (file2.exists() && file2.isFile())
				{
					file2.delete();
				}
				
				is = getResources().openRawResource(R.raw.data);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			if(bFileExists)
			{
				// The scripts get no delete step: FileOutputStream truncates an existing file, so
				// the copy still replaces the old content.
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "FirmwareRestoreAsOnline.sh";
				is = getResources().openRawResource(R.raw.firmwarerestoreasonline);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			if(bFileExists)
			{
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "FirmwareUpdateAsOnline.sh";
				is = getResources().openRawResource(R.raw.firmwareupdateasonline);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			if(bFileExists)
			{
				sBleDBPath = StorageDirectories.storageRoot + File.separator + "FirmwareUpdateAsReboot.sh";
				is = getResources().openRawResource(R.raw.firmwareupdateasreboot);
				try
				{
					fos = new FileOutputStream(sBleDBPath);
					byte[] buffer = new byte[1024 * 8];
					int len;
					while ((len = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					
					fos.close();
					is.close();
					
					bFileExists = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bFileExists = false;
					try { is.close(); } catch (Exception closeError) { }
					try { fos.close(); } catch (Exception closeError) { }
				}
			}
			
			// The outcome goes through messageHandler so it is handled on the thread that created
			// the handler, not on this worker thread.
			if(bFileExists)
			{
				messageHandler.sendEmptyMessage(1);
			}
			else
			{
				messageHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * Message 1 means every copy succeeded; message 2 means one failed.
	 */
	private Handler messageHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			msg.getData();

			switch (msg.what)
			{
			
				case 1 :
				{
					
					// Clearing the flag makes later onCreate calls skip the copy and go straight
					// to MainTabActivity.
					ApiConfig.copyDb = false;
                    
					startMainTab();
				}
				break;
				
				case 2 :
				{
					// Shows a short failure toast, then falls back to LoginActivity instead of the
					// main tabs.
					Toast.makeText(WelcomeActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
				}
				break;
				default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		// Sets a thread policy that permits everything on this thread, so StrictMode flags none of
		// the disk or network access done on it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The copy runs on a new thread because it writes several files from resources. When no
		// copy is needed, the main tabs open at once.
		if (ApiConfig.copyDb)
		{
			Log.d("hwl", "URLs.m_bCopyDB = true");
			new Thread(copyDbTask).start();
		}
		else
		{
			Log.d("hwl", "URLs.m_bCopyDB = false");
			startMainTab();
		}
	}
}
