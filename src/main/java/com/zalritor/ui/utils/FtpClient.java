package com.zalritor.ui.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The FTP session with an FSU (port 21, passive mode, binary transfers) used to upload its
 * firmware package and to watch for the FSU taking it.
 */
public class FtpClient {

    public static final String FTP_CONNECT_FAIL = "FTP_CONNECT_FAIL";
    public static final String FTP_UPLOAD_LOADING = "FTP_UPLOAD_LOADING";
    public static final String FTP_UPLOAD_SUCCESS = "FTP_UPLOAD_SUCCESS";
    public static final String FTP_UPLOAD_FAIL = "FTP_UPLOAD_FAIL";

    /**
     * Told of an upload: FTP_UPLOAD_LOADING with the bytes sent so far each time another whole
     * percent of the file has gone, then FTP_UPLOAD_SUCCESS or FTP_UPLOAD_FAIL, or
     * FTP_CONNECT_FAIL when there is no session.
     */
    public interface FtpProgressListener {
        void onProgress(String status, long bytes, File file);
    }

    private final String host;
    private final String userName;
    private final String password;
    private final FTPClient client;

    public FtpClient(String host, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.client = new FTPClient();
        this.client.setControlEncoding("UTF-8");
    }

    /** Connects and logs in; throws if either fails. */
    public void openConnect() throws IOException {
        client.connect(host, FTP.DEFAULT_PORT);
        if (!client.login(userName, password)) {
            client.disconnect();
            throw new IOException("FTP login failed: " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /** Ends the session. */
    public void closeConnect() throws IOException {
        client.disconnect();
    }

    /** True when the folder dir on the server lists a file called name. */
    public boolean fileExists(String dir, String name) throws IOException {
        String[] names = client.listNames(dir);
        if (names == null) {
            return false;
        }
        for (String entry : names) {
            if (entry.equals(name) || entry.endsWith("/" + name)) {
                return true;
            }
        }
        return false;
    }

    /** Uploads file into the folder dir as name; dir becomes the working folder. */
    public void uploadFile(File file, String dir, String name, FtpProgressListener listener) throws IOException {
        if (!client.isConnected()) {
            listener.onProgress(FTP_CONNECT_FAIL, 0, file);
            return;
        }
        if (!client.changeWorkingDirectory(dir)) {
            client.makeDirectory(dir);
            client.changeWorkingDirectory(dir);
        }
        InputStream in = new FileInputStream(file);
        OutputStream out;
        try {
            out = client.storeFileStream(name);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        if (out == null) {
            in.close();
            listener.onProgress(FTP_UPLOAD_FAIL, 0, file);
            return;
        }
        long total = file.length();
        long sent = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(FTP_UPLOAD_LOADING, sent, file);
                }
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
        if (client.completePendingCommand()) {
            listener.onProgress(FTP_UPLOAD_SUCCESS, sent, file);
        } else {
            listener.onProgress(FTP_UPLOAD_FAIL, sent, file);
        }
    }

    /** Renames from to to in the working folder; throws if the server refuses. */
    public void rename(String from, String to) throws IOException {
        if (!client.rename(from, to)) {
            throw new IOException("FTP rename failed: " + client.getReplyString());
        }
    }
}
