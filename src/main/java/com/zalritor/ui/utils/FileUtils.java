package com.zalritor.ui.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.lock.StorageDirectories;

/**
 * File helpers: the folder that holds the compressed copies of the photos picked for upload
 * (saved as imageDir + name + ".JPEG"), and deleting, copying and creating files.
 */
public class FileUtils {

    public static String imageDir = StorageDirectories.storageRoot + File.separator + "images" + File.separator;

    /** Saves bitmap as imageDir + picName + ".JPEG", JPEG quality 90. */
    public static void saveBitmap(Bitmap bitmap, String picName) {
        try {
            File dir = new File(imageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(imageDir, picName + ".JPEG");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes imageDir + fileName. */
    public static void delFile(String fileName) {
        File file = new File(imageDir + fileName);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes the saved photo copies and their folder. */
    public static void deleteDir() {
        delete(new File(imageDir));
    }

    /** Deletes the file at path if there is one. */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes file, or a folder with everything in it. */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    /** Copies the file at from to to, replacing it; returns false if the copy failed. */
    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Makes the folder dir if needed and returns the file fileName in it, created empty if new. */
    public static File createFile(String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
