/*
 * Shows the photos listed in PhotoActivity2.photoPaths in a Gallery, with a text indicator of the
 * form position-of-total. The inherited initPhotoDir runs first, then the adapter is built from
 * the static path list. The selection listener refreshes the indicator on each selection.
 */
package com.zalritor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalritor.monitor.R;

import app.activity.PhotoActivity2;
import app.adapter.PhotoGalleryAdapter;

public class PicturesActivity extends PhotoActivity2 {

	private Gallery gallery;
	private TextView indicatorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictures);

		// Runs before the adapter is built from the static photoPaths list.
		initPhotoDir();
		ViewGroup tips = (ViewGroup) findViewById(R.id.viewGroup);
		gallery = (Gallery) findViewById(R.id.mygallery);
		PhotoGalleryAdapter myAdapter = new PhotoGalleryAdapter(this,
				PhotoActivity2.photoPaths);
		gallery.setAdapter(myAdapter);
		indicatorView = (TextView) findViewById(R.id.indicator);
		// The indicator is 1-based: it starts at 1 of the adapter count, and selecting the third
		// of five items passes position 2, shown as 3 of 5.
		String index = getString(R.string.viewpager_indicator, 1, gallery
				.getAdapter().getCount());
		indicatorView.setText(index);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				String indexShow = getString(R.string.viewpager_indicator,
						position + 1, gallery.getAdapter().getCount());
				indicatorView.setText(indexShow);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});

	}

}
