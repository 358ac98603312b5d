/*
 * Packs a directory's contents into a tar archive whose entry names are relative to that
 * directory, and can gzip a file into a copy with ".gz" appended. zipAndGzip chains the two, so
 * the tar is written first and then compressed, and both files remain. The recursive walk shares
 * the static rootPath, which zipDirectory sets before any entry is named.
 */
package com.zalritor.ui.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class ZipUtils {
    private static final String TAG="com.zalritor.ui.utils.u0";

    /**
     * Prefix stripped from every entry name; buildZipEntry relies on the current zipDirectory call
     * having set it.
     */
    private  static String rootPath="";
    public static void gzipFile(String source_filepath) {

        byte[] buffer = new byte[1024];
        // Resources close in reverse order: input first, then the gzip stream, which writes its
        // trailer, then the output file.
        try (FileOutputStream fileOutputStream =
                    new FileOutputStream(source_filepath+".gz");
            GZIPOutputStream gzipOuputStream =
                    new GZIPOutputStream(fileOutputStream);
            FileInputStream fileInput =
                    new FileInputStream(source_filepath)) {
            int bytes_read;
            while ((bytes_read = fileInput.read(buffer)) != -1)
                gzipOuputStream.write(buffer, 0, bytes_read);
        }
        catch(FileNotFoundException e) {
            System.out.println(e);
        }
        catch(IOException e) {
            System.out.println(e);
        }
    }

    /**
     * zip压缩
     */
    public static void zipDirectory(File sourceFile, String zipFilePath) {

        File zipFile =new File(zipFilePath);
        try {
            if(!zipFile.exists())
            {
                zipFile.createNewFile();
            }
            TarArchiveOutputStream writer = new TarArchiveOutputStream(new FileOutputStream(zipFile));
            // POSIX mode lets the archive store entry names longer than the 100 characters a plain
            // tar header allows.
            writer.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);

            // The trailing slash keeps a leading slash off the names, giving names such as
            // "a/b.txt".
            rootPath=sourceFile.getAbsolutePath()+"/";

            // sourceFile must be an existing directory, since listFiles returns null otherwise.
            for (File child : sourceFile.listFiles()) {
                addEntry(child, writer);
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG,e.toString());
        }
    }

    private static void addEntry(File file, TarArchiveOutputStream writer) {
        if (file.isDirectory()) {
            addDirectory(file, writer);
        } else {
            addFile(file, writer);
        }
    }

    /**
     * 压缩并进行 gz 体积压缩
     */
    public static void zipAndGzip(String sourcepath,String zipfile)
    {
        zipDirectory(new File(sourcepath), zipfile);
        gzipFile(zipfile);

    }

    /**
     * Directories get no entry of their own. Their files carry the folder path in their names, so
     * empty directories do not appear in the archive.
     */
    private static void addDirectory(File dir, TarArchiveOutputStream writer) {
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        for (File child : files) {
            addEntry(child, writer);
        }
    }

    private static void addFile(File file, TarArchiveOutputStream writer) {
        // The file is opened before its entry is started, so a file that cannot be opened is
        // logged and skipped without a half-written entry.
        try (final BufferedInputStream is =
                    new BufferedInputStream(new FileInputStream(file))) {

            // The entry takes its size from the file, and the loop below must write exactly that
            // many bytes before closeArchiveEntry.
            writer.putArchiveEntry(buildZipEntry(file));

            int length = 0;
            int size = 1024;

            byte[] buffer = new byte[size];

            while ((length = is.read(buffer, 0, size)) != -1) {

                writer.write(buffer, 0, length);
            }

            writer.closeArchiveEntry();
        } catch (IOException e) {
            Log.e(TAG,e.toString());
        }
    }

    private static TarArchiveEntry buildZipEntry(File file) {

        Log.d("hwl",file.getPath());
        if(file.getPath().compareTo(rootPath)==0)
        {
            Log.d("hwl","adfsadfs");
        }
        // With rootPath "/data/logs/", the file "/data/logs/a/b.txt" becomes "a/b.txt". The
        // comparison above only logs.
        return new TarArchiveEntry(file, file.getAbsolutePath().replace(rootPath,""));
    }
}
