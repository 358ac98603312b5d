/*
 * Keeps a list of photo file paths for a screen and lets the user add and delete photos through a
 * popup. The camera button launches capture (request 50) into a new file in photoDir; on return
 * the file is downscaled, stamped with the current time and rewritten in place, then its path is
 * added. The gallery button (request 60) resolves the picked image to a path and copies it into
 * photoDir. Each result rebuilds and shows the popup over the shared static photoPaths.
 * initPhotoDir must run before either button is used, because photoDir starts null. onCreate also
 * prepares an NFC PendingIntent, filter and tech lists.
 */
package app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.adapter.GalleryImageAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PhotoPickerPopup;
import com.zalritor.ui.utils.PrefsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity2 extends BaseActivity{
    /**
     * Static, so it is shared by every instance; onCreate replaces it with a new empty list each
     * time the activity is created.
     */
    public static List<String> photoPaths;
    public int pollInterval;
    public File photoFile;
    public SimpleDateFormat dateFormat;
    public List<String> items;
    public PhotoPickerPopup photoPopup;
    public Uri photoUri;
    public String tempPath;
    public File finalFile;
    public GalleryImageAdapter photoAdapter;
    /**
     * Set on long-press and read later, when the delete dialog is confirmed.
     */
    public int selectedPosition;
    public PendingIntent pendingIntent;
    public IntentFilter[] techFilters;
    public String[][] techLists;
    private boolean initialized;

    private final String mimeType = "image/*";
    public File photoDir = null;

    public int count = 0;
    /**
     * Only logged in compressPhoto; nothing shown here assigns them.
     */
    public float latitude = 0.0f;// 获取经纬度
    public float longitude = 0.0f;// 获取经纬度

    /**
     * Copies in 1444-byte chunks and overwrites newPath. A missing source copies nothing, and
     * errors are printed, not thrown, so callers cannot tell whether the copy happened.
     */
    public void copyFile(String oldPath, String newPath) {
        // copy文件
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);// 文件路径(包括文件名称)
            if (oldfile.exists()) {
                // 如源文件存在则执行拷贝
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            // 打印显示错误
            System.out.println("");
            e.printStackTrace();
        }
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, which set inSampleSize; the
     * second decodes the reduced bitmap, draws it with a timestamp onto a new bitmap and
     * overwrites photoFile as JPEG. Exceptions are caught and printed, so a failure before the
     * write leaves the captured file unchanged.
     */
    private void compressPhoto(){
        float fLong = longitude;
        float fLat = latitude;
        Log.i("", "fLong = " + fLong);
        Log.i("", "fLat = " + fLat);
        Bitmap newBitmap = null;
        Bitmap bitmap = null;
        try{
            FileInputStream fis = new FileInputStream(photoFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass decodes by path, so fis has not been read yet and can still feed the
            // real decode.
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);
            int oWidth = options.outWidth;
            int oHeight = options.outHeight;
            Log.e("",oWidth+","+oHeight);
            int nSize = 1;

            // Quality 3 selects the high limits and 1 the low ones; any other value falls through
            // to the medium limits.
            int nQuality = PrefsUtils.getPhotoQuality(PhotoActivity2.this);
            Log.e("", "nQuality = " + nQuality);
            float maxWidth;// 最大宽度
            float maxHeight;// 最大高度，三种解析度的宽度和高度
            if(3 == nQuality){//高解析度 4:3 宽3264 高2448
                maxWidth = 3264f;
                maxHeight = 2448f;
            }else if(1 == nQuality){//低解析度 4:3 宽640 高480
                maxWidth = 640f;
                maxHeight = 480f;
            }else{//中解析度 4:3 宽1280 高960
                maxWidth = 1280f;
                maxHeight = 960f;
            }
            // Width is divided by maxHeight and height by maxWidth. Example with medium quality:
            // 4000x3000 takes the first branch, and (int)(4000/960) gives 4, so the decode is
            // roughly 1000x750. Images within the limits keep nSize 1.
            if(oWidth > oHeight && oWidth > maxHeight){
                nSize =  (int) (options.outWidth / maxHeight);
            }else if (oWidth < oHeight && oHeight > maxWidth) {
                nSize = (int) (options.outHeight / maxWidth);
            }else if(oWidth == oHeight && oWidth > maxHeight){
                nSize = (int) (options.outWidth / maxHeight);
            }else if (oWidth == oHeight && oHeight > maxWidth) {
                nSize = (int) (options.outHeight / maxWidth);
            }

            // Ensures the sample size is at least 1.
            nSize = (nSize <= 0) ? 1: nSize;

            options.inSampleSize = nSize;
            options.inJustDecodeBounds = false;
            // inJustDecodeBounds must be cleared first, or this call would return no pixels.
            bitmap = BitmapFactory.decodeStream(fis, null, options);

            fis.close();

            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Log.e("", w + "," + h);
            }
            Time t=new Time();
            t.setToNow(); // 取得系统时间。
            int year = t.year;
            // Time.month is zero-based, hence the +1 in strTm.
            int month = t.month;
            int date = t.monthDay;
            int hour = t.hour; // 0-23
            int minute = t.minute;
            int second = t.second;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Bitmap.Config config = bitmap.getConfig();
            String strTm = year + "/" + (month + 1) + "/" + date + "  " + hour + ":" + minute + ":" + second + "";
            Log.i("TAG", ""+strTm);
            // Same size and config as the decoded image, so the copy keeps its format and the text
            // lands on a mutable bitmap.
            newBitmap = Bitmap.createBitmap(w, h, config);
            Log.i("TAG", "");
            Canvas canvas = new Canvas(newBitmap);
            Paint p = new Paint();
            Typeface tfTmp = Typeface.create("\ufffd\ufffd\ufffd\ufffd",Typeface.BOLD);
            Log.i("TAG", "\ufffd\ufffd\ufffd\ufffd");
            p.setColor(Color.YELLOW);
            p.setTypeface(tfTmp);
            int nTextSize = 20;
            // Text size grows 20 per 1000 px of width, from 20 below 1000 up to 100 at 4000 and
            // above; the 1000x750 example gets 40.
            if(w < 1000){
                nTextSize = 20;
            }else if(w >= 1000 && w < 2000){
                nTextSize = 40;
            }else if(w >= 2000 && w < 3000){
                nTextSize = 60;
            }else if(w >= 3000 && w < 4000){
                nTextSize = 80;
            }else {
                nTextSize = 100;
            }
            p.setTextSize(nTextSize);// 设置字体大小
            canvas.drawBitmap(bitmap, 0, 0, p);
            // The baseline is 25 px above the bottom edge, with the text starting 25 px from the
            // left.
            canvas.drawText(strTm, 25, h - 25, p);
            canvas.save();
            canvas.restore();

            Log.i("TAG", "\ufffd\ufffd\ufffd\ufffd");
            FileOutputStream fos = null;
            // 直接写入
            try {
                // Writes back to the same file the camera filled, at JPEG quality 100.
                fos = new FileOutputStream(photoFile);

                if (newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    Log.d("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\u0279\ufffd!");
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both bitmaps are recycled here to release their pixel memory.
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            if(newBitmap != null && !newBitmap.isRecycled()){
                newBitmap.recycle();
            }
            System.gc();
        }  catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * tempPath is set when the camera is launched and saved in instance state, so it is still
     * available if the activity was recreated while the camera was open.
     */
    public void addTempPhoto() {
        photoPaths.add(tempPath);
    }

    /**
     * The copy gets a new name in photoDir, and its path is added even if copyFile copied nothing.
     */
    public void saveSelectedPhoto(Intent data){
        String fPath = getPathFromUri(this, data);
        String sPhotoName = createPhotoName();
        finalFile = new File(photoDir, sPhotoName);
        String sPhotoPath = finalFile.getAbsolutePath();
        Log.d("", "fPath = " + sPhotoPath);
        copyFile(fPath, sPhotoPath);
        photoPaths.add(sPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("onRestoreInstanceState");
        // Restores the values saved in onSaveInstanceState so camera and gallery results can still
        // find their files after recreation.
        tempPath = savedInstanceState.getString("temppath");
        finalFile = (File) savedInstanceState.getSerializable("finalfile");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("onSaveInstanceState");
        outState.putString("temppath", tempPath);
        outState.putSerializable("finalfile", finalFile);
        super.onSaveInstanceState(outState);
    }

    public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoActivity2.this.selectedPosition = position;
            // The dialog's positive button deletes the file if it exists, removes the entry at
            // selectedPosition and notifies the adapter so the list redraws.
            new AlertDialog.Builder(PhotoActivity2.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("")
                    .setMessage("")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 删除照片
                            String strImgPath = photoPaths.get(PhotoActivity2.this.selectedPosition);
                            File oFile = new File(strImgPath);
                            if (oFile.exists()) {
                                oFile.delete();
                            }

                            photoPaths.remove(PhotoActivity2.this.selectedPosition);
                            photoAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("", null).show();
            return true;
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The popup is dismissed before either choice; onActivityResult builds a new one.
            photoPopup.dismiss();
            Intent intent;
            switch (view.getId()) {
                case R.id.btn_take_photo:
                    // 调用系统相机拍照
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if(!photoDir.exists()){
                        photoDir.mkdirs();
                    }
                    // The camera writes its full-size image to this file through the FileProvider
                    // content Uri passed as EXTRA_OUTPUT.
                    photoFile = new File(photoDir, createPhotoName());
                    tempPath = photoFile.getAbsolutePath();
                    photoUri = FileProvider.getUriForFile(PhotoActivity2.this, "com.zalritor.monitor.fileprovider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 50);
                    break;
                case R.id.btn_pick_photo:
                    // 从相册中选取
                    intent = new Intent(Intent.ACTION_PICK, null);
                    if(!photoDir.exists()){
                        photoDir.mkdirs();
                    }
                    // Restricts the picker to images in shared external storage; the result
                    // arrives with request code 60.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
                    startActivityForResult(intent, 60);
                    break;
            }
        }
    };
    public String createPhotoName(){
        // The name is the current time formatted by SimpleDateFormat, plus a .jpg suffix.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        return dateFormat.format(date) + ".jpg";
    }
    /**
     * Queries the content resolver for the DATA column of the returned Uri and reads it from the
     * first row.
     */
    public String getPathFromUri(Context context, Intent data) {
        Uri uri = data.getData();
        String[] strProj = { MediaStore.Images.Media.DATA };
        // 获取指定列的索引
        Cursor cursorPhoto = context.getContentResolver().query(uri, strProj, null, null, null);

        int nPhotoIndex = 0;
        // 返回唯一行
        cursorPhoto.moveToFirst();
        // 获取查询对象
        nPhotoIndex = cursorPhoto.getColumnIndex(strProj[0]);
        // 根据列索引取值（即_data字段值）
        String strPhotoPath = cursorPhoto.getString(nPhotoIndex);
        cursorPhoto.close();

        return strPhotoPath;
    }
    /**
     * The directory is the external storage root joined with the saved memberid. If it already
     * exists, its regular files (not subdirectories) are appended to photoPaths, so photoPaths
     * must already exist and a second call would add duplicates.
     */
    public void initPhotoDir() {
        String memberid = PrefsUtils.getString(PhotoActivity2.this, "memberid");
        String strDir = Environment.getExternalStorageDirectory() + ""+memberid;
        photoDir = new File(strDir);
        if(!photoDir.exists()){
            photoDir.mkdirs();
        }else{
            File[] arrImgs = photoDir.listFiles();
            if(null != arrImgs){
                for(File photo : arrImgs){
                    if(photo.isFile()){
                        photoPaths.add(photo.getAbsolutePath());
                    }
                }
            }
        }
    }
    /**
     * Logs the Volley error with its message and shows a long toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String tag="";
            Log.e(tag, error.getMessage(), error);
            Toast.makeText(PhotoActivity2.this, "", Toast.LENGTH_LONG).show();
        }
    };

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The receipt code is read and discarded; a missing or non-integer value is only
                // printed.
                response.getInt("Receive_code");//web service回执
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityLifecycleTracker.register(this);
        super.onCreate(savedInstanceState);
        initialized = false;
        pollInterval = 1000;
        // Starts a fresh shared list, which drops paths from any earlier instance.
        photoPaths = new ArrayList<String>();
        dateFormat = new SimpleDateFormat("");
        items = new ArrayList<String>();
        // Relaunches this activity's own class when used, for example by NFC foreground dispatch.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        IntentFilter ndef =new IntentFilter("android.nfc.action.TECH_DISCOVERED");
        ndef.addCategory("*/*");
        techFilters=new IntentFilter[]{ ndef };
        // Each inner array lists one technology, so a tag with any one of these four matches.
        techLists = new String[][]{
                new String[]{MifareClassic.class.getName()},
                new String[]{NfcA.class.getName()},
                new String[]{NfcB.class.getName()},
                new String[]{NfcF.class.getName()}
        };
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        System.out.println("onActivityResult");
        switch (requestCode) {
            // 从相册选取时
            case 60:
                // Gallery result: anything but RESULT_OK returns early, skipping the super call.
                // Null data skips the copy, but the popup is still reopened.
                if(Activity.RESULT_OK != resultCode){
                    return;
                }
                if(null != data){
                    saveSelectedPhoto(data);
                }

                // The popup is rebuilt with the current photoPaths and shown at the bottom centre
                // of the repairdevicemain view.
                this.photoPopup = new PhotoPickerPopup(this, clickListener, longClickListener, this.photoAdapter, null, photoPaths);
                // 显示窗口
                photoPopup.showAtLocation((View) this.findViewById(R.id.repairdevicemain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            // 如果是调用相机拍照时
            case 50:
                Log.i("resultCode", "" + resultCode);

                // Only RESULT_CANCELED stops here; any other code is treated as a captured photo.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                // 进行压缩操作
                compressPhoto();
                addTempPhoto();
                this.photoPopup = new PhotoPickerPopup(this, clickListener, longClickListener, this.photoAdapter, null, photoPaths);
                // 显示窗口
                photoPopup.showAtLocation((View) this.findViewById(R.id.repairdevicemain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
