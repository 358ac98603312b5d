/*
 * Shows the photos in the inherited photoPaths as a grid, with an edit mode that a long press
 * toggles. onResume rebuilds the adapter and listeners each time the screen returns, so the grid
 * reflects photoPaths as it stands at that moment. Tapping a photo opens PicturesActivity, while a
 * tap at or past the photo count opens the inherited photo picker popup. The back key leaves edit
 * mode first and closes the screen only from mode 0.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PhotoPickerPopup;

import app.activity.PhotoActivity2;
import app.adapter.GalleryImageAdapter;
import app.adapter.PhotoGridAdapter;

public class ImagePagerActivity extends PhotoActivity2 {
    private GridView gridView;
    private TextView noPhotoText;
    private ImageView addPhotoImage;
    private TextView addPhotoText;
    private RelativeLayout backLayout;
    private PhotoGridAdapter photoAdapter2;
    /**
     * editMode is what the adapter shows. currentMode is 1 after any long press and 0 again after
     * a back press resets it.
     */
    private boolean editMode = false;
    int currentMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Runs the inherited directory setup before the views are looked up.
        initPhotoDir();
        gridView = (GridView) findViewById(R.id.gridView);
        noPhotoText = (TextView) findViewById(R.id.nophotoitem);
        addPhotoImage = (ImageView) findViewById(R.id.photo_add);
        addPhotoText = (TextView) findViewById(R.id.addphoto);
        backLayout = (RelativeLayout) findViewById(R.id.mypagridview_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed. In mode 0 it closes the screen. In mode 1 it only leaves
        // edit mode.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (currentMode == 0) {
            finish();
        } else {
            // Example: after two long presses editMode is false again but currentMode is 1. The
            // next back press then only resets the mode, and the one after it closes the screen.
            editMode = false;
            photoAdapter2.setEditMode(editMode);
            currentMode = 0;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The three empty-state views are hidden on every resume, whatever the size of photoPaths.
        noPhotoText.setVisibility(View.GONE);
        addPhotoImage.setVisibility(View.GONE);
        addPhotoText.setVisibility(View.GONE);

        photoAdapter2 = new PhotoGridAdapter(this, photoPaths);
        gridView.setAdapter(photoAdapter2);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int arg2, long arg3) {
                currentMode = 1;
                if (editMode == true) {
                    editMode = false;
                } else {
                    editMode = true;
                }
                photoAdapter2.setEditMode(editMode);
                return true;
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below photoPaths.size() are photos, and PicturesActivity starts
                // without extras. Any higher position builds a fresh GalleryImageAdapter and popup
                // each time, anchored at the bottom centre of the repairdevicemain view.
                if (position < photoPaths.size()) {
                    Intent intent = new Intent(ImagePagerActivity.this, PicturesActivity.class);
                    startActivity(intent);
                } else {
                    photoAdapter = new GalleryImageAdapter(ImagePagerActivity.this, photoPaths);
                    photoPopup = new PhotoPickerPopup(ImagePagerActivity.this, clickListener, longClickListener,
                            photoAdapter, null, photoPaths);
                    photoPopup.showAtLocation((View) findViewById(R.id.repairdevicemain),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }

        });

        super.onResume();
    }
}
