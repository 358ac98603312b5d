/*
 * Wraps config.db in the temp subfolder of the storage root. The file holds a suconfigextable of
 * connection and identity settings and a fsuinfotable of name and value parameters. The
 * constructor opens the file once. The three update methods on suconfigextable write to every row,
 * initDefaultParams rewrites a fixed set of parameters, and updateParamValue edits the parameter
 * rows the caller selects.
 */
package app.lock;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SuConfigDatabase {

	private Context context;
	public static final String dbPath=StorageDirectories.storageRoot+File.separator+"temp"+File.separator+"config.db";
	
	private SQLiteDatabase database=null;

	public SuConfigDatabase(Context context)
	{
		this.context=context;
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.disableWriteAheadLogging();
		setDatabase(db);
	}


	
	
	public SQLiteDatabase getDatabase() {
		return database;
	}




	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	//更新IPSEC配置
	public int updateSuConfig(String ipsecip, String ipsecuser, String ipsecpwd, String scip) {
		SQLiteDatabase db=getDatabase();
		ContentValues values=new ContentValues();
		values.put("ipsecip", ipsecip);
		values.put("ipsecuser", ipsecuser);
		values.put("ipsecpwd", ipsecpwd);
		values.put("SCIP", scip);
		// With no where clause, every suconfigextable row gets these four values; the result is
		// the number of rows changed, which is 0 when the table is empty.
		return db.update("suconfigextable", values, null,null);
	}
	//更新FSUID
	public int updateFsuConfig(String fsuid, String fsuname, String code) {
		SQLiteDatabase db=getDatabase();
		ContentValues values=new ContentValues();
		values.put("FSUID", fsuid);
		values.put("FsuName", fsuname);
		// SiteName receives the same value as FsuName.
		values.put("SiteName", fsuname);
		// The run time is the device's current local time, formatted as year-month-day and 24-hour
		// hours:minutes:seconds.
		values.put("beginruntime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
		return db.update("suconfigextable", values, null,null);
	}
	//更新基本信息
		public int updateFsuBasic(String fsuid, String fsuname, String version) {
			SQLiteDatabase db=getDatabase();
			ContentValues values=new ContentValues();
			values.put("FSUID", fsuid);
			values.put("FsuName", fsuname);
			values.put("beginruntime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
			return db.update("suconfigextable", values, null,null);
		}
	
	//重置默认参数
	public void initDefaultParams(){
		SQLiteDatabase db=getDatabase();
		// Each parameter is deleted and then reinserted, which leaves one row per name, always
		// with ID 0 and FsuID "0".
		db.beginTransaction();//手动设置事务开始
		// There is no catch here, so an SQL error propagates to the caller and endTransaction
		// rolls back all twelve statements.
		try{
			db.execSQL("delete from fsuinfotable where ParamName=?",new String[]{"IsDisableActiveBI"});
			db.execSQL("insert into fsuinfotable(ID,FsuID,ParamName,ParamValue) values (?,?,?,?)",new Object[]{0,"0",
					"IsDisableActiveBI","0"});
			db.execSQL("delete from fsuinfotable where ParamName=?",new String[]{"IsEnableBackupSyncSC"});
			db.execSQL("insert into fsuinfotable(ID,FsuID,ParamName,ParamValue) values (?,?,?,?)",new Object[]{0,"0",
					"IsEnableBackupSyncSC","1"});
			db.execSQL("delete from fsuinfotable where ParamName=?",new String[]{"IsCmccVpnModeEnable"});
			db.execSQL("insert into fsuinfotable(ID,FsuID,ParamName,ParamValue) values (?,?,?,?)",new Object[]{0,"0",
					"IsCmccVpnModeEnable","1"});
			db.execSQL("delete from fsuinfotable where ParamName=?",new String[]{"DialerMode"});
			db.execSQL("insert into fsuinfotable(ID,FsuID,ParamName,ParamValue) values (?,?,?,?)",new Object[]{0,"0",
					"DialerMode","0"});
			db.execSQL("delete from fsuinfotable where ParamName=?",new String[]{"FsuVpnServerAddrMode"});
			db.execSQL("insert into fsuinfotable(ID,FsuID,ParamName,ParamValue) values (?,?,?,?)",new Object[]{0,"0",
					"FsuVpnServerAddrMode","0"});
			db.execSQL("delete from fsuinfotable where ParamName=?",new String[]{"FsuRedialQuickModeIsEnable"});
			db.execSQL("insert into fsuinfotable(ID,FsuID,ParamName,ParamValue) values (?,?,?,?)",new Object[]{0,"0",
					"FsuRedialQuickModeIsEnable","1"});

			db.setTransactionSuccessful();

		}finally {
			db.endTransaction();
		}
	}
	
	//更新参数值
		public int updateParamValue(String paramvalue, String where) {
			SQLiteDatabase db=getDatabase();
			ContentValues values=new ContentValues();
			values.put("paramvalue", paramvalue);
			// where is raw SQL text from the caller, for example ParamName='DialerMode', and null
			// updates every row.
			return db.update("fsuinfotable", values, where, null);
		}
	

		
}
