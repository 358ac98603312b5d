/*
 * Opens or creates modulemobile.db under the shared storage root when constructed. The file is
 * then read with raw SQL through queryModuleMobile or used directly through getDatabase.
 */
package app.lock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class ModuleMobileDatabase {

	private Context context;
	public static final String dbPath=StorageDirectories.storageRoot+File.separator+"modulemobile.db";
	private SQLiteDatabase database=null;
	
	public ModuleMobileDatabase(Context context)
	{
		this.context=context;
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.disableWriteAheadLogging();
		setDatabase(db);
	}

	
	public Cursor queryModuleMobile(String sql, String[] selectionArgs)
	{
		
		// The returned Cursor belongs to the caller, who must close it.
		return getDatabase().rawQuery(sql, selectionArgs);
	}
	

	
	public SQLiteDatabase getDatabase() {
		return database;
	}






	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}


}
