/*
 * Computes the app folder on external storage. On the first use of the class, it polls every 500
 * ms until storage is mounted, stopping early if interrupted, and then creates the folder if it is
 * missing.
 */
package app.lock;

import android.os.Environment;

import java.io.File;

public class StorageDirectories {
	
	public static final String storageRoot=Environment.getExternalStorageDirectory().getPath()+File.separator+"TinyPowerBle";
	static{
		//wait for sd card
		while(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try{
				Thread.sleep(500);
			}catch(InterruptedException e){
				e.printStackTrace();
				break;
			} 
		}
		File dir=new File(storageRoot);
		if(!dir.exists()){
			dir.mkdirs();//create dir.
		}
	} 

}
