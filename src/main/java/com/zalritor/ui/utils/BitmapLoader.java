/*
 * Decodes an image file into a Bitmap, shrinking it by a power-of-two sample size so that neither
 * side exceeds 1000 pixels. The file is opened twice: the first pass reads only its dimensions and
 * the second does the real decode.
 */
package com.zalritor.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {
	public static List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	public static List<String> pathCache = new ArrayList<String>();
	public static int loadCount = 0;
	
	/**
	 * Throws IOException if the file can't be opened. Example: a 4000x3000 image stops at
	 * scaleFactor 2, because 4000>>2 is 1000, so inSampleSize is 4 and the result is about
	 * 1000x750.
	 */
	public static Bitmap loadScaledBitmap(String path) throws IOException{
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int scaleFactor = 0;
        
        // Halve until both sides fit within 1000 px
        while (options.outWidth >> scaleFactor > 1000
                || options.outHeight >> scaleFactor > 1000) {
            scaleFactor++;
        }
        
        
	    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)));
	    options.inSampleSize = (int) Math.pow(2, scaleFactor);
	    options.inJustDecodeBounds = false;
	    
	    Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
	    bis.close();
	    return bitmap;   
	}
}
