/*
 * Manages config.db in the storage root, a different file from the config.db in its temp folder.
 * It holds sensortable rows keyed by StandardID, DataModify and SensorName, and sotable rows keyed
 * by RoomID and SoName. Each batch insert runs in its own transaction. Deletes and updates are
 * single statements matched on those key columns through bound arguments. The handle is opened
 * once in the constructor and shared by every method.
 */
package app.lock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import app.model.DeviceInfo;
import app.model.LockInfo2;

public class SensorDatabase {

	private Context context;
	public static final String dbPath=StorageDirectories.storageRoot+File.separator+"config.db";
	

	private SQLiteDatabase database=null;

	public SensorDatabase(Context context)
	{
		this.context=context;
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.disableWriteAheadLogging();//取消写操作日志
		setDatabase(db);
	}

	



	public SQLiteDatabase getDatabase() {
		return database;
	}

	
	public SQLiteDatabase requireDatabase() {
		return database;
	}




	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}



	
	public void deleteSensorsByStandardAndModify(String standid, String type) {
		// String.valueOf turns a null argument into the text "null", so a null id matches rows
		// holding that literal instead of failing; the same holds for each String.valueOf in this
		// class.
		requireDatabase().delete("sensortable", "StandardID=?  and  DataModify=?",
				new String[]{String.valueOf(standid), String.valueOf(type)});
	}
	
	public void deleteSensorsByStandardId(String standid) {
		requireDatabase().delete("sensortable", "StandardID=?", new String[]{String.valueOf(standid)});
	}
	
	public void deleteSensorByName(String standid, String type,String name) {
		SQLiteDatabase db=requireDatabase();
		System.out.println("=========="+ name);
		// The three arguments bind in order to StandardID, DataModify and SensorName.
		db.delete("sensortable", "   StandardID=?     and     DataModify=? and    SensorName=?",
				new String[]{String.valueOf(standid), String.valueOf(type), String.valueOf(name)});
	}
	
	public void deleteSosByRoomAndName(String roomID, String deviceNameSearch) {
		requireDatabase().delete("sotable", "RoomID=?  and  SoName=?",
				new String[]{String.valueOf(roomID), String.valueOf(deviceNameSearch)});
		
	}
	

	public void deleteSosByRoom(String roomID) {
		// Removes every sotable row in the room, whatever its SoName.
		requireDatabase().delete("sotable", "RoomID=?", new String[]{String.valueOf(roomID)});
		
	}

	public void insertSensors(List<LockInfo2> sensors) {
		SQLiteDatabase db = requireDatabase();
		// An exception on any element is printed and rolls the whole batch back. An insert that
		// only returns -1 leaves the other rows in place.
		db.beginTransaction();
		try {
			for (int i = 0; i < sensors.size(); i++) {
				LockInfo2 sensor = sensors.get(i);
				ContentValues values = new ContentValues();
				// Columns take the LockInfo2 getters as paired below, with StandardID from the
				// FSU id and DataModify from the device name.
				values.put("SensorName", sensor.getSensorName());
				values.put("DataDesc", sensor.getDataDesc());
				values.put("DataModify", sensor.getSoName());
				values.put("StandardID", sensor.getFsuId());
				values.put("Unit", sensor.getUnit());
				db.insert("sensortable", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	

	public void insertSos(List<DeviceInfo> sos) {
		SQLiteDatabase db = requireDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < sos.size(); i++) {
				DeviceInfo bean = sos.get(i);
				ContentValues values = new ContentValues();
				// Each DeviceInfo getter fills the sotable column of the matching name, with
				// getDeviceId going to DeviceID and getRoomId going to RoomID.
				values.put("SoCode", bean.getSoCode());
				values.put("SoType", bean.getSoType());
				values.put("SoSubType", bean.getSoSubType());
				values.put("DeviceCode", bean.getDeviceCode());
				values.put("Res1", bean.getRes1());
				values.put("Res2", bean.getRes2());
				values.put("Res3", bean.getRes3());
				values.put("SoName", bean.getSoName());
				values.put("DeviceID", bean.getDeviceId());
				values.put("NodeDesc", bean.getNodeDesc());
				
				values.put("Productor", bean.getProductor());
				values.put("Version", bean.getVersion());
				values.put("BeginRunTime", bean.getBeginRunTime());
				values.put("DeviceModel", bean.getDeviceModel());
				values.put("RoomName", bean.getRoomName());
				values.put("RoomID", bean.getRoomId());
				
				
				db.insert("sotable", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public Cursor query(String sql, String[] selectionArgs)
	{
		return getDatabase().rawQuery(sql, selectionArgs);
	}


	public int updateSoDescription(String roomId, String devicename, String nodedesc) {
		SQLiteDatabase db=requireDatabase();
		ContentValues values=new ContentValues();
		values.put("NodeDesc", nodedesc);
		// Returns how many rows in the room carry this SoName; 0 means nothing matched, and no row
		// is added.
		return db.update("sotable", values, "   RoomID=?     and     SoName=?",
				new String[]{String.valueOf(roomId), String.valueOf(devicename)});
	}

	public int updateSensor(String standid, String standmodify,String sensorname,  String unit, String datadesc) {
		SQLiteDatabase db=requireDatabase();
		ContentValues values=new ContentValues();
		// The key columns are rewritten with the same values the where clause matches, so only
		// Unit and DataDesc actually change and the row keeps its key.
		values.put("SensorName", sensorname);
		values.put("DataDesc", datadesc);
		values.put("StandardID", standid);
		values.put("DataModify", standmodify);
		values.put("Unit", unit);
		return db.update("sensortable", values, "   StandardID=?     and     DataModify=? and    SensorName=?",
				new String[]{String.valueOf(standid), String.valueOf(standmodify), String.valueOf(sensorname)});
	}

	public int updateSoResidue(String roomId, String deviceid, int residue) {
		SQLiteDatabase db=requireDatabase();
		ContentValues values=new ContentValues();
		// The residue goes into Res1, and the deviceid argument is matched against SoName, the
		// same key that updateSoDescription uses.
		values.put("Res1", residue);
		return db.update("sotable", values, "   RoomID=?     and     SoName=?",
				new String[]{String.valueOf(roomId), String.valueOf(deviceid)});
	}


}
