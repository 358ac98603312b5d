/*
 * Supplies a Gallery with images decoded from a list of file paths, one ImageView per path sized
 * from the screen density read in the constructor. Each getView opens the file, decodes it at a
 * quarter of its width and height, closes the stream in a finally block and shows the bitmap.
 * Decoded images are not kept, so revisiting a position reads the file again.
 */
package app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.zalritor.monitor.R;

public class PhotoGalleryAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> paths;
	private final int styleResId;
	private final float density;

	public PhotoGalleryAdapter(Context c, List<String> photoPaths) {

		context = c;
		paths = photoPaths;

		// 读取样式属性中的资源 id
		TypedArray typedArray = c.obtainStyledAttributes(R.styleable.Gallery);
		// Resource id at index 0 of the R.styleable.Gallery attributes, or 0 when unset.
		styleResId = typedArray.getResourceId(0, 0);
		typedArray.recycle();

		// 这里取得屏幕的密度，用来计算Gallery项目的尺寸
		density = c.getResources().getDisplayMetrics().density;
	}

	/**
	 * 打开流
	 * 
	 * @param path
	 *            文件路径
	 * @return InputStream 流，失败时为 null
	 */
	private InputStream openStream(String path) {

		InputStream is = null;

		// A file that cannot be opened is reported by printing the exception, and the method
		// returns null.
		File datafolder = new File(path);
		try {
			is = new FileInputStream(datafolder);
			return is;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public int getCount() {

		return paths.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageview = null;

		if (convertView == null) {
			imageview = new ImageView(context);

			imageview.setScaleType(ImageView.ScaleType.FIT_XY);

			// For the ImageView
			Gallery.LayoutParams lp = new Gallery.LayoutParams(
					(int) (380 * density + 1.5f),
					(int) (500 * density + 1.5f));
			// Cells are 380 by 500 dp: 380 * density + 1.5 wide and 500 * density + 1.5 high,
			// truncated, so density 2.0 gives 761 by 1001 px. Only new views get these params.
			imageview.setLayoutParams(lp);
		} else {
			imageview = (ImageView) convertView;
		}
		String path = paths.get(position);
		// 取得图片资源
		Bitmap bit;
		// 通过BitmapFactory.decodeStream方法解码一个输入流获取一个位图对象
		 BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = false;   
         // For example, a 4000 x 3000 photo becomes 1000 x 750, a sixteenth of the pixels.
         options.inSampleSize = 4;   //宽高缩小为原来的四分之一
		
		InputStream in = openStream(path);
		try {
			bit = BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 为Gallery指定资源

		imageview.setImageBitmap(bit);

		return imageview;
	}

}
