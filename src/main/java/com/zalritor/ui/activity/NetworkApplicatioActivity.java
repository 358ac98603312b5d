/*
 * Runs the form that files one network-access application for the task whose id comes in the
 * "TaskId" intent extra. On start it asks the server for that task's site name, code and
 * coordinates, and starts Baidu location updates whose fixes feed a reverse geocode. If the GPS
 * provider is off, it also offers the location settings screen. Six clickable rows walk down a
 * region hierarchy: each click asks for the children of a parent id and type read from PrefsUtils,
 * and messageHandler's cases 111111 to 666666 save each pick under the keys the next row reads
 * back. Photos pass through a note dialog and the camera, are stamped with coordinates, time,
 * address and note, and are kept in BitmapLoader's static path and bitmap lists that the grid
 * adapter reads. Commit checks the fields and hands the photos to SilentPhotoUploadTask with
 * messageHandler; the form itself is sent only from that handler's 808080 case.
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
import android.provider.Settings;
import android.text.InputType;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.DateTimePicker;
import com.zalritor.ui.utils.FileUtils;
import com.zalritor.ui.utils.SilentPhotoUploadTask;
import com.zalritor.ui.utils.ListPickerDialog;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.ConfigCheckDialog;
import app.dialog.PromptDialog;

import com.loopj.android.http.RequestParams;

import app.model.OptionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe : 入网申请
 */

public class NetworkApplicatioActivity extends Activity implements
        View.OnClickListener {

    /**
     * Site coordinates parsed from the task-info response. They fill the read-only coordinate
     * fields and are what commitTask sends. The device's own fix is kept separately in latitude
     * and longitude below.
     */
    private float latitudeValue;
    private float longitudeValue;

    /**
     * Address from the latest reverse geocode of the device fix, written asynchronously by
     * LocationReceiver. It stays null until the first geocode result and is drawn on the bottom
     * line of each watermark.
     */
    private String address;
    /**
     * Photo note typed in PhotoNoteDialog just before the camera opens. addWatermark draws it, and
     * onSaveInstanceState keeps it so a recreated activity can still stamp it.
     */
    private String note;
    private String alarmStatus;
    /**
     * Sent as isSameConfig. It is null until messageHandler's 888888 case runs, then holds "1"
     * when that message says "yes" and "0" for any other value.
     */
    private String sameConfigStatus;
    /**
     * Explanation text from the same 888888 message, sent unchanged as differentConfigExplain.
     */
    private String differentConfigReason;

    /**
     * Display names of the city and area picks. The titles of the lower-level dialogs come from
     * the names saved in PrefsUtils, not from these fields.
     */
    private String cityName;
    private String areaName;
    private String suName;
    private int cityCode;

    private int districtCode;
    private int siteId;
    /**
     * Type of the region node whose children the next loadRegionList call asks for; it is appended
     * to suListUrl. After a pick, a type of 3 hides the next row. It starts at 0, the same value
     * the city row resets it to.
     */
    private int selectedType = 0;

    /**
     * Task id from the "TaskId" extra. It keys the task-info request, the photo folder path, the
     * upload task, the config dialog and the submitted form.
     */
    private String taskId;
    /**
     * Filled by loadTaskInfo and handed to ConfigCheckDialog, so it is null if the config row is
     * tapped before task info has loaded.
     */
    private String fsuId;
    private String suCode;
    /**
     * Id of the node whose children loadRegionList asks for. It is paired with selectedType and
     * overwritten by every pick case and every row click.
     */
    private String selectedId = "";

    private View cityRootView;
    private View areaRootView;
    private View stationRootView;
    private View floorRootView;
    private View siteRootView;
    private View floorItemsRootView;

    private GridView photoGrid;

    private TextView cityNameView;
    private TextView areaNameView;
    private TextView siteNameView;
    private TextView floorNameView;
    private TextView floorItemsNameView;
    private TextView roomNameView;


    private ImageView contactImage;

    private EditText infoEdit;
    private EditText stationEdit;
    private EditText longitudeEdit;
    private EditText latitudeEdit;
    private EditText personInChargeEdit;
    private EditText maintenanceCallEdit;
    private EditText reasonEdit;
    private EditText onlineTimeEdit;
    private EditText contactsEdit;
    private EditText contactNumberEdit;

    /**
     * Current text of the online-time field, passed to DateTimePicker as the value it opens at.
     */
    private String onlineTimeText;
    /**
     * Path the camera writes the current capture to. takePhoto sets it, onCreate restores it after
     * recreation, and onActivityResult decodes it and adds it to BitmapLoader.pathCache.
     */
    private String photoPath = "";

    /**
     * Picker for the region level being chosen. Each successful loadRegionList replaces it, and
     * every pick case in messageHandler dismisses it.
     */
    private ListPickerDialog regionDialog;
    private CheckBox contactCheckBox;
    private PhotoGridAdapter photoAdapter;

    private LocationManager locationManager;
    private LinearLayout districtLayout;
    private LinearLayout stationLayout;
    private LinearLayout floorLayout;
    private LinearLayout floorItemsLayout;
    private LinearLayout roomLayout;
    /**
     * Items of the most recent region response, rebuilt from scratch on each one.
     */
    private List<OptionItem> regionItems;

    private Button commitButton;
    private PromptDialog loadingDialog;
    private SilentPhotoUploadTask uploadTask;
    private RelativeLayout taskBackLayout;

    /**
     * Created in initViews, so initLocationOption, which configures it, must run after initViews.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new LocationReceiver();

    private ConfigCheckDialog contactDialog;
    /**
     * Latest device fix in the bd09ll coordinates set in initLocationOption. Only addWatermark
     * reads these values.
     */
    private double latitude;
    private double longitude;
    /**
     * Target file of the current capture. onActivityResult overwrites it with the watermarked
     * JPEG, and onCreate rebuilds it from the saved path.
     */
    public File photoFile;
    /**
     * Static, so loader threads started by any refresh, even from another instance of this
     * activity, take turns over the shared BitmapLoader lists.
     */
    private static final Object photoLoadLock = new Object();

    /**
     * 消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so every
        // case below runs on the UI thread and can touch views directly.
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // Cases 111111 to 666666 each take one region pick from the message bundle: an "id",
            // an int "type" and a level-specific name key. Each saves the id and type under the
            // PrefsUtils keys that the next row's click reads back as its query parent.
            switch (msg.what) {
                // City pick. Its id and type are saved as "area" and "districtCode", the keys the
                // area row's click reads. The name saved as "cityname" becomes the area dialog's
                // title, and only the area row is revealed.
                case 111111:
                    // 城市
                    regionDialog.dismiss();
                    Bundle provBundle = msg.getData();
                    cityName = provBundle.getString("city");
                    cityCode = provBundle.getInt("cityCode");
                    cityNameView.setText(cityName);
                    selectedId = provBundle.getString("id");
                    selectedType = provBundle.getInt("type");
                    PrefsUtils.putString(NetworkApplicatioActivity.this, "area",
                            selectedId);
                    PrefsUtils.putInt(NetworkApplicatioActivity.this,
                            "districtCode", selectedType);
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "cityname", cityName);
                    districtLayout.setVisibility(View.VISIBLE);
                    break;

                // Area pick. Its id and type are saved as "stationid" and "stationlevel" for the
                // station row, and "areaname" titles the station dialog.
                case 222222:
                    // 区域
                    regionDialog.dismiss();
                    Bundle areaBundle = msg.getData();
                    areaName = areaBundle.getString("area");
                    districtCode = areaBundle.getInt("districtCode");
                    areaNameView.setText(areaName);
                    selectedId = areaBundle.getString("id");
                    selectedType = areaBundle.getInt("type");
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "stationid", selectedId);
                    PrefsUtils.putInt(NetworkApplicatioActivity.this,
                            "stationlevel", selectedType);
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "areaname", areaName);
                    // A node of type 3 gets no next row. An area pick of type 3 leaves the station
                    // row hidden, while any other type shows it; the station, building and floor
                    // cases below apply the same test.
                    if (selectedType == 3) {
                        stationLayout.setVisibility(View.GONE);
                    } else {
                        stationLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // Station pick. It feeds the floor row through "floorid" and "floorlevel", and the
                // name saved as "sitename" titles the floor dialog.
                case 333333:
                    // 站址
                    regionDialog.dismiss();
                    Bundle siteBundle = msg.getData();
                    String site = siteBundle.getString("site");
                    siteId = siteBundle.getInt("siteId");
                    siteNameView.setText(site);
                    selectedId = siteBundle.getString("id");
                    selectedType = siteBundle.getInt("type");
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "floorid", selectedId);
                    PrefsUtils.putInt(NetworkApplicatioActivity.this,
                            "floorlevel", selectedType);
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "sitename", site);
                    if (selectedType == 3) {
                        floorLayout.setVisibility(View.GONE);
                    } else {
                        floorLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // Building pick. It feeds the floor-items row through "flooritemsid" and
                // "flooritemslevel", and "floorname" titles the next dialog.
                case 444444:
                    // 楼宇
                    regionDialog.dismiss();
                    Bundle floorBundle = msg.getData();
                    String floor = floorBundle.getString("floor");
                    floorNameView.setText(floor);
                    selectedId = floorBundle.getString("id");
                    selectedType = floorBundle.getInt("type");
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "flooritemsid", selectedId);
                    PrefsUtils.putInt(NetworkApplicatioActivity.this,
                            "flooritemslevel", selectedType);
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "floorname", floor);
                    if (selectedType == 3) {
                        floorItemsLayout.setVisibility(View.GONE);
                    } else {
                        floorItemsLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // Floor pick. It feeds the room row through "roomid" and "roomlevel", and
                // "flooritemsname" titles the room dialog.
                case 555555:
                    // 楼层
                    regionDialog.dismiss();
                    Bundle floorItemsBundle = msg.getData();
                    String floorItems = floorItemsBundle.getString("flooritems");
                    floorItemsNameView.setText(floorItems);
                    selectedId = floorItemsBundle.getString("id");
                    selectedType = floorItemsBundle.getInt("type");
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "roomid", selectedId);
                    PrefsUtils.putInt(NetworkApplicatioActivity.this,
                            "roomlevel", selectedType);
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "flooritemsname", floorItems);
                    if (selectedType == 3) {
                        roomLayout.setVisibility(View.GONE);
                    } else {
                        roomLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // Room is the last level. Only its name is saved and no further row is revealed,
                // but selectedId and selectedType still move to the room.
                case 666666:
                    // 房间
                    regionDialog.dismiss();
                    Bundle roomBundle = msg.getData();
                    String room = roomBundle.getString("room");
                    roomNameView.setText(room);
                    selectedId = roomBundle.getString("id");
                    selectedType = roomBundle.getInt("type");
                    PrefsUtils.putString(NetworkApplicatioActivity.this,
                            "roomname", room);
                    break;

                case 888888:
                    Bundle contactBundle = msg.getData();
                    sameConfigStatus = contactBundle.getString("staus");
                    differentConfigReason = contactBundle.getString("reason");
                    // The bundle key "staus" is read exactly as spelled. The image swaps between
                    // sel_check and sel_nor so it shows the stored result.
                    if (sameConfigStatus.equals("yes")) {
                        sameConfigStatus = "1";
                        contactImage.setBackground(getResources().getDrawable(
                                R.drawable.sel_check));
                    } else {
                        sameConfigStatus = "0";
                        contactImage.setBackground(getResources().getDrawable(
                                R.drawable.sel_nor));
                    }
                    break;

                // The only shown path into commitTask. This is the same handler given to
                // SilentPhotoUploadTask in uploadPhotos.
                case 808080:
                    commitTask();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path and note before anything else. A camera result delivered to a
        // recreated activity can then still find the file to stamp and the note to draw.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("photoPath");
            if (savedPath != null) {
                photoPath = savedPath;
                photoFile = new File(savedPath);
            }
            note = savedInstanceState.getString("note");
        }
        // Android only accepts window features requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.netapplication_activity);
        // initViews creates locationClient and initLocationOption configures it. Swapping these
        // two calls would leave the client null when setLocOption is called.
        initViews();
        initLocationOption();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The GPS check only prompts the user; the location client was already started in
        // initViews whether or not the provider is on.
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示用户开启
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("GPS\u93c8\ue045\u58a6\u5bee\ufffd");
            dialog.setMessage("\u7487\u950b\u58a6\u5bee\ufffdGPS\u93b4\u6729IFI\u951b\u5c7e\u5f41\u6942\u6a3a\u757e\u6d63\u5d87\u7c3f\u6434\ufffd");
            // The dialog cannot be dismissed by back or an outside touch, so the user has to
            // choose one of its two buttons.
            dialog.setCancelable(false);
            dialog.setPositiveButton("\u7ead\ue1bf\ue17b",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Uses request code 0, the same code as the camera. onActivityResult
                            // acts on code 0 only when the result is RESULT_OK and fewer than 20
                            // paths are stored.
                            startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                        }
                    });
            // The negative button only closes the dialog; the rest of the form stays usable
            // without GPS.
            dialog.setNegativeButton("\u9359\u6828\u79f7",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 位置对象
     */
    public class LocationReceiver implements BDLocationListener {
        /**
         * Runs for each fix, roughly every 10000 ms per the scan span set in initLocationOption.
         * It stores the coordinates and starts a reverse geocode whose result later replaces
         * address.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() != BDLocation.TypeGpsLocation) {
                location.getLocType();
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.d("qs", "" + latitude + longitude);
            LatLng point = new LatLng(latitude, longitude);// 定义坐标点
            // A new GeoCoder is made for each fix, and its listener is attached right after the
            // query is issued. The result only updates the address field and touches no view.
            GeoCoder geocoder = GeoCoder.newInstance(); // 初始化一个地理编码查询对象
            ReverseGeoCodeOption op = new ReverseGeoCodeOption(); // 解析经纬度
            op.location(point);
            geocoder.reverseGeoCode(op);
            geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoCodeResult) {
                    address = geoCodeResult.getAddress();
                }

                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }
            });

        }
    }

    /**
     * 图片显示的适配器
     */
    @SuppressLint("HandlerLeak")
    public class PhotoGridAdapter extends BaseAdapter {

        /**
         * Shows one cell per decoded bitmap plus a trailing add-photo cell. BitmapLoader.pathCache
         * holds photo paths and bitmapCache the decoded bitmaps in the same order. loadCount
         * counts how many paths have been handled so far.
         */
        private LayoutInflater inflater;
        private int selectedIndex = -1;

        /**
         * The inflater comes from the context given here, the activity in initViews, and builds
         * each grid cell.
         */
        public PhotoGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Starts a background thread that decodes every path in BitmapLoader.pathCache from index
         * loadCount onward. Each result is handed to the UI thread, which appends it to
         * bitmapCache and redraws the grid.
         */
        public void loadPhotos() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Holding the shared lock means refresh calls from onCreate, onActivityResult
                    // and onRestart process paths one run at a time, and no index is decoded
                    // twice.
                    synchronized (photoLoadLock) {
                    // Example: with three paths and loadCount at 1, paths 1 and 2 are decoded and
                    // loadCount ends at 3. If the counts are already equal, the loop is skipped
                    // and only the final refresh message is sent.
                    while (BitmapLoader.loadCount != BitmapLoader.pathCache
                            .size()) {
                        try {
                            String path = BitmapLoader.pathCache
                                    .get(BitmapLoader.loadCount);
                            System.out.println(path);
                            Bitmap bitmap = BitmapLoader
                                    .loadScaledBitmap(path);
                            // The bitmap travels as message 2 so that bitmapCache is only changed
                            // on the main thread, where the adapter also reads it.
                            handler.sendMessage(handler.obtainMessage(2, bitmap));
                            // Saves under the bare file name, without folder or extension:
                            // "/a/b/photo.jpg" is saved as "photo". uploadPhotos rebuilds the same
                            // name when it lists files to send.
                            FileUtils
                                    .saveBitmap(bitmap, ""
                                            + path.substring(path
                                            .lastIndexOf("/") + 1, path
                                            .lastIndexOf(".")));
                            // The counter moves only after decoding and saving, so a later run
                            // starts at the next unhandled path.
                            BitmapLoader.loadCount++;
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            BitmapLoader.loadCount++;
                        }
                    }
                    // One more refresh message after the loop, sent even when nothing new was
                    // loaded.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    }
                }
            }).start();
        }

        /**
         * View holder stored as the cell's tag, so recycled cells skip findViewById.
         */
        public class ImageHolder {
            public ImageView image;
        }

        @Override
        public View getView(int arg0, View v, ViewGroup arg2) {
            ImageHolder holder = null;
            if (v == null) {
                v = inflater.inflate(R.layout.item_published_grida, arg2,
                        false);
                holder = new ImageHolder();
                holder.image = (ImageView) v
                        .findViewById(R.id.item_grida_image);
                v.setTag(holder);
            } else {
                holder = (ImageHolder) v.getTag();
            }
            // The cell at index bitmapCache.size() is the add-photo cell. With three bitmaps
            // getCount is 4, so positions 0 to 2 show photos and position 3 shows the add icon.
            if (arg0 == BitmapLoader.bitmapCache.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // At 20 photos the add cell is hidden, matching the 20-path cap in
                // onActivityResult.
                if (arg0 == 20) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(BitmapLoader.bitmapCache.get(arg0));
            }
            return v;
        }

        public void refresh() {
            loadPhotos();
        }

        @Override
        public int getCount() {
            // One cell more than the number of decoded bitmaps, for the trailing add-photo cell.
            return (BitmapLoader.bitmapCache.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            // Click handling uses the raw position and never asks the adapter for items.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 2:
                        BitmapLoader.bitmapCache.add((Bitmap) msg.obj);
                        photoAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        photoAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 照片备注的Dialog
     */
    public class PhotoNoteDialog extends Dialog {

        Context context;
        private EditText noteEdit;
        private TextView resubmitView;

        public PhotoNoteDialog(Context context) {
            super(context);
            this.context = context;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Dialog window features also have to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.photodialog);
            noteEdit = (EditText) findViewById(R.id.photo_notes);
            resubmitView = (TextView) findViewById(R.id.resubmit);
            resubmitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first, so an empty note ends with just a toast; the user
                    // has to reopen it from the photo popup.
                    PhotoNoteDialog.this.dismiss();
                    // Writes the activity's note field even when the text is empty, after trimming
                    // spaces at both ends.
                    note = noteEdit.getText().toString().trim();
                    if (note.equals("") || note == null) {
                        Toast.makeText(NetworkApplicatioActivity.this,
                                "\u935a\u5d87\u041e\u6d93\u5d88\u5158\u6d93\u8679\u2516", Toast.LENGTH_SHORT).show();
                    } else {
                        takePhoto();
                    }
                }
            });
        }
    }

    /**
     * 获取站址信息
     */
    private void loadTaskInfo(String id) {
        // Posts taskId to taskInfoUrl and, on code 1, copies the site's name, code, coordinates
        // and fsuId into fields and views. Any other code, a JSON error or a request failure shows
        // an error prompt.
        RequestParams params = new RequestParams();
        params.put("taskId", id);
        ApiClient.sendRequest(ApiConfig.taskInfoUrl, params,
                new HttpCallback() {
                    @Override
                    public void onStart() {
                        loadingDialog.showLoadingMessage("\u59dd\uff45\u6e6a\u9354\u72ba\u6d47...");
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(String t) {
                        // An empty body does nothing more: no fields change and no result prompt
                        // is shown.
                        if (t == null || t.length() == 0){
                        }else {
                            System.out.println("\u93c1\u7248\u5d41\u7487\u950b\u7730\u93b4\u612c\u59db" + t);
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    // "info" holds a JSON object encoded as a string, so it is
                                    // parsed a second time.
                                    String info = jsonObject.getString("info");
                                    JSONObject object = new JSONObject(info);
                                    suName = object.getString("suName");
                                    suCode = object.getString("suCode");
                                    String longitude = object.getString("longitude");
                                    String latitude = object.getString("latitude");
                                    fsuId = object.getString("fsuId");
                                    // Coordinates arrive as strings and become floats. commitTask
                                    // sends these site values, not the device fix.
                                    longitudeValue = Float.parseFloat(longitude);
                                    latitudeValue = Float.parseFloat(latitude);
                                    stationEdit.setText(suName);
                                    longitudeEdit.setText("" + longitudeValue);
                                    latitudeEdit.setText("" + latitudeValue);
                                    loadingDialog.showSuccess("\u9354\u72ba\u6d47\u93b4\u612c\u59db");
                                } else {
                                    loadingDialog.showError("\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                loadingDialog.showError("\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6");
                            }
                        }
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        loadingDialog.showError("\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6");
                    }
                });
    }
    /**
     * 加载下级区域列表
     */
    private void loadRegionList(final int level) {
        // Asks for the children of the current selection by appending selectedType and "&id=" plus
        // selectedId to suListUrl. Type 2 with id "abc" requests suListUrl + "2&id=abc". Level n
        // opens a dialog of level n + 1, titled with the parent's name from prefs; level 0 uses a
        // fixed title. Any parse error shows an error prompt and no dialog opens.
        String url = ApiConfig.suListUrl;
        try {
            // The outer try only covers building and sending the request; errors while reading the
            // response are caught inside onSuccess.
            ApiClient.sendRequest(url + selectedType + "&id=" + selectedId, null, new HttpCallback() {
                        @Override
                        public void onStart() {
                            Log.d("qs", ApiConfig.suListUrl);
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String t) {
                            if (t == null || t.length() == 0) {} else {
                                System.out.println("\u93c1\u7248\u5d41\u7487\u950b\u7730\u93b4\u612c\u59db" + t);
                                try {
                                    // Each response rebuilds the list, so a dialog never shows
                                    // items left over from an earlier level.
                                    regionItems = new ArrayList<OptionItem>();
                                    JSONObject jsonObject = new JSONObject(t);
                                    String info = jsonObject.getString("info");
                                    JSONArray jsonArray = new JSONArray(info);
                                    // Every element must be an object with "name", "id" and an int
                                    // "type". One bad element sends control to the catch below,
                                    // and no dialog opens.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = (JSONObject) jsonArray
                                                .get(i);
                                        String title = object.getString("name");
                                        String id = object.getString("id");
                                        int type = object.getInt("type");
                                        OptionItem option = new OptionItem();
                                        option.setName(title);
                                        option.setId(id);
                                        option.setType(type);
                                        regionItems.add(option);
                                    }

                                    // At most one of these branches matches. A level outside 0 to
                                    // 5 parses the list but opens no dialog.
                                    if (level == 0) {
                                        regionDialog = new ListPickerDialog(
                                                NetworkApplicatioActivity.this, regionItems,
                                                "\u752f\u509a\u57aa\u741b\ufffd", 1, messageHandler);
                                        regionDialog.show();
                                    }

                                    if (level == 1) {
                                        regionDialog = new ListPickerDialog(
                                                NetworkApplicatioActivity.this, regionItems,
                                                PrefsUtils.getString(NetworkApplicatioActivity.this, "cityname"), 2, messageHandler);
                                        regionDialog.show();
                                    }

                                    if (level == 2) {
                                        regionDialog = new ListPickerDialog(
                                                NetworkApplicatioActivity.this, regionItems,
                                                PrefsUtils.getString(NetworkApplicatioActivity.this, "areaname"), 3,
                                                messageHandler);
                                        regionDialog.show();
                                    }

                                    if (level == 3) {
                                        regionDialog = new ListPickerDialog(
                                                NetworkApplicatioActivity.this, regionItems,
                                                PrefsUtils.getString(NetworkApplicatioActivity.this, "sitename"), 4,
                                                messageHandler);
                                        regionDialog.show();
                                    }

                                    if (level == 4) {
                                        regionDialog = new ListPickerDialog(
                                                NetworkApplicatioActivity.this, regionItems,
                                                PrefsUtils.getString(NetworkApplicatioActivity.this, "floorname"), 5,
                                                messageHandler);
                                        regionDialog.show();
                                    }

                                    if (level == 5) {
                                        regionDialog = new ListPickerDialog(
                                                NetworkApplicatioActivity.this, regionItems,
                                                PrefsUtils.getString(NetworkApplicatioActivity.this, "flooritemsname"),
                                                6, messageHandler);
                                        regionDialog.show();
                                    }

                                } catch (Exception e) {
                                    loadingDialog.showError("\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6");
                                }
                            }
                        }
                        @Override
                        public void onFailure(Throwable t) {
                            loadingDialog.showError("\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /***
     * @describe :初始化定位参数配置
     */

    private void initLocationOption() {
        // Needs locationClient from initViews, since setLocOption is called on it at the end.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        option.setCoorType("bd09ll");// 返回百度经纬度坐标
        // A 10000 ms span gives LocationReceiver a fix about every ten seconds, and each fix also
        // starts a reverse geocode.
        option.setScanSpan(10000);// 定位请求的间隔，单位ms
        option.setIsNeedAddress(true);// 需要地址信息
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);// 需要位置描述信息
        option.setIsNeedLocationPoiList(true);// 需要周边POI信息
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    /**
     * 控件初始化
     */
    private void initViews() {

        //网络加载对话框
        loadingDialog = new PromptDialog(NetworkApplicatioActivity.this);
        // Prompts can be cancelled, have 3f corners and show for 2000 ms.
        loadingDialog.getConfig().setCancelable(true).setCornerRadius(3f).setDuration(2000L);
        // A missing extra gives null, which is then sent as taskId in every request.
        taskId = getIntent().getStringExtra("TaskId");
        //根据任务id获取任务详情
        loadTaskInfo(taskId);
        //启动百度定位
        locationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        // The listener is registered before start so the first fix already reaches
        // LocationReceiver.
        locationClient.registerLocationListener(locationListener); //注册监听函数
        locationClient.start();

        districtLayout = (LinearLayout) findViewById(R.id.district);
        stationLayout = (LinearLayout) findViewById(R.id.station);
        floorLayout = (LinearLayout) findViewById(R.id.floor);
        floorItemsLayout = (LinearLayout) findViewById(R.id.flooritems);
        roomLayout = (LinearLayout) findViewById(R.id.room);

        // The "rootViewsite" row is the room level: its label is roomNameView and its click loads
        // level 5.
        roomNameView = (TextView) findViewById(R.id.spinner_province_name_rootViewsite);
        siteRootView = findViewById(R.id.spinner_province_rootViewsite);
        siteRootView.setClickable(true);
        siteRootView.setOnClickListener(this);

        cityNameView = (TextView) findViewById(R.id.spinner_province_name_rootViewc);
        cityRootView = findViewById(R.id.spinner_province_rootViewc);
        cityRootView.setClickable(true);
        cityRootView.setOnClickListener(this);

        areaNameView = (TextView) findViewById(R.id.spinner_province_name_rootViewa);
        areaRootView = findViewById(R.id.spinner_province_rootViewa);
        areaRootView.setClickable(true);
        areaRootView.setOnClickListener(this);

        // The "rootViewastation" row is the station level; its label shows the 333333 pick.
        siteNameView = (TextView) findViewById(R.id.spinner_province_name_rootViewastation);
        stationRootView = findViewById(R.id.spinner_province_rootViewastation);
        stationRootView.setClickable(true);
        stationRootView.setOnClickListener(this);

        floorNameView = (TextView) findViewById(R.id.spinner_province_name_rootViewfloor);
        floorRootView = findViewById(R.id.spinner_province_rootViewfloor);
        floorRootView.setClickable(true);
        floorRootView.setOnClickListener(this);

        floorItemsNameView = (TextView) findViewById(R.id.spinner_province_name_rootViewflooritems);
        floorItemsRootView = findViewById(R.id.spinner_province_rootViewflooritems);
        floorItemsRootView.setClickable(true);
        floorItemsRootView.setOnClickListener(this);

        taskBackLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
        taskBackLayout.setOnClickListener(this);

        commitButton = (Button) findViewById(R.id.commit_task);
        commitButton.setOnClickListener(this);


        onlineTimeEdit = (EditText) findViewById(R.id.cutover_online_time);
        onlineTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's current text is passed in so the picker opens at the value already
                // chosen.
                onlineTimeText = onlineTimeEdit.getText().toString();
                DateTimePicker picker = new DateTimePicker(//调用picker选择日期
                        NetworkApplicatioActivity.this, onlineTimeText);
                picker.show(onlineTimeEdit);
            }
        });
        photoGrid = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector hides the grid's press highlight.
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoAdapter = new NetworkApplicatioActivity.PhotoGridAdapter(this);
        // Starts loading any paths already in BitmapLoader before the adapter is attached. The
        // grid fills in once the loader's handler messages arrive.
        photoAdapter.refresh();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long arg3) {
                // The add cell opens the photo source popup. Any other cell opens PhotoActivity
                // with its position as "ID", which is an index into bitmapCache.
                if (position == BitmapLoader.bitmapCache.size()) {
                    new NetworkApplicatioActivity.PhotoSourcePopup(
                            NetworkApplicatioActivity.this, photoGrid);
                } else {
                    Intent intent = new Intent(NetworkApplicatioActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        stationEdit = (EditText) findViewById(R.id.stations);
        // Site and coordinate fields only show what loadTaskInfo filled in and can't be focused or
        // edited.
        stationEdit.setFocusable(false);
        stationEdit.setFocusableInTouchMode(false);

        longitudeEdit = (EditText) findViewById(R.id.longitude);
        longitudeEdit.setFocusable(false);
        longitudeEdit.setFocusableInTouchMode(false);

        latitudeEdit = (EditText) findViewById(R.id.latitude);
        latitudeEdit.setFocusable(false);
        latitudeEdit.setFocusableInTouchMode(false);

        personInChargeEdit = (EditText) findViewById(R.id.person_in_charge);
        maintenanceCallEdit = (EditText) findViewById(R.id.maintenance_call);
        // Phone input type brings up the numeric phone keypad.
        maintenanceCallEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        reasonEdit = (EditText) findViewById(R.id.was_the_reason);

        contactsEdit = (EditText) findViewById(R.id.contacts);
        contactNumberEdit = (EditText) findViewById(R.id.contact_number);
        contactNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        infoEdit = (EditText) findViewById(R.id.info_editText);

        contactImage = (ImageView) findViewById(R.id.whether_contact);
        // Tapping the image opens ConfigCheckDialog. The image's drawable shows the result stored
        // by the 888888 case.
        contactImage.setOnClickListener(this);
        contactCheckBox = (CheckBox) findViewById(R.id.whether_contacts);
        contactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Setting the same state again does not fire the listener a second time.
                // alarmStatus stays unset until the box is first toggled; commitTask reads the box itself.
                if (isChecked) {
                    contactCheckBox.setChecked(true);
                    alarmStatus = "1";
                } else {
                    contactCheckBox.setChecked(false);
                    alarmStatus = "0";
                }
            }
        });
    }
    /**
     * 图片上传
     */
    private void uploadPhotos() {
        // Converts each stored path to the copy saved by loadPhotos. For example, "/a/b/photo.jpg"
        // becomes FileUtils.imageDir + "photo.JPEG", in pathCache order.
        List<String> imagePaths = new ArrayList<String>();
        for (int i = 0; i < BitmapLoader.pathCache.size(); i++) {
            String fileName = BitmapLoader.pathCache.get(i).substring(
                    BitmapLoader.pathCache.get(i).lastIndexOf("/") + 1,
                    BitmapLoader.pathCache.get(i).lastIndexOf("."));
            imagePaths.add((FileUtils.imageDir + fileName + ".JPEG"));
            // Logs the list built so far on every pass.
            Log.d("qs", "" + imagePaths);
        }
        // The task gets messageHandler, the handler whose 808080 case starts commitTask.
        uploadTask = new SilentPhotoUploadTask(NetworkApplicatioActivity.this,
                imagePaths, taskId, messageHandler);
        // execute takes no extra arguments; the paths and task id are already given to the
        // constructor.
        uploadTask.execute(new String[0]);
    }
    /**
     * 提交任务
     */
    public void commitTask() {
        Log.d("qs", "\u6769\u6d99\u6f75\u6d5c\ufffd");
        try {
            // Every value is read at call time: form fields, site data from loadTaskInfo, and the
            // config result from the 888888 case. Values that never arrived are sent as null.
            RequestParams params = new RequestParams();
            String memberId = PrefsUtils.getString(this, "memberid");
            params.put("longitude", "" + longitudeValue);
            params.put("latitude", "" + latitudeValue);
            params.put("taskId", taskId);
            // The form note comes from infoEdit, not from the photo note drawn on the watermark.
            params.put("note", infoEdit.getText().toString().trim());
            params.put("suName", suName);
            params.put("suCode", suCode);
            params.put("isSameConfig", sameConfigStatus);
            params.put("differentConfigExplain", differentConfigReason);
            params.put("isHasAlarm", contactCheckBox.isChecked() ? "1" : "0");
            params.put("deviceFunctionaryName", (personInChargeEdit
                    .getText().toString().trim()));
            params.put("maintainerTel", maintenanceCallEdit.getText()
                    .toString().trim());
            params.put("cutOverReason", (reasonEdit.getText().toString()
                    .trim()));
            params.put("cutOverOnlineTime", (onlineTimeEdit.getText()
                    .toString().trim()));
            params.put("contact", contactsEdit.getText().toString().trim());
            params.put("contactTel", contactNumberEdit.getText().toString()
                    .trim());
            params.put("memberId", memberId);
            ApiClient.sendRequest(ApiConfig.saveNetInApplyUrl, params,
                    new HttpCallback() {
                        @Override
                        public void onStart() {
                            Log.d("qs", ApiConfig.modifyTaskUrl);
                            loadingDialog.showLoadingMessage("\u59dd\uff45\u6e6a\u93bb\u612a\u6c26\u5bb8\u30e5\u5d1f...");
                            super.onStart();
                        }
                        @Override
                        public void onSuccess(String t) {
                            if (t == null || t.length() == 0) {
                            } else {
                                System.out.println("\u93c1\u7248\u5d41\u7487\u950b\u7730\u93b4\u612c\u59db"
                                        + t);
                                try {
                                    JSONObject jsonObject = new JSONObject(t);
                                    int code = jsonObject.getInt("code");
                                    // On code 1 it waits 2000 ms, then shows the success prompt
                                    // and closes the activity in the same step.
                                    if (code == 1) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.showSuccess("\u93bb\u612a\u6c26\u93b4\u612c\u59db");
                                                finish();
                                            }
                                        }, 2000);
                                    } else {
                                        loadingDialog.showError("\u93bb\u612a\u6c26\u6fb6\u8fab\u89e6");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(Throwable t) {
                            loadingDialog.showError("\u93bb\u612a\u6c26\u6fb6\u8fab\u89e6");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Full-screen popup anchored to the bottom of the given view. The constructor shows it, so
     * callers only create it.
     */
    public class PhotoSourcePopup extends PopupWindow {
        @SuppressWarnings("deprecation")
        public PhotoSourcePopup(Context context, View parent) {
            View view = View.inflate(context,
                    R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // An empty BitmapDrawable background lets setOutsideTouchable dismiss the popup when
            // the user touches outside it.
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
            // The camera button opens the note dialog; the capture itself only starts from there,
            // once a note has been entered.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NetworkApplicatioActivity.PhotoNoteDialog(
                            NetworkApplicatioActivity.this).show();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Cancel only dismisses the popup.
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
    /**
     * 判断SD卡是否已挂载
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts as mounted; a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 调用相机拍照
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer sb = new StringBuffer();
        // Photos go to MyPicture/<taskId>/ under external storage, or under the system root
        // directory when external storage isn't mounted.
        if (isSdCardMounted()) {

            sb.append(Environment.getExternalStorageDirectory()
                    + "/MyPicture/" + taskId + "/");
        } else {
            sb.append(Environment.getRootDirectory().getPath()
                    + "/MyPicture/" + taskId + "/");
        }
        File path = new File(sb.toString());
        // Creates the task folder and any missing parents on first use.
        if (!path.exists()) {
            path.mkdirs();
        }

        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is kept as literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg,
        // with one-second resolution.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        photoFile = new File(path, format.format(date) + ".jpg");

        // The path is recorded before the camera launches, so onSaveInstanceState can keep it if
        // the activity is destroyed while the camera runs.
        photoPath = photoFile.getPath();
        // EXTRA_OUTPUT makes the camera write the full-size image to photoFile, which
        // onActivityResult then reads by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 0);
    }

    /**
     * 拍完照片执行的方法给照片添加 水印
     *
     * @param src 是Bitmap对象
     */

    private Bitmap addWatermark(Bitmap src) {
        //获取原始图片的宽与高

        int w = src.getWidth();

        // The copy has the same size as the source, so watermark positions depend only on the
        // photo's height.
        int h = src.getHeight();

        // ARGB_8888 gives a mutable copy that a Canvas can draw on; the source is drawn at the
        // origin first, so the copy starts as the photo.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图

        Canvas cv = new Canvas(newb);

        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src

        Paint paint = new Paint();

        // 加入文字
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));


        paint.setColor(Color.RED);

        // Text is 100 px, with baselines measured up from the bottom edge 130 px apart: address at
        // h-25, coordinates at h-155, time at h-285, note at h-415. A 3000-px-high photo gets
        // lines at 2975, 2845, 2715 and 2585.
        paint.setTextSize(100);

        // Uses the device fix from LocationReceiver, not the site coordinates from task info.
        String jing = "\u7f01\u5fd3\u5bb3:" + longitude + " ;  " + "\u7efe\ue100\u5bb3:" + latitude;

        String address2 = address;

        String not = note;


        cv.drawText(jing, 25, h - 155, paint);

        cv.drawText(date, 25, h - 285, paint);

        cv.drawText("\u7487\ufe3e\u7c8f\u9366\u677f\u6f43:" + address2, 25, h - 25, paint);


        cv.drawText(not, 25, h - 415, paint);

        cv.save();// 保存

        cv.restore();// 存储

        return newb;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode标识请求的标记
        // resultCode表示有数据
        if (requestCode == 0 && BitmapLoader.pathCache.size() < 20
                && resultCode == RESULT_OK) {
            Bitmap photo = null;
            // Decodes the full-size file the camera wrote at photoPath, which onCreate restores if
            // the activity was recreated.
            photo = BitmapFactory.decodeFile(photoPath);

            try {
                // Opening photoFile for output truncates it, so the camera's file is replaced by
                // the stamped JPEG at quality 100.
                FileOutputStream out = new FileOutputStream(photoFile);

                //创建一个带水印的bitmap
                Bitmap newMap = addWatermark(photo);
                newMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();

                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The path is added only after the file is rewritten, so loadPhotos decodes the
            // stamped version.
            BitmapLoader.pathCache.add(photoPath);
            // Starts the loader; the new path sits at index loadCount, so only it is decoded.
            photoAdapter.refresh();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_ac_back: // 返回
                finish();
                break;

            case R.id.commit_task: // 提交

                // Checks run in order and stop at the first empty required field: person in
                // charge, maintenance phone, reason, online time, contact name, then contact
                // phone. Each failure shows its own warning.
                if (personInChargeEdit.getText().toString().trim()
                        .equals("")
                        || personInChargeEdit.getText().toString().trim() == null) {
                    loadingDialog.showWarning("\u7490\u71bb\u77d7\u6d5c\u8f70\u7b09\u9473\u6212\u8d1f\u7ecc\ufffd");
                } else if (maintenanceCallEdit.getText().toString().trim()
                        .equals("")
                        || maintenanceCallEdit.getText().toString().trim() == null) {
                    loadingDialog.showWarning("\u7f01\u5b58\u59e2\u6d5c\u8679\u6578\u7487\u6fc5\u7b09\u9473\u6212\u8d1f\u7ecc\ufffd");
                } else if (reasonEdit.getText().toString().trim().equals("")
                        || reasonEdit.getText().toString().trim() == null) {
                    loadingDialog.showWarning("\u9353\u53c9\u5e34\u9358\u71b7\u6d1c\u6d93\u5d88\u5158\u6d93\u8679\u2516");
                } else if (onlineTimeEdit.getText().toString().trim()
                        .equals("")
                        || onlineTimeEdit.getText().toString().trim() == null) {
                    loadingDialog.showWarning("\u9353\u53c9\u5e34\u7455\u4f79\u7730\u6d93\u5a44\u568e\u93c3\u5815\u68ff\u6d93\u5d88\u5158\u6d93\u8679\u2516");
                } else if (contactsEdit.getText().toString().trim().equals("")
                        || contactsEdit.getText().toString().trim() == null) {
                    loadingDialog.showWarning("\u9471\u65c2\u90f4\u6d5c\u8f70\u7b09\u9473\u6212\u8d1f\u7ecc\ufffd");
                } else if (contactNumberEdit.getText().toString().trim().equals("") || contactNumberEdit.getText().toString().trim() == null) {
                    loadingDialog.showWarning("\u9471\u65c2\u90f4\u9422\u4f43\u763d\u6d93\u5d88\u5158\u6d93\u8679\u2516");
                } else if (BitmapLoader.pathCache.size() == 0) {
                    loadingDialog.showWarning("\u9413\u0445\u5896\u6d93\u5d88\u5158\u6d93\u8679\u2516");

                } else {
                    //调用图片上传
                    uploadPhotos();

                }
                break;
            // The city row restarts the chain. Type 0 and the id saved as "projectId" form the
            // root query, and every lower row is hidden and its label reset before level 0 loads.
            case R.id.spinner_province_rootViewc: // 市

                //重置城市的级别和ID
                selectedType = 0;
                selectedId = PrefsUtils.getString(
                        NetworkApplicatioActivity.this, "projectId");

                //清空城市以下的级别的地址信息
                districtLayout.setVisibility(View.GONE);
                stationLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                areaNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                siteNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                floorNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                floorItemsNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                roomNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                loadRegionList(0);
                break;

            // Queries the children of the city pick, which case 111111 saved as "area" and
            // "districtCode". Rows below are hidden and their labels reset, since their earlier
            // picks no longer apply.
            case R.id.spinner_province_rootViewa: // 区域

                //重置区域的级别和ID
                selectedType = PrefsUtils.getInt(
                        NetworkApplicatioActivity.this, "districtCode");
                selectedId = PrefsUtils.getString(
                        NetworkApplicatioActivity.this, "area");

                //清空区域以下的级别的地址信息
                stationLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                siteNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                floorNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                floorItemsNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                roomNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                loadRegionList(1);
                break;

            // Reads back the area pick saved by case 222222 as "stationid" and "stationlevel",
            // then clears the rows below it.
            case R.id.spinner_province_rootViewastation: // 站址

                //重置站址的级别和ID
                selectedType = PrefsUtils.getInt(
                        NetworkApplicatioActivity.this, "stationlevel");
                selectedId = PrefsUtils.getString(
                        NetworkApplicatioActivity.this, "stationid");

                //清空站址以下的级别的地址信息
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                floorNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                floorItemsNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                roomNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                loadRegionList(2);
                break;

            // Reads back the station pick saved by case 333333 as "floorid" and "floorlevel", then
            // clears the rows below it.
            case R.id.spinner_province_rootViewfloor: // 楼宇

                //重置楼宇的级别和ID
                selectedType = PrefsUtils.getInt(
                        NetworkApplicatioActivity.this, "floorlevel");
                selectedId = PrefsUtils.getString(
                        NetworkApplicatioActivity.this, "floorid");

                //清空楼宇以下的级别的地址信息
                floorItemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                floorItemsNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                roomNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                loadRegionList(3);
                break;

            // Reads back the building pick saved by case 444444 as "flooritemsid" and
            // "flooritemslevel", then clears the room row.
            case R.id.spinner_province_rootViewflooritems: // 楼层

                //重置楼层的级别和ID
                selectedType = PrefsUtils.getInt(
                        NetworkApplicatioActivity.this, "flooritemslevel");
                selectedId = PrefsUtils.getString(
                        NetworkApplicatioActivity.this, "flooritemsid");

                //清空楼层以下的级别的地址信息
                roomLayout.setVisibility(View.GONE);
                roomNameView.setText("\u7487\u70fd\ufffd\u590b\u5ae8\u93b5\ufffd\u9366\u3124\u7d85\u7f03\ufffd");
                loadRegionList(4);
                break;

            // Reads back the floor pick saved by case 555555 as "roomid" and "roomlevel". Room is
            // the last level, so there is nothing below to clear.
            case R.id.spinner_province_rootViewsite: // 房间

                selectedType = PrefsUtils.getInt(
                        NetworkApplicatioActivity.this, "roomlevel");
                selectedId = PrefsUtils.getString(
                        NetworkApplicatioActivity.this, "roomid");
                loadRegionList(5);
                break;

            // Passes taskId, the fsuId from loadTaskInfo and messageHandler. The 888888 case is
            // the shown code that reads a config result back.
            case R.id.whether_contact:// 配置是否一致

                contactDialog = new ConfigCheckDialog(
                        this,
                        taskId, fsuId, messageHandler);
                contactDialog.show();
                break;

            default:
                break;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate, so a capture in progress survives the activity
        // being recreated.
        outState.putString("photoPath", photoPath);
        outState.putString("note", note);
    }

    @Override
    protected void onDestroy() {
        // Stops the client only if it is running, before the activity is torn down.
        if (locationClient.isStarted()) {
            locationClient.stop(); // 停止定位服务
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // When the activity comes back into view, decodes any paths added since the last load.
        // With no new paths, the loader only sends a refresh message.
        photoAdapter.refresh();
        super.onRestart();
    }


}
