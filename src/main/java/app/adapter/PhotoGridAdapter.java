/*
 * Backs a photo grid with one cell per file path plus a final add-picture cell. setEditMode
 * toggles a delete mark on the photo cells and refreshes the grid; tapping a mark deletes the file
 * from disk, drops its path from the shared list and refreshes again. Every getView inflates a new
 * cell without reusing convertView and decodes the photo at a quarter of its width and height.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalritor.monitor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;
	/**
	 * These two fields point only at the views of the most recently built cell.
	 */
	private ImageView imageView;
	private ImageView photoDelMarkView;
	private boolean editMode;

	public PhotoGridAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	/**
	 * 打开文件的输入流，失败时返回 null
	 * 
	 * @param path
	 *            文件的路径
	 */
	private InputStream openStream(String path) {
		File file = new File(path);
		try {
			return new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.grid_item,
				null);
		imageView = (ImageView) view.findViewById(R.id.img);
		photoDelMarkView = (ImageView) view
				.findViewById(R.id.delete_markView);
		photoDelMarkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		photoDelMarkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one captured when this cell was built; after removal,
				// notifyDataSetChanged rebuilds the cells so later photos move down one position.
				String filePath = paths.get(position);
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				paths.remove(position);
				notifyDataSetChanged();
			}
		});
		// With 3 paths, getCount is 4 and position 3 fails this test, becoming the add cell, whose
		// delete mark stays hidden even in edit mode.
		if (position < paths.size()) {
			String path = paths.get(position);
			Bitmap bitmap;
			// 通过BitmapFactory.decodeStream方法解码一个输入流获取一个位图对象
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4; // 宽高缩小为原来的四分之一
			InputStream in = openStream(path);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			imageView.setImageBitmap(bitmap);
		} else {
			// 最后一格显示添加图片按钮
			imageView.setImageResource(R.drawable.addpic);
			photoDelMarkView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public int getCount() {
		return paths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only below paths.size(); the add cell has no path.
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
