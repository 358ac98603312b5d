package app.energy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.PhotoActivity;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.lock.StorageDirectories;

/**
 * Photo page of CrossListActivity: a grid of the photos taken for the FSU plus a trailing add
 * cell that opens the camera (at most 20 photos). The photo paths go to BitmapLoader.pathCache,
 * and each photo's compressed copy is saved through FileUtils.saveBitmap, which is where the
 * activity's upload button takes them from. Tapping a photo opens PhotoActivity.
 */
public class UploadPhotoFragment extends BaseFragment {

    private static final int MAX_PHOTOS = 20;
    private static final int REQUEST_CAMERA = 0;

    private View rootView;
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private String photoPath;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.uploadphoto_fragment, null);
        photoGrid = (GridView) rootView.findViewById(R.id.upload_photo_grid);
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == BitmapLoader.bitmapCache.size()) {
                    takePhoto();
                } else {
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        loadPhotos();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // PhotoActivity may have deleted photos.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the camera, which writes the photo to MyPicture/IMG_<date and time>.jpg under the
     * app's storage folder.
     */
    private void takePhoto() {
        File dir = new File(StorageDirectories.storageRoot + File.separator + "MyPicture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date());
        File photoFile = new File(dir, name + ".jpg");
        photoPath = photoFile.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK
                && BitmapLoader.pathCache.size() < MAX_PHOTOS) {
            BitmapLoader.pathCache.add(photoPath);
            loadPhotos();
        }
    }

    /**
     * Decodes the paths not decoded yet into BitmapLoader.bitmapCache and saves each one's
     * compressed copy under its base name, then refreshes the grid.
     */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (BitmapLoader.loadCount < BitmapLoader.pathCache.size()) {
                    String path = BitmapLoader.pathCache.get(BitmapLoader.loadCount);
                    try {
                        Bitmap bitmap = BitmapLoader.loadScaledBitmap(path);
                        BitmapLoader.bitmapCache.add(bitmap);
                        FileUtils.saveBitmap(bitmap, path.substring(path.lastIndexOf("/") + 1,
                                path.lastIndexOf(".")));
                    } catch (IOException e) {
                        // A photo that cannot be read is left out of the list.
                        e.printStackTrace();
                        BitmapLoader.pathCache.remove(BitmapLoader.loadCount);
                        continue;
                    }
                    BitmapLoader.loadCount++;
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Plus one for the trailing add cell.
            return BitmapLoader.bitmapCache.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_published_grida, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            if (position == BitmapLoader.bitmapCache.size()) {
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_addpic_unfocused));
                image.setVisibility(position == MAX_PHOTOS ? View.GONE : View.VISIBLE);
            } else {
                image.setImageBitmap(BitmapLoader.bitmapCache.get(position));
                image.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
