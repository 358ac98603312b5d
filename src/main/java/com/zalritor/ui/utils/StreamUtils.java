/*
 * Reads a whole stream as UTF-8 text line by line, ending every line, the last included, with a
 * newline.
 */
package com.zalritor.ui.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StreamUtils {
	
	
	public static String readStream(InputStream is) {
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader bufferedReader = new BufferedReader(reader);
		String line = "";
		StringBuffer res = new StringBuffer("");
		try {
			// Read errors are only logged, and whatever was read so far is returned; for example,
			// "a\r\nb" yields "a\nb\n".
			while ((line = bufferedReader.readLine()) != null) {
				res.append(line);
				res.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res.toString();
	}

}
