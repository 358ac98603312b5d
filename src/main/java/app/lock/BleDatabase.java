/*
 * Keeps the BleDb.db SQLite file under the shared storage root and wraps the writes made to it.
 * The constructor opens or creates the file once, and every method then works through that same
 * handle. Lock rows are replaced as a batch with deleteLocks then insertLocks. Unlock records are
 * added one at a time and trimmed after an upload with lastRecordRowId followed by deleteRecords.
 * The residuedegree updates act on a separate LockInfo table.
 */
package app.lock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.List;

import app.model.LockInfo2;
import app.model.UnlockRecord;

public class BleDatabase {
    private Context context;
    /**
     * Reading this constant loads StorageDirectories, whose static block may wait for external
     * storage and creates the root folder before the path is used.
     */
    public static final String dbPath=StorageDirectories.storageRoot+File.separator+"BleDb.db";


    private SQLiteDatabase database=null;

    public BleDatabase(Context context)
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

    /**
     * 清空 Lock表
     */
    public int deleteLocks() {

        // If the delete throws, the exception is printed and the transaction is never marked
        // successful, so endTransaction rolls it back and 0 is returned.
        int deletedRow = 0;
        SQLiteDatabase db = requireDatabase();
        db.beginTransaction();
        try {
            try {


                // A null where clause removes every row, and the value returned is that row count.
                deletedRow =db.delete("Lock",
                        null, null);

                db.setTransactionSuccessful();
                Log.d("gzz", "删除GPSInfo数据结束");


            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return deletedRow;
    }

    /**
     * rowid of the newest Record row, 0 when there is none. An upload that reads the table
     * afterwards sends every row up to it.
     */
    public long lastRecordRowId() {
        return DatabaseUtils.longForQuery(requireDatabase(), "select ifnull(max(rowid), 0) from Record", null);
    }

    /**
     * Deletes the Record rows up to lastRowId, the ones an upload sent. Rows stored after the
     * upload read the table stay.
     */
    public int  deleteRecords(long lastRowId){
        int deletedRow = 0;
        SQLiteDatabase db = requireDatabase();
        db.beginTransaction();
        try {
            try {


                // Example: lastRecordRowId gave 42 before the upload read the table, and rows 43
                // and 44 arrived meanwhile; this removes rows 1 to 42 and keeps 43 and 44.
                deletedRow =db.delete("Record",
                        "rowid <= ?", new String[]{String.valueOf(lastRowId)});

                db.setTransactionSuccessful();
                Log.d("gzz", "删除Record数据结束");


            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return deletedRow;
    }


    public void insertLocks(List<LockInfo2> lockInfoList) {

        SQLiteDatabase db = requireDatabase();
        // All inserts share one transaction, so an exception partway through rolls back the whole
        // list. A row that insert only rejects with -1 is ignored, and the other rows still
        // commit.
        db.beginTransaction();
        try {
            for (int i = 0; i < lockInfoList.size(); i++) {
                LockInfo2 lockInfo = lockInfoList.get(i);
                ContentValues cv = new ContentValues();
                cv.put("Name", lockInfo.getName());//锁名字
                cv.put("proname", lockInfo.getProvinceName());//省名
                cv.put("cityname", lockInfo.getCityName());//市名
                cv.put("disname", lockInfo.getDistrictName());//区名
                cv.put("sitename",lockInfo.getSiteName());//基站名
                cv.put("ID",lockInfo.getId());//锁ID
                db.insert("Lock", null, cv);
            }

            db.setTransactionSuccessful();

            Log.d("gzz", "插入了SuTable"+ lockInfoList.size()+"条");
            Log.d("gzz", "插入数据结束");

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }



    }
    /**
     * 插入记录
     */
    public void insertRecord(UnlockRecord Record) {

        //获取数据库
        SQLiteDatabase db = requireDatabase();


        // This is a single insert outside any transaction, and the rowid or -1 that insert returns
        // is not checked.
        ContentValues values = new ContentValues();
        values.put("LockSetBTAdr", Record.getLockAddress());//锁蓝牙
        values.put("DeviceType", Record.getDeviceType());//设备类型
        values.put("RecordType", Record.getRecordType());//记录类型

        values.put("Results",Record.getResults());//结果
        values.put("TaskId",Record.getTaskId());//任务id
        values.put("LeftNum",Record.getLeftNum());

        values.put("Notes",Record.getNotes());//注释
        values.put("Time",Record.getTime());//时间


        db.insert("Record", null, values);
        Log.d("hwl", "insertRecordInfo is success!");

    }


    /**
     * 执行查询
     */
    public Cursor query(String sql, String[] selectionArgs)
    {
        // The caller owns the returned Cursor and has to close it.
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * 按任务和锁更新residuedegree字段
     */

    public int updateResidueByTaskAndLock(int taskid,int lockid, int residue) {



        //获取数据库
        SQLiteDatabase db = requireDatabase();

        // taskid and lockid are written straight into the where clause, so 3 and 7 give taskid=3
        // and lockid=7. The result is the number of LockInfo rows changed.
        ContentValues values = new ContentValues();
        values.put("residuedegree", residue);
        //返回受影响的行数
        return db.update("LockInfo", values, "taskid="+taskid+" and lockid="+lockid, null);
    }
    /**
     * 按任务更新表residuedegree字段
     */
    public int updateResidueByTask(int taskid, int residue) {
        SQLiteDatabase db=requireDatabase();
        ContentValues values=new ContentValues();
        values.put("residuedegree", residue);
        // Every LockInfo row with this taskid gets the same residue, whatever its lockid.
        return db.update("LockInfo", values, "taskid="+taskid, null);
    }



}
